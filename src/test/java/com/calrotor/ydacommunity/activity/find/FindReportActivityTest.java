/*
 * Opens FindReportActivity the way chat settings do, with the reported user in the "userId" extra,
 * ticks the advertising reason, writes a note and submits with the top-right button. The test
 * passes once the screen finishes and the latest toast begins with the success text.
 */
package com.calrotor.ydacommunity.activity.find;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

/** Report a user, opened as the chat settings open it. */
@RunWith(RobolectricTestRunner.class)
public class FindReportActivityTest {

    @Test
    public void reportIsSentAndTheScreenCloses() throws Exception {
        TestSupport.server();
        TestSupport.login("lisi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindReportActivity.class).putExtra("userId", "zhaoliu");
        FindReportActivity report = Robolectric.buildActivity(FindReportActivity.class, intent).setup().get();
        ((CheckBox) report.findViewById(R.id.cb_report_ad)).setChecked(true);
        ((EditText) report.findViewById(R.id.et_report)).setText("发广告");
        report.findViewById(R.id.top_right).performClick();
        // The report goes to the server in the background, so the test waits for the screen to
        // finish instead of checking at once.
        TestSupport.waitFor(report::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("举报成功"));
    }
}
