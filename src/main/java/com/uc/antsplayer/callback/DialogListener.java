package com.uc.antsplayer.callback;

public interface DialogListener {

    void onConfirm();

    void onCancel();

    /**
     * An action, unlike the onConfirm and onCancel notifications.
     */
    void dismiss();

}
