package org.obviro.droidioiopad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obviro.events.SocketEvents;
import org.obviro.events.SocketEventsListener;
import org.obviro.events.SocketEventsProducer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The controller screen: the test plays the droid with a raw TCP socket and a UDP
 * datagram on 127.0.0.1, against SocketSettings pointing at this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    private static final String HOST = "127.0.0.1";
    private static final int SERVER_PORT = 18085;
    private static final int BINARY_PORT = 18086;
    /**
     * Upper bound for every wait here: await, Droid.connect and Droid.next all fail once it is
     * spent.
     */
    private static final long TIMEOUT_MS = 10000;

    private ActivityController<CameraDroidControllerActivity> _controller;
    private CameraDroidControllerActivity _activity;
    /**
     * Holds the bin-server socket events in arrival order. It is never cleared, so awaitUdpTimeout
     * works from counts rather than from an empty list.
     */
    private final List<String> _binEvents = new ArrayList<String>();
    private SocketEventsListener _binEventsListener;
    /**
     * Every Droid adds itself here when it is constructed, so tearDown closes its socket even
     * after a failed assertion.
     */
    private final List<Droid> _droids = new ArrayList<Droid>();

    @After
    public void tearDown() {
        // Closing each socket also ends that Droid's reader thread, whose readLine then returns
        // null or throws.
        for (Droid droid : _droids) {
            droid.close();
        }
        if (_controller != null) {
            _controller.pause().stop().destroy();
        }
        // The producer's registry is reached through static methods and outlives this test
        // instance, so the listener is taken out again.
        SocketEventsProducer.removeSocketEventsListener(_binEventsListener);
    }

    /** ACCESS -> GRANTED -> KALIVE until the first D report -> control frames. */
    @Test
    public void sessionGrantsKeepsAliveThenSendsControlFramesAndAppliesDroidReports() throws Exception {
        startController();
        Droid droid = new Droid();
        droid.send("MT=C|CTN=ACCESS|CTID=T1");

        // The grant echoes the droid's CTID. map() builds the whole expected line, so any extra
        // key in the reply fails the comparison.
        assertEquals(map("MT", "C", "CTN", "GRANTED", "CTID", "T1"), droid.next("GRANTED", m -> true));
        // Until a D report arrives, the controller's next two lines must both be KALIVE with the
        // same CTID.
        for (int i = 0; i < 2; i++) {
            assertEquals(map("MT", "C", "CTN", "KALIVE", "CTID", "T1"), droid.next("KALIVE", m -> true));
        }

        // This report has REC off, spy frame on, flash on, pitch 0.1 and roll 0.2.
        droid.send("MT=D|REC=RECOFF|CF=SFON|FL=FLON|PTC=0.1|RLL=0.2");
        Map<String, String> frame = droid.next("control frame", m -> "CM".equals(m.get("MT")));
        // A control frame has exactly these keys: the identifier, the preview mode, the three
        // camera actions and the five stick channels.
        assertEquals(new HashSet<String>(Arrays.asList("MT", "CMID", "PVM", "REC", "CF", "FL", "S", "R", "E", "T", "A")),
                frame.keySet());
        assertEquals("0", frame.get("CMID"));
        assertEquals("STREAMING", frame.get("PVM"));
        // Worked case: the report's RECOFF, SFON and FLON come back in the frame as RECOFF, SFOFF
        // and FLOFF.
        assertEquals(Arrays.asList("RECOFF", "SFOFF", "FLOFF"),
                Arrays.asList(frame.get("REC"), frame.get("CF"), frame.get("FL")));
        // Once a report has been seen, the next three lines must all be CM frames, so a late
        // KALIVE fails here.
        for (int i = 0; i < 3; i++) {
            assertEquals("only control frames after the report", "CM", droid.next("frame", m -> true).get("MT"));
        }

        // The report set each button to the action opposite to the camera state, and the telemetry.
        ImageButton btnRec = (ImageButton) _activity.findViewById(R.id.btnDroidFpvControlsRec);
        // The camera reported REC off, so the record button offers RECON. Spy frame and flash were
        // reported on, so their buttons offer SFOFF and FLOFF.
        assertEquals("RECON", btnRec.getContentDescription());
        assertEquals("SFOFF", _activity.findViewById(R.id.btnDroidFpvControlsSf).getContentDescription());
        assertEquals("FLOFF", _activity.findViewById(R.id.btnDroidFpvControlsFl).getContentDescription());
        assertEquals(string(R.string.txt_control_action_spyframe_off), text(R.id.txtDroidFpvControlsSf));
        assertEquals(string(R.string.txt_control_action_rec_on), text(R.id.txtDroidFpvControlsRec));
        assertEquals(_activity.getString(R.string.txt_fpv_telemetry_pitch, "0.1"), text(R.id.fldTxtObviRoFpvPitch));
        assertEquals(_activity.getString(R.string.txt_fpv_telemetry_roll, "0.2"), text(R.id.fldTxtObviRoFpvRoll));

        // Evaluation release: asking to record is turned off in the frame, with the toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        btnRec.performClick();
        // The predicate waits for a CM frame seen only after a toast exists, so any frame already
        // queued before the click is skipped.
        frame = droid.next("frame after the record request",
                m -> "CM".equals(m.get("MT")) && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(string(R.string.txt_control_action_record_na), ShadowToast.getTextOfLatestToast());
        assertEquals("RECOFF", frame.get("REC"));
        assertEquals("STREAMING", frame.get("PVM"));
        // The controls object must hold RECOFF as well, not just the frame on the wire.
        assertEquals("RECOFF", _activity.getCameraDroidControllerControls().getControllerRecStatus());

        // Paused and resumed (no relay is due meanwhile): the control frames go on.
        _controller.pause();
        Thread.sleep(100);
        // Lines read during the pause are dropped, so the frame awaited below must be read after
        // this clear.
        droid._lines.clear();
        _controller.resume();
        droid.next("frame after resume", m -> "CM".equals(m.get("MT")));
    }

    /** Stick axes, switches, the L1/R1 preset latches and the stored d-pad trims. */
    @Test
    public void gamepadReachesTheControlFrame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // These values are stored before the activity starts. The frames after BUTTON_7 and
        // BUTTON_8 show L1R/L1E as the cyclic presets for R and E, and R1A/R1T as the collective
        // presets for A and T.
        context.getSharedPreferences(string(R.string.spf_gamepad_btns_settings), Context.MODE_PRIVATE).edit()
                .putFloat("L1R", 0.3f).putFloat("L1E", -0.4f).putFloat("R1A", 0.5f).putFloat("R1T", 0.6f).commit();
        // Switch 3 is stored with the label GEAR and the value 0.75. BUTTON_3 later puts these
        // into S and into the switch telemetry field.
        context.getSharedPreferences(string(R.string.spf_gamepad_switch_settings), Context.MODE_PRIVATE).edit()
                .putString("S3L", "GEAR").putFloat("S3P", 0.75f).commit();
        startController();
        // The report is all off with zero telemetry; it serves only to bring the session to
        // control frames.
        Droid droid = droidInSession("MT=D|REC=RECOFF|CF=SFOFF|FL=FLOFF|PTC=0|RLL=0");
        // Pads built later, elsewhere, leave the screen's pads their own nobbs.
        new ObviRoCyclicPad(_activity, null);
        new ObviRoCollectivePad(_activity, null);

        // Worked case: X 0.25, Y -0.5, Z 0.1 and RZ 0.2 appear as R, E, A and T. S stays 0 because
        // no switch has been pressed yet.
        joystick(0.25f, -0.5f, 0.1f, 0.2f);
        droid.nextFrame("S", 0f, "R", 0.25f, "E", -0.5f, "A", 0.1f, "T", 0.2f);

        press(KeyEvent.KEYCODE_BUTTON_3);
        droid.nextFrame("S", 0.75f);
        assertEquals("GEAR", text(R.id.fldTxtIoIoTelemetrySwitch));

        // Trims move only while their latch is held.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        SharedPreferences cyclicTrim = context.getSharedPreferences(string(R.string.spf_gamepad_cyclic_trim), Context.MODE_PRIVATE);
        SharedPreferences throttleTrim = context.getSharedPreferences(string(R.string.spf_gamepad_collective_trim), Context.MODE_PRIVATE);
        // The d-pad press came before any latch was held, so neither trim store has a key yet.
        assertFalse(cyclicTrim.contains("RUDDERTRIM"));
        assertFalse(throttleTrim.contains("THROTTLETRIM"));

        // The L1 latch jumps to its preset and holds it against the stick; the collective still follows.
        press(KeyEvent.KEYCODE_BUTTON_7);
        assertEquals(string(R.string.txt_btn_updown), text(R.id.fldTxtCyclicButtons));
        // The stick goes to 0.9/0.9, but R and E stay on the cyclic preset 0.3/-0.4, while A and T
        // follow the stick to -0.3/-0.2.
        joystick(0.9f, 0.9f, -0.3f, -0.2f);
        droid.nextFrame("R", 0.3f, "E", -0.4f, "A", -0.3f, "T", -0.2f);
        press(KeyEvent.KEYCODE_BUTTON_8);
        assertEquals(string(R.string.txt_btn_updown), text(R.id.fldTxtCollectiveButtons));
        // With both latches held, all four channels read their stored presets.
        droid.nextFrame("R", 0.3f, "E", -0.4f, "A", 0.5f, "T", 0.6f);

        // A trim set while latched puts the nobbs on the trim.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_UP);
        // Each d-pad press moves a trim by 0.05: right sets RUDDERTRIM to 0.05, and up sets
        // ELEVATORTRIM and THROTTLETRIM to -0.05. The default 9f makes a missing key fail.
        assertEquals(0.05f, cyclicTrim.getFloat("RUDDERTRIM", 9f), 1e-4f);
        assertEquals(-0.05f, cyclicTrim.getFloat("ELEVATORTRIM", 9f), 1e-4f);
        assertEquals(-0.05f, throttleTrim.getFloat("THROTTLETRIM", 9f), 1e-4f);
        // The latched channels now read the trims instead of the presets 0.3, -0.4 and 0.6, and A
        // reads 0.
        droid.nextFrame("R", 0.05f, "E", -0.05f, "A", 0f, "T", -0.05f);

        // Released latches give the stick back; its centre now sits on the trims.
        press(KeyEvent.KEYCODE_BUTTON_5);
        press(KeyEvent.KEYCODE_BUTTON_6);
        // With the stick centred, every channel equals its trim, and S still carries the switch
        // value 0.75.
        joystick(0f, 0f, 0f, 0f);
        droid.nextFrame("S", 0.75f, "R", 0.05f, "E", -0.05f, "A", 0f, "T", -0.05f);

        // Latched again: the presets follow the trims.
        press(KeyEvent.KEYCODE_BUTTON_7);
        press(KeyEvent.KEYCODE_BUTTON_8);
        // The earlier presets 0.3, -0.4 and 0.6 must not come back here.
        droid.nextFrame("R", 0.05f, "E", -0.05f, "T", -0.05f);
    }

    /** A JPEG datagram shows in the viewer; a UDP timeout while the droid records shows no-stream. */
    @Test
    public void videoFrameShowsAndTheNoStreamMessageWhileTheDroidRecords() throws Exception {
        startController();
        Droid droid = droidInSession("MT=D|REC=RECOFF|CF=SFOFF|FL=FLOFF|PTC=0|RLL=0");
        ImageView image = (ImageView) _activity.findViewById(R.id.imgObviRoFpvBinary);
        // There is no drawable until the first datagram has been shown.
        assertNull(image.getDrawable());

        // A 64x48 solid-colour JPEG fits in one datagram. It is sent from an unbound client socket
        // to the activity's binary port.
        byte[] jpeg = jpeg(64, 48);
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.send(new DatagramPacket(jpeg, jpeg.length, InetAddress.getByName(HOST), BINARY_PORT));
        }
        // The image arrives on a socket thread and is shown through the looper, so await idles the
        // looper until the view holds a drawable.
        await("the frame in the viewer", () -> image.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The displayed bitmap keeps the sent size, which shows it was decoded from this datagram.
        assertEquals(Arrays.asList(64, 48), Arrays.asList(shown.getWidth(), shown.getHeight()));
        String streaming = string(R.string.txt_udp_bin_server_msg_streaming);
        assertEquals(streaming, text(R.id.fldTxtObviRoFpvStreaming));

        // A timeout while the droid is not recording keeps the message.
        awaitUdpTimeout();
        assertEquals(streaming, text(R.id.fldTxtObviRoFpvStreaming));

        // From now on the droid reports REC on, and the next receive timeout must switch the
        // message to no-stream.
        droid.send("MT=D|REC=RECON|CF=SFOFF|FL=FLOFF|PTC=0|RLL=0");
        awaitUdpTimeout();
        assertEquals(string(R.string.txt_udp_bin_server_msg_nostreaming), text(R.id.fldTxtObviRoFpvStreaming));
    }

    /**
     * A droid that drops before its first line, or whose first line is not ACCESS, gets nothing;
     * the next one is served; a lost one is let go.
     */
    @Test
    public void onlyAccessIsGrantedAndALostDroidIsLetGo() throws Exception {
        startController();
        View pitch = _activity.findViewById(R.id.fldTxtObviRoFpvPitch);
        Droid dropped = new Droid();
        // SO_LINGER on with a timeout of 0 makes close send a TCP reset at once. The controller
        // therefore sees an aborted connection that carried no line.
        dropped._socket.setSoLinger(true, 0);
        dropped.close();
        Droid stranger = new Droid();
        stranger.send("MT=D|REC=RECOFF|CF=SFOFF|FL=FLOFF|PTC=0|RLL=0");
        // For 1.5 s, any line reaching the droid whose first line was a report fails the test.
        stranger.expectSilence(1500);
        // The telemetry field stays hidden because no droid has been granted yet.
        assertEquals(View.INVISIBLE, pitch.getVisibility());

        Droid droid = new Droid();
        droid.send("MT=C|CTN=ACCESS|CTID=T2");
        // CTID T2 is echoed back, which ties this grant to this connection and not to an earlier
        // one.
        assertEquals("T2", droid.next("GRANTED", m -> "GRANTED".equals(m.get("CTN"))).get("CTID"));
        await("viewer set for the granted droid", () -> pitch.getVisibility() == View.VISIBLE);

        droid.close();
        // A close from the droid side must make the activity hide the telemetry field again.
        await("viewer unset for the lost droid", () -> pitch.getVisibility() == View.INVISIBLE);
    }

    //*******************************************************************

    private void startController() throws InterruptedException {
        // Host, server port, binary port and device host all point at loopback. commit writes them
        // synchronously, before the activity is built.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(DroidIoIoBinaryViewer.FILE_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(DroidIoIoBinaryViewer.KEY_SERVER_HOST, HOST)
                .putInt(DroidIoIoBinaryViewer.KEY_SERVER_PORT, SERVER_PORT)
                .putInt(DroidIoIoBinaryViewer.KEY_BINARY_PORT, BINARY_PORT)
                .putString(DroidIoIoBinaryViewer.KEY_DEVICE_HOST, HOST).commit();
        // Collects only bin-server events. The LISTENING and ERROR checks below and
        // awaitUdpTimeout all read this list.
        _binEventsListener = new SocketEventsListener(SocketEvents.SOCKET_EVENT_TYPE_BIN_SERVER) {
            @Override
            public void socketEventFired(SocketEvents socketEvents) {
                _binEvents.add(socketEvents.getSocketEvent());
            }
        };
        SocketEventsProducer.addSocketEventsListener(_binEventsListener);
        _controller = Robolectric.buildActivity(CameraDroidControllerActivity.class).setup();
        _activity = _controller.get();
        // The UDP socket must be bound before the test goes on, so destroy can close it.
        await("the UDP server " + _binEvents, () -> _binEvents.contains(SocketEvents.SOCKET_EVENT_BIN_SERVER_LISTENING));
        // An ERROR event recorded next to LISTENING still fails the start.
        assertFalse(_binEvents.contains(SocketEvents.SOCKET_EVENT_BIN_SERVER_ERROR));
    }

    /**
     * Runs the access handshake and the given first report. It returns once the first control
     * frame has arrived, so callers start from a running session.
     */
    private Droid droidInSession(String report) throws Exception {
        Droid droid = new Droid();
        droid.send("MT=C|CTN=ACCESS|CTID=T1");
        droid.next("GRANTED", m -> "GRANTED".equals(m.get("CTN")));
        droid.send(report);
        droid.next("control frame", m -> "CM".equals(m.get("MT")));
        return droid;
    }

    private void awaitUdpTimeout() throws InterruptedException {
        // The count is taken before waiting, so only a timeout that happens after this call ends
        // the wait.
        int seen = count(SocketEvents.SOCKET_EVENT_BIN_SERVER_INTERRUPTED);
        await("a UDP receive timeout", () -> count(SocketEvents.SOCKET_EVENT_BIN_SERVER_INTERRUPTED) > seen);
    }

    /**
     * Counts exact matches in the event list; an empty list gives 0.
     */
    private int count(String event) {
        int count = 0;
        for (String e : _binEvents) {
            count += e.equals(event) ? 1 : 0;
        }
        return count;
    }

    /** Idles the main looper (AsyncTask results, relay timers) until the condition holds. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            // The check comes before each idle step, so a condition that already holds returns at
            // once, and a slow one fails with the waited-for text.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            // idleFor moves the looper's clock 50 ms and runs the delayed messages that fall due.
            // The 20 ms real sleep gives socket threads time to deliver.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private void press(int keyCode) {
        // A full press is a down event followed by an up event, sent straight to the activity's
        // key handlers rather than through a view.
        _activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        _activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private void joystick(float x, float y, float z, float rz) {
        // Builds a single-pointer ACTION_MOVE from a joystick source carrying the four stick axes,
        // dispatches it and recycles it.
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        coords.setAxisValue(MotionEvent.AXIS_Z, z);
        coords.setAxisValue(MotionEvent.AXIS_RZ, rz);
        // The arguments after the pointer arrays are metaState, buttonState, xPrecision,
        // yPrecision, deviceId, edgeFlags, source and flags.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
        _activity.dispatchGenericMotionEvent(event);
        event.recycle();
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A red ARGB bitmap is compressed at quality 80; the size check rejects an empty or
        // trivial result.
        assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out));
        assertTrue("a real JPEG", out.size() > 100);
        return out.toByteArray();
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String text(int id) {
        return ((TextView) _activity.findViewById(id)).getText().toString();
    }

    private static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<String, String>();
        // Arguments are taken in pairs of key and value, so an odd count throws at keyValues[i +
        // 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** The droid's end of the TCP text socket; lines are read on a thread into a queue. */
    private class Droid {
        private final Socket _socket;
        private final PrintWriter _out;
        /**
         * Filled by the reader thread and drained by next and expectSilence. The test also clears
         * it directly after a pause.
         */
        private final BlockingQueue<String> _lines = new LinkedBlockingQueue<String>();

        Droid() throws Exception {
            _socket = connect();
            // The Droid is registered before its streams are opened, so tearDown still closes the
            // socket if a later step throws.
            _droids.add(this);
            // Autoflush is on, so each println reaches the socket at once.
            _out = new PrintWriter(_socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(_socket.getInputStream(), "UTF-8"));
            Thread reader = new Thread(() -> {
                try {
                    // readLine returns null at end of stream, which ends the loop. A close by the
                    // test makes it throw instead.
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        _lines.add(line);
                    }
                } catch (IOException e) {
                    // closed by the test
                }
            });
            // The reader is a daemon thread, so one blocked on an open socket never keeps the JVM
            // running.
            reader.setDaemon(true);
            reader.start();
        }

        private Socket connect() throws Exception {
            // Retries until the activity's server accepts, idling the main looper between tries so
            // work posted there can run. It gives up after TIMEOUT_MS.
            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            while (true) {
                try {
                    return new Socket(HOST, SERVER_PORT);
                } catch (IOException e) {
                    assertTrue("controller not listening: " + e, System.currentTimeMillis() < deadline);
                    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                    Thread.sleep(50);
                }
            }
        }

        void send(String line) {
            _out.println(line);
        }

        /** The next line the controller sends that is wanted; others are skipped. */
        Map<String, String> next(String what, Predicate<Map<String, String>> wanted) throws InterruptedException {
            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            Map<String, String> last = null;
            while (System.currentTimeMillis() < deadline) {
                // Each round idles the looper for 50 ms and then waits up to 20 ms for a line. A
                // frame produced by a looper timer can therefore be read in the same round.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                String line = _lines.poll(20, TimeUnit.MILLISECONDS);
                if (line != null) {
                    last = parse(line);
                    // Unwanted lines are discarded, not put back. last keeps the newest one for
                    // the failure message.
                    if (wanted.test(last)) {
                        return last;
                    }
                }
            }
            fail("no " + what + " from the controller; last line: " + last);
            // fail throws, so this return is never reached; it only satisfies the return type.
            return null;
        }

        /** The next control frame carrying these stick values (pairs of key, value). */
        void nextFrame(Object... keyValues) throws InterruptedException {
            next("control frame with " + Arrays.toString(keyValues), m -> {
                if (!"CM".equals(m.get("MT"))) {
                    return false;
                }
                for (int i = 0; i < keyValues.length; i += 2) {
                    // keyValues alternate a key and a Float, and the (Float) cast requires float
                    // literals such as 0.25f. Each value must match within 1e-3, and keys not
                    // named are not checked.
                    if (Math.abs(Float.parseFloat(m.get(keyValues[i])) - (Float) keyValues[i + 1]) > 1e-3f) {
                        return false;
                    }
                }
                return true;
            });
        }

        void expectSilence(long millis) throws InterruptedException {
            // Uses the same polling rhythm as next, but for a fixed time, and any line at all
            // fails.
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                String line = _lines.poll(20, TimeUnit.MILLISECONDS);
                assertNull("the controller answered a droid that did not ask for access", line);
            }
        }

        void close() {
            try {
                // Closing ends this Droid's reader thread and may be repeated by tearDown.
                _socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        private Map<String, String> parse(String line) {
            Map<String, String> map = new HashMap<String, String>();
            // Splits on a literal '|' (escaped because split takes a regex) and cuts each part at
            // its first '='. Later '=' signs stay in the value, and every part must contain one
            // '='.
            for (String part : line.split("\\|")) {
                int i = part.indexOf('=');
                map.put(part.substring(0, i), part.substring(i + 1));
            }
            return map;
        }
    }
}
