package com.uc.antsplayer.homepage.customlogo;

/**
 * Separate callbacks for completion and for a load failure.
 */
public interface LogoCompleteListener {
    void complete();

    void onLoadFailed();
}
