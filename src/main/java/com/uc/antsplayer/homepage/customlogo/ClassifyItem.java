/*
 * Custom RelativeLayout row for a LogoCategory: bind fills in the title, description and icon, and
 * a click opens the activity's navigate list showing that category. Icons are read first from a
 * file cache keyed by the MD5 of the URL. On a miss, the default logo is shown while Volley's
 * ImageLoader fetches the URL, and a background task then writes the bitmap to the icon directory
 * under both a file-name key and the MD5 key. currentItem is shared between bind and the
 * asynchronous callback, so a response for an earlier item is not shown after the view is rebound.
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

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.network.ImageLoaderManager;
import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.SecurityUtil;
import com.uc.antsplayer.utils.UrlUtils;

/**
     * <pre>
     * describe : 自定义的分类频道item
     * </pre>
     */
    public class ClassifyItem extends RelativeLayout implements View.OnClickListener {
        /**
         * Item last passed to bind, possibly null; the image callback compares its URL against
         * this to drop late responses.
         */
        private LogoCategory currentItem;
        private TextView titleView;
        private TextView describeView;
        private ImageView iconView;

        public ClassifyItem(Context context) {
            this(context, null);
        }

        public ClassifyItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        private void initView() {
            // Inflates item_classify with this view as parent, so the child lookups below only
            // work after this call.
            RelativeLayout.inflate(getContext(), R.layout.item_classify, this);
            titleView = findViewById(R.id.tv_title);
            describeView = findViewById(R.id.tv_describe);
            iconView = (ImageView) findViewById(R.id.iv_icon);
            this.setOnClickListener(this);
        }

        private void loadIcon() {
            if (null != currentItem && !TextUtils.isEmpty(currentItem.iconUrl)) {
                // The cached file is read synchronously on the calling thread; its name is the MD5
                // of the URL, matching the second key written after a download.
                final Bitmap bitmap = BitmapFileUtil.loadBitmap(IconPaths.getIconPath(SecurityUtil.getMD5(currentItem.iconUrl)));
                if (null != bitmap) {
                    iconView.setImageBitmap(bitmap);
                } else {
                    if(null!=iconView){
                        iconView.setImageResource(R.drawable.logo_default);
                    }
                    final String url = currentItem.iconUrl;
                    try {
                        // 无法解析出 host 的地址不加载
                        Uri.parse(url).getHost().hashCode();
                    } catch (Exception e) {
                        return;
                    }
                    ImageLoaderManager.getInstance().getImageLoader()
                            .get(currentItem.iconUrl, new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                                    // The URL captured before the request must still match
                                    // currentItem, so if bind was called with another item in the
                                    // meantime this bitmap is discarded.
                                    if (null != response.getBitmap() && null != iconView && null != currentItem && TextUtils.equals(url, currentItem.iconUrl)) {
                                        iconView.setImageBitmap(response.getBitmap());
                                    }
                                    // Disk writes are handed to ThreadManager so they run off the
                                    // thread that received the response.
                                    ThreadManager.runInBackground(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Two copies are written: one named from the URL and
                                            // one named by its MD5, and the MD5 copy is the one
                                            // loadIcon reads back.
                                            String path = UrlUtils.toFileName(url);
                                            //save with file key
                                            BitmapFileUtil.saveBitmap(response.getBitmap(), IconPaths.getIconDir(), path);
                                            //save with md5 key
                                            String key = SecurityUtil.getMD5(url);
                                            BitmapFileUtil.saveBitmap(response.getBitmap(), IconPaths.getIconDir(), key);
                                        }
                                    });
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if(null!=iconView){
                                        iconView.setImageResource(R.drawable.logo_default);
                                    }
                                }
                            });
                }
            }
        }

        public void bind(LogoCategory item) {
            // currentItem is assigned before the null check, so binding null clears it and any
            // pending callback for the old URL is ignored.
            currentItem = item;
            if (null == item) {
                return;
            }
            // An empty title or description leaves the previously shown text unchanged rather than
            // clearing it.
            if (!TextUtils.isEmpty(currentItem.title)) {
                titleView.setText(currentItem.title);
            }
            if (!TextUtils.isEmpty(currentItem.describe)) {
                describeView.setText(currentItem.describe);
            }
            if (!TextUtils.isEmpty(currentItem.iconUrl)) {
                loadIcon();
            } else {
                if(null!=iconView){
                    iconView.setImageResource(R.drawable.logo_default);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The cast requires the view to have been inflated with an Activity context; any other
            // Context throws ClassCastException here.
            Activity activity = (Activity) getContext();
            View view = activity.findViewById(R.id.view_navigate_list);
            // The list is shown only if the activity contains a NavigateListView with this id;
            // otherwise the click does nothing.
            if(null!=view&&view instanceof NavigateListView){
                view.setVisibility(VISIBLE);
                ((NavigateListView)view).showClassify(currentItem);
            }
        }
    }
