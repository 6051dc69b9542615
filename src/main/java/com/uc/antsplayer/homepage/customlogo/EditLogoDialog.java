/*
 * Shows a dialog for renaming one LogoItem2 and, on confirm, writes the edited title back into
 * that same item, then saves the adapter's whole list through LogoManager when an adapter was
 * supplied. show builds the dialog and fills both fields. A shared text watcher keeps the confirm
 * button enabled only while both trimmed fields are non-empty. The confirm click runs
 * applyModification, which filters the title and runs several HashUtils checks on the url,
 * stopping with a toast at the first failure. The view fields are reassigned on every show call,
 * so one instance serves only the dialog shown last.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.common.ui.CommonDialog;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.HashUtils;
import com.uc.antsplayer.utils.ToastUtils;

public class EditLogoDialog {
    private Context context;
    /**
     * 标题编辑控件
     */
    private EditText titleEdit;
    /**
     * 链接编辑控件
     */
    private EditText urlEdit;
    /**
     * 确定按钮
     */
    private TextView confirmView;
    /**
     * 取消按钮
     */
    private TextView cancelView;

    /**
     * Source of the full list handed to LogoManager after an accepted edit; it stays null until
     * setAdapter is called.
     */
    private EditLogoAdapter adapter;

    public EditLogoDialog(Context context) {
        this.context = context;
    }



    /**
     * TextWatcher监听器
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Reads both fields rather than s, so a change in either field re-checks the pair; for
            // example, a title of "  " trims to empty and disables confirm.
            String title = titleEdit.getText().toString();
            String url = urlEdit.getText().toString();
            if(!TextUtils.isEmpty(title))
            {
                title = title.trim();
            }
            if(!TextUtils.isEmpty(url))
            {
                url = url.trim();
            }

            // 标题不为空 且 地址不为空
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                confirmView.setEnabled(true);
            } else {
                confirmView.setEnabled(false);
            }
        }

    };

    /**
     * 处理编辑收藏
     */
    private void applyModification(LogoItem2 logo) {

        // The title is trimmed and then filtered, while the url is only trimmed.
        String title = HashUtils.filterTitle(titleEdit.getText().toString().trim());
        String url = urlEdit.getText().toString().trim();

        boolean isContainAllSpecialChar = HashUtils.isAllSpecialChar(title);
        boolean isContainSpecialChar = HashUtils.containsSpecialChar(title);

        // With these three values, the edit is rejected here only when the filtered title is empty
        // and neither special-character check reports a match.
        if (TextUtils.equals("", title) && !isContainAllSpecialChar && !isContainSpecialChar) {
            ToastUtils.getInstance().show(R.string.menu_modify_favorite_failed_all_spec_char);
            return;
        }


        // Every url check shows the same toast and returns before any field is written, so a
        // rejected edit leaves logo unchanged.
        if (HashUtils.isUnsupportedScheme(url)) {
            ToastUtils.getInstance().show(R.string.menu_modify_favorite_failed_illegalChar);
            return;
        }

        if (!HashUtils.hasValidChars(url)) {
            ToastUtils.getInstance().show(R.string.menu_modify_favorite_failed_illegalChar);
            return;
        }

        if (HashUtils.isActionUrl(url)) {
            ToastUtils.getInstance().show(R.string.menu_modify_favorite_failed_illegalChar);
            return;
        }

        if (HashUtils.isInternalPage(url)) {
            ToastUtils.getInstance().show(R.string.menu_modify_favorite_failed_illegalChar);
            return;
        }

        if (!HashUtils.isValidUrl(url)) {
            ToastUtils.getInstance().show(R.string.menu_modify_favorite_failed_illegalChar);
            return;
        }

        // The item is changed in place. Without setAdapter nothing is persisted; with it, the
        // adapter's list (without the add cell) is passed to replaceAllLogos.
        logo.title = title;
        logo.url = url;

        if(adapter!=null) {
            LogoManager.getInstance().replaceAllLogos(adapter.getLogoList());
            ConfigManager.getInstance().setLogoChanged(true);
        }


    }

    /**
     * Precondition: logo.title must be non-null, because its length places the cursor; the dialog
     * edits this same logo object.
     */
    public void show(final LogoItem2 logo)
    {
        final CommonDialog dialog = new CommonDialog(context);

        dialog.setBottomLayout(R.layout.view_bottom_bar);
        // 设置Title布局
        dialog.setTitleBarLayout(R.layout.view_title);
        // 设置提示信息布局
        dialog.setContentLayout(R.layout.view_edit_logo_center);

        titleEdit = ((EditText) dialog.findViewById(R.id.et_title));

        urlEdit = ((EditText) dialog.findViewById(R.id.et_url));

        // tv_add is the confirm button; its label becomes the modify string, and the same view is
        // fetched again below as confirmView.
        TextView modifyView = ((TextView) dialog.findViewById(R.id.tv_add));
        modifyView.setText(R.string.modify);

        titleEdit.setText(logo.title);

        urlEdit.setText(logo.url);
        // The url field is disabled, so only the title can change here, yet applyModification
        // still validates the url it holds.
        urlEdit.setEnabled(false);

        titleEdit.setSelection(logo.title.length());

        // The listeners are attached after setText, so the initial fill does not run the watcher,
        // which uses confirmView before it is assigned below.
        titleEdit.addTextChangedListener(textWatcher);

        urlEdit.addTextChangedListener(textWatcher);

        confirmView = (TextView) dialog.findViewById(R.id.tv_add);
        cancelView = (TextView) dialog.findViewById(R.id.tv_cancel);

        // 取消按钮
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 完成按钮
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes even when applyModification rejected the edit and only showed
                // a toast.
                applyModification(logo);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void setAdapter(EditLogoAdapter adapter) {
        this.adapter=adapter;
    }

}
