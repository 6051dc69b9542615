package com.uc.antsplayer.callback;

import com.uc.business.search.view.QuickInputView;

/**
 * 搜索栏宿主接口，定义搜索栏的显示、定位和用户交互操作
 */
public interface SearchBarHost {

    /** 按当前屏幕宽度重新排布各栏 */
    void refreshLayout();

    /**
     * 设置输入监听器
     *
     * @param listener 输入监听器
     */
    void setInputListener(QuickInputView.InputListener listener);

    /** 显示并淡入 */
    void fadeIn();

    /**
     * 获取顶部边距
     *
     * @return 顶部边距像素值
     */
    int getTopMargin();

    /**
     * 设置顶部边距
     *
     * @param margin 顶部边距值（像素）
     */
    void setTopMargin(int margin);

    /**
     * 设置组件的可见性
     *
     * @param visibility 可见性标志，如 VISIBLE、INVISIBLE 或 GONE
     */
    void setVisibility(int visibility);

}
