/*
 * A mutable holder for camera settings and state, shared as one object by the camera code. It has
 * plain fields with getters and setters, plus string constants for media types, preview modes, map
 * keys and camera statuses. No setter checks its argument, so any string or number is stored as
 * given, and string fields are meant to be compared against the constants with equals.
 */
package org.obviro.dtos;

import android.hardware.Camera;

import java.util.HashMap;

public class CameraDto {

	/**
	 * Like the other boxed Integer fields, this is null until its setter runs, and unboxing it
	 * into an int before then throws NullPointerException.
	 */
	private Integer _cameraId;
	private String _fileOutputExtension;
	private Integer _videoCodec;
	private Integer _audioCodec;
	private Integer _videoBitRate;
	/**
	 * This is a primitive int, so it reads 0 rather than null before setAudioBitRate.
	 * getAudioBitRate boxes it to an Integer.
	 */
	private int _audioBitRate;
	/**
	 * Both maps are stored and returned as the very object the caller holds, so later changes to
	 * that map show through the getter.
	 */
	private HashMap<String, Integer> _maxSupportedVideoFrameSize;
	private HashMap<String, Integer> _maxSupportedVideoFpsRange;
	private Integer _singleShotQuality;
	private Integer _streamingQuality;
	/**
	 * Holds a reference to an android.hardware.Camera. Nothing in this class opens or releases it.
	 */
	private Camera _previewCamera;
	private String _preferredFocusMode;
	private Integer _cameraSurfaceOrientation;
	private String _cameraStatus;
	/**
	 * Height and width are separate Integers, and each stays null until it is set on its own.
	 */
	private Integer _cameraBandwidthCropHeight;
	private Integer _cameraBandwidthCropWidth;
	private String _applicationFolder;
	
	/**
	 * Any string is accepted. MEDIA_TYPE_VIDEO and MEDIA_TYPE_IMAGE are the values this class
	 * offers.
	 */
	private String _mediaType;
	/**
	 * This is a primitive like _audioBitRate, so it is 0 until set.
	 */
	private int _fileFormat;
	
	/**
	 * There are two separate preview-mode fields, this one and _cameraPreviewMode below. Neither
	 * is tied by code to either group of PREVIEW_MODE constants.
	 */
	private String _previewMode;
	private Integer _recordingQuality;
	
	private String _cameraPreviewMode;
	private String _cameraSystemMessage;
	
	public static final String MEDIA_TYPE_VIDEO = "VIDEO";
	public static final String MEDIA_TYPE_IMAGE = "IMAGE";
	
	public static final String PREVIEW_MODE_STANDBY = "STANDBY";
	public static final String PREVIEW_MODE_ERROR = "ERROR";
	public static final String PREVIEW_MODE_STREAMING = "STREAMING";
	public static final String PREVIEW_MODE_RECORDING = "RECORDING";
	public static final String PREVIEW_MODE_PICTURE = "PICTURE";
	
	/**
	 * Second preview-mode group. Nothing stops a field from holding values from both groups or
	 * from neither.
	 */
	public static final String PREVIEW_MODE_CAMERA = "CAMERA";
	public static final String PREVIEW_MODE_CAMMCODER = "CAMMCODER";
	
	/**
	 * Key strings for HashMap lookups. A lookup under any other spelling returns null from the
	 * map.
	 */
	public static final String KEY_SUPPORTED_VIDEO_FRAME_WIDTH = "VideoFrameWidth";
	public static final String KEY_SUPPORTED_VIDEO_FRAME_HEIGHT = "VideoFrameHeight";
	public static final String KEY_SUPPORTED_VIDEO_FPS_RANGE_MIN = "VideoFpsRangeMin";
	public static final String KEY_SUPPORTED_VIDEO_FPS_RANGE_MAX = "VideoFpsRangeMax";
	
	public static final String KEY_SUPPORTED_PICTURE_FRAME_WIDTH = "PictureFrameWidth";
	public static final String KEY_SUPPORTED_PICTURE_FRAME_HEIGHT = "PictureFrameHeight";
	
	public static final String KEY_SUPPORTED_STREAMING_FRAME_WIDTH = "StreamingFrameWidth";
	public static final String KEY_SUPPORTED_STREAMING_FRAME_HEIGHT = "StreamingFrameHeight";
	
	public static final String KEY_SUPPORTED_VIDEO_FPS_RATE = "VideoFpsRate";

	/**
	 * Status strings. Unlike the preview modes, each value carries a CAM_ prefix, so no status
	 * equals any preview-mode value.
	 */
	public static final String CAMERA_SELFIE_SEQUENCE = "CAM_SELFIE_SEQ";
	public static final String CAMERA_SELFIE_SHOT_1 = "CAM_SELFIE_SHOT_1";
	public static final String CAMERA_SELFIE_SHOT_2 = "CAM_SELFIE_SHOT_2";
	public static final String CAMERA_STATUS_RESET = "CAM_RESET";
	public static final String CAMERA_STATUS_RESET_FOR_SEQ = "CAM_RESET_X_SEQ";
	public static final String CAMERA_STATUS_MODE_LOCAL = "CAM_LOCAL";
	public static final String CAMERA_STATUS_MODE_STOPPED = "CAM_STOPPED";
	public static final String CAMERA_STATUS_STANDBY = "CAM_STANDBY";
	public static final String CAMERA_STATUS_SINGLE_SHOT = "CAM_SINGLE_SHOT";
	public static final String CAMERA_STATUS_RECORDING = "CAM_RECORDING";
	public static final String CAMERA_STATUS_STREAMING = "CAM_STREAMING";
	public static final String CAMERA_STATUS_ERROR = "CAM_ERROR";
	
