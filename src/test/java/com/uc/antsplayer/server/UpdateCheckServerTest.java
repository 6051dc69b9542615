package com.uc.antsplayer.server;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.uc.antsplayer.update.CheckVersionTask;
import com.uc.antsplayer.update.UpdateInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Update check from Settings: the server's newest version (1.1.0) is above the app's, so an update is offered. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void manualCheckOffersTheNewerVersion() throws Exception {
        final List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };

        new CheckVersionTask(handler, false, null).run();
        Waits.until("update answer", () -> !messages.isEmpty());

        assertEquals(1, messages.get(0).what);
        UpdateInfo info = (UpdateInfo) messages.get(0).obj;
        assertEquals("1.1.0", info.version);
        assertEquals("http://api.appserver.example/upgrade/apk/browser-1.1.0.apk", info.url);
    }
}
