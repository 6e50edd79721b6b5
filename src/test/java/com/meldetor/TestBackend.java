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
import android.widget.ListView;

import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import server.ReplacementServer;

/**
 * Test support: runs the replacement server in this sandbox, points both apps at it with a fresh
 * seed for each test, clears the apps' in-memory session, waits for background work, and calls
 * the server directly or through the app's own requests.
 */
public final class TestBackend {

    /**
     * Started once per JVM and kept across tests; start() resets it for each test instead of
     * starting a new one.
     */
    private static ReplacementServer server;
    private static HttpServer htmlPage;
    /**
     * Volatile because the page's handler reads it on the HttpServer's thread while the test
     * thread sets it.
     */
    private static volatile int htmlPageStatus;

    private TestBackend() {
    }

    /** Starts (once) and resets the server and points AppAtlas at it; call it in @Before. */
    public static ReplacementServer start() {
        if (server == null) {
            server = ReplacementServer.start(0);
        }
        // Resetting on every call gives each test a fresh seed, even though the server process is
        // reused.
        server.reset();
        // Both apps read the base URL from this property, so this also undoes withNoNetwork,
        // answerWithHtmlPage and failAfter.
        System.setProperty("groupjump.api.url", server.getBaseUrl());
        // The apps' singletons keep the session in memory for the whole JVM; without clearing it,
        // a test would start logged in as the member of the previous test.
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
        // The deadline is in wall-clock time, 15 s, not in looper time.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Moves the paused main looper's clock 20 ms forward and runs what is due,
                // including callbacks posted by background threads.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                // The condition is checked before the deadline, so one that turns true on the last
                // pass still passes.
                if (System.currentTimeMillis() > end) {
                    fail("Timed out waiting for " + what);
                }
                // Real sleep, so threads doing network or image work get wall-clock time to
                // finish.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Only checked exceptions from the condition or sleep land here; fail() throws an
            // AssertionError, which is not an Exception and passes through unwrapped.
            throw new AssertionError(e);
        }
    }

    /** Scrolls the list down to its last row, a screen at a time, where the next older page is asked for. */
    public static void scrollToEnd(ListView list) {
        // Capped at 30 screens, so a list that never reaches its end, for instance one with zero
        // height, cannot loop forever.
        for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
    }

    /** Drags the list down from its top and lets go, as a finger pulls to refresh. */
    public static void pullDown(View pullView) {
        // Every event carries the same down time, so the view sees one gesture.
        long time = SystemClock.uptimeMillis();
        pullView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // Moves in 20 px steps from y 40 to 700, which is 34 moves and a drag of 680 px from the
        // down point.
        for (int y = 40; y <= 700; y += 20) {
            pullView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pullView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    /** Waits for the activity that the given one starts, and starts it from that intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from) {
        // A one-slot array, because the lambda can only capture effectively final locals.
        final Intent[] started = new Intent[1];
        // Each call takes the intent off Robolectric's queue, so the one found is kept here rather
        // than asked for again.
        waitUntil("the next screen", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            // Unchecked: if the caller's T differs from the started class, the ClassCastException
            // is raised at the caller.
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
        // A missing key reads as "", so only a stored, non-empty session ends the wait.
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

    /** Runs the steps with the apps pointed at a closed port, as with no network, then at the server again. */
    public static void withNoNetwork(Runnable steps) {
        // Nothing listens on port 1, so every request fails to connect.
        System.setProperty("groupjump.api.url", "http://localhost:1");
        try {
            steps.run();
        } finally {
            // Restored in finally, so a failing step does not leave later tests without the
            // server.
            System.setProperty("groupjump.api.url", server.getBaseUrl());
        }
    }

    /** What the steps print to standard output. */
    public static String printedWhile(Runnable steps) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush, so everything printed reaches the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            steps.run();
        } finally {
            System.setOut(out);
        }
        // Decoded with the platform default charset.
        return printed.toString();
    }

    /**
     * Calls the replacement server and returns the body, also of an error; request is like
     * "GET /v1/me", params are name, value pairs sent as a form.
     */
    public static String call(String request, String... params) {
        try {
            StringBuilder form = new StringBuilder();
            // Params go in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException,
            // which is reported as an AssertionError.
            for (int i = 0; i < params.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            // The method is the text before the first space; a request with no space makes
            // substring throw.
            String method = request.substring(0, request.indexOf(' '));
            // The path is appended to the base URL as given, e.g. "GET /v1/me" with
            // access_token=abc becomes base + "/v1/me?access_token=abc".
            String url = System.getProperty("groupjump.api.url") + request.substring(request.indexOf(' ') + 1);
            // Only POST sends the form as a body; every other method puts it in the query string,
            // with a bare "?" when there are no params.
            boolean hasBody = method.equals("POST");
            HttpURLConnection connection = (HttpURLConnection) new URL(hasBody ? url : url + "?" + form).openConnection();
            connection.setRequestMethod(method);
            if (hasBody) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // For a status of 400 or more, getInputStream throws, so the error stream is read to
            // return the error's body.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Points the apps at a web page that answers every request with the given status and an HTML
     * body, as a proxy's error page does; start() points them back at the server.
     */
    public static void answerWithHtmlPage(int status) {
        // Set on every call, also when the page is already running; the handler reads it per
        // request.
        htmlPageStatus = status;
        try {
            if (htmlPage == null) {
                // Port 0 makes the system pick a free port; the page is created once and kept for
                // the JVM.
                htmlPage = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
                htmlPage.createContext("/", exchange -> {
                    byte[] body = "<html><body><h1>Service Unavailable</h1></body></html>".getBytes(StandardCharsets.UTF_8);
                    // The request body is read to the end before answering.
                    exchange.getRequestBody().readAllBytes();
                    exchange.sendResponseHeaders(htmlPageStatus, body.length);
                    exchange.getResponseBody().write(body);
                    exchange.close();
                });
                htmlPage.start();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Set only after the page exists, so the port is known.
        System.setProperty("groupjump.api.url", "http://localhost:" + htmlPage.getAddress().getPort());
    }

    /** Whether the server takes the access token. */
    public static boolean accepts(String token) {
        // The token goes as a query parameter, because the call is a GET.
        return call("GET /v1/me", "access_token", token).contains("\"status\":\"OK\"");
    }

    /** Runs one of the app's own requests and returns what it answers; a failure fails the test. */
    public static Object answer(Consumer<URLRequestCallback> request) {
        // Slot 0 holds the answered info, slot 1 "done" or the failure; slot 1 stays null until a
        // callback arrives.
        final Object[] answer = new Object[2];
        request.accept(new URLRequestCallback() {
            public void onRequestStart(Object info, String message, URLRequest urlRequest) {
            }

            public void onRequestSuccess(Object info, String message) {
                answer[0] = info;
                answer[1] = "done";
            }

            public void onRequestFailure(Object info, String message) {
                // On failure slot 0 stays null and the test fails with the message.
                answer[1] = "failed: " + message;
            }
        });
        waitUntil("the server's answer", () -> answer[1] != null);
        if (!"done".equals(answer[1])) {
            fail("The request " + answer[1]);
        }
        return answer[0];
    }

    /**
     * Runs the steps with the apps pointed at a server that takes requests and answers none, and
     * afterwards drops them, so they fail once the steps are done, as on a network that goes away.
     */
    public static void failAfter(Runnable steps) throws IOException {
        // Port 0 picks a free port; until the dropper runs, nothing accepts, so connections wait
        // in the backlog and requests get no answer.
        final ServerSocket held = new ServerSocket(0);
        System.setProperty("groupjump.api.url", "http://localhost:" + held.getLocalPort());
        // Accepts and closes each waiting connection, so the held requests fail.
        Thread dropper = new Thread(() -> {
            try {
                while (true) {
                    held.accept().close();
                }
            } catch (IOException e) {
                // the test run ended
            }
        });
        // Daemon, so it does not keep the JVM alive; the socket is never closed, so the loop runs
        // until the JVM ends.
        dropper.setDaemon(true);
        try {
            steps.run();
        } finally {
            System.setProperty("groupjump.api.url", server.getBaseUrl());
            // Started only after the steps, so during them every request hangs, and they fail only
            // once the steps are done.
            dropper.start();
        }
    }

    /** One of the server's PNGs as the gallery hands it over: a file in the app's cache, padded to the size. */
    public static File photo(String png, int size) {
        try (InputStream in = TestBackend.class.getResourceAsStream("/server/" + png)) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), png);
            // copyOf pads with zero bytes or cuts to the size; e.g. 150 * 1024 gives a file of
            // 153600 bytes.
            Files.write(file.toPath(), Arrays.copyOf(in.readAllBytes(), size));
            return file;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the whole body at the URL; any failure fails the test.
     */
    public static byte[] download(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
