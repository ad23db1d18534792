/*
 * A Robolectric test that builds the camera droid controls panel in a real activity and feeds it
 * the states the droid reports. It then reads back, for each button, its content description,
 * caption and drawable resource, and checks that each button offers the opposite action. A tap on
 * the record button must store that offered action as the controller's record status. The activity
 * is torn down even when an assertion fails.
 */
package org.obviro.cameracontrol.libs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The states the camera droid reports turn each button of the table panel to the opposite
 * action (description, caption, image); a tap hands that action to the controller status.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraDroidControllerControlsTest {

    /**
     * Joins content description, caption and drawable resource entry name, for example "RECOFF/Rec
     * off/btn_rec_off". Robolectric's shadow gives the resource id the drawable was created from.
     */
    private static String state(CameraDroidControllerControls panel, int btnId, int txtId) {
        ImageButton btn = panel.findViewById(btnId);
        TextView txt = panel.findViewById(txtId);
        return btn.getContentDescription() + "/" + txt.getText() + "/"
                + panel.getResources().getResourceEntryName(shadowOf(btn.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cameraReportedStatesSetTheButtons() {
        // setup drives the activity through create, start and resume, so the panel gets a themed,
        // live context.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        try {
            CameraDroidControllerControls panel = new CameraDroidControllerControls(controller.get(),
                    Robolectric.buildAttributeSet().build());
            HashMap<String, String> reported = new HashMap<String, String>();
            reported.put("REC", "RECON");
            reported.put("CF", "SFOFF");
            reported.put("FL", "FLON");
            // PTC has no button among those checked; it rides along with the button states in the
            // same map.
            reported.put("PTC", "0.1");

            panel.updateCameraControls(reported);

            assertEquals(Arrays.asList("RECOFF/Rec off/btn_rec_off", "SFON/Spy on/btn_spyframe_on", "FLOFF/Flash off/btn_flashled_off"),
                    Arrays.asList(state(panel, R.id.btnControlsRec, R.id.txtControlsRec),
                            state(panel, R.id.btnControlsSf, R.id.txtControlsSf),
                            state(panel, R.id.btnControlsFl, R.id.txtControlsFl)));

            // The tap sends the action the button currently shows, RECOFF, because the droid
            // reported RECON.
            panel.findViewById(R.id.btnControlsRec).performClick();
            assertEquals("RECOFF", panel.getControllerRecStatus());
        } finally {
            // The activity is torn down in finally, even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }
}
