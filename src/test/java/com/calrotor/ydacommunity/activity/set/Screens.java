/*
 * Gathers shared helpers for the settings tests. `loginOwn` registers and logs in a user that only
 * these tests use. A small depth-first view search backs the lookups by text and the lookups
 * inside the latest dialog. `answerPicker` writes a picture file and hands it back as the album
 * picker's result. `next` and `returnResult` stand in for Android starting a screen and delivering
 * its result.
 */
package com.calrotor.ydacommunity.activity.set;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.util.MD5;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the settings tests: an own server user, dialogs, the picture picker, opened screens. */
final class Screens {

    /**
     * The MD5 hash of the shared test password, sent as md5Pwd in server requests.
     */
    static final String MD5PWD = new MD5().getMD5ofStr(TestSupport.PASSWORD);

    private Screens() {
    }

    /** Registers (once) and logs in a user of these tests only, so their changes touch no seed user. */
    static void loginOwn(String userId) throws Exception {
        // Makes sure the server is running before posting to it.
        TestSupport.server();
        // The phone number is derived from the id: the remainder of the hash code by 100000000
        // lies strictly between -100000000 and 100000000, so Math.abs cannot overflow and adds at
        // most eight digits after "139"; the same id always yields the same phone.
        TestSupport.post("/CommunityUser.aspx?call=register", Map.of("userId", userId, "phone",
                "139" + Math.abs(userId.hashCode() % 100000000), "md5Pwd", MD5PWD));
        TestSupport.login(userId);
    }

    /**
     * Depth-first pre-order search that tests the given view first and returns the first match, or
     * null.
     */
    static View find(View v, Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Matches a TextView whose whole text equals the given string.
     */
    static View byText(View v, String text) {
        return find(v, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
    }

    /**
     * The unchecked cast holds because the predicate only accepts instances of the given type.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T inDialog(Class<T> type) {
        return (T) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type::isInstance);
    }

    /**
     * The child index equals the adapter position only while the list shows its first item at the
     * top.
     */
    static void pickInDialog(int position) {
        ListView lv = inDialog(ListView.class);
        lv.performItemClick(lv.getChildAt(position), position, position);
    }

    /** Answers the album picker the activity just opened with one picture, as AlbumAcy does ("drr"). */
    static void answerPicker(Activity a) throws Exception {
        // nanoTime gives each picked picture its own file in the activity's cache directory.
        File f = new File(a.getCacheDir(), "pick" + System.nanoTime() + ".png");
        Files.write(f.toPath(), standin.Store.solidPng("#3070B0", 64));
        ArrayList<String> drr = new ArrayList<String>();
        drr.add(f.getAbsolutePath());
        // The result is tied to the picker intent the activity started, which is popped from its
        // queue here.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("drr", drr));
    }

    /** Starts the screen the activity opened last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Pops the last started intent; if it targets another class, an AssertionError names the
        // class that was opened.
        Intent i = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("opened " + i.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Hands the finished screen's result back to the screen that opened it for a result. */
    static void returnResult(Activity from, Activity finished) {
        // The finished screen's own intent stands for the request, so this works when that screen
        // was built from the intent the opener started, as next() does.
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /**
     * Text of the latest toast shown.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
