package com.xiaomi.shop.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.xiaomi.shop.model.Image;
import com.xiaomi.shop.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fills image views with images fetched over HTTP. A view shows its placeholder until its image
 * arrives; one fetch serves every view waiting for the same image, and a view that was given
 * another image meanwhile is left alone. Call loadImage on the main thread.
 */
public class ImageLoader {
    private static final int THREAD_COUNT = 3;

    /**
     * Null until init runs.
     */
    private static ImageLoader sInstance;

    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most three images are fetched at once; further fetches wait in the pool's queue.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(THREAD_COUNT);
    /**
     * Images being fetched, by URL, with the views waiting for them.
     */
    private HashMap<String, ImageLoaderItem> mLoadingItems = new HashMap<String, ImageLoaderItem>();
    /**
     * The URL each view was last asked to show.
     */
    private WeakHashMap<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();
    private LruCache<String, Bitmap> mCache;

    private ImageLoader() {
        // An eighth of the heap keeps the gallery's pictures without fetching them again.
        mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static void init(Context context) {
        sInstance = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return sInstance;
    }

    /**
     * Shows placeholderRes on view, then the image once fetched. A null or invalid image leaves
     * the placeholder.
     */
    public void loadImage(ImageView view, Image image, int placeholderRes) {
        if (image == null || !image.isValid()) {
            // Forgetting the view's URL keeps a fetch still running for its earlier image from
            // replacing the placeholder.
            mViewUrls.remove(view);
            view.setImageResource(placeholderRes);
            return;
        }
        final String url = image.getFileUrl();
        // Recorded before the cache check, so fetches pending for the view's earlier URL skip it.
        mViewUrls.put(view, url);
        Bitmap bitmap = mCache.get(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }
        view.setImageResource(placeholderRes);

        // A fetch already running for this URL just gains another waiting view; no second request
        // is made.
        ImageLoaderItem item = mLoadingItems.get(url);
        if (item != null) {
            item.add(view);
            return;
        }
        item = new ImageLoaderItem(image, new ArrayList<ImageView>());
        item.add(view);
        mLoadingItems.put(url, item);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = ImageUtil.loadBitmap(url);
                // The result goes back to the main thread, the only thread that touches the maps
                // and the views.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onImageLoaded(url, loaded);
                    }
                });
            }
        });
    }

    private void onImageLoaded(String url, Bitmap bitmap) {
        ImageLoaderItem item = mLoadingItems.remove(url);
        // A failed fetch is not cached and its views keep the placeholder; the item is already
        // removed, so the next loadImage for this URL fetches again.
        if (item == null || bitmap == null) {
            return;
        }
        mCache.put(url, bitmap);
        for (ImageView view : item.views) {
            // Only views still meant to show this image get it.
            if (url.equals(mViewUrls.get(view))) {
                view.setImageBitmap(bitmap);
            }
        }
    }
}
