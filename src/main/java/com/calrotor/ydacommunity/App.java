/*
 * Sets up process-wide state when the app starts and hands it out through static accessors.
 * onCreate stores the instance, starts JPush and the ACache store, registers lifecycle logging
 * that tracks the last resumed activity, starts the location service and, for a logged-in user,
 * restarts DynamicService once per unsent DynamicInfo row. The greenDAO session is built lazily:
 * getDaoInstant calls creatSql on first use, which opens iminfo4.db through a ContextWrapper that
 * moves the file into an Android subfolder of the default database directory. MultiDex is
 * installed in attachBaseContext, before onCreate runs.
 */
package com.calrotor.ydacommunity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calrotor.ydacommunity.greentest.gen.DaoMaster;
import com.calrotor.ydacommunity.greentest.gen.DaoSession;
import com.calrotor.ydacommunity.model.DynamicInfo;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.service.DynamicService;
import com.calrotor.ydacommunity.service.LocationService;
import com.calrotor.ydacommunity.util.ACache;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

@SuppressLint("NewApi")
public class App extends MultiDexApplication {

    private static final String TAG = "MyApplication";
    private static ACache mCache;
    /**
     * Holds the instance the framework created once onCreate has run; before that, getInstance and
     * getContext fill it with a plain new App.
     */
    private static App app;
    private static User user = null;
    /**
     * Created lazily by getDaoInstant and then kept for the life of the process.
     */
    private static DaoSession daoSession;
    private Activity mActivity;
    /**
     * Every callback only logs the transition, except onActivityResumed, which also records the
     * activity.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.e(TAG, "onActivityCreated" + activity.getClass().toString());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.e(TAG, "onActivityStarted." + activity.getClass().toString());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.e(TAG, "onActivityResumed." + activity.getClass().toString());
            // Only this callback writes mActivity, so it keeps the last resumed activity even
            // after that one is paused or destroyed.
            mActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.e(TAG, "onActivityPaused." + activity.getClass().toString());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.e(TAG, "onActivityStopped." + activity.getClass().toString());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.e(TAG, "onActivitySaveInstanceState." + activity.getClass().toString());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.e(TAG, "onActivityDestroyed." + activity.getClass().toString());
        }
    };

    public Activity getmActivity() {
        return mActivity;
    }

    @Override
    public void onTerminate() {
        unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        super.onTerminate();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so static getters called during the rest of startup return this instance
        // rather than building a new one.
        app = this;
        //初始化极光推送
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        mCache = ACache.get(this);
        CCPAppManager.setContext(app);
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // Creates the directory and its parents if missing; the result of mkdirs is not checked.
        File file = new File("/sdcard/yuanda/voip");

        if (!file.exists()) {
            file.mkdirs();
        }
        // The service is addressed by its action string with the package pinned to this app, so
        // only a component in this package can match.
        Intent mLocService = new Intent();
        mLocService.setAction(LocationService.TAG);
        mLocService.setPackage(getPackageName());
        getApplicationContext().startService(mLocService);
        // Restarts sending for the logged-in user's DynamicInfo records whose send_type is not
        // type_finish; with no user nothing is queried.
        if (UserData.getUser() != null) {
            //若是已经登录成功
            DbUtils dbu = DbUtils.create(this);
            try {
                List<DynamicInfo> infoList = dbu.findAll(Selector.from(DynamicInfo.class).where("userId", "=", UserData.getUser().getUserId()).and("send_type", "<>", UserMessageBoard.type_finish));
                if (null != infoList) {
                    // One Intent is reused: putExtra replaces the DynamicInfo extra each pass and
                    // startService runs per record, so three unfinished rows give three calls,
                    // each carrying one row.
                    Intent intent = new Intent(DynamicService.TAG);
                    intent.setPackage(getPackageName());
                    for (DynamicInfo temp : infoList) {
                        intent.putExtra("DynamicInfo", temp);
                        startService(intent);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Closed after the try so the DbUtils is released whether or not the query threw
            // DbException.
            dbu.close();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes in secondary dex files can be loaded
        // afterwards.
        MultiDex.install(this);
    }

    private static User getCurrentUser() {
        return user;
    }

    public static ACache getACache() {
        return mCache;
    }

    private static void setUser(User users) {
        user = users;
    }

    public static App getInstance() {
        if (app == null) {
            app = new App();
        }
        return app;
    }

    public static App getContext() {
        if (app == null) {
            app = new App();
        }
        return app;
    }

    public void creatSql() {
        DaoMaster daoMaster = null;
        try {
            // Wraps this context so the DAO helper's database lookups go through the overridden
            // path and open methods below.
            ContextWrapper wrapper = new ContextWrapper(this) {

                @Override
                public File getDatabasePath(String name) {

                    // Without mounted external storage the default path is used unchanged;
                    // otherwise the file goes in an Android folder inside the default database
                    // directory, e.g. .../databases/iminfo4.db becomes
                    // .../databases/Android/iminfo4.db.
                    boolean sdExist = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
                    File dbFile = null;
                    if (!sdExist) {
                        Log.e("SD卡管理：", "SD卡不存在，请加载SD卡");
                        dbFile = super.getDatabasePath(name);
                        return dbFile;
                    } else {
                        String dbDir = super.getDatabasePath(name).getParent();// 应用私有目录，其他应用读写不到
                        dbDir += "/Android";
                        String dbPath = dbDir + "/" + name;
                        File dirFile = new File(dbDir);
                        if (!dirFile.exists())
                            dirFile.mkdirs();
                        // Stays false if createNewFile returns false or throws, which sends the
                        // call back to the default path.
                        boolean isFileCreateSuccess = false;
                        Log.e("文件路径", dbPath + "kk");
                        dbFile = new File(dbPath);
                        if (!dbFile.exists()) {
                            try {
                                Log.e("文件不存在", "创建");
                                isFileCreateSuccess = dbFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("文件不存在", "存在");
                            isFileCreateSuccess = true;
                        }

                        if (isFileCreateSuccess) {
                            Log.e("创建成功返回", "数据库路径");
                            return dbFile;

                        } else {
                            dbFile = super.getDatabasePath(name);
                            return dbFile;

                        }

                    }
                }

                @Override
                public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                                           SQLiteDatabase.CursorFactory factory) {
                    // Mode and factory are ignored; the file from getDatabasePath is opened with a
                    // null factory, which is how the redirected path reaches the helper.
                    return SQLiteDatabase.openOrCreateDatabase(getDatabasePath
                            (name), null);
                }

                @Override
                public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                                           SQLiteDatabase.CursorFactory factory,
                                                           DatabaseErrorHandler errorHandler) {
                    // Same as above; the error handler is dropped too.
                    return SQLiteDatabase.openOrCreateDatabase(getDatabasePath
                            (name), null);
                }
            };
            // The helper opens its database through the wrapper, so iminfo4.db lands at the path
            // chosen above.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(wrapper, "iminfo4.db", null); // 创建数据库iminfo4.db
            SQLiteDatabase db = helper.getWritableDatabase(); // 获取可写数据库
            daoMaster = new DaoMaster(db); // 获取数据库对象
        } catch (Exception e) {
            e.printStackTrace();
        }
        daoSession = daoMaster.newSession(); // 获取dao对象管理者
    }

    /**
     * The first call builds the session on the App returned by getContext; later calls reuse the
     * stored session.
     */
    public static DaoSession getDaoInstant() {
        if (daoSession == null) {
            getContext().creatSql();
        }
        return daoSession;
    }

    /**
     * Renders the full stack trace, causes included, into a String by printing it to a
     * StringWriter.
     */
    private String getCrashReport(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        String expcetionStr = sw.toString();
        try {
            sw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        pw.close();
        return expcetionStr;
    }


}
