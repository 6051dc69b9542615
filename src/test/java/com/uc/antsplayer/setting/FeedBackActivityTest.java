/*
 * Fills in the form of a FeedBackActivity opened with a page "url" extra, submits it, and checks
 * that the activity finishes and that the stub server stored the message. The wait is a
 * hand-written loop: it idles the main looper every 20 ms until the activity is finishing or 15
 * seconds pass. isFinishing is then asserted, so a timeout fails there rather than inside the
 * loop.
 */
package com.uc.antsplayer.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.uc.antsplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import server.StubServer;

/** The feedback form from a page menu: text, contact and the page address reach the feedback host. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void feedbackReachesTheServerAndClosesTheForm() throws Exception {
        StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class)
                .putExtra("url", "http://page.example/a");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText("广告遮挡内容");
        ((EditText) activity.findViewById(R.id.et_feedback_contact)).setText("qq 42");

        activity.findViewById(R.id.btn_feedback_submit).performClick();
        long deadline = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertTrue(activity.isFinishing());
        List<Map<String, Object>> stored = StubServer.feedback();
        Map<String, Object> last = stored.get(stored.size() - 1);
        // The stored content is the typed text, then a newline, then the page address from the
        // intent extra; the contact is sent as typed.
        assertEquals("广告遮挡内容\nhttp://page.example/a", last.get("content"));
        assertEquals("qq 42", last.get("contact"));
    }
}
