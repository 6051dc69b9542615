package com.uc.business.qrcode.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for the scanner, runs its preview into the scanner's surface and hands
 * single preview frames to the decoder. The framing rect is the square on screen the viewfinder
 * draws and the decoder reads.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Point screenResolution;
    private Point previewSize;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Called once by the scanner before the preview is opened; until then getInstance() is null.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = pickPreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
        }
        Camera.Size current = camera.getParameters().getPreviewSize();
        previewSize = new Point(current.width, current.height);
        // The sensor is landscape; a portrait screen shows the preview turned by 90 degrees.
        if (isPortrait()) {
            camera.setDisplayOrientation(90);
        }
        framingRect = null;
        framingRectInPreview = null;
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
        framingRect = null;
        framingRectInPreview = null;
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the callback, once.
     */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    /**
     * A centred square of 5/8 of the shorter screen side; null while no camera is open.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            if (camera == null || screenResolution == null) {
                return null;
            }
            int side = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
            int left = (screenResolution.x - side) / 2;
            int top = (screenResolution.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The framing rect in preview-frame coordinates. On a portrait screen the frame's x runs
     * down the screen and its y runs from the screen's right edge to its left.
     */
    Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect rect = getFramingRect();
            if (rect == null) {
                return null;
            }
            int sw = screenResolution.x;
            int sh = screenResolution.y;
            int pw = previewSize.x;
            int ph = previewSize.y;
            if (isPortrait()) {
                framingRectInPreview = new Rect(rect.top * pw / sh, (sw - rect.right) * ph / sw,
                        rect.bottom * pw / sh, (sw - rect.left) * ph / sw);
            } else {
                framingRectInPreview = new Rect(rect.left * pw / sw, rect.top * ph / sh,
                        rect.right * pw / sw, rect.bottom * ph / sh);
            }
        }
        return framingRectInPreview;
    }

    /**
     * The luminance of the framing area of an NV21 preview frame, for the decoder.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, previewSize.x, previewSize.y,
                rect.left, rect.top, rect.width(), rect.height(), false);
    }

    private boolean isPortrait() {
        return screenResolution.x < screenResolution.y;
    }

    /**
     * The supported size closest in area to the screen; null when the camera lists none.
     */
    private Camera.Size pickPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        long screenArea = (long) screenResolution.x * screenResolution.y;
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width * size.height - screenArea);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
