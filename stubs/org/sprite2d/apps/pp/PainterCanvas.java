/*
 * Stands for PainterCanvas of the open-source "Painter" app (package org.sprite2d.apps.pp), which
 * no registry serves: a small drawing view. It shows a picture, and finger strokes are drawn onto
 * it with the preset colour and size its callers set.
 */
package org.sprite2d.apps.pp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PainterCanvas extends View {

    private final Paint brush = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private float lastX;
    private float lastY;

    public PainterCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        brush.setAntiAlias(true);
        brush.setDither(true);
        brush.setColor(Color.RED);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeWidth(15f);
    }

    public void setPresetColor(int color) {
        brush.setColor(color);
    }

    public void setPresetSize(float size) {
        brush.setStrokeWidth(size);
    }

    /**
     * The picture to draw on; a copy is kept, so the caller's bitmap is left as it is.
     */
    public void setBitmap(Bitmap picture) {
        bitmap = picture.copy(Bitmap.Config.ARGB_8888, true);
        bitmapCanvas = new Canvas(bitmap);
        updateMatrix();
        invalidate();
    }

    /**
     * The picture with every stroke drawn so far.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** The picture is fitted into the view, centred. */
    private void updateMatrix() {
        toView.reset();
        toBitmap.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        toView.invert(toBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, toView, bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmapCanvas == null) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        toBitmap.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(p[0], p[1]);
                // A tap leaves a dot.
                path.lineTo(p[0] + 0.1f, p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (p[0] + lastX) / 2, (p[1] + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(p[0], p[1]);
                break;
            default:
                return true;
        }
        lastX = p[0];
        lastY = p[1];
        bitmapCanvas.drawPath(path, brush);
        invalidate();
        return true;
    }
}
