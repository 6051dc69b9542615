/*
 * Preview dot for the brush: it draws a point icon into a 34dp square, then a filled circle in the
 * brush color whose diameter is the brush size, centered in the view. Callers change color, size
 * or icon type through the setters and then invalidate the view so the change shows.
 */
package com.uc.antsplayer.cropedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.utils.DensityUtils;

public class BrushPoit extends View {
    private Paint paint;
    private float size;
    private int color;
    private int type;

    public BrushPoit(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        // Type 0 picks the small icon; any other value picks the big one.
        type = 0;
        paint = new Paint();
        paint.setAntiAlias(true);
        size = 15f;
        // Starts on the same palette entry that ColorBoxView marks selected by default, box 7.
        color = getResources().getColor(R.color.color_box_item_7);
        paint.setColor(color);
    }

    public int getColor() {
        return color;
    }

    public float getSize() {
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Bitmap bitmap;
        // The icon is decoded on every draw and recycled right after use, so no bitmap is held
        // between frames.
        if (type == 0) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_point_small);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_point_big);
        }

        int patternSize = DensityUtils.dpToPx(ForEverApp.getInstance(), 34.0F);
        Rect dst = new Rect(0, 0, patternSize, patternSize);
        canvas.drawBitmap(bitmap, null, dst, paint);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // size is a diameter, so the radius is size / 2; the default 15 gives a 7.5px radius.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (size / 2), paint);
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }
}
