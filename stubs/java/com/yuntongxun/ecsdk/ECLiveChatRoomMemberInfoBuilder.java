/* Stand-in for the Yuntongxun ECSDK's ECLiveChatRoomMemberInfoBuilder (the SDK is not served by any registry):
   a live chat room member's nick name and extra info, checked by ChatRoomMemberInfoValidator. */
package com.yuntongxun.ecsdk;

public class ECLiveChatRoomMemberInfoBuilder {
    public String nickName;
    public String infoExt;
}
