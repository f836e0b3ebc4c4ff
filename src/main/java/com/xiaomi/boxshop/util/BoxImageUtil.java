/*
 * Rewrites an image URL so it asks for a version sized w by h. createExactImage tries three URL
 * conventions in turn: width and height query parameters for URLs containing "/fk/", a "!WxH"
 * segment before the extension, and a "_TTwWhH" segment. It returns null for a null or invalid
 * photo, or when no rewrite applies, and createImage then falls back to the original photo. The
 * View overload takes the width and height straight from the view's layout params.
 */
package com.xiaomi.boxshop.util;

import android.view.View;

import com.xiaomi.shop.model.Image;

public class BoxImageUtil {
    public static Image createExactImage(Image photo, int w, int h) {
        Image image = null;
        if (!(photo == null || !photo.isValid())) {
            String url = photo.getFileUrl();
            if (url.contains("/fk/")) {
                int idxP = url.indexOf("?");
                // In an existing query, parameters keep their order and only the values of width=
                // and height= change: "a/fk/x.jpg?width=10&q=80" at 200x100 becomes
                // "a/fk/x.jpg?width=200&q=80", with no height added.
                if (idxP != -1) {
                    StringBuffer sb = new StringBuffer();
                    String[] ps = url.substring(idxP + 1).split("&");
                    for (String p : ps) {
                        // The first kept parameter gets "?" and the rest get "&".
                        sb.append(sb.length() == 0 ? "?" : "&");
                        if (p.startsWith("width=")) {
                            sb.append(new StringBuilder("width=").append(w).toString());
                        } else if (p.startsWith("height=")) {
                            sb.append(new StringBuilder("height=").append(h).toString());
                        } else {
                            sb.append(p);
                        }
                    }
                    url = new StringBuilder(String.valueOf(url.substring(0, idxP))).append(sb.toString()).toString();
                    return new Image(url);
                }
                // With no query, both sizes are appended: "a/fk/x.jpg" becomes
                // "a/fk/x.jpg?width=200&height=100".
                url = new StringBuilder(String.valueOf(url)).append("?width=").append(w).append("&height=").append(h)
                        .toString();
                return new Image(url);
            }

            String bigUrl, endUrl;
            int idxBegin = url.lastIndexOf("!");
            int idxEnd = url.lastIndexOf(".");
            if (idxBegin != -1 && idxEnd > idxBegin) {
                // Replaced only when the segment is exactly "!" digits "x" digits: "p!120x90.jpg"
                // becomes "p!200x100.jpg".
                if (url.substring(idxBegin, idxEnd).matches("!\\d+x\\d+")) {
                    bigUrl = url.substring(0, idxBegin);
                    endUrl = url.substring(idxEnd);
                    bigUrl = new StringBuilder(String.valueOf(bigUrl)).append("!").append(w).append("x").append(h)
                            .append(endUrl).toString();
                    return new Image(bigUrl);
                }
            } else if (idxBegin == -1 && idxEnd != -1) {
                String prefix = url.substring(0, idxEnd);
                String suffix = url.substring(idxEnd);
                return new Image(new StringBuilder(String.valueOf(prefix)).append("!").append(w).append("x").append(h)
                        .append(suffix).toString());
            }

            // Reached only when a "!" exists without a size pattern before the last dot, or the
            // URL has no dot.
            idxBegin = url.lastIndexOf("_TT");
            idxEnd = url.lastIndexOf(".");
            if (idxBegin != -1 && idxEnd != -1) {
                // "p_TTw120h90.jpg" becomes "p_TTw200h100.jpg".
                if (url.substring(idxBegin, idxEnd).matches("_TTw\\d+h\\d+")) {
                    bigUrl = url.substring(0, idxBegin);
                    endUrl = url.substring(idxEnd);
                    bigUrl = new StringBuilder(String.valueOf(bigUrl)).append("_TTw").append(w).append("h").append(h)
                            .append(endUrl).toString();
                    return new Image(bigUrl);
                }
            } else if (idxBegin == -1 && idxEnd != -1) {
                String prefix = url.substring(0, idxEnd);
                String suffix = url.substring(idxEnd);
                return new Image(new StringBuilder(String.valueOf(prefix)).append("_TTw").append(w).append("h")
                        .append(h).append(suffix).toString());
            }
        }
        // Null here means no rewrite applied, for example a URL with no dot.
        return image;
    }

    public static Image createImage(Image photo, int w, int h) {
        Image exact = createExactImage(photo, w, h);
        return exact != null ? exact : photo;
    }

    public static Image createImage(Image photo, View view) {
        // Layout params must already be set on the view; their width and height are used as they
        // are.
        int w = view.getLayoutParams().width;
        int h = view.getLayoutParams().height;
        return createImage(photo, w, h);
    }
}
