package com.uc.antsplayer.homepage.customlogo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.Cancelable;
import com.uc.antsplayer.callback.LayoutCallback;
import com.uc.antsplayer.common.ui.DragGridView;
import com.uc.antsplayer.manager.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit mode of the home logos (R.id.editlogo_view in the browser layout). It shows the logos in a
 * DragGridView to reorder, delete (badge) and rename (tap, EditLogoDialog), ends with an add cell
 * that opens the CustomNaviView add panel, and on exit saves a changed list through
 * LogoManager.replaceAllLogos to files/logo_config.
 */
public class EditLogoView extends RelativeLayout implements LayoutCallback, LogoActionListener, Cancelable {
    private DragGridView gridView;
    private CustomNaviView naviView;
    private EditLogoAdapter adapter;
    private boolean editing;
    private boolean fullScreen;

    public EditLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_edit_logo, this);
        gridView = (DragGridView) findViewById(R.id.edit_logo_grid);
        naviView = (CustomNaviView) findViewById(R.id.custom_navi_view);
        naviView.setHideView(gridView);
        naviView.setEditLogoCallback(this);
        findViewById(R.id.edit_logo_done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogoItem2 item = adapter.getItem(position);
                if (item != null && !"添加".equals(item.title)) {
                    EditLogoDialog dialog = new EditLogoDialog(getContext());
                    dialog.setAdapter(adapter);
                    dialog.show(item);
                }
            }
        });
        // Sites added from the add panel join the edited list, after the cells as arranged so far.
        LogoManager.getInstance().addListener(new LogoResultListener() {
            @Override
            public void onResult(final boolean added) {
                ThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (editing && adapter != null) {
                            if (added) {
                                List<LogoItem2> logos = adapter.getLogoList();
                                for (LogoItem2 logo : LogoManager.getInstance().getLogos()) {
                                    if (!logos.contains(logo)) {
                                        logos.add(logo);
                                    }
                                }
                                adapter.setLogos(withAddCell(logos));
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });
        setVisibility(GONE);
    }

    private static List<LogoItem2> withAddCell(List<LogoItem2> logos) {
        LogoItem2 addItem = new LogoItem2();
        addItem.title = "添加";
        logos.add(addItem);
        return logos;
    }

    /**
     * Enters edit mode. openAddPanel opens the add panel at once (the home add tile below 20 logos, the
     * no-logo tip); backing out of a panel opened that way leaves edit mode too.
     */
    @Override
    public void enterEditMode(int width, int height, RelativeLayout layout, boolean glide, boolean openAddPanel) {
        if (!editing) {
            editing = true;
            adapter = new EditLogoAdapter(getContext(), withAddCell(new ArrayList<>(LogoManager.getInstance().getLogos())), this, gridView);
            gridView.setAdapter(adapter);
            gridView.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        }
        if (openAddPanel) {
            naviView.setIsAddLogo(true);
            naviView.show();
            gridView.setVisibility(GONE);
        }
    }

    @Override
    public void onReset() {
        exitEditMode();
    }

    /**
     * The add cell of the edit grid.
     */
    @Override
    public void onAddClick() {
        naviView.setIsAddLogo(false);
        naviView.show();
        gridView.setVisibility(GONE);
    }

    /**
     * A cell was deleted.
     */
    @Override
    public void onItemRemoved() {
    }

    /**
     * Back from an add panel that edit mode was entered for.
     */
    @Override
    public void cancel() {
        exitEditMode();
    }

    public boolean isEditing() {
        return editing;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void exitEditMode() {
        if (editing && adapter != null && adapter.isChanged()) {
            LogoManager.getInstance().replaceAllLogos(adapter.getLogoList());
        }
        editing = false;
        naviView.setVisibility(GONE);
        findViewById(R.id.view_navigate_list).setVisibility(GONE);
        findViewById(R.id.preview_view).setVisibility(GONE);
        setVisibility(GONE);
    }
}
