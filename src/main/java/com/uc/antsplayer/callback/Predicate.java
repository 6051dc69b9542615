package com.uc.antsplayer.callback;

/**
 * 断言接口，定义条件检查的标准方法
 */
public interface Predicate {

    /**
     * 测试条件是否满足
     *
     * @return 如果条件满足返回true，否则返回false
     */
    boolean test();

}
