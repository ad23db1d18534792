/*
 * Holds the state of a two-camera selfie: a background shot and an overlay shot, each with a
 * camera id, camera, preview size and encoded picture bytes. It merges the two into one bitmap by
 * drawing a shrunken overlay onto the top-left corner of the background. The preview path hands
 * the bytes and preview size to ObviRoComponentsUtils for decoding and rotation, while the picture
 * path decodes and rotates the bytes itself. Both read through the getters, so the ids and bytes
 * must be set before either create method runs, and destroyDto later releases the bytes.
 */
package org.obviro.dtos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;

import org.obviro.utils.ObviRoComponentsUtils;

public class SelfieDto
{
    /**
     * Share of the background width the overlay is scaled to, and in the picture path also of the
     * background height; a 1080-pixel-wide background gives an overlay about 356 pixels wide.
     */
    private static final Float		_overLayScaleFactor	= 0.33f;

    private int						_bgCameraId;
    private int						_olCameraId;
    private Camera 					_bgPreviewCamera;
    private Camera 					_olPreviewCamera;
    private Camera.Size				_bgPreviewCameraSize;
    private Camera.Size				_olPreviewCameraSize;
    private byte[]					_bgSelfiePictureBytes;
    private byte[]					_olSelfiePictureBytes;
    /**
     * Neither create method reads this field, because both take the rotation as an argument.
     */
    private int						_displayRotation;

    /**
     * Each side's bytes become a bitmap through ObviRoComponentsUtils, using that side's preview
     * size, the target width and its camera's orientation adjustment; the overlay is then resized
     * and painted over the background, which is changed in place and returned.
     */
    public Bitmap createDoubleSelfiePreviewBitmap(int displayRotation, int targetWidthPixels)
    {
        int bgCameraId = this.getBgCameraId();
        int olCameraId = this.getOlCameraId();

        // Computed per camera id, since the same display rotation can need a different correction
        // for each camera.
        int bgPictureDisplayOrientationAdjustment = ObviRoComponentsUtils.getPictureDisplayOrientationAdjustment(displayRotation, bgCameraId, "SINGLE");
        int olPictureDisplayOrientationAdjustment = ObviRoComponentsUtils.getPictureDisplayOrientationAdjustment(displayRotation, olCameraId, "SINGLE");

        byte[] bgBytes = this.getBgSelfiePictureBytes();
        Camera.Size bgPreviewCameraSize = this.getBgPreviewCameraSize();
        Bitmap bgPreviewSelfieBitmap = ObviRoComponentsUtils.getPreviewBitmap(bgBytes, bgPreviewCameraSize, targetWidthPixels, 0, 0, bgPictureDisplayOrientationAdjustment);

        byte[] olBytes = this.getOlSelfiePictureBytes();
        Camera.Size olPreviewCameraSize = this.getOlPreviewCameraSize();
        Bitmap olPreviewSelfieBitmap = ObviRoComponentsUtils.getPreviewBitmap(olBytes, olPreviewCameraSize, targetWidthPixels, 0, 0, olPictureDisplayOrientationAdjustment);

        // the overlay keeps its aspect ratio and takes a fixed share of the background width
        float bgPictureWidth = bgPreviewSelfieBitmap.getWidth();
        float olPictureWidth = olPreviewSelfieBitmap.getWidth();
        float olPictureHeight = olPreviewSelfieBitmap.getHeight();
        // Example: a background 1080 wide and an overlay of 640x480 give a width of about 356.4
        // and a height of 480*356.4/640, about 267.3, which round to 356x267 below.
        float newOverlayWidth = (bgPictureWidth * _overLayScaleFactor);
        float newOverlayHeight = ((olPictureHeight * newOverlayWidth) / olPictureWidth);

        // Unlike the picture path, this always rescales, so an overlay narrower than a third of
        // the background is enlarged.
        Bitmap olPreviewSelfieScaledBitmap = Bitmap.createScaledBitmap(olPreviewSelfieBitmap, Math.round(newOverlayWidth), Math.round(newOverlayHeight), true);

        // Canvas draws straight into the bitmap that getPreviewBitmap returned, placing the
        // overlay at the top-left with no Paint.
        Canvas canvas = new Canvas(bgPreviewSelfieBitmap);
        canvas.drawBitmap(olPreviewSelfieScaledBitmap, 0, 0, null);

        return bgPreviewSelfieBitmap;
    }

