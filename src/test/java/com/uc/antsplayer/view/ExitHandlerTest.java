package com.uc.antsplayer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.uc.antsplayer.R;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.impl.ExitHandler;
import com.uc.antsplayer.manager.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The exit dialog: with "clear data" ticked, OK deletes the history and the tabs, stores the choice
 * and closes the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitHandlerTest {
    private BrowserScreenFixture screen;

    @Before
    public void setUp() {
        screen = new BrowserScreenFixture();
    }

    @After
    public void tearDown() {
        ConfigManager.getInstance().setExitClear(false);
        screen.release();
    }

    /** History is written on the worker thread; waits up to 2 s for the expected count. */
    private int historyCount(int expected) throws InterruptedException {
        int count = -1;
        for (int i = 0; i < 100 && count != expected; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            count = HistoryManager.getInstance().getHistoryItems(100, false).size();
        }
        return count;
    }

    /** ForEverApp.initThirdParty opens the history on its start pool; waits until the history answers. */
    private void awaitHistoryOpen() throws InterruptedException {
        final CountDownLatch open = new CountDownLatch(1);
        for (int i = 0; i < 100 && !open.await(20, TimeUnit.MILLISECONDS); i++) {
            HistoryManager.getInstance().queryVisitedHistory(0, list -> open.countDown());
        }
    }

    @Test
    public void clearDataDeletesHistoryThenExits() throws InterruptedException {
        awaitHistoryOpen();
        HistoryManager.getInstance().addHistory("http://a.example/", "A", 0);
        assertEquals(1, historyCount(1));

        new ExitHandler().onExitRequested(screen.activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cb_clear_browser).performClick();
        dialog.findViewById(R.id.common_btn_middle).performClick();
        assertEquals(0, historyCount(0));
        assertTrue(ConfigManager.getInstance().isExitClear());
        assertTrue(screen.activity.isFinishing());
    }
}
