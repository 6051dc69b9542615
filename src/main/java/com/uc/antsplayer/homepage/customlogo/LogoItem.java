/*
 * A home-page shortcut tile: it binds a LogoItem2 entry, sets the title and picks an icon from
 * memory, disk, a download or a generated text logo. Items with no id and a url take the host-logo
 * path (LogoImageListener, SaveBitmapTask, ApplyBitmapTask); items with an image url take the
 * remote-image path (LogoUrlImageListener, SaveUrlBitmapTask, ApplyUrlBitmapTask). Those helpers
 * reach back into the package-private logoView, item and setBitmapToLogoView. A click opens the
 * url or favorites, or enters edit mode on the add tile; a long click enters edit mode, so
 * setEditLogoDelegate and setLayoutRefs must be called before either.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.LayoutCallback;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.network.ImageLoaderManager;
import com.uc.antsplayer.network.UrlImageRequest;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.HashUtils;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.NightModeManager;
import com.uc.antsplayer.utils.SecurityUtil;
import com.uc.antsplayer.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

public class LogoItem extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Package-private so the apply tasks can check it and draw into it; the icon is its top
     * compound drawable.
     */
    TextView logoView;
    private TextView titleView;
    /**
     * The bound entry; the apply tasks compare its url with the request url to drop stale results.
     */
    LogoItem2 item;
    private LayoutCallback editLogoDelegate;
    private RelativeLayout gridLayout;
    private HomeLogoView homeLogoView;

    public LogoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Gives the title a selector drawable as its top icon, sized to a square of
     * HomeLogoView.getIconPxSize().
     */
    private void initViews() {
        inflate(getContext(), R.layout.item_logo_home, this);
        logoView = (TextView) findViewById(R.id.real_logo);
        titleView = (TextView) findViewById(R.id.tv_logo);
        Drawable drawable = ForEverApp.getAppContext().getResources().getDrawable(R.drawable.logo_homepage_selector);
        drawable.setBounds(0, 0, HomeLogoView.getIconPxSize(), HomeLogoView.getIconPxSize());
        titleView.setCompoundDrawables(null, drawable, null, null);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    /**
     * Generated text logo shown while the host logo downloads; the error handler saves it as the
     * fallback instead of drawing a new one.
     */
    private Bitmap cachedBitmap;

    // 把图片下载下来放到硬盘上
    private void loadLogoImage() {
        // Shows the stored bitmap, or else a text logo, at once, so the tile is not blank during
        // the request.
        if (logoView != null) {
            Bitmap bm = LogoManager.getInstance().getLogoItemBitmap(item);
            if (bm != null) {
                setBitmapToLogoView(bm);
            } else {
                cachedBitmap = BitmapFileUtil.createLogoBitmap(HashUtils.getLogoText(item.title));
                setBitmapToLogoView(cachedBitmap);
            }
        }
        String url = item.url;
        String host = UrlUtils.getHost(url);
        // A url without a host cannot name a logo file, so a generated logo is saved and shown and
        // no request is made.
        if (TextUtils.isEmpty(host)) {
            setDefaultLogo(url);
            return;
        }
        // Any letter case of the same host maps to one md5, which forms the download name (prefix
        // + md5 + ".png") and the saved file name.
        String md5host = SecurityUtil.getMD5(host.toLowerCase());
        String logoUrl = AppConfig.logoUrlPrefix + md5host + ".png";

        // 把图片保存到硬盘作缓存
        ImageRequest request = new ImageRequest(logoUrl, new LogoImageListener(this, md5host, url), 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Acts only if no stored logo appeared in the meantime; the text logo already on
                // screen is then saved as this url's fallback.
                if (logoView != null && LogoManager.getInstance().getLogoItemBitmap(item) == null) {
                    if (cachedBitmap != null) {
                        LogoFiles.saveLogo("logo_draw", url, HashUtils.getLogoText(item.title), cachedBitmap);
                    } else {
                        // 如果没有缓存，就取字符串对应的logo.
                        Bitmap bitmap = BitmapFileUtil.createLogoBitmap(HashUtils.getLogoText(item.title));
                        LogoFiles.saveLogo("logo_draw", url, HashUtils.getLogoText(item.title), bitmap);
                        setBitmapToLogoView(bitmap);
                    }
                }
            }
        });
        ImageLoaderManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Shows the default icon, then downloads item.imageUrl, passing the item's md5 to
     * UrlImageRequest; results go through LogoUrlImageListener.
     */
    private void loadRemoteLogo() {
        if (logoView != null) {
            Drawable drawable = ForEverApp.getAppContext().getResources().getDrawable(R.drawable.logo_default);
            drawable.setBounds(0, 0, HomeLogoView.getIconPxSize(), HomeLogoView.getIconPxSize());
            logoView.setCompoundDrawables(null, drawable, null, null);
        }

        final String url = item.url;
        final String imageUrl = item.imageUrl;
        String secret = item.md5;
        // Without an md5 no request is made, and the default icon stays.
        if(TextUtils.isEmpty(secret)){
            return;
        }
        // 远程logo，图片地址没有host时不加载
        try {
            // A url without a host makes getHost() return null and hashCode() throw, which ends
            // the method before any request.
            Uri.parse(item.imageUrl).getHost().hashCode();
        } catch (Exception e) {
            return;
        }

        UrlImageRequest request = new UrlImageRequest( item.imageUrl, new LogoUrlImageListener(this, url, imageUrl),
                0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the stored logo, or else a text logo, is saved under "logo_draw" and
                // shown; unlike setBitmapToLogoView, no night-mode alpha is set.
                Bitmap bitmap = LogoManager.getInstance().getLogoItemBitmap(item);
                if (bitmap == null) {
                    bitmap = BitmapFileUtil.createLogoBitmap(HashUtils.getLogoText(item.title));
                }
                LogoFiles.saveLogo("logo_draw", url, HashUtils.getLogoText(item.title), bitmap);

                Drawable drawable = new BitmapDrawable(bitmap);
                drawable.setBounds(0, 0, HomeLogoView.getIconPxSize(), HomeLogoView.getIconPxSize());
                logoView.setCompoundDrawables(null, drawable, null, null);
            }
        }, secret);
        ImageLoaderManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * nav_id is the server id when positive, otherwise the url's host; with neither, the "nav_l"
     * event is sent with no params.
     */
    private void reportNavClick(LogoItem2 item) {
        Map<String, String> params = new HashMap<String, String>();
        if (item.id > 0) {
            params.put("nav_id", String.valueOf(item.id));
        } else if (!TextUtils.isEmpty(item.url)) {
            params.put("nav_id", UrlUtils.getHost(item.url));
        }
        StatsReporter.onEvent("nav_l", params);
    }

    /**
     * Sized like the other icons and dimmed in night mode; the apply tasks call it on the UI
     * thread.
     */
    final void setBitmapToLogoView(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(bitmap);
        drawable.setBounds(0, 0, HomeLogoView.getIconPxSize(), HomeLogoView.getIconPxSize());
        logoView.setCompoundDrawables(null, drawable, null, null);
        if (ConfigManager.getInstance().isNightMode()) {
            logoView.setAlpha(NightModeManager.dimAlpha);
        } else {
            logoView.setAlpha(NightModeManager.fullAlpha);
        }
    }


    /**
     * A null item is stored and nothing else changes, so the old title and icon stay.
     */
    public void bindItem(LogoItem2 item) {
        this.item = item;
        if (item == null) {
            return;
        }
        if (!TextUtils.isEmpty(item.title)) {
            titleView.setText(item.title);
        }
        // The id check comes first: an item with id 0 and a url takes this branch even if it also
        // has an imageUrl.
        if (item.id <= 0 && !TextUtils.isEmpty(item.url)) {
            Bitmap bitmap = LogoManager.getInstance().getLogoBitmap(item.url);
            if (bitmap != null) {
                setBitmapToLogoView(bitmap);
            } else {
                loadLogoImage();
            }
        } else if (!TextUtils.isEmpty(item.imageUrl)) {
            // Same md5-of-imageUrl file name that SaveUrlBitmapTask writes, so a saved image skips
            // the download.
            String newPath = SecurityUtil.getMD5(item.imageUrl);
            Bitmap bitmap = BitmapFileUtil.readBitmap(LogoFiles.getLogoDir() + newPath);
            if (bitmap != null) {
                setBitmapToLogoView(bitmap);
            } else {
                loadRemoteLogo();
            }
        } else if (!TextUtils.isEmpty(item.url)) {
            setBitmapToLogoView(LogoManager.getInstance().getLogoBitmapOrDefault(item.url));
        } else if ("添加".equals(item.title)) {
            Drawable drawable = ForEverApp.getAppContext().getResources().getDrawable(R.drawable.edit_logo_add);
            drawable.setBounds(0, 0, HomeLogoView.getIconPxSize(), HomeLogoView.getIconPxSize());
            logoView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Selected tiles get the night-mode dim alpha.
     */
    public void setSelectedAlpha(boolean selected) {
        if (selected){
            logoView.setAlpha(NightModeManager.dimAlpha);
        } else {
            logoView.setAlpha(NightModeManager.fullAlpha);
        }
    }
    public void setLayoutRefs(RelativeLayout gridLayout, HomeLogoView homeLogoView) {
        this.gridLayout = gridLayout;
        this.homeLogoView = homeLogoView;
    }

    @Override
    public void onClick(View v){
        if (item.title.equals("添加")) {
            int[] location = new int[2];
            homeLogoView.getLocationOnScreen(location);
            // logoViewTop equals location[1], so the first enterEditMode argument below is always 0.
            int logoViewTop = location[1];
            // Exactly 20 logos passes false as the last flag; any other count, including more than
            // 20, passes true.
            if (LogoManager.getInstance().getLogoCount() == 20){
                editLogoDelegate.enterEditMode(logoViewTop - location[1], location[1], gridLayout, false, false);
            } else {
                editLogoDelegate.enterEditMode(logoViewTop - location[1], location[1], gridLayout, false, true);
            }
        } else {
            reportNavClick(item);
            // A url containing "fav.logo.home" marks the favorites tile, which opens favorites
            // instead of loading a page.
            if(item.url.contains("fav.logo.home")){
                //点击的是收藏
                ConfigManager.getInstance().openFavorites();
            } else {
                TabViewManager.getInstance().jsShowContent(item.url, null);
            }
            ConfigManager.getInstance().onHomeLogoClick();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so onClick does not also fire.
        int[] location = new int[2];
        homeLogoView.getLocationOnScreen(location);

        int logoViewTop = location[1];
        Logger.log("TEST", "grid height:" + String.valueOf(logoViewTop));
        Logger.log("TEST", "mEditLogoDelegate:" + (editLogoDelegate == null));
        // Here the grid's screen top is passed as both position arguments, unlike onClick, which
        // passes 0 first.
        editLogoDelegate.enterEditMode(logoViewTop, location[1], gridLayout, false, false);
        homeLogoView.setIsLogoLongClick(true);
        return true;
    }

    /**
     * Draws a text logo from the title, saves it under "logo_draw" for this url and shows it.
     */
    protected void setDefaultLogo(String url) {
        Bitmap bitmap = BitmapFileUtil.createLogoBitmap(HashUtils.getLogoText(item.title));
        LogoFiles.saveLogo("logo_draw", url, HashUtils.getLogoText(item.title), bitmap);
        setBitmapToLogoView(bitmap);
    }

    public void setEditLogoDelegate(LayoutCallback editDelegate) {
       this.editLogoDelegate = editDelegate;
    }
}
