/*
 * Foreground service that receives download requests as intents and hands them to
 * DownloadDispatcher. onCreate builds a static notification builder (with a channel id on Android
 * O and later, at minimum priority) and starts in the foreground with id 1001. onStartCommand
 * applies the optional wifi-only flag to DownloadTaskManager, reads the DownloadInfo and "type"
 * extras, and sends "image" requests to downloadImage and all others to download. START_NOT_STICKY
 * means the system does not recreate the service with a null intent after killing it.
 */
package com.uc.antsplayer.download;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.download_refactor.DownloadTaskManager;
import com.uc.antsplayer.download_refactor.dispatch.DownloadDispatcher;
import com.uc.antsplayer.download_refactor.util.NotificationUtils;

public class DownloadService extends Service {

	public static String channelId = "down";
	public static String channelName = "下载";
	/**
	 * Public and static; it stays null until this service is first created.
	 */
	public static Notification.Builder notificationBuilder;


	@Override
	public void onCreate() {
		super.onCreate();
		// From Android O a builder must be given a channel id, here "down".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationBuilder=new Notification.Builder(this, channelId);
			notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
		} else {
			notificationBuilder = new Notification.Builder(this);
		}

		// setPriority exists only from Jelly Bean, so older versions keep the default priority.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notificationBuilder.setPriority(Notification.PRIORITY_MIN);
		}
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher);

		// A non-zero notification id is required by startForeground.
		startForeground(1001, NotificationUtils.build(notificationBuilder));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// 专门用来判断移动网络是否允许下载
			if (intent.hasExtra("key_only_wifi_download")) {
				DownloadTaskManager.getInstance().onlyWifiDownload = intent.getBooleanExtra("key_only_wifi_download", true);
			}

			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.getSerializable("DownloadInfo") != null) {
				DownloadInfo downloadInfo = (DownloadInfo) bundle.getSerializable("DownloadInfo");

				// TextUtils.equals handles a null type, so a missing "type" falls through to the
				// general download path.
				String type = bundle.getString("type");
				if (downloadInfo != null) {
					// 图片下载
					if(TextUtils.equals("image", type)) {
						// Image downloads pass the page URL and cookies but not the content
						// disposition or length.
						DownloadDispatcher.getInstance().downloadImage(ForEverApp.getInstance(), downloadInfo.getUrl(), downloadInfo.getUserAgent(),
								downloadInfo.getPageUrl(), downloadInfo.getMimetype(), downloadInfo.getCookies(), false);
					} else {
						DownloadDispatcher.getInstance().download(ForEverApp.getInstance(), downloadInfo.getUrl(), downloadInfo.getUserAgent(),
								downloadInfo.getContentDisposition(), downloadInfo.getMimetype(), downloadInfo.getContentLength(),
								downloadInfo.getPageUrl(), downloadInfo.getCookies(), false);
					}
				}
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

}
