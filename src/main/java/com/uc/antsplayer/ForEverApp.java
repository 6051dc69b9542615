/*
 * Sets up each process of the app from onCreate, split by process name. In the main process,
 * initProcess loads the native library, detects a first run through a marker file and an app
 * update by comparing stored and current version names, resolves the channel id and starts the
 * startup, analytics, crash-report and ad libraries. The analytics, crash-report and ad steps wait
 * until the privacy notice has been shown. In the ":DownloadService" process, initDownloadProcess
 * loads config, builds the storage directories, wires the download engine and listens for
 * broadcasts. The static instance and processName, the path fields, and the
 * firstRun/versionChanged flags are state shared across these steps, so their set-up order
 * matters.
 */
package com.uc.antsplayer;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.ads.sdk.config.AdConfig;
import app.core.startup.task.StartupTask;

import com.beizi.fusion.BeiZis;
import com.tencent.bugly.crashreport.CrashReport;
import com.uc.antsplayer.bookmark.BookmarkManager;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.download.DownloadService;
import com.uc.antsplayer.download_refactor.DownloadTaskManager;
import com.uc.antsplayer.download_refactor.engine.DownloadEngine;
import com.uc.antsplayer.download_refactor.listener.TaskEventListener;
import com.uc.antsplayer.download_refactor.listener.TaskStateListener;
import com.uc.antsplayer.download_refactor.util.DownloadUtils;
import com.uc.antsplayer.download_refactor.util.HandlerPool;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.homepage.customlogo.LogoManager;
import com.uc.antsplayer.jni.NativeManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.resource.ResourceManager;
import com.uc.antsplayer.search.SearchEngineManager;
import com.uc.antsplayer.shortcut.ShortcutManager;
import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.ConfigWrapper;
import com.uc.antsplayer.utils.DensityUtils;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.NightModeManager;
import com.uc.antsplayer.utils.SysUtils;
import com.uc.antsplayer.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.xuexiang.xui.XUI;
import com.xuexiang.xui.widget.toast.XToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ForEverApp extends MultiDexApplication {

    /**
     * Assigned in onCreate before initProcess runs, so getInstance() calls made from
     * initThirdParty already see it.
     */
    private static ForEverApp instance;
    /** Held by this app alone (signature level, see the manifest): below Android 13 only its own broadcasts reach its receivers. */
    private static final String RECEIVER_PERMISSION = "com.uc.antsplayer.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    /**
     * Asset names copied by copyAssetFiles; each is appended directly to
     * LogoManager.getLogoDirPath(), so that path must already end with a separator.
     */
    public static final String[] assetFiles = new String[]{
            "fav.logo.home"
    };
    /**
     * Set in initProcess and null before then; used as a log prefix and by initCrashReport, which
     * treats null as the main process.
     */
    private static String processName;
    private ConfigManager configManager;
    /**
     * Filled by initDirectories, so the getters return null until it has run; in the main process
     * it runs on a worker thread from initAsyncTasks. downloadRootPath can later be replaced by an
     * ACTION_DOWNLOAD_FOLDER_CHANGED broadcast.
     */
    private String jsRootPath,           // .../ForeverBrowserJS 路径
            downloadRootPath,      // FEBJS + ForeverBrowserJS_download 路径
            imageDirPath,        // FEBJS + ForeverBrowserJS_image 路径
            updateDirPath,
            configDirPath,
            cacheDirPath;
    private String savedVersion;
    /**
     * Starts true and is only recomputed in the main process; copyAssetFiles reads it together
     * with versionChanged.
     */
    private boolean firstRun = true;
    /**
     * Only computed when this is not a first run; on a first run it stays false.
     */
    private boolean versionChanged = false;
    /**
     * Guard read and written inside the synchronized initDownloadProcess, so the download set-up
     * runs at most once per process.
     */
    private boolean downloadProcessReady = false;

    // 用于接收网络状态的改变
    private void registerConnectivityReceiver() {
        // Main-process receiver; it tags its network broadcasts "main" so listeners can tell them
        // from those raised by the download process, which uses "download".
        BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {

                    Logger.debug("APP", ConnectivityManager.CONNECTIVITY_ACTION);
                    // 发送消息广播
                    sendNetworkStateBroadcast("main");
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is held only by this registration and is not stored in a field, so it stays
        // registered for the life of the process.
        registerReceiver(mConnectivityReceiver, filter);
    }

    /**
     * Runs on the worker thread from initAsyncTasks, after initDirectories and copyAssetFiles.
     * Bookmarks are set up first, then the shortcut config, history and the native top-site data.
     */
    private void initBookmarksAndHistory() {
        BookmarkManager.getInstance().init();
        initConfigIfExists();
        HistoryManager.getInstance().init(this);
        initTopWebsites();
    }

    private void initDownloadService() {
        // The engine is given the handler from HandlerPool slot 0. The task manager is then
        // registered as the engine's listener, so engine events flow into it, and it notifies the
        // two listeners added after it.
        DownloadEngine.getInstance().init(this, HandlerPool.get(0));
        DownloadTaskManager.getInstance().init(this);
        DownloadUtils.init();

        DownloadEngine.getInstance().registerListener(DownloadTaskManager.getInstance());
        DownloadTaskManager.getInstance().addListener(new TaskEventListener());
        DownloadTaskManager.getInstance().addListener(new TaskStateListener());
    }

    private void copyAssetFiles() {
        //copy 首页自定义logo图标文件夹
        File dir = new File(LogoManager.getLogoDirPath());

        // The copy is skipped only on a repeat launch of the same version with the directory
        // present. After an update or on a first run, the loop runs but copies only missing files,
        // so existing logo files are never overwritten.
        if (!versionChanged && !firstRun) {
            if (dir.exists()) {
                return;
            }
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        for (int i = 0; i < assetFiles.length; i++) {
            File targetFile = new File(LogoManager.getLogoDirPath() + assetFiles[i]);
            if (!targetFile.exists()) {
                try {
                    // A failed copy is ignored per file; the next run that reaches the loop tries
                    // again, because the target is still missing.
                    BitmapFileUtil.copyAssetFile(this, assetFiles[i], targetFile);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 初始化 TopWebsites
     */
    private void initTopWebsites() {

        // Copied from assets into the files directory only when absent, so an existing copy is
        // kept across updates.
        String filePath = "topws.txt";
        File file_top_ws = new File(getFilesDir() + File.separator + filePath);
        if (!file_top_ws.exists()) {
            try {
                BitmapFileUtil.copyAssetFile(this, filePath, file_top_ws);
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        // Checked again because the copy may have failed; with no file, the native query data is
        // not initialised.
        if (file_top_ws.exists()) {
            byte[] str = BitmapFileUtil.readFile(file_top_ws);
            // The whole file is decoded with the platform default charset and handed to native
            // slot 0.
            NativeManager.initNativeQueryData(0, new String(str));
        }

    }

    /**
     * 广播接收常规型  全局应用的广播将 服务发送的广播 接收过来
     */
    private void registerAppReceiver() {

        // 广播接收
        final BroadcastReceiver br = new BroadcastReceiver() {
            // Download-process receiver: it turns broadcasts from other processes into
            // ConfigManager settings, the download root and the Wi-Fi-only flag.
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "com.uc.antsplayer.ACTION_NIGHT_MODE_CHANGED")) {
                    Logger.debug("APP", "ACTION_NIGHT_MODE_CHANGED");

                    // A broadcast without the extra is read as false, which turns night mode off.
                    boolean nightMode = intent.getBooleanExtra("ENABLE_NIGHT_MODE", false);
                    ConfigManager.getInstance().postNightMode(nightMode);

                } else if (TextUtils.equals(action, "com.uc.antsplayer.ACTION_SCREEN_LOCKED")) {
                    Logger.debug("APP", "ACTION_SCREEN_LOCKED");

                    boolean lock = intent.getBooleanExtra("ENABLE_SCREEN_LOCK", false);
                    ConfigManager.getInstance().setScreenLock(lock);

                } else if (TextUtils.equals(action, "com.uc.antsplayer.ACTION_FULL_SCREEN_CHANGED")) {
                    Logger.debug("APP", "ACTION_FULL_SCREEN_CHANGED");

                    boolean isFullScreen = intent.getBooleanExtra("ENABLE_FULL_SCREEN", false);
                    ConfigManager.getInstance().setFullScreen(isFullScreen);
                } else if (TextUtils.equals(action, "com.uc.antsplayer.ACTION_DOWNLOAD_FOLDER_CHANGED")) {
                    Logger.debug("APP", "ACTION_DOWNLOAD_FOLDER_CHANGED");

                    String downRoot = intent.getStringExtra("key_down_root");
                    // A missing or empty path leaves the current download root in place.
                    if (!TextUtils.isEmpty(downRoot))
                        downloadRootPath = downRoot;

                } else if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Logger.debug("APP", ConnectivityManager.CONNECTIVITY_ACTION);

                    // Tagged "download" so receivers can tell this process's network report from
                    // the main one.
                    sendNetworkStateBroadcast("download");

                } else if (TextUtils.equals(action, "com.uc.antsplayer.ACTION_DOWNLOAD_ONLY_WIFI")) {
                    Logger.debug("APP", "ACTION_DOWNLOAD_ONLY_WIFI");

                    // Checked first so that a broadcast without the extra leaves the current
                    // Wi-Fi-only setting unchanged.
                    if (intent.hasExtra("key_only_wifi_download")) {
                        DownloadTaskManager.getInstance().onlyWifiDownload = intent.getBooleanExtra("key_only_wifi_download", true);
                        Logger.debug("ForEverApp", "ForEverApp Receiver -- isOnlyWifiDownload --- " + DownloadTaskManager.getInstance().onlyWifiDownload);
                    }
                }
            }
        };
        // 创建一个intentFilter
        final IntentFilter filter = new IntentFilter();
        //清空下载完成的任务
        filter.addAction("com.uc.antsplayer.action_clear_downloaded_task");
        filter.addAction("com.uc.antsplayer.ACTION_NIGHT_MODE_CHANGED");
        filter.addAction("com.uc.antsplayer.ACTION_SCREEN_LOCKED");
        filter.addAction("com.uc.antsplayer.ACTION_FULL_SCREEN_CHANGED");
        filter.addAction("com.uc.antsplayer.ACTION_DOWNLOAD_FOLDER_CHANGED");
        filter.addAction("com.uc.antsplayer.ACTION_DOWNLOAD_ONLY_WIFI");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerOwnReceiver(this, br, filter);
    }

    /**
     * Registers a receiver that only this app's own broadcasts reach: not exported from Android 13,
     * behind RECEIVER_PERMISSION below it.
     */
    public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists from API 33. Below that, the four-argument overload is used
        // with a null Handler, so onReceive runs on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, RECEIVER_PERMISSION, null);
        }
    }

    private void initScreenMetrics() {
        // Taken from the current configuration at start-up, so width and height reflect the
        // orientation at that moment.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        AppConfig.screenWidth = dm.widthPixels;
        AppConfig.screenHeight = dm.heightPixels;
    }

    private void initCoreManager(){

        SearchEngineManager.getInstance().init();

    }

    private void initConfigIfExists(){

        // The shortcut config is loaded only when the file already exists under
        // ShortcutManager.shortcutDir; otherwise nothing is read.
        File configFile = new File(ShortcutManager.shortcutDir + File.separator + "config");
        if(configFile.exists()){
            ShortcutManager.loadConfig();
        }
    }

    private void initXui() {
        XUI.init(this);

        //XUI
        XToast.Config settings = XToast.Config.get();
        // With queuing off, a new XToast does not wait behind the one showing; alpha is set to
        // 200.
        settings.allowQueue(false);
        settings.setAlpha(200);
    }

    // 友盟
    private void initUmeng() {
        // Pre-initialisation always runs in the main process. Full initialisation waits for the
        // privacy flag; while that flag is unset, initThirdParty, which is public, has to be
        // called later.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", null);

        if (ConfigManager.getInstance().isPrivacyShown()) {
            initThirdParty();
        }
    }

    private boolean checkVersionChanged() {
        // Must run after configManager.loadAll() and before setLastRunVersion overwrites the
        // stored value. A null saved version never equals the current name, so it counts as a
        // change.
        savedVersion = ConfigManager.getInstance().getLastRunVersion();
        String curVersion = SysUtils.getVersionName();

        return !curVersion.equals(savedVersion);
    }

    /**
     * Builds every path from the storage root. For example, a root of /storage/emulated/0/Download
     * gives /storage/emulated/0/Download/ForeverBrowserJS and then
     * /storage/emulated/0/Download/ForeverBrowserJS/ForeverBrowserJS_image/. Only jsRootPath lacks
     * a trailing separator.
     */
    private void initDirectories() {
        String storageRootPath = getStorageRootPath();

        // JS根目录
        jsRootPath = new StringBuffer().append(storageRootPath)
                .append(File.separator).append("ForeverBrowserJS").toString();
        ensureDirectory(jsRootPath);

        //download目录
        StringBuffer stringBuffer = new StringBuffer();

        // A saved "key_down_root" value wins over the default; the download process calls
        // ConfigWrapper.init() before reaching this.
        downloadRootPath = ConfigWrapper.getString("key_down_root", null);

        if (downloadRootPath == null)
            downloadRootPath = stringBuffer.append(jsRootPath).append(File.separator)
                    .append("ForeverBrowserJS_download").append(File.separator).toString();
        Logger.debug("mDownloadDirPath", "--mDownloadDirPath---------------->>>>>>" + downloadRootPath);
        ensureDirectory(downloadRootPath);

        //image目录
        imageDirPath = new StringBuffer().append(jsRootPath).append(File.separator)
                .append("ForeverBrowserJS_image").append(File.separator).toString();
        ensureDirectory(imageDirPath);

        //更新目录 - update
        updateDirPath = new StringBuffer().append(jsRootPath).append(File.separator)
                .append("ForeverBrowserJS_update").append(File.separator).toString();
        ensureDirectory(updateDirPath);

        //配置目录 - config
        configDirPath = new StringBuffer().append(jsRootPath).append(File.separator)
                .append("ForeverBrowserJS_config").append(File.separator).toString();
        ensureDirectory(configDirPath);

        //缓存目录 - cache
        cacheDirPath = new StringBuffer().append(jsRootPath).append(File.separator)
                .append("ForeverBrowserJS_cache").append(File.separator).toString();
        ensureDirectory(cacheDirPath);

    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        // Only valid on API 26 and above; initProcess checks the version before calling. Creating
        // a channel with an existing id again at each start is allowed by the platform.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    private boolean isFirstRun() {
        // The marker file is also the side effect: the first call creates it, so later launches
        // return false. If creation fails, the next launch again reports a first run. The result
        // is stored once in initProcess.
        String path = getFilesDir().toString() + "/first_run";
        File firstRunFile = new File(path);
        if (firstRunFile.exists()) {
            return false;
        } else {
            try {
                firstRunFile.createNewFile();
            } catch (IOException e) {
                Logger.error(e);
            }
            return true;
        }
    }

    public static final Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static ForEverApp getInstance() {
        return instance;
    }

    private void sendNetworkStateBroadcast(String key_process)
    {
        try
        {
            // 获得网络连接服务
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Legacy per-type lookups; either can be null on devices without that network type.
            NetworkInfo gprs = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if(gprs==null&&wifi==null)
            {
                Logger.debug("NetWorkChangedReceiver", processName + "gprs && wifi == null");
                return;
            }

            // With only one network type present, the change is logged and nothing is broadcast.
            if(gprs==null&&wifi!=null)
            {
                if(!wifi.isConnected())
                {
                    Logger.debug("NetWorkChangedReceiver__only_wifi", processName + "\u53ea\u6709wifi\u7c7b\u578b  \u7f51\u7edc\u5df2\u65ad\u5f00");
                }
                else
                    Logger.debug("NetWorkChangedReceiver__only_wifi", processName + "\u53ea\u6709wifi\u7c7b\u578b   \u7f51\u7edc\u5df2\u8fde\u63a5");
            }

            if(wifi==null&&gprs!=null)
            {
                if(!gprs.isConnected())
                {
                    Logger.debug("NetWorkChangedReceiver__only_gprs", processName + "\u53ea\u6709gprs\u7c7b\u578b  \u7f51\u7edc\u5df2\u65ad\u5f00");
                }
                else
                    Logger.debug("NetWorkChangedReceiver__only_gprs", processName + "\u53ea\u6709gprs\u7c7b\u578b  \u7f51\u7edc\u5df2\u8fde\u63a5");
            }

            // Broadcasts are sent only when both types exist. Mobile takes precedence: with both
            // connected, network_gprs_connect is sent and the Wi-Fi branch is skipped.
            if(gprs!=null&&wifi!=null)
            {
                if (!gprs.isConnected() && !wifi.isConnected())
                {
                    Logger.debug("NetWorkChangedReceiver", processName + "wifi\u548cgprs  \u7f51\u7edc\u5df2\u65ad\u5f00");

                    // Sent only when neither mobile nor Wi-Fi reports a connection.
                    Intent it = new Intent("com.uc.antsplayer.network_un_connect");
                    it.putExtra("key_process", key_process);
                    sendBroadcast(it);
                }
                else
                    {
                    if(gprs.isConnected())
                    {
                        Logger.debug("NetWorkChangedReceiver", processName + "wifi\u548cgprs  gprs\u7f51\u7edc\u5df2\u8fde\u63a5");
                        Intent it = new Intent("com.uc.antsplayer.network_gprs_connect");
                        it.putExtra("key_process", key_process);
                        sendBroadcast(it);
                    }
                    else if(wifi.isConnected())
                    {
                        Logger.debug("NetWorkChangedReceiver", processName + "wifi\u548cgprs  wifi\u7f51\u7edc\u5df2\u8fde\u63a5");
                        Intent it = new Intent("com.uc.antsplayer.network_wifi_connect");
                        it.putExtra("key_process", key_process);
                        sendBroadcast(it);
                    }
                }
            }
        }
        catch (Throwable e) {}
    }

    private void initProcess() {
        processName = SysUtils.getProcessName();
        // The notification channel is created in every process of the app, not only in the main
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(DownloadService.channelId, DownloadService.channelName, NotificationManager.IMPORTANCE_DEFAULT);
        }
        // The main process is recognised by its name equalling the package name.
        if (processName.equals(getApplicationInfo().packageName)) {
            NativeManager.load();
            firstRun = isFirstRun();
            configManager = ConfigManager.getInstance();

            // loadAll must come before checkVersionChanged, which reads the stored last-run
            // version.
            configManager.loadAll();

            if (!firstRun) {
                versionChanged = checkVersionChanged();
            } else {
                // 第一次打开APP, 记录当前的时间戳
                ConfigManager.getInstance().setFirstOpenTimestamp(System.currentTimeMillis());
            }

            // A stored channel id of -1 means none is saved yet, so it is read from the manifest
            // meta-data.
            if (configManager.getChannelId() == -1) {
                try {
                    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    // Bundle.getInt returns 0 when the key is missing, and a missing meta-data
                    // bundle throws, which the last catch logs.
                    AppConfig.channelId = appInfo.metaData.getInt("UMENG_CHANNEL");
                } catch (NumberFormatException e) {
                    Logger.error(e);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.error(e);
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    // Runs even when the lookup failed, so whatever AppConfig.channelId holds at
                    // that point is saved.
                    configManager.setChannelId(AppConfig.channelId);
                }
            } else {
                AppConfig.channelId = configManager.getChannelId();
            }


            // Written only after the comparison above, so versionChanged reflects the previous
            // run's value.
            configManager.setLastRunVersion(SysUtils.getVersionName());

            StartupTask.instance.start();

            initUmeng();
            initScreenMetrics();
            // The pixel sizes for 20dp and 100dp are computed once from the density and cached.
            AppConfig.dp20 = DensityUtils.dp2px(this, 20.0F);
            AppConfig.dp100 = DensityUtils.dp2px(this, 100.0F);
            AppConfig.fullScreen = ConfigManager.getInstance().isFullScreen();
            AppConfig.editLogoGuideShown = ConfigManager.getInstance().isEditLogoGuideShown();

            registerConnectivityReceiver();
            // the toast helper follows the resumed activity from here on, for toasts with an action
            ToastUtils.getInstance();

            initCoreManager();
        } else
            //Download进程
            if (processName.contains(":DownloadService")) {
                initDownloadProcess();
            }
    }

    /**
     * The ":DownloadService" process set-up; it runs once, at that process's start or, where the download
     * engine runs in the main process, at the engine's first use (DownloadTaskManager.getInstance).
     */
    public synchronized void initDownloadProcess() {
        if (downloadProcessReady) {
            return;
        }
        // Set before the steps run, so an exception in a later step is not retried by a further
        // call.
        downloadProcessReady = true;
                // ConfigWrapper comes first because initDirectories reads the saved download root.
                // The download service is wired last, after the receiver is registered.
                ConfigWrapper.init();
                ThreadManager.init();
                configManager = ConfigManager.getInstance();
                configManager.loadAll();
                initDirectories();
                initScreenMetrics();
                registerAppReceiver();
                initDownloadService();
    }

    private void initCrashReport() {
        final CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        // Crash uploads are enabled only for the main process, or when the process name is not yet
        // known.
        strategy.setUploadProcess(processName == null || processName.equals(getApplicationInfo().packageName));
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    public void initAsyncTasks() {

        // 异步线程执行
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                initDirectories();
                copyAssetFiles();
                initBookmarksAndHistory();
            }
        });

        // These two run on the calling thread, alongside the worker runnable.
        ResourceManager.getInstance().init();

        NightModeManager.getInstance().loadScriptAsync();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(this);
    }


    public void ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates missing parent folders; an existing directory is left untouched.
            file.mkdirs();
        }
    }

    public void initThirdParty() {

        //1. 异步任务
        initAsyncTasks();
        //2. 崩溃上报
        initCrashReport();

        //3. UMENG
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                UMConfigure.init(getInstance(), UMConfigure.DEVICE_TYPE_PHONE,null);

                //将页面收集模式设置为AUTO
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO );

                AdConfig.init();
            }
        }, 0L);

        //4. BEIZI
        BeiZis.init(getInstance(), AdConfig.appId);
    }


    public String getCacheDirPath() {
        return cacheDirPath;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public String getConfigDirPath() {
        return configDirPath;
    }

    @Override
    public void onCreate() {
        // initXui runs before instance is set, and initProcess after, because the steps it
        // triggers call getInstance().
        super.onCreate();
        //Used by XUI lib
        initXui();
        instance = this;
        initProcess();
    }

    @Override
    public void onTerminate() {
        // The platform calls onTerminate only in emulated environments, so this release is not
        // reached on real devices.
        ThreadManager.release();
        super.onTerminate();
    }


    public String getDownloadDirPath() {
        //一般为系统默认 download 目录
        String storageRootPath = getStorageRootPath();
        // Always rebuilt from the storage root and created if missing, independent of the saved
        // "key_down_root" that downloadRootPath may hold.
        String downloadDirPath = new StringBuffer().append(storageRootPath)
                .append(File.separator).append("ForeverBrowserJS")
                .append(File.separator).append("ForeverBrowserJS_download")
                .append(File.separator).toString();
        ensureDirectory(downloadDirPath);
        return downloadDirPath;
    }


    public String getDownloadRootPath(){
        return downloadRootPath;
    }


    public String getImageDirPath() {
        return imageDirPath;
    }


    public String getStorageRootPath() {
        String defaultRootPath;
        // Uses the public Downloads folder when external storage is mounted, otherwise the app's
        // internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            defaultRootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath().toString();
        } else {
            defaultRootPath = getFilesDir().toString();
        }

        // When primary storage is removable, the first writable volume that differs from the
        // default is returned. For example, with volumes /a (read-only) and /b (writable), the
        // result is /b.
        if (Environment.isExternalStorageRemovable()) {
            //ExternalStorageRemovable -> true
            String[] paths = getVolumePaths();
            if (paths != null) {
                for (int i = 0; i < paths.length; i++) {
                    boolean writable = new File(paths[i]).canWrite();
                    Logger.debug("", "paths[" + i + "] == " + paths[i]);
                    if (writable && !TextUtils.equals(defaultRootPath, paths[i])) {
                        //不获取默认目录
                        return paths[i];
                    }
                }
            }
        }
        return defaultRootPath;
    }

    public String getExternalRootPath() {

        String defaultRootPath = null;

        // Stays null when external storage is not mounted; the removable branch can then return
        // null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            defaultRootPath = Environment.getExternalStorageDirectory().toString();
        }

        if (Environment.isExternalStorageRemovable()) {
            //ExternalStorageRemovable -> true
            return defaultRootPath;
        }

        // 查找除默认目录以外的可写存储卷, 找不到时返回 null
        String[] paths = getVolumePaths();
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                boolean writable = new File(paths[i]).canWrite();
                Logger.debug("", "paths[" + i + "] == " + paths[i]);
                if (writable && !TextUtils.equals(defaultRootPath, paths[i])) {
                    //不获取默认目录
                    return paths[i];
                }
            }
        }
        return null;
    }

    public String[] getVolumePaths() {
        StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        String[] paths = null;
        Method method;
        try {
            Class<?> cls = sm.getClass();
            // getVolumePaths is not part of the public StorageManager API, so it is reached by
            // reflection. Any failure leaves paths null, which both storage-root callers check.
            method = cls.getMethod("getVolumePaths");

            paths = (String[]) method.invoke(sm);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return paths;
    }

    public String getUpdateDirPath() {
        return updateDirPath;
    }

}
