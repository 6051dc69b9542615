/*
 * Dialog activity telling the user that the network changed during a download, with the middle
 * button relabeled "download". The positive and negative buttons both just finish with a fade-out,
 * so neither choice changes any download state here. The texts are set only when a launching
 * intent is present.
 */
package com.uc.antsplayer.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.uc.antsplayer.R;
import com.uc.antsplayer.common.ui.CommonDialogActivity;

public class DownloadNetChangeDialog extends CommonDialogActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		if (data != null) {
			setTitle(R.string.tips);
			setMessage(R.string.net_changed_when_downloading);
			setButtonText(R.id.common_btn_middle, R.string.download);
		}
		setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, android.R.anim.fade_out);
			}
		});

		setNegativeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			finish();
			overridePendingTransition(0, android.R.anim.fade_out);
			}
		});
	}


}
