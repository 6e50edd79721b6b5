/*
 * Shows images from URLs in ImageViews using two cache levels. displayImage records which URL each
 * view now wants and shows a memory hit at once. On a miss it queues a PhotoLoader on a pool
 * shared by all instances. The loader reads the cache file or downloads into it, decodes a
 * scaled-down bitmap, stores it in memory and posts it to the main thread. The view is checked
 * twice, before the work and again before showing the image, so a view rebound to another URL
 * never gets the older image. The synchronized view map and the LruCache are shared between the
 * main thread and the workers.
 */
package com.meldetor.groupjump.helpers.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews in the background, caching them in memory and as files
 * in the app's cache directory.
 */
public class ImageLoader {

    // Images decoded by configureBitmapForResponse are scaled down until a side is below twice this.
    private static final int REQUIRED_SIZE = 200;

    /**
     * Static, so all loaders share five worker threads. Requests beyond five wait in the queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(5);

    /**
     * The budget is an eighth of the maximum heap, counted in bytes to match sizeOf. A 64 MB heap
     * gives 8 MB, and a 400 by 400 ARGB_8888 bitmap counts 1600 × 400 = 640,000 bytes. Math.min
     * keeps the int cast from overflowing when maxMemory is very large.
     */
    private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };
    // The url each view waits for; a view given a newer url drops the older image.
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private File cacheDir;
    /**
     * Bound to the main looper so the posted setImageBitmap runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        cacheDir = context.getCacheDir();
    }

    /**
     * A null or empty url clears the view.
     */
    public void displayImage(String url, ImageView imageView) {
        if (url == null || url.length() == 0) {
            // Dropping the entry makes any pending task for this view fail its reuse check.
            imageViews.remove(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        // Recorded before the cache lookup so that an older task still running for this view sees
        // the mismatch and gives up.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The view keeps whatever it showed until the new bitmap arrives.
            executorService.submit(new PhotoLoader(url, imageView));
        }
    }

    /**
     * Saves the response into the cache file and decodes it from there, scaled down. The caller
     * closes the stream.
     */
    protected Bitmap configureBitmapForResponse(InputStream is, File f) throws IOException {
        // Replaces any existing cache file. The stream is closed before decoding so the file holds
        // all the bytes.
        OutputStream os = new FileOutputStream(f);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        } finally {
            os.close();
        }
        return decodeFile(f);
    }

    private Bitmap decodeFile(File f) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A bounds-only decode reads the dimensions without allocating pixels.
        BitmapFactory.decodeFile(f.getPath(), bounds);

        int width = bounds.outWidth;
        int height = bounds.outHeight;
        int scale = 1;
        // Halves until either side would fall below 200. For 1000 by 800: 500 by 400 gives scale
        // 2, 250 by 200 gives scale 4, then 125 stops the loop, so inSampleSize is 4. An
        // unreadable file reports negative sizes, leaving scale at 1 and the decode returning
        // null.
        while (width / 2 >= REQUIRED_SIZE && height / 2 >= REQUIRED_SIZE) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(f.getPath(), options);
    }

    /** The name of the url's file in the cache directory. */
    protected static String cacheFileName(String url) {
        // The url's hash code, which may be negative, for example "-123".
        return String.valueOf(url.hashCode());
    }

    private Bitmap getBitmap(String url) {
        File f = new File(cacheDir, cacheFileName(url));
        // A file that exists but does not decode falls through to a fresh download, which
        // overwrites it.
        if (f.exists()) {
            Bitmap bitmap = decodeFile(f);
            if (bitmap != null) {
                return bitmap;
            }
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            InputStream is = conn.getInputStream();
            try {
                return configureBitmapForResponse(is, f);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private boolean isImageViewReused(String url, ImageView imageView) {
        // Also true when the view's entry was removed, because equals(null) is false.
        return !url.equals(imageViews.get(imageView));
    }

    private class PhotoLoader implements Runnable {
        private final String url;
        private final ImageView imageView;

        PhotoLoader(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            // Skips the download entirely for a view that was rebound while this task waited in
            // the queue.
            if (isImageViewReused(url, imageView)) {
                return;
            }
            final Bitmap bitmap = getBitmap(url);
            if (bitmap == null) {
                return;
            }
            // Cached even if the view has moved on, so a later request for this url is a memory
            // hit.
            memoryCache.put(url, bitmap);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because the view may have been given
                    // another url during the download.
                    if (!isImageViewReused(url, imageView)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }
}
