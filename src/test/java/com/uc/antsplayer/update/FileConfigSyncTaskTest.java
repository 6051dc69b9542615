/*
 * Checks that the config-file sync downloads only files whose content differs from the StubServer
 * copy. The test seeds the app's files folder with an outdated urlRule.dat and an exact copy of
 * the served eyemode.dat, then runs the sync twice. The first run must report only urlRule.dat and
 * leave it byte-equal to the served file. The second run must report nothing, because both files
 * now match.
 */
package com.uc.antsplayer.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.callback.FileCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Only a file whose md5 differs from the server's is fetched again; an unchanged one is left alone. */
@RunWith(RobolectricTestRunner.class)
public class FileConfigSyncTaskTest {

    /**
     * Runs one sync and returns the keys handed to onFileReady, in arrival order.
     */
    private static List<String> sync() throws Exception {
        final List<String> ready = new ArrayList<>();
        new FileConfigSyncTask(new FileCallback() {
            @Override
            public void onFileReady(String key, File file) {
                ready.add(key);
            }
        }).run();
        long deadline = System.currentTimeMillis() + 5000;
        // The loop drives the main looper so any callback posted there can run, and it stops at
        // the first key or after 5 s. An empty list after the deadline is how a run shows that
        // nothing was fetched. A key that arrives after the first one would be missed.
        while (ready.isEmpty() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return ready;
    }

    @Test
    public void changedFileIsFetchedUnchangedIsNot() throws Exception {
        StubServer.start();
        File local = new File(ForEverApp.getAppContext().getFilesDir(), "urlRule.dat");
        FileOutputStream out = new FileOutputStream(local);
        out.write("old rules".getBytes("UTF-8"));
        out.close();
        Files.copy(new File("stubs/server/data/files/eyemode.dat").toPath(),
                new File(local.getParentFile(), "eyemode.dat").toPath());

        assertEquals("[urlRule.dat]", sync().toString());
        byte[] served = Files.readAllBytes(new File("stubs/server/data/files/urlRule.dat").toPath());
        assertEquals(new String(served, "UTF-8"), new String(Files.readAllBytes(local.toPath()), "UTF-8"));

        assertTrue(sync().isEmpty());
    }
}
