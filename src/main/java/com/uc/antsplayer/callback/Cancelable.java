/*
 * One no-argument hook that asks the implementer to cancel its operation.
 */
package com.uc.antsplayer.callback;

public interface Cancelable {

    /**
     * 取消操作
     */
    void cancel();

}
