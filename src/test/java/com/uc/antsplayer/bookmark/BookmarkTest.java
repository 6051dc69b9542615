/*
 * Exercises the bookmark screens together with the BookmarkManager singleton under Robolectric.
 * setUp initialises the manager and registers an observer that records the resId of each change
 * notification in told, so tests can check which success message was announced; tearDown
 * unregisters it, because the same manager instance serves every test. The helpers start
 * activities through their full lifecycle, type into fields, lay out the list so its rows exist,
 * and drive the long-press popup menu. The tests cover adding into a folder, modifying, deleting,
 * opening a bookmark in the browser, renaming through reAddToFav, and deleting a folder together
 * with everything nested in it.
 */
package com.uc.antsplayer.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.uc.antsplayer.R;
import com.uc.antsplayer.common.ui.ListDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
    private final BookmarkManager manager = BookmarkManager.getInstance();
    /**
     * JUnit makes a new instance per test, so told starts empty each time while the manager keeps
     * its data.
     */
    private final List<Integer> told = new ArrayList<Integer>();
    private final IBookmarkObserver observer = new IBookmarkObserver() {
        @Override
        public void notifyBookmarkChanged(int resId, List<BookmarkInfo> list, boolean showToast) {
            told.add(resId);
        }
    };

    @Before
    public void setUp() {
        // init runs before each test, ahead of any activity that reads the manager.
        manager.init();
        manager.registerObserver(observer);
    }

    @After
    public void tearDown() {
        manager.unregisterObserver(observer);
    }

    private static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static ListView list(BookmarkActivity a) {
        // Measuring and laying out at 480x800 makes the ListView create its row views; without it
        // getChildAt returns null. After the contents change, call this again.
        ListView list = (ListView) a.findViewById(R.id.lv_bookmark);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void longPress(ListView list, int position) {
        // Calls the listener directly with id 0 instead of simulating a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
    }

    private static void clickMenu(int id) {
        // The long-press menu is taken to be the latest popup the application has shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(id).performClick();
    }

    @Test
    public void addsIntoFolderFindsModifiesAndDeletesTellingObservers() {
        // A folder, from the new-folder screen.
        BookmarkCreateNewFolderActivity folderScreen = start(BookmarkCreateNewFolderActivity.class, new Intent());
        type(folderScreen, R.id.et_folder_name, "News");
        folderScreen.findViewById(R.id.btn_save).performClick();
        assertTrue(folderScreen.isFinishing());
        // The new folder is taken as the first entry of queryFolders.
        BookmarkInfo folder = manager.queryFolders().get(0);

        // A bookmark, as the browser starts the editor (name, url), put into that folder.
        Intent add = new Intent().putExtra("name", "Example").putExtra("url", "http://news.example/");
        EditBookmarkActivity editor = start(EditBookmarkActivity.class, add);
        editor.findViewById(R.id.tv_bookmark_folder).performClick();
        ((ListDialog) ShadowDialog.getLatestDialog()).onItemClick(null, null, 1, 1);
        editor.findViewById(R.id.btn_save).performClick();
        BookmarkInfo saved = manager.queryBookmarkInfoByUrl("http://news.example/");
        assertEquals("Example", saved.name);
        assertEquals(folder.id, saved.parentId);
        assertTrue(manager.isUrlExist("http://news.example/"));
        // told holds resIds, so this checks that the add-success message was announced to
        // observers.
        assertTrue(told.contains(R.string.bookmark_add_success));

        // Modify: open the folder in the list, long-press the bookmark, "modify".
        BookmarkActivity screen = start(BookmarkActivity.class, new Intent());
        ListView rows = list(screen);
        // Tapping the folder row opens it; the list is laid out again so row 0 is now the bookmark
        // inside.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        rows = list(screen);
        longPress(rows, 0);
        clickMenu(R.id.item_modify);
        Intent modify = shadowOf(screen).getNextStartedActivity();
        // The menu only produced an intent, so the test starts the editor with it.
        EditBookmarkActivity modifier = start(EditBookmarkActivity.class, modify);
        type(modifier, R.id.et_bookmark_name, "Renamed");
        modifier.findViewById(R.id.btn_save).performClick();
        BookmarkInfo changed = manager.queryBookmarkInfoByUrl("http://news.example/");
        assertEquals("Renamed", changed.name);
        // Renaming keeps the bookmark in its folder.
        assertEquals(folder.id, changed.parentId);
        assertTrue(told.contains(R.string.bookmark_modify_success));

        // Delete: long-press, "delete", confirm.
        rows = list(screen);
        // Still inside the folder, which holds only this bookmark.
        assertEquals(1, rows.getCount());
        longPress(rows, 0);
        clickMenu(R.id.item_delete_bookmark);
        // The middle button of the confirmation dialog performs the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_btn_middle).performClick();
        assertFalse(manager.isUrlExist("http://news.example/"));
        assertTrue(told.contains(R.string.bookmark_delete_success));
        assertEquals(0, list(screen).getCount());
    }

    @Test
    public void tappingABookmarkOpensItInTheBrowser() {
        manager.addBookmark("Open me", "http://open.example/", BookmarkInfo.ROOT_ID);
        BookmarkActivity screen = start(BookmarkActivity.class, new Intent());
        ListView rows = list(screen);
        // The bookmark just added to the root is expected as the last row.
        int last = rows.getCount() - 1;
        assertEquals("http://open.example/", ((BookmarkInfo) rows.getItemAtPosition(last)).url);
        rows.performItemClick(rows.getChildAt(last), last, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.uc.antsplayer.activity.BrowserActivity", started.getComponent().getClassName());
        assertEquals("http://open.example/", started.getStringExtra("com.uc.antsplayer.BrowserActivity.goto"));
        // Opening a bookmark also finishes the list screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deletingAFolderDeletesWhatItHoldsAndReAddRenames() {
        BookmarkInfo folder = manager.addFolder("Old", BookmarkInfo.ROOT_ID);
        BookmarkInfo inner = manager.addFolder("Inner", folder.id);
        // The bookmark is first saved with its URL as its name.
        manager.addBookmark("http://deep.example/", "http://deep.example/", inner.id);

        // The browser renames a bookmark saved under its url once the page title arrives.
        manager.reAddToFav("Deep", "http://deep.example/", inner.id);
        assertEquals("Deep", manager.queryBookmarkInfoByUrl("http://deep.example/").name);

        List<BookmarkInfo> one = new ArrayList<BookmarkInfo>();
        one.add(folder);
        // Deleting the outer folder must remove the inner folder and the bookmark it holds.
        manager.deleteBookmark(one);
        assertNull(manager.queryBookmarkInfoById(inner.id));
        assertFalse(manager.isUrlExist("http://deep.example/"));
        // Runs any tasks queued on the main looper before the test ends.
        ShadowLooper.idleMainLooper();
    }
}
