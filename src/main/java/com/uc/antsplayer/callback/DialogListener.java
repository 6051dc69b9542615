package com.uc.antsplayer.callback;

public interface DialogListener {

    void onCheckFailed();

    void onUpToDate();

    /**
     * An action, unlike the onCheckFailed and onUpToDate notifications.
     */
    void dismiss();

}
