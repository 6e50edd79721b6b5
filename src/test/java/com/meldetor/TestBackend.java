package com.meldetor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;


import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/**
 * Test support: runs the replacement server in this sandbox, points both apps at it with a fresh
 * seed for each test, clears the apps' in-memory session, and waits for background work.
 */
public final class TestBackend {

    private static ReplacementServer server;

    private TestBackend() {
    }

    /** Starts (once) and resets the server and points AppAtlas at it; call it in @Before. */
    public static ReplacementServer start() {
        if (server == null) {
            server = ReplacementServer.start(0);
        }
        server.reset();
        System.setProperty("groupjump.api.url", server.getBaseUrl());
        AppNetworkManager.sharedInstance.setAccessToken(null);
        AppNetworkManager.sharedInstance.setUser(null);
        com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.setAccessToken(null);
        com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.setUser(null);
        com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.setCard(null);
        com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.setGroup(null);
        return server;
    }

    /**
     * Runs the main looper, letting its clock go forward with real time, until the condition
     * holds; requests and image loads on other threads get that time to finish.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("Timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Drags the list down from its top and lets go, as a finger pulls to refresh. */
    public static void pullDown(View pullView) {
        long time = SystemClock.uptimeMillis();
        pullView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 700; y += 20) {
            pullView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pullView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    /** Waits for the activity that the given one starts, and starts it from that intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from) {
        final Intent[] started = new Intent[1];
        waitUntil("the next screen", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<T> type = (Class<T>) Class.forName(started[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs a member in through the Jumpsite log-in screen, which caches the session. */
    public static void logInJumpsite(String email, String password) {
        Activity login = Robolectric.buildActivity(com.meldetor.jumpsite.LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.meldetor.jumpsite.dswd.R.id.jumpsiteLoginEmailEditText)).setText(email);
        ((EditText) login.findViewById(com.meldetor.jumpsite.dswd.R.id.jumpsiteLoginPasswordEditText)).setText(password);
        final Context context = RuntimeEnvironment.getApplication();
        // A session cached before is dropped first, so the wait is for this log-in's.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().remove("groupInfo").commit();
        login.findViewById(com.meldetor.jumpsite.dswd.R.id.jumpsiteLoginButton).performClick();
        waitUntil("the Jumpsite session", () -> context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("groupInfo", "").length() > 0);
    }

    /** Logs a member in through the GroupJump log-in screen, which stores the session. */
    public static void logInGroupJump(String email, String password) {
        Activity login = Robolectric.buildActivity(com.meldetor.groupjump.LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.meldetor.groupjump.R.id.loginEmailEditText)).setText(email);
        ((EditText) login.findViewById(com.meldetor.groupjump.R.id.loginPasswordEditText)).setText(password);
        final Context context = RuntimeEnvironment.getApplication();
        // A session stored before is dropped first, so the wait is for this log-in's.
        context.getSharedPreferences("com.meldetor.groupjump", Context.MODE_PRIVATE).edit().remove("userInfo").commit();
        login.findViewById(com.meldetor.groupjump.R.id.loginButton).performClick();
        waitUntil("the GroupJump session", () -> context.getSharedPreferences("com.meldetor.groupjump", Context.MODE_PRIVATE)
                .getString("userInfo", "").length() > 0);
    }
}
