package com.uc.antsplayer.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.base.ForeverBaseActivity;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.ToastUtils;

/**
 * Feedback form: content and an optional contact, sent by FeedbackSender on a worker thread. The
 * page menus pass the page (and link) address as extra "url"; it is sent along with the content.
 */
public class FeedBackActivity extends ForeverBaseActivity implements View.OnClickListener, FeedbackCallback {
    private EditText contentEdit;
    private EditText contactEdit;
    private String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        contentEdit = (EditText) findViewById(R.id.et_feedback_content);
        contactEdit = (EditText) findViewById(R.id.et_feedback_contact);
        pageUrl = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(pageUrl)) {
            TextView urlText = (TextView) findViewById(R.id.tv_feedback_url);
            urlText.setText(pageUrl);
            urlText.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_feedback_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.getInstance().showToast(R.string.feedback_empty);
            return;
        }
        if (!TextUtils.isEmpty(pageUrl)) {
            content = content + "\n" + pageUrl;
        }
        v.setEnabled(false);
        // FeedbackSender encodes the contact without a null check, so an empty one is passed as "".
        ThreadManager.execute(new FeedbackSender(content, contactEdit.getText().toString().trim(), this));
    }

    @Override
    public void onResult(final String resultStr) {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("error".equals(resultStr)) {
                    findViewById(R.id.btn_feedback_submit).setEnabled(true);
                    ToastUtils.getInstance().showToast(R.string.feedback_failed);
                } else {
                    ToastUtils.getInstance().showToast(R.string.feedback_sent);
                    finish();
                }
            }
        });
    }
}
