package com.uc.antsplayer.cropedit;

/**
 * Told by ColorBoxView when the user picks a brush colour or moves the size bar.
 */
public interface ColorBoxChangeListener {

    void onSizeChange(float size);

    void onColorChange(int color);
}
