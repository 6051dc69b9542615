/*
 * Drives the QR scanner activity from camera frame to browser tab under Robolectric. The test
 * creates the preview surface by hand, reads the Camera that CameraManager opened, and feeds it
 * synthetic NV21 frames with or without a QR code. Decoding is carried through by draining the
 * background looper and then the main looper. The test then checks the result panel, the copy and
 * search buttons, and that the browser screen loads the scanned URL. Two shorter tests cover text
 * that is no URL, which starts a web search, and the return button.
 */
package com.uc.antsplayer.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.view.BrowserScreenFixture;
import com.uc.business.qrcode.zxing.CaptureActivity;
import com.uc.business.qrcode.zxing.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * A URL with a query string, so the result text, the clipboard and the loaded tab can each be
     * compared for exact equality.
     */
    private static final String TEXT = "https://qr.example.com/hello?x=1";

    /** An NV21 camera frame: grey, with the QR code of text (or none) in its middle. */
    private static byte[] frame(int width, int height, String text) throws Exception {
        // NV21 is a full-size luminance plane followed by a half-size interleaved chroma plane, so
        // width*height*3/2 bytes; a 640x480 preview gives 460800.
        byte[] data = new byte[width * height * 3 / 2];
        // 128 fills the chroma bytes with neutral colour; the next line sets only the luminance
        // plane, the first width*height bytes, to a light grey of 200.
        Arrays.fill(data, (byte) 128);
        Arrays.fill(data, 0, width * height, (byte) 200);
        if (text != null) {
            // Half the shorter side fits inside the part of the frame under the viewfinder.
            int side = Math.min(width, height) / 2;
            // For a 640x480 preview, side is 240, so the code is encoded as a 240x240 matrix.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            // Centres the code: for 640x480 with side 240, left is (640-240)/2 = 200 and top is
            // (480-240)/2 = 120.
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Only luminance bytes are written, row by row: a dark module becomes 20 and a
                    // light one 235, standing out against the 200 background.
                    data[(top + y) * width + left + x] = (byte) (matrix.get(x, y) ? 20 : 235);
                }
            }
        }
        return data;
    }

    private static void runDecode() {
        // Background looper first, then main looper, so whatever the decode posts back to the main
        // thread runs within the same call.
        shadowOf(ThreadManager.getBackgroundHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void previewFrameWithQrCodeIsDecodedShownCopiedAndItsUrlOpensInTheBrowser() throws Exception {
        BrowserScreenFixture screen = new BrowserScreenFixture();
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Each callback registered on the preview's fake holder gets surfaceCreated, as a real
        // surface would trigger, which lets the activity start the camera preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The private camera field is read by reflection to reach the Camera the manager opened,
        // so frames can be injected at its own preview size.
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        View result = activity.findViewById(R.id.qr_result_view);

        // A frame without a code leaves the scanner scanning and asks for the next frame.
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, null));
        runDecode();
        // After a frame with no code the result panel stays GONE; the scanner keeps scanning.
        assertEquals(View.GONE, result.getVisibility());

        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, TEXT));
        runDecode();
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(TEXT, ((TextView) activity.findViewById(R.id.result_text)).getText().toString());
        // The viewfinder is hidden once a result is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.viewfinder_view).getVisibility());

        activity.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.btn_search).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // No action and the BrowserActivity class name: an explicit intent to the browser, not a
        // web search.
        assertNull(open.getAction());
        assertEquals("com.uc.antsplayer.activity.BrowserActivity", open.getComponent().getClassName());
        // The scanner finishes itself after handing off to the browser.
        assertTrue(activity.isFinishing());
        // Delivering the intent to the fixture's browser screen must load exactly the scanned text
        // in the current tab.
        screen.newIntent(open);
        assertEquals(TEXT, screen.tabs.getCurrentUrl());
    }

    @Test
    public void scannedTextThatIsNoUrlIsSearched() {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // onSubmit is called directly with text containing a space, which must be treated as no
        // URL.
        activity.onSubmit("two words");
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        // The search text travels in the "query" extra of ACTION_WEB_SEARCH.
        assertEquals("two words", search.getStringExtra("query"));
    }

    @Test
    public void returnButtonLeavesScanner() {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        activity.findViewById(R.id.btn_return).performClick();
        assertTrue(activity.isFinishing());
    }
}
