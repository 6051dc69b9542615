/*
 * Stands for the Kuaishou content SDK's content page (com.kwad.sdk.api.KsContentPage): a plain
 * stand-in whose fragment shows the schema it was loaded with; no videos play, so the listeners
 * are kept but never called, and back presses are not consumed.
 */
package com.kwad.sdk.api;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class KsContentPage {

    private final Fragment fragment;
    private PageListener pageListener;
    private VideoListener videoListener;
    private KsShareListener shareListener;

    /**
     * The scene is ignored here, so every placement id gives the same page; the SDK instead loads
     * the content configured for the scene's placement id.
     */
    KsContentPage(KsScene scene, String schema) {
        fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putString("schema", schema);
        fragment.setArguments(args);
    }

    public Fragment getFragment() {
        return fragment;
    }

    public boolean onBackPressed() {
        return false;
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setShareListener(KsShareListener listener) {
        shareListener = listener;
    }

    public static class ContentItem {
    }

    public interface PageListener {
        void onPageEnter(ContentItem item);

        void onPageLeave(ContentItem item);

        void onPagePause(ContentItem item);

        void onPageResume(ContentItem item);
    }

    public interface VideoListener {
        void onVideoPlayStart(ContentItem item);

        void onVideoPlayPaused(ContentItem item);

        void onVideoPlayResume(ContentItem item);

        void onVideoPlayCompleted(ContentItem item);

        void onVideoPlayError(ContentItem item, int what, int extra);
    }

    public interface KsShareListener {
        void onClickShareButton(String shareSchema);
    }

    /** The page: the schema as text. */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(getArguments().getString("schema"));
            return text;
        }
    }
}
