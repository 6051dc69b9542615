package com.uc.antsplayer.view;

/**
 * <p>
 * Title: NoImageModeListener
 * </p>
 */
public interface NoImageModeListener {
    /**
     * Called when an image mode is selected.
     *
     * @param mode current image mode state
     */
    public void onModeSelected(int mode);
}
