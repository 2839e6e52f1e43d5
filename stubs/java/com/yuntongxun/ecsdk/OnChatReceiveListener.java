/* Stand-in for the Yuntongxun ECSDK's OnChatReceiveListener (the SDK is not served by any registry): what the
   SDK hands received IM traffic to, always on the main Looper. After each login: onOfflineMessageCount(n),
   then, when n > 0, onGetOfflineMessage() (how many of the latest to take: -1 all, 0 none),
   onReceiveOfflineMessage(list), and finally onReceiveOfflineMessageCompletion(). While logged in, each new
   message goes to OnReceivedMessage and each group notice to OnReceiveGroupNoticeMessage. */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

public interface OnChatReceiveListener {

    void OnReceivedMessage(ECMessage msg);

    void onReceiveMessageNotify(ECMessageNotify notify);

    void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);

    void onOfflineMessageCount(int count);

    int onGetOfflineMessage();

    void onReceiveOfflineMessage(List<ECMessage> msgs);

    void onReceiveOfflineMessageCompletion();

    void onServicePersonVersion(int version);

    void onReceiveDeskMessage(ECMessage msg);

    void onSoftVersion(String softVersion, int mode);
}
