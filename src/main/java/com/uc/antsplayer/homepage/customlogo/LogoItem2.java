/*
 * Mutable record of one logo's id, title, url, image url, md5, description and pinned flag.
 */
package com.uc.antsplayer.homepage.customlogo;

public class LogoItem2 {
    public boolean pinned = false;
    public long id;
    public String title;
    public String url;
    public String imageUrl;
    public String md5;
    public String description;

}
