/*
 * Draws the scanning overlay over the camera preview. A tinted mask covers everything outside the
 * framing rect that CameraManager supplies. Inside the frame it draws either a result bitmap, or
 * four corner brackets and a laser line that slides down. While resultBitmap is null, each onDraw
 * pass moves the line by scanSpeed pixels and posts the next redraw of just the frame area, so the
 * animation keeps itself going. Candidate points arrive through addPossibleResultPoint and are
 * kept in a set.
 */
package com.uc.business.qrcode.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.uc.antsplayer.R;
import com.uc.antsplayer.utils.DensityUtils;
import com.uc.business.qrcode.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/**
 * 二维码扫描框
 */
public final class ViewfinderView extends View {

	private final Paint paint;
	private Bitmap resultBitmap;//中间结果

	/**
	 * Current y of the laser line in view pixels; 0 means not yet placed, so the next draw starts
	 * it at frame.top.
	 */
	private int scanLineY;
	private int scanSpeed;
	private final int maskColor;//扫描框外部暗区颜色
	private final int resultColor;//扫描结果的颜色
	private final int frameColor;//扫描框的颜色
	private final int laserColor;//扫描线的颜色
	private Collection<ResultPoint> possibleResultPoints;//特征点

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.base);
		laserColor = resources.getColor(R.color.base);
		resources.getColor(R.color.possible_result_points);
		// A set, so a point that is equal to a stored one by ResultPoint's equals is kept only
		// once.
		possibleResultPoints = new HashSet<ResultPoint>(5);
        // The step is 2 dp converted to pixels, so the line moves the same physical distance per
        // frame on any screen density.
        scanSpeed = DensityUtils.dpToPx(getContext(), 2.0F);
	}
	//扫描结果的回调，需要当前view保存。
	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = null;
		if (CameraManager.getInstance() != null) {
			frame = CameraManager.getInstance().getFramingRect();
		}
		// With no manager or no framing rect, nothing is drawn and no further redraw is posted, so
		// the animation halts until the view is invalidated again.
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		//绘制透明的背景,上下左右4个部分
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// Four strips cover everything outside the frame: full-width bands above and below, and
		// left and right bands spanning the frame's rows; the +1 keeps frame.right and
		// frame.bottom inside the uncovered area. The mask takes resultColor instead once a result
		// bitmap is set.
		canvas.drawRect(0, 0, width, frame.top , paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1 , paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1 , paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(0xFF);
			// The bitmap is drawn unscaled, with its top-left corner at the frame's top-left.
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {
            paint.setColor(frameColor);
            //绘制四个角
            canvas.drawRect(frame.left - 15, frame.top - 15, frame.left + 10 - 15, frame.top + 50 - 15, paint);
            canvas.drawRect(frame.left - 15, frame.top - 15, frame.left + 50 - 15, frame.top +10 - 15, paint);
            canvas.drawRect(frame.right - 10 + 15, frame.top - 15, frame.right + 1 + 15, frame.top + 50 - 15, paint);
            canvas.drawRect(frame.right - 50 + 15, frame.top - 15 , frame.right + 15, frame.top +10 - 15, paint);
            canvas.drawRect(frame.left - 15, frame.bottom-49 + 15, frame.left + 10 - 15, frame.bottom + 1 + 15, paint);
            canvas.drawRect(frame.left - 15, frame.bottom-10 + 15, frame.left + 50 - 15, frame.bottom + 1 + 15, paint);
            canvas.drawRect(frame.right - 10 + 15, frame.bottom-49 + 15, frame.right + 1 + 15, frame.bottom + 1 + 15, paint);
            canvas.drawRect(frame.right - 50 + 15, frame.bottom-10 + 15, frame.right + 15, frame.bottom + 1 + 15, paint);

            //扫描线从top移动到bottom，到达bottom后重新开始
            paint.setColor(laserColor);
            // On the first draw the line is placed at frame.top; e.g. with top 200 and a 6 px step
            // it is drawn at 206, then 212, and so on until it reaches bottom.
            if(scanLineY==0)
                scanLineY = frame.top;
            scanLineY+=scanSpeed;
            // Reaching the bottom sends the line back to frame.top, where it is drawn this pass.
            if(scanLineY >= frame.bottom){
                scanLineY = frame.top;
            }
            //绘制一个长方形
            canvas.drawRect(frame.left + 2, scanLineY - 1, frame.right - 1, scanLineY + 2, paint);

            // Request another update one display frame (16 ms) later, repainting only the
            // framing rect area.
            postInvalidateDelayed(16, frame.left, frame.top, frame.right, frame.bottom);

		}
	}
}
