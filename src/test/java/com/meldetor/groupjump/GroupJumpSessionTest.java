/*
 * Drives the launcher under Robolectric against TestBackend to check the session lifecycle. A
 * log-in stores the access token and user info in the "com.meldetor.groupjump" preferences and
 * opens the Flow, and a stored session skips the log-in screen. A confirmed log-out empties both
 * stored values, the in-memory user, the URL results cache and the server's session, while a
 * cancelled one keeps everything. Most tests reach the Flow by logging in through TestBackend and
 * then letting InitialActivity route on what that left behind.
 */
package com.meldetor.groupjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldetor.TestBackend;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The GroupJump app's start, log-in and log-out, from its launcher InitialActivity. */
@RunWith(RobolectricTestRunner.class)
public class GroupJumpSessionTest {

    /**
     * The application context; it is used only to read the app's preferences file in stored().
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, so every request the activities make has a backend to answer it.
        TestBackend.start();
    }

    private SharedPreferences stored() {
        return context.getSharedPreferences("com.meldetor.groupjump", Context.MODE_PRIVATE);
    }

    /**
     * Builds the launcher with no session stored, so the activity it starts is the log-in screen,
     * which TestBackend.next hands back typed as LoginActivity.
     */
    private LoginActivity logIn(String email, String password) {
        LoginActivity login = TestBackend.next(Robolectric.buildActivity(InitialActivity.class).setup().get());
        ((EditText) login.findViewById(R.id.loginEmailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.loginPasswordEditText)).setText(password);
        // The click sends the log-in request, and the method returns without waiting for the
        // reply, so each caller then waits for a toast or for the next activity.
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    private void waitForFlowRows(FlowSlidingActivity flow) {
        // The refreshable view inside the pull-to-refresh widget is the plain ListView that
        // carries the feed adapter.
        final ListView list = ((PullToRefreshListView) flow.findViewById(R.id.flowFeeds)).getRefreshableView();
        // The adapter's count includes header and footer rows, so a count above their sum is
        // needed to show real feed rows. For example, with one header and no footers a count of 1
        // is still an empty feed, and 2 means one post has arrived.
        TestBackend.waitUntil("the flow's rows", () -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    @Test
    public void logInStoresTheSessionAndOpensTheFlow() throws Exception {
        LoginActivity login = logIn("ann.lee@example.com", "ann-secret");
        FlowSlidingActivity flow = TestBackend.next(login);

        assertTrue(login.isFinishing());
        String token = stored().getString("accessToken", "");
        // The stored token and the token held by the network manager singleton must be the same
        // value.
        assertEquals(token, AppNetworkManager.sharedInstance.getAccessToken());
        // The backend must accept the token as a live session, so the check is stronger than the
        // token merely being non-empty.
        assertTrue(TestBackend.accepts(token));
        assertTrue(stored().getString("userInfo", "").contains("ann.lee@example.com"));
        assertEquals("Ann Lee", AppNetworkManager.sharedInstance.getUser().getFullName());
        assertEquals("Ann Lee", ((TextView) flow.findViewById(R.id.userFullName)).getText().toString());
        waitForFlowRows(flow);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = logIn("ann.lee@example.com", "not-her-password");
        // The failure reply arrives asynchronously, so the test polls until a toast has been shown
        // before reading it.
        TestBackend.waitUntil("the log-in error", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // No activity was started, so a failed log-in never reaches the Flow.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        // An empty default means nothing was stored for the failed attempt.
        assertEquals("", stored().getString("accessToken", ""));
    }

    @Test
    public void startWithAStoredSessionOpensTheFlow() {
        TestBackend.logInGroupJump("ann.lee@example.com", "ann-secret");
        // A new process: only what was stored is left.
        AppNetworkManager.sharedInstance.setAccessToken(null);
        // If the in-memory token or user were left set, InitialActivity could open the Flow
        // without reading the preferences at all.
        AppNetworkManager.sharedInstance.setUser(null);

        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        FlowSlidingActivity flow = TestBackend.next(initial);

        // The launcher finishes itself once it has started the Flow.
        assertTrue(initial.isFinishing());
        assertEquals("Ann Lee", ((TextView) flow.findViewById(R.id.userFullName)).getText().toString());
        waitForFlowRows(flow);
    }

    @Test
    public void logOutConfirmedEndsTheSessionAndOpensLogIn() throws Exception {
        TestBackend.logInGroupJump("ann.lee@example.com", "ann-secret");
        // The token is kept before the log-out, so it can later be checked against the server.
        String token = AppNetworkManager.sharedInstance.getAccessToken();
        FlowSlidingActivity flow = TestBackend.next(Robolectric.buildActivity(InitialActivity.class).setup().get());
        // This cache entry is seeded only so that the log-out's clearing of the URL results cache
        // can be seen below.
        GroupJumpApplication.getURLRequestResultsCache().cacheURLRequestResult("cached-request", "{}");

        flow.findViewById(R.id.flowMenuLogoutLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to log out from GroupJump?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Confirming the dialog starts the log-in screen and finishes the Flow.
        assertTrue(TestBackend.next(flow) instanceof LoginActivity);
        assertTrue(flow.isFinishing());
        // The default here is null, so reading "" proves the key was overwritten with an empty
        // string rather than removed.
        assertEquals("", stored().getString("accessToken", null));
        assertEquals("", stored().getString("userInfo", null));
        assertNull(AppNetworkManager.sharedInstance.getUser());
        assertNull(GroupJumpApplication.getURLRequestResultsCache().getCachedResponseString("cached-request"));
        // The server ends the session after the local state is already cleared, so the test polls
        // until the old token is refused.
        TestBackend.waitUntil("the server to end the session", () -> !TestBackend.accepts(token));
    }

    @Test
    public void logOutFromTheSlideOutMenuClearsTheTaskEvenWhenTheServerIsOut() throws Exception {
        TestBackend.logInGroupJump("ann.lee@example.com", "ann-secret");
        ActivityController<ListMenuActivity> menu = Robolectric.buildActivity(ListMenuActivity.class).setup();
        // Clearing the recorded intents leaves only the one the log-out starts for
        // getNextStartedActivity to return.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ListView items = ((ListFragment) menu.get().getSupportFragmentManager().findFragmentByTag("menu")).getListView();
        // Taps the fifth menu item, which opens the log-out confirmation that the block below
        // answers.
        items.performItemClick(items.getAdapter().getView(4, null, items), 4, 4);

        // the log-out request fails only after the menu is gone
        TestBackend.failAfter(() -> {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent login = shadowOf(menu.get()).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // Masking keeps only these two bits, so any other flags on the intent don't matter,
            // while both new-task and clear-task must be set.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                    login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            assertTrue(menu.get().isFinishing());
            // The menu is destroyed before the failed reply comes back, so the reply's handling
            // must cope with an activity that is gone.
            menu.pause().stop().destroy();
        });
        // Even though the server request failed, the in-memory user ends up null and the stored
        // token is emptied.
        TestBackend.waitUntil("the failed log-out's reply", () -> AppNetworkManager.sharedInstance.getUser() == null);
        assertEquals("", stored().getString("accessToken", null));
    }

    @Test
    public void logOutCancelledKeepsTheSession() {
        TestBackend.logInGroupJump("ann.lee@example.com", "ann-secret");
        FlowSlidingActivity flow = TestBackend.next(Robolectric.buildActivity(InitialActivity.class).setup().get());
        // Clearing the intents recorded while the Flow opened means the null check below sees only
        // what the cancel might start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        flow.findViewById(R.id.flowMenuLogoutLayout).performClick();
        // The negative button cancels, so the Flow stays open, starts nothing and keeps its stored
        // token.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        assertFalse(flow.isFinishing());
        assertNull(shadowOf(flow).getNextStartedActivity());
        assertNotEquals("", stored().getString("accessToken", ""));
    }
}
