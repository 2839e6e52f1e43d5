/*
 * Robolectric helpers for posts-screen tests, working two ways. They drive the UI as a finger
 * would (pulls, long presses, scrolling rows into view, following started activities and
 * services). They also call the server through TestSupport.post to create posts or read what a
 * given viewer sees. UI helpers idle the main looper or use TestSupport.waitFor, so each returns
 * only after its animation or load has settled, and the next assertion sees the final state.
 */
package com.calrotor.ydacommunity;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.util.MD5;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/** Test helpers for the posts screens (views found by their text: dialogs built in code have no ids). */
public final class PostsUi {

    /**
     * Server calls take the MD5-hashed password, computed once from TestSupport.PASSWORD.
     */
    public static final String MD5_PWD = new MD5().getMD5ofStr(TestSupport.PASSWORD);

    private PostsUi() {
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static PopupWindow latestPopup() {
        // The most recent popup window shown anywhere in the application, not only on one screen.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The list inside the screen's pull-to-refresh list. */
    public static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
    }

    /** Pulls the screen's list down from its top (refresh) or up from its end (next page), as a finger would. */
    public static void pull(Activity a, boolean down) {
        PullToRefreshListView view = a.findViewById(R.id.refreshListView);
        ListView list = view.getRefreshableView();
        TestSupport.waitFor(() -> view.getScrollY() == 0);  // the last pull's header or footer has slid away
        // Selecting the first or last row puts the list at the edge where a refresh or a next-page
        // pull is accepted.
        list.setSelection(down ? 0 : list.getAdapter().getCount() - 1);
        // Idling lets the selection lay out before the drag starts.
        ShadowLooper.idleMainLooper();
        pull(view, down ? 1 : -1);
    }

    /** The row of list showing text (scrolled into view), or null. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // setSelection scrolls row i into view. getChildAt takes a visible index, so the first
            // visible position is subtracted.
            list.setSelection(i);
            ShadowLooper.idleMainLooper();
            View child = list.getChildAt(i - list.getFirstVisiblePosition());
            if (child != null && TestSupport.withText(child, text) != null) {
                return child;
            }
        }
        return null;
    }

    /** The authors of the posts in list. */
    public static Set<String> authors(ListView list) {
        // A TreeSet drops duplicates and sorts, so tests can compare authors regardless of post
        // order.
        Set<String> authors = new TreeSet<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item must be a UserMessageBoard, and its user id counts as the author.
            authors.add(((UserMessageBoard) list.getAdapter().getItem(i)).getUserId());
        }
        return authors;
    }

    /** Opens the screen that from started last, once its start (after a click animation) happened. */
    public static <T extends Activity> T opened(Activity from, Class<T> type) {
        // The start happens only after the click animation, hence the wait. peek leaves the intent
        // queued, and get then consumes it.
        TestSupport.waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        // setup takes the new activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(type, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Publishes a post as userId on the server; returns its id. */
    public static String postAs(String userId, String text) {
        // The server replies "success:" followed by the id. Removing the prefix turns "success:42"
        // into "42".
        return TestSupport.post("/addUserMessageBoard", Map.of("userId", userId, "userPaw", MD5_PWD, "message", text))
                .replace("success:", "");
    }

    /** The server's posts of owner as viewer sees them, newest first. */
    public static List<JSONObject> postsOf(String owner, String viewer) {
        // Only the first 100 posts are requested, so postOf cannot find a post that lies further
        // down.
        String reply = TestSupport.post("/Mood.aspx?call=getUserMood", Map.of("toUserId", owner, "userId", viewer,
                "size", "100"));
        return JSON.parseObject(reply).getJSONArray("list").toJavaList(JSONObject.class);
    }

    /** The server's post mid of owner as viewer sees it, or null. */
    public static JSONObject postOf(String owner, String viewer, String mid) {
        for (JSONObject o : postsOf(owner, viewer)) {
            if (mid.equals(o.getString("id"))) {
                return o;
            }
        }
        return null;
    }

    /** Presses v for a long press and lifts the finger, as a user does. */
    public static void longPress(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the looper clock past the long-press timeout plus 200 ms lets the pending
        // long-press callback fire before the finger lifts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        // The UP event keeps the DOWN event's down time, so the two form one gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Drags the pull-to-refresh view down (1) or up (-1) past its header or footer and lets go; true when that
     * started a refresh or a load, which has ended when this returns. */
    public static boolean pull(View v, int direction) {
        // This waits for a previous header or footer to slide back before a new drag starts.
        TestSupport.waitFor(() -> v.getScrollY() == 0);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 60 px, sent 10 ms apart, carry the finger 600 px in the given direction.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + direction * i * 60, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + direction * 600, 0));
        String busy = direction > 0 ? "正在刷新..." : "正在加载...";
        // The busy label is checked right after release, and it appears only if the drag passed
        // the threshold.
        boolean started = TestSupport.withText(v, busy) != null;
        // Waiting until the label disappears means the refresh or load has finished before this
        // returns.
        TestSupport.waitFor(() -> TestSupport.withText(v, busy) == null);
        return started;
    }

    /** Runs the service of that type the app started (Robolectric only records the start). */
    public static void runStartedService(Class<? extends Service> type) {
        Intent intent;
        do {
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!type.getName().equals(intent.getAction()));
        // startCommand runs with flags 0 and start id 1.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }
}
