/*
 * Static helpers shared by the topic tests: logging a user in to both the test server and the IM
 * SDK, finding a topic's row by its title, taking the next started activity of one type, and
 * asking the server which topics a user is in. login must run before a test opens a topic screen
 * that needs the IM; its wait blocks until the connection and the sub-account are both ready.
 */
package com.calrotor.ydacommunity.activity.topic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.util.MD5;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.calrotor.ydacommunity.view.ccp_phone.CCPConfig;
import com.yuntongxun.ecsdk.ECDevice;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the topic tests: a user logged in to the IM, a topic's row, started screens, the server's lists. */
public final class TopicScreens {

    /**
     * Private so the class is only used for its static helpers.
     */
    private TopicScreens() {
    }

    /**
     * The password hash sent with server requests, computed once from the shared test password.
     */
    public static final String MD5PWD = new MD5().getMD5ofStr(TestSupport.PASSWORD);

    /** Logs userId in to the server and the IM, as the app does. */
    public static void login(String userId) throws Exception {
        TestSupport.login(userId);
        SDKCoreHelper.init(RuntimeEnvironment.getApplication());
        // Both the connected state and a set CCPConfig.Sub_Account are needed; either one alone
        // does not end the wait.
        TestSupport.waitFor(() -> SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS
                && CCPConfig.Sub_Account != null);
    }

    /** The row of the topic with this title. */
    public static View row(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built fresh from the adapter, so topics not laid out on screen are found
            // too.
            View row = adapter.getView(i, null, list);
            if (title.contentEquals(((TextView) row.findViewById(R.id.topic_item_title)).getText())) {
                return row;
            }
        }
        // An AssertionError makes a missing topic fail the test with its title.
        throw new AssertionError("no topic " + title);
    }

    /** The next activity of this type the screen started (others it started are passed over). */
    public static Intent started(Activity activity, Class<?> type) {
        // A one-element array lets the lambda hand its match out.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            // Each poll drains the queue of started intents, so those of other types are consumed
            // and no later call sees them.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                // Intents with no component are skipped.
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The server's list of the topics userId is in. */
    public static String joined(String userId) {
        // The raw reply is returned; callers look for a group account such as g90001 in it.
        return TestSupport.post("/Topic.aspx?call=getAllUserTopic", Map.of("userId", userId, "md5Pwd", MD5PWD));
    }
}
