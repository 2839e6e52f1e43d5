/* Stand-in for the Yuntongxun ECSDK's im.ECMessageBody (the SDK is not served by any registry): the content
   of an ECMessage; the subclasses are the text, file, image, voice, video, location and preview bodies. */
package com.yuntongxun.ecsdk.im;

public abstract class ECMessageBody {
}
