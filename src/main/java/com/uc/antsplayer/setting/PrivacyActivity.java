/*
 * Picks the user agreement or the privacy policy from the "type" extra, sets the matching title
 * and loads the whole raw text into the content view. readRaw reads the resource fully into memory
 * and decodes it as UTF-8.
 */
package com.uc.antsplayer.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.base.ForeverBaseActivity;
import com.uc.antsplayer.common.ui.CommonTitleBar;
import com.uc.antsplayer.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the user agreement (extra "type" = "user") or the privacy policy (any other type) from
 * the app's raw resources.
 */
public class PrivacyActivity extends ForeverBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // A missing extra reads as null, which selects the privacy policy.
        boolean user = "user".equals(getIntent().getStringExtra("type"));
        ((CommonTitleBar) findViewById(R.id.title_bar)).setTitle(user ? R.string.privacy_user_title : R.string.privacy_policy_title);
        ((TextView) findViewById(R.id.tv_privacy_content)).setText(readRaw(user ? R.raw.user_agreement : R.raw.privacy_policy));
    }

    private String readRaw(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoding once, after all bytes are collected, keeps a multi-byte UTF-8 character
            // from being split at a 4096-byte buffer boundary.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.error(e);
            // On a read failure the screen shows empty text.
            return "";
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Logger.error(e);
            }
        }
    }
}
