package com.uc.antsplayer.common.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.uc.antsplayer.R;

/**
 * The "also delete the files" row added to the delete dialog of the download list. A tap anywhere
 * on the row toggles the check box.
 */
public class DialogContentView extends LinearLayout {

    private CommonCheckBox1 deleteFileCheck;

    public DialogContentView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.common_dialog_padding), 0, 0);
        LayoutInflater.from(context).inflate(R.layout.common_dialog_content_view, this);
        deleteFileCheck = (CommonCheckBox1) findViewById(R.id.common_cb_delete_file);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFileCheck.setChecked(!deleteFileCheck.isChecked());
            }
        });
    }

    public boolean isDeleteFileChecked() {
        return deleteFileCheck.isChecked();
    }
}
