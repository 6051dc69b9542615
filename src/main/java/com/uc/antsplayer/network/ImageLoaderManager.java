/*
 * Lazily builds one image request queue and one ImageLoader for the whole process; each is created
 * on its first request and then kept for the life of the process.
 */
package com.uc.antsplayer.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.cache.CompositeImageCache;

/**
 * One Volley request queue for images, and an ImageLoader on it backed by the memory and disk
 * caches in cache/.
 */
public class ImageLoaderManager {
    private static ImageLoaderManager instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private ImageLoaderManager() {
    }

    public static synchronized ImageLoaderManager getInstance() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ForEverApp.getAppContext());
        }
        return requestQueue;
    }

    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Asking only for the loader also creates the queue. Both getters lock the same
            // instance, so the nested call re-enters the lock and does not block.
            imageLoader = new ImageLoader(getRequestQueue(), new CompositeImageCache());
        }
        return imageLoader;
    }
}
