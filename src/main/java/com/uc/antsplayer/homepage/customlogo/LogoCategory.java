package com.uc.antsplayer.homepage.customlogo;

public class LogoCategory {
    public long categoryId;
}
