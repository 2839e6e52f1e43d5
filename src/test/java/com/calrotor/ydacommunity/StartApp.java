/*
 * Runs the app's launch path under Robolectric with native graphics and reports where it ends. It
 * starts the server, then follows up to five activity starts from the launcher intent. It keeps
 * the last activity still open, or the first one if all are finishing. It draws that activity's
 * decor view into a bitmap saved as target/start.png and prints every visible text in the view
 * tree.
 */
package com.calrotor.ydacommunity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;


import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not one of the tests): starts the stand-in server, opens the manifest's
 * launcher activity under Robolectric, follows the screens it opens, saves a PNG of the screen it reaches
 * as target/start.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Written as a test so the Robolectric runner supplies the application and the manifest; it
     * asserts nothing.
     */
    @Test
    public void start() throws Exception {
        // The server is up before any activity is built, so screens calling it on launch get
        // replies.
        TestSupport.server();
        Context app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        // At most five hops are followed, so a chain of screens that keeps starting activities
        // cannot loop forever.
        for (int i = 0; i < 5 && next != null; i++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Idling runs tasks already posted to the main looper, so an activity start they make
            // is recorded before it is read below.
            ShadowLooper.idleMainLooper();
            // A finishing activity is replaced by the next one, but the first is always kept, so
            // there is something to draw.
            if (!activity.isFinishing() || shown == null) {
                shown = activity;
            }
            next = shadowOf(activity).getNextStartedActivity();
            // An intent without a component cannot be built into an activity here, so following
            // stops.
            if (next != null && next.getComponent() == null) {
                next = null;
            }
        }
        View root = shown.getWindow().getDecorView();
        // Both sides are at least 1 px because createBitmap rejects a zero width or height, as for
        // a view that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and try-with-resources closes the file
        // even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + shown.getClass().getName() + " (picture: target/start.png)");
        if (printTexts(root) == 0) {
            System.out.println("  (no text on this screen)");
        }
    }

    /** Prints the visible texts under view and returns how many. */
    private static int printTexts(View view) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int count = 0;
        // Empty TextViews are neither printed nor counted.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
            count++;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                count += printTexts(group.getChildAt(i));
            }
        }
        return count;
    }
}
