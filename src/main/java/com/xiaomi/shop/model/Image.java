package com.xiaomi.shop.model;

/**
 * An image the server hands out, known by its URL.
 */
public class Image {
    private String mUrl;

    public Image(String url) {
        mUrl = url;
    }

    /**
     * True when the URL is an http(s) address, so getFileUrl() can be fetched; an empty URL (a
     * field missing from the JSON) is not valid.
     */
    public boolean isValid() {
        return mUrl != null && (mUrl.startsWith("http://") || mUrl.startsWith("https://"));
    }

    public String getFileUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return String.valueOf(mUrl);
    }
}
