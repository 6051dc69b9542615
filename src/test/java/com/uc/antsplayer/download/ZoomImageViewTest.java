package com.uc.antsplayer.download;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoomImageViewTest {
    private final float[] drawn = new float[9];
    private final Canvas canvas = new Canvas() {
        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            matrix.getValues(drawn);
        }
    };

    /** Two fingers on the view's middle row, spread apart around x = 500. */
    private static MotionEvent pinch(int action, float spread) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 500 + (i == 0 ? -spread : spread) / 2;
            coords[i].y = 500;
        }
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void tallImagePinchedUpThenBackToItsFitIsCentredAgain() {
        ZoomImageView view = new ZoomImageView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 1000, 1000);
        view.setImageBitmap(Bitmap.createBitmap(500, 2000, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertEquals(375f, drawn[Matrix.MTRANS_X], 0.5f); // 250 wide at scale 0.5

        view.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN, 100));
        view.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 800));
        view.draw(canvas);
        view.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 100));
        view.draw(canvas);
        assertEquals(0.5f, drawn[Matrix.MSCALE_X], 0.001f);
        assertEquals(375f, drawn[Matrix.MTRANS_X], 0.5f);
    }
}
