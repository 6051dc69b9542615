package com.uc.antsplayer.view;

import android.app.Activity;
import android.view.View;

import com.uc.antsplayer.R;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.callback.PanelController;
import com.uc.antsplayer.callback.Resettable;
import com.uc.antsplayer.callback.StatListener;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.DensityUtils;

/**
 * Manages the transition between full-screen mode and the normal player
 * controls layout. Hides the control panels in full-screen mode and restores
 * them (or the search bar while a search is active) when the user taps the
 * full-screen button.
 */
public class FullScreenController implements
        View.OnClickListener, Resettable, StatListener {
    private boolean controlsShown;
    private boolean fullScreenEnabled;
    private FullScreenButton fullScreenButton;
    private View progressView;
    private PanelController mainControls;
    private PanelController secondaryControls;
    private SearchBar searchBar;
    private Activity activity;

    public FullScreenController(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void reset() {
        // This re-hides the panels only when full-screen is enabled and they are currently
        // showing. Otherwise it does nothing.
        if (fullScreenEnabled && controlsShown) {
            applyFullScreen(true);
        }
    }

    /**
     * Hides the control panels that are showing and shows the full-screen
     * button.
     *
     * @param fullScreen {@code true} to hide the main controls,
     *                   {@code false} to reset them instead.
     */
    public void applyFullScreen(boolean fullScreen) {
        if (mainControls.isShowing()) {
            if (fullScreen) {
                mainControls.hide();
            } else {
                // With false, the main panel is reset rather than hidden. The secondary panel is
                // hidden in both cases.
                mainControls.hideImmediately();
            }
        }

        if (secondaryControls.isShowing()) {
            secondaryControls.hide();
        }

        fullScreenButton.setVisibility(View.VISIBLE);
        controlsShown = false;
    }

    /**
     * Initializes the controller with references to the panels, search bar,
     * and wires up the full-screen button. Registers this instance as a
     * config listener so it reacts to toggle changes in settings.
     */
    public void init(PanelController mainControlsPanel, PanelController secondaryControlsPanel, SearchBar sb) {
        mainControls = mainControlsPanel;
        secondaryControls = secondaryControlsPanel;
        searchBar = sb;
        fullScreenButton = (FullScreenButton) activity.findViewById(R.id.full_screen_btn);
        fullScreenButton.setOnClickListener(this);
        progressView = activity.findViewById(R.id.fullscreen_progress);
        // The flag is read once here. Later changes arrive through onConfigChanged.
        fullScreenEnabled = ConfigManager.getInstance().isFullScreen();

        ThreadManager.runDelayed(new Runnable() {
            @Override
            public void run() {
                // 110 is raw pixels, while the 10 dp margin is converted. For example, a 1080 px
                // wide screen at density 3 gives 1080 - 110 - 30 = 940.
                int leftMargin = (AppConfig.screenWidth - 110 - DensityUtils.dpToPx(activity, 10.0F));
                int topMargin = (AppConfig.screenHeight - 110 - DensityUtils.dpToPx(activity, 10.0F));
                fullScreenButton.setPosition(leftMargin, topMargin);
                if (fullScreenEnabled) {
                    fullScreenButton.setVisibility(View.VISIBLE);
                }
            }
        }, 100L);

        // These run synchronously, before the delayed positioning. A disabled button is hidden at
        // once, and an enabled one appears only after 100 ms.
        if (fullScreenEnabled) {
            controlsShown = false;
        } else {
            fullScreenButton.setVisibility(View.GONE);
            controlsShown = true;
        }
        ConfigManager.getInstance().addListener(this);
    }

    /** Repositions the full-screen button relative to the current screen dimensions. */
    public void updateButtonPosition() {
        // Call this after AppConfig's screen size changes. Visibility is left as it is.
        ThreadManager.runDelayed(new Runnable() {
            @Override
            public void run() {
                int leftMargin = (AppConfig.screenWidth - 110 - DensityUtils.dpToPx(activity, 10.0F));
                int topMargin = (AppConfig.screenHeight - 110 - DensityUtils.dpToPx(activity, 10.0F));
                fullScreenButton.setPosition(leftMargin, topMargin);
            }
        }, 100L);
    }

    /**
     * Restores the control panels and hides the full-screen button. The search
     * bar is shown instead of the secondary panel while a search is in progress.
     *
     * @param visible {@code true} to show the main controls, {@code false} to
     *                pause them instead.
     */
    public void setControlsVisible(boolean visible) {
        if (visible) {
            mainControls.show();
        } else {
            mainControls.showImmediately();
        }

        // Either the search bar or the secondary panel is shown, never both.
        if (searchBar.isSearching()) {
            searchBar.showSearchBar();
        } else {
            secondaryControls.show();
        }

        fullScreenButton.setVisibility(View.GONE);
        controlsShown = true;
    }

    @Override
    public void onConfigChanged(String key, boolean value) {
        // Only the flag is updated. Panel visibility does not change until the next reset.
        if (key.equals("ENABLE_FULL_SCREEN")) {
            fullScreenEnabled = value;
        }
    }

    @Override
    public void onClick(View v) {
        setControlsVisible(true);
        // INVISIBLE keeps the progress view's layout space, unlike GONE.
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onConfigChanged(String key, int value) {
    }

    @Override
    public void onConfigChanged(String key, String value) {
    }
}
