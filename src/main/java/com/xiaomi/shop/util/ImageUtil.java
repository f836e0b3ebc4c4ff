package com.xiaomi.shop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.xiaomi.shop.request.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches and decodes the images ImageLoader shows. Pictures larger than the screen are decoded
 * scaled down, so a large picture does not take more memory than the screen can show.
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";
    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * Until initProcessor runs, these bounds are never reached, so pictures decode at full size.
     */
    private static int sMaxWidth = Integer.MAX_VALUE;
    private static int sMaxHeight = Integer.MAX_VALUE;

    /**
     * Takes the screen size that bounds the decoded pictures.
     */
    public static void initProcessor(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sMaxWidth = metrics.widthPixels;
        sMaxHeight = metrics.heightPixels;
    }

    /**
     * Fetches url over HTTP and decodes it; null when the fetch or the decoding fails. Blocking:
     * call it off the main thread.
     */
    public static Bitmap loadBitmap(String url) {
        byte[] data = download(url);
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight, without allocating pixels; undecodable data
        // leaves them negative, so the sample size stays 1 and the second decode returns null.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        // Doubles while the next halving still leaves the picture at least screen size. Example:
        // 4000x3000 on a 1920x1080 screen gives 2 (2000x1500), since a factor of 4 gives 1000x750.
        while (options.outWidth / (sampleSize * 2) >= sMaxWidth
                || options.outHeight / (sampleSize * 2) >= sMaxHeight) {
            sampleSize *= 2;
        }
        // Left true, the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 counts as a failed fetch.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e(TAG, "http status " + conn.getResponseCode() + " for " + url);
                return null;
            }
            return Request.readAll(conn.getInputStream());
        } catch (IOException e) {
            LogUtil.e(TAG, "image fetch failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the failed ones.
                conn.disconnect();
            }
        }
    }
}