    /**
     * Builds the merged full-resolution picture from the stored bytes, with no preview size or
     * target width. Throws NullPointerException if either byte array is null, as after destroyDto.
     * decodeByteArray returns null for bytes it cannot decode, and the next width read then fails.
     */
    public Bitmap createDoubleSelfiePictureBitmap(int displayRotation)
    {
        int bgCameraId = this.getBgCameraId();
        int olCameraId = this.getOlCameraId();

        int bgPictureDisplayOrientationAdjustment = ObviRoComponentsUtils.getPictureDisplayOrientationAdjustment(displayRotation, bgCameraId, "SINGLE");
        int olPictureDisplayOrientationAdjustment = ObviRoComponentsUtils.getPictureDisplayOrientationAdjustment(displayRotation, olCameraId, "SINGLE");

        Matrix bg_matrix = new Matrix();
        Matrix ol_matrix = new Matrix();
        // postRotate takes degrees, and createBitmap with this matrix yields a bitmap whose width
        // and height swap for 90 or 270 degrees.
        bg_matrix.postRotate(bgPictureDisplayOrientationAdjustment);
        ol_matrix.postRotate(olPictureDisplayOrientationAdjustment);

        byte[] bgBytes = this.getBgSelfiePictureBytes();
        Bitmap bgSelfieBitmap = BitmapFactory.decodeByteArray(bgBytes, 0, bgBytes.length);

        byte[] olBytes = this.getOlSelfiePictureBytes();
        Bitmap olSelfieBitmap = BitmapFactory.decodeByteArray(olBytes, 0, olBytes.length);

        // The overlay is measured against these rotated sizes, not the decoded ones.
        Bitmap bgRotatedBitmap = Bitmap.createBitmap(bgSelfieBitmap, 0, 0, bgSelfieBitmap.getWidth(), bgSelfieBitmap.getHeight(), bg_matrix, true);
        Bitmap olRotatedBitmap = Bitmap.createBitmap(olSelfieBitmap, 0, 0, olSelfieBitmap.getWidth(), olSelfieBitmap.getHeight(), ol_matrix, true);

        float bgPictureWidth = bgRotatedBitmap.getWidth();
        float olPictureWidth = olRotatedBitmap.getWidth();
        float bgPictureHeight = bgRotatedBitmap.getHeight();
        float newOverlayWidth = (bgPictureWidth * _overLayScaleFactor);
        // Both overlay sides come from the background and not from the overlay's own shape: a
        // 3000x4000 rotated background gives a 990x1320 box, and a wider overlay is stretched into
        // it whatever its aspect ratio.
        float newOverlayHeight = (bgPictureHeight * _overLayScaleFactor);

        // only shrink the overlay when it is wider than its share of the background
        if(olPictureWidth > newOverlayWidth)
        {
            // Only width triggers the resize, so an overlay at most 990 wide beside a 3000-wide
            // background is drawn at its own size, even if it is taller than 1320.
            olRotatedBitmap = Bitmap.createScaledBitmap(olRotatedBitmap, Math.round(newOverlayWidth), Math.round(newOverlayHeight), true);
        }

        // createBitmap hands back the decoded, immutable background when it needs no rotation.
        if(!bgRotatedBitmap.isMutable())
        {
            // Canvas refuses an immutable bitmap, so a mutable ARGB_8888 copy is made and drawn
            // into instead.
            bgRotatedBitmap = bgRotatedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        // Draws into the background in place at the top-left, and that same bitmap is returned.
        Canvas canvas = new Canvas(bgRotatedBitmap);
        canvas.drawBitmap(olRotatedBitmap, 0, 0, null);

        return bgRotatedBitmap;
    }

    /**
     * Drops both picture byte arrays so they can be reclaimed, and asks the JVM to collect;
     * System.gc is only a request. Camera ids, cameras and sizes are kept, and either create
     * method called afterwards fails on the null bytes.
     */
    public void destroyDto()
    {
        this.setBgSelfiePictureBytes(null);
        this.setOlSelfiePictureBytes(null);
        System.gc();
    }

    public int getBgCameraId()
    {
        return _bgCameraId;
    }

    public void setBgCameraId(int bgCameraId)
    {
        this._bgCameraId = bgCameraId;
    }

    public byte[] getBgSelfiePictureBytes()
    {
        return _bgSelfiePictureBytes;
    }

    public void setBgSelfiePictureBytes(byte[] bgSelfiePictureBytes)
    {
        this._bgSelfiePictureBytes = bgSelfiePictureBytes;
    }

    public int getOlCameraId()
    {
        return _olCameraId;
    }

    public void setOlCameraId(int olCameraId)
    {
        this._olCameraId = olCameraId;
    }

    public byte[] getOlSelfiePictureBytes()
    {
        return _olSelfiePictureBytes;
    }

    public void setOlSelfiePictureBytes(byte[] olSelfiePictureBytes)
    {
        this._olSelfiePictureBytes = olSelfiePictureBytes;
    }

    public int getDisplayRotation()
    {
        return _displayRotation;
    }

    public void setDisplayRotation(int displayRotation)
    {
        this._displayRotation = displayRotation;
    }

    public Camera getBgPreviewCamera()
    {
        return _bgPreviewCamera;
    }

    public void setBgPreviewCamera(Camera bgPreviewCamera)
    {
        this._bgPreviewCamera = bgPreviewCamera;
    }

    public Camera getOlPreviewCamera()
    {
        return _olPreviewCamera;
    }

    public void setOlPreviewCamera(Camera olPreviewCamera)
    {
        this._olPreviewCamera = olPreviewCamera;
    }

    public Camera.Size getBgPreviewCameraSize()
    {
        return _bgPreviewCameraSize;
    }

    public void setBgPreviewCameraSize(Camera.Size bgPreviewCameraSize)
    {
        this._bgPreviewCameraSize = bgPreviewCameraSize;
    }

    public Camera.Size getOlPreviewCameraSize()
    {
        return _olPreviewCameraSize;
    }

    public void setOlPreviewCameraSize(Camera.Size olPreviewCameraSize)
    {
        this._olPreviewCameraSize = olPreviewCameraSize;
    }
}
