package com.uc.antsplayer.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.download.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The APK is downloaded into the update folder, the one UpdateHandler checks before offering to install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Test
    public void apkGoesToTheUpdateFolder() {
        DownloadInfo info = new DownloadInfo();
        info.url = "http://api.appserver.example/upgrade/apk/browser-1.1.0.apk";
        info.fileName = "browser-1.1.0.apk";
        info.md5 = "x";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class).putExtra("DownloadInfo", info);
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();

        service.onHandleIntent(intent);

        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0); // Robolectric's first download id is 0
        assertEquals(new File(ForEverApp.getInstance().getUpdateDirPath(), "browser-1.1.0.apk").getAbsolutePath(),
                shadowOf(request).getDestination().getPath());
    }
}
