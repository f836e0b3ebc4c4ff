/*
 * Holds the status and error state shared by loader results: a ResultStatus plus an error flag and
 * description that parseError fills from a server JSON reply. Subclasses add their own payload and
 * supply getCount and shallowClone, while getStatusDes maps the error statuses to string
 * resources.
 */
package com.xiaomi.shop.loader;

import android.text.TextUtils;

import com.xiaomi.boxshop.R;
import com.xiaomi.shop.ShopApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseResult {
    private ResultStatus mResultStatus = ResultStatus.OK;
    /**
     * Only NETWROK_ERROR, SERVICE_ERROR and DATA_ERROR get entries here.
     */
    private static Map<ResultStatus, Integer> RESULT_STATUS_DES = new HashMap<ResultStatus, Integer>();
    private boolean mIsError;
    private String mErrorDesc;

    static {
        RESULT_STATUS_DES.put(ResultStatus.NETWROK_ERROR, R.string.network_unavaliable);
        RESULT_STATUS_DES.put(ResultStatus.SERVICE_ERROR, R.string.service_unavailiable);
        RESULT_STATUS_DES.put(ResultStatus.DATA_ERROR, R.string.data_error);
    }

    public static enum ResultStatus {
        NETWROK_ERROR, SERVICE_ERROR, DATA_ERROR, OK, CLOSED
    }

    public static int getStatusDes(ResultStatus s) {
        return RESULT_STATUS_DES.get(s);
    }

    public ResultStatus getResultStatus() {
        return mResultStatus;
    }

    public void setResultStatus(ResultStatus status) {
        mResultStatus = status;
    }

    protected abstract int getCount();

    public abstract BaseResult shallowClone();

    /**
     * Assumes failure first, with the data_error string as the description, so a null object
     * leaves the result marked as an error. Only a result field of exactly "ok" clears the flag,
     * and that path keeps the default description; {"result":"fail","description":"x"} gives an
     * error described as "x".
     */
    public void parseError(JSONObject jsonObject) {
        mIsError = true;
        mErrorDesc = ShopApp.getContext().getResources().getString(R.string.data_error);
        if (jsonObject != null) {
            String result = jsonObject.optString("result");
            if (result == null || !result.equals("ok")) {
                String des = jsonObject.optString("description");
                if (!TextUtils.isEmpty(des)) {
                    mErrorDesc = des;
                }
            } else {
                mIsError = false;
            }
        }
    }

    public boolean isError() {
        return mIsError;
    }

    public String getErrorDesc() {
        return mErrorDesc;
    }

}
