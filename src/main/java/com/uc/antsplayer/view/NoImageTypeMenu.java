/*
 * Builds and animates a bottom slide-up panel for picking a no-image mode, inflated lazily from a
 * ViewStub. inflateTypeMenu must run once before showTypeMenu or hideTypeMenu have any effect;
 * until then both do nothing because the layout reference is null. Choosing an item slides the
 * panel out, passes mode 2 or 1 to the ImageModeController and shows a toast, while a tap on the
 * surrounding root only slides it out. The slide animations are loaded on first use and reused for
 * later shows and hides.
 */
package com.uc.antsplayer.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.ImageModeController;
import com.uc.antsplayer.utils.ToastUtils;

/**
 * <p>
 * The no image type menu
 * </p>
 */
public class NoImageTypeMenu implements View.OnClickListener {
    private Activity activity;
    private View typeSelectLayout;
    private Animation slideInAnim, slideOutAnim;
    private View typeItemsLayout;
    private ImageModeController imageModeController;

    public void hideTypeMenu() {
        if (typeSelectLayout != null) {
            if (slideOutAnim == null) {
                slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.menu_slide_out_to_bottom);
            }
            // The outer layout stays visible while only the items panel slides down, and it is
            // hidden when the animation ends, so isTypeMenuShown still returns true during the
            // slide.
            typeItemsLayout.startAnimation(slideOutAnim);
            slideOutAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // hide the menu after animated
                    typeSelectLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * inflate the no image select layout
     */
    public void inflateTypeMenu() {
        ViewStub stub = (ViewStub) activity.findViewById(R.id.noimg_type_select_layout);
        // A ViewStub leaves the hierarchy once inflated, so a second call would find no stub; this
        // must run only once.
        typeSelectLayout = stub.inflate();
        // Starts hidden so the panel only appears through showTypeMenu with its slide-in
        // animation.
        typeSelectLayout.setVisibility(View.GONE);

        typeSelectLayout.findViewById(R.id.item_on_img_smart).setOnClickListener(this);
        typeSelectLayout.findViewById(R.id.item_on_img_always).setOnClickListener(this);
        typeSelectLayout.findViewById(R.id.root_no_img_type_view).setOnClickListener(this);
        typeItemsLayout = typeSelectLayout.findViewById(R.id.ll_no_img_items);
        // This listener has no case in onClick, so taps inside the items panel are consumed and do
        // not reach the root view, which would close the menu.
        typeItemsLayout.setOnClickListener(this);
    }

    public boolean isTypeMenuShown() {
        return typeSelectLayout != null && typeSelectLayout.isShown();
    }

    public void showTypeMenu() {
        if (typeSelectLayout != null) {
            // Made visible before the animation starts so the slide-in is actually drawn.
            typeSelectLayout.setVisibility(View.VISIBLE);
            if (slideInAnim == null) {
                slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.menu_slide_in_from_bottom);
            }

            typeItemsLayout.startAnimation(slideInAnim);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_on_img_smart:
                hideTypeMenu();
                // Both items show the same toast; only the mode value passed differs, 2 here and 1
                // for the always item.
                imageModeController.setImageMode(2);
                ToastUtils.getInstance().showToast(R.string.no_img_mode_open);
                break;

            case R.id.item_on_img_always:
                hideTypeMenu();
                imageModeController.setImageMode(1);
                ToastUtils.getInstance().showToast(R.string.no_img_mode_open);
                break;

            case R.id.root_no_img_type_view:
                hideTypeMenu();
                break;
        }
    }

    /**
     * @param activity             the activity, which use this menu
     * @param imageModeController  receives the selected image mode
     */
    public NoImageTypeMenu(Activity activity, ImageModeController imageModeController) {
        this.activity = activity;
        this.imageModeController = imageModeController;
    }
}
