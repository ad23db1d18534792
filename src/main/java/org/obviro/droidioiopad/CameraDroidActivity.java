/*
 * Hosts the camera surface and the client socket view from the layout, and runs the IOIO looper
 * that drives the board's PWM pins from them. onCreate must find both views before the socket's
 * listeners are added. onDestroy removes the listeners, then unsets the client socket, then unsets
 * the camera. The looper's setup opens one PwmOutput for each stored pin whose output method is
 * PWM. Each loop pass then copies the pin outputs the client socket last computed into those
 * outputs, so the socket view is the state the screen and the looper share.
 */
package org.obviro.droidioiopad;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import ioio.lib.api.PwmOutput;
import ioio.lib.api.exception.ConnectionLostException;
import ioio.lib.util.BaseIOIOLooper;
import ioio.lib.util.IOIOLooper;
import ioio.lib.util.android.IOIOActivity;

import org.obviro.components.ObviRoCameraSurface;

/**
 * Droid screen: the camera surface and the client socket. Control frames from the controller are
 * turned into PWM pin outputs by the client socket, and the IOIO looper writes them to the board.
 */
public class CameraDroidActivity extends IOIOActivity {

    private static final String LOG_TAG = "CameraDroidActivity";

    /**
     * Pause in milliseconds between two writes of the pin outputs to the board.
     */
    private static final long IOIO_LOOP_SLEEP = 20;

    /**
     * Both views come from activity_camera_droid and stay null until getRequiredViews runs in
     * onCreate.
     */
    private ObviRoCameraSurface _obviRoCameraSurface;
    private CameraDroidClientSocket _cameraDroidClientSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before getRequiredViews, or findViewById finds nothing and both
        // fields stay null.
        setContentView(R.layout.activity_camera_droid);

        getRequiredViews();

        // The views must be found first: the listeners read the client socket through the getter.
        _cameraDroidClientSocket.addComponentsInterfaceListeners(this);

        Log.i(LOG_TAG, "CameraDroidActivity: ***");
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        /*  Remove the listeners, the client socket and the camera... */

        _cameraDroidClientSocket.removeComponentsInterfaceListeners();

        _cameraDroidClientSocket.unSetObviRoClientSocket();

        // The surface is reached through its getter, which returns the same field found in
        // getRequiredViews.
        getObviRoCameraSurface().unSetDroidCamera();
    }

    //*******************************************************************
    //*******************************************************************

    /**
     * setup() opens a PwmOutput for each stored pin whose output method is PWM; loop() writes the
     * last computed pin outputs (µs) as pulse widths. Nothing is written before the first control
     * frame, as getPinItemsPwm is null until then.
     */
    @Override
    protected IOIOLooper createIOIOLooper() {

        // The IOIO library calls setup once each time a board connects, then calls loop repeatedly
        // on its own thread until the connection ends; ioio_ is the connected board, given by
        // BaseIOIOLooper.
        return new BaseIOIOLooper() {

            // Keyed by pin number. Only pins opened as PWM in setup get an entry, and the map
            // lives as long as this looper.
            private SparseArray<PwmOutput> _pwmOutputs = new SparseArray<PwmOutput>();

            @Override
            protected void setup() throws ConnectionLostException, InterruptedException {

                String pinOutputMethodPwm = getResources().getString(R.string.dflt_pin_output_method_pwm);

                // The stored pin items are read once, when the board connects, so a pin set to PWM
                // later is not driven until the next connection.
                SparseArray<PWMPinItem> pwmPinItems = ObviRoIOIOFlightUtils.getPwmPinItems(CameraDroidActivity.this);

                for (int i = 0; i < pwmPinItems.size(); i++) {

                    PWMPinItem pwmPinItem = pwmPinItems.valueAt(i);

                    if (pwmPinItem.getPinOutputMethod().equals(pinOutputMethodPwm)) {

                        int pinNumber = pwmPinItem.getPinNumber();

                        // The pin frequency is passed in Hz, and each opened output is kept so
                        // loop can find it by pin number.
                        _pwmOutputs.put(pinNumber, ioio_.openPwmOutput(pinNumber, pwmPinItem.getPinFrequency()));

                        Log.i(LOG_TAG, "createIOIOLooper: setup: PWM pin " + pinNumber + " ***");
                    }
                }
            }

            @Override
            public void loop() throws ConnectionLostException, InterruptedException {

                SparseArray<PWMPinItem> pinItemsPwm = getCameraDroidClientSocket().getPinItemsPwm();

                if (pinItemsPwm != null) {

                    for (int i = 0; i < pinItemsPwm.size(); i++) {

                        // Pins with no opened output return null here and are skipped, so a frame
                        // value for a non-PWM pin never reaches the board.
                        PwmOutput pwmOutput = _pwmOutputs.get(pinItemsPwm.keyAt(i));

                        if (pwmOutput != null) {

                            float pinOutput = pinItemsPwm.valueAt(i).getPinOutput();

                            // The pin output is taken as a pulse width in microseconds.
                            pwmOutput.setPulseWidth(pinOutput);
                        }
                    }
                }

                // With a 20 ms pause the board gets at most 50 writes a second. The pause also
                // lets the looper thread be interrupted between passes.
                Thread.sleep(IOIO_LOOP_SLEEP);
            }
        };
    }

    //*******************************************************************
    //*******************************************************************

    private void getRequiredViews() {

        _obviRoCameraSurface = (ObviRoCameraSurface) this.findViewById(R.id.obviRoCameraSurface);

        // The casts hold only while the layout declares these ids with these view classes;
        // otherwise a ClassCastException stops onCreate.
        _cameraDroidClientSocket = (CameraDroidClientSocket) this.findViewById(R.id.cameraDroidClientSocket);
    }

    public ObviRoCameraSurface getObviRoCameraSurface() {

        return _obviRoCameraSurface;
    }

    public CameraDroidClientSocket getCameraDroidClientSocket() {

        return _cameraDroidClientSocket;
    }

}
