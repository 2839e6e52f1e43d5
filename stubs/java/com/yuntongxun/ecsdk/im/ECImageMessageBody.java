/* Stand-in for the Yuntongxun ECSDK's im.ECImageMessageBody (the SDK is not served by any registry): a picture;
   the stand-in server keeps no separate thumbnail, so the thumbnail url is the picture's own remote url. */
package com.yuntongxun.ecsdk.im;

public class ECImageMessageBody extends ECFileMessageBody {

    String thumbnailFileUrl;

    public ECImageMessageBody() {
    }

    public String getThumbnailFileUrl() {
        return thumbnailFileUrl;
    }
}
