/*
 * Runs once on a worker thread to ask the update server whether a newer version exists, and
 * reports the result to the handler as a message code. Code 0 means an error: no local version, an
 * empty response or a parse failure. Code 2 means no update or a rejected response. Codes 1 and 3
 * mean an optional or a forced update and carry an UpdateInfo. The flow is: build the URL with a
 * random cv value, send the request (posting kw on some auto checks), join the response, pull out
 * the JSON between the outer braces, check the echoed cv and the fields, compare versions, and for
 * non-forced auto checks apply the repeat-count, home-state and network limits.
 */
package com.uc.antsplayer.update;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.callback.Predicate;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.utils.ConnectivityUtil;
import com.uc.antsplayer.utils.DeviceUtil;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.SysUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新线程
 */
public class CheckVersionTask implements Runnable {
	private static String TAG = "CheckVersionTask";

	// 返回的JSON中的键
	private static String KEY_FORCE_UPDATE = "force_update";
	private static String KEY_DATA = "data";
	private static String KEY_VERSION = "ver"; // 此字段为版本号
	private static String KEY_NEED_UPDATE = "need_update";
	private static String KEY_DESCRIPTION = "des";
	private static String KEY_URL = "url";
	private static String KEY_MD5 = "md5";
	/**
	 * The server must echo this random value back for the reply to be accepted.
	 */
	private static String KEY_CHECK_VERSION = "cv";

	private Handler handler;
	/**
	 * Selects the endpoint, whether kw is posted, and whether the auto-check limits apply.
	 */
	private boolean autoCheck;
	private String localVersion;

	/**
	 * Only checked for null here and copied into UpdateInfo; it is never evaluated in this class.
	 */
	private Predicate homeState;

	/**
	 * @param handler    用于发送检查结果的消息
	 * @param autoCheck  是否进行自动检查新版本
	 * @param homeState 当前是否是主页
	 */
	public CheckVersionTask(Handler handler, boolean autoCheck, Predicate homeState) {
		this.handler = handler;
		this.autoCheck = autoCheck;
		this.homeState = homeState;
	}

	/**
	 * Compares dotted versions part by part, numerically where both parts are digits ("1.10" is above "1.9").
	 */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@SuppressWarnings({"null", "StringConcatenationInLoop"})
	@Override
	public void run() {

		// 获取当前版本信息
		try {
			localVersion = SysUtils.getVersionName();
		} catch (Exception e) {
			Logger.error(e);
			// Without a local version there is nothing to compare against, so the task reports an
			// error and stops.
			handler.sendEmptyMessage(0);
			return;
		}

		// 从服务器端检查新版本
		String baseURL;

		// 自动检查或手动检查时使用不同的URL
		if (autoCheck) {
			baseURL = StatsReporter.appendCommonParams("https://api.appserver.example/upgrade/auto?pform=android");
		} else {
			baseURL = StatsReporter.appendCommonParams("https://api.appserver.example/upgrade/setting?pform=android");
		}

		baseURL = StatsReporter.buildUrl(baseURL);

		// cv值随机生成， 并检查返回包中的值是否等于此cv值
		String cv = String.valueOf((new Random()).nextInt(50000));

		String check_version_url = StatsReporter.appendParam(baseURL, KEY_CHECK_VERSION, cv);
		Logger.debug(TAG, "check_version_url:" + check_version_url);


		BufferedReader in = null;
		String result = "";
		// 服务器返回结果
		try {

			URL url = new URL(check_version_url);

			URLConnection connection = url.openConnection();

			// 设置连接属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setConnectTimeout(10 * 1000);

			// 自动检查且满足条件时才上报kw参数
			if (autoCheck && DeviceUtil.needReportKey()) {
				connection.setDoOutput(true);
				connection.setDoInput(true);
			}

			// 建立连接
			connection.connect();

			// 自动检查且满足条件时才上报kw参数
			if (autoCheck && DeviceUtil.needReportKey()) {
				DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
				String prem = "kw=" + DeviceUtil.getKeyword();
				Logger.info("", prem);
				dos.writeBytes(prem);
				dos.flush();
				dos.close();
			}

			// 定义 BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			String line = "";
			while ((line = in.readLine()) != null) {
				// Lines are joined with no separator, which is fine for JSON.
				result += line;
			}

			Logger.info("", "\u8fd4\u56de\u7684 result === " + result);
		} catch (MalformedURLException e) {
			Logger.error(e);
		} catch (Throwable e) {
			// 其他异常时保留已读取的内容
		} finally { // 使用finally块来关闭输入流
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				Logger.error(ex);
			}
		}

		Logger.debug(TAG, result);

