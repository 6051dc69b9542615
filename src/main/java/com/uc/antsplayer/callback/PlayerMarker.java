package com.uc.antsplayer.callback;

/**
 * 标记接口
 */
public interface PlayerMarker {

}
