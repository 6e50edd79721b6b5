/*
 * Robolectric tests of the app's session: the cached session, log-in by email and by a social
 * account, the forgotten password dialog, joining, logging out and push messages. MainActivity
 * acts as the launcher; the tests expect it to go home when the four cached session keys are all
 * non-empty, and otherwise to offer Log in and Join buttons found by their text. Each flow waits
 * for the launcher to finish and follows the next screen with TestBackend.next. Server effects are
 * checked through the ReplacementServer kept in server, such as its outbox of sent mail and
 * whether a token is still accepted.
 */
package com.meldetor.jumpsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.TestBackend;
import com.meldetor.jumpsite.dswd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import server.ReplacementServer;

/**
 * The Jumpsite app's session: the saved session, log in with email or Facebook, the forgotten
 * password, joining, logging out and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * The running backend, kept so tests can read the mail it would have sent.
     */
    private ReplacementServer server;
    private Context context;

    @Before
    public void setUp() {
        server = TestBackend.start();
        context = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences session() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Logs Ann in through the log-in screen, which saves the session, and forgets that screen. */
    private void saveSession() {
        TestBackend.logInJumpsite("ann.lee@example.com", "ann-secret");
        // Forgets the screens the log-in started, so later checks of started activities see only
        // what the test itself triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static ArrayList<View> find(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Collects every view under root whose text matches; an empty list means none, and callers
        // that take the first match then fail with an index error.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static LoginActivity openLogIn(MainActivity main) {
        // Taps the first view whose text matches Log in and follows the screen it starts.
        find(main.getWindow().getDecorView(), "Log in").get(0).performClick();
        return TestBackend.next(main);
    }

    /** Fills in the log-in screen and taps its button. */
    private static void logIn(LoginActivity login, String email, String password) {
        type(login, R.id.jumpsiteLoginEmailEditText, email);
        type(login, R.id.jumpsiteLoginPasswordEditText, password);
        login.findViewById(R.id.jumpsiteLoginButton).performClick();
    }

    /** Waits for MainActivity to close and for the home screen that the given screen opens. */
    private static HomeActivity home(MainActivity main, Activity from) {
        // MainActivity must finish first; only then is home looked up as the screen that the given
        // screen started, which must finish as well.
        TestBackend.waitUntil("MainActivity to finish", main::isFinishing);
        HomeActivity home = TestBackend.next(from);
        assertTrue(from.isFinishing());
        return home;
    }

    /** Waits until a row of the home feed shows the text. */
    private static void feedShows(HomeActivity home, final String text) {
        final ListView list = (ListView) home.findViewById(R.id.home_feeds_list);
        // Each poll inflates every row anew, and with no adapter yet the loop ends and the poll
        // returns false.
        TestBackend.waitUntil("the feed to show " + text, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (!find(list.getAdapter().getView(i, null, list), text).isEmpty()) {
                    return true;
                }
            }
            return false;
        });
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void savedSessionGoesStraightHome() {
        saveSession();

        MainActivity main = launch();

        // With a saved session the launcher forwards to home and finishes without showing its own
        // buttons.
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void anyBlankPartOfTheSavedSessionMeansLoggedOut() {
        saveSession();
        String[] keys = {MainActivity.CACHE_KEY_ACCESS_TOKEN, MainActivity.CACHE_KEY_CARD_INFO,
                MainActivity.CACHE_KEY_USER_INFO, MainActivity.CACHE_KEY_GROUP_INFO};
        // Blanks one key at a time and restores it after the check, so each pass has exactly one
        // blank key; for example a blank access token alone keeps the launcher open.
        for (String key : keys) {
            String saved = session().getString(key, "");
            session().edit().putString(key, "").commit();

            MainActivity main = launch();

            // The key is the assert message, so a failure names which blank part let the launcher
            // through.
            assertNull(key, shadowOf(main).getNextStartedActivity());
            assertFalse(key, main.isFinishing());
            session().edit().putString(key, saved).commit();
        }
    }

    @Test
    public void logInWithEmailOpensTheMembersFeed() {
        MainActivity main = launch();
        LoginActivity login = openLogIn(main);
        logIn(login, "ann.lee@example.com", "ann-secret");

        HomeActivity home = home(main, login);

        // The home header shows the name of the member's jumpsite.
        assertEquals("Blue Cove Crew", ((TextView) home.findViewById(R.id.userFullName)).getText().toString());
        // a post of another jumpsite of hers
        feedShows(home, "Clubhouse closed on Monday for maintenance.");
        // The cached user info holds the member's email, showing the log-in stored the new
        // session.
        assertTrue(session().getString(MainActivity.CACHE_KEY_USER_INFO, "").contains("ann.lee@example.com"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        MainActivity main = launch();
        LoginActivity login = openLogIn(main);
        logIn(login, "ann.lee@example.com", "not-her-secret");

        // The toast comes once the server's answer arrives, so the test waits for any toast before
        // reading it.
        TestBackend.waitUntil("the message", () -> latestToast() != null);
        assertEquals("Invalid email or password.", latestToast());
        assertFalse(login.isFinishing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // No session was cached by the failed attempt.
        assertFalse(MainActivity.isSessionValid(context));
    }

    @Test
    public void anErrorPageInPlaceOfTheLogInAnswerIsShownAsAFailure() {
        MainActivity main = launch();
        LoginActivity login = openLogIn(main);
        // The next answer is an HTML page with status 200, so the log-in must fail on the body
        // even though the status reports success.
        TestBackend.answerWithHtmlPage(200);
        logIn(login, "ann.lee@example.com", "ann-secret");

        TestBackend.waitUntil("the message", () -> latestToast() != null);
        assertFalse(login.isFinishing());
        assertFalse(MainActivity.isSessionValid(context));
    }

    @Test
    public void logInWithFacebookMakesTheMemberAndOpensHome() {
        MainActivity main = launch();
        LoginActivity login = openLogIn(main);
        // The social log-in button signs in without typing an email or password.
        login.findViewById(R.id.jumpsiteLoginFacebookButton).performClick();

        HomeActivity home = home(main, login);

        feedShows(home, "Tuesday session moves to 6:30am, meet at the boathouse.");
        // The backend creates a new member for this log-in, whose email ends up in the cached user
        // info.
        assertTrue(session().getString(MainActivity.CACHE_KEY_USER_INFO, "").contains("fay.brook@example.com"));
    }

    private Dialog forgotPasswordDialog(String email) {
        // Opens a fresh launcher and its log-in screen before showing the dialog.
        return forgotPasswordDialog(openLogIn(launch()), email);
    }

    private static Dialog forgotPasswordDialog(final LoginActivity login, String email) {
        login.findViewById(R.id.jumpsiteLoginForgotPasswordButton).performClick();
        // The dialog fragment is added under the tag forgotPassword, looked up only after waiting
        // for the transaction.
        TestBackend.waitUntil("the dialog", () -> login.getSupportFragmentManager().findFragmentByTag("forgotPassword") != null);
        Dialog dialog = ((ForgotPasswordDialog) login.getSupportFragmentManager().findFragmentByTag("forgotPassword")).getDialog();
        send(dialog, email);
        return dialog;
    }

    private static void send(Dialog dialog, String email) {
        ((EditText) dialog.findViewById(R.id.email_address)).setText(email);
        dialog.findViewById(R.id.send).performClick();
    }

    @Test
    public void forgottenPasswordMailsANewOne() {
        // A known address gets a new password mailed and the dialog closes.
        Dialog dialog = forgotPasswordDialog("ann.lee@example.com");

        TestBackend.waitUntil("the answer", () -> "New password was sent. Check your email.".equals(latestToast()));
        assertFalse(dialog.isShowing());
        // Exactly one mail is sent, to the address typed.
        assertEquals(1, server.getOutbox().size());
        assertEquals("ann.lee@example.com", server.getOutbox().get(0).to);
    }

    @Test
    public void forgottenPasswordChecksTheAddressAndShowsTheServersMessage() {
        Dialog dialog = forgotPasswordDialog("ann.lee@");

        // A malformed address is refused with one toast and no request, as the count of one shows.
        assertEquals("Invalid email address.", latestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        send(dialog, "nobody@example.com");
        // Waits for the count to reach three, two more than the local refusal, before reading the
        // server's message.
        TestBackend.waitUntil("the answer", () -> ShadowToast.shownToastCount() == 3);
        assertEquals("No member has the email address nobody@example.com.", latestToast());
        // The dialog stays open so the member can correct the address.
        assertTrue(dialog.isShowing());
        assertTrue(server.getOutbox().isEmpty());
    }

    @Test
    public void theForgottenPasswordsAnswerMayComeAfterTheScreenWasLeftOrTurned() {
        // The log-in screen is built directly through a controller so its lifecycle can be driven
        // step by step.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Dialog dialog = forgotPasswordDialog(controller.get(), "ann.lee@example.com");
        // the member leaves the app before the answer comes, and comes back
        controller.pause().stop().saveInstanceState(new Bundle());
        TestBackend.waitUntil("the answer", () -> "New password was sent. Check your email.".equals(latestToast()));
        // After coming back, the answer received while stopped must have closed the dialog and
        // removed its fragment.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("forgotPassword"));

        // asks again and turns the screen before the answer comes
        forgotPasswordDialog(controller.get(), "ann.lee@example.com");
        // Recreating the screen while the second request runs mimics a rotation.
        controller.recreate();
        TestBackend.waitUntil("the second mail", () -> server.getOutbox().size() == 2);
        final boolean[] answered = new boolean[1];
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so once this marker runs the
        // earlier request has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> answered[0] = true);
        TestBackend.waitUntil("the request to end", () -> answered[0]);
        // Running the main looper delivers the request's result to the recreated screen, which
        // must not send a further mail.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.getOutbox().size());
    }

    private static RegisterActivity join(MainActivity main, String email) {
        // Taps the Join button and fills the register screen with a new member's details before
        // sending it.
        find(main.getWindow().getDecorView(), "Join").get(0).performClick();
        RegisterActivity join = TestBackend.next(main);
        type(join, R.id.jumpsiteRegisterFirstNameEditText, "Gil");
        type(join, R.id.jumpsiteRegisterLastNameEditText, "Park");
        type(join, R.id.jumpsiteRegisterUsernameEditText, "gil.park");
        type(join, R.id.jumpsiteRegisterEmailEditText, email);
        type(join, R.id.jumpsiteRegisterPasswordEditText, "gil-secret");
        join.findViewById(R.id.jumpsiteRegisterJoinButton).performClick();
        return join;
    }

    @Test
    public void joinCachesTheNewMembersSessionAndOpensHome() {
        MainActivity main = launch();
        RegisterActivity join = join(main, "gil.park@example.com");

        HomeActivity home = home(main, join);

        feedShows(home, "Tuesday session moves to 6:30am, meet at the boathouse.");
        assertTrue(session().getString(MainActivity.CACHE_KEY_USER_INFO, "").contains("gil.park@example.com"));
    }

    @Test
    public void joiningAndLoggingInPrintNoAccessToken() {
        final String[] joined = new String[1];
        final String[] loggedIn = new String[1];
        // Collects everything printed while the block runs a join and a log-in.
        String printed = TestBackend.printedWhile(() -> {
            MainActivity main = launch();
            home(main, join(main, "gil.park@example.com"));
            joined[0] = session().getString(MainActivity.CACHE_KEY_ACCESS_TOKEN, "");
            saveSession();
            loggedIn[0] = session().getString(MainActivity.CACHE_KEY_ACCESS_TOKEN, "");
        });

        // Both tokens must be non-empty and differ, since contains with an empty string is always
        // true and would make the checks below fail for no reason.
        assertFalse(joined[0].isEmpty() || loggedIn[0].isEmpty() || joined[0].equals(loggedIn[0]));
        assertFalse(printed.contains(joined[0]));
        assertFalse(printed.contains(loggedIn[0]));
    }

    @Test
    public void joinWithATakenEmailShowsTheServersMessage() {
        MainActivity main = launch();
        RegisterActivity join = join(main, "ben.ortiz@example.com");

        TestBackend.waitUntil("the message", () -> latestToast() != null);
        // A taken email is refused with the server's message and both screens stay open.
        assertEquals("The email address ben.ortiz@example.com is already taken.", latestToast());
        assertFalse(join.isFinishing());
        assertFalse(main.isFinishing());
    }

    private static AlertDialog askToLogOut(HomeActivity home) {
        // Log out sits in the left panel, which must be opened first; the tap asks for
        // confirmation in an alert dialog.
        home.findViewById(R.id.leftButton).performClick();
        home.findViewById(R.id.logout_area).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to log out?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void logOutEndsTheSessionEverywhere() throws Exception {
        MainActivity main = launch();
        LoginActivity login = openLogIn(main);
        login.findViewById(R.id.jumpsiteLoginFacebookButton).performClick();
        HomeActivity home = home(main, login);
        final String token = session().getString(MainActivity.CACHE_KEY_ACCESS_TOKEN, "");
        // A file in the app's files directory, used to check that logging out removes stored data.
        File data = new File(context.getFilesDir(), "kept");
        assertTrue(data.createNewFile());

        // The negative button cancels: home stays open and the session stays valid.
        askToLogOut(home).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        assertTrue(MainActivity.isSessionValid(context));

        // The positive button logs out; idling the looper runs the resulting work.
        askToLogOut(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Logging out starts MainActivity, finishes home, blanks the cached token and deletes the
        // test file.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(MainActivity.isSessionValid(context));
        assertEquals("", session().getString(MainActivity.CACHE_KEY_ACCESS_TOKEN, ""));
        assertFalse(data.exists());
        // The server forgets the token in the background, so the test waits for it.
        TestBackend.waitUntil("the server to drop the token", () -> !TestBackend.accepts(token));
        // A launcher built from the started intent finds no session and so forwards nowhere.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aPushToTheHomeScreenShowsTheMessageUnderAWakeLock() {
        saveSession();
        // Opens home from the saved session so a push has a screen to show its message on.
        TestBackend.next(launch());

        // Sends the push receive broadcast with the app's package as category.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName()));
        TestBackend.waitUntil("the message", () -> latestToast() != null);

        assertEquals("New Message: Notification received.", latestToast());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The wake lock was taken once while the message was handled and released afterwards.
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        assertFalse(wakeLock.isHeld());
    }
}