		if (TextUtils.isEmpty(result)) {
			// 发送检查新版本错误的消息
			handler.sendEmptyMessage(0);
		} else { // not empty
			Logger.debug(TAG, "not empty");
			UpdateInfo updateInfo = null;
			boolean forceUpdate = false;
			try {
				updateInfo = new UpdateInfo();

				// Keeps the text from the first "{" to the last "}", so wrapped replies such as
				// cb({...}) still parse. With no braces, substring throws and the generic catch
				// below reports 0.
				String json_str = result.substring(result.indexOf("{"),
						result.lastIndexOf("}") + 1);

				JSONObject jsonObject = new JSONObject(json_str);
				// 检查是否需要更新
				boolean needUpdate = jsonObject.getBoolean(KEY_NEED_UPDATE);
				if (needUpdate) {
					// 需要更新
					Logger.debug(TAG, "needupdate=true");
					// 检查cv

					if (!cv.equals(jsonObject.getString(KEY_CHECK_VERSION))) {
						handler.sendEmptyMessage(2);
						Logger.debug(TAG, "cv is error..");
						return;
					}

					if (!jsonObject.has(KEY_DATA)) {
						handler.sendEmptyMessage(2);
						Logger.debug(TAG, "data is null..");
						return;
					}

					if (jsonObject.has(KEY_FORCE_UPDATE)) {
						String forceUpdateStr = jsonObject.getString(KEY_FORCE_UPDATE);

						// The value must be digits only: "1" means forced and any other digits
						// mean not forced, while "" or "yes" are rejected with 2. A digit string
						// too large for int makes parseInt throw, which ends in code 0.
						if(TextUtils.isEmpty(forceUpdateStr) || !TextUtils.isDigitsOnly(forceUpdateStr)) {
							handler.sendEmptyMessage(2);
							Logger.debug(TAG, "forceUpdateStr is null.or is not 1, 0.");
							return;
						}

						forceUpdate = Integer.parseInt(forceUpdateStr) == 1;
					}

					JSONObject data = jsonObject.getJSONObject(KEY_DATA);
					if (!data.has(KEY_VERSION) || !data.has(KEY_MD5)
							|| !data.has(KEY_URL)) {
						handler.sendEmptyMessage(2);
						Logger.debug(TAG, "some key is null..");
						return;
					}

					String server_version = data.getString(KEY_VERSION);

					if (server_version == null || localVersion == null) {
						handler.sendEmptyMessage(2);
						Logger.debug(TAG, "version is null..");
						return;
					}

					// The server version must be strictly higher; an equal version also gives 2.
					if (server_version != null && localVersion != null && compareVersions(server_version, localVersion) <= 0) {
						handler.sendEmptyMessage(2);
						Logger.debug(TAG, "local version higher..");
						return;
					}

					String download_url = data.getString(KEY_URL);

					if (TextUtils.isEmpty(download_url)) {
						handler.sendEmptyMessage(2);
						Logger.debug(TAG, "url is null..");
						return;
					}

					Logger.debug(TAG, "need check autocheck");

					// 自动检查且非强制更新时的额外检查
					if (autoCheck && !forceUpdate) {
						// 该版本的检查计数达到2时不再提示
						if (ConfigManager.getInstance().getVersionUpdateCheck(server_version) >= 2) {
							handler.sendEmptyMessage(2);
							return;
						}

						// 判断是否是在主页

						if(homeState == null){
							Logger.debug(TAG,"mIsHome = null");
						}

						// A non-forced auto check also needs a home-state object and a working
						// network before it can prompt.
						if (homeState == null || !ConnectivityUtil.isNetworkAvailable(ForEverApp.getAppContext())) {
							handler.sendEmptyMessage(2);
							return;
						}
					}

					String md5 = data.getString(KEY_MD5);
					// Unlike ver, md5 and url, a missing des is not checked beforehand, so it
					// throws JSONException and gives 0.
					String description = data.getString(KEY_DESCRIPTION);

					// 将检查得到的更新信息封装到updateInfo里
					updateInfo.version = server_version;
					updateInfo.description = description;
					updateInfo.url = download_url;
					updateInfo.md5 = md5;
					updateInfo.isAutoCheck = autoCheck;
					updateInfo.isHome = homeState;

					Logger.debug(TAG, "need update");

					Message message = handler.obtainMessage();

					if (forceUpdate) { // 强制更新下载
						// 提示强制更新
						message.what = 3;
					} else { // 不是强制更新
						// 提示更新
						message.what = 1;
					}
					message.obj = updateInfo;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(2);
				}
			} catch (JSONException e) {
				Logger.error(e);
				// 发送检查新版本错误的消息
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				Logger.error(e);
				// 发送检查新版本错误的消息
				handler.sendEmptyMessage(0);
			}
		} // end not empty
	}

}
