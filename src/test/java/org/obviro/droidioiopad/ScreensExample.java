/*
 * Renders each screen of the app to a PNG file. MainActivity is set up and drawn first. Then, for
 * each menu button, the button is clicked and the test reads the intent that the click started. It
 * builds the named activity from that intent, drains the main looper, draws the window's decor
 * view into a bitmap and tears the screen down before the next click. The window size comes from
 * the qualifier in the config, so each PNG has that resolution.
 */
package org.obviro.droidioiopad;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches MainActivity, opens each screen from its button and writes a PNG of each
 * screen to target/screens/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class ScreensExample {

    /**
     * This path is relative, so it resolves against the working directory of the test run.
     */
    private static final File SCREENS_DIR = new File("target/screens");

    @Test
    public void writesEachScreen() throws Exception {
        // The folder must exist before the FileOutputStream calls below, which would throw
        // FileNotFoundException for a missing parent. The result is ignored because mkdirs returns
        // false when the folder already exists.
        SCREENS_DIR.mkdirs();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        writeScreen(main.get(), "main");
        // The order of this array sets the order in which the screens are opened and written. Each
        // button must start an activity, or the assertNotNull below fails.
        int[] buttons = {R.id.btnSocketSettings, R.id.btnGamePadSettings, R.id.btnPwmSettings,
                R.id.btnCameraControlHelp, R.id.btnOpenDroidController, R.id.btnOpenDroid};
        for (int button : buttons) {
            main.get().findViewById(button).performClick();
            // getNextStartedActivity removes the earliest unread started intent from the shadow's
            // queue, so each call reads a new one.
            Intent intent = shadowOf(main.get()).getNextStartedActivity();
            assertNotNull(intent);
            // The screen is built from the intent itself, so any extras reach it. asSubclass
            // throws ClassCastException if the named class is not an Activity.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            // Running the tasks queued on the main thread lets work posted during setup finish
            // before the screen is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            // For a class in the app's package, the short class name starts with a dot. For
            // example, ".PinsSettingsActivity" becomes the file PinsSettingsActivity.png.
            writeScreen(screen.get(), intent.getComponent().getShortClassName().substring(1));
            screen.pause().stop().destroy();
        }
        main.pause().stop().destroy();
    }

    /**
     * Draws the decor view at its laid-out size. A width or height of zero makes createBitmap
     * throw IllegalArgumentException, so the activity must already be set up.
     */
    private static void writeScreen(Activity activity, String name) throws Exception {
        View decorView = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        FileOutputStream outputStream = new FileOutputStream(new File(SCREENS_DIR, name + ".png"));
        // PNG is lossless, so Android ignores the quality value of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        outputStream.close();
    }
}
