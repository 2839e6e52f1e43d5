/*
 * Shared helpers for the Robolectric tests: reaching the StandInServer, clearing the app's static
 * state when Robolectric hands out a new Application, logging a seed user in the way the login
 * screen stores it, and running the main looper until background work reaches the screen. server()
 * is the entry point. Its first call in a test does the reset and restarts the server. Later
 * calls, including those made inside post() and login(), get the running server back. waitFor() is
 * the polling loop under requestsEnded(), logoutIm() and most of the tests' assertions.
 */
package com.calrotor.ydacommunity;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calrotor.ydacommunity.activity.RongXin.Ui.chatting.IMChattingHelper;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.service.LocationService;
import com.calrotor.ydacommunity.service.PositionService;
import com.calrotor.ydacommunity.util.MD5;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.lidroid.xutils.DbUtils;
import com.yuntongxun.ecsdk.ECDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in server, a logged-in seed user, and waiting on the main looper. */
public final class TestSupport {

    /**
     * The one password every seed user has; login() sends its MD5 hash to the server and keeps the
     * plain text on the stored User.
     */
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    /**
     * The Application the server was last reset for; a mismatch with the current one marks the
     * first call of a new test.
     */
    private static Application serverApp;

    /**
     * The stand-in server; each test (each new application) gets it fresh from the seed, with no main screen, user,
     * greenDAO session, chat helper or IM connection left from the test before, and the app may bind its location
     * services.
     */
    public static StandInServer server() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the first call in a test resets anything; later calls go to StandInServer.start()
        // and keep whatever the test has already changed on the server.
        if (app != serverApp) {
            serverApp = app;
            Configs.indexActivity = null;
            requestsEnded();  // the test before's requests end under its user
            UserData.setUser(null);
            forget(App.class, "daoSession");
            forget(IMChattingHelper.class, "sInstance");
            ECDevice.unInitial();
            bindServices(PositionService.class, LocationService.class);
            return StandInServer.restart();
        }
        return StandInServer.start();
    }

    /**
     * Waits until no request of the app's runs and their results have reached the screen; a test whose screen may
     * still be loading ends with it, as a result that arrives later would be laid out in the next test's start.
     */
    public static void requestsEnded() {
        // The executor is read reflectively from NewWebAPI's instance; getActiveCount() counts
        // only tasks a thread is running, not ones still queued.
        ThreadPoolExecutor requests = ReflectionHelpers.getField(NewWebAPI.getNewInstance(), "executor");
        waitFor(() -> requests.getActiveCount() == 0);
        // Results that the finished requests posted to the main looper run here, so they are on
        // screen before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /** A new process starts without the singletons the app keeps in statics (greenDAO session, chat helper). */
    private static void forget(Class<?> type, String staticField) {
        try {
            // getDeclaredField sees only fields declared on type itself, and set(null, null) works
            // only on a static field; a missing field fails the test with an AssertionError.
            Field field = type.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric does not create a bound service itself: hand it each service's binder for the intent the app
     * binds with (the service's TAG as action, the app's package).
     */
    @SafeVarargs
    public static void bindServices(Class<? extends Service>... types) {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : types) {
            // The action is the service class's fully qualified name and the package is the app's,
            // so the app's bind intent must match both for the shadow to hand over this binder.
            Intent intent = new Intent(type.getName()).setPackage(app.getPackageName());
            // Each call builds a new service instance and runs only onCreate; onBind is then
            // called directly with the same intent.
            Service service = Robolectric.buildService(type, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, type), service.onBind(intent));
        }
    }

    /**
     * Runs the main looper until the condition holds (background requests post their results there); the
     * looper's clock moves on as it waits, so delayed messages come due. A condition that throws (the screen is not
     * built that far yet) counts as not holding.
     */
    public static void waitFor(Callable<Boolean> condition) {
        // The limit is 15 seconds of wall-clock time, while the looper's own clock moves 50 ms per
        // pass; a condition that holds at once returns before any looping.
        long end = System.currentTimeMillis() + 15000;
        Exception last = null;
        while (true) {
            try {
                // Boolean.TRUE.equals treats a null result as not holding rather than failing on
                // unboxing.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                last = e;  // the screen is not that far yet
            }
            if (System.currentTimeMillis() > end) {
                // The failure carries the latest toast text and the last exception the condition
                // threw, which often explains what the screen was stuck on.
                throw new AssertionError("timed out waiting (latest toast: " + ShadowToast.getTextOfLatestToast() + ")",
                        last);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                // The short real sleep gives background threads time to finish and post their
                // results before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Posts a form to the stand-in server and returns the reply text. */
    public static String post(String pathWithQuery, Map<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are joined by '&' and only values are URL-encoded, so keys must already be
            // safe; page=1 and size=10 give "page=1&size=10", in the map's iteration order.
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            // Because server() is called here, a post made first in a test also resets the state
            // and restarts the server.
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + server().store.address + pathWithQuery)
                    .openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // HttpURLConnection throws from getInputStream on an error status, so a failed reply
            // surfaces as the AssertionError below rather than as reply text.
            try (InputStream in = c.getInputStream()) {
                in.transferTo(bytes);
            }
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs a seed user in on the server and stores it as LoginFrame does (UserData and the User row). */
    public static User login(String userId) throws Exception {
        String md5 = new MD5().getMD5ofStr(PASSWORD);
        String reply = post("/CommunityUser.aspx?call=doLogin", Map.of("userId", userId, "md5Pwd", md5));
        User user = JSON.parseObject(reply, User.class);
        // The id is parsed from userNo, so a reply without a numeric userNo fails here with
        // NumberFormatException.
        user.setId(Long.parseLong(user.getUserNo()));
        user.setPwd(PASSWORD);
        user.setMd5Pwd(md5);
        UserData.setUser(user);
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
        // Clearing the table first leaves exactly one stored User, the one just logged in.
        db.deleteAll(User.class);
        db.save(user);
        return user;
    }

    /** Clicks the view showing text in the dialog on screen. */
    public static void clickInDialog(String text) {
        // The whole decor view of the latest dialog is searched, so the text may be on any view in
        // it, not only a dialog button.
        TextView view = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
        view.performClick();
    }

    /** The TextView under root that shows text, or null. */
    public static TextView withText(View root, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too;
        // the search is depth-first and returns the first match in child order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Logs the IM out as the app does, if the test logged it in, and waits for its logout broadcast, so nothing of
     * it reaches the next test.
     */
    public static void logoutIm() {
        // With CONNECT_FAILED there is no session to end, and no logout broadcast would come to
        // end the wait.
        if (SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_FAILED) {
            return;
        }
        // A one-element array so the receiver can set a flag that the waitFor lambda reads.
        final boolean[] done = {false};
        // Registered before logout() so the broadcast cannot go out before anything listens for
        // it.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = true;
            }
        }, new IntentFilter(SDKCoreHelper.ACTION_LOGOUT));
        SDKCoreHelper.logout(false);
        waitFor(() -> done[0]);
    }
}
