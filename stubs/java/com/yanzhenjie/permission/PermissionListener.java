/* Stand-in for yanzhenjie AndPermission's PermissionListener (not served by any registry): result of a
   permission request (the app's code only declares one; nothing requests through it). */
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionListener {

    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
