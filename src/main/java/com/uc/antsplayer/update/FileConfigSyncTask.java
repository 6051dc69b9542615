/*
 * Downloads and refreshes a set of files under the app's internal files directory from a remote
 * JSON manifest. run() first calls requestConfig(), which picks a random "cv" nonce, stores it in
 * requestVersion and fetches the manifest; parseConfigInfo() then accepts the reply only if it
 * echoes that nonce. Each manifest entry whose local copy is missing or has a different MD5 is
 * downloaded to a temporary file in the config directory. FileDownloadCallback checks the MD5 of
 * the finished download, copies it into place, deletes the temporary file and notifies the
 * listener.
 */
package com.uc.antsplayer.update;

import android.text.TextUtils;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.callback.FileCallback;
import com.uc.antsplayer.downloader.DownloadManager2;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.SecurityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileConfigSyncTask implements Runnable {
    /**
     * May be null; it is told about each file only after that file has been written to its final
     * path.
     */
    private FileCallback listener;
    /**
     * Written by requestConfig and read by parseConfigInfo, so the request must run before
     * parsing, as run() does.
     */
    private String requestVersion;

    public FileConfigSyncTask(FileCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // requestConfig returns "" when the request fails before any text is read, so parsing is
        // skipped.
        String res = requestConfig();
        if (TextUtils.isEmpty(res)) {
            //无结果
            return;
        }
        parseConfigInfo(res);

    }

    /**
     * 解析返回的结果
     */
    private void parseConfigInfo(String res) {
        Logger.debug("pwd", "result is : " + res);
        // Any exception, such as a missing key, a non-object entry or a reply without braces, ends
        // the loop and skips the remaining entries; downloads already started still complete.
        try {
            // Keeps only the text from the first "{" to the last "}", so a wrapped reply like
            // cb({...}) becomes {...}; with no "{" the index is -1 and substring throws.
            res = res.substring(res.indexOf("{"), res.lastIndexOf("}") + 1);
            JSONObject jsonObject = new JSONObject(res);
            if (jsonObject.has("cv") && jsonObject.has("data")) {
                String version = jsonObject.optString("cv");
                // A reply whose cv differs from the nonce sent with this request is ignored.
                if (version.equals(requestVersion)) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            if (object != null) {
                                String localPath = getLocalFilePath(object.getString("file"));
                                // "file" is joined to the files directory unchecked, so names that
                                // resolve outside it, such as ../x, are skipped here.
                                if (!isInFilesDir(localPath)) {
                                    continue;
                                }
                                String md5 = SecurityUtil.getFileMd5(localPath);
                                // The hash is taken before the existence check; it only counts
                                // when the file actually exists.
                                if (new File(localPath).exists() && object.getString("md5").equals(md5)) {
                                    //无需下载
                                    Logger.debug("pwd", "无需下载 " + object.getString("file"));
                                } else {
                                    //下载
                                    Logger.debug("pwd", "下载 " + object.getString("file"));
                                    String url = object.getString("url");
                                    // The temp name uses the entry index, so the downloads from
                                    // one sync write to different files, e.g. entry 2 goes to the
                                    // config directory plus "tmp2"; a leftover file with that name
                                    // is removed first.
                                    String tmpPath = ForEverApp.getInstance().getConfigDirPath() + "tmp" + i;
                                    File tmpFile = new File(tmpPath);
                                    if (tmpFile.exists()) {
                                        BitmapFileUtil.deleteFile(tmpFile);
                                    }

                                    FileDownloadCallback callback = new FileDownloadCallback(object, tmpPath);
                                    // Only paths containing shortcut.dat use the variant with a
                                    // 10000 ms timeout.
                                    if (localPath.contains("shortcut.dat")) {
                                        DownloadManager2.getInstance().downloadWithTimeout(ForEverApp.getAppContext(), url, tmpFile,
                                                callback, 10000);
                                    } else {
                                        DownloadManager2.getInstance().download(ForEverApp.getAppContext(), url, tmpFile, callback);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            //解析失败，忽略
        }
    }

    private String getLocalFilePath(String file) {
        return ForEverApp.getAppContext().getFilesDir().toString() + File.separator + file;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; appending the separator
     * stops a sibling such as files2 from matching the prefix files, and also rejects the
     * directory itself. An IOException counts as outside.
     */
    private boolean isInFilesDir(String path) {
        try {
            String base = ForEverApp.getAppContext().getFilesDir().getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 请求数据
     */
    private String requestConfig() {
        String result = "";
        //组合URL
        String url = "https://api.config-host.example/initConfig/fileConfig?pform=android";
        url = StatsReporter.addCommonParams(url);
        //随机版本号，用于校验返回结果
        requestVersion = String.valueOf(new Random().nextInt(50000));
        url = StatsReporter.addParam(url, "cv", requestVersion);
        //进行网络请求
        BufferedReader in = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            // Only the connect timeout is set here, at 10 seconds.
            connection.setConnectTimeout(10000);
            connection.connect();

            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are joined without separators, which is harmless for JSON but drops
                // newlines.
                result += line;
            }
        } catch (MalformedURLException e) {
            Logger.error(e);
        } catch (IOException e) {
            Logger.error(e);
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
        return result;
    }

    /**
     * Bound to one manifest entry and its temp file, so each download verifies and stores only its
     * own file.
     */
    private class FileDownloadCallback implements DownloadManager2.DownloadCallback {
        private JSONObject fileInfo;
        private String tmpPath;

        public FileDownloadCallback(JSONObject object, String tmpPath) {
            fileInfo = object;
            this.tmpPath = tmpPath;
        }

        @Override
        public void onDownloadFinished(boolean downloadSuccess) {
            if (downloadSuccess) {
                //比较md5
                String md5 = SecurityUtil.getFileMd5(tmpPath);
                try {
                    // The download must match the manifest hash and its target must still resolve
                    // inside the files directory; otherwise nothing is copied and the listener is
                    // not called.
                    if (md5.equals(fileInfo.getString("md5"))
                            && isInFilesDir(getLocalFilePath(fileInfo.getString("file")))) {
                        FileInputStream fis = new FileInputStream(tmpPath);

                        String fileName = fileInfo.getString("file");
                        String storePath = getLocalFilePath(fileName);
                        File storeFile = new File(storePath);
                        BitmapFileUtil.writeStreamToFile(fis, storeFile);

                        //删除临时文件
                        BitmapFileUtil.deleteFile(new File(tmpPath));
                        if (listener != null) {
                            Logger.debug("pwd", "fileName is : " + fileName);
                            listener.onFileReady(fileName, storeFile);
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
    }
}