	public Integer getCameraId() {
		return _cameraId;
	}
	
	public void setCameraId(Integer cameraId) {
		this._cameraId = cameraId;
	}
	
	public String getFileOutputExtension() {
		return _fileOutputExtension;
	}
	
	public void setFileOutputExtension(String fileOutputExtension) {
		this._fileOutputExtension = fileOutputExtension;
	}
	
	public Integer getVideoCodec() {
		return _videoCodec;
	}
	
	public void setVideoCodec(Integer videoCodec) {
		this._videoCodec = videoCodec;
	}
	
	public Integer getAudioCodec() {
		return _audioCodec;
	}
	
	public void setAudioCodec(Integer audioCodec) {
		this._audioCodec = audioCodec;
	}
	
	public Integer getVideoBitRate() {
		return _videoBitRate;
	}
	
	public void setVideoBitRate(Integer videoBitRate) {
		this._videoBitRate = videoBitRate;
	}
	
	/**
	 * Autoboxes the int field, so the result is never null.
	 */
	public Integer getAudioBitRate() {
		return _audioBitRate;
	}
	
	public void setAudioBitRate(int audioBitRate) {
		this._audioBitRate = audioBitRate;
	}
	
	public HashMap<String, Integer> getMaxSupportedVideoFrameSize() {
		return _maxSupportedVideoFrameSize;
	}
	
	public void setMaxSupportedVideoFrameSize(HashMap<String, Integer> maxSupportedVideoFrameSize) {
		this._maxSupportedVideoFrameSize = maxSupportedVideoFrameSize;
	}
	
	public HashMap<String, Integer> getMaxSupportedVideoFpsRange() {
		return _maxSupportedVideoFpsRange;
	}
	
	public void setMaxSupportedVideoFpsRange(HashMap<String, Integer> maxSupportedVideoFpsRange) {
		this._maxSupportedVideoFpsRange = maxSupportedVideoFpsRange;
	}
	
	public Integer getSingleShotQuality() {
		return _singleShotQuality;
	}
	
	public void setSingleShotQuality(Integer singleShotQuality) {
		this._singleShotQuality = singleShotQuality;
	}
	
	public Integer getStreamingQuality() {
		return _streamingQuality;
	}
	
	public void setStreamingQuality(Integer streamingQuality) {
		this._streamingQuality = streamingQuality;
	}
	
	/**
	 * Returns the stored Camera reference as it is, or null before setPreviewCamera is called.
	 */
	public Camera getPreviewCamera() {
		return _previewCamera;
	}
	
	public void setPreviewCamera(Camera previewCamera) {
		this._previewCamera = previewCamera;
	}
	
	public String getPreferredFocusMode() {
		return _preferredFocusMode;
	}
	
	public void setPreferredFocusMode(String preferredFocusMode) {
		this._preferredFocusMode = preferredFocusMode;
	}
	
	public Integer getCameraSurfaceOrientation() {
		return _cameraSurfaceOrientation;
	}
	
	public void setCameraSurfaceOrientation(Integer cameraSurfaceOrientation) {
		this._cameraSurfaceOrientation = cameraSurfaceOrientation;
	}

	public String getCameraStatus() {
		return _cameraStatus;
	}

	/**
	 * There is no check against the CAMERA_STATUS_ constants, and passing null clears the status.
	 */
	public void setCameraStatus(String cameraStatus) {
		this._cameraStatus = cameraStatus;
	}

	public Integer getCameraBandwidthCropHeight() {
		return _cameraBandwidthCropHeight;
	}

	public void setCameraBandwidthCropHeight(Integer cameraBandwidthCropHeight) {
		this._cameraBandwidthCropHeight = cameraBandwidthCropHeight;
	}

	public Integer getCameraBandwidthCropWidth() {
		return _cameraBandwidthCropWidth;
	}

	public void setCameraBandwidthCropWidth(Integer cameraBandwidthCropWidth) {
		this._cameraBandwidthCropWidth = cameraBandwidthCropWidth;
	}

	public String getApplicationFolder() {
		return _applicationFolder;
	}

	public void setApplicationFolder(String applicationFolder) {
		this._applicationFolder = applicationFolder;
	}

	public String getMediaType() {
		return _mediaType;
	}

	public void setMediaType(String mediaType) {
		this._mediaType = mediaType;
	}

	/**
	 * Returns 0 when setFileFormat was never called.
	 */
	public int getFileFormat() {
		return _fileFormat;
	}

	public void setFileFormat(int fileFormat) {
		this._fileFormat = fileFormat;
	}

	public String getPreviewMode() {
		return _previewMode;
	}
	
	public void setPreviewMode(String previewMode) {
		this._previewMode = previewMode;
	}

	public Integer getRecordingQuality() {
		return _recordingQuality;
	}

	public void setRecordingQuality(Integer recordingQuality) {
		this._recordingQuality = recordingQuality;
	}

	public String getCameraPreviewMode() {
		return _cameraPreviewMode;
	}

	public void setCameraPreviewMode(String cameraPreviewMode) {
		this._cameraPreviewMode = cameraPreviewMode;
	}

	public String getCameraSystemMessage() {
		return _cameraSystemMessage;
	}

	public void setCameraSystemMessage(String cameraSystemMessage) {
		this._cameraSystemMessage = cameraSystemMessage;
	}
	
}
