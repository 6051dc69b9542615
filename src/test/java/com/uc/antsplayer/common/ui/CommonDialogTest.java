/*
 * Checks CommonDialog's text and button behaviour on a plain Robolectric activity. The
 * constructor's title and message go into the title and content views, setOkButton relabels the
 * middle button and attaches a listener, and the right button is hidden. Clicking OK with its own
 * listener counts the click but leaves the dialog open, while the left button still dismisses it.
 */
package com.uc.antsplayer.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.uc.antsplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void showsTextAndButtonsRunListenersOrDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final CommonDialog dialog = new CommonDialog(activity, "Exit", "Leave the browser?");
        // A one-element array lets the anonymous listener change a count held by the test method.
        final int[] okClicks = {0};
        dialog.setOkButton("Yes", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okClicks[0]++;
            }
        });
        dialog.show();

        assertEquals("Exit", ((TextView) dialog.findViewById(R.id.common_txt_title)).getText().toString());
        assertEquals("Leave the browser?", ((TextView) dialog.findViewById(R.id.common_txt_content)).getText().toString());
        TextView ok = (TextView) dialog.findViewById(R.id.common_btn_middle);
        assertEquals("Yes", ok.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.common_btn_right).getVisibility());

        // A listener set on OK replaces the default dismiss: the dialog stays open.
        ok.performClick();
        // Runs anything the click posted before the state is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, okClicks[0]);
        assertTrue(dialog.isShowing());

        // Cancel still has its default listener and closes the dialog.
        dialog.findViewById(R.id.common_btn_left).performClick();
        // Lets the dismiss finish before isShowing is read.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
