/*
 * Keeps the app's settings in one process-wide singleton. loadAll() reads a set of values into
 * fields, and the matching getters then return those cached fields, while many other getters read
 * ConfigWrapper afresh on each call. Setters write to ConfigWrapper and call commit(); where a
 * setter has a cached field or a listener notification, both happen only when commit() returns
 * true. Night mode, eye mode, full screen and screen lock are also written to the multi-process
 * "config" SharedPreferences, and three of them send app-wide broadcasts. Registered StatListeners
 * receive each change as a key plus a value, and the notify methods send one-off events through
 * the same channel.
 */
package com.uc.antsplayer.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.base.config.ConfigKeys;
import com.uc.antsplayer.callback.StatListener;
import com.uc.antsplayer.utils.ConfigWrapper;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.NightModeManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 配置管理类
 */
public class ConfigManager {

	/**
	 * volatile makes the double-checked locking in getInstance() see a fully built object.
	 */
	private static volatile ConfigManager instance;
	/**
	 * Cached copies filled by loadAll(). Until loadAll() runs, the cached getters return these
	 * initial values rather than the stored ones.
	 */
	private int imageMode = 0;
	private int fontSize = 0;
	private boolean adBlockEnabled = true;
	private int toolbarPosition = 0;
	private int searchEngine = 3;
	private boolean nightMode = false;
	private int eyeMode = 1; // 护眼模式
	private boolean fullScreen = false;
	private boolean screenLock = false;
	private boolean openThirdPartyApp = false;
	private int uaType = 0; //UA类型
	/**
	 * Copy-on-write, so a listener may add or remove listeners during a notification loop without
	 * a ConcurrentModificationException. Each loop sees the list as it was when iteration began.
	 */
	private CopyOnWriteArrayList<StatListener> listeners = new CopyOnWriteArrayList<>();

	private ConfigManager() {

	}

	/**
	 * Reads the image mode as an int. If that read throws, the key is read as a boolean instead:
	 * false maps to mode 2, and true or a missing key keeps 0. Example: a stored boolean false
	 * yields 2.
	 */
	private final int loadImageMode() {
		int imageMode = 0;
		try {
			imageMode = ConfigWrapper.getInt("ENABLE_IMG", 0);
		} catch (Exception e) {
			// 旧版本以布尔值保存
			boolean enableImgMode = ConfigWrapper.getBoolean("ENABLE_IMG",
					true);
			if (!enableImgMode) { //不显示图片
				imageMode = 2;
			}
		}
		return imageMode;
	}

	private final int loadFontSize() {
		return ConfigWrapper.getInt("FONT_SIZE", 0);
	}

	private final boolean loadAdBlockEnabled() {
		return ConfigWrapper.getBoolean("ENABLE_AD_BLOCK", true);
	}

	/**
	 * Reads the store on every call, with a default of 3. getSearchEngineValue() returns the
	 * cached copy, which loadAll() fills from here.
	 */
	public final int getSearchEngine() {
		return ConfigWrapper.getInt("SEARCH_ENGINE", 3);
	}

	/**
	 * 加载UA类型
	 * @return
	 */
	private final int loadUaType() {
		return ConfigWrapper.getInt("UA_TYPE", 0);
	}

	/**
	 * Reads the "config" SharedPreferences, not ConfigWrapper. It also assigns the field as a side
	 * effect before returning the value.
	 */
	private boolean loadNightMode() {
		nightMode = ForEverApp.getInstance().getSharedPreferences("config", Context.MODE_MULTI_PROCESS).getBoolean(
				"ENABLE_NIGHT_MODE", false);
		return nightMode;
	}

	/**
	 * The default is 1 when EYE_MODE was never written. setEyeMode() compares new values against
	 * this cached value.
	 */
	private int loadEyeMode() {
		eyeMode = ForEverApp.getInstance().getSharedPreferences("config", Context.MODE_MULTI_PROCESS).getInt(
				"EYE_MODE", 1);
		return eyeMode;
	}

	/**
	 * Toolbar position is not read from storage, so loadAll() always caches 0.
	 */
	private final int getDefaultToolbarPosition() {
		return 0;
	}

