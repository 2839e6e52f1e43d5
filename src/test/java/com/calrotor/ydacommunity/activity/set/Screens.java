package com.calrotor.ydacommunity.activity.set;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.service.LocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the settings tests: a fresh server user, dialogs, the picture picker, started screens. */
final class Screens {

    private Screens() {
    }

    /** Registers (once) and logs in a user of these tests only, so their changes touch no seed user. */
    static void loginOwn(String userId) throws Exception {
        TestSupport.server();
        TestSupport.post("/CommunityUser.aspx?call=register", Map.of("userId", userId, "phone", "139" + Math.abs(userId.hashCode() % 100000000),
                "md5Pwd", new com.calrotor.ydacommunity.util.MD5().getMD5ofStr(TestSupport.PASSWORD)));
        TestSupport.login(userId);
    }

    static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing text in the latest dialog. */
    static void clickInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        byText(d.getWindow().getDecorView(), text).performClick();
    }

    /** Picks item position of the latest list dialog. */
    static void pickInDialog(int position) {
        ListView lv = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        lv.performItemClick(lv.getChildAt(position), position, position);
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers the album picker the activity just opened with one picture file, as AlbumAcy does ("drr"). */
    static void answerPicker(Activity a) throws Exception {
        File f = new File(a.getCacheDir(), "pick" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(standin.Store.solidPng("#3070B0", 64));
        }
        ArrayList<String> drr = new ArrayList<String>();
        drr.add(f.getAbsolutePath());
        Intent asked = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra("drr", drr));
    }

    /** Starts the screen the activity opened last, as Android would, and returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("opened " + i.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Android would bind LocationService for the city picker; Robolectric needs its binder given. */
    static void bindLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(LocationService.TAG).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, LocationService.class),
                Robolectric.buildService(LocationService.class).create().get().onBind(intent));
    }

    /** Hands the finished screen's result back to the screen that opened it for a result. */
    static void returnResult(Activity from, Activity finished) {
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
