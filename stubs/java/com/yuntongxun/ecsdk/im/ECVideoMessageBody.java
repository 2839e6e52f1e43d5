/* Stand-in for the Yuntongxun ECSDK's im.ECVideoMessageBody (the SDK is not served by any registry):
   a video attachment (a file body). */
package com.yuntongxun.ecsdk.im;

public class ECVideoMessageBody extends ECFileMessageBody {

    ECVideoMessageBody() {
    }
}
