package com.meldetor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;

import java.time.Duration;
import java.util.concurrent.Callable;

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
}
