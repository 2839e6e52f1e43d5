/*
 * Covers MeetingStorage over a DbSession file in the app cache, plus two SDK parameter validators.
 * check turns a validate call into "passed" or the ECException message, so both outcomes compare
 * as strings. The storage part shows that an empty meeting number is refused and that a batch with
 * a duplicate is rejected as a whole. It also checks lookup by unlisten number and counting by
 * type. The validator part shows which builder fields must be set before validation passes.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECLiveChatRoomMemberInfoBuilder;
import com.yuntongxun.ecsdk.ECLiveSearchMembersConditionBuilder;
import com.yuntongxun.ecsdk.core.db.DbSession;
import com.yuntongxun.ecsdk.core.meeting.MeetingInfo;
import com.yuntongxun.ecsdk.core.meeting.MeetingStorage;
import com.yuntongxun.ecsdk.core.validation.ChatRoomMemberInfoValidator;
import com.yuntongxun.ecsdk.core.validation.LiveSearchMembersValidator;
import com.yuntongxun.ecsdk.core.validation.ParamValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SDK's meeting rows and its two parameter validators. */
@RunWith(RobolectricTestRunner.class)
public class MeetingStorageTest {

    private static MeetingInfo meeting(String no, String unlisten, int type) {
        MeetingInfo m = new MeetingInfo();
        m.meetingNo = no;
        m.meetingNoUnlisten = unlisten;
        m.type = type;
        m.reserved2 = "";
        return m;
    }

    private static String check(ParamValidator<?> validator) {
        try {
            validator.validate();
            return "passed";
        } catch (ECException e) {
            return e.getMessage();
        }
    }

    @Test
    public void meetingsAreStoredFoundAndCountedAndTheValidatorsReportMissingFields() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ecsdk/meetings.db");
        MeetingStorage storage = new MeetingStorage(new DbSession(file.getPath(), new MeetingStorage.MeetingSchema()));
        assertTrue(storage.insert(meeting("M1", "U1", 1)) > 0);
        // An empty meeting number is refused with -1 instead of a row id.
        assertEquals(-1, storage.insert(meeting("", "U0", 1)));
        assertTrue(storage.insertAll(List.of(meeting("M2", "U2", 2), meeting("M3", "U'3", 2))));
        // This batch repeats M1, so insertAll returns false. The null lookup of U4 below shows M4
        // was not kept either: the batch is all-or-nothing.
        assertFalse(storage.insertAll(List.of(meeting("M4", "U4", 2), meeting("M1", "U5", 2))));
        // The apostrophe in "U'3" checks that the lookup copes with a quote inside the value.
        assertEquals("M3", storage.findMeetingNoByUnlisten("U'3"));
        assertNull(storage.findMeetingNoByUnlisten("U4"));
        // Type 2 counts only M2 and M3, since the failed batch left nothing behind.
        assertEquals(2, storage.countByType(2));

        ECLiveChatRoomMemberInfoBuilder member = new ECLiveChatRoomMemberInfoBuilder();
        member.nickName = "张三";
        // With only nickName set, the member validator fails with a message containing 170012, and
        // setting infoExt makes it pass. Likewise, the search validator fails with roomId alone,
        // passes once userId is set, and passes for a null builder.
        assertTrue(check(new ChatRoomMemberInfoValidator(member)).contains("170012"));
        member.infoExt = "";
        assertEquals("passed", check(new ChatRoomMemberInfoValidator(member)));
        ECLiveSearchMembersConditionBuilder search = new ECLiveSearchMembersConditionBuilder();
        search.roomId = "R1";
        assertTrue(check(new LiveSearchMembersValidator(search)).contains("170012"));
        search.userId = "80010001";
        assertEquals("passed", check(new LiveSearchMembersValidator(search)));
        assertEquals("passed", check(new LiveSearchMembersValidator(null)));
    }
}
