/*
 * Provides the panel for adding custom logos: a title bar with a back button above a
 * CustomUrlAddView and the category grid. Setup is lazy. The first show() registers this panel as
 * the add view's Updatable and loads the category cache; later calls only make the panel visible.
 * update() closes the panel, hides the keyboard and restores hideView. It is reached from the back
 * button and from the add view after an add attempt. When isAddLogo is set, update() also cancels
 * the edit-logo callback and clears the flag.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.Cancelable;
import com.uc.antsplayer.callback.Updatable;
import com.uc.antsplayer.common.ui.CommonTitleBar;


public class CustomNaviView extends RelativeLayout implements Updatable,
        View.OnClickListener, ViewPager.OnPageChangeListener {
    private CommonTitleBar titleBar;
    private CustomUrlAddView urlAddView;
    private View hideView;
    private Cancelable editLogoCallback;
    private boolean isAddLogo = false;
    /**
     * Guards initUrlAddView so that binding the listener and loading the category cache happen
     * once per instance.
     */
    private boolean urlAddViewSetUp;

    public CustomNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    @Override
    public void update() {
        setVisibility(View.GONE);
        // urlAddView is found in inflateViews, so update relies on the layout containing it.
        urlAddView.hideKeyboard();

        if (hideView != null) {
            hideView.setVisibility(View.VISIBLE);
        }
        // setEditLogoCallback must be called before isAddLogo is set true, or cancel() here throws a
        // NullPointerException.
        if (isAddLogo) {
            editLogoCallback.cancel();
            isAddLogo = false;
        }
    }

    public void initViews() {
        inflateViews();
    }

    private void initUrlAddView() {
        urlAddView.setup(this);
        ((ClassifyView) findViewById(R.id.classify_view)).getCacheData();
        urlAddViewSetUp = true;
    }

    private void inflateViews() {
        inflate(getContext(), R.layout.view_vp_custom_navigation, this);

        titleBar = (CommonTitleBar) findViewById(R.id.custom_navi_title_bar);
        titleBar.setOnBackListener(this);
        titleBar.setTitle(R.string.url_add);

        urlAddView = (CustomUrlAddView) findViewById(R.id.CustomUrlAddView);
    }

    public void show() {
        if (!urlAddViewSetUp) {
            initUrlAddView();
        }

        setVisibility(View.VISIBLE);
    }

    public void setTitleBarVisible(boolean isVisible) {
        titleBar.setVisible(isVisible);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only the title bar's back image is handled, and it closes the panel the same way a
        // finished add does.
        if (vId == R.id.common_img_back) {
            update();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Any page switch hides the soft keyboard through the add view.
        urlAddView.hideKeyboard();
    }

    public void setEditLogoCallback(Cancelable callback) {
        editLogoCallback = callback;
    }

    public void setHideView(View hideView) {
        this.hideView = hideView;
    }

    public void setIsAddLogo(boolean isAddLogo) {
        this.isAddLogo = isAddLogo;
    }

}
