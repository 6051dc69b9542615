/*
 * Downloads an update APK with the system DownloadManager into the app's update directory, then
 * installs it when the download finishes. onHandleIntent reads a DownloadInfo, enqueues the
 * download and stores its id, file name and expected MD5. The completion receiver, registered from
 * the constructor, uses these shared fields to match the finished download. It then checks the
 * download status, the file's MD5, the package name and the signing certificates. The installer
 * starts only when all of these checks pass.
 */
package com.uc.antsplayer.update;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.download.DownloadInfo;
import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.SecurityUtil;

import java.io.File;
import java.util.Arrays;

/**
 * 下载更新文件
 *
 */
public class UpdateService extends IntentService {

	private DownloadManager downloadManager;
	/**
	 * Only the most recently enqueued download is matched; completion broadcasts for other ids are
	 * ignored.
	 */
	private long downloadId;
	private DownloadCompleteReceiver downloadReceiver;
	private DownloadHelper downloadHelper;
	private String fileName;
	private String expectedMd5;

	public UpdateService() {
		this("UpdateService");
	}

	public UpdateService(String name) {
		super(name);

		// 注册广播监听下载完成
		initDownloader();
	}

	/**
	 * The service's own Context is not attached yet when the constructor runs, so the application
	 * instance is used for the system service and for registering the receiver.
	 */
	private void initDownloader() {
		downloadManager = (DownloadManager) ForEverApp.getInstance().getSystemService(DOWNLOAD_SERVICE);
		downloadHelper = new DownloadHelper(downloadManager);
		downloadReceiver = new DownloadCompleteReceiver();
		ForEverApp.getInstance().registerReceiver(downloadReceiver,
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * 安装下载好的apk文件
	 * @param context
	 * @param apkFilePath apk文件路径
	 * @return 文件存在时返回true, 不存在时返回false
	 */
	public static boolean installApk(Context context, String apkFilePath) {
		Intent intent=new Intent(Intent.ACTION_VIEW);
		File localFile = new File(apkFilePath);

		// A missing file reports length 0, so this returns false before the other checks run.
		if (localFile.length() > 0 && localFile.exists() && localFile.isFile())
		{
			intent.setDataAndType(BitmapFileUtil.getFileUri(localFile), "application/vnd.android.package-archive");
			// NEW_TASK is needed because the caller may pass a Context that is not an Activity,
			// such as the receiver's Context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 读取访问权限
			context.startActivity(intent);
			return true;
		}

		return false;
	}

	/**
	 * 检查apk文件的包名和签名是否与当前应用一致
	 */
	private static boolean matchesOwnSignature(Context context, String apkFilePath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null) {
				return false;
			}
			if (!context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			Logger.error(e);
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent, or one without a DownloadInfo extra, is ignored.
		if(intent != null && intent.getSerializableExtra("DownloadInfo") != null) {
			try {

				DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("DownloadInfo");

				fileName = downloadInfo.fileName;
				expectedMd5 = downloadInfo.md5;
				String url = downloadInfo.url;

				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

				//设置下载文件保存路径: the update folder UpdateHandler looks in
				request.setDestinationUri(Uri.fromFile(new File(ForEverApp.getInstance().getUpdateDirPath(), fileName)));

				//设置标题
				request.setTitle(fileName);

				//设置下载时的通知栏显示
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

				//设置是否显示下载文件UI
				request.setVisibleInDownloadsUi(false);

				//添加到任务队列中，并开始下载
				downloadId = downloadManager.enqueue(request);

			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Defaults to -1 when the extra is absent, so that case cannot match a real id.
			long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			// 下载完成时，才安装
			if(completeDownloadId == downloadId && DownloadManager.STATUS_SUCCESSFUL == downloadHelper.getDownloadStatus(downloadId)) {

				// apk文件路径
				String filePath = new File(ForEverApp.getInstance().getUpdateDirPath(), fileName).getAbsolutePath();
				String apkMd5 = SecurityUtil.getFileMd5(filePath);
				// Both the MD5 match and the signature check must pass before installApk is
				// called.
				if(TextUtils.equals(apkMd5, expectedMd5) && matchesOwnSignature(context, filePath)) {
					installApk(context, filePath);
				}
			}
		}
	}

}
