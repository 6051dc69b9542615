/*
 * Drives the crop-and-paint screen end to end under Robolectric with native graphics. A white
 * 100×100 bitmap is handed to the screen through CropEditHelper, a colour swatch is picked, a
 * horizontal stroke is drawn with synthetic touch events, and the save button writes a PNG into
 * the app's image folder. The test first waits until the image folder path exists. After saving it
 * runs the background handler's looper and then the main looper, so the save has finished before
 * the folder is listed again. It checks that the stroked pixel has the swatch colour, an untouched
 * pixel stays white, the handed-over bitmap is unchanged and the activity is finishing.
 */
package com.uc.antsplayer.cropedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.ThreadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropEditActivityTest {

    /**
     * Builds a single-pointer event at (x, y) with meta state 0, with its down time and event time
     * both set to the current uptime. It dispatches the event synchronously and then recycles it,
     * because nothing keeps a reference to it after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void strokeInPickedColourIsSavedIntoImageFolder() throws Exception {
        // The app's start makes its folders on a pool thread.
        ForEverApp.getInstance().initAsyncTasks();
        // Polls at most 100 times at 50 ms, about five seconds, for the path that the pool thread
        // sets. If the path is still null, new File(null) further down throws a
        // NullPointerException and the test fails there.
        for (int i = 0; i < 100 && ForEverApp.getInstance().getImageDirPath() == null; i++) {
            Thread.sleep(50);
        }

        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.WHITE);
        // Clears anything left by an earlier test before the white bitmap is handed over, since
        // the activity takes its picture from the helper during setup.
        CropEditHelper.clear();
        CropEditHelper.setBitmap(screen);
        CropEditActivity activity = Robolectric.buildActivity(CropEditActivity.class).setup().visible().get();

        View canvas = activity.findViewById(R.id.painter_canvas);
        // visible() attaches the window so layout runs; with a zero size, every stroke coordinate
        // below would be zero.
        assertTrue(canvas.getWidth() > 0 && canvas.getHeight() > 0);
        // The colour resource read near the end, color_box_item_9, is the one this swatch is
        // expected to paint with.
        activity.findViewById(R.id.color_box9).performClick();
        // A horizontal stroke across the middle of the view, which shows the picture centred.
        float y = canvas.getHeight() / 2f;
        // The stroke runs from 10% to 90% of the view width along its middle row. The pixel check
        // at (50, 50) in the saved image relies on that row crossing the centre of the 100-pixel
        // picture.
        touch(canvas, MotionEvent.ACTION_DOWN, canvas.getWidth() * 0.1f, y);
        touch(canvas, MotionEvent.ACTION_MOVE, canvas.getWidth() * 0.5f, y);
        touch(canvas, MotionEvent.ACTION_UP, canvas.getWidth() * 0.9f, y);

        File dir = new File(ForEverApp.getInstance().getImageDirPath());
        // listFiles returns null when the folder holds nothing listable yet; the count check
        // treats null as zero files.
        File[] before = dir.listFiles();
        activity.findViewById(R.id.btn_crop_save).performClick();
        // The save work runs on the background handler's looper. That looper has to be idled
        // first, and only then the main looper, so that whatever the save posts back, such as
        // finishing the activity, also runs.
        shadowOf(ThreadManager.getBackgroundHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        File[] after = dir.listFiles();
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
        // Keeps the newest file by modification time; because of >=, a tie goes to the entry that
        // comes later in the listing.
        File saved = after[0];
        for (File f : after) {
            if (f.lastModified() >= saved.lastModified()) saved = f;
        }
        byte[] png = Files.readAllBytes(saved.toPath());
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotNull(image);
        assertEquals(100, image.getWidth());
        int blue = activity.getResources().getColor(R.color.color_box_item_9);
        assertEquals(blue, image.getPixel(50, 50));
        // Row 5 lies far above the stroke, so it must stay white. The next check shows the stroke
        // went into a separate image and not into the bitmap that was handed over.
        assertEquals(Color.WHITE, image.getPixel(50, 5));
        assertEquals(Color.WHITE, screen.getPixel(50, 50));
        assertTrue(activity.isFinishing());
    }
}
