package com.meldetor.groupjump;

import android.app.Application;
import android.content.Context;

import com.meldetor.groupjump.helpers.cache.URLRequestResultsCache;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;
import com.meldetor.jumpsite.helpers.CommonUtils;

/**
 * Keeps the application context and the process-wide image loader and response cache.
 */
public class GroupJumpApplication extends Application {

    /**
     * Set in onCreate and cleared in onTerminate, so static readers get null outside that span.
     */
    private static Context context;
    private static AppImageLoader imageLoader;
    private static URLRequestResultsCache urlRequestResultsCache;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so holding it statically keeps no
        // screen alive.
        context = getApplicationContext();
        // Done in Application.onCreate, before any activity starts, so getImageLoader() is already
        // set for every screen.
        setImageLoader(context);
    }

    // The context goes with the application, so code run after it sees none.
    @Override
    public void onTerminate() {
        context = null;
        super.onTerminate();
    }

    public static Context getGroupJumpContext() {
        return context;
    }

    public static AppImageLoader getImageLoader() {
        return imageLoader;
    }

    public static void setImageLoader(Context context) {
        imageLoader = new AppImageLoader(context);
    }

    // Synchronized because URLRequest calls this from its worker threads.
    public static synchronized URLRequestResultsCache getURLRequestResultsCache() {
        // Built on first use with whatever context holds at that moment.
        if (urlRequestResultsCache == null) {
            urlRequestResultsCache = new URLRequestResultsCache(context);
        }
        return urlRequestResultsCache;
    }

    public static void clearApplicationData() {
        CommonUtils.INSTANCE.clearApplicationData(context);
    }
}
