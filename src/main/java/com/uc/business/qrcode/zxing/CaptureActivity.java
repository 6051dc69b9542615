/*
 * Scans QR codes from the back camera through the shared CameraManager, which onCreate initialises
 * before any getInstance call. The camera opens in initCamera only when the activity is resumed
 * and the preview surface exists: onResume opens it if the surface is already there, otherwise
 * surfaceCreated does, and onPause closes it. Frames are requested one at a time. onPreviewFrame
 * crops the framing area, decodes it on the background handler, then returns to the UI thread,
 * where a miss requests the next frame and a hit stops the preview and shows the text and a
 * thumbnail in QrResultView. QrResultView's buttons come back through onSubmit, onCopy and
 * onReturn.
 */
package com.uc.business.qrcode.zxing;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.uc.antsplayer.R;
import com.uc.antsplayer.base.ForeverBaseActivity;
import com.uc.antsplayer.callback.TextListener;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.ToastUtils;
import com.uc.antsplayer.utils.UrlUtils;
import com.uc.antsplayer.view.QrResultView;
import com.uc.business.qrcode.zxing.camera.CameraManager;
import com.uc.business.qrcode.zxing.view.ViewfinderResultCallback;
import com.uc.business.qrcode.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner: the camera preview under the viewfinder frame. Preview frames are decoded one at a
 * time off the main thread; the first code found stops the preview and shows its text in
 * QrResultView, whose buttons open or search it in the browser, copy it, or go back.
 */
public class CaptureActivity extends ForeverBaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, TextListener {

    private ViewfinderView viewfinderView;
    private QrResultView resultView;
    private MultiFormatReader reader;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed, it tells onResume whether to open the
     * camera now or wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * True from the hand-off of a frame until the UI-thread reply; any frame arriving in between
     * is dropped.
     */
    private boolean decoding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        resultView = (QrResultView) findViewById(R.id.qr_result_view);
        resultView.setResultDelegate(this);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // With this hint the reader reports the points it finds during a decode to the viewfinder,
        // which can draw them.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultCallback(viewfinderView));
        reader = new MultiFormatReader();
        // One reader serves every frame; decodeWithState keeps these hints instead of resetting
        // them per call.
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            // surfaceCreated will open the camera once the surface exists.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause. The callback is removed only while no surface
        // exists yet, so a late surfaceCreated cannot open the camera after the pause. When a
        // surface exists the callback stays, so surfaceDestroyed can still clear the flag.
        CameraManager.getInstance().closeDriver();
        if (!hasSurface) {
            ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.getInstance().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            ToastUtils.getInstance().showToast(R.string.qr_camera_error);
            finish();
            return;
        }
        CameraManager.getInstance().startPreview();
        // The frame is drawn only once the camera gives a framing rect.
        viewfinderView.invalidate();
        // When a result is already on screen, for example after a pause, the preview runs but no
        // frame is requested for decoding.
        if (resultView.getVisibility() != View.VISIBLE) {
            CameraManager.getInstance().requestPreviewFrame(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a second surfaceCreated from opening the driver again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * A frame from the camera (NV21). It is decoded on the background thread; a frame without a
     * code asks for the next one.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (decoding || data == null) {
            return;
        }
        // CameraManager returns null while it has no framing rect, i.e. no open camera. The frame
        // is then skipped and decoding stays false.
        final PlanarYUVLuminanceSource source = CameraManager.getInstance().buildLuminanceSource(data);
        if (source == null) {
            return;
        }
        decoding = true;
        ThreadManager.getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    // zxing throws ReaderException when this frame holds no readable code, leaving
                    // result null.
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    // no code in this frame
                } finally {
                    // Resetting in finally clears the reader's state after every frame, whether it
                    // was found or not.
                    reader.reset();
                }
                final Result found = result;
                ThreadManager.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the checks below so that, even when the result is
                        // dropped, a later frame can be decoded.
                        decoding = false;
                        // During the decode the activity may have started finishing, or the camera
                        // may have been closed, which makes getFramingRect null. The result is
                        // then discarded.
                        if (isFinishing() || CameraManager.getInstance().getFramingRect() == null) {
                            return;
                        }
                        if (found != null) {
                            handleDecode(found, toBitmap(source));
                        } else {
                            // The callback is one-shot, so each miss must ask again; the request
                            // does nothing once the preview has stopped.
                            CameraManager.getInstance().requestPreviewFrame(CaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
        // zxing's thumbnail of the cropped area comes as packed ARGB pixels, so the stride given
        // to createBitmap equals the width.
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
    }

    private void handleDecode(Result result, Bitmap barcode) {
        // Stopping the preview also clears any pending one-shot callback, so no further frame
        // arrives.
        CameraManager.getInstance().stopPreview();
        // The result panel replaces the frame, which stops its redraws.
        viewfinderView.setVisibility(View.GONE);
        resultView.showResult(result.getText(), barcode);
    }

    /** Search button: the browser opens a URL, or searches any other text. */
    @Override
    public void onSubmit(String text) {
        // Empty text does nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Plain text goes to BrowserActivity as a web search with a "query" extra. A URL clears
        // the action and is passed in the goto extra instead.
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.setClassName(getPackageName(), "com.uc.antsplayer.activity.BrowserActivity");
        if (UrlUtils.isUrl(text)) {
            intent.setAction(null);
            intent.putExtra("com.uc.antsplayer.BrowserActivity.goto", text);
        } else {
            intent.putExtra("query", text);
        }
        startActivity(intent);
        // The scanner finishes after handing off, so Back from the browser does not return to it.
        finish();
    }

    /** Copy button: the text goes to the clipboard. */
    @Override
    public void onCopy(String text) {
        // Empty text does nothing; otherwise the text is copied as plain text and a toast confirms
        // it.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        ToastUtils.getInstance().showToast(R.string.qr_copied);
    }

    /** Back button: leaves the scanner. */
    @Override
    public void onReturn() {
        finish();
    }
}
