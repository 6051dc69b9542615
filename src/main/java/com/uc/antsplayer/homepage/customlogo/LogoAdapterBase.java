/*
 * Adapts LogoCategory entries for a list, starting with no data; each row is a new ClassifyItem
 * made from the parent's context and filled by its bind method.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.uc.antsplayer.base.BaseAdapter2;

public class LogoAdapterBase extends BaseAdapter2<LogoCategory> {
    protected LogoAdapterBase() {
        super(null);
    }

    @Override
    public void bindView(View view, int position, LogoCategory category) {
        ((ClassifyItem) view).bind(category);
    }

    @Override
    public View newView(Context context, LogoCategory category, ViewGroup viewGroup, int position) {
        return new ClassifyItem(viewGroup.getContext());
    }
}
