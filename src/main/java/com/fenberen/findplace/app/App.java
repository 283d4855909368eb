/*
 * Application subclass that, at process start, keeps the application Context in a static field for
 * code that has no Context of its own, initializes AppContext, mutes Logger and installs
 * PermissionRationale as the global XXPermissions interceptor. A static Activity list lets exit()
 * finish every listed screen at once.
 */
package com.fenberen.findplace.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.selvivik.AppContext;
import com.hjq.permissions.XXPermissions;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.fenberen.findplace.permission.PermissionRationale;

import java.util.LinkedList;
import java.util.List;

public class App extends Application {

    /**
     * Null until onCreate runs, so getmContext returns null to anything that calls it earlier.
     */
    private static Context appContext;

    /**
     * 添加到Activity集合，管理
     */
    public static List<Activity> activities = new LinkedList<Activity>();

    public static Context getmContext() {

        return appContext;
    }

    /**
     * 退出程序
     */
    public static void exit() {
        // Activities are finished but never removed here, so the list still holds them after exit
        // returns.
        for (Activity ac : App.activities) {
            ac.finish();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before AppContext.init and the rest of onCreate, so getmContext already works
        // from this point on.
        appContext = this.getApplicationContext();
        AppContext.init(this);
        initComponents();

        // Because isLoggable returns false for every priority and tag, this adapter prints none of
        // the Logger calls made across the app.
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
        XXPermissions.setInterceptor(new PermissionRationale());
    }

    private void initComponents() {


    }
}
