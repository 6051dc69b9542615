package com.uc.antsplayer.view;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.activity.BrowserActivity;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The real main screen: BrowserActivity started as SplashActivity starts it once consent is given.
 * Views come by id; the two toolbar controllers, which have no view of their own, are read from
 * BrowserActivity's fields.
 */
public class BrowserScreenFixture {
    public final BrowserActivity activity;
    public final TabViewManager tabs;
    final ToolbarMenuView menuView;
    final ToolbarBottomController bottomBar;
    final AddressBarController addressBar;
    private final ActivityController<BrowserActivity> controller;

    public BrowserScreenFixture() {
        // what the consent dialog's OK does before it opens the browser
        ConfigManager.getInstance().setPrivacyShown(true);
        ForEverApp.getInstance().initThirdParty();
        controller = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        tabs = TabViewManager.getInstance();
        menuView = (ToolbarMenuView) activity.findViewById(R.id.toolbar_menu_view);
        bottomBar = field("bottomBar");
        addressBar = field("addressPanel");
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) {
        try {
            java.lang.reflect.Field f = BrowserActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An intent for the running (singleTask) BrowserActivity, delivered as Android delivers it. */
    public void newIntent(Intent intent) {
        controller.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void release() {
        controller.pause().stop().destroy();
    }
}
