/*
 * Parses the HomeIconConfig file in the app files dir into a ServerLogoConfig. The result is null
 * when the file is absent, has no "replace_all" key, or is not valid JSON. Otherwise replaceAll is
 * set, and logoInfos holds the entries that carry all seven required keys. A static block
 * refreshes the network state stored in ConnectivityUtil once, when the class loads.
 */
package com.uc.antsplayer.homepage.customlogo;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.ConnectivityUtil;
import com.uc.antsplayer.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerLogoJsonParser {

    static {
        ConnectivityUtil.setNetworkState(ConnectivityUtil.getNetworkState(ForEverApp.getAppContext()));
    }

    public static ServerLogoConfig parseServerLogos() {
        String filePath = ForEverApp.getAppContext().getFilesDir().toString() + File.separator + "HomeIconConfig";
        File file = new File(filePath);
        ServerLogoConfig serverLogoConfig = null;

        if (file.exists()) {
            Logger.debug("ServerLogoJsonParser", "file exist()");
            byte[] fileData = BitmapFileUtil.readBytes(file);
            String strData = new String(fileData);
            Logger.debug("ServerLogoJsonParser", "strData:" + strData);
            try {
                JSONObject jsonObj = new JSONObject(strData);
                Logger.debug("ServerLogoJsonParser", "new JSONObject(strData)");
                // Without "replace_all" the content counts as no config, and null is returned even
                // if "logo_info" is present.
                if (jsonObj.has("replace_all")) {
                    serverLogoConfig = new ServerLogoConfig();
                    serverLogoConfig.replaceAll =jsonObj.getString("replace_all");
                    if (jsonObj.has("logo_info")) {
                        JSONArray logoInfoArray = jsonObj.getJSONArray("logo_info");
                        // A missing or empty "logo_info" array leaves logoInfos null rather than
                        // an empty list.
                        if (logoInfoArray != null && logoInfoArray.length() > 0) {
                            List<ServerLogoItem> logoInfos = new ArrayList<>();
                            for (int i = 0; i < logoInfoArray.length(); i++) {
                                JSONObject serverLogoJson = logoInfoArray.getJSONObject(i);
                                // An entry missing any of the seven keys is skipped quietly
                                // instead of failing the whole parse.
                                if (serverLogoJson != null &&
                                        serverLogoJson.has("replace_level") &&
                                        serverLogoJson.has("old_id") &&
                                        serverLogoJson.has("new_id") &&
                                        serverLogoJson.has("title") &&
                                        serverLogoJson.has("url") &&
                                        serverLogoJson.has("img") &&
                                        serverLogoJson.has("md5")) {
                                    ServerLogoItem serverLogoItem = new ServerLogoItem();
                                    serverLogoItem.replaceLevel = serverLogoJson.getInt("replace_level");
                                    serverLogoItem.oldId = serverLogoJson.getInt("old_id");
                                    serverLogoItem.newId = serverLogoJson.getInt("new_id");
                                    serverLogoItem.title = serverLogoJson.getString("title");
                                    // url, img and md5 are trimmed of surrounding whitespace;
                                    // title is kept exactly as read.
                                    serverLogoItem.url = serverLogoJson.getString("url").trim();
                                    serverLogoItem.img = serverLogoJson.getString("img").trim();
                                    serverLogoItem.md5 = serverLogoJson.getString("md5").trim();
                                    logoInfos.add(serverLogoItem);
                                }
                            }

                            // Assigned only after the loop finishes. An exception inside the loop
                            // therefore leaves a config with replaceAll set but logoInfos null,
                            // for example when an "old_id" value is not a number.
                            serverLogoConfig.logoInfos = logoInfos;
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.error(e);
            }catch (Exception e) {
                Logger.error(e);
            }
        }
        return serverLogoConfig;
    }
}
