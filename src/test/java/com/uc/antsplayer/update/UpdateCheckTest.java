/*
 * Covers the update check and what follows it. Against StubServer, a lower installed version must
 * swap the check dialog for a CommonDialog offering the download, and an equal version must show
 * the newest-version text with no prompt. UpdateHandler is also driven directly with a downloaded
 * APK in the update folder. There, a mismatching md5 deletes the file and offers the download
 * again, while a matching md5 leads to the install prompt and a package-installer intent.
 */
package com.uc.antsplayer.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.common.ui.CommonDialog;
import com.uc.antsplayer.setting.CheckVersionDialog;
import com.uc.antsplayer.utils.SecurityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/** The check from Settings against the stand-in server (newest 1.10.0), and the prompt that follows. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Writes the versionName straight into Robolectric's package record for this app, so the code
     * under test reads this value as the installed version.
     */
    private static void setVersion(String version) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = version;
    }

    /** Runs the looper (and lets the check's worker thread answer) until the condition holds or 15 s pass. */
    private static void runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void newerVersionIsOfferedForDownload() throws Exception {
        StubServer.start();
        setVersion("1.9.0"); // below 1.10.0, though its part "9" sorts after "10" as text
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final CheckVersionDialog dialog = new CheckVersionDialog(activity);
        dialog.show();

        // The check answers from a worker thread and shows its prompt through the main looper, so
        // the looper is run until the newest dialog is a CommonDialog.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof CommonDialog);
        assertTrue(prompt.isShowing());
        assertEquals("发现新版本", ((TextView) prompt.findViewById(R.id.common_txt_title)).getText().toString());
        // Once the prompt appears, the check dialog must already be closed, so the two never show
        // together.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameVersionSaysNewest() throws Exception {
        StubServer.start();
        setVersion("1.10.0");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final CheckVersionDialog dialog = new CheckVersionDialog(activity);
        dialog.show();
        final TextView description = (TextView) dialog.findViewById(R.id.description);

        // With equal versions, the result appears as the check dialog's description text rather
        // than as a new dialog, so the wait polls that TextView.
        runUntil(() -> "已是最新版本".equals(description.getText().toString()));

        assertEquals("已是最新版本", description.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonDialog);
    }

    /**
     * Builds the update answer UpdateHandler receives; only the md5 varies between cases, and the
     * url's file name matches the APK written by apkInUpdateDir.
     */
    private static UpdateInfo info(String md5) {
        UpdateInfo info = new UpdateInfo();
        info.version = "1.10.0";
        info.url = "http://api.appserver.example/upgrade/apk/browser-1.10.0.apk";
        info.md5 = md5;
        info.description = "desc";
        return info;
    }

    /**
     * Writes a small APK file under the name the url ends in. It is called again after the
     * wrong-md5 case, because that case deletes the file.
     */
    private static File apkInUpdateDir() throws Exception {
        File apk = new File(ForEverApp.getInstance().getUpdateDirPath(), "browser-1.10.0.apk");
        apk.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(apk);
        out.write("apk bytes".getBytes("UTF-8"));
        out.close();
        return apk;
    }

    @Test
    public void downloadedApkIsInstalledOnlyWhenItsMd5Matches() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the update folder is made by the app's start-up work after consent
        ForEverApp.getInstance().initAsyncTasks();
        // getUpdateDirPath stays null until initAsyncTasks has finished its background work, so
        // the APK cannot be placed before this wait.
        runUntil(() -> ForEverApp.getInstance().getUpdateDirPath() != null);
        File apk = apkInUpdateDir();

        // Wrong md5: the file is thrown away and the download is offered again.
        UpdateHandler handler = new UpdateHandler(activity);
        // handleMessage is called directly rather than sent, and the 4 s of looper time that
        // follows lets any work it posts run before the checks.
        handler.handleMessage(Message.obtain(handler, 1, info("0000")));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(apk.exists());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);

        // Right md5: the install prompt; OK opens the package installer on that file.
        apk = apkInUpdateDir();
        // The md5 is computed from the very file on disk, so this case exercises only the matching
        // path.
        handler.handleMessage(Message.obtain(handler, 1, info(SecurityUtil.getFileMd5(apk.getAbsolutePath()))));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof CommonDialog);
        // The middle button is the prompt's confirm action, and the started activity is read from
        // the application's shadow, where Robolectric records it without launching anything.
        prompt.findViewById(R.id.common_btn_middle).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
