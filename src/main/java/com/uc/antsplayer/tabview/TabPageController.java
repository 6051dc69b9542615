/*
 * Holds the single HomePageView of a tab and forwards pause, resume, visibility and night-mode
 * calls to it. It also produces scaled bitmap snapshots of the home frame. bindManagers must be
 * called after construction to attach the home page's listeners, and release removes them. The
 * snapshot is cached by getSnapshot and rebuilt on every captureSnapshot.
 */
package com.uc.antsplayer.tabview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.uc.antsplayer.activity.BrowserActivity;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.callback.GestureListener;
import com.uc.antsplayer.callback.LayoutCallback;
import com.uc.antsplayer.callback.Resettable;
import com.uc.antsplayer.callback.ViewClickListener;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.utils.BitmapUtils;
import com.uc.antsplayer.utils.DensityUtils;

public class TabPageController {
    private Bitmap mSnapshotBitmap;
    private ViewGroup mContainer;
    private HomePageView mHomePage;
    private BrowserActivity mActivity;
    private TabViewManager mTabManager;
    private ViewClickListener mSearchFrameListener;
    private GestureListener mGestureListener;
    private Resettable mResettable;

    public TabPageController(ViewGroup container, BrowserActivity activity) {
        mContainer = container;
        mActivity = activity;
        createHomePage();
    }

    private void createHomePage() {
        mHomePage = new HomePageView(mContainer, mActivity);
    }

    private void updateSnapshot() {
        // Stays 0 in portrait, so nothing is cropped there.
        int bottomLogoHeight = 0;
        Activity activity = (Activity) mContainer.getContext();
        if (AppConfig.screenHeight > AppConfig.screenWidth) {
            // Portrait and landscape pass a different last argument to captureView.
            mSnapshotBitmap = BitmapUtils.captureView(getContentView(), 0.25f, 0.25f, 0.9f);
        } else {
            mSnapshotBitmap = BitmapUtils.captureView(getContentView(), 0.25f, 0.25f, 0.8f);
            // In landscape, a quarter of 40dp is cut from the bottom of the scaled capture. If
            // dip2px gives 80px, then bottomCrop is 20 rows.
            bottomLogoHeight = DensityUtils.dip2px(activity, 40f);
        }
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int bottomCrop = (int) (bottomLogoHeight * 0.25f);
        // If the crop throws, for example because the height is not positive, the uncropped
        // capture is kept.
        try {
            mSnapshotBitmap = Bitmap.createBitmap(mSnapshotBitmap, 0, 0, mSnapshotBitmap.getWidth(), mSnapshotBitmap.getHeight() - bottomCrop, null, false);
        } catch (Throwable e) {
        }
    }

    /**
     * The home page's hot-word, logo and config listeners are dropped. Pause, resume and
     * visibility calls still reach the home page afterwards.
     */
    public void release() {
        mTabManager = null;
        if (mHomePage != null) {
            mHomePage.unregisterListener();
        }
    }

    public Bitmap getSnapshot() {
        // Captured only on first use; later calls reuse the cached bitmap until captureSnapshot
        // refreshes it.
        if (mSnapshotBitmap == null) {
            updateSnapshot();
        }
        // Either way, the result goes through Bitmap.createBitmap.
        return Bitmap.createBitmap(mSnapshotBitmap);
    }

    public Bitmap captureSnapshot() {
        updateSnapshot();
        return Bitmap.createBitmap(mSnapshotBitmap);
    }

    public View getContentView() {
        return mHomePage.getHomeFrame();
    }

    /**
     * logoEditor is not kept here and goes straight to HomePageView.attach, which wires the click
     * and logo listeners.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void bindManagers(TabViewManager tabManager, ViewClickListener searchFrameListener, GestureListener gestureListener, Resettable resettable, LayoutCallback logoEditor) {
        mTabManager = tabManager;
        mSearchFrameListener = searchFrameListener;
        mGestureListener = gestureListener;
        mResettable = resettable;
        mHomePage.attach(tabManager, searchFrameListener, gestureListener, resettable, logoEditor);
    }

    public void pause() {
        mHomePage.onPause();
    }

    public void resume() {
        mHomePage.onResume();
    }

    public void setVisibility(int visibility) {
        mHomePage.setHomeVisibility(visibility);
    }

    public void setNightMode(boolean enable) {
        mHomePage.setNightMode(enable);
    }

}
