/*
 * Keeps pages at index 0: addPage inserts beneath existing children, and removePage drops index 0
 * only when a child exists.
 */
package com.uc.antsplayer.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 
 * 具体内容的容器类
 */
public class ContentFrame extends RelativeLayout {
	public ContentFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void addPage(TabPage page) {
		addView(page.getView(), 0);
	}

	public void removePage() {
		if (getChildCount() > 0) {
			removeViewAt(0);
		}
	}
}
