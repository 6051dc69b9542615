package com.uc.antsplayer.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uc.antsplayer.manager.ConfigManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.startup.task.StartupTask;
import kotlinx.coroutines.Job;
import server.StubServer;

/** Start-up config: StartupTask asks the config host and writes the switches it answers into ConfigManager. */
@RunWith(RobolectricTestRunner.class)
public class StartupConfigServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void startupSwitchesComeFromTheServer() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        config.setAdSplashEnabled(true);
        config.setDefaultUa("");

        Job job = StartupTask.instance.start();
        Waits.until("start-up config", job::isCompleted);

        // the server's data says no splash ad and names a default UA
        assertFalse(config.isAdSplashEnabled());
        assertTrue(config.getDefaultUa().startsWith("Mozilla/5.0"));
    }
}