	private boolean loadFullScreen() {
		fullScreen = ForEverApp.getInstance().getSharedPreferences("config", Context.MODE_MULTI_PROCESS).getBoolean(
				"ENABLE_FULL_SCREEN", false);
		return fullScreen;
	}

	private boolean loadScreenLock() {
		screenLock = ForEverApp.getInstance().getSharedPreferences("config", Context.MODE_MULTI_PROCESS).getBoolean(
				"ENABLE_SCREEN_LOCK", false);
		return screenLock;
	}

	/**
	 * 加载启用第三方应用打开设置
	 * @return
	 */
	private final boolean loadOpenThirdPartyApp() {
		return ConfigWrapper.getBoolean("ENABLE_OPEN_THIRDPARTY_APP", true);
	}

	/**
	 * 同步加载各项配置
	 */
	public void loadAll() {
		// Runs synchronously on the calling thread and reads storage once per value. Call it
		// before relying on any cached getter.
		imageMode = loadImageMode();
		fontSize = loadFontSize();
		uaType = loadUaType();
		adBlockEnabled = loadAdBlockEnabled();
		toolbarPosition = getDefaultToolbarPosition();
		searchEngine = getSearchEngine();
		nightMode = loadNightMode();
		eyeMode = loadEyeMode();
		fullScreen = loadFullScreen();
		screenLock = loadScreenLock();
		openThirdPartyApp = loadOpenThirdPartyApp();
	}

	/**
	 * The unsynchronized first check avoids taking the lock once the instance exists. The second
	 * check stops two racing threads from each creating one.
	 */
	public static ConfigManager getInstance() {
		if (instance == null) {
			synchronized (ConfigManager.class) {
				if (instance == null) {
					instance = new ConfigManager();
				}
			}
		}
		return instance;
	}

	public int getImageMode() {
		return imageMode;
	}

	/**
	 * Defers the write to ThreadManager's queue. getImageMode() keeps the old value until the
	 * posted task runs and its commit succeeds.
	 */
	public final void postImageMode(final int mode) {
		ThreadManager.post(new Runnable() {
			@Override
			public void run() {
				applyImageMode(mode);
			}
		});
	}

	public int getUaTypeValue() {
		return uaType;
	}

	/**
	 * Same work as postImageMode(), but it runs on the caller's thread.
	 */
	public final void setImageMode(final int imageMode) {
		applyImageMode(imageMode);
	}

	private final void applyImageMode(final int mode) {
		ConfigWrapper.putInt("ENABLE_IMG", mode);
		// If commit() returns false, the cached mode and the listeners are left untouched.
		if (ConfigWrapper.commit()) {
			Logger.info("ConfigManager","无图模式现在值："+mode);
			this.imageMode = mode;
			for(StatListener listener: listeners){
				listener.onConfigChanged("ENABLE_IMG", mode);
			}
		}
	}

	public int getFontSize() {
		return fontSize;
	}

	public final void setFontSize(final int size) {
		ConfigWrapper.putInt("FONT_SIZE", size);
		if (ConfigWrapper.commit()) {
			fontSize = size;
			for(StatListener listener: listeners){
				listener.onConfigChanged("FONT_SIZE", size);
			}
		}
	}

	/**
	 * 修改UA类型
	 * @param type
	 */
	public final void setUaType(final int type) {
		ConfigWrapper.putInt("UA_TYPE",type);
		if (ConfigWrapper.commit()) {
			uaType = type;
			for(StatListener listener: listeners){
				// uaType already equals type here, because it was assigned on the line above.
				listener.onConfigChanged("UA_TYPE", uaType);
			}
		}
	}


	public boolean isAdBlockEnabled() {
		return adBlockEnabled;
	}

	public final void setAdBlockEnabled(final boolean enabled) {
		ConfigWrapper.putBoolean("ENABLE_AD_BLOCK", enabled);
		if (ConfigWrapper.commit()) {
			adBlockEnabled = enabled;
			for (StatListener listener : listeners) {
				listener.onConfigChanged("ENABLE_AD_BLOCK", enabled);
			}
		}
	}

