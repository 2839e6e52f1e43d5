/* Stand-in for ShareSDK onekeyshare's ShareContentCustomizeCallback (not served by any registry): lets the
   caller adjust the parameters for the picked platform just before the share. */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
