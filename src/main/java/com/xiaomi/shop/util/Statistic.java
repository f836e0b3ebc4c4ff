/*
 * Reports device and event statistics to two HTTP endpoints. uploadUserInfoToV1 sends device
 * fields as a plain GET query to the older endpoint. uploadUserInfo packs device fields and an
 * optional DataEntry into JSON, Base64-encodes it, adds a salted MD5 signature, and sends a GET.
 * logWaterMark wraps marker fields in a DataEntry and hands the upload to ThreadPool, so the
 * network call runs off the caller's thread. Each request gets a fresh HttpClient, and both upload
 * methods report success only on HTTP 200.
 */
package com.xiaomi.shop.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public final class Statistic {
    private static final String TAG = "Statistic";
    /**
     * Thirty seconds, applied in getHttpClient to the connect wait, the socket read and the
     * connection-manager wait alike.
     */
    private static final int HTTP_REQUEST_TIMEOUT_MS = 30 * 1000;
    
    /**
     * The three parts are appended in this order after the sorted parameters in getKeyFromParams,
     * so changing any part or the order changes every signature.
     */
    private static final String SALT_P1 = "<SALT_PART_1>";
    private static final String SALT_P2 = "<SALT_PART_2>";
    private static final String SALT_P3 = "<SALT_PART_3>";
    private static final String LOG_URL = "http://tracking.example/tracks";
    private static final String LOG_ID = "<LOG_ID>";
    private static final String V1_LOG_URL = "http://stat.example/stat.php";
    
    /**
     * Blocks the calling thread for the whole request. Returns false on any status other than 200,
     * or on an I/O failure, which is only printed.
     */
    public static boolean uploadUserInfoToV1(Context context) {
        boolean success = false;
        StringBuilder sb = new StringBuilder(V1_LOG_URL);
        sb.append("?");
        sb.append("key=").append("installed");
        sb.append("&value=").append(Device.CHANNEL_ID);
        sb.append("&version=").append(Device.SHOP_VERSION);
        sb.append("&imei=").append(Device.IMEI);
        sb.append("&androidVersion=").append(Device.RELEASE);
        sb.append("&manufactVersion=").append(Device.SYSTEM_VERSION);
        sb.append("&miuiVersion=").append(Device.SYSTEM_VERSION);
        sb.append("&sdkVersion=").append(Device.SDK_VERSION);
        sb.append("&model=").append(Device.MODEL);
        sb.append("&isSystemApp=").append(Device.IS_SYSTEM_SHOP);
        sb.append("&isSystemMIUI=").append(Device.IS_MIUI);
        sb.append("&sn=").append(Device.SN);
        try {
            LogUtil.d(TAG, " The old user info url is:"+sb.toString());
            HttpGet httpRequest = new HttpGet(sb.toString());
            HttpResponse response = getHttpClient().execute(httpRequest);
            switch (response.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                success = true;
                break;
            default:
                break;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }
    
    /**
     * Runs synchronously. The signature s is computed over the parameters already in the list, so
     * it must be added after t and value and before the URL is formatted.
     */
    public static boolean uploadUserInfo(Context context, DataEntry entry) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("t", LOG_ID));
        JSONObject messageJson = new JSONObject();
        try {
            // put the detail information
            messageJson.put("imei", Device.IMEI);
            messageJson.put("device", Device.MODEL);
            messageJson.put("platform", Device.RELEASE);
            messageJson.put("system", Device.SYSTEM_VERSION);
            messageJson.put("sdk", Device.SDK_VERSION);
            messageJson.put("version", Device.SHOP_VERSION);
            messageJson.put("channel_id", Device.CHANNEL_ID);
            messageJson.put("sim", Device.CARRIER);
            messageJson.put("country", Device.COUNTRY);
            messageJson.put("language", Device.LANGUAGE);
            // activeNetworkType is the only field here that is derived from the context argument.
            messageJson.put("activeNetworkType", Utils.Network.getActiveNetworkType(context));
            messageJson.put("ip", Device.getLocalIpAddress());
            messageJson.put("systemApp", Device.IS_SYSTEM_SHOP);
            
            // A null entry still sends the device fields, just without mime_type and data.
            if (entry != null) {
                messageJson.put("mime_type", entry.getMimeType());
                JSONObject valueJSONObject = new JSONObject();
                Map<String, String> values = entry.getValue();
                Iterator<Map.Entry<String, String>> iterator = values.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entryItem = iterator.next();
                    valueJSONObject.put(entryItem.getKey(), entryItem.getValue());
                }
                messageJson.put("data", valueJSONObject);
            }
        } catch (JSONException e) {
            // A JSON failure leaves messageJson holding only the keys put before it, and the
            // upload still goes ahead with them.
            e.printStackTrace();
        }
        LogUtil.d(TAG, " The user info is:"+messageJson.toString());
        // The JSON text is turned into UTF-8 bytes and Base64-encoded here; URLEncodedUtils
        // percent-encodes it later when the URL is built.
        parameters.add(new BasicNameValuePair("value",
                Coder.encodeBase64(getBytes(messageJson.toString()))));
        // getKeyFromParams sorts this list in place, giving t then value, and s is appended after
        // that. The signed text therefore uses the raw values, while the URL carries the encoded
        // ones.
        parameters.add(new BasicNameValuePair("s", getKeyFromParams(parameters)));
        String logUrl = String.format("%s?%s", LOG_URL, URLEncodedUtils.format(parameters, "UTF-8"));
        try {
            HttpGet httpRequest = new HttpGet(logUrl);
            HttpResponse response = getHttpClient().execute(httpRequest);
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    return true;
                default:
                    return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Returns at once; the boolean result of uploadUserInfo and any failure are discarded on the
     * pool thread.
     */
    private static void uploadStatistic(final Context context, final DataEntry entry) {
        // 将信息上报放入线程池进行统一管理
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                uploadUserInfo(context, entry);
            }
        });
    }
    
    /**
     * Sorts the caller's list in place by name and joins it as name=value pairs. It then appends
     * "&" plus the salt parts, Base64-encodes the UTF-8 bytes and returns the MD5 of that Base64
     * text. For example, parameters t=A and value=B sign the string "t=A&value=B&" followed by the
     * three parts.
     */
    private static String getKeyFromParams(List<NameValuePair> parameters) {
        Collections.sort(parameters, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair lhs, NameValuePair rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        StringBuilder sb = new StringBuilder(formatUrlParams(parameters));
        sb.append("&")
            .append(SALT_P1)
            .append(SALT_P2)
            .append(SALT_P3);
        return getMd5Digest(Coder.encodeBase64(getBytes(sb.toString())));
    }
    
    private static String getMd5Digest(final String pInput) {
        MessageDigest lDigest;
        try {
            lDigest = MessageDigest.getInstance("MD5");
            lDigest.update(getBytes(pInput));
            BigInteger lHashInt = new BigInteger(1, lDigest.digest());
            // BigInteger drops leading zero bytes, so the zero-padded 32-digit uppercase hex
            // format restores the full 16-byte length.
            return String.format("%1$032X", lHashInt);
        } catch (NoSuchAlgorithmException lException) {
            // Every Java platform must provide MD5, so this is wrapped as unchecked rather than
            // declared.
            throw new RuntimeException(lException);
        }
    }
    
    /**
     * Joins pairs as name=value separated by "&" with no escaping; [(t,a),(value,b)] gives
     * "t=a&value=b", and an empty list gives "".
     */
    public static String formatUrlParams(List<? extends NameValuePair> parameters) {
        StringBuilder result = new StringBuilder();
        for (NameValuePair parameter : parameters) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(parameter.getName()).append("=").append(parameter.getValue());
        }
        return result.toString();
    }
    
    private static byte[] getBytes(final String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset, so this platform-default fallback is not expected to
            // run.
            bytes = s.getBytes();
            e.printStackTrace();
        }
        return bytes;
    }
    
    private static HttpClient getHttpClient() {
        // Each call builds its own client, so timeouts set here affect only that one request.
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 
                HTTP_REQUEST_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
        ConnManagerParams.setTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
        return client;
    }
    
    /**
     * pushTime is sent as given under push_time and action under push_stat. The upload is queued,
     * so this returns before anything is sent.
     */
    public static void logWaterMark(Context context, String type, String pushTime, String action) {
        Map<String, String> item = new HashMap<String, String>();
        item.put("type", type);
        item.put("push_time", pushTime);
        item.put("push_stat", action);
        DataEntry entry = new DataEntry("water_mark", item);
        uploadStatistic(context, entry);
    }
    
    /**
     * The constructor rejects an empty mime type or a null map, so uploadUserInfo can iterate
     * getValue without a null check; getValue returns the caller's own map.
     */
    private static class DataEntry {
        private String mMimeType;
        
        private Map<String, String> mValues;
        
        public DataEntry(String mimeType, Map<String, String> values) {
            if (TextUtils.isEmpty(mimeType) || values == null) {
                throw new IllegalArgumentException("The mimeType or value should not be null");
            }
            mMimeType = mimeType;
            mValues = values;
        }
        
        public String getMimeType() {
            return mMimeType;
        }
        
        public Map<String, String> getValue() {
            return mValues;
        }
    }
}
