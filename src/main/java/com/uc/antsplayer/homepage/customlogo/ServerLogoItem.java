/*
 * One server logo entry, filled by ServerLogoJsonParser from the matching snake_case keys.
 */
package com.uc.antsplayer.homepage.customlogo;

public class ServerLogoItem {

    public int newId;
    public int oldId;
    public String title;
    public String url;
    public String img;
    public String md5;
    public int replaceLevel;
}
