/*
 * Shows a dialog that spins a loading icon while an update check runs, then swaps in a result
 * picture and message. The constructor inflates the layout, applies day or night styling once, and
 * builds the animation and an UpdateHandler that is given this dialog as its DialogListener.
 * Calling show resets the icon to the loading state and queues a CheckVersionTask with that
 * handler after a 2000 delay. onCheckFailed and onUpToDate stop the animation and resize the icon
 * to 90 dp square.
 */
package com.uc.antsplayer.setting;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.DialogListener;
import com.uc.antsplayer.common.ui.BaseDialog;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.update.CheckVersionTask;
import com.uc.antsplayer.update.UpdateHandler;
import com.uc.antsplayer.utils.DensityUtils;
import com.uc.antsplayer.utils.NightModeManager;

public class CheckVersionDialog extends BaseDialog implements DialogListener{
	private ImageView icon;
	private TextView description;
	private Animation loadingAnimation;
	private UpdateHandler updateHandler;

	public CheckVersionDialog(Context context) {
		super(context, R.style.common_dialog);
		setContentView(R.layout.dialog_check_version);
		// An outside tap cannot close the dialog while the check is pending.
		setCanceledOnTouchOutside(false);
		initViews();
		initLoading();
	}

	private void initLoading() {
		loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
		Interpolator lin = AnimationUtils.loadInterpolator(getContext(), android.R.anim.linear_interpolator);
		loadingAnimation.setInterpolator(lin);
		// The handler is created once in the constructor, so every later call to show reuses it.
		updateHandler = new UpdateHandler(getContext(), this);
	}

	private void initViews() {
		icon = (ImageView) findViewById(R.id.icon_dialog);
		description = (TextView) findViewById(R.id.description);
		findViewById(R.id.dialog_bg).setBackgroundResource(R.drawable.common_dialog_shape);
		description.setTextColor(getContext().getResources().getColor(R.color.gray));

		// Night mode replaces the day background set just above and dims both the icon and the
		// text by NightModeManager.dimAlpha.
		if(ConfigManager.getInstance().isNightMode()){
			findViewById(R.id.dialog_bg).setBackgroundResource(R.drawable.common_dialog_shape_night);  
			icon.setAlpha(NightModeManager.dimAlpha);
			description.setAlpha(NightModeManager.dimAlpha);
		}
	}

	/**
	 * 检查更新失败回调
	 */
	@Override
	public void onCheckFailed() {
		icon.clearAnimation();
		icon.setImageResource(R.drawable.check_version_error);
		// The cast requires the icon's parent in dialog_check_version to be a LinearLayout. The 90
		// dp size and 25 dp top margin are converted to pixels for the screen density.
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) icon.getLayoutParams();
		llp.width = DensityUtils.dpToPx(getContext(), 90.0F);
		llp.height = DensityUtils.dpToPx(getContext(), 90.0F);
		llp.setMargins(0, DensityUtils.dpToPx(getContext(), 25.0F), 0, 0);
		icon.setLayoutParams(llp);
		icon.setScaleType(ScaleType.FIT_XY);
		description.setText(R.string.check_version_error);
		LinearLayout.LayoutParams des = (LinearLayout.LayoutParams) description.getLayoutParams();
		des.setMargins(0, DensityUtils.dpToPx(getContext(), 12.0F), 0, 0);
		description.setLayoutParams(des);
	}

	/**
	 * 已是最新版本回调
	 */
	@Override
	public void onUpToDate() {
		icon.clearAnimation();
		icon.setImageResource(R.drawable.check_version_ok);
		// Same layout changes as onCheckFailed; only the picture and the message differ.
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) icon.getLayoutParams();
		llp.width = DensityUtils.dpToPx(getContext(), 90.0F);
		llp.height = DensityUtils.dpToPx(getContext(), 90.0F);
		llp.setMargins(0, DensityUtils.dpToPx(getContext(), 25.0F), 0, 0);
		icon.setLayoutParams(llp);
		icon.setScaleType(ScaleType.FIT_XY);
		description.setText(R.string.check_version_newest);
		LinearLayout.LayoutParams des = (LinearLayout.LayoutParams) description.getLayoutParams();
		des.setMargins(0, DensityUtils.dpToPx(getContext(), 12.0F), 0, 0);
		description.setLayoutParams(des);
	}

	@Override
	public void show(){
		// Clearing first restarts the spin from its start when the dialog is shown again after an
		// earlier result.
		icon.clearAnimation();
		icon.startAnimation(loadingAnimation);
		description.setText(R.string.check_version_ing);
		super.show();
		// The task is queued only after the delay, so the spinning icon and the checking text
		// appear before any result can replace them.
		ThreadManager.postDelayed(new Runnable() {

			@Override
			public void run() {
				ThreadManager.execute(new CheckVersionTask(updateHandler, false, null));

			}
		}, 2 * 1000);
	}
}
