/*
 * Holds a serializable update record that CheckVersionTask fills and sends as the message object
 * for the optional-update and forced-update codes.
 */
package com.uc.antsplayer.update;

import com.uc.antsplayer.callback.Predicate;

import java.io.Serializable;

/**
 * Function ：保存从服务器端检查得到的更新信息
 *
 */
public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 8161139491812661972L;

	/**
	 * 版本号
	 */
	public String version;

	/**
	 * 下载地址
	 */
	public String url;

	/**
	 * md5值
	 */
	public String md5;

	/**
	 * 更新描述
	 */
	public String description;

	/**
	 * 是否自动检查
	 */
	public boolean isAutoCheck;

	/**
	 * 当前是否是主页
	 */
	public Predicate isHome;
}
