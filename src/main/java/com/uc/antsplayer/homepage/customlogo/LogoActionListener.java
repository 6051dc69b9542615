package com.uc.antsplayer.homepage.customlogo;

/**
 * Callbacks for a click on the edit grid's add cell and for a removed cell.
 */
public interface LogoActionListener {
    void onAddClick();

    void onItemRemoved();
}
