package com.uc.antsplayer.homepage.customlogo;

/**
 * Separate callbacks for completion and for cancellation.
 */
public interface LogoCompleteListener {
    void complete();

    void onCancel();
}
