/*
 * Sends one feedback message through FeedbackSender to the stub server, then checks both the reply
 * handed to the callback and the record the server kept. run() is called on the test thread and
 * the reply is read as soon as it returns, so the callback is expected to have fired by then,
 * without any polling.
 */
package com.uc.antsplayer.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uc.antsplayer.setting.FeedbackCallback;
import com.uc.antsplayer.setting.FeedbackSender;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import server.StubServer;

/** Feedback: the sender's text and contact reach the server, which keeps them and answers success. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void feedbackIsStoredAndAnswered() throws Exception {
        // A one-element array lets the anonymous callback hand its reply back, since a captured
        // local must be effectively final.
        final String[] result = new String[1];
        new FeedbackSender("页面打不开 & 卡顿", "qq 123", new FeedbackCallback() {
            @Override
            public void onResult(String resultStr) {
                result[0] = resultStr;
            }
        }).run();

        // The reply is checked as raw text, so this match depends on the exact form "code":0 with
        // no spaces.
        assertTrue(result[0].contains("\"code\":0"));
        List<Map<String, Object>> stored = StubServer.feedback();
        // The newest entry is read, because other tests in the same run can leave their own
        // feedback in the server's list.
        Map<String, Object> last = stored.get(stored.size() - 1);
        assertEquals("页面打不开 & 卡顿", last.get("content"));
        assertEquals("qq 123", last.get("contact"));
    }
}
