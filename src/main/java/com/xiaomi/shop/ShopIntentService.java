/*
 * Runs shop network operations on the IntentService worker thread and reports each outcome to
 * registered activities on the main thread. onHandleIntent matches the intent's action string to
 * one handler. Each handler reads extras, builds a Request against a HostManager URL and checks
 * getStatus. Only when the status equals STATUS_OK does it call requestJSON and copy selected
 * reply fields into a callback intent. deliverCallback posts that intent to the main looper, where
 * deliverCallbackOnUiThread calls every registered action whose name matches. Activities register
 * with registerAction and leave with unregisterAction; the list is static and shared by every
 * service instance.
 */
package com.xiaomi.shop;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.util.Device;
import com.xiaomi.shop.util.LogUtil;
import com.xiaomi.shop.util.Statistic;
import com.xiaomi.shop.util.Utils;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Do background tasks in {@link IntentService} and deliver callback to the
 * {@link Listener}(can only be an activity) registered in
 * {@link #registerAction(ShopIntentServiceAction)} upon the task is finished.
 */
public class ShopIntentService extends IntentService {
    private static final String TAG = "ShopIntentService";

    /**
     * Callback target for finished work. registerAction accepts a listener only when it is an
     * Activity, and the call always arrives on the main thread through mMainHandler.
     */
    public interface Listener {
        public void onServiceCompleted(String action, Intent callbackIntent);
    }

    /**
     * Shared by every service instance and by the UI thread. The copy-on-write list lets
     * deliverCallbackOnUiThread iterate a snapshot while registerAction or unregisterAction change
     * it from another thread. The newest registration sits at index 0, so it is called first.
     */
    private static final CopyOnWriteArrayList<ShopIntentServiceAction> sActions =
        new CopyOnWriteArrayList<ShopIntentServiceAction>();

    /**
     * Bound to the main looper, so Runnables posted from the worker thread run on the UI thread
     * where listeners expect to be called.
     */
    private Handler mMainHandler;

    /**
     * The string passed to super names the worker thread. The handler is built from
     * Looper.getMainLooper() rather than the constructing thread's looper, so it targets the UI
     * thread whichever thread creates the service.
     */
    public ShopIntentService() {
        super("ShopIntentService");
        // Redeliver the intent if the process dies before onHandleIntent() returns
        setIntentRedelivery(true);
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Register an action
     *
     * @param action
     *            action to be registered
     */
    public static void registerAction(ShopIntentServiceAction action) {
        // A listener that is not an Activity, including a null listener, is rejected before the
        // list changes. A null action throws NullPointerException here.
        if (!(action.getListener() instanceof Activity)) {
            throw new ClassCastException(
                    "Only activities can be registered to receive callback from "
                            + ShopIntentService.class.getName());
        }
        // An entry equal to action (by its equals) is removed first, then action is inserted at
        // index 0. This keeps one copy per equal action and moves a re-registered action to the
        // front.
        if (sActions.contains(action)) {
            sActions.remove(action);
        }
        sActions.add(0, action);
    }

    /**
     * Unregister an action
     *
     * @param action
     *            action to be unregistered
     */
    public static void unregisterAction(ShopIntentServiceAction action) {
        // Removes the first equal entry; if none is registered, the list is unchanged.
        sActions.remove(action);
    }

    /**
     * A null callback intent posts nothing. The Runnable is posted right away while the handler
     * may still be running, so listeners can be called before onHandleIntent returns.
     */
    private void deliverCallback(final String actionName, final Intent callbackIntent) {
        if (callbackIntent != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverCallbackOnUiThread(actionName, callbackIntent);
                }
            });
        }
    }

    /**
     * Every registered action whose name equals actionName is called, in list order with the
     * newest first. If none match, the result is dropped. TextUtils.equals treats two nulls as
     * equal.
     */
    private void deliverCallbackOnUiThread(String actionName, Intent callbackIntent) {
        for (ShopIntentServiceAction action : sActions) {
            if (TextUtils.equals(action.getAction(), actionName)) {
                // The listener receives the registered action's name, which equals actionName
                // here, along with the same callback intent object.
                action.getListener().onServiceCompleted(action.getAction(), callbackIntent);
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The action string selects exactly one handler. An unknown or null action matches no
        // branch, so the intent is ignored and no callback is sent.
        String action = intent.getAction();
        if ("com.xiaomi.shop.action_order_submit".equals(action)) {
            onActionOrderSubmit(intent);
        } else if ("com.xiaomi.shop.action_update_user_info".equals(action)) {
            uploadUserInfo();
        } else if ("com.xiaomi.shop.action_update_shopping_count".equals(action)) {
            updateShoppingCount(intent);
        } else if ("com.xiaomi.shop.del_address".equals(action)) {
            delAddressInfo(intent);
        } else if ("com.xiaomi.shop.action_delete_cartitem".equals(action)) {
            onActionDeleteCartItem(intent);
        } else if ("com.xiaomi.shop.action_edit_consumption".equals(action)) {
            onActionEditConsumption(intent);
        } else if ("com.xiaomi.shop.add_address".equals(action)) {
            addAddress(intent);
        } else if ("com.xiaomi.shop.edit_address".equals(action)) {
            editAddress(intent);
        } else if ("com.xiaomi.shop.action_add_shopping_cart".equals(action)) {
            addShoppingCart(intent);
        } else if ("com.xiaomi.shop.action_muti_add_shopping_cart".equals(action)) {
            mutiAddShoppingCart(intent);
        } else if ("com.xiaomi.shop.action_check_activity".equals(action)) {
            checkActivity(intent);
        } else if ("com.xiaomi.shop.action_check_update".equals(action)) {
            checkUpdate(intent);
        } else if ("com.xiaomi.shop.action_cancel_order".equals(action)) {
            cancelOrder(intent);
        } else if ("com.xiaomi.shop.action_cancel_recharge".equals(action)) {
            cancelRecharge(intent);
        } else if ("com.xiaomi.shop.action_fetch_vcode".equals(action)) {
            fetchVcode(intent);
        } else if ("com.xiaomi.shop.action_verify_vcode".equals(action)) {
            verifyVcode(intent);
        } else if ("com.xiaomi.shop.action_verify_fcode".equals(action)) {
            verifyFcode(intent);
        } else if ("com.xiaomi.shop.action_fetch_defense_hacker_vcode".equals(action)) {
            fetchDefenseHackerVcode(intent);
        } else if ("com.xiaomi.shop.action_update_mihome_shopping_count".equals(action)) {
            updateMihomeShoppingCount(intent);
        } else if ("com.xiaomi.shop.action_review_submit".equals(action)) {
            submitReview(intent);
        }

    }

    /**
     * Success is reported as extra_checkcode_result true, the first entry of data.targetGoods as
     * the id, and data.product_list as a raw string. A server error reply carries only its
     * description. A bad status, or a missing or empty targetGoods, gives a callback with no
     * extras.
     */
    private void verifyFcode(Intent intent) {
        String fcode = intent.getStringExtra("com.xiaomi.shop.extra_checkcode_fcode");
        Request request = new Request(HostManager.getCheckFcode());
        request.addParam("fcode", fcode);
        Intent callbackIntent = new Intent();
        // As in the other handlers, the status is checked before requestJSON, and the reply is
        // parsed only when it equals STATUS_OK.
        if (request.getStatus() == Request.STATUS_OK) {
            JSONObject jsonObject = request.requestJSON();
            if (jsonObject != null) {
                if (Tags.isJSONResultOK(jsonObject)) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        JSONArray targetGoods = dataObject.optJSONArray("targetGoods");
                        if (targetGoods != null && targetGoods.length() > 0) {
                            callbackIntent.putExtra("com.xiaomi.shop.extra_checkcode_result",
                                    true);
                            // For example, targetGoods ["1001","1002"] yields the id "1001"; later
                            // entries are not reported.
                            String targetGood = targetGoods.optString(0);
                            callbackIntent.putExtra("com.xiaomi.shop.extra_checkcode_id",
                                    targetGood);
                            if (targetGoods.length() > 0) {
                                String list = dataObject.optString("product_list");
                                callbackIntent.putExtra("com.xiaomi.shop.extra_checkcode_list",
                                        list);
                            }
                        }
                    }
                } else {
                    // Reached when Tags.isJSONResultOK rejects the reply. The description is
                    // passed on, and extra_checkcode_result stays absent.
                    callbackIntent.putExtra("com.xiaomi.shop.extra_checkcode_message",
                            jsonObject.optString("description"));
                }
            }
        }
        deliverCallback("com.xiaomi.shop.action_verify_fcode", callbackIntent);
    }

    /**
     * Sends type=check with the user's code. The callback carries extra_checkcode_result true only
     * when the reply passes Tags.isJSONResultOK; otherwise the extra is absent, so receivers must
     * read it with a false default.
     */
    private void verifyVcode(Intent intent) {
        Request request = new Request(HostManager.getCheckVCode());
        request.addParam("type", "check");
        String vcode = intent.getStringExtra("com.xiaomi.shop.extra_checkcode_vcode");
        request.addParam("checkcode", vcode);
        Intent callbackIntent = new Intent();
        if (request.getStatus() == Request.STATUS_OK) {
            JSONObject jsonObject = request.requestJSON();
            if (jsonObject != null && Tags.isJSONResultOK(jsonObject)) {
                callbackIntent.putExtra("com.xiaomi.shop.extra_checkcode_result", true);
            }
        }
        deliverCallback("com.xiaomi.shop.action_verify_vcode", callbackIntent);
    }

    /**
     * Asks the same endpoint as verifyVcode, with type=get, for a new code and passes data.url
     * back unchanged. optString returns an empty string when the key is missing, so a reply
     * without url yields an empty extra.
     */
    private void fetchVcode(Intent intent) {
        Request request = new Request(HostManager.getCheckVCode());
        request.addParam("type", "get");
        Intent callbackIntent = new Intent();
        if (request.getStatus() == Request.STATUS_OK) {
            JSONObject jsonObject = request.requestJSON();
            if (jsonObject != null) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    String url = dataObject.optString("url");
                    if (url != null) {
                        callbackIntent.putExtra("com.xiaomi.shop.extra_checkcode_url", url);
                    }
                }
            }
        }
        deliverCallback("com.xiaomi.shop.action_fetch_vcode", callbackIntent);
    }

    /**
     * Sends the order id from extra_payment_order_id. A callback is always delivered, and on
     * failure it has no result extra.
     */
    private void cancelOrder(Intent intent) {
        Request request = new Request(HostManager.getCancelOrder());
        String orderId = intent.getStringExtra("com.xiaomi.shop.extra_payment_order_id");
        request.addParam("order_id", orderId);
        Intent callbackIntent = new Intent();
        int status = request.getStatus();
        if (status == Request.STATUS_OK) {
            JSONObject jsonObject = request.requestJSON();
            // Cancel counts as successful only when "data" is boolean true or the string "true" in
            // any case; any other response leaves the result extra unset.
            if (jsonObject != null && jsonObject.optBoolean("data")) {
                callbackIntent.putExtra("com.xiaomi.shop.result", true);
            }
        }
        deliverCallback("com.xiaomi.shop.action_cancel_order", callbackIntent);
    }

    /**
     * Same flow as cancelOrder against the recharge endpoint. It reports under its own action
     * name, so cancelOrder listeners do not receive it.
     */
    private void cancelRecharge(Intent intent) {
        Request request = new Request(HostManager.getRechargeCancleOrder());
        String orderId = intent.getStringExtra("com.xiaomi.shop.extra_payment_order_id");
        request.addParam("order_id", orderId);
        Intent callbackIntent = new Intent();
        int status = request.getStatus();
        if (status == Request.STATUS_OK) {
            JSONObject jsonObject = request.requestJSON();
            if (jsonObject != null && jsonObject.optBoolean("data")) {
                callbackIntent.putExtra("com.xiaomi.shop.result", true);
            }
        }
        deliverCallback("com.xiaomi.shop.action_cancel_recharge", callbackIntent);
    }

    private void checkUpdate(Intent intent) {
        Request request = new Request(HostManager.getUpdateURL());
        // The request is sent as POST, carrying one requestData parameter shaped as
        // {"data":{"package":...,"version":...}}.
        request.setHttpMethod("POST");
        Intent callbackIntent = new Intent();
        try {
            JSONObject data = new JSONObject();
            data.put("package", Device.PACKAGE);
            data.put("version", Device.SHOP_VERSION_STRING);
            JSONObject requestData = new JSONObject();
            requestData.put("data", data);
            request.addParam("requestData", requestData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            deliverCallback("com.xiaomi.shop.action_check_update", callbackIntent);
            LogUtil.e(TAG, "construct check-update request data err.");
            return;
        }

        int requestStatus = request.getStatus();
        if (requestStatus == Request.STATUS_OK) {
            JSONObject jsonObject = request.requestJSON();
            if (jsonObject != null) {
                // needUpdate true fills the url, version and type extras, each null when absent
                // because the fallback is null. Otherwise the current time is stored in
                // pref_last_update_is_ok. A bad status or a null reply writes nothing and sends an
                // empty callback.
                if (jsonObject.optBoolean("needUpdate")) {
                    String updateUrl = jsonObject.optString("updateUrl", null);
                    String version = jsonObject.optString("version", null);
                    String updateType = jsonObject.optString("updateType", null);
                    callbackIntent.putExtra("com.xiaomi.shop.extra_update_url", updateUrl);
                    callbackIntent.putExtra("com.xiaomi.shop.extra_update_version", version);
                    callbackIntent.putExtra("com.xiaomi.shop.extra_update_type", updateType);
                } else {
                    Utils.Preference.setLongPref(this, "pref_last_update_is_ok", System.currentTimeMillis());
                }
            }
        }
        deliverCallback("com.xiaomi.shop.action_check_update", callbackIntent);
    }

    /**
     * Region ids default to 0 when their extras are missing and are sent as decimal strings.
     * Results use extra_del_address_result: a non-empty data.result is taken as the new address id
     * and reported with the OK status; any other reply after a good status is reported as 6; a bad
     * status is reported as itself.
     */
    private void addAddress(Intent intent) {
        String consignee = intent.getStringExtra("com.xiaomi.shop.extra_address_consignee");
        int provinceId = intent.getIntExtra("com.xiaomi.shop.extra_address_province", 0);
        int cityId = intent.getIntExtra("com.xiaomi.shop.extra_address_city", 0);
        int districtId = intent.getIntExtra("com.xiaomi.shop.extra_address_district", 0);
        String location = intent.getStringExtra("com.xiaomi.shop.extra_address_location");
        String zipcode = intent.getStringExtra("com.xiaomi.shop.extra_address_zipcode");
        String telephone = intent.getStringExtra("com.xiaomi.shop.extra_address_tel");
        Request request = new Request(HostManager.getAddAddressInfo());
        request.addParam("consignee", consignee);
        request.addParam("province_id", Integer.toString(provinceId));
        request.addParam("city_id", Integer.toString(cityId));
        request.addParam("district_id", Integer.toString(districtId));
        request.addParam("address", location);
        request.addParam("zipcode", zipcode);
        request.addParam("tel", telephone);
        int status = request.getStatus();
        LogUtil.d(TAG, "response status:" + status);
        Intent callbackIntent = new Intent();
        if (status == Request.STATUS_OK) {
            JSONObject jsonObject = request.requestJSON();
            LogUtil.d(TAG, "response:" + jsonObject);
            if (jsonObject != null) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    String addAddressId = dataObject.optString("result");
                    if (!TextUtils.isEmpty(addAddressId)) {
                        callbackIntent.putExtra("com.xiaomi.shop.extra_del_address_result",
                                status);
                        callbackIntent.putExtra("com.xiaomi.shop.extra_add_address_new_id",
                                addAddressId);
                        // The early return keeps the 6 written after this block from overwriting
                        // the success status.
                        deliverCallback("com.xiaomi.shop.add_address", callbackIntent);
                        LogUtil.d(TAG, "deliver callback.");
                        return;
                    }
                } else {
                    // When data is absent, the server's description and code are attached, and the
                    // result below is still set to 6.
                    String message = jsonObject.optString("description");
                    callbackIntent.putExtra("com.xiaomi.shop.extra_del_address_result_msg",
                            message);
                    int code = jsonObject.optInt("code");
                    callbackIntent.putExtra("com.xiaomi.shop.extra_address_result_code",
                            code);
                }
            }
            // Reached on a good status when data.result is empty or data is missing. This includes
            // a null reply, which adds no message.
            callbackIntent.putExtra("com.xiaomi.shop.extra_del_address_result",
                    6);
        } else {
            callbackIntent.putExtra("com.xiaomi.shop.extra_del_address_result", status);
        }
        deliverCallback("com.xiaomi.shop.add_address", callbackIntent);
    }

    /**
     * Same flow as addAddress with address_id added. Success requires data.result to be an integer
     * above 0: 1 succeeds, while 0 or a non-numeric string falls through to 6. No new id is
     * returned.
     */
    private void editAddress(Intent intent) {
        String addressId = intent.getStringExtra("com.xiaomi.shop.extra_address_id");
        String consignee = intent.getStringExtra("com.xiaomi.shop.extra_address_consignee");
        int provinceId = intent.getIntExtra("com.xiaomi.shop.extra_address_province", 0);
        int cityId = intent.getIntExtra("com.xiaomi.shop.extra_address_city", 0);
        int districtId = intent.getIntExtra("com.xiaomi.shop.extra_address_district", 0);
        String location = intent.getStringExtra("com.xiaomi.shop.extra_address_location");
        String zipcode = intent.getStringExtra("com.xiaomi.shop.extra_address_zipcode");
        String telephone = intent.getStringExtra("com.xiaomi.shop.extra_address_tel");
        Request request = new Request(HostManager.getEditAddressInfo());
        request.addParam("address_id", addressId);
        request.addParam("consignee", consignee);
        request.addParam("province_id", Integer.toString(provinceId));
        request.addParam("city_id", Integer.toString(cityId));
        request.addParam("district_id", Integer.toString(districtId));
        request.addParam("address", location);
        request.addParam("zipcode", zipcode);
        request.addParam("tel", telephone);
        int status = request.getStatus();
        LogUtil.d(TAG, "response status:" + status);
        Intent callbackIntent = new Intent();
        if (status == Request.STATUS_OK) {
            JSONObject jsonObject = request.requestJSON();
            LogUtil.d(TAG, "response:" + jsonObject);
            if (jsonObject != null) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    int successCode = dataObject.optInt("result");
                    if (successCode > 0) {
                        callbackIntent.putExtra("com.xiaomi.shop.extra_del_address_result",
                                status);
                        deliverCallback("com.xiaomi.shop.edit_address", callbackIntent);
                        LogUtil.d(TAG, "deliver callback.");
                        return;
                    }
                } else {
                    String message = jsonObject.optString("description");
                    callbackIntent.putExtra("com.xiaomi.shop.extra_del_address_result_msg",
                            message);
                    int code = jsonObject.optInt("code");
                    callbackIntent.putExtra("com.xiaomi.shop.extra_address_result_code",
                            code);
                }
            }
            callbackIntent.putExtra("com.xiaomi.shop.extra_del_address_result",
                    6);
        } else {
            callbackIntent.putExtra("com.xiaomi.shop.extra_del_address_result", status);
        }
        deliverCallback("com.xiaomi.shop.edit_address", callbackIntent);
    }

    /**
     * Success requires data.result to read as true, either boolean true or the string "true".
     * Unlike add and edit, a missing data object attaches no message or code, only the 6 result.
     */
    private void delAddressInfo(Intent intent) {
        String addressId = intent.getStringExtra("com.xiaomi.shop.extra_address_id");
        Request request = new Request(HostManager.getDelAddressInfo());
        Intent callbackIntent = new Intent();
        request.addParam("address_id", addressId);
        int status = request.getStatus();
        LogUtil.d(TAG, "response status:" + status);
        if (status == Request.STATUS_OK) {
            JSONObject jsonObject = request.requestJSON();
            LogUtil.d(TAG, "response:" + jsonObject);
            if (jsonObject != null) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    if (dataObject.optBoolean("result")) {
                        callbackIntent.putExtra("com.xiaomi.shop.extra_del_address_result",
                                status);
                        deliverCallback("com.xiaomi.shop.del_address", callbackIntent);
                        LogUtil.d(TAG, "deliver callback.");
                        return;
                    }
                }
            }
            callbackIntent.putExtra("com.xiaomi.shop.extra_del_address_result",
                    6);
        } else {
            callbackIntent.putExtra("com.xiaomi.shop.extra_del_address_result", status);
        }
        deliverCallback("com.xiaomi.shop.del_address", callbackIntent);
    }

    /**
     * Only itemId from the JSON extra is sent, with the raw extra_mihome_buy value as
     * client_mihome_id. extra_submit_result reflects only the request status. On success the whole
     * reply goes back as a JSON string for the caller to parse.
     */
    private void onActionDeleteCartItem(Intent intent) {
        Intent responseIntent = new Intent();
        Request request = new Request(HostManager.getDeleteCart());
        String json = intent.getStringExtra("com.xiaomi.shop.extra_submit_json");
        String mihomeBuy = intent.getStringExtra("com.xiaomi.shop.extra_mihome_buy");
        try {
            // A malformed JSON extra throws JSONException and is reported as submit_result false
            // with no request sent; a missing extra throws an uncaught NullPointerException.
            JSONObject submitJson = new JSONObject(json);
            request.addParam("itemId", submitJson.optString("itemId"));
            request.addParam("client_mihome_id", mihomeBuy);
            int responseStatus = request.getStatus();
            JSONObject jsonObject = request.requestJSON();
            if (responseStatus != Request.STATUS_OK) {
                responseIntent.putExtra("com.xiaomi.shop.extra_submit_result", false);
            } else {
                responseIntent.putExtra("com.xiaomi.shop.extra_submit_result", true);
                responseIntent.putExtra("com.xiaomi.shop.extra_submit_json", jsonObject.toString());
            }
        } catch (JSONException e) {
            responseIntent.putExtra("com.xiaomi.shop.extra_submit_result", false);
            e.printStackTrace();
        }
        deliverCallback("com.xiaomi.shop.action_delete_cartitem", responseIntent);
    }

    /**
     * Copies ten order fields from the JSON extra, each sent as an empty string when absent
     * because optString falls back to empty. The verification code from extra_checkcode_vcode is
     * added as check_code.
     */
    private void onActionOrderSubmit(Intent intent) {
        Intent responseIntent = new Intent();
        Request request = new Request(HostManager.getOrderSubmit());
        String json = intent.getStringExtra("com.xiaomi.shop.extra_submit_json");
        String checkcode = intent.getStringExtra("com.xiaomi.shop.extra_checkcode_vcode");
        try {
            JSONObject submitJson = new JSONObject(json);
            request.addParam("address_id", submitJson.optString("address_id"));
            request.addParam("pay_id", submitJson.optString("pay_id"));
            request.addParam("pickup_id", submitJson.optString("pickup_id"));
            request.addParam("best_time", submitJson.optString("best_time"));
            request.addParam("invoice_type", submitJson.optString("invoice_type"));
            request.addParam("invoice_title", submitJson.optString("invoice_title"));
            request.addParam("coupon_type", submitJson.optString("coupon_type"));
            request.addParam("coupon_code", submitJson.optString("coupon_code"));
            request.addParam("client_mihome_id", submitJson.optString("client_mihome_id"));
            request.addParam("extend_field", submitJson.optString("extend_field"));
            request.addParam("check_code", checkcode);
            int responseStatus = request.getStatus();
            JSONObject jsonObject = request.requestJSON();
            // As in cart deletion, the flag reflects only the status. Server-side errors inside an
            // OK reply are left for the caller to find in the returned JSON.
            if (responseStatus != Request.STATUS_OK) {
                responseIntent.putExtra("com.xiaomi.shop.extra_submit_result", false);
            } else {
                responseIntent.putExtra("com.xiaomi.shop.extra_submit_result", true);
                responseIntent.putExtra("com.xiaomi.shop.extra_submit_json", jsonObject.toString());
            }
        } catch (JSONException e) {
            responseIntent.putExtra("com.xiaomi.shop.extra_submit_result", false);
            e.printStackTrace();
        }
        deliverCallback("com.xiaomi.shop.action_order_submit", responseIntent);
    }

    /**
     * Sends itemId and consumption from the JSON extra plus client_mihome_id, and reports the way
     * order submission does, under its own action name.
     */
    private void onActionEditConsumption(Intent intent) {
        Intent responseIntent = new Intent();
        Request request = new Request(HostManager.getEditConsumption());
        String json = intent.getStringExtra("com.xiaomi.shop.extra_submit_json");
        String mihomeBuy = intent.getStringExtra("com.xiaomi.shop.extra_mihome_buy");
        try {
            JSONObject submitJson = new JSONObject(json);
            request.addParam("itemId", submitJson.optString("itemId"));
            request.addParam("consumption", submitJson.optString("consumption"));
            request.addParam("client_mihome_id", mihomeBuy);
            int responseStatus = request.getStatus();
            JSONObject jsonObject = request.requestJSON();
            if (responseStatus != Request.STATUS_OK) {
                responseIntent.putExtra("com.xiaomi.shop.extra_submit_result", false);
            } else {
                responseIntent.putExtra("com.xiaomi.shop.extra_submit_result", true);
                responseIntent.putExtra("com.xiaomi.shop.extra_submit_json", jsonObject.toString());
            }
        } catch (JSONException e) {
            responseIntent.putExtra("com.xiaomi.shop.extra_submit_result", false);
            e.printStackTrace();
        }
        deliverCallback("com.xiaomi.shop.action_edit_consumption", responseIntent);
    }

    /**
     * Both uploads are attempted, and the second runs even if the first succeeds. The timestamp
     * pref is written when at least one returns true. No callback is delivered for this action.
     */
    private void uploadUserInfo() {
        boolean isV1OK = Statistic.uploadUserInfoToV1(ShopIntentService.this);
        boolean isV2OK = Statistic.uploadUserInfo(ShopIntentService.this, null);
        if (isV1OK || isV2OK) {
            Utils.Preference.setLongPref(ShopIntentService.this,
                    "pref_update_user_info_time", System.currentTimeMillis());
        } else {
            LogUtil.e(TAG, "upload user info failed");
        }
    }

    private void updateShoppingCount(Intent intent) {
        // Starting at -1 lets a bad status or a rejected reply be told apart from a real count of
        // zero. A missing data.result yields 0.
        int count = -1;
        Request request = new Request(HostManager.getShoppingCount());
        if (request.getStatus() == Request.STATUS_OK) {
            JSONObject jsonObject = request.requestJSON();
            // requestJSON's result is passed on without a null check; Tags.isJSONResultOK returns
            // false for null.
            if (Tags.isJSONResultOK(jsonObject)) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    count = dataObject.optInt("result");
                }
            }
        }
        // The incoming intent itself is extended and delivered under its own action, so any extras
        // the caller set come back with the count.
        intent.putExtra("com.xiaomi.shop.extra_shopping_count", count);
        deliverCallback(intent.getAction(), intent);
    }

    /**
     * Same as updateShoppingCount with client_mihome_id added. The count goes to its own extra
     * key, so it does not replace the plain cart count.
     */
    private void updateMihomeShoppingCount(Intent intent) {
        int count = -1;
        String mihomeBuy = intent.getStringExtra("com.xiaomi.shop.extra_mihome_buy");
        Request request = new Request(HostManager.getShoppingCount());
        request.addParam("client_mihome_id", mihomeBuy);
        if (request.getStatus() == Request.STATUS_OK) {
            JSONObject jsonObject = request.requestJSON();
            if (Tags.isJSONResultOK(jsonObject)) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    count = dataObject.optInt("result");
                }
            }
        }
        intent.putExtra("com.xiaomi.shop.extra_mihome_shopping_count", count);
        deliverCallback(intent.getAction(), intent);
    }

    private void addShoppingCart(Intent intent) {
        Intent responseIntent = new Intent();
        Request request = new Request(HostManager.getAddShopping());
        // These extras use bare keys such as product_id rather than the prefixed names other
        // handlers read; a missing one is passed to addParam as null.
        String productId = intent.getStringExtra("product_id");
        String consumption = intent.getStringExtra("consumption");
        String promotionId = intent.getStringExtra("promotion_id");
        String promotionType = intent.getStringExtra("promotion_type");
        String securityCode = intent.getStringExtra("security_code");
        String itemId = intent.getStringExtra("item_id");
        request.addParam("product_id", productId);
        request.addParam("consumption", consumption);
        request.addParam("promotion_id", promotionId);
        request.addParam("promotion_type", promotionType);
        request.addParam("security_code", securityCode);
        request.addParam("item_id", itemId);
        String mihomeBuy = intent.getStringExtra("com.xiaomi.shop.extra_mihome_buy");
        // client_mihome_id is sent only when the extra is non-empty, whereas the cart-delete and
        // consumption handlers pass it on unchecked, so an empty value is sent there.
        if (!TextUtils.isEmpty(mihomeBuy)) {
            request.addParam("client_mihome_id", intent.getStringExtra("com.xiaomi.shop.extra_mihome_buy"));
        }
        // The message is add_success when data.result reads as "true" (optString also turns
        // boolean true into "true"). It is the server description when data is absent and result
        // is "error", and add_fail on a bad status. Any other reply after a good status delivers
        // an intent without the message extra.
        if (request.getStatus() == Request.STATUS_OK) {
            JSONObject jsonObject = request.requestJSON();
            if (jsonObject != null) {
                LogUtil.d(TAG, jsonObject.toString());
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null && TextUtils.equals(dataObject.optString("result"), "true")) {
                    LogUtil.d(TAG, dataObject.toString());
                    responseIntent.putExtra("com.xiaomi.shop.extra_del_add_shopping_cart_result_msg", "add_success");
                } else if (dataObject == null && TextUtils.equals(jsonObject.optString("result"), "error")) {
                    LogUtil.d(TAG, jsonObject.optString("description"));
                    responseIntent.putExtra("com.xiaomi.shop.extra_del_add_shopping_cart_result_msg", jsonObject.optString("description"));
                }
            }
        } else {
            responseIntent.putExtra("com.xiaomi.shop.extra_del_add_shopping_cart_result_msg", "add_fail");
        }
        deliverCallback("com.xiaomi.shop.action_add_shopping_cart", responseIntent);
    }

    /**
     * Sends the whole product extra as one parameter and reads the reply like addShoppingCart. It
     * reports under the single-add action name, so listeners for action_add_shopping_cart receive
     * both kinds of result.
     */
    private void mutiAddShoppingCart(Intent intent) {
        Intent responseIntent = new Intent();
        Request request = new Request(HostManager.getMutiAddShopping());
        LogUtil.d(TAG, "product");
        LogUtil.d(TAG, intent.getStringExtra("product"));
        request.addParam("product", intent.getStringExtra("product"));
        if (request.getStatus() == Request.STATUS_OK) {
            JSONObject jsonObject = request.requestJSON();
            if (jsonObject != null) {
                LogUtil.d(TAG, jsonObject.toString());
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null && TextUtils.equals(dataObject.optString("result"), "true")) {
                    LogUtil.d(TAG, dataObject.toString());
                    responseIntent.putExtra("com.xiaomi.shop.extra_del_add_shopping_cart_result_msg", "add_success");
                } else if (dataObject == null && TextUtils.equals(jsonObject.optString("result"), "error")) {
                    LogUtil.d(TAG, jsonObject.optString("description"));
                    responseIntent.putExtra("com.xiaomi.shop.extra_del_add_shopping_cart_result_msg", jsonObject.optString("description"));
                }
            }
        } else {
            responseIntent.putExtra("com.xiaomi.shop.extra_del_add_shopping_cart_result_msg", "add_fail");
        }
        deliverCallback("com.xiaomi.shop.action_add_shopping_cart", responseIntent);
    }

    /**
     * Reads status, url, version and type from the top level of the reply, not from a data object.
     * The three extras are added only when status is true and both url and version are non-empty;
     * type may be empty.
     */
    private void checkActivity(Intent intent) {
        Request request = new Request(HostManager.getActivity());
        if (request.getStatus() == Request.STATUS_OK) {
            JSONObject jsonObject = request.requestJSON();
            if(jsonObject != null){
                LogUtil.d(TAG, jsonObject.toString());
                boolean isValid = jsonObject.optBoolean("status");
                if(isValid){
                    String activityUrl = jsonObject.optString("url");
                    String activityVersion = jsonObject.optString("version");
                    String activityType = jsonObject.optString("type");
                    if(!TextUtils.isEmpty(activityUrl)&&!TextUtils.isEmpty(activityVersion)){
                        intent.putExtra("com.xiaomi.shop.extra_activity_url", activityUrl);
                        intent.putExtra("com.xiaomi.shop.extra_activity_version", activityVersion);
                        intent.putExtra("com.xiaomi.shop.extra_activity_type", activityType);
                    }
                }
            }
        }
        // The original intent is returned, so a missing extra_activity_url means no valid activity
        // came back.
        deliverCallback(intent.getAction(), intent);
    }

    /**
     * Same parsing as fetchVcode against a separate endpoint with no parameters, delivered under
     * its own action name.
     */
    private void fetchDefenseHackerVcode(Intent intent) {
        Request request = new Request(HostManager.getDefenseCheckCode());
        Intent callbackIntent = new Intent();
        if (request.getStatus() == Request.STATUS_OK) {
            JSONObject jsonObject = request.requestJSON();
            if (jsonObject != null) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    String url = dataObject.optString("url");
                    if (url != null) {
                        callbackIntent.putExtra("com.xiaomi.shop.extra_checkcode_url", url);
                    }
                }
            }
        }
        deliverCallback("com.xiaomi.shop.action_fetch_defense_hacker_vcode", callbackIntent);
    }

    /**
     * Ratings and content are forwarded as the strings found in the extras.
     */
    private void submitReview(Intent intent) {
        Request request = new Request(HostManager.getCommentAdd());
        request.addParam("goods_id", intent.getStringExtra("com.xiaomi.shop.extra_review_goods_id"));
        request.addParam("quality_grade", intent.getStringExtra("com.xiaomi.shop.extra_review_quality_rate"));
        request.addParam("service_grade", intent.getStringExtra("com.xiaomi.shop.extra_review_service_rate"));
        request.addParam("deliver_grade", intent.getStringExtra("com.xiaomi.shop.extra_review_deliver_rate"));
        request.addParam("comment_content", intent.getStringExtra("com.xiaomi.shop.extra_review_content"));
        Intent callbackIntent = new Intent();
        int status = request.getStatus();
        if (status == Request.STATUS_OK) {
            JSONObject jsonObject = request.requestJSON();
            if (jsonObject != null) {
                LogUtil.d("comment/add", "request back json: " + jsonObject.toString());
                int code = jsonObject.optInt("code");
                // optInt falls back to 0, so a reply without a code field is also reported as
                // success. A non-zero code or a bad status leaves the result extra unset.
                if (code == 0) {
                    callbackIntent.putExtra("com.xiaomi.shop.result", true);
                }
            }
        }
        deliverCallback("com.xiaomi.shop.action_review_submit", callbackIntent);
    }
}
