/*
 * Builds the combined long-press popup for a web page, with items for an image (view, download,
 * share), a link (open in background or new tab, copy address), the selected text, saving the page
 * and reporting as an ad. The constructor stores every URL, the title and the selection, and hands
 * the screen bitmap to CropEditHelper before it calls initView. initView reads the selection to
 * decide whether the copy-text row appears and how tall the popup is. onClick dismisses the popup
 * and runs the chosen action through TabViewManager, DownloadStarter, SavedPageHelper, the
 * clipboard, a share chooser or FeedBackActivity. Most branches also release the screen bitmap and
 * send a "web_longpress_menu" stats event keyed by item.
 */
package com.uc.antsplayer.view;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.cropedit.CropEditHelper;
import com.uc.antsplayer.download.DownloadStarter;
import com.uc.antsplayer.download.savedpage.SavedPageHelper;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.setting.FeedBackActivity;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.utils.DensityUtils;
import com.uc.antsplayer.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class LongClickPageMenu extends PopupWindow implements View.OnClickListener {
    
	private View menuView;
	private Context context;
	private String linkUrl;
	private String imageUrl;
	/**
	 * May be null; null or whitespace-only text hides the copy-text row and makes the popup
	 * shorter.
	 */
	private String selectedText;
	private String pageTitle;
	private String pageUrl;
	
	private LayoutInflater inflater;
	
	/**
	 * The arguments come in this order: image URL, link URL, title, page URL, selected text.
	 */
	public LongClickPageMenu(Context context, String curImageUrl, String curLinkUrl, String title,
			String url, String curSelectedText, Bitmap screenBitmap) {
		super();
		this.context = context;
		this.linkUrl = curLinkUrl;
		this.imageUrl = curImageUrl;
		this.pageTitle = title;
		this.pageUrl = url;
		// Must be assigned before initView runs, because initView reads it to lay out the popup.
		this.selectedText = curSelectedText;
		
        CropEditHelper.setScreenBitmap(screenBitmap);
		
		initView(context);
	}
	
	private void copyToClipboard(String text) {
		// Null or empty text returns without touching the clipboard; the inner TextUtils.isEmpty
		// test then always passes.
		if (text != null && text.length() > 0) {
			ClipboardManager clipboard = (ClipboardManager) ForEverApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
			if(!TextUtils.isEmpty(text)){
				ClipData textClip = ClipData.newPlainText(null, text);
				clipboard.setPrimaryClip(textClip);
			}
		}
	}
	
	@SuppressLint("InflateParams") 
	private void initView(Context context) {
		
		inflater = LayoutInflater.from(context);
		// Inflated with a null parent because a popup's content view has no parent yet.
		menuView = inflater.inflate(R.layout.menu_longclick_web_page, null);

		// 设置监听
		menuView.findViewById(R.id.item_view_img_ll).setOnClickListener(this);
		menuView.findViewById(R.id.item_download_img_ll).setOnClickListener(this);
		menuView.findViewById(R.id.item_share_img_ll).setOnClickListener(this);
		menuView.findViewById(R.id.item_open_back_ll).setOnClickListener(this);
		menuView.findViewById(R.id.item_open_new_ll).setOnClickListener(this);
		menuView.findViewById(R.id.item_save_page_ll).setOnClickListener(this);
		menuView.findViewById(R.id.item_copy_link_text_ll).setOnClickListener(this);
		menuView.findViewById(R.id.item_copy_link_ll).setOnClickListener(this);
		menuView.findViewById(R.id.item_mark_ad_ll).setOnClickListener(this);
		
		// The width is fixed at 150 dp; the height depends on the selection below.
		setWidth(DensityUtils.dip2px(context, 150.0f));
		
		// 根据需求确定弹窗大小
        LinearLayout copyTextLl = (LinearLayout) menuView.findViewById(R.id.item_copy_link_text_ll);
        // With no selection the copy-text row is hidden and the popup is 303 dp tall; visible text
        // adds the row and raises it to 335 dp, 32 dp more.
        if (selectedText == null) {
            copyTextLl.setVisibility(View.GONE);
            setHeight(DensityUtils.dip2px(context, 303.0f));
        } else {
            // Newlines, tabs and spaces are stripped only to test for blank text; the copy item
            // puts the selection on the clipboard as it is: "a b\n" stays "a b\n".
            String strippedText = selectedText.replaceAll("\n", "");
            strippedText = strippedText.replaceAll("\t", "");
            strippedText = strippedText.replaceAll(" ", "");
            // For example " \n\t" strips to "" and hides the row, but only these three characters
            // are removed, so a lone "\r" keeps the row shown.
            if (strippedText.equals("")) {
                copyTextLl.setVisibility(View.GONE);
                setHeight(DensityUtils.dip2px(context, 303.0f));
            } else {
                setHeight(DensityUtils.dip2px(context, 335.0f));
            }
        }
		
		// Focusable lets the popup take key events such as back; the drawable gives it a white
		// fill.
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.white)));
		setContentView(menuView);
	}
	
	/**
	 * The body is empty, so calling this changes nothing; the copied text comes from
	 * curSelectedText in the constructor.
	 */
	public void setLinkText(String linkText) {
		
	}
	
	@Override
	public void onClick(View v) {
		// Each branch assigns its own map; the save and report branches leave it null and send no
		// event.
		Map<String, String> extParam = null;
		switch (v.getId()) {
		case R.id.item_view_img_ll://查看大图
			dismiss();
			// Loads the image URL itself in the current tab's browser, in place of the page.
			TabViewManager.getInstance().getCurrentBrowser().loadUrl(imageUrl, 0);
			extParam = new HashMap<String, String>();
			extParam.put("web_longpress_menu_key", "longpress_viewimage_click");
			StatsReporter.onEvent("web_longpress_menu",extParam);
			CropEditHelper.releaseScreenBitmap();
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
		case R.id.item_open_back_ll://后台打开该链接
			dismiss();
			// The last argument is false here and true in the new-tab branch; the other two
			// arguments are the same.
			TabViewManager.getInstance().openUrlInNewTab(linkUrl, false,false);
			CropEditHelper.releaseScreenBitmap();
			//去除广告栏通知
			disableNotification();
			extParam = new HashMap<String, String>();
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
			// initView hides this row when selectedText is null, so a tap here normally has text;
			// the null path shows toast_copy_no_text and returns before the release and stats
			// steps.
			if (selectedText == null) {
			    ToastUtils.getInstance().show(R.string.toast_copy_no_text);
			    return;
			}
			ToastUtils.getInstance().show(R.string.toast_copy_link_text);
			// Copies the original selection, whitespace included.
			copyToClipboard(selectedText);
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
			Intent it = new Intent(context, FeedBackActivity.class);
			Bundle bundle = new Bundle();
			// The "url" extra joins the current page URL and the link URL with "++"; the image URL
			// is not included.
			bundle.putString("url", TabViewManager.getInstance().getCurrentUrl()+"++"+linkUrl);
			it.putExtras(bundle);
			context.startActivity(it);
			break;
		default:
			break;
		}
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
		// Wrapped in a chooser titled with the share string, so the user picks the target app each
		// time.
		context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.share)));
	}
	
	private void disableNotification(){
		// Passes false to notifyAdToast; only the background-open item calls this.
		ConfigManager.getInstance().notifyAdToast(false);
	}
	
}
