/* Stand-in for the Yuntongxun ECSDK's core.meeting.MeetingInfo (the SDK is not served by any registry):
   one row of MeetingStorage's "meetings" table. */
package com.yuntongxun.ecsdk.core.meeting;

public class MeetingInfo {
    /** 会议号（主键） */
    public String meetingNo;
    /** 不公开会议号 */
    public String meetingNoUnlisten;
    public int listen;
    /** 会议类型 */
    public int type;
    public String reserved2;
}
