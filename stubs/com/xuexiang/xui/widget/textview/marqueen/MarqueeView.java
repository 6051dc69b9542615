// Stand-in for XUI's MarqueeView (com.xuexiang.xui.widget.textview.marqueen), which no Maven
// registry serves: a ViewFlipper that shows one view per item of its MarqueeFactory and cycles
// through them while flipping. Only the members the app calls, plus the layout constructor.
package com.xuexiang.xui.widget.textview.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

public class MarqueeView extends ViewFlipper {
    private MarqueeFactory<? extends View, ?> factory;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
    }

    public void setMarqueeFactory(MarqueeFactory<? extends View, ?> factory) {
        this.factory = factory;
        factory.attachedToMarqueeView(this);
    }

    void refreshChildViews() {
        removeAllViews();
        if (factory == null) {
            return;
        }
        for (MarqueeFactory.ViewHolder<? extends View, ?> holder : factory.getHolders()) {
            addView(holder.mMarqueeView);
        }
    }
}