	/**
	 * This value and the two below it are read straight from storage each time, with a default of
	 * true. Their setters commit without checking the result and notify no listener.
	 */
	public boolean isAlphaDragEnabled() {
		return ConfigWrapper.getBoolean(ConfigKeys.ENABLE_ALPHA_DRAG, true);
	}

	public void setAlphaDragEnabled(final boolean enabled) {
		ConfigWrapper.putBoolean(ConfigKeys.ENABLE_ALPHA_DRAG, enabled);
		ConfigWrapper.commit();
	}

	public boolean isAlphaOptionEnabled() {
		return ConfigWrapper.getBoolean(ConfigKeys.ENABLE_ALPHA_OPTION, true);
	}

	public void setAlphaOptionEnabled(final boolean enabled) {
		ConfigWrapper.putBoolean(ConfigKeys.ENABLE_ALPHA_OPTION, enabled);
		ConfigWrapper.commit();
	}

	public boolean isExtraOptionEnabled() {
		return ConfigWrapper.getBoolean(ConfigKeys.ENABLE_EXTRA_OPTION, true);
	}

	public void setExtraOptionEnabled(final boolean enabled) {
		ConfigWrapper.putBoolean(ConfigKeys.ENABLE_EXTRA_OPTION, enabled);
		ConfigWrapper.commit();
	}

	public boolean isAdBlockTipEnabled() {
		return ConfigWrapper.getBoolean("ENABLE_AD_BLOCK_TIP", true);
	}

	/**
	 * The value is persisted only, with no cached field, but listeners are told when the commit
	 * succeeds.
	 */
	public final void setAdBlockTipEnabled(final boolean enabled) {
		ConfigWrapper.putBoolean("ENABLE_AD_BLOCK_TIP", enabled);
		if (ConfigWrapper.commit()) {
			for (StatListener listener : listeners) {
				listener.onConfigChanged("ENABLE_AD_BLOCK_TIP", enabled);
			}
		}
	}

	public boolean isAdVideoFullEnabled() {
		return ConfigWrapper.getBoolean("ad_videofull_enabled", false);
	}

	public void setAdVideoFullEnabled(final boolean enabled) {
		ConfigWrapper.putBoolean("ad_videofull_enabled", enabled);
		ConfigWrapper.commit();
	}

	public boolean isPrivacyMode() {
		return ConfigWrapper.getBoolean("PRIVACY_MODE", false);
	}

	public void setPrivacyMode(final boolean enabled) {
		ConfigWrapper.putBoolean("PRIVACY_MODE", enabled);
		if (ConfigWrapper.commit()) {
			for(StatListener listener: listeners){
				listener.onConfigChanged("PRIVACY_MODE", enabled);
			}
		}
	}

	public boolean isCardLogosEnabled() {
		return ConfigWrapper.getBoolean("CARD_LOGOS_ENABLE", true);
	}

	public int getToolbarPosition() {
		return toolbarPosition;
	}

	public final void requestToolbarPosition(int pos) {

	}

	public int getSearchEngineValue() {
		return searchEngine;
	}

	public final void setSearchEngine(final int value) {
		ConfigWrapper.putInt("SEARCH_ENGINE", value);
		if (ConfigWrapper.commit()) {
			searchEngine = value;
			for(StatListener listener: listeners){
				listener.onConfigChanged("SEARCH_ENGINE", value);
			}
		}
	}

	// 搜索引擎相关
	public String getSearchEngineList() {
		// Returns null when no list has been saved, whereas getLastSearchEngineList() defaults to
		// an empty string.
		return ConfigWrapper.getString("search_engine_list", null);
	}
	
	public void setSearchEngineList(String engineList) {
		ConfigWrapper.putString("search_engine_list", engineList);
		ConfigWrapper.commit();
	}
	
	public String getLastSearchEngineList() {
		return ConfigWrapper.getString("search_engine_last_list", "");
	}
	
	public String getSearchEngineV(){
		return ConfigWrapper.getString("search_engine_v", null);
	}
	
	public void setSearchEngineV(String v){
		ConfigWrapper.putString("search_engine_v", v);
		ConfigWrapper.commit();
	}

