/*
 * Builds synthetic camera frames and checks the composites that SelfieDto produces from them.
 * Before each test, two shadow cameras are registered: a back camera at 90 degrees as the
 * background and a front camera at 270 degrees as the overlay. The preview test feeds raw NV21
 * frames with sizes, and the picture test feeds JPEGs. Each result is checked by its size and by
 * the shade of a few sample points inside and outside the overlay.
 */
package org.obviro.dtos;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/**
 * The double selfie draws the overlay camera's image, shrunk to a third, into the top-left
 * corner of the background camera's image, both turned upright.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfieDtoTest {

    /**
     * JUnit builds a new test instance for each method, so this object never carries state from
     * one test into another.
     */
    private final SelfieDto _selfieDto = new SelfieDto();

    @Before
    public void twoCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Camera ids 0 and 1 are the ones passed to setBgCameraId and setOlCameraId below.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        _selfieDto.setBgCameraId(0);
        _selfieDto.setOlCameraId(1);
    }

    /** Bright (white) or dark (black) by the red channel, tolerant of JPEG noise. */
    private static String shade(Bitmap bitmap, int x, int y) {
        int red = Color.red(bitmap.getPixel(x, y));
        // The thresholds absorb compression noise. A red value of 230 reads as "white", 30 as
        // "black", and 128 as "grey128", so a failure message shows the value itself.
        return red > 200 ? "white" : red < 55 ? "black" : "grey" + red;
    }

    private static byte[] nv21(int width, int height, int luma) {
        // An NV21 frame holds width*height bytes of luma followed by half as many bytes of
        // interleaved chroma. An 8x4 frame is 48 bytes: 32 of luma, then 16 of chroma left at 128,
        // which is neutral.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // In video range, a luma of 235 is near white and 16 is near black.
        Arrays.fill(frame, 0, width * height, (byte) luma);
        return frame;
    }

    private static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        return jpeg.toByteArray();
    }

    @Test
    public void previewCompositeDrawsOverlayTopLeft() {
        Camera camera = Camera.open(0);
        try {
            // Camera.Size is an inner class and needs a Camera instance to construct, so the
            // camera is opened only to build the sizes and is released right away.
            _selfieDto.setBgPreviewCameraSize(camera.new Size(8, 4));
            _selfieDto.setOlPreviewCameraSize(camera.new Size(8, 4));
        } finally {
            camera.release();
        }
        _selfieDto.setBgSelfiePictureBytes(nv21(8, 4, 235));
        _selfieDto.setOlSelfiePictureBytes(nv21(8, 4, 16));

        // 8x4 scaled to 30 wide, turned 90 degrees: 15x30; the overlay is 5x10
        Bitmap preview = _selfieDto.createDoubleSelfiePreviewBitmap(0, 30);

        assertEquals("15x30", preview.getWidth() + "x" + preview.getHeight());
        // The point (2,5) lies inside the 5x10 overlay, (7,5) lies to its right, and (2,12) lies
        // below it.
        assertEquals(Arrays.asList("black", "white", "white"),
                Arrays.asList(shade(preview, 2, 5), shade(preview, 7, 5), shade(preview, 2, 12)));
    }

    @Test
    public void pictureCompositeShrinksOverlayToAThird() {
        _selfieDto.setBgSelfiePictureBytes(jpeg(40, 20, Color.WHITE));
        _selfieDto.setOlSelfiePictureBytes(jpeg(40, 20, Color.BLACK));

        // both turned 90 degrees: 20x40; the overlay is shrunk to 7x13
        Bitmap picture = _selfieDto.createDoubleSelfiePictureBitmap(0);

        assertEquals("20x40", picture.getWidth() + "x" + picture.getHeight());
        // The point (3,6) lies inside the 7x13 overlay, while (12,6) and (3,18) lie outside it.
        assertEquals(Arrays.asList("black", "white", "white"),
                Arrays.asList(shade(picture, 3, 6), shade(picture, 12, 6), shade(picture, 3, 18)));

        // an overlay narrower than the background, but wider than a third, is shrunk too
        _selfieDto.setOlSelfiePictureBytes(jpeg(30, 15, Color.BLACK));
        picture = _selfieDto.createDoubleSelfiePictureBitmap(0);
        assertEquals(Arrays.asList("black", "white"), Arrays.asList(shade(picture, 3, 6), shade(picture, 12, 6)));

        // the display turned 90 degrees: both captures are upright as decoded
        picture = _selfieDto.createDoubleSelfiePictureBitmap(90);
        // With no turn, the 40x20 background keeps its size, and x=20 lies beyond the shrunken
        // overlay.
        assertEquals("40x20", picture.getWidth() + "x" + picture.getHeight());
        assertEquals(Arrays.asList("black", "white"), Arrays.asList(shade(picture, 3, 3), shade(picture, 20, 3)));
    }
}
