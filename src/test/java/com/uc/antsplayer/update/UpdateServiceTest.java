/*
 * Covers UpdateService handing the APK download to the system DownloadManager, and the install
 * decision when that download completes. The first test checks that one request is queued and that
 * its destination is the update folder. The second test goes end to end: an update check against
 * StubServer, confirmation of the download prompt, and the service run on the resulting intent. It
 * then performs the download itself, marks it successful and broadcasts completion. An install
 * intent must follow only while the file's md5 still matches the answer.
 */
package com.uc.antsplayer.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.download.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/** The APK is downloaded into the update folder, the one UpdateHandler checks before offering to install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Test
    public void apkGoesToTheUpdateFolder() {
        DownloadInfo info = new DownloadInfo();
        info.url = "http://api.appserver.example/upgrade/apk/browser-1.10.0.apk";
        info.fileName = "browser-1.10.0.apk";
        info.md5 = "x";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class).putExtra("DownloadInfo", info);
        // Robolectric builds and creates the service but does not run its worker, so
        // onHandleIntent is called by hand on the test thread.
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();

        service.onHandleIntent(intent);

        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0); // Robolectric's first download id is 0
        assertEquals(new File(ForEverApp.getInstance().getUpdateDirPath(), "browser-1.10.0.apk").getAbsolutePath(),
                shadowOf(request).getDestination().getPath());
    }

    @Test
    public void apkOfTheUpdateAnswerIsInstalledOnlyWhileItsMd5Matches() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ForEverApp.getInstance().initAsyncTasks(); // makes the update folder
        // Polls for the update folder for up to 500 × 20 ms, that is 10 s, because initAsyncTasks
        // creates it off the main thread.
        for (int i = 0; i < 500 && ForEverApp.getInstance().getUpdateDirPath() == null; i++) {
            Thread.sleep(20);
        }
        // The check from Settings, then OK on the download prompt starts this service.
        new CheckVersionTask(new UpdateHandler(activity), false, null).run();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_btn_middle).performClick();
        // Robolectric records started services instead of running them, so the recorded intent is
        // replayed into a new service instance.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UpdateService.class, intent).create().get().onHandleIntent(intent);

        // The system's download of the request: the answer's URL from the stand-in server into the update folder.
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        File apk = new File(shadowOf(request).getDestination().getPath());
        // ShadowDownloadManager downloads nothing, so the served bytes are copied from the
        // request's own URI to its destination, making the file equal to what the server sent.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath());
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Signed like the app (the package manager cannot read a signature from the stand-in file).
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo own = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg);
        own.signatures = new Signature[] {new Signature("0102")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getPath(), own);
        // The broadcast carries id 0, the id of the only request queued above, so the receiver
        // looks up that download.
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);

        RuntimeEnvironment.getApplication().sendBroadcast(done);
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        Files.write(apk.toPath(), new byte[] {1}, StandardOpenOption.APPEND); // damaged
        RuntimeEnvironment.getApplication().sendBroadcast(done);
        ShadowLooper.idleMainLooper();
        // One appended byte changes the file's md5, so the same completion broadcast must no
        // longer start the installer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
