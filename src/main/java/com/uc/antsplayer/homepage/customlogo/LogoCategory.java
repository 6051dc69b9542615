/*
 * Plain data for one logo category: id, icon URL, title and description.
 */
package com.uc.antsplayer.homepage.customlogo;

public class LogoCategory {
    public long categoryId;
    public String iconUrl;
    public String title;
    public String describe;
}
