/*
 * Builds a white popup for a long press on a link, with items to open the link in a background or
 * new tab, save the current page, copy the link address or link text, and report the link as an
 * ad. The constructor stores the link and page details and hands the screen bitmap to
 * CropEditHelper. The link text comes in later through setLinkText and is read only when its copy
 * item is tapped. onClick first dismisses the popup and then acts through TabViewManager,
 * SavedPageHelper, the clipboard or FeedBackActivity. Five of its six branches then release the
 * screen bitmap, and four of them send a "web_longpress_menu" stats event.
 */
package com.uc.antsplayer.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.cropedit.CropEditHelper;
import com.uc.antsplayer.download.savedpage.SavedPageHelper;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.setting.FeedBackActivity;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.utils.DensityUtils;
import com.uc.antsplayer.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class LongClickLinkMenu extends PopupWindow implements View.OnClickListener {
    
	private View menuView;
	private Context context;
	private String linkUrl;
	/**
	 * Stays null until setLinkText is called; a copy while it is null puts nothing on the
	 * clipboard, but the toast still shows.
	 */
	private String linkText;
	/**
	 * Title and page URL are used only by the save-page item.
	 */
	private String pageTitle;
	private String pageUrl;
	
	private LayoutInflater inflater;
	
	/**
	 * Here the title comes before the page URL, the reverse of the order in LongClickImageMenu's
	 * constructor.
	 */
	public LongClickLinkMenu(Context context, String curLinkUrl, String title, String url, Bitmap screenBitmap) {
		this.context = context;
		this.linkUrl = curLinkUrl;
		this.pageTitle = title;
		this.pageUrl = url;
		
        CropEditHelper.setScreenBitmap(screenBitmap);
		
		initView(context);
	}
	
	private void copyToClipboard(String text) {
		
		
		// Null or empty text returns without touching the clipboard; because of this guard, the
		// inner TextUtils.isEmpty test always passes.
		if (text != null && text.length() > 0) {
			// The clipboard service is taken from the application object, not from the popup's
			// context.
			ClipboardManager clipboard = (ClipboardManager) ForEverApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
			if(!TextUtils.isEmpty(text)){
				// The clip has a null label and carries the text unchanged.
				ClipData textClip = ClipData.newPlainText(null, text);
				clipboard.setPrimaryClip(textClip);
			}
		}
		
	}
	
	private void initView(Context context) {
		
		inflater = LayoutInflater.from(context);
		// Inflated with a null parent because a popup's content view has no parent yet.
		menuView = inflater.inflate(R.layout.menu_longclick_link, null);
		
		// All six rows send clicks to this object's onClick, which tells them apart by view id.
		menuView.findViewById(R.id.item_open_back_ll).setOnClickListener(this);
		menuView.findViewById(R.id.item_open_new_ll).setOnClickListener(this);
		menuView.findViewById(R.id.item_save_page_ll).setOnClickListener(this);
		menuView.findViewById(R.id.item_copy_link_text_ll).setOnClickListener(this);
		menuView.findViewById(R.id.item_copy_link_ll).setOnClickListener(this);
		menuView.findViewById(R.id.item_mark_ad_ll).setOnClickListener(this);
        
        // 150 by 210 dp, converted to pixels for the current screen density.
        setWidth(DensityUtils.dip2px(context, 150.0f));
        setHeight(DensityUtils.dip2px(context, 210.0f));
		
        // Focusable lets the popup take key events such as back; the drawable gives it a white
        // fill.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.white)));
        setContentView(menuView);
        
	}
	
	/**
     * 设置链接文本
     * @param linkText 链接文本
     */
    public void setLinkText(String linkText) {
        // Read only when the copy-link-text item is tapped, so it can be set any time before that.
        this.linkText = linkText;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_open_back_ll://后台打开该链接
                dismiss();              
                // The last argument is false here and true in the new-tab branch; the other two
                // arguments are the same.
                TabViewManager.getInstance().openUrlInNewTab(linkUrl, false,false); 
                CropEditHelper.releaseScreenBitmap();
                //去除广告栏通知
                disableNotification();
                
                // extParam is declared in this case, but all cases of a switch share one scope, so
                // the later cases reuse it by assignment alone.
                Map<String, String> extParam = new HashMap<String, String>();
                extParam.put("web_longpress_menu_key", "longpress_openinbackground_click");
                StatsReporter.onEvent("web_longpress_menu",extParam);
                break;              
            case R.id.item_open_new_ll:// 在新标签中打开
                dismiss();
                TabViewManager.getInstance().openUrlInNewTab(linkUrl, false,true);
                CropEditHelper.releaseScreenBitmap();
                extParam = new HashMap<String, String>();
                extParam.put("web_longpress_menu_key", "longpress_openinnewtab_click");
                StatsReporter.onEvent("web_longpress_menu",extParam);
                break;
            case R.id.item_copy_link_ll: // 复制链接地址
                dismiss();
                // The toast shows before the copy, whether or not any text actually gets copied.
                ToastUtils.getInstance().show(R.string.toast_copy_link);
                copyToClipboard(linkUrl);
                CropEditHelper.releaseScreenBitmap();
                extParam = new HashMap<String, String>();
                extParam.put("web_longpress_menu_key", "longpress_copylink_click");
                StatsReporter.onEvent("web_longpress_menu",extParam);
                break;
            case R.id.item_copy_link_text_ll: // 复制链接文本
                dismiss();
                ToastUtils.getInstance().show(R.string.toast_copy_link_text);
                copyToClipboard(linkText);
                CropEditHelper.releaseScreenBitmap();
                extParam = new HashMap<String, String>();
                extParam.put("web_longpress_menu_key", "longpress_copyword_click");
                StatsReporter.onEvent("web_longpress_menu",extParam);
                break;
            case R.id.item_save_page_ll: // 保存网页
                dismiss();
                // 文件保存
                SavedPageHelper.savePage(context, pageUrl, pageTitle);
                // Saving the page releases the bitmap but sends no stats event.
                CropEditHelper.releaseScreenBitmap();
                break;
            case R.id.item_mark_ad_ll: // 标记该链接为广告
                dismiss();
                // FeedBackActivity gets one "url" extra: the current page URL, "++", and then the
                // link URL.
                Intent it = new Intent(context, FeedBackActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", TabViewManager.getInstance().getCurrentUrl()+"++"+linkUrl);
                it.putExtras(bundle);
                context.startActivity(it);
                break;
            default:
                break;
            
        }

    }
    
    private void disableNotification(){
    	// Passes false to notifyAdToast; only the background-open item calls this.
    	ConfigManager.getInstance().notifyAdToast(false);
    }
    
}
