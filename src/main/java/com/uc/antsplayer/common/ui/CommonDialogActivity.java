package com.uc.antsplayer.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.uc.antsplayer.R;

/**
 * An activity that looks like CommonDialog (same layout), for prompts raised where no dialog
 * window can be shown. Positive is common_btn_middle, negative common_btn_left; each closes the
 * activity until a listener is set.
 */
public class CommonDialogActivity extends Activity {

    private TextView titleText;
    private TextView messageText;
    private CommonBottomBar2 bottomBar;

    private final View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog);
        titleText = (TextView) findViewById(R.id.common_txt_title);
        messageText = (TextView) findViewById(R.id.common_txt_content);
        bottomBar = (CommonBottomBar2) findViewById(R.id.common_btn_bar);
        bottomBar.getButtonOK().setOnClickListener(finishListener);
        bottomBar.getButtonCancel().setOnClickListener(finishListener);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        titleText.setText(titleId);
    }

    public void setMessage(int messageId) {
        messageText.setText(messageId);
    }

    /**
     * Sets the message and shows it (true) or hides it (false).
     */
    public void setMessageText(String message, boolean visible) {
        messageText.setText(message);
        messageText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonVisibility(int buttonId, boolean visible) {
        findViewById(buttonId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonText(int buttonId, int textId) {
        ((TextView) findViewById(buttonId)).setText(textId);
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        bottomBar.getButtonOK().setOnClickListener(listener);
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        bottomBar.getButtonCancel().setOnClickListener(listener);
    }
}
