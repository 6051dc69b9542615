package com.uc.antsplayer.homepage.customlogo;

/**
 * Paired callbacks for open and close.
 */
public interface LogoActionListener {
    void open();

    void onClose();
}
