/* Stand-in for the Yuntongxun ECSDK's im.ECGroup (the SDK is not served by any registry): a group on the IM
   server, as ECGroupManager.queryOwnGroups lists it. */
package com.yuntongxun.ecsdk.im;

public class ECGroup {

    private final String groupId;
    private final String name;
    private final String owner;

    public ECGroup(String groupId, String name, String owner) {
        this.groupId = groupId;
        this.name = name;
        this.owner = owner;
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    public String toString() {
        return "ECGroup{groupId=" + groupId + ", name=" + name + ", owner=" + owner + "}";
    }
}
