package org.obviro.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.obviro.droidioiopad.R;
import org.obviro.dtos.CameraDto;
import org.obviro.dtos.SocketDto;
import org.obviro.events.SocketEvents;
import org.obviro.events.SocketEventsListener;
import org.obviro.events.SocketEventsProducer;
import org.obviro.sockets.MsgParser;
import org.obviro.utils.ObviRoComponentsUtils;

/**
 * The droid's camera. setDroidCamera applies a control frame: CMID (which camera), FL (torch), CF
 * (one still on the switch to on), REC (video) and, while PVM is STREAMING and nothing records,
 * sends one preview frame at a time as a JPEG datagram through the DTO's BinRelay; the next frame
 * is taken once that send is over. unSetDroidCamera stops all and releases the camera.
 */
public class ObviRoCameraSurface extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String LOG_TAG = "ObviRoCameraSurface";

    /**
     * A streamed frame starts at this width and quality; both are lowered until its JPEG fits the
     * binary stream buffer (one datagram).
     */
    private static final int STREAMING_WIDTH = 320;
    private static final int STREAMING_MIN_WIDTH = 40;
    private static final int STREAMING_QUALITY = 60;
    private static final int STREAMING_MIN_QUALITY = 20;
    private static final int STREAMING_QUALITY_STEP = 10;

    private static final String SPY_FRAME_FILE_PREFIX = "SpyFrame_";
    private static final String SPY_FRAME_FILE_EXTENSION = ".jpg";
    private static final String VIDEO_FILE_PREFIX = "Video_";
    private static final String VIDEO_FILE_EXTENSION = ".mp4";

    private Context _context;
    private SurfaceHolder _surfaceHolder;
    private boolean _isSurfaceCreated = false;
    private SurfaceTexture _surfaceTexture;

    private Camera _camera;
    private int _cameraId = -1;
    private Camera.Size _previewSize;
    private MediaRecorder _mediaRecorder;

    private SocketDto _socketDto;
    private boolean _isStreaming = false;
    private SocketEventsListener _binSenderEventsListener;
    private boolean _isBinSenderEventsListenerSet = false;
    private Handler _handler;

    private ObviRoCameraControlsHandler _cameraControlsHandler;
    private String _applicationFolder;

    private String _recordStatus;
    private String _spyFrameStatus;
    private String _flashLedStatus;

    public ObviRoCameraSurface(Context context, AttributeSet attrs) {

        super(context, attrs);

        _context = context;

        _surfaceHolder = getHolder();
        _surfaceHolder.addCallback(this);

        _handler = new Handler(Looper.getMainLooper());

        _cameraControlsHandler = new ObviRoCameraControlsHandler(context);
        _applicationFolder = context.getResources().getString(R.string.applicaiton_folder);

        setOffStatuses();

        _binSenderEventsListener = new SocketEventsListener(SocketEvents.SOCKET_EVENT_TYPE_BIN_SENDER) {

            @Override
            public void socketEventFired(SocketEvents socketEvents) {

                String socketEvent = socketEvents.getSocketEvent();

                // Only the sends of the DTO this camera streams to; a sent or a failed frame both
                // call for the next one.
                if (socketEvents.getSocketDto() == _socketDto) {

                    if (socketEvent.equals(SocketEvents.SOCKET_EVENT_BIN_SENDER_BINARY_SENT)
                            || socketEvent.equals(SocketEvents.SOCKET_EVENT_BIN_SENDER_ERROR)) {

                        takeNextFrame();
                    }
                }
            }
        };

        Log.i(LOG_TAG, "ObviRoCameraSurface: ***");
    }

    //*******************************************************************
    //*******************************************************************

    /**
     * Applies one control frame. Called on every frame, so each part only acts on a change: the
     * camera is opened when none is open (after unSetDroidCamera) or CMID names another one.
     */
    public void setDroidCamera(SocketDto socketDto) {

        HashMap<String, String> incomingParsedSocketMessage = socketDto.getIncomingParsedSocketMessage();

        String previewMode = incomingParsedSocketMessage.get(MsgParser.KEY_PREVIEW_MODE);
        int cameraId = Integer.parseInt(incomingParsedSocketMessage.get(MsgParser.KEY_CAMERA_ID));

        // A new connection brings a new DTO: the frames go to it from now on.
        if (socketDto != _socketDto) {

            stopStreaming();

            _socketDto = socketDto;
        }

        setBinSenderEventsListener();

        if (_camera == null || cameraId != _cameraId) {

            openCamera(cameraId);
        }

        if (_camera == null) {

            return;
        }

        setFlashLed(incomingParsedSocketMessage.get(MsgParser.KEY_FLASHLED));

        setSpyFrame(incomingParsedSocketMessage.get(MsgParser.KEY_CAMFRAME));

        setRecord(incomingParsedSocketMessage.get(MsgParser.KEY_RECORD));

        if (CameraDto.PREVIEW_MODE_STREAMING.equals(previewMode) && _mediaRecorder == null) {

            startStreaming();

        } else {

            stopStreaming();
        }
    }

    /**
     * Stops streaming and recording, turns the torch off, releases the camera and removes the
     * frame listener. The statuses go back to the off actions.
     */
    public void unSetDroidCamera() {

        releaseCamera();

        unSetBinSenderEventsListener();

        Log.i(LOG_TAG, "unSetDroidCamera: ***");
    }

    public String getRecordStatus() {

        return _recordStatus;
    }

    public String getSpyFrameStatus() {

        return _spyFrameStatus;
    }

    public String getFlashLedStatus() {

        return _flashLedStatus;
    }

    //*******************************************************************
    //*******************************************************************

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        _isSurfaceCreated = true;

        restartCameraPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        _isSurfaceCreated = false;

        restartCameraPreview();
    }

    /**
     * One preview frame: scaled and compressed until its JPEG fits one datagram, then handed to
     * the DTO's BinRelay. A frame that does not fit even at the smallest size is dropped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        if (!_isStreaming) {

            return;
        }

        int rotation = ObviRoComponentsUtils.getPictureDisplayOrientationAdjustment(getDisplayRotationDegrees(), _cameraId, "SINGLE");

        byte[] jpegBytes = getStreamingJpeg(data, rotation, _socketDto.getBinaryStreamBuffer());

        if (jpegBytes == null) {

            Log.i(LOG_TAG, "onPreviewFrame: frame dropped, too large for the binary stream buffer ***");

            takeNextFrame();

            return;
        }

        _socketDto.setBinaryBytes(jpegBytes);

        if (_socketDto.getBinRelay() == null) {

            _socketDto.setBinRelay();
        }

        _socketDto.executeBinRelay();
    }

    //*******************************************************************
    //*******************************************************************

    private void openCamera(int cameraId) {

        releaseCamera();

        try {

            _camera = Camera.open(cameraId);

        } catch (RuntimeException e) {

            Log.i(LOG_TAG, "openCamera: " + cameraId + " not opened: " + e.getMessage());

            return;
        }

        _cameraId = cameraId;

        _previewSize = _camera.getParameters().getPreviewSize();

        startCameraPreview();

        Log.i(LOG_TAG, "openCamera: " + cameraId + " ***");
    }

    /**
     * The preview shows on the surface when it exists, else it runs on a SurfaceTexture, so that
     * preview frames come in either way.
     */
    private void startCameraPreview() {

        try {

            if (_isSurfaceCreated) {

                _camera.setPreviewDisplay(_surfaceHolder);

            } else {

                if (_surfaceTexture == null) {

                    _surfaceTexture = new SurfaceTexture(0);
                }

                _camera.setPreviewTexture(_surfaceTexture);
            }

            _camera.startPreview();

        } catch (IOException e) {

            Log.i(LOG_TAG, "startCameraPreview: " + e.getMessage());
        }
    }

    /**
     * Moves the running preview to the surface or back to the texture. Not while recording, since
     * the recorder holds the camera.
     */
    private void restartCameraPreview() {

        if (_camera != null && _mediaRecorder == null) {

            _camera.stopPreview();

            startCameraPreview();

            takeNextFrame();
        }
    }

    private void releaseCamera() {

        stopStreaming();

        if (_camera != null) {

            if (_mediaRecorder != null) {

                stopRecording();
            }

            setFlashLed(_cameraControlsHandler.getCdBtnControlActionFlashLedOff());

            _camera.stopPreview();
            _camera.release();
            _camera = null;
        }

        setOffStatuses();
    }

    private void setOffStatuses() {

        _recordStatus = _cameraControlsHandler.getCdBtnControlActionRecOff();
        _spyFrameStatus = _cameraControlsHandler.getCdBtnControlActionSpyFrameOff();
        _flashLedStatus = _cameraControlsHandler.getCdBtnControlActionFlashLedOff();
    }

    //*******************************************************************
    //*******************************************************************

    private void setFlashLed(String flashLedAction) {

        String flashMode;

        if (flashLedAction.equals(_flashLedStatus)) {

            return;
        }

        if (flashLedAction.equals(_cameraControlsHandler.getCdBtnControlActionFlashLedOn())) {

            flashMode = Camera.Parameters.FLASH_MODE_TORCH;

        } else if (flashLedAction.equals(_cameraControlsHandler.getCdBtnControlActionFlashLedOff())) {

            flashMode = Camera.Parameters.FLASH_MODE_OFF;

        } else {

            return;
        }

        // A camera without a flash refuses the parameters; the status then stays as it was.
        try {

            Camera.Parameters parameters = _camera.getParameters();
            parameters.setFlashMode(flashMode);
            _camera.setParameters(parameters);

            _flashLedStatus = flashLedAction;

        } catch (RuntimeException e) {

            Log.i(LOG_TAG, "setFlashLed: " + flashMode + " refused: " + e.getMessage());
        }
    }

    /**
     * One still on the switch from off to on. Not while recording: the recorder holds the camera.
     */
    private void setSpyFrame(String spyFrameAction) {

        String spyFrameOn = _cameraControlsHandler.getCdBtnControlActionSpyFrameOn();

        if (spyFrameAction.equals(spyFrameOn) && !_spyFrameStatus.equals(spyFrameOn)) {

            if (_mediaRecorder == null) {

                takeSpyFrame();
            }

            _spyFrameStatus = spyFrameAction;

        } else if (spyFrameAction.equals(_cameraControlsHandler.getCdBtnControlActionSpyFrameOff())) {

            _spyFrameStatus = spyFrameAction;
        }
    }

    private void takeSpyFrame() {

        Camera.PictureCallback spyFrameCallback = new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

                saveSpyFrame(data);

                // Taking a picture stops the preview; the stream goes on after it.
                camera.startPreview();

                takeNextFrame();
            }
        };

        try {

            _camera.takePicture(null, null, spyFrameCallback);

        } catch (RuntimeException e) {

            Log.i(LOG_TAG, "takeSpyFrame: " + e.getMessage());
        }
    }

    private void saveSpyFrame(byte[] data) {

        File spyFrameFile = getOutputMediaFile(SPY_FRAME_FILE_PREFIX, SPY_FRAME_FILE_EXTENSION);

        try {

            FileOutputStream fileOutputStream = new FileOutputStream(spyFrameFile);
            fileOutputStream.write(data);
            fileOutputStream.close();

            Log.i(LOG_TAG, "saveSpyFrame: " + spyFrameFile + " ***");

        } catch (IOException e) {

            Log.i(LOG_TAG, "saveSpyFrame: " + e.getMessage());
        }
    }

    private void setRecord(String recordAction) {

        if (recordAction.equals(_cameraControlsHandler.getCdBtnControlActionRecOn())) {

            if (_mediaRecorder == null) {

                startRecording();
            }

        } else if (recordAction.equals(_cameraControlsHandler.getCdBtnControlActionRecOff())) {

            if (_mediaRecorder != null) {

                stopRecording();
            }
        }
    }

    /**
     * Video of the open camera to a file in the app folder. The preview already runs on the
     * camera, so the recorder needs no preview display of its own.
     */
    private void startRecording() {

        File videoFile = getOutputMediaFile(VIDEO_FILE_PREFIX, VIDEO_FILE_EXTENSION);

        stopStreaming();

        _camera.unlock();

        _mediaRecorder = new MediaRecorder();
        _mediaRecorder.setCamera(_camera);
        _mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        _mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        _mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        _mediaRecorder.setVideoSize(_previewSize.width, _previewSize.height);
        _mediaRecorder.setOutputFile(videoFile.getAbsolutePath());

        try {

            _mediaRecorder.prepare();
            _mediaRecorder.start();

            _recordStatus = _cameraControlsHandler.getCdBtnControlActionRecOn();

            Log.i(LOG_TAG, "startRecording: " + videoFile + " ***");

        } catch (IOException | RuntimeException e) {

            Log.i(LOG_TAG, "startRecording: " + e.getMessage());

            releaseMediaRecorder();
        }
    }

    private void stopRecording() {

        // stop throws when no frame was recorded yet.
        try {

            _mediaRecorder.stop();

        } catch (RuntimeException e) {

            Log.i(LOG_TAG, "stopRecording: " + e.getMessage());
        }

        releaseMediaRecorder();

        Log.i(LOG_TAG, "stopRecording: ***");
    }

    private void releaseMediaRecorder() {

        _mediaRecorder.release();
        _mediaRecorder = null;

        _camera.lock();

        _recordStatus = _cameraControlsHandler.getCdBtnControlActionRecOff();
    }

    private File getOutputMediaFile(String filePrefix, String fileExtension) {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());

        return new File(ObviRoComponentsUtils.getDownloadsStorageDir(_applicationFolder), filePrefix + timeStamp + fileExtension);
    }

    //*******************************************************************
    //*******************************************************************

    private void startStreaming() {

        if (!_isStreaming) {

            _isStreaming = true;

            takeNextFrame();

            Log.i(LOG_TAG, "startStreaming: ***");
        }
    }

    /**
     * Drops the waiting frame and the pending send.
     */
    private void stopStreaming() {

        if (_isStreaming) {

            _isStreaming = false;

            if (_camera != null) {

                _camera.setOneShotPreviewCallback(null);
            }

            _socketDto.unSetBinRelay();

            Log.i(LOG_TAG, "stopStreaming: ***");
        }
    }

    private void takeNextFrame() {

        if (_isStreaming && _camera != null) {

            _camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * Lowers the quality first, then halves the width, until the JPEG fits bufferSize bytes; null
     * when it does not fit at the smallest width.
     */
    private byte[] getStreamingJpeg(byte[] data, int rotation, int bufferSize) {

        int targetWidth = STREAMING_WIDTH;
        int quality = STREAMING_QUALITY;

        byte[] jpegBytes = getJpegBytes(data, rotation, targetWidth, quality);

        while (jpegBytes.length > bufferSize) {

            if (quality > STREAMING_MIN_QUALITY) {

                quality -= STREAMING_QUALITY_STEP;

            } else if (targetWidth / 2 >= STREAMING_MIN_WIDTH) {

                targetWidth /= 2;

            } else {

                return null;
            }

            jpegBytes = getJpegBytes(data, rotation, targetWidth, quality);
        }

        return jpegBytes;
    }

    private byte[] getJpegBytes(byte[] data, int rotation, int targetWidth, int quality) {

        Bitmap previewBitmap = ObviRoComponentsUtils.getPreviewBitmap(data, _previewSize, targetWidth, 0, 0, rotation);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        previewBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);

        previewBitmap.recycle();

        return byteArrayOutputStream.toByteArray();
    }

    private int getDisplayRotationDegrees() {

        WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);

        switch (windowManager.getDefaultDisplay().getRotation()) {

            case Surface.ROTATION_90:
                return 90;

            case Surface.ROTATION_180:
                return 180;

            case Surface.ROTATION_270:
                return 270;

            default:
                return 0;
        }
    }

    //*******************************************************************
    //*******************************************************************

    /**
     * setDroidCamera and unSetDroidCamera run inside a socket event (a command or a keep-alive),
     * while SocketEventsProducer walks its listener list; so the list is changed afterwards, from
     * the main looper.
     */
    private void setBinSenderEventsListener() {

        if (!_isBinSenderEventsListenerSet) {

            _isBinSenderEventsListenerSet = true;

            _handler.post(new Runnable() {

                @Override
                public void run() {

                    SocketEventsProducer.addSocketEventsListener(_binSenderEventsListener);
                }
            });
        }
    }

    private void unSetBinSenderEventsListener() {

        if (_isBinSenderEventsListenerSet) {

            _isBinSenderEventsListenerSet = false;

            _handler.post(new Runnable() {

                @Override
                public void run() {

                    SocketEventsProducer.removeSocketEventsListener(_binSenderEventsListener);
                }
            });
        }
    }

}
