/* Stand-in for the Yuntongxun ECSDK's im.group.ECGroupNoticeMessage (the SDK is not served by any registry):
   a group event (a member joined, was invited or quit), relayed by the IM server to the other members and
   handed to OnChatReceiveListener.OnReceiveGroupNoticeMessage. Parcelable, as it travels in intents. */
package com.yuntongxun.ecsdk.im.group;

import android.os.Parcel;
import android.os.Parcelable;

public class ECGroupNoticeMessage implements Parcelable {

    private final String groupId;
    private final String groupName;
    private final String member;
    /** JOIN, INVITE or QUIT */
    private final String notice;
    private final long time;

    public ECGroupNoticeMessage(String groupId, String groupName, String member, String notice, long time) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.member = member;
        this.notice = notice;
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(member);
        dest.writeString(notice);
        dest.writeLong(time);
    }

    public static final Creator<ECGroupNoticeMessage> CREATOR = new Creator<ECGroupNoticeMessage>() {
        @Override
        public ECGroupNoticeMessage createFromParcel(Parcel in) {
            return new ECGroupNoticeMessage(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readLong());
        }

        @Override
        public ECGroupNoticeMessage[] newArray(int size) {
            return new ECGroupNoticeMessage[size];
        }
    };

    @Override
    public String toString() {
        return "ECGroupNoticeMessage{groupId=" + groupId + ", groupName=" + groupName + ", member=" + member
                + ", notice=" + notice + ", time=" + time + "}";
    }
}
