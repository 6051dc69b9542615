// Stand-in for XPopup's builder (com.lxj.xpopup, a JitPack library no registry here serves). Only the
// members the app calls: asAttachList(...) builds a popup list attached to the atView view.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.impl.AttachListPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {

    public static class Builder {
        private final Context context;
        private boolean hasShadowBg = true;
        private View atView;

        public Builder(Context context) {
            this.context = context;
        }

        /** Whether the screen behind the popup is dimmed. */
        public Builder hasShadowBg(Boolean hasShadowBg) {
            this.hasShadowBg = hasShadowBg != null && hasShadowBg;
            return this;
        }

        /** The popup is rebuilt on every show here, so it is always released on dismiss. */
        public Builder isDestroyOnDismiss(boolean destroyOnDismiss) {
            return this;
        }

        /** The view the list opens under. */
        public Builder atView(View atView) {
            this.atView = atView;
            return this;
        }

        /** Rows of text with a left icon each (iconIds may be null); the two layout ids are unused (0). */
        public AttachListPopupView asAttachList(String[] data, int[] iconIds, OnSelectListener listener,
                                                int bindLayoutId, int bindItemLayoutId) {
            return new AttachListPopupView(context, atView, hasShadowBg, data, iconIds, listener);
        }
    }
}
