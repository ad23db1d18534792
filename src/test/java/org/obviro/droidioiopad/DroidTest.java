/*
 * Runs CameraDroidActivity under Robolectric with native graphics, against a controller the test
 * plays on loopback. A daemon accept loop queues each incoming TCP connection as a Link, and a
 * per-connection thread parses its lines into maps. setUp stores two PWM pins, registers an
 * accelerometer and a back camera, and binds the server before the activity starts. Tests then
 * drive the session through accessed, grant, send and report, each waiting through await, which
 * advances the main looper in steps while polling a probe. The IOIO side is reached by calling
 * createIOIOLooper directly with a reflection proxy that records pin frequencies and pulse widths.
 */
package org.obviro.droidioiopad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import ioio.lib.api.IOIO;
import ioio.lib.api.PwmOutput;
import ioio.lib.util.BaseIOIOLooper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obviro.components.ObviRoCameraControlsHandler;
import org.obviro.components.ObviRoCameraSurface;
import org.obviro.dtos.CameraDto;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

/**
 * CameraDroidActivity against a controller played by the test (a ServerSocket on
 * ServerPort and a DatagramSocket on BinaryPort, both on 127.0.0.1) and a stand-in IOIO board.
 * NATIVE graphics for real JPEG frames (one sandbox for the class).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DroidTest {

    private static final int SERVER_PORT = 28085;
    private static final int BINARY_PORT = 28086;
    /**
     * Upper bound for every await in this class.
     */
    private static final long TIMEOUT_MS = 20000;

    /** One accepted droid connection and the lines it sent, parsed. */
    private static class Link {
        final Socket socket;
        /**
         * Filled by the connection's reader thread and drained with poll, so a line consumed by
         * one check is gone for the next.
         */
        final BlockingQueue<Map<String, String>> lines = new LinkedBlockingQueue<>();
        Link(Socket socket) { this.socket = socket; }
    }

    /**
     * Accepted connections in accept order; accessed takes the oldest one.
     */
    private final BlockingQueue<Link> _links = new LinkedBlockingQueue<>();
    /**
     * A copy-on-write list, because the accept thread adds to it while tearDown iterates over it.
     */
    private final List<Socket> _sockets = new CopyOnWriteArrayList<>();
    private ServerSocket _server;
    private Sensor _accelerometer;
    private ActivityController<CameraDroidActivity> _controller;
    private CameraDroidActivity _droid;
    private ObviRoCameraControlsHandler _actions;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(DroidIoIoBinaryViewer.FILE_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(DroidIoIoBinaryViewer.KEY_SERVER_HOST, "127.0.0.1")
                .putInt(DroidIoIoBinaryViewer.KEY_SERVER_PORT, SERVER_PORT)
                .putInt(DroidIoIoBinaryViewer.KEY_BINARY_PORT, BINARY_PORT).commit();
        // Pin 3 gets throttle factor 1 and pin 4 gets -1. storePin gives both 1000/1500/2000
        // limits and 50 Hz.
        storePin(context, 3, 1);
        storePin(context, 4, -1);

        // The sensor and the camera info are created before setup() below, so they already exist
        // while the activity is created.
        _accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(_accelerometer);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, cameraInfo);

        _server = new ServerSocket();
        // Address reuse is set before bind, so a port left in TIME_WAIT by an earlier test can be
        // bound again.
        _server.setReuseAddress(true);
        _server.bind(new InetSocketAddress("127.0.0.1", SERVER_PORT));
        daemon(() -> {
            while (true) {
                // The loop ends only when close makes accept throw, and daemon swallows that
                // exception.
                Link link = new Link(_server.accept());
                _sockets.add(link.socket);
                _links.add(link);
                daemon(() -> {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(link.socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = reader.readLine()) != null; ) {
                        Map<String, String> parsed = new HashMap<>();
                        for (String pair : line.split("\\|")) {
                            // Each part is split at its first '=' only. A part without '=' maps to
                            // an empty value.
                            String[] kv = pair.split("=", 2);
                            parsed.put(kv[0], kv.length > 1 ? kv[1] : "");
                        }
                        link.lines.add(parsed);
                    }
                });
            }
        });

        // The server is already bound, so the activity's first connection can be accepted.
        _controller = Robolectric.buildActivity(CameraDroidActivity.class).setup();
        _droid = _controller.get();
        // Used here only as the source of the action strings the tests send and compare.
        _actions = new ObviRoCameraControlsHandler(_droid);
    }

    @After
    public void tearDown() throws Exception {
        if (_controller != null) {
            // The activity is destroyed and the looper idled before the server and accepted
            // sockets close. Closing the sockets also ends the reader threads.
            _controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        _server.close();
        for (Socket socket : _sockets) {
            socket.close();
        }
    }

    /**
     * ACCESS on connect, no report before GRANTED, then MT=D with the camera states and the
     * pitch/roll of the last accelerometer reading; a dropped connection is followed by a new one;
     * the accelerometer is let go with the screen.
     */
    @Test
    public void sessionReportsCameraAndAttitudeAndReconnects() throws Exception {
        // The reading x=-1, y=1, z=1 is delivered before any session exists, and the first report
        // must still carry the attitude it gives.
        shadowOf((SensorManager) _droid.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(_accelerometer)
                        .setValues(new float[] {-1f, 1f, 1f}).setTimestamp(1).build());
        Link link = accessed();
        // One second of looper time passes with no GRANTED sent; any line received in that window
        // fails.
        idle(1000);
        assertTrue("no report before GRANTED " + link.lines, link.lines.isEmpty());

        Map<String, String> report = grant(link);
        assertEquals(_actions.getCdBtnControlActionRecOff(), report.get("REC"));
        assertEquals(_actions.getCdBtnControlActionSpyFrameOff(), report.get("CF"));
        assertEquals(_actions.getCdBtnControlActionFlashLedOff(), report.get("FL"));
        // Worked case: pitch atan2(-x, sqrt(y²+z²)) = atan2(1, √2) ≈ 0.615 and roll atan2(y, z) =
        // atan2(1, 1) ≈ 0.785, both to 1e-3.
        assertEquals(Math.atan2(1, Math.sqrt(2)), Double.parseDouble(report.get("PTC")), 1e-3);
        assertEquals(Math.atan2(1, 1), Double.parseDouble(report.get("RLL")), 1e-3);
        // Another report of any content shows that reports keep coming after the first one.
        report(link, m -> true);

        // After the controller side closes, a new connection must ask for access again and be
        // granted.
        link.socket.close();
        grant(accessed());

        // The closed screen stops reading the sensor.
        _controller.pause().stop().destroy();
        // Set to null so tearDown does not run the lifecycle a second time.
        _controller = null;
        assertTrue(shadowOf((SensorManager) _droid.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    /**
     * A control frame gives each stored PWM pin its output and the IOIO looper writes it;
     * KALIVE releases the camera the frame opened; a dropped connection cuts the pins to neutral.
     */
    @Test
    public void controlFrameDrivesPwmPinsUntilDisconnect() throws Exception {
        final Map<Integer, Integer> frequencies = new ConcurrentHashMap<>();
        final Map<Integer, Float> widths = new ConcurrentHashMap<>();
        // Every IOIO method returns null except openPwmOutput, which records pin and frequency.
        // The PwmOutput proxy it returns records each setPulseWidth value for that pin.
        IOIO ioio = (IOIO) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IOIO.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("openPwmOutput")) {
                        return null;
                    }
                    final int pin = (Integer) args[0];
                    frequencies.put(pin, (Integer) args[1]);
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {PwmOutput.class},
                            (p, m, a) -> {
                                if (m.getName().equals("setPulseWidth")) {
                                    widths.put(pin, ((Number) a[0]).floatValue());
                                }
                                return null;
                            });
                });
        // The looper is driven by hand: setup opens the outputs, and each loop call writes
        // whatever widths are current.
        BaseIOIOLooper looper = (BaseIOIOLooper) _droid.createIOIOLooper();
        looper.setup(ioio);
        // Both stored pins are opened at their stored 50 Hz.
        assertEquals(Map.of(3, 50, 4, 50), frequencies);
        looper.loop();
        // Before any control frame, a loop call writes nothing.
        assertTrue("nothing written before the first frame", widths.isEmpty());

        Link link = accessed();
        grant(link);
        send(link, frame(_actions.getCdBtnControlActionRecOff(), _actions.getCdBtnControlActionSpyFrameOff(),
                _actions.getCdBtnControlActionFlashLedOff(), CameraDto.PREVIEW_MODE_STREAMING));
        // The frame also opens the camera, and await returns once the surface's _camera field is
        // set.
        Camera camera = await(this::camera);
        looper.loop();
        // The expected widths match neutral 1500 plus T 0.5 times the 500 span times the throttle
        // factor: pin 3 (factor 1) gives 1750 and pin 4 (factor -1) gives 1250.
        assertEquals(Map.of(3, 1750f, 4, 1250f), widths);

        send(link, "MT=C|CTN=KALIVE|CTID=CameraDroid");
        // After KALIVE, the shadow must report the camera released and the surface's field must be
        // null.
        await(() -> shadowOf(camera).isReleased() && camera() == null);

        link.socket.close();
        accessed();
        looper.loop();
        // Once the droid has reconnected, the next loop writes the neutral 1500 to both pins.
        assertEquals(Map.of(3, 1500f, 4, 1500f), widths);
    }

    /**
     * The commanded camera opens with the torch on and one spy-frame still saved; with
     * PVM STREAMING a preview frame reaches BinaryPort as a JPEG datagram; REC on records.
     */
    @Test
    public void commandedCameraTorchStillStreamAndRecord() throws Exception {
        // The socket is created unbound so reuse can be set before bind. Closing it in the finally
        // block also ends the receiver thread.
        DatagramSocket udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress("127.0.0.1", BINARY_PORT));
        try {
            streamAndRecord(udp);
        } finally {
            udp.close();
        }
    }

    private void streamAndRecord(DatagramSocket udp) throws Exception {
        final BlockingQueue<byte[]> datagrams = new LinkedBlockingQueue<>();
        daemon(() -> {
            while (true) {
                DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
                udp.receive(packet);
                // Each datagram is trimmed to its received length before it is queued.
                datagrams.add(Arrays.copyOf(packet.getData(), packet.getLength()));
            }
        });
        // Stills are looked for in the public Downloads directory, under the app folder name
        // resource.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                _droid.getString(R.string.applicaiton_folder));
        ObviRoCameraSurface surface = _droid.getObviRoCameraSurface();
        String recOn = _actions.getCdBtnControlActionRecOn();
        String spyOn = _actions.getCdBtnControlActionSpyFrameOn();
        String flashOn = _actions.getCdBtnControlActionFlashLedOn();

        Link link = accessed();
        grant(link);
        // This frame sends REC off, spy frame and flash on, and streaming preview.
        send(link, frame(_actions.getCdBtnControlActionRecOff(), spyOn, flashOn, CameraDto.PREVIEW_MODE_STREAMING));
        Camera camera = await(this::camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        String[] stills = folder.list((dir, name) -> name.endsWith(".jpg"));
        // list returns null when the folder is missing, which counts as zero stills. Exactly one
        // .jpg must be present.
        assertEquals(1, stills == null ? 0 : stills.length);
        // Reports are skipped until one shows the flash on, and that one must also show the spy
        // frame on.
        Map<String, String> report = report(link, m -> flashOn.equals(m.get("FL")));
        assertEquals(spyOn, report.get("CF"));

        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 buffer holds width×height luma bytes followed by width×height/2 interleaved
        // chroma bytes; for a 4×2 preview that is 12 bytes. The luma gets a horizontal ramp and
        // the chroma gets the neutral value 128.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            nv21[i] = (byte) (i < size.width * size.height ? i % size.width : 128);
        }
        // Pushes the buffer through the preview callback, which must lead to one JPEG datagram on
        // the binary port.
        shadowOf(camera).invokePreviewCallback(nv21);
        byte[] jpeg = await(datagrams::poll);
        // The datagram must decode as a bitmap, which shows it holds a whole image.
        assertNotNull("JPEG datagram", BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));

        // This frame turns recording on, with the camcorder preview mode.
        send(link, frame(recOn, spyOn, flashOn, CameraDto.PREVIEW_MODE_CAMMCODER));
        await(() -> recOn.equals(surface.getRecordStatus()));
        // A report sent after recording starts must carry REC on.
        report(link, m -> recOn.equals(m.get("REC")));
    }

    //*******************************************************************

    /** Stores one pin as the pins screen does: index key "n" -> file "<index>n". */
    private static void storePin(Context context, int pin, int throttle) {
        // The index file maps the pin number to the name of that pin's own preferences file, and
        // the settings are written to that file.
        String index = context.getString(R.string.spf_pins_settings);
        context.getSharedPreferences(index, Context.MODE_PRIVATE).edit()
                .putString(Integer.toString(pin), index + pin).commit();
        SharedPreferences.Editor editor = context.getSharedPreferences(index + pin, Context.MODE_PRIVATE).edit()
                .putInt(PWMPinsSettings.KEY_SHARED_PREFERENCES_PIN_NUMBER, pin)
                .putFloat(PWMPinsSettings.KEY_SHARED_PREFERENCES_MAX_PWM, 2000f)
                .putFloat(PWMPinsSettings.KEY_SHARED_PREFERENCES_MIN_PWM, 1000f)
                .putFloat(PWMPinsSettings.KEY_SHARED_PREFERENCES_NEUTRAL_PWM, 1500f)
                .putString(PWMPinsSettings.KEY_SHARED_PREFERENCES_PIN_OUTPUT_METHOD,
                        context.getString(R.string.dflt_pin_output_method_pwm))
                .putInt(PWMPinsSettings.KEY_SHARED_PREFERENCES_PIN_FREQUENCY, 50);
        for (String control : new String[] {"T", "A", "R", "E", "S"}) {
            // Each control channel gets a factor: T gets the throttle argument, and S, A, R and E
            // get 0.
            editor.putInt(control, control.equals("T") ? throttle : 0);
        }
        editor.commit();
    }

    private static String frame(String rec, String spyFrame, String flashLed, String previewMode) {
        // The sticks are fixed at S, R, E and A 0 and T 0.5; only the camera actions and the
        // preview mode vary.
        return "MT=CM|CMID=0|PVM=" + previewMode + "|REC=" + rec + "|CF=" + spyFrame + "|FL=" + flashLed
                + "|S=0|R=0|E=0|T=0.5|A=0";
    }

    /** The next connection; its first line must be the access request. */
    private Link accessed() throws Exception {
        // Waits for a connection and then for its first line, which must be an access request with
        // a non-empty CTID.
        Link link = await(_links::poll);
        Map<String, String> access = await(link.lines::poll);
        assertEquals("C", access.get("MT"));
        assertEquals("ACCESS", access.get("CTN"));
        assertTrue(access.get("CTID").length() > 0);
        return link;
    }

    /** Grants the access and returns the first MT=D report. */
    private Map<String, String> grant(Link link) throws Exception {
        send(link, "MT=C|CTN=GRANTED|CTID=CameraDroid");
        return report(link, m -> true);
    }

    private Map<String, String> report(Link link, Predicate<Map<String, String>> match) throws Exception {
        // Drains parsed lines until a D line matches. Lines passed over, including reports that
        // don't match, are discarded.
        return await(() -> {
            for (Map<String, String> line; (line = link.lines.poll()) != null; ) {
                if ("D".equals(line.get("MT")) && match.test(line)) {
                    return line;
                }
            }
            return null;
        });
    }

    private static void send(Link link, String line) throws IOException {
        // Writes the line plus a newline as UTF-8 and flushes, matching the droid's line-based
        // reader.
        link.socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        link.socket.getOutputStream().flush();
    }

    /** The camera the surface holds, or null. */
    private Camera camera() throws Exception {
        // Reads the surface's private _camera field by reflection. It throws NoSuchFieldException
        // if no field has that name.
        Field field = ObviRoCameraSurface.class.getDeclaredField("_camera");
        field.setAccessible(true);
        return (Camera) field.get(_droid.getObviRoCameraSurface());
    }

    /** Runs the main looper (50 ms steps) until the probe gives a value other than null/false. */
    private static <T> T await(Callable<T> probe) throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            idle(50);
            T value = probe.call();
            // A probe may return an object or a Boolean, and Boolean.FALSE counts as not yet, so
            // both kinds of probe share this loop.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("timed out");
        return null;
    }

    private static void idle(long millis) throws InterruptedException {
        // Moves the looper clock by millis, then sleeps real time capped at 100 ms. For example,
        // idle(1000) runs a second of posts but sleeps only 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(Math.min(millis, 100));
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions such as those from accept, readLine
     * or receive.
     */
    private interface Body {
        void run() throws Exception;
    }

    private static void daemon(Body body) {
        // Any exception ends the thread silently, because closing a socket at tear down is what
        // stops these loops.
        Thread thread = new Thread(() -> {
            try {
                body.run();
            } catch (Exception e) {
                // closed at tear down
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
