/*
 * Opens a shared content-page schema on its own screen. launch checks the schema and packs it,
 * together with the position id, into the intent. onCreate reads both back, asks the KsAdSDK load
 * manager for a content page built from a KsScene with that id, and places the page's fragment in
 * the layout's container.
 */
package com.uc.antsplayer.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsScene;
import com.uc.antsplayer.R;

/**
 * 快手联运播放页
 */
public class TestMediaShareActivity extends FragmentActivity {

    private Intent intent;
    private KsContentPage contentPage;

    public static void launch(Context context, long posId, ShareParams shareParams) {

        String shareSchema = shareParams.getSchema();
        // A null or empty schema is logged as an error and no activity is started.
        if (TextUtils.isEmpty(shareSchema)) {
            Log.e("TestMediaShareActivity", "shareSchema is null");
            return;
        }
        Intent intent = new Intent(context, TestMediaShareActivity.class);
        intent.putExtra("posId", posId);
        intent.putExtra("shareSchema", shareSchema);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_content_page);

        intent= getIntent();
        // Defaults to 0 when the extra is missing, as when the activity is started without going
        // through launch.
        long posId = intent.getLongExtra("posId",0);
        String shareSchema = intent.getStringExtra("shareSchema");
        KsScene scene = new KsScene.Builder(posId).build();
        contentPage = KsAdSDK.getLoadManager().loadContentPageBySchema(scene, shareSchema);

        Log.d("TestMediaShareActivity", "TestMediaShareActivity shareSchema= " + shareSchema);

        // 开启 Fragment 事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 将内容页 Fragment 放入容器
        transaction.replace(R.id.container, contentPage.getFragment());
        // replace swaps out any fragment already in the container, so the container never holds
        // more than one content page.
        transaction.commit();
    }

}
