/*
 * Turns update-check results sent as messages into dialogs: what 0 means the check failed, 2 means
 * already up to date, 1 is an optional update and 3 is a forced one. Failure and up-to-date
 * results update the checking dialog after 2 seconds and dismiss it after 4. Update results store
 * the UpdateInfo and, 3 seconds later, dismiss the checking dialog and prompt the user. The prompt
 * offers to install when an APK with the expected MD5 is already in the update directory;
 * otherwise it offers a download, which starts UpdateService.
 */
package com.uc.antsplayer.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.DialogListener;
import com.uc.antsplayer.callback.Predicate;
import com.uc.antsplayer.common.ui.CommonDialog;
import com.uc.antsplayer.download.DownloadInfo;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.SecurityUtil;
import com.uc.antsplayer.utils.SysUtils;

import java.io.File;

public class UpdateHandler extends Handler {

    private Context context;
    /**
     * Null when built with the one-argument constructor, which is why every use is guarded.
     */
    private DialogListener dialog;

    /**
     * Set by messages 1 and 3 and read later by the delayed prompt and the button handlers, so a
     * newer message replaces it before an earlier pending prompt runs.
     */
    private UpdateInfo updateInfo;

    public UpdateHandler(Context context) {
        this(context, null);
    }

    public UpdateHandler(Context context, DialogListener dialog) {
        this.context = context;
        this.dialog = dialog;

    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored.
        switch (msg.what) {
            case 0:
                showCheckFailed();
                break;
            case 1:
                updateInfo = (UpdateInfo) msg.obj;
                schedulePromptUpdate(false);
                break;
            case 2:
                showUpToDate();
                break;
            case 3:
                updateInfo = (UpdateInfo) msg.obj;
                schedulePromptUpdate(true);
                break;
        }
    }

    private void showUpToDate() {
        // Both delays count from when the message is handled, so the status shows for about 2
        // seconds before the dialog closes.
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.onUpToDate();
                }
            }
        }, 2000);

        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, 4000);
    }

    private void showCheckFailed() {
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.onCheckFailed();
                }
            }
        }, 2000);

        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, 4000);
    }

    /**
     * 开启下载服务
     */
    private void startUpdateService() {

        Intent intent = new Intent(context, UpdateService.class);

        DownloadInfo info = new DownloadInfo();

        String url = updateInfo.url;

        info.url = url;

        // Keeps the part after the last slash without the slash, e.g. .../app.apk gives app.apk.
        String fileName = url.substring(url.lastIndexOf("/") + 1);

        info.fileName = fileName;

        info.md5 = updateInfo.md5;

        intent.putExtra("DownloadInfo", info);

        ForEverApp.getInstance().startService(intent);
    }

    /**
     * apk更新检测，定时安装启动
     */
    private void schedulePromptUpdate(final boolean forced) {
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (dialog != null) {
                    dialog.dismiss();
                }

                promptUpdate(forced);
            }
        }, 3000);
    }

    /**
     * 安装/下载apk
     */
    private void promptUpdate(boolean forced) {
        // Nothing is shown without a context, an UpdateInfo or a URL.
        if (context == null || updateInfo == null || updateInfo.url == null) {
            return;
        }

        //非强制更新时，isHome不满足则不提示
        if (!forced && updateInfo.isHome != null && !updateInfo.isHome.test()) {
            return;
        }

        String url = updateInfo.url;

        // Here the leading slash is kept, so appending it to the update directory path supplies
        // the separator, e.g. /app.apk.
        String fileName = url.substring(url.lastIndexOf("/"));

        String filePath = ForEverApp.getInstance().getUpdateDirPath() + fileName;

        File file = new File(filePath);

        /**
         * 如果文件已经存在，校验md5，然后安装
         */
        if (file.exists()) {

            String md5 = SecurityUtil.getFileMd5(file.getAbsolutePath());

            // A hash mismatch, for instance from an incomplete earlier download, deletes the file
            // and offers a fresh download.
            if (TextUtils.equals(md5, updateInfo.md5)) {
                //安装
                showInstallPrompt(forced);
            } else {
                BitmapFileUtil.deleteFile(file);
                showDownloadPrompt(forced);
            }

            return;

        } else {

            showDownloadPrompt(forced);

        }

    }

    private void showDownloadPrompt(final boolean forced) {

        final CommonDialog commonDialog = new CommonDialog(context, context.getString(R.string.update_tips), updateInfo.description);

        // The button labels differ between automatic checks and checks the user started.
        commonDialog.setCancelButton(updateInfo.isAutoCheck ? context.getString(R.string.update_cancel) : context.getString(R.string.manually_update_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (forced) {
                    // On a forced update, cancelling exits the app; the lines below run only if
                    // forceExit returns.
                    SysUtils.forceExit();
                }

                commonDialog.dismiss();

                // Counts declined automatic prompts for this version, e.g. a stored 2 becomes 3.
                if (updateInfo.isAutoCheck) {
                    int checkNum = ConfigManager.getInstance().getVersionUpdateCheck(updateInfo.version);
                    ConfigManager.getInstance().setVersionUpdateCheck(updateInfo.version, checkNum + 1);
                }
            }
        });

        commonDialog.setOkButton(updateInfo.isAutoCheck ? context.getString(R.string.update_ok) : context.getString(R.string.manually_update_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
                startUpdateService();
            }
        });

        if (forced) {
            // A forced prompt cannot be dismissed by cancelling, so the user must pick one of its
            // two buttons.
            commonDialog.setCancelable(false);
        }

        commonDialog.show();
    }

    /**
     * Same buttons and cancel rules as showDownloadPrompt, but OK installs the file that
     * promptUpdate already verified.
     */
    private void showInstallPrompt(final boolean forced) {

        final CommonDialog commonDialog = new CommonDialog(context, context.getString(R.string.update_tips), updateInfo.description);

        commonDialog.setCancelButton(updateInfo.isAutoCheck ? context.getString(R.string.update_cancel) : context.getString(R.string.manually_update_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (forced) {
                    SysUtils.forceExit();
                }

                commonDialog.dismiss();

                if (updateInfo.isAutoCheck) {
                    int checkNum = ConfigManager.getInstance().getVersionUpdateCheck(updateInfo.version);
                    ConfigManager.getInstance().setVersionUpdateCheck(updateInfo.version, checkNum + 1);
                }
            }
        });

        commonDialog.setOkButton(updateInfo.isAutoCheck ? context.getString(R.string.update_ok) : context.getString(R.string.manually_update_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();

                String url = updateInfo.url;

                // Built the same way as in promptUpdate, so it points to the file whose MD5 was
                // checked there.
                String fileName = url.substring(url.lastIndexOf("/"));

                String filePath = ForEverApp.getInstance().getUpdateDirPath() + fileName;

                UpdateService.installApk(context, filePath);
            }
        });

        if (forced) {
            commonDialog.setCancelable(false);
        }

        commonDialog.show();
    }


}