	public int getSearchViewPagerIndex() {
		return ConfigWrapper.getInt("SEARCH_VIEW_PAGER_INDEX", 0);
	}

	public void setSearchViewPagerIndex(int index){
		ConfigWrapper.putInt("SEARCH_VIEW_PAGER_INDEX", index);
		ConfigWrapper.commit();
	}

	public int getSlidingBackForward() {
		return ConfigWrapper.getInt("SLIDING_BACK_FORWARD", 1);
	}

	public void setSlidingBackForward(int sildeMode){
		ConfigWrapper.putInt("SLIDING_BACK_FORWARD", sildeMode);
		ConfigWrapper.commit();
	}
	
	public String getTabList() {
		return ConfigWrapper.getString("TAB_LIST", "");
	}
	
	public void setTabList(String tabList) {
		ConfigWrapper.putString("TAB_LIST", tabList);
		ConfigWrapper.commit();
	}

	public void setSaveAccount(final boolean enabled) {
		Logger.verbose("ConfigManager", "[account]"+enabled);
		ConfigWrapper.putBoolean("SAVE_ACCOUNT", enabled);
		if (ConfigWrapper.commit()) {
			for(StatListener listener: listeners){
				listener.onConfigChanged("SAVE_ACCOUNT", enabled);
			}
		}
	}

	/**
	 * 修改地理位置权限的状态
	 */
	public final void setLocationDenied(boolean value){
		ConfigWrapper.putBoolean("location_denied", value);
		ConfigWrapper.commit();
	}


	public boolean isStorageDenied(){
		return ConfigWrapper.getBoolean("permission_storage_deny", false);
	}
	
	public final void setStorageDenied(boolean value){
		ConfigWrapper.putBoolean("permission_storage_deny", value);
		ConfigWrapper.commit();
	}
	
	public final void setPhoneDenied(boolean value){
		ConfigWrapper.putBoolean("permission_phone_deny", value);
		ConfigWrapper.commit();
	}

	public String getDefaultUa() {
		return ConfigWrapper.getString("DEFAULT_UA", "");
	}

	public void setDefaultUa(String UA) {
		ConfigWrapper.putString("DEFAULT_UA", UA);
		ConfigWrapper.commit();
	}

	public void setUserUa(String userUA) {
		ConfigWrapper.putString("USER_UA", userUA);
		ConfigWrapper.commit();
	}

	/**
	 * CUSTOM_UA wins when it is non-empty. TextUtils.isEmpty treats null and "" alike, so either
	 * one falls back to DEFAULT_UA, and the result is "" when that is unset too. USER_UA, written
	 * by setUserUa(), is not read here.
	 */
	public String getUserAgent() {
		String UA = ConfigWrapper.getString("CUSTOM_UA", "");
		if (TextUtils.isEmpty(UA)) {
			UA = ConfigWrapper.getString("DEFAULT_UA", "");
		}
		return UA;
	}

	public void setCustomUa(String userUA) {
		ConfigWrapper.putString("CUSTOM_UA", userUA);
		ConfigWrapper.commit();
	}

	public String getLastRunVersion(){
		return ConfigWrapper.getString("LAST_RUN_VERSION", "");
	}

	public void setLastRunVersion(String buildId) {
		ConfigWrapper.putString("LAST_RUN_VERSION", buildId);
		ConfigWrapper.commit();
	}
	
	private final void setEyeMode(int mode) {
		// A repeat of the cached mode returns before anything is applied, written or announced.
		if (mode == eyeMode) {
			return;
		}
		// The mode is applied before it is persisted, so the visible mode changes even if a later
		// commit returns false.
		NightModeManager.getInstance().setNightMode(mode);
		ForEverApp.getInstance().getSharedPreferences("config", android.content.Context.MODE_MULTI_PROCESS).edit().putInt(
				"EYE_MODE", mode).commit();
		// The cached value and the listeners depend on ConfigWrapper's commit result, not on the
		// SharedPreferences commit just above.
		if (ConfigWrapper.commit()) {
			eyeMode = mode;
			for (StatListener listener : listeners) {
				listener.onConfigChanged("EYE_MODE", eyeMode);
			}
		}
	}

