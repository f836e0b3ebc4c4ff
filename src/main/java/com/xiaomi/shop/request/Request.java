package com.xiaomi.shop.request;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.xiaomi.shop.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP exchange with the shop server. Parameters go into the query string for GET and into a
 * form body for POST; the cookies CookieManager holds for the URL are sent along. The exchange
 * runs once, on the first call of getStatus() or requestJSON(), and both read its outcome.
 * Blocking: call it off the main thread.
 */
public class Request {
    private static final String TAG = "Request";

    public static final int STATUS_OK = 0;
    /**
     * No answer: no connection, unknown host, time-out or a broken transfer.
     */
    public static final int STATUS_NETWORK_UNAVAILABLE = 1;
    /**
     * The server answered with an HTTP status other than 200.
     */
    public static final int STATUS_SERVICE_UNAVAILABLE = 2;
    /**
     * The server answered 200 but the body is not a JSON object.
     */
    public static final int STATUS_DATA_ERROR = 3;

    /**
     * Applies separately to connecting and to each read, so a slow answer may take longer than ten
     * seconds in all.
     */
    private static final int TIMEOUT_MS = 10 * 1000;
    private static final String CHARSET = "UTF-8";

    private String mUrl;
    private String mHttpMethod = "GET";
    private Map<String, String> mParams = new LinkedHashMap<String, String>();

    private boolean mDone;
    private int mStatus;
    private JSONObject mJSON;

    public Request(String url) {
        mUrl = url;
    }

    /**
     * A null value leaves the parameter out.
     */
    public void addParam(String key, String value) {
        if (value != null) {
            mParams.put(key, value);
        }
    }

    /**
     * "POST" sends the parameters as a form body; anything else is a GET.
     */
    public void setHttpMethod(String method) {
        mHttpMethod = method;
    }

    /**
     * Does the exchange if it has not run yet and returns its status: STATUS_OK (0) when the
     * server answered 200 with a JSON object, otherwise one of the other STATUS_ codes.
     */
    public synchronized int getStatus() {
        if (!mDone) {
            // Set before the exchange runs; with the method synchronized, a concurrent caller
            // waits for this exchange instead of starting another.
            mDone = true;
            mStatus = execute();
        }
        return mStatus;
    }

    /**
     * The JSON body of the same exchange (it is not sent again); null when the exchange failed.
     */
    public JSONObject requestJSON() {
        // Goes through getStatus, so the JSON returned is from the one exchange and has been fully
        // read.
        getStatus();
        return mJSON;
    }

    private int execute() {
        boolean post = "POST".equalsIgnoreCase(mHttpMethod);
        String query = formatParams();
        String url = mUrl;
        if (!post && query.length() > 0) {
            // A GET adds the query to any query the URL already has: "a?x=1" with y=2 gives
            // "a?x=1&y=2".
            url += (url.contains("?") ? "&" : "?") + query;
        }
        LogUtil.d(TAG, mHttpMethod + " " + url);

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(post ? "POST" : "GET");
            // Cookies are looked up for the final URL, query included.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (post) {
                byte[] body = query.getBytes(CHARSET);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + CHARSET);
                // The body length is known, so it streams without buffering and is sent with a
                // Content-Length.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                // The body is written and closed before getResponseCode, which sends the request.
                out.close();
            }

            int code = conn.getResponseCode();
            // Saved before the status check, so an answer other than 200 still updates the
            // cookies.
            saveCookies(url, conn);
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtil.e(TAG, "http status " + code + " for " + mUrl);
                return STATUS_SERVICE_UNAVAILABLE;
            }
            String body = new String(readAll(conn.getInputStream()), CHARSET);
            try {
                // A JSON array or a bare value throws here and counts as a data error.
                mJSON = new JSONObject(body);
            } catch (JSONException e) {
                LogUtil.e(TAG, "not a JSON answer from " + mUrl);
                return STATUS_DATA_ERROR;
            }
            return STATUS_OK;
        } catch (IOException e) {
            LogUtil.e(TAG, "request failed: " + mUrl + " " + e);
            return STATUS_NETWORK_UNAVAILABLE;
        } finally {
            if (conn != null) {
                // Runs on every return, including the error ones.
                conn.disconnect();
            }
        }
    }

    /**
     * Cookies the server sets are kept in CookieManager, next to the ones HostManager sets. Header
     * names are case-insensitive, so "Set-cookie" counts too.
     */
    private static void saveCookies(String url, HttpURLConnection conn) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    cookieManager.setCookie(url, cookie);
                }
            }
        }
    }

    private String formatParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // Keys and values are form-encoded in the order they were added: "a b" becomes
                // "a+b".
                sb.append(URLEncoder.encode(param.getKey(), CHARSET)).append("=")
                        .append(URLEncoder.encode(param.getValue(), CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * The whole stream, which is closed at the end.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
        return out.toByteArray();
    }
}
