package com.uc.antsplayer.homepage.customlogo;

import com.uc.antsplayer.base.BaseAdapter2;

public class LogoAdapterBase extends BaseAdapter2<LogoCategory> {
    protected LogoAdapterBase() {
        super(null);
    }
}
