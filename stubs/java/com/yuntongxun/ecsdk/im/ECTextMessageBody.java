/* Stand-in for the Yuntongxun ECSDK's im.ECTextMessageBody (the SDK is not served by any registry):
   the text of a TXT message. */
package com.yuntongxun.ecsdk.im;

public class ECTextMessageBody extends ECMessageBody {

    String message;

    public ECTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ECTextMessageBody{message=" + message + "}";
    }
}
