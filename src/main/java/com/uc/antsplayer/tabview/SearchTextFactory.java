/*
 * Supplies the views for the home search marquee: each hint string is placed in its own TextView
 * inflated from the search box text layout.
 */
package com.uc.antsplayer.tabview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.xuexiang.xui.widget.textview.marqueen.MarqueeFactory;

public class SearchTextFactory extends MarqueeFactory<TextView, String> {
    private LayoutInflater mInflater;

    public SearchTextFactory(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public TextView generateMarqueeItemView(String data) {
        // With a null parent, the layout params of the layout's root are not applied; the marquee
        // lays the item out itself.
        TextView itemView = (TextView) mInflater.inflate(R.layout.search_box_text, null);
        itemView.setText(data);
        return itemView;
    }
}
