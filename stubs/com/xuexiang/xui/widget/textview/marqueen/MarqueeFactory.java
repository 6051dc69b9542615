// Stand-in for XUI's MarqueeFactory (com.xuexiang.xui.widget.textview.marqueen), which no Maven
// registry serves: only the members the app calls. It turns each data item into a view for
// MarqueeView and reports taps on those views.
package com.xuexiang.xui.widget.textview.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class MarqueeFactory<T extends View, E> {
    protected Context mContext;
    private final List<ViewHolder<T, E>> holders = new ArrayList<>();
    private OnItemClickListener<T, E> onItemClickListener;
    private MarqueeView marqueeView;

    public MarqueeFactory(Context context) {
        mContext = context;
    }

    public abstract T generateMarqueeItemView(E data);

    public void setData(List<E> datas) {
        holders.clear();
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                final ViewHolder<T, E> holder = new ViewHolder<>(generateMarqueeItemView(datas.get(i)), datas.get(i), i);
                holder.mMarqueeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(v, holder);
                        }
                    }
                });
                holders.add(holder);
            }
        }
        if (marqueeView != null) {
            marqueeView.refreshChildViews();
        }
    }

    public void setOnItemClickListener(OnItemClickListener<T, E> listener) {
        onItemClickListener = listener;
    }

    List<ViewHolder<T, E>> getHolders() {
        return holders;
    }

    void attachedToMarqueeView(MarqueeView view) {
        marqueeView = view;
        view.refreshChildViews();
    }

    public interface OnItemClickListener<V extends View, E> {
        void onItemClick(View view, ViewHolder<V, E> holder);
    }

    public static class ViewHolder<V extends View, E> {
        public V mMarqueeView;
        public E data;
        public int position;

        public ViewHolder(V view, E data, int position) {
            this.mMarqueeView = view;
            this.data = data;
            this.position = position;
        }
    }
}
