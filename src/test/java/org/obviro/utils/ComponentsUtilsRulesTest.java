/*
 * Checks three rules of ObviRoComponentsUtils under Robolectric: number formatting that ignores
 * the default locale, a preferences backup that round-trips through a file, and camera orientation
 * adjustment computed from camera info registered with ShadowCamera. Each test sets up its own
 * state and restores what it changes.
 */
package org.obviro.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * Rules that ObviRoComponentsUtils carries for its callers.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentsUtilsRulesTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /** The droid parses with Float.valueOf what the controller formats, whatever its locale. */
    @Test
    public void formattedNumbersReadBackUnderAnyLocale() {
        Locale defaultLocale = Locale.getDefault();
        // Germany's default format uses ',' as decimal separator and '.' for grouping, so a
        // locale-dependent result would fail Float.valueOf; the default is JVM-wide, hence the
        // restore in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            String f = ObviRoComponentsUtils.getFormattedFloatString(-0.5f, 2, 2, 1, 3);
            assertEquals("-0.500", f);
            assertEquals(-0.5f, Float.valueOf(f), 0f);
            // no grouping, '.' separator, fraction limited to four digits
            String d = ObviRoComponentsUtils.getFormattedDoubleString(1234.56789, 4, 4, 1, 4);
            // 1234.56789 rounded to four fraction digits is 1234.5679, compared as a float.
            assertEquals(1234.5679f, Float.valueOf(d), 0f);
        } finally {
            Locale.setDefault(defaultLocale);
        }
    }

    /** The export/import backup: every value comes back with its type, old entries are cleared. */
    @Test
    public void preferencesRoundTripKeepsTypes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences exported = context.getSharedPreferences("RulesExport", Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are stored before they are saved to the file.
        exported.edit().putInt("Pin_Number", 3).putFloat("Max_Pwm", 2000f).putLong("Stamp", 5L)
                .putBoolean("Enabled", true).putString("Pin_OutPut_Method", "PWM=a:b").commit();
        File file = new File(_tmp.getRoot(), "RulesExport");
        ObviRoComponentsUtils.saveSharedPreferencesToFile(exported, file);

        SharedPreferences imported = context.getSharedPreferences("RulesImport", Context.MODE_PRIVATE);
        // Pre-filled so the import must drop Stale and replace the String Max_Pwm with a Float;
        // comparing getAll maps checks value types too, since the String "2000" does not equal the
        // Float 2000.
        imported.edit().putString("Stale", "x").putString("Max_Pwm", "2000").commit();
        ObviRoComponentsUtils.loadSharedPreferencesFromFile(imported, file);

        assertEquals(exported.getAll(), imported.getAll());
    }

    /** Back camera: orientation minus display rotation; front camera: mirrored. */
    @Test
    public void orientationAdjustmentForBackAndFrontCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        // Camera 0 (back, orientation 90) with 90 gives 90 - 90 = 0; camera 1 (front, 270) with 0
        // is mirrored: 360 - 270 = 90.
        assertEquals(0, ObviRoComponentsUtils.getPictureDisplayOrientationAdjustment(90, 0, "SINGLE"));
        assertEquals(90, ObviRoComponentsUtils.getPictureDisplayOrientationAdjustment(0, 1, "SINGLE"));
    }
}
