/* Stand-in for the Yuntongxun ECSDK's ECLiveSearchMembersConditionBuilder (the SDK is not served by any
   registry): the room and user a live-room member search is about, checked by LiveSearchMembersValidator. */
package com.yuntongxun.ecsdk;

public class ECLiveSearchMembersConditionBuilder {
    public String roomId;
    public String userId;
}
