/* Stand-in for the Yuntongxun ECSDK's im.ECPreviewMessageBody (the SDK is not served by any registry):
   a rich-text (link preview) message, carried as a file body (its preview picture). */
package com.yuntongxun.ecsdk.im;

public class ECPreviewMessageBody extends ECFileMessageBody {

    ECPreviewMessageBody() {
    }
}
