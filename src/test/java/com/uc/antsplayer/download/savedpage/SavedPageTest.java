/*
 * Tests pages saved for offline reading, from the saved-page list to the browser. savePage writes
 * a small archive into the offline folder and announces it through SavedPageHelper.onArchiveSaved,
 * which the list screen then reads. The first test checks that the row shows the title, a tap
 * opens the browser with the file path, and deletion removes both the archive and its ".desc"
 * companion. The second passes the opening intent to the browser fixture and checks the web view
 * loads the file URL. It then checks that an intent with the same action but no path leaves the
 * last loaded URL unchanged.
 */
package com.uc.antsplayer.download.savedpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.view.BrowserScreenFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SavedPageTest {

    /** Writes an archive where savePage asks the web view to, then reports it saved. */
    private File savePage(Application app, String title, String url) throws Exception {
        // offlineDirName is appended to the files-dir path as plain text rather than joined as a
        // child path, so any separator has to come from the name itself.
        File dir = new File(app.getFilesDir() + SavedPageHelper.offlineDirName);
        dir.mkdirs();
        File page = new File(dir, "page.mht");
        FileOutputStream out = new FileOutputStream(page);
        out.write("<html>saved</html>".getBytes("UTF-8"));
        out.close();
        // Reports the file as saved the way the web view's callback would, with the file path
        // first, then the page URL, then the title.
        SavedPageHelper.onArchiveSaved(page.getAbsolutePath(), url, title);
        return page;
    }

    @Test
    public void savedPageIsListedOpensAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File page = savePage(app, "Saved title", "http://site.example/a");

        SavedPageActivity activity = Robolectric.buildActivity(SavedPageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_savedpage);
        assertEquals(1, list.getAdapter().getCount());
        // The row view is a SavedPageItem whose title field shows the title given to
        // onArchiveSaved.
        SavedPageItem row = (SavedPageItem) list.getAdapter().getView(0, null, list);
        assertEquals("Saved title", ((TextView) row.findViewById(R.id.tv_saved_title)).getText().toString());

        // Outside edit mode a tap opens the browser with the saved-page action and the archive's
        // absolute path as the data extra.
        row.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.uc.antsplayer.BrowserActivity.load.savedpage", open.getAction());
        assertEquals(page.getAbsolutePath(),
                open.getStringExtra("com.uc.antsplayer.BrowserActivity.type.load.savedpage.data"));

        activity.findViewById(R.id.common_tv_setting).performClick(); // edit
        list.getAdapter().getView(0, null, list).performClick();       // check it
        activity.findViewById(R.id.btn_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.common_btn_middle).performClick();
        assertFalse(page.exists());
        // Deletion removes both the archive and the companion file named by appending ".desc" to
        // its path.
        assertFalse(new File(page.getPath() + ".desc").exists());
        // The adapter is refreshed in place, so the same list now reports no rows.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void browserLoadsTheSavedPageAndNothingForAnIntentWithoutOne() throws Exception {
        // Builds the browser screen first, so the intent taken from the list can be handed to it.
        BrowserScreenFixture screen = new BrowserScreenFixture();
        File page = savePage(RuntimeEnvironment.getApplication(), "Saved title", "http://site.example/a");
        SavedPageActivity activity = Robolectric.buildActivity(SavedPageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_savedpage);
        list.getAdapter().getView(0, null, list).performClick();

        // Passes the intent started by the list tap to the browser as a new intent; the browser
        // loads the archive as a file: URL.
        screen.newIntent(shadowOf(activity).getNextStartedActivity());
        String url = "file://" + page.getAbsolutePath();
        assertEquals(url, shadowOf(screen.tabs.getCurrentTab().getWebView()).getLastLoadedUrl());

        // Same action but no data extra: since the last loaded URL stays the archive's, nothing
        // new was loaded.
        screen.newIntent(new Intent("com.uc.antsplayer.BrowserActivity.load.savedpage"));
        assertEquals(url, shadowOf(screen.tabs.getCurrentTab().getWebView()).getLastLoadedUrl());
        // Releases the fixture's browser screen once the checks are done.
        screen.release();
    }
}