	/**
	 * 护眼模式
	 * @param mode
	 */
	public final void postEyeMode(final int mode) {
		// In this class setEyeMode() is reached only through this method, so eye-mode changes
		// always run later on ThreadManager's queue.
		ThreadManager.post(new Runnable() {
			@Override
			public void run() {
				setEyeMode(mode);
			}
		});
	}
	
	/**
	 * 夜间模式
	 * @param enabled
	 */
	public final void postNightMode(final boolean enabled) {
		ThreadManager.post(new Runnable() {
			@Override
			public void run() {
				applyNightMode(enabled);
			}
		});
	}
	
	private final void applyNightMode(boolean enabled){
		// Returning on an unchanged value means no listener call and no broadcast for a repeat.
		if (enabled == nightMode) {
			return;
		}
		ForEverApp.getInstance().getSharedPreferences("config",android.content.Context.MODE_MULTI_PROCESS).edit().putBoolean(
				"ENABLE_NIGHT_MODE", enabled).commit();
		
		if (ConfigWrapper.commit()) {
			nightMode = enabled;
			for (StatListener listener : listeners) {
				listener.onConfigChanged("ENABLE_NIGHT_MODE", enabled);
			}
			
			// Sent only after a successful ConfigWrapper commit, so the extra always carries the
			// new state.
			Intent intent = new Intent("com.uc.antsplayer.ACTION_NIGHT_MODE_CHANGED");
			intent.putExtra("ENABLE_NIGHT_MODE", nightMode);
			ForEverApp.getInstance().sendBroadcast(intent);
		}
	}
	
	/**
	 * Reflects loadAll() or the last applied postNightMode(). A pending posted change is not
	 * visible here yet.
	 */
	public boolean isNightMode() {
		return nightMode;
	}
	
	public int getEyeMode() {
		return eyeMode;
	}
	
	public boolean isFullScreen() {
		Logger.debug("", "isFullScreen == " + fullScreen);
		return fullScreen;
	}
	
	/**
	 * 全屏
	 * @param enabled
	 */
	public final void setFullScreen(final boolean enabled) {
		// An unchanged value returns before any write, listener call or broadcast.
		if (enabled == fullScreen) {
			return;
		}
		ForEverApp.getInstance().getSharedPreferences("config", android.content.Context.MODE_MULTI_PROCESS).edit().putBoolean(
				"ENABLE_FULL_SCREEN", enabled).commit();
		
		if (ConfigWrapper.commit()) {
			fullScreen = enabled;
			for (StatListener listener : listeners) {
				listener.onConfigChanged("ENABLE_FULL_SCREEN", enabled);
			}
		}
		
		// This sits after the commit check, so the broadcast goes out either way. If commit()
		// returned false, the extra carries the previous fullScreen value.
		Intent intent = new Intent("com.uc.antsplayer.ACTION_FULL_SCREEN_CHANGED");
		intent.putExtra("ENABLE_FULL_SCREEN", fullScreen);
		ForEverApp.getInstance().sendBroadcast(intent);
	}
	
	public boolean isScreenLock() {
		Logger.debug("", "isScreenLock == " + screenLock);
		return screenLock;
	}
	
	/**
	 * 锁屏
	 * @param enabled
	 */
	public final void setScreenLock(final boolean enabled) {
		if (enabled == screenLock) {
			return;
		}
		ForEverApp.getInstance().getSharedPreferences("config", android.content.Context.MODE_MULTI_PROCESS).edit().putBoolean(
				"ENABLE_SCREEN_LOCK", enabled).commit();
		if (ConfigWrapper.commit()) {
			screenLock = enabled;
			for(StatListener listener: listeners){
				listener.onConfigChanged("ENABLE_SCREEN_LOCK", enabled);
			}
		}
		// As in setFullScreen(), the broadcast carries the cached screenLock, which keeps its old
		// value if the commit returned false.
		Intent intent = new Intent("com.uc.antsplayer.ACTION_SCREEN_LOCKED");
		intent.putExtra("ENABLE_SCREEN_LOCK", screenLock);
		ForEverApp.getInstance().sendBroadcast(intent);
	}

