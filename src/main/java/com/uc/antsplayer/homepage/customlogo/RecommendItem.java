/*
 * Row view for one recommended logo, showing its title, description, icon and an add button.
 * bindLogo fills the texts and marks the button selected when LogoManager already holds the URL.
 * It then loads the icon from local files or else over the network with Volley, saving the
 * download in the background. Tapping the row opens the shared preview overlay. Tapping the button
 * previews an added logo or adds a new one, up to 20 logos, keeping the added flag and the
 * button's selected state in step.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.uc.antsplayer.R;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.network.ImageLoaderManager;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.ClickGuard;
import com.uc.antsplayer.utils.DensityUtils;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.SecurityUtil;
import com.uc.antsplayer.utils.ToastUtils;
import com.uc.antsplayer.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

public class RecommendItem extends RelativeLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView describeView;
    private LogoItem2 logo;
    private ImageView addButton;
    private ImageView iconView;
    /**
     * Mirrors the add button's selected state and decides whether a button tap previews or adds.
     */
    private boolean added;
    private String tag ="RecommendItem";

    public RecommendItem(Context context) {
        this(context, null);
    }

    public RecommendItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.item_recommend, this);
        this.setId(R.id.item_recommend_root);
        titleView = findViewById(R.id.tv_title);
        describeView = findViewById(R.id.tv_describe);
        addButton = findViewById(R.id.btn_add);
        iconView = findViewById(R.id.iv_icon);
        this.setOnClickListener(this);
        // Row and button share onClick, which tells them apart by id; the rl_btn area below
        // becomes clickable through setOnClickListener even with a null listener, so it swallows
        // taps.
        addButton.setOnClickListener(this);

        // 防止点击子View穿透
        findViewById(R.id.rl_btn).setOnClickListener(null);

    }

    private void loadIcon() {
        if (logo == null) {
            return;
        }

        if (TextUtils.isEmpty(logo.url)){
            return;
        }

        // Pinned logos use a fixed 20dp square icon read from the app files directory under icon/
        // and named by the URL's host, with icon_default when that file is missing.
        if (logo.pinned) {
            //置顶设置（固定）：20,20
            RelativeLayout.LayoutParams params = (LayoutParams) iconView.getLayoutParams();
            params.width = DensityUtils.dip2px(getContext(),20);
            params.height = DensityUtils.dip2px(getContext(), 20);
            iconView.setLayoutParams(params);
            Bitmap bitmap = BitmapFileUtil.readBitmap(String.format("%s/%s/%s", getContext().getFilesDir().toString(), "icon", UrlUtils.getHost(logo.url)));
            if (bitmap != null) {
                iconView.setImageBitmap(bitmap);
            } else {
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
            }
        } else {
        	// Other logos first try the cached file named by the MD5 of imageUrl; only when it is
        	// missing is the default shown and a download started.
        	Bitmap bitmap =  BitmapFileUtil.readBitmap(LogoFiles.getLogoPath(SecurityUtil.getMD5(logo.imageUrl)));
        	if (bitmap != null) {
        		iconView.setImageBitmap(bitmap);
        	} else {
               	if(iconView != null)
               	{
               		iconView.setImageResource(R.drawable.logo_default);
               	}

                // Captured so the callbacks can tell whether this view has since been bound to
                // another logo.
                final String url = logo.url;
                final String imageUrl = logo.imageUrl;

                String host = null;
                // getHost returns null when imageUrl has no host, so hashCode throws; that or any
                // other exception makes the method return, leaving the default icon and sending no
                // request.
                try {
                    host = Uri.parse(imageUrl).getHost();
                    host.hashCode();
                } catch (Exception e) {
                    return;
                }

                // Width and height limits of 0 ask Volley not to scale the image, and RGB_565
                // decodes it without alpha at two bytes per pixel.
                ImageRequest request = new ImageRequest(logo.imageUrl, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(final Bitmap bitmap) {
                                if (bitmap == null) {
                                    return;
                                }
                                // The row may have been rebound while the request ran, so the
                                // bitmap is applied only if the bound logo still has the same URL.
                                if (iconView != null && TextUtils.equals(url, logo.url)) {
                                    iconView.setImageBitmap(bitmap);
                                }

                                // File writes run off the UI thread. The bitmap is stored three
                                // times in the logo directory, named by the page host, by the MD5
                                // of the page URL and by the MD5 of imageUrl; the last is the name
                                // read back at the top of this branch.
                                ThreadManager.runInBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                    	
                                        String host = UrlUtils.getHost(url);
	                                    BitmapFileUtil.saveBitmapToFile(bitmap, LogoFiles.getLogoDir(), host);
	                                    Logger.debug(tag, "saveBitmapToFile ~~~host~~~  " + host);
	                                    String md5 = SecurityUtil.getMD5(url);
	                                    BitmapFileUtil.saveBitmapToFile(bitmap, LogoFiles.getLogoDir(), md5);
	                                    Logger.debug(tag, "saveBitmapToFile ~~~md5~~~  " + md5);
                                    
                                        String imageMd5 = SecurityUtil.getMD5(imageUrl);
                                        BitmapFileUtil.saveBitmapToFile(bitmap, LogoFiles.getLogoDir(), imageMd5);
                                    	Logger.debug(tag, "saveBitmapToFile ~~~md5~~~  " + imageMd5);

                                    }
                                });
                            }
                        }, 0, 0,
                        Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            	if(iconView != null)
                            	{
                            		iconView.setImageResource(R.drawable.logo_default);
                            	}
                            }
                        });
                ImageLoaderManager.getInstance().getRequestQueue().add(request);
        	}
        }
    }

    private void openPreview() {
        View previewView = ((Activity) getContext()).findViewById(R.id.preview_view);
        // The overlay lives in the hosting Activity's layout, so the context must be an Activity;
        // nothing happens when the view is absent or of another type.
        if (previewView != null && previewView instanceof PreviewView) {
            previewView.setVisibility(VISIBLE);
            ((PreviewView) previewView).loadPage(logo.url);
        }
    }

    public void bindLogo(LogoItem2 logo) {
        this.logo = logo;

        if(logo == null) {
        	return;
        }
        if (!TextUtils.isEmpty(logo.title)) {
            titleView.setText(logo.title);
        } else {
            titleView.setText("");
        }

        if (!TextUtils.isEmpty(logo.description)) {
            describeView.setText(logo.description);
        } else {
            describeView.setText("");
        }

        // The added state is refreshed only for logos that have a URL.
        if (!TextUtils.isEmpty(logo.url)) {
            if (LogoManager.getInstance().containsUrl(logo.url)) {
                addButton.setSelected(true);
                added = true;
            } else {
                added = false;
                addButton.setSelected(false);
            }
        }

        loadIcon();
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped.
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_add:
                if (added) {//已经添加
                    openPreview();

                } else {
                    ConfigManager.getInstance().setUserType();
                    // A logo is added only while LogoManager holds fewer than 20; otherwise a
                    // toast shows the limit and the state is left unchanged.
                    if (LogoManager.getInstance().getLogoCount() < 20) {
                        added = true;
                        addButton.setSelected(true);
                        LogoManager.getInstance().addLogo(logo.id, logo.title, logo.url);
                        
						//上报数据维度，添加按钮
	                    if(!logo.pinned){
	                        // Only non-pinned logos are reported, with their id under nav_id.
	                        Map<String, String> map = new HashMap<>();
	                        map.put("nav_id", String.valueOf(logo.id));
	                        StatsReporter.onEvent("a1", map);
	                    }               
                        
                    } else {
                        ToastUtils.getInstance().show(R.string.edit_logo_max_tip);
                    }
                }
                break;
            case R.id.item_recommend_root:
                openPreview();
                break;
        }
    }
}
