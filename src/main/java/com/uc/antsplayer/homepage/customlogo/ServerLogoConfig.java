/*
 * Holds the parsed "replace_all" string and the list of server logo entries.
 */
package com.uc.antsplayer.homepage.customlogo;

import java.util.List;

public class ServerLogoConfig {
    public String replaceAll;
    public List<ServerLogoItem> logoInfos;
}