	/**
	 * 关闭截图
	 * @param disabled
	 */
	public void setScreenShotDisabled(final boolean disabled) {
		ConfigWrapper.putBoolean("DISABLE_SCREEN_SHOT", disabled);
		ConfigWrapper.commit();
	}

	/**
	 * 启用第三方应用打开设置
	 * @param enabled
	 */
	public final void setOpenThirdPartyApp(final boolean enabled) {
		ConfigWrapper.putBoolean("ENABLE_OPEN_THIRDPARTY_APP", enabled);
		if (ConfigWrapper.commit()) {
			openThirdPartyApp = enabled;
			for(StatListener listener: listeners){
				listener.onConfigChanged("ENABLE_OPEN_THIRDPARTY_APP", enabled);
			}
		}
	}

	public boolean isThirdPartyAppOpenEnabled() {
		return openThirdPartyApp;
	}



	/**
	 * Restores a fixed set of settings through the public setters, so each one persists, updates
	 * its cache and notifies listeners just as a user change would. setScreenLock(false) and
	 * setFullScreen(false) broadcast only if the state was actually on.
	 */
	public void resetToDefaults() {
		setFontSize(0);
		setSearchEngine(3);
		setUaType(0);
		// Both the user UA and the custom UA get DEFAULT_UA, so getUserAgent() afterwards resolves
		// to DEFAULT_UA.
		setUserUa(getDefaultUa());
		setCustomUa(getDefaultUa());
		// setUserUa() and setCustomUa() only persist and notify nobody, so the default UA is
		// pushed to TabViewManager directly.
		TabViewManager.getInstance().setUserAgent(getDefaultUa());
		setScreenLock(false);
		setSaveAccount(true);
		setAdBlockEnabled(true);
		setAdBlockTipEnabled(true);
		setOpenThirdPartyApp(true);
		resetAdBlockedCount();
		setImageMode(0);
		setExitNeverRemind(false);
		setExitClear(false);
		setFullScreen(false);
		setSlidingBackForward(1);
		setPrivacyMode(false);
		setOnlyWifiDownload(true);
		// Night mode is reset 100 ms later through postNightMode(), which posts once more.
		// Listeners therefore see that change after this method has returned.
		ThreadManager.postDelayed(new Runnable() {
			@Override
			public void run() {
				postNightMode(false);
			}
		}, 100l);
	}
	
	/**
	 * Duplicates are allowed: a listener added twice gets every event twice, and remove() drops
	 * one occurrence.
	 */
	public void addListener(StatListener listener) {
		this.listeners.add(listener);
	}
	
