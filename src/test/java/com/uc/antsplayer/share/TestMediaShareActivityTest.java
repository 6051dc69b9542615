package com.uc.antsplayer.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uc.antsplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestMediaShareActivityTest {

    @Test
    public void shareScreenOpensWithContentPageOfSchema() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        TestMediaShareActivity.launch(app, 7780000259L, new ShareParams(""));
        assertNull(shadowOf(app).getNextStartedActivity());

        TestMediaShareActivity.launch(app, 7780000259L, new ShareParams("ksad://content/item?id=1"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(7780000259L, started.getLongExtra("posId", 0));
        TestMediaShareActivity activity = Robolectric.buildActivity(TestMediaShareActivity.class, started).setup().get();
        ViewGroup container = activity.findViewById(R.id.container);
        assertEquals("ksad://content/item?id=1", ((TextView) container.getChildAt(0)).getText().toString());
    }
}
