/*
 * Shows one bitmap that the user can pinch to zoom and drag to pan. onTouchEvent turns each
 * gesture into state (mode, scale, zoom ratio, focus point, drag delta) and calls invalidate.
 * onDraw then picks a draw method by mode, and that method builds the matrix from the state and
 * writes the result back into offsetX/offsetY and the drawn image size. The first draw fits the
 * bitmap to the view and sets minScale, which keeps zoom between minScale and four times it.
 * onLayout must have stored the view size before that draw for the fit to be right.
 */
package com.uc.antsplayer.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ZoomImageView extends View {

    private Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private int viewWidth;
    private int viewHeight;
    /**
     * Set by the fit draw. It is the lower zoom bound, and the upper bound is four times it.
     */
    private float minScale;
    /**
     * offsetX/offsetY hold the top-left corner of the drawn image in view coordinates. Both the
     * zoom clamping and the drag bounds start from them.
     */
    private float offsetX;
    private float offsetY;
    private float scale;
    /**
     * Finger distance at the last zoom step that was applied. The next step's ratio is the current
     * spacing divided by this.
     */
    private double lastSpacing;
    private float focusX;
    private float focusY;
    /**
     * Factor of the pending scale change, which drawClamped applies about the focus point and then
     * resets to 1.
     */
    private float zoomRatio;

    private float imageWidth;
    private float imageHeight;

    /**
     * -1 marks that there is no previous touch position, so the next single-finger move starts
     * with a zero delta.
     */
    private float lastTouchX = -1;
    private float lastTouchY = -1;
    private float dragDeltaX;
    private float dragDeltaY;

    private static final int FIT_CENTER = 1;
    private static final int ZOOM_IN = 2;
    private static final int ZOOM_OUT = 3;
    private static final int DRAG = 4;

    /**
     * Starts as FIT_CENTER. Gestures switch it to ZOOM_IN, ZOOM_OUT or DRAG, and nothing in the
     * class sets it back.
     */
    private int mode = FIT_CENTER;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Midpoint of the first two pointers. The caller only calls this when exactly two are down.
     */
    private void updateFocus(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);

        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
    }

    /**
     * Straight-line distance between the first two pointers, e.g. pointers at (0,0) and (30,40)
     * give 50.
     */
    private double spacing(MotionEvent event) {
        float x0 = event.getX(0);
        float x1 = event.getX(1);
        float y0 = event.getY(0);
        float y1 = event.getY(1);

        float dx = Math.abs(x0 - x1);
        float dy = Math.abs(y0 - y1);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * A bitmap larger than the view in either dimension is scaled down along the dimension that
     * overflows more. For example, 2000x1000 in a 1000x1500 view overflows by 1000 in width and
     * -500 in height, so scale is 0.5, drawn height is 500 and top is (1500-500)/2 = 500. A
     * smaller bitmap stays at scale 1 and is centred.
     */
    private void drawFitCenter(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        matrix.reset();

        float left;
        float top;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        if (bitmapWidth > viewWidth || bitmapHeight > viewHeight) { // 处理长图和宽图
            if ((bitmapWidth - viewWidth) > (bitmapHeight - viewHeight)) { // 宽图缩小到与控件同样宽度
                float scale = viewWidth / (bitmapWidth * 1.0f);
                matrix.postScale(scale, scale);
                float actualHeight = bitmapHeight * scale;
                top = (viewHeight - actualHeight) / 2;
                matrix.postTranslate(0, top);
                offsetY = top;
                minScale = scale;
                this.scale = scale;
            } else { // 长图缩小到于控件同样高度
                float scale = viewHeight / (bitmapHeight * 1.0f);
                matrix.postScale(scale, scale);
                float actualWidth = bitmapWidth * scale;
                left = (viewWidth - actualWidth) / 2;
                matrix.postTranslate(left, 0);
                offsetX = left;
                minScale = scale;
                this.scale = scale;
            }

            // These hold the drawn size. The drag bounds compare them against the view.
            imageWidth = bitmapWidth * minScale;
            imageHeight = bitmapHeight * minScale;
        } else {
            left = (viewWidth - bitmap.getWidth()) / 2.0f;
            top = (viewHeight - bitmap.getHeight()) / 2.0f;
            matrix.postTranslate(left, top);

            offsetX = left;
            offsetY = top;

            // A bitmap that already fits is never shrunk, so minScale 1 lets it zoom up to four
            // times its own size.
            minScale = 1;
            scale = 1;
            imageWidth = bitmapWidth;
            imageHeight = bitmapHeight;
        }

        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * Draws at the current scale, shifted by the delta that onTouchEvent has already limited to
     * the bounds.
     */
    private void drawPanned(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // The new position is folded into the offsets, so the next move's bounds check starts from
        // where the image now is, and the delta is spent so a later redraw does not add it again.
        float currX = offsetX + dragDeltaX;
        float currY = offsetY + dragDeltaY;

        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(currX, currY);

        offsetX = currX;
        offsetY = currY;
        dragDeltaX = 0;
        dragDeltaY = 0;

        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * Applies the pending zoom. Each axis is either centred or shifted about the focus, then
     * pushed back so no gap shows between an image edge and the view edge.
     */
    private void drawClamped(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        matrix.reset();
        matrix.postScale(scale, scale);

        float currX;
        float currY;

        float actualWidth = bitmap.getWidth() * scale;
        float actualHeight = bitmap.getHeight() * scale;
        // A dimension narrower than the view at the new scale stays centred.
        if (actualWidth < viewWidth) {
            currX = (viewWidth - actualWidth) / 2;
        } else {
            // Keeps the image point under the focus fixed. With offsetX -100, focusX 500 and
            // zoomRatio 1.5, currX = -150 - 250 = -400, so the spot that was 600 px right of the
            // left edge is now 900 px right of it and still sits at x=500.
            currX = zoomRatio * offsetX + (1.0f - zoomRatio) * focusX;
            // A positive left edge would leave a gap on the left, so it is pinned to 0. Otherwise
            // a right edge that falls short of the view is pinned to viewWidth - actualWidth.
            if (currX > 0) {
                currX = 0;
            } else {
                if (viewWidth - currX > actualWidth) {
                    currX = viewWidth - actualWidth;
                }
            }
        }
        if (actualHeight < viewHeight) {
            currY = (viewHeight - actualHeight) / 2;
        } else {
            currY = zoomRatio * offsetY + (1.0f - zoomRatio) * focusY;
            if (currY > 0) {
                currY = 0;
            } else {
                if (viewHeight - currY > actualHeight) {
                    currY = viewHeight - actualHeight;
                }
            }
        }
        matrix.postTranslate(currX, currY);

        offsetX = currX;
        offsetY = currY;
        // The ratio is spent, so a later redraw does not shift the image about the focus again.
        zoomRatio = 1;
        // Refreshed so that the drag bounds use the zoomed size.
        imageWidth = actualWidth;
        imageHeight = actualHeight;

        canvas.drawBitmap(bitmap, matrix, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (mode) {
            case FIT_CENTER:
                drawFitCenter(canvas);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, matrix, null);
                }
                break;
            case ZOOM_IN:
            case ZOOM_OUT:
                drawClamped(canvas);
                break;
            case DRAG:
                drawPanned(canvas);
                break;
            default:
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, matrix, null);
                }
                break;
        }
    }

    /**
     * The view size is cached only when the bounds change. Every draw method and the drag bounds
     * read these cached values.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so the view keeps getting the rest of the gesture,
        // including moves and the second pointer.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                lastTouchX = -1;
                lastTouchY = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Seeds lastSpacing when the second finger lands, so the first two-finger move
                // measures its ratio from that spacing.
                if (event.getPointerCount() == 2) {
                    lastSpacing = spacing(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count still includes the lifting pointer, so 2 means one finger
                // stays down. Clearing the last position stops that finger's next move from
                // jumping by the gap between the two fingers.
                if (event.getPointerCount() == 2) {
                    lastTouchX = -1;
                    lastTouchY = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    updateFocus(event);
                    double spacing = spacing(event);
                    // A growing finger spacing sets ZOOM_IN and enlarges the scale.
                    mode = spacing > lastSpacing ? ZOOM_IN : ZOOM_OUT;
                    // A step is skipped when scale is already at the limit in its direction.
                    // lastSpacing is then left as it is, so the next ratio is measured from the
                    // last spacing that was applied.
                    if (!(mode == ZOOM_IN && scale >= 4.0f * minScale) &&
                            !(mode == ZOOM_OUT && scale <= minScale)) {
                        float oldScale = scale;
                        zoomRatio = (float) (spacing / lastSpacing);
                        scale *= zoomRatio;
                        // With minScale 0.5, scale 1.8 and ratio 1.25, the product 2.25 is cut to
                        // 2.0, and zoomRatio below becomes 2.0/1.8, about 1.11.
                        if (scale > minScale * 4.0f) {
                            scale = minScale * 4.0f;
                        } else if (scale < minScale) {
                            scale = minScale;
                        }
                        // The focus offset follows the scale change that was actually applied.
                        zoomRatio = scale / oldScale;
                        invalidate();
                        lastSpacing = spacing;
                    }
                } else if (event.getPointerCount() == 1) {
                    float currX = event.getX();
                    float currY = event.getY();

                    if (lastTouchX == -1 && lastTouchY == -1) {
                        lastTouchX = currX;
                        lastTouchY = currY;
                    }

                    mode = DRAG;
                    // Deltas are measured from the previous move event, not from the down
                    // position.
                    dragDeltaX = currX - lastTouchX;
                    dragDeltaY = currY - lastTouchY;

                    // An axis that would open a gap on either side gets a delta of 0 for this
                    // move, rather than moving part of the way.
                    if (offsetX + dragDeltaX > 0) {  // 左边屏幕空出一块
                        dragDeltaX = 0;
                    } else if (viewWidth - (offsetX + dragDeltaX) > imageWidth) {   // 右边屏幕空出一块
                        dragDeltaX = 0;
                    }
                    if (offsetY + dragDeltaY > 0) {
                        dragDeltaY = 0;
                    } else if (viewHeight - (offsetY + dragDeltaY) > imageHeight) {
                        dragDeltaY = 0;
                    }

                    invalidate();

                    // Updated even when a delta was zeroed, so the next move is measured from this
                    // point.
                    lastTouchX = currX;
                    lastTouchY = currY;
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * A null bitmap is ignored and the previous one stays on screen. A new one is drawn with the
     * current mode and state.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        this.bitmap = bitmap;
        invalidate();
    }
}