	public void removeListener(StatListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Event-only: nothing is stored, and the value true only marks that the event happened.
	 */
	public void notifyUpdateView(){
		for (StatListener listener : listeners) {
			listener.onConfigChanged(ConfigKeys.UPDATE_VIEW_EVENT, true);
		}
	}
	
	public void notifyResetView(){
		for (StatListener listener : listeners) {
			listener.onConfigChanged(ConfigKeys.RESET_VIEW_EVENT, true);
		}
	}
	
	public void notifyReloadView(){
		for (StatListener listener : listeners) {
			listener.onConfigChanged(ConfigKeys.RELOAD_VIEW_EVENT, true);
		}
	}

	public void notifyHideIm(){
		for (StatListener listener : listeners) {
			listener.onConfigChanged("HIDE_IM", true);
		}
	}

	public void notifyPageStarted(String url){
		for (StatListener listener : listeners) {
			// The URL itself is passed as the event value.
			listener.onConfigChanged("ON_PAGE_STARTED", url);
		}
	}
	
	public void notifyAdToast(boolean enabled) {
		for (StatListener listener : listeners) {
			listener.onConfigChanged("IS_AD_TOAST", enabled);
		}
	}
	
	public void notifySearchKeyChanged(String key){
		for (StatListener listener : listeners) {
			listener.onConfigChanged("search_key_changed", key);
		}
	}

	/**
	 * 仅wifi下载开关
	 * @param enabled
	 */
	public void setOnlyWifiDownload(final boolean enabled) {
		ConfigWrapper.putBoolean("ENABLE_ONLY_WIFI_DOWNLOAD", enabled);
		if (ConfigWrapper.commit()) {
			for(StatListener listener: listeners){
				listener.onConfigChanged("ENABLE_ONLY_WIFI_DOWNLOAD", enabled);
			}
		}
	}

	public boolean isOnlyWifiDownload() {
		return ConfigWrapper.getBoolean("ENABLE_ONLY_WIFI_DOWNLOAD", true);
	}

	/**
	 * 退出时清除*/
	public void setExitClear(final boolean enabled) {
		ConfigWrapper.putBoolean("ENABLE_EXIT_CLEAR", enabled);
		ConfigWrapper.commit();
	}
	/**
	 * 获取退出时清除的状态*/
	public boolean isExitClear(){
		return ConfigWrapper.getBoolean("ENABLE_EXIT_CLEAR", false);
	}
	
	/**重置广告拦截次数*/
	public void resetAdBlockedCount(){
		ConfigWrapper.putInt("AD_BLOCKED_COUNT",0);
		ConfigWrapper.commit();
	}	
	/**获取广告拦截次数*/
	public int getAdBlockedCount(){
		return ConfigWrapper.getInt("AD_BLOCKED_COUNT",0);
	}
	/**增加广告拦截次数*/
	public void addAdBlockedCount(int value, boolean enabled) {
		// Read-modify-write with no locking; the new total is the stored count plus value.
		// Example: stored 5 and value 3 store 8, and listeners then receive 3, the increment, not
		// the total.
		ConfigWrapper.putInt("AD_BLOCKED_COUNT", getAdBlockedCount()+value);
		// Zero or negative values are still stored but never notified. enabled only controls
		// notification.
		if(ConfigWrapper.commit() && value > 0 && enabled){
			for(StatListener listener: listeners){
				listener.onConfigChanged("AD_BLOCKED_COUNT", value);
			}
		}
	}
	
	/**是否已显示EditLogo引导*/
	public boolean isEditLogoGuideShown(){
		return ConfigWrapper.getBoolean("IS_SHOWN_EDITLOGO_GUIDE", false);
	}
	public void setEditLogoGuideShown(){
		ConfigWrapper.putBoolean("IS_SHOWN_EDITLOGO_GUIDE", true);
		ConfigWrapper.commit();
	}
	
	/**标记已显示滑动引导*/
	public void setSlideGuideShown(){
		ConfigWrapper.putBoolean("IS_SHOWN_SLIDE_GUIDE", true);
		ConfigWrapper.commit();
	}

	public int getVersionUpdateCheck(String buildId) {
		// One counter per build id: buildId "100" reads the key VERSION_UPDATE_CHECK_100, with a
		// default of 0.
		return ConfigWrapper.getInt("VERSION_UPDATE_CHECK_"+buildId, 0);
	}

	public void setVersionUpdateCheck(String buildId, int value) {
		ConfigWrapper.putInt("VERSION_UPDATE_CHECK_"+buildId, value);
		ConfigWrapper.commit();
	}

	/**获取书签或者历史的默认页*/
	public int getDefaultBookmarkHistory(){
		return ConfigWrapper.getInt("DEFAULT_BOOKMARK_HISTORY",0);
	}
	/**设置书签或者历史的默认页*/
	public void setBookmarkHistory(int value){
		ConfigWrapper.putInt("DEFAULT_BOOKMARK_HISTORY", value);
		ConfigWrapper.commit();
	}

	/**广告链接上报状态*/
	public void setAdLinkUpload(boolean isEnable){
		ConfigWrapper.putBoolean("ad_link_full_upload", isEnable);
		ConfigWrapper.commit();
	}
	/**获取渠道id */
	public int getChannelId(){
		// Returns -1 when no channel id has been stored.
		return ConfigWrapper.getInt("CHANNEL_ID",-1);
	}
	/**设置渠道id*/
	public void setChannelId(int value){
		ConfigWrapper.putInt("CHANNEL_ID", value);
		ConfigWrapper.commit();
	}
	/**设置第一次打开的时间戳*/
	public void setFirstOpenTimestamp(long value){
		ConfigWrapper.putLong("FIRST_OPEN_TIMESTAMP", value);
		ConfigWrapper.commit();
	}


	public boolean isPrivacyShown() {
		return ConfigWrapper.getBoolean("PRIVACY_SHOWN", false);
	}

	public final void setPrivacyShown(boolean value) {
		ConfigWrapper.putBoolean("PRIVACY_SHOWN", value);
		ConfigWrapper.commit();
	}


	public boolean isMoneyCenterEnabled() {
		return ConfigWrapper.getBoolean("money_center_enabled", false);
	}

	public void setMoneyCenter(boolean value){
		ConfigWrapper.putBoolean("money_center_enabled", value);
		ConfigWrapper.commit();
	}

	/**Exit Never Remind*/
	public boolean isExitNeverRemind() {
		return ConfigWrapper.getBoolean("EXIT_NEVER_REMIND", false);
	}

	public void setExitNeverRemind(boolean value){
		ConfigWrapper.putBoolean("EXIT_NEVER_REMIND", value);
		ConfigWrapper.commit();
	}

	public boolean isAdSplashEnabled(){
		return ConfigWrapper.getBoolean("ad_splash_enabled", true);
	}

	public void setAdSplashEnabled(boolean value){
		ConfigWrapper.putBoolean("ad_splash_enabled", value);
		ConfigWrapper.commit();
	}

	public boolean isHotSearchEnabled(){
		return ConfigWrapper.getBoolean("hot_search_enabled", true);
	}

	public void setHotSearch(boolean value){
		ConfigWrapper.putBoolean("hot_search_enabled", value);
		ConfigWrapper.commit();
	}

	public void setHomeFilm(boolean value){
		ConfigWrapper.putBoolean("home_film_enabled", value);
		ConfigWrapper.commit();
	}

	public int getNightModeBrightness() {
		// Returns -1 when no brightness has been stored.
		return ConfigWrapper.getInt("NIGHT_MODE_BRIGHTNESS", -1);
	}


	public void setUserType(){
		ConfigWrapper.putInt("user_type", 2);
		ConfigWrapper.commit();
	}

	/**
	 * 电脑版（桌面UA）模式
	 */
	public boolean isDesktopMode() {
		return ConfigWrapper.getBoolean("ENABLE_DESKTOP_MODE", false);
	}

	public void setDesktopMode(boolean enabled) {
		ConfigWrapper.putBoolean("ENABLE_DESKTOP_MODE", enabled);
		ConfigWrapper.commit();
	}

	/**
	 * Like the notify methods above: stores nothing and sends a one-off flag to the listeners.
	 */
	public void setMenuShowing(boolean showing) {
		for (StatListener listener : listeners) {
			listener.onConfigChanged("MENU_SHOWING", showing);
		}
	}

	/**
	 * Re-sends the current toolbar state (getToolbarPosition()) as a TOOLBAR_POS event.
	 */
	public void refreshToolbar() {
		for (StatListener listener : listeners) {
			// toolbarPosition is set only by loadAll(), to 0, so this sends 0 once settings are
			// loaded.
			listener.onConfigChanged("TOOLBAR_POS", toolbarPosition);
		}
	}

	/**标记用户修改过首页网址*/
	public void setLogoChanged(boolean changed) {
		ConfigWrapper.putBoolean("LOGO_CHANGED", changed);
		ConfigWrapper.commit();
	}

	/**输入框有内容时按钮显示"搜索"（否则显示"取消"）*/
	public boolean shouldShowSearchButton() {
		return ConfigWrapper.getBoolean("SHOW_SEARCH_BUTTON", true);
	}

	/**
	 * 打开收藏：listeners receive KEY_OPEN_BOOKMARK (BrowserActivity opens the bookmarks).
	 */
	public void openFavorites() {
		for (StatListener listener : listeners) {
			listener.onConfigChanged(ConfigKeys.KEY_OPEN_BOOKMARK, true);
		}
	}

	/**
	 * 点击首页网址后：listeners receive KEY_RESET_ICON (the address bar drops the old icon).
	 */
	public void onHomeLogoClick() {
		for (StatListener listener : listeners) {
			listener.onConfigChanged(ConfigKeys.KEY_RESET_ICON, true);
		}
	}
}
