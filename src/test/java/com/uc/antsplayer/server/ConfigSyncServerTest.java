package com.uc.antsplayer.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.uc.antsplayer.callback.FileCallback;
import com.uc.antsplayer.update.FileConfigSyncTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Config-file sync: the files the server lists (with their md5s) are fetched into filesDir and announced. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSyncServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void listedFileArrivesInFilesDir() throws Exception {
        final List<File> ready = new ArrayList<>();
        FileCallback callback = new FileCallback() {
            @Override
            public void onFileReady(String key, File file) {
                ready.add(file);
            }
        };

        new FileConfigSyncTask(callback).run();
        Waits.until("synced file", () -> !ready.isEmpty());

        File file = ready.get(0);
        assertEquals("urlRule.dat", file.getName());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/urlRule.dat").toPath()),
                Files.readAllBytes(file.toPath()));
    }
}
