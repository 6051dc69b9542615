/*
 * Shows LogoItem2 entries as RecommendItem views. newView always creates a new RecommendItem, and
 * bindView casts the view back to RecommendItem and passes the item to bindLogo.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.uc.antsplayer.base.BaseAdapter2;

public class LogoAdapter extends BaseAdapter2<LogoItem2> {
    public LogoAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(View view,int position, LogoItem2 logoItem) {
        ((RecommendItem) view).bindLogo(logoItem);
    }

    @Override
    public View newView(Context context, LogoItem2 logoItem, ViewGroup viewGroup,int position) {
        return new RecommendItem(context);
    }
}
