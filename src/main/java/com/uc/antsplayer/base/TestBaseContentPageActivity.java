/*
 * Base activity for screens that host a KsContentPage, held in a protected field that a subclass
 * must assign. Back presses go to the content page first and fall through to the default behavior
 * only when the page does not consume them. initListeners attaches page, video and share callbacks
 * to that page, and the share callback opens TestMediaShareActivity with the shared schema. A
 * subclass must set contentPage before calling initListeners, because that method dereferences the
 * field without a null check.
 */
package com.uc.antsplayer.base;

import android.os.Bundle;

import com.kwad.sdk.api.KsContentPage;
import com.uc.antsplayer.share.ShareParams;
import com.uc.antsplayer.share.TestMediaShareActivity;

/**
 * 内容联盟页面基类
 */
public abstract class TestBaseContentPageActivity extends TestBaseActivity {

    protected KsContentPage contentPage;


    @Override
    public void onBackPressed() {
        // The null check lets back work before a subclass has created the page; when the page
        // reports it handled the press, the activity stays open.
        if (contentPage != null && contentPage.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    // 初始化视图
    private void initViews() {

    }

    // 设置监听器
    protected void initListeners() {
        // 内容页监听器
        contentPage.setPageListener(new KsContentPage.PageListener() {
            @Override
            public void onPageEnter(KsContentPage.ContentItem contentItem) {
            }


            @Override
            public void onPageLeave(KsContentPage.ContentItem contentItem) {
            }

            @Override
            public void onPagePause(KsContentPage.ContentItem contentItem) {

            }

            @Override
            public void onPageResume(KsContentPage.ContentItem contentItem) {

            }
        });

        // 视频播放监听器
        contentPage.setVideoListener(new KsContentPage.VideoListener() {
            @Override
            public void onVideoPlayStart(KsContentPage.ContentItem contentItem) {

            }

            @Override
            public void onVideoPlayPaused(KsContentPage.ContentItem contentItem) {

            }

            @Override
            public void onVideoPlayResume(KsContentPage.ContentItem contentItem) {

            }

            @Override
            public void onVideoPlayCompleted(KsContentPage.ContentItem contentItem) {

            }

            @Override
            public void onVideoPlayError(KsContentPage.ContentItem contentItem, int what, int extra) {

            }
        });

        contentPage.setShareListener(new KsContentPage.KsShareListener() {
            @Override
            public void onClickShareButton(String shareSchema) {
                // The fixed id becomes the posId extra that TestMediaShareActivity builds its
                // KsScene from, and launch returns without starting anything when the schema is
                // empty.
                TestMediaShareActivity.launch(TestBaseContentPageActivity.this, 7780000259L, new ShareParams(shareSchema));
            }
        });
    }
}
