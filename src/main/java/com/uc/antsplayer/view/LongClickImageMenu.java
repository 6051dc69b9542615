/*
 * Builds a small white popup for a long press on an image, with items to view, download or share
 * that image or to report it as an ad. The constructor stores the image URL, hands the screen
 * bitmap to CropEditHelper and inflates the menu. Every tap goes through onClick, which dismisses
 * the popup and then runs the chosen action. The view, download and share items also release the
 * held bitmap and send a "web_longpress_menu" stats event whose "web_longpress_menu_key" value
 * names the item.
 */
package com.uc.antsplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.uc.antsplayer.R;
import com.uc.antsplayer.cropedit.CropEditHelper;
import com.uc.antsplayer.download.DownloadStarter;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.setting.FeedBackActivity;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;

public class LongClickImageMenu extends PopupWindow implements View.OnClickListener {
    
	private View menuView;
	private Context context;
	private String imageUrl;
	
	private LayoutInflater inflater;
	
	public LongClickImageMenu(Context context, String curImageUrl, String url, String title, Bitmap screenBitmap) {
		this.context = context;
		// The image URL drives every action: it is loaded, downloaded, placed in the share text
		// and appended to the ad report.
		this.imageUrl = curImageUrl;
		
		// The bitmap stays held in CropEditHelper until an action releases it; the view, download
		// and share branches of onClick do so.
		CropEditHelper.setScreenBitmap(screenBitmap);
		
		initView(context);
	}
	
	@SuppressLint("InflateParams") 
	private void initView(Context context) {
		
		inflater = LayoutInflater.from(context);
		// Inflated with a null parent because a popup's content view has no parent yet; the
		// @SuppressLint above silences lint's warning for that.
		menuView = inflater.inflate(R.layout.menu_longclick_img, null);
		
		// All four rows send clicks to this object's onClick, which tells them apart by view id.
		menuView.findViewById(R.id.item_view_img_ll).setOnClickListener(this);
        menuView.findViewById(R.id.item_download_img_ll).setOnClickListener(this);
        menuView.findViewById(R.id.item_share_img_ll).setOnClickListener(this);
        menuView.findViewById(R.id.item_mark_ad_ll).setOnClickListener(this);
        
        // Sizes are given in dp and converted to pixels, so the popup is 120 by 180 dp on any
        // screen density.
        setWidth(DensityUtils.dip2px(context, 120.0f));
        setHeight(DensityUtils.dip2px(context, 180.0f));
		
        // A focusable popup receives key events, so the back key can close it; the drawable gives
        // the window its white fill.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.white)));
        setContentView(menuView);
        
	}
	
	  
	/**
     * 分享该图片
     */
    private void shareImage() {
        // Only text is shared: the share_img string, then the image URL, a space and the
        // share_from string.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_img)
		+ imageUrl +" " + context.getResources().getString(R.string.share_from));
		sendIntent.setType("text/plain");
		// Any Throwable from starting the chooser, such as having no app that accepts the intent,
		// is swallowed, so the tap ends quietly.
		try {
			context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.share)));
		} catch (Throwable ignored) {

		}
    }
    
    @Override
    public void onClick(View v) {
    	// Only the first three branches build and send a stats map; the ad-report branch leaves it
    	// null.
    	Map<String, String> extParam = null;
        switch (v.getId()) {
            case R.id.item_view_img_ll://查看大图
                dismiss();              
                // Opens the image URL itself in the current tab's browser, in place of the page.
                TabViewManager.getInstance().getCurrentBrowser().loadUrl(imageUrl, 0);
                CropEditHelper.releaseScreenBitmap();
                extParam = new HashMap<String, String>();
                extParam.put("web_longpress_menu_key", "longpress_viewimage_click");
                StatsReporter.onEvent("web_longpress_menu",extParam);
                break;              
            case R.id.item_download_img_ll:// 保存图片至手机
                dismiss();
                // The current page URL is passed along with the image URL.
                DownloadStarter.startImageDownload(TabViewManager.getInstance().getCurrentUrl(), imageUrl);
                CropEditHelper.releaseScreenBitmap();
                extParam = new HashMap<String, String>();
                extParam.put("web_longpress_menu_key", "longpress_saveimage_click");
                StatsReporter.onEvent("web_longpress_menu",extParam);
                break;
            case R.id.item_share_img_ll: // 分享该图片
                dismiss();
                shareImage();
                CropEditHelper.releaseScreenBitmap();
                extParam = new HashMap<String, String>();
                extParam.put("web_longpress_menu_key", "longpress_shareimage_click");
                StatsReporter.onEvent("web_longpress_menu",extParam);
                break;
            case R.id.item_mark_ad_ll: // 标记图片广告
                dismiss();
                // FeedBackActivity gets one "url" extra: the current page URL and the image URL
                // joined by "++", so page "p" and image "i" give "p++i".
                Intent it = new Intent(context, FeedBackActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", TabViewManager.getInstance().getCurrentUrl()+"++"+imageUrl);
                it.putExtras(bundle);
                context.startActivity(it);
                break;
            default:
                break;
            
        }

    }
}
