/*
 * Counts user actions keyed by object type, name and operation, and periodically uploads the
 * counts as a Base64-encoded JSON payload. addOne and addUid update one shared static Hashtable
 * while holding the class lock. init schedules a single background thread that calls upload one
 * minute after init and then one minute after each run ends, so no upload happens until init is
 * called. upload serializes the table with toJsonString and sends it as the data parameter. It
 * clears the table only when the request reports STATUS_OK, so counts from a failed upload stay
 * for the next attempt.
 */
package com.xiaomi.shop.util;

import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserClickStatistic {

    private static final String TAG = "UserClickStatistic";

    /**
     * init reads this in minutes and uses it for both the first delay and the delay between runs.
     */
    private static final long UPLOAD_PERIOD = 1;
    private static final String URL = HostManager.URL_XIAOMI_SHOPAPI_ROOT + "dot/action";

    // TODO: sData contain out of memory exception potential risk.
    private static Hashtable<Key, Integer> sData = new Hashtable<Key, Integer>();

    /**
     * A single thread, so two upload runs never overlap.
     */
    private static ScheduledExecutorService sExecutor = Executors.newScheduledThreadPool(1);

    public static void init() {
        sExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, UPLOAD_PERIOD, UPLOAD_PERIOD, TimeUnit.MINUTES);
    }

    public interface UserClickObjType {
        String ST = "ST";
        String SID = "SID";
        String CHECKOUT_QR = "check_qr";
    }

    public interface UserClickOp {
        String CLICK = "click";
        String DO = "DO";
        String NS = "NS";
        String OPEN = "OPEN";
        String S = "S";
        String DISPLAY = "DISPLAY";
        String CHANGE = "CHANGE";
        String SHOW = "show";
        String HIDE = "hide";
    }

    /**
     * Does nothing if any argument is null. Otherwise it adds one to the count for the triple,
     * starting at 1. For example, two calls with ("ST", "home", "click") leave that entry at 2.
     */
    public static synchronized void addOne(final String objType, final String objName, final String op) {
        if (objType == null || objName == null || op == null) {
            return;
        }

        Key key = new Key(objType, objName, op);
        Integer count = sData.get(key);

        if (count == null) {
            count = 1;
        } else {
            count += 1;
        }
        sData.put(key, count);
    }

    /**
     * Stores the uid once with count 1, under type "uid" and an empty op. Later calls with the
     * same uid leave the entry unchanged, and null or empty uids are skipped.
     */
    public static synchronized void addUid(String uid) {
        if ((uid == null) || (uid.isEmpty())) {
            return;
        }

        Key key = new Key("uid", uid, "");
        Integer count = sData.get(key);
        if (count == null) {
            sData.put(key, 1);
        }
    }

    /**
     * Holds the class lock, so addOne and addUid wait while the table is read. If building the
     * JSON throws, the error is printed and the object built so far is returned.
     */
    private static synchronized String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("version", Device.SHOP_VERSION_STRING);
            object.put("imei", Device.IMEI);
            object.put("userId", String.valueOf(ShopApp.getBoxUid()));

            JSONArray dataArray = new JSONArray();
            for (Key key : sData.keySet()) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("type", key.objType);
                itemObject.put("name", key.objName);
                itemObject.put("op", key.op);
                itemObject.put("count", String.valueOf(sData.get(key)));

                dataArray.put(itemObject);
            }
            object.put("data", dataArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    private static void upload() {
        try {
            // Skips the network request when nothing has been recorded.
            if (!sData.isEmpty()) {
                String data = Coder.encodeBase64(toJsonString());
                Request request = new Request(URL);
                request.addParam("data", data);
                int retCode = request.getStatus();

                if (retCode == Request.STATUS_OK) {
                    LogUtil.d(TAG, "uploaded");
                    // Takes the same lock that the add methods use.
                    synchronized (UserClickStatistic.class) {
                        sData.clear();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives each type, name and op triple value equality, so repeated triples share one counter.
     * All three fields must be non-null, because equals and hashCode call methods on them.
     */
    private static class Key {
        String objType;
        String objName;
        String op;

        public Key(String type, String name, String operation) {
            objType = type;
            objName = name;
            op = operation;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof Key) {
                Key e = (Key)o;
                if (objType.equals(e.objType) && objName.equals(e.objName) && op.equals(e.op)) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + objType.hashCode();
            result = 31 * result + objName.hashCode();
            result = 31 * result + op.hashCode();
            return result;
        }
    }

}
