/*
 * Dialog-styled activity that shows a download message passed in the "message" extra, under a
 * download title with the left button hidden; the positive button only closes it with a fade-out.
 * An empty or missing message is not set.
 */
package com.uc.antsplayer.download;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.uc.antsplayer.R;
import com.uc.antsplayer.common.ui.CommonDialogActivity;

public class DownloadAlertDialog extends CommonDialogActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			String message = intent.getStringExtra("message");
			if (!TextUtils.isEmpty(message)) {
				setMessageText(message, true);
			}
			setTitle(R.string.download);
			setButtonVisibility(R.id.common_btn_left, false);
		}
		setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, android.R.anim.fade_out);
			}
		});
	}

}
