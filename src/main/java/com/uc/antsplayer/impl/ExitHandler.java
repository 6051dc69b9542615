/*
 * Handles a request to leave the app in one of two ways. When never-remind is set, it uses a
 * double back press within 3 seconds. Otherwise it shows a dialog that offers to clear browsing
 * data and to stop asking. exit stores an empty tab list, finishes the activity and shuts down
 * ThreadManager. clearBrowsingData closes all tabs and deletes both browsing and search history.
 * The pending flag is static, so every instance shares the same double-press window.
 */
package com.uc.antsplayer.impl;

import android.app.Activity;
import android.view.View;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.ActivityCallback;
import com.uc.antsplayer.common.ui.CommonCheckBox1;
import com.uc.antsplayer.common.ui.CommonDialog;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.utils.ToastUtils;

public class ExitHandler
implements ActivityCallback {
    /**
     * Set by the first back press and reset by a posted task 3 seconds later; a second press
     * within that window exits.
     */
    private static boolean exitPending = false;

    @Override
    public void exit(ConfigManager config, Activity activity) {
        // The tab list is saved empty before the activity finishes.
        config.setTabList("");
        activity.finish();
        ThreadManager.shutdown();
    }

    @Override
    public void onExitRequested(final Activity activity) {
        final ConfigManager config = ConfigManager.getInstance();
        boolean shouldClear = config.isExitClear();
        if (config.isExitNeverRemind()) {
            // The first press only shows a toast, arms the 3-second window and reports event a42.
            if (!exitPending) {
                ToastUtils.getInstance().show(R.string.exit_press_back_again);
                exitPending = true;
                ThreadManager.postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 3000);
                StatsReporter.onEvent("a42");
            } else {
                // Clearing runs before exit, because exit finishes the activity and shuts
                // down ThreadManager.
                if (shouldClear) {
                    this.clearBrowsingData(activity);
                }
                this.exit(config, activity);
            }
        } else {
            // The clear box starts from the saved clear-on-exit setting. OK applies the checked
            // options and then exits, while cancel only dismisses the dialog.
            final CommonDialog dialog = new CommonDialog(activity);
            dialog.setTitle(R.string.exit_dialog_title);
            dialog.setContentLayout(R.layout.dialog_exit_browser);
            final CommonCheckBox1 clearCheck = (CommonCheckBox1)dialog.findViewById(R.id.cb_clear_browser);
            final CommonCheckBox1 neverRemindCheck = (CommonCheckBox1)dialog.findViewById(R.id.cb_never_remind);
            clearCheck.setChecked(shouldClear);
            dialog.setOkListener(new View.OnClickListener(){

                public void onClick(View view) {
                    // A checked box saves true, but an unchecked box leaves the stored setting as
                    // it was.
                    if (clearCheck.isChecked()) {
                        config.setExitClear(true);
                        ExitHandler.this.clearBrowsingData(activity);
                        StatsReporter.onEvent("a41");
                    }
                    if (neverRemindCheck.isChecked()) {
                        ConfigManager.getInstance().setExitNeverRemind(true);
                    }
                    dialog.dismiss();
                    ExitHandler.this.exit(config, activity);
                }
            });
            dialog.setCancelListener(new View.OnClickListener(){

                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void clearBrowsingData(Activity activity) {
        TabViewManager.getInstance().closeAllTabs();
        HistoryManager.getInstance().deleteAllHistory();
        HistoryManager.getInstance().deleteAllSearchHistory();
    }

}
