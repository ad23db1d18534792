/*
 * Shows the droid's camera feed and telemetry in a layout inflated into this RelativeLayout.
 * Construction inflates the layout and caches its image view and three text views. Outside edit
 * mode it also loads the message strings and hides the texts. After that, frames arrive through
 * setBinaryImage, stream states through setMsgUdpBinaryServerStreaming, and pitch and roll through
 * updateFpvTelemetry, each writing only to its own views. setBinaryViewer and unSetBinaryViewer
 * toggle the three texts as a group.
 */
package org.obviro.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.obviro.droidioiopad.DroidIoIoBinaryViewer;
import org.obviro.droidioiopad.R;
import org.obviro.sockets.MsgParser;

/**
 * First person view of the droid: the camera frame (a base64 JPEG from the UDP binary server), the
 * stream message and the pitch and roll the droid reports. The texts are shown while a droid is
 * connected (setBinaryViewer) and hidden again by unSetBinaryViewer, which also clears the frame.
 */
public class ObviRoFpvBinaryViewer extends RelativeLayout {

    private static final String LOG_TAG = "ObviRoFpvBinaryViewer";

    private Context _context;
    /**
     * The root returned by inflate; because this view is passed as the root, inflate attaches the
     * layout to it and returns this view itself.
     */
    private View _vObviRoFpvBinaryViewer;
    private ImageView _imgObviRoFpvBinary;
    private TextView _fldTxtObviRoFpvStreaming;
    private TextView _fldTxtObviRoFpvPitch;
    private TextView _fldTxtObviRoFpvRoll;

    /**
     * Read from the dflt_camera_id resource and only handed out through getCameraId; it stays null
     * when the view is built in edit mode.
     */
    private Integer _dfltCameraId;
    /**
     * The three stream messages are cached once in init, so a state change only swaps text; like
     * the camera id, they are null in edit mode.
     */
    private String _txtUdpBinServerMsgStreaming;
    private String _txtUdpBinServerMsgNoStreaming;
    private String _txtUdpBinServerMsgNoStreamRec;

    public ObviRoFpvBinaryViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        Log.i(LOG_TAG, "ObviRoFpvBinaryViewer: ***");
    }

    public ImageView getImageView() {
        return _imgObviRoFpvBinary;
    }

    public Integer getCameraId() {
        return _dfltCameraId;
    }

    /**
     * Decodes the base64 JPEG frame and shows it.
     */
    public void setBinaryImage(String imageBString) {
        // Base64.DEFAULT tolerates line breaks in the string; input that is not valid base64 makes
        // decode throw IllegalArgumentException.
        byte[] imageBytes = Base64.decode(imageBString, Base64.DEFAULT);
        // decodeByteArray returns null for bytes that are not a decodable image, and
        // setImageBitmap(null) then leaves the image view empty.
        Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        _imgObviRoFpvBinary.setImageBitmap(imageBitmap);
        // Every shown frame also resets the message to the streaming text, so a frame that arrives
        // after a NOSTREAMING state overrides it.
        _fldTxtObviRoFpvStreaming.setText(_txtUdpBinServerMsgStreaming);
    }

    public void setBinaryViewer() {
        setTxtVisibility(View.VISIBLE);
    }

    public void unSetBinaryViewer() {
        // Dropping the drawable removes the last frame, so a later reconnect does not show a stale
        // image before the first new one.
        _imgObviRoFpvBinary.setImageDrawable(null);
        setTxtVisibility(View.INVISIBLE);
    }

    /**
     * viewerState is one of DroidIoIoBinaryViewer.UDP_BIN_SERVER_MSG_*; any other keeps the
     * message shown.
     */
    public void setMsgUdpBinaryServerStreaming(String viewerState) {
        // equals is called on viewerState, so it must not be null.
        if (viewerState.equals(DroidIoIoBinaryViewer.UDP_BIN_SERVER_MSG_STREAMING)) {
            _fldTxtObviRoFpvStreaming.setText(_txtUdpBinServerMsgStreaming);
        } else if (viewerState.equals(DroidIoIoBinaryViewer.UDP_BIN_SERVER_MSG_NOSTREAMING)) {
            _fldTxtObviRoFpvStreaming.setText(_txtUdpBinServerMsgNoStreaming);
        } else if (viewerState.equals(DroidIoIoBinaryViewer.UDP_BIN_SERVER_MSG_NOSTREAMREC)) {
            _fldTxtObviRoFpvStreaming.setText(_txtUdpBinServerMsgNoStreamRec);
        }
    }

    /**
     * Shows pitch (PTC) and roll (RLL); a value missing from the message keeps the one shown.
     */
    public void updateFpvTelemetry(HashMap<String, String> telemetry) {
        // HashMap.get returns null for an absent key, and the checks below turn that into keeping
        // the old text.
        String pitch = telemetry.get(MsgParser.KEY_PITCH);
        String roll = telemetry.get(MsgParser.KEY_ROLL);

        if (pitch != null) {
            // The raw value string is the format argument of txt_fpv_telemetry_pitch, so it is
            // shown as received, with no conversion or rounding.
            _fldTxtObviRoFpvPitch.setText(_context.getResources().getString(R.string.txt_fpv_telemetry_pitch, pitch));
        }
        if (roll != null) {
            _fldTxtObviRoFpvRoll.setText(_context.getResources().getString(R.string.txt_fpv_telemetry_roll, roll));
        }
    }

    /**
     * The three texts always share one visibility; INVISIBLE keeps their space in the layout, so
     * the image does not shift when they appear.
     */
    private void setTxtVisibility(int visibility) {
        _fldTxtObviRoFpvStreaming.setVisibility(visibility);
        _fldTxtObviRoFpvPitch.setVisibility(visibility);
        _fldTxtObviRoFpvRoll.setVisibility(visibility);
    }

    /**
     * Inflates into this view. In edit mode (layout preview) it stops there.
     */
    private void init(Context context) {
        _context = context;
        LayoutInflater inflaterFpvBinaryViewer = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _vObviRoFpvBinaryViewer = inflaterFpvBinaryViewer.inflate(R.layout.obviro_fpv_binary_viewer, this);
        // Views are looked up in edit mode too, so the layout preview shows them; only resource
        // loading and hiding wait for a real run.
        getRequiredViews();
        if (!isInEditMode()) {
            getRequiredResources();
            // The texts start hidden until a droid is connected.
            setTxtVisibility(View.INVISIBLE);
        }
    }

    private void getRequiredViews() {
        _imgObviRoFpvBinary = (ImageView) _vObviRoFpvBinaryViewer.findViewById(R.id.imgObviRoFpvBinary);
        _fldTxtObviRoFpvStreaming = (TextView) _vObviRoFpvBinaryViewer.findViewById(R.id.fldTxtObviRoFpvStreaming);
        _fldTxtObviRoFpvPitch = (TextView) _vObviRoFpvBinaryViewer.findViewById(R.id.fldTxtObviRoFpvPitch);
        _fldTxtObviRoFpvRoll = (TextView) _vObviRoFpvBinaryViewer.findViewById(R.id.fldTxtObviRoFpvRoll);
    }

    private void getRequiredResources() {
        Resources resources = _context.getResources();

        _dfltCameraId = resources.getInteger(R.integer.dflt_camera_id);
        _txtUdpBinServerMsgStreaming = resources.getString(R.string.txt_udp_bin_server_msg_streaming);
        _txtUdpBinServerMsgNoStreaming = resources.getString(R.string.txt_udp_bin_server_msg_nostreaming);
        _txtUdpBinServerMsgNoStreamRec = resources.getString(R.string.txt_udp_bin_server_msg_nostreamrec);
    }
}
