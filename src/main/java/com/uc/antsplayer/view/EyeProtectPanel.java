/*
 * Drives a slide-up panel with two choices. inflatePanel must run first, because showPanel and
 * hidePanel do nothing while panelLayout is null. showPanel marks the item that matches
 * ConfigManager's current eye mode and slides the items in. A tap on either item hides the panel
 * and posts that mode, and a tap on the root only hides it. The panel becomes GONE only when the
 * slide-out animation ends.
 */
package com.uc.antsplayer.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.ImageModeController;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.SimpleAnimationListener;

/**
 * Eye-protect panel of the function menu, built like NoImageTypeMenu: a ViewStub inflated once, a
 * panel that slides in and out, and one item per eye mode. Eye mode 1 (the stored default) is off,
 * 2 is on; the choice goes to ConfigManager, whose listeners apply it.
 */
public class EyeProtectPanel implements View.OnClickListener {
    public static final int EYE_MODE_OFF = 1;
    public static final int EYE_MODE_ON = 2;

    private Activity activity;
    private ImageModeController menuListener;
    private View panelLayout;
    private View itemsLayout;
    private Animation slideInAnim, slideOutAnim;

    public EyeProtectPanel(Activity activity, ImageModeController menuListener) {
        this.activity = activity;
        this.menuListener = menuListener;
    }

    /** Call once: the ViewStub leaves the hierarchy when inflated. */
    public void inflatePanel() {
        ViewStub stub = (ViewStub) activity.findViewById(R.id.eye_protect_layout);
        panelLayout = stub.inflate();
        panelLayout.setVisibility(View.GONE);
        panelLayout.findViewById(R.id.root_eye_protect_view).setOnClickListener(this);
        panelLayout.findViewById(R.id.item_eye_mode_off).setOnClickListener(this);
        panelLayout.findViewById(R.id.item_eye_mode_on).setOnClickListener(this);
        itemsLayout = panelLayout.findViewById(R.id.ll_eye_items);
        // Taps inside the panel must not reach the root, which closes it.
        itemsLayout.setOnClickListener(this);
    }

    public void showPanel() {
        if (panelLayout != null) {
            // Any stored mode other than 1 counts as on, so the on item is selected for 2 and for
            // any other value; exactly one of the two items ends up selected.
            boolean on = ConfigManager.getInstance().getEyeMode() != EYE_MODE_OFF;
            panelLayout.findViewById(R.id.item_eye_mode_on).setSelected(on);
            panelLayout.findViewById(R.id.item_eye_mode_off).setSelected(!on);
            panelLayout.setVisibility(View.VISIBLE);
            // The animations are loaded on first use and then reused for every later show or hide.
            if (slideInAnim == null) {
                slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.menu_slide_in_from_bottom);
            }
            itemsLayout.startAnimation(slideInAnim);
        }
    }

    public void hidePanel() {
        if (panelLayout != null && panelLayout.getVisibility() == View.VISIBLE) {
            if (slideOutAnim == null) {
                slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.menu_slide_out_to_bottom);
            }
            // A new listener is set on every hide; because the same Animation object is reused, it
            // replaces the previous listener rather than adding to it.
            slideOutAnim.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Until this runs the panel stays VISIBLE, so isPanelShown is still true and a
                    // second hidePanel during the slide restarts the animation.
                    panelLayout.setVisibility(View.GONE);
                }
            });
            itemsLayout.startAnimation(slideOutAnim);
        }
    }

    public boolean isPanelShown() {
        // isShown also needs every ancestor to be visible, so this is false when a parent is
        // hidden even if the panel itself is VISIBLE.
        return panelLayout != null && panelLayout.isShown();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // hidePanel is called before postEyeMode, so the slide-out starts before ConfigManager's
        // listeners apply the new mode.
        if (id == R.id.item_eye_mode_off) {
            hidePanel();
            ConfigManager.getInstance().postEyeMode(EYE_MODE_OFF);
        } else if (id == R.id.item_eye_mode_on) {
            hidePanel();
            ConfigManager.getInstance().postEyeMode(EYE_MODE_ON);
        } else if (id == R.id.root_eye_protect_view) {
            hidePanel();
        }
    }
}
