// Stand-in for XPopup's list selection callback (com.lxj.xpopup, a JitPack library no registry here
// serves): called with the row position and its text when a row of an attach list is tapped.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
