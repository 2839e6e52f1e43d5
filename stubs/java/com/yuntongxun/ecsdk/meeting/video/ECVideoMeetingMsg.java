/* Stand-in for the Yuntongxun ECSDK's meeting.video.ECVideoMeetingMsg (the SDK is not served by any
   registry): a video-conference message (meeting number and message type). The stand-in server holds no
   meetings, so none is ever delivered; Parcelable, as the app puts it in a Bundle. */
package com.yuntongxun.ecsdk.meeting.video;

import android.os.Parcel;
import android.os.Parcelable;

public class ECVideoMeetingMsg implements Parcelable {

    private final String meetingNo;
    private final int msgType;

    public ECVideoMeetingMsg(String meetingNo, int msgType) {
        this.meetingNo = meetingNo;
        this.msgType = msgType;
    }

    public String getMeetingNo() {
        return meetingNo;
    }

    public int getMsgType() {
        return msgType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(meetingNo);
        dest.writeInt(msgType);
    }

    public static final Creator<ECVideoMeetingMsg> CREATOR = new Creator<ECVideoMeetingMsg>() {
        @Override
        public ECVideoMeetingMsg createFromParcel(Parcel in) {
            return new ECVideoMeetingMsg(in.readString(), in.readInt());
        }

        @Override
        public ECVideoMeetingMsg[] newArray(int size) {
            return new ECVideoMeetingMsg[size];
        }
    };
}
