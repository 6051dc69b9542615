/*
 * Builds the home logo grid from a list of logos. Each entry becomes a LogoItem tile one fifth of
 * the screen wide, and one more tile titled 添加 is appended at the end. Tiles take the parent
 * layout, the edit delegate and the night-mode alpha when they are created. setIEditLogo and
 * setNightMode also push their new value to the tiles already present.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.callback.LayoutCallback;
import com.uc.antsplayer.utils.DensityUtils;

import java.util.List;

/**
 * The home page's logo grid: one LogoItem tile per logo, five to a row, followed by the "添加"
 * tile that opens the logo editor.
 */
public class HomeLogoView extends GridLayout {
    private static final int COLUMNS = 5;
    private static int iconPxSize;
    private RelativeLayout parentLayout;
    private LayoutCallback editLogo;
    private boolean nightMode;
    private boolean logoLongClick;

    public HomeLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(COLUMNS);
    }

    /**
     * Side of the square tile icon in px (40dp).
     */
    public static int getIconPxSize() {
        // Zero means the size has not been computed yet. The value is kept in a static field, so
        // every instance shares it after the first call.
        if (iconPxSize == 0) {
            iconPxSize = DensityUtils.dip2px(ForEverApp.getAppContext(), 40);
        }
        return iconPxSize;
    }

    public void setParentLayout(RelativeLayout parentLayout) {
        this.parentLayout = parentLayout;
    }

    public void setIEditLogo(LayoutCallback editLogo) {
        this.editLogo = editLogo;
        for (int i = 0; i < getChildCount(); i++) {
            ((LogoItem) getChildAt(i)).setEditLogoDelegate(editLogo);
        }
    }

    public void setIsLogoLongClick(boolean logoLongClick) {
        this.logoLongClick = logoLongClick;
    }

    /**
     * Rebuilds every tile from scratch. On a 1080px-wide screen each tile is 1080 / 5 = 216px
     * wide. An empty list leaves only the add tile.
     */
    public void setLogos(List<LogoItem2> logos) {
        removeAllViews();
        int tileWidth = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        for (LogoItem2 logo : logos) {
            addTile(logo, tileWidth);
        }
        LogoItem2 addItem = new LogoItem2();
        addItem.title = "添加";
        addTile(addItem, tileWidth);
    }

    private void addTile(LogoItem2 logo, int tileWidth) {
        LogoItem tile = new LogoItem(getContext(), null);
        // Tiles capture parentLayout when they are built and it is never pushed to existing tiles,
        // so setParentLayout must be called before setLogos.
        tile.setLayoutRefs(parentLayout, this);
        tile.setEditLogoDelegate(editLogo);
        tile.bindItem(logo);
        tile.setSelectedAlpha(nightMode);
        LayoutParams params = new LayoutParams();
        params.width = tileWidth;
        addView(tile, params);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        for (int i = 0; i < getChildCount(); i++) {
            ((LogoItem) getChildAt(i)).setSelectedAlpha(nightMode);
        }
    }
}
