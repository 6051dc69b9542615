/*
 * A full-screen list page made of a title bar, a RecommendView list, an empty-state image and an
 * import-bookmark row. updateContent switches it to history (type 1) or favorites (type 2), and
 * showClassify switches it to one category in mode 0; all three modes go through
 * RecommendView.setDataMode. The list's load listener toggles the import row, and the title bar's
 * back button hides the whole view.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.uc.antsplayer.R;
import com.uc.antsplayer.common.ui.CommonTitleBar;

public class NavigateListView extends RelativeLayout implements View.OnClickListener {
    private CommonTitleBar titleBar;
    private RecommendView recommendView;
    private View importBookmarkView;
    private ImageView emptyView;


    public NavigateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void initViews() {
        inflate(getContext(), R.layout.view_navigate_list, this);
        titleBar = (CommonTitleBar) findViewById(R.id.navi_list_title_bar);
        titleBar.setOnBackListener(this);
        recommendView = (RecommendView) findViewById(R.id.classify_recommend_list);
        importBookmarkView = findViewById(R.id.import_bookmark_rl);
        emptyView = (ImageView) findViewById(R.id.list_empty_view);
        // The import-bookmark row shows on a load failure and hides on complete.
        recommendView.setCompleteListener(new LogoCompleteListener() {
            @Override
            public void onLoadFailed() {
                importBookmarkView.setVisibility(View.VISIBLE);
            }

            @Override
            public void complete() {
                importBookmarkView.setVisibility(View.GONE);
            }
        });


        setBackgroundColor(getResources().getColor(R.color.session_line_bg));
    }

    public void setEditMode(boolean isEditMode) {
        titleBar.setEditMode(isEditMode);
    }

    /**
     * Type 1 sets the history title and 2 the favorites title; any other type keeps the previous
     * title but is still passed to setDataMode.
     */
    public void updateContent(int type) {
        if (type == 1) {
            titleBar.setTitle(getResources().getString(R.string.history));
        } else if (type == 2) {
            titleBar.setTitle(getResources().getString(R.string.favorite));
        }

        // A true result is treated as an empty list: type 2 gets the bookmark image and every
        // other type the history image.
        if (recommendView.setDataMode(type)) {
            //设置为空结果显示
            if (type == 2){
                emptyView.setImageResource(R.drawable.empty_icon_bookmark);
            } else {
                emptyView.setImageResource(R.drawable.empty_icon_history);
            }
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * Lists the sites of a category tapped in the category grid, loaded from the cache or server.
     */
    public void showClassify(LogoCategory category) {
        titleBar.setTitle(category.title);
        recommendView.category = category;
        // The empty image is hidden without checking the setDataMode result, unlike in
        // updateContent.
        emptyView.setVisibility(GONE);
        recommendView.setDataMode(0);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back button is handled; it hides this view, leaving it in the
        // layout.
        if(v.getId() == R.id.common_img_back){
            setVisibility(View.GONE);
        }
    }
}
