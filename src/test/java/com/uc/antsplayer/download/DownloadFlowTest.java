/*
 * Runs whole downloads against an HTTP server started on a free loopback port, then checks the
 * file on disk and the rows of the download list. serve() records every Range header it receives
 * in ranges and, for "/slow" paths, holds the connection after the first half until the release
 * latch opens. setUp clears the engine singletons by reflection, starts the server, fakes a
 * connected Wi-Fi network and turns on Wi-Fi-only downloading. Each test starts through
 * startDownload, which calls DownloadStarter and then runs the service it asked for, and waits
 * through waitFor, which polls while idling the main looper. tearDown opens the latch so a stalled
 * handler returns before the server stops.
 */
package com.uc.antsplayer.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.download.download.DownloadView;
import com.uc.antsplayer.common.ui.DialogContentView;
import com.uc.antsplayer.downloadfolder.SettingDownloadPath;
import com.uc.antsplayer.download_refactor.DownloadTaskManager;
import com.uc.antsplayer.download_refactor.database.DownloadDb;
import com.uc.antsplayer.download_refactor.engine.DownloadEngine;
import com.uc.antsplayer.manager.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

/**
 * Downloads from a local HTTP server through DownloadStarter, DownloadService and the engine, and
 * checks the file on disk and the rows of DownloadActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {

    /**
     * The payload is 200 KiB, so HALF is 102400 bytes; that is both where the slow path stalls and
     * the offset a resume must ask for.
     */
    private static final byte[] DATA = new byte[200 * 1024];
    private static final int HALF = DATA.length / 2;

    static {
        // Byte i is (i*31+7) cut to 8 bits, so i=0 gives 7 and i=1 gives 38. Because the values
        // keep changing, a missing or shifted range fails the byte-for-byte comparisons.
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = (byte) (i * 31 + 7);
        }
    }

    private HttpServer server;
    /**
     * A copy-on-write list, because the server's handler thread appends to it while the test
     * thread reads it.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Starts at one, so a single countDown, from the pause test or from tearDown, lets every
     * stalled slow response return.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The engine singletons outlive a test's Application: start each test with fresh ones.
        for (Class<?> c : new Class<?>[]{DownloadTaskManager.class, DownloadDb.class, DownloadEngine.class}) {
            // Clears the static field named instance in each of the three classes. setAccessible
            // lets the write go through whatever access the field declares.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = ForEverApp.getInstance();
        // Port 0 lets the system choose a free port, which url() reads back; a backlog of 0 lets
        // the system choose its default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> serve(exchange));
        server.start();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi-only is on while Wi-Fi is the active network, so downloads proceed; the Wi-Fi test
        // switches to mobile to see a download held back.
        ConfigManager.getInstance().setOnlyWifiDownload(true);
    }

    @After
    public void tearDown() {
        // Opens the latch before stopping, so a handler still blocked in release.await returns at
        // once. stop(0) does not wait for open exchanges.
        release.countDown();
        server.stop(0);
    }

    /** "/slow/..." stops after the first half until the test releases it; Range is honoured. */
    private void serve(HttpExchange exchange) throws java.io.IOException {
        // Null when the request carries no Range header; String.valueOf then records it as "null",
        // so ranges also logs plain requests.
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(String.valueOf(range));
        // Drops the leading non-digits and everything from the dash on, so "bytes=102400-" gives
        // 102400; with no header the response starts at 0.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D+(\\d+)-.*", "$1"));
        if (from > 0) {
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (DATA.length - 1) + "/" + DATA.length);
        }
        // A ranged request gets 206 plus the Content-Range header set above, and any other request
        // gets 200. The declared length is what remains, for example 204800 - 102400 = 102400
        // after resuming from HALF.
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, DATA.length - from);
        OutputStream out = exchange.getResponseBody();
        try {
            // Only a request for /slow that starts at offset 0 stalls; a ranged request to the
            // same path is served from its offset to the end, so a resume can finish.
            if (exchange.getRequestURI().getPath().startsWith("/slow") && from == 0) {
                out.write(DATA, 0, HALF);
                out.flush();
                // Waits at most 30 seconds. The early return skips the second half, and the
                // finally still closes the exchange, so the client gets a body shorter than the
                // declared length.
                release.await(30, TimeUnit.SECONDS);
                return;
            }
            out.write(DATA, from, DATA.length - from);
        } catch (Exception ignored) {
        } finally {
            exchange.close();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** Starts a download the way a web page does, and runs the service it starts. */
    private void startDownload(String path) {
        // Passes the page URL as referer, then the download URL, three null arguments, the MIME
        // type and the full content length.
        DownloadStarter.startDownload("http://page.example/", url(path), null, null, null,
                "application/octet-stream", DATA.length);
        // Robolectric only records the service start. The test checks that the intent targets
        // DownloadService, then creates the service and delivers startCommand with start id 1
        // itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives each condition ten seconds. Every round idles the main looper so callbacks posted
        // by the engine run, then sleeps 20 ms so worker threads can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Builds the row afresh from the adapter rather than reading a laid-out child, so the status
     * can be read without measuring the list.
     */
    private static String status(DownloadView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_download_status))
                .getText().toString();
    }

    private File target(String name) {
        // Reads the root path on every call, so a folder chosen during the test is picked up.
        return new File(ForEverApp.getInstance().getDownloadRootPath(), name);
    }

    @Test
    public void downloadLandsInFolderAndIsListedAsFinished() throws Exception {
        startDownload("/file.bin");
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        DownloadView list = activity.findViewById(R.id.download_view);
        String done = app.getString(R.string.download_status_done);
        // The single row must show the done status before the file is compared byte for byte with
        // DATA.
        waitFor(() -> list.getAdapter().getCount() == 1 && done.equals(status(list, 0)));
        assertArrayEquals(DATA, Files.readAllBytes(target("file.bin").toPath()));
    }

    @Test
    public void pauseEndsAStalledReadAtOnceAndResumeSendsRange() throws Exception {
        startDownload("/slow/part.bin");
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        DownloadView list = activity.findViewById(R.id.download_view);
        File file = target("part.bin");
        // A length of at least HALF means the first half has arrived. The sleep then lets the
        // reader block on the stalled stream, so pause meets a read that is really waiting.
        waitFor(() -> list.getAdapter().getCount() == 1 && file.length() >= HALF);
        Thread.sleep(300); // the read is now blocked on the stalled server

        long start = System.currentTimeMillis();
        list.performItemClick(null, 0, 0); // pause
        String paused = app.getString(R.string.download_status_paused);
        waitFor(() -> paused.equals(status(list, 0)));
        // The two-second bound is far below the server's 30-second stall, so pausing must break
        // the blocked read instead of waiting for it.
        assertTrue("pause took too long", System.currentTimeMillis() - start < 2000);
        // Releases the stalled handler so the first connection closes before resuming.
        release.countDown();

        list.performItemClick(null, 0, 0); // resume
        String done = app.getString(R.string.download_status_done);
        waitFor(() -> done.equals(status(list, 0)));
        // The last request received must ask for "bytes=102400-", and the file built from both
        // halves must equal DATA.
        assertEquals("bytes=" + HALF + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void deletingTaskWithFileRemovesBoth() throws Exception {
        startDownload("/gone.bin");
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadActivity activity = controller.get();
        DownloadView list = activity.findViewById(R.id.download_view);
        String done = app.getString(R.string.download_status_done);
        waitFor(() -> list.getAdapter().getCount() == 1 && done.equals(status(list, 0)));

        // Edit mode is needed before a row click checks the row instead of pausing or resuming it.
        activity.findViewById(R.id.common_tv_setting).performClick(); // edit
        list.performItemClick(null, 0, 0);                              // check the row
        activity.findViewById(R.id.btn_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content view has no id to look it up by, so it is found by walking the
        // decor view tree.
        findContent(dialog.getWindow().getDecorView()).performClick();  // "also delete the file"
        dialog.findViewById(R.id.common_btn_middle).performClick();       // delete

        waitFor(() -> list.getAdapter().getCount() == 0);
        waitFor(() -> !target("gone.bin").exists());
        // Reopening the screen reads the tasks table again: the row is gone there too.
        DownloadView reopened = Robolectric.buildActivity(DownloadActivity.class).setup().get().findViewById(R.id.download_view);
        // Gives the reopened screen time to load its tasks before the main looper is idled and the
        // rows are counted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, reopened.getAdapter().getCount());
    }

    /**
     * Depth-first search over the view tree that returns the first DialogContentView it meets, or
     * null if the tree has none.
     */
    private static DialogContentView findContent(android.view.View view) {
        if (view instanceof DialogContentView) {
            return (DialogContentView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DialogContentView found = findContent(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void wifiOnlyHoldsDownloadOffMobileUntilWifi() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        startDownload("/wifi.bin");
        // On a mobile network with Wi-Fi-only set, starting the download opens DownloadAlertDialog
        // instead of fetching.
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadAlertDialog.class.getName(), alert.getComponent().getClassName());

        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        DownloadView list = activity.findViewById(R.id.download_view);
        String waiting = app.getString(R.string.download_status_wait_wifi);
        waitFor(() -> list.getAdapter().getCount() == 1 && waiting.equals(status(list, 0)));
        // While the row waits for Wi-Fi, the server has received no request at all.
        assertTrue(ranges.isEmpty());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Once Wi-Fi is the active network, a row click starts the held download.
        list.performItemClick(null, 0, 0);
        String done = app.getString(R.string.download_status_done);
        waitFor(() -> done.equals(status(list, 0)));
        assertArrayEquals(DATA, Files.readAllBytes(target("wifi.bin").toPath()));
    }

    @Test
    public void chosenDownloadFolderIsUsed() throws Exception {
        // Creates the task manager before the folder picker opens.
        DownloadTaskManager.getInstance();
        File chosen = new File(app.getFilesDir(), "chosen");
        chosen.mkdirs();
        SettingDownloadPath picker = Robolectric.buildActivity(SettingDownloadPath.class).setup().get();
        picker.onItemClick(chosen.getAbsolutePath(), true);
        picker.findViewById(R.id.btn_choose_folder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored root is the chosen path with a separator appended, for example ".../chosen/".
        assertEquals(chosen.getAbsolutePath() + File.separator, ForEverApp.getInstance().getDownloadRootPath());

        startDownload("/chosen.bin");
        File file = new File(chosen, "chosen.bin");
        waitFor(() -> file.length() == DATA.length);
    }
}
