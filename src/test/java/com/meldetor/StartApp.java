/*
 * Both tests start TestBackend and prime the native image decoder in setUp, then launch a launcher
 * activity. They log in only when start.login contains a colon, and call show for each screen they
 * reach. show waits a fixed three seconds, prints visible texts depth-first with hints in brackets
 * for empty fields, and writes a PNG named after the screen.
 */
package com.meldetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldetor.groupjump.InitialActivity;
import com.meldetor.jumpsite.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start commands (not part of the test run): starts a launcher under Robolectric against the
 * replacement server, prints the texts on its screen and saves a screenshot under
 * target/screenshots. With -Dstart.login=email:password it also logs that member in through the
 * app's own log-in screen and shows the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp {

    /**
     * With the empty default there is no colon, so both tests skip the log-in step.
     */
    private final String login = System.getProperty("start.login", "");

    @Before
    public void setUp() throws Exception {
        // Started before any activity, so the first requests find the server running.
        TestBackend.start();
        // The native graphics runtime must first decode a file, as the image loader does, on the
        // main thread: the image loader's threads cannot set it up.
        File png = File.createTempFile("warm-up", ".png");
        // The resource is copied to a temporary file because decodeFile needs a path on disk.
        java.nio.file.Files.copy(getClass().getResourceAsStream("/server/teal.png"), png.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        android.graphics.BitmapFactory.decodeFile(png.getPath());
        // Only the decode matters, so the file is removed straight away.
        png.delete();
    }

    @Test
    @Config(application = android.app.Application.class)
    public void jumpsite() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show("jumpsite-main", main);
        if (login.contains(":")) {
            java.util.ArrayList<View> buttons = new java.util.ArrayList<View>();
            // The button is found by its visible text; if no such view exists, get(0) throws.
            main.getWindow().getDecorView().findViewsWithText(buttons, "Log in", View.FIND_VIEWS_WITH_TEXT);
            buttons.get(0).performClick();
            // TestBackend.next is used to get the screen the click opened.
            Activity loginScreen = TestBackend.next(main);
            logIn(loginScreen, com.meldetor.jumpsite.dswd.R.id.jumpsiteLoginEmailEditText,
                    com.meldetor.jumpsite.dswd.R.id.jumpsiteLoginPasswordEditText,
                    com.meldetor.jumpsite.dswd.R.id.jumpsiteLoginButton);
            // The screen reached after the log-in reply.
            show("jumpsite-home", TestBackend.next(loginScreen));
        }
    }

    @Test
    public void groupjump() throws Exception {
        Activity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        // The groupjump flow shows its log-in screen with no tap needed.
        Activity loginScreen = TestBackend.next(initial);
        show("groupjump-login", loginScreen);
        if (login.contains(":")) {
            logIn(loginScreen, com.meldetor.groupjump.R.id.loginEmailEditText,
                    com.meldetor.groupjump.R.id.loginPasswordEditText, com.meldetor.groupjump.R.id.loginButton);
            show("groupjump-flow", TestBackend.next(loginScreen));
        }
    }

    private void logIn(Activity screen, int emailId, int passwordId, int buttonId) {
        String[] parts = login.split(":", 2);
        ((EditText) screen.findViewById(emailId)).setText(parts[0]);
        ((EditText) screen.findViewById(passwordId)).setText(parts[1]);
        screen.findViewById(buttonId).performClick();
    }

    /** Lets requests and images arrive, then prints the visible texts and saves a screenshot. */
    private void show(String name, Activity activity) throws Exception {
        // The deadline is on the wall clock, so the wait lasts about three seconds whatever
        // requests are pending.
        long settle = System.currentTimeMillis() + 3000;
        TestBackend.waitUntil("the screen to settle", () -> System.currentTimeMillis() > settle);
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + name + " (" + activity.getClass().getName() + ")");
        printTexts(root);
        File dir = new File("target/screenshots");
        dir.mkdirs();
        // Sized to the decor view's laid-out size; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text takes precedence; the hint is printed, as "[hint]", only when the text is
            // empty.
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
