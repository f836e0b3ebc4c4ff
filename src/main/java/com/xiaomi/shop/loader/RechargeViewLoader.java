/*
 * Loads the details of one recharge order by its id and, when asked, fetches a security key for
 * paying it in a second task. No cache key is given and the database is turned off in the
 * constructor. Order details are parsed first, and if the order's status is not 1 the remaining
 * task list is cleared, which drops the security-key task. The second task's result takes the
 * order info from the earlier one, so the final Result carries both the order and the key.
 */
package com.xiaomi.shop.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.shop.model.RechargeInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.List;

import org.json.JSONObject;

public class RechargeViewLoader extends BaseLoader<RechargeViewLoader.Result> {

    private String mOrderId;
    /**
     * Read only in initTaskList, so it has to be set before the task list is built; changing it
     * later neither adds nor removes the task.
     */
    private boolean mNeedSecurityKey;

    /**
     * RechargeInfo Loader Constructor
     *
     * @param context  Context
     * @param orderId the get orderId
     */
    public RechargeViewLoader(Context context, String orderId) {
        super(context);
        mOrderId = orderId;
        mNeedSecurityKey = false;
        setNeedDatabase(false);
    }

    public void setNeedSecurityKey(boolean isNeed) {
        mNeedSecurityKey = isNeed;
    }

    @Override
    protected void initTaskList(List<AsyncTask<Void, Void, RechargeViewLoader.Result>> taskList) {
        super.initTaskList(taskList);
        if (mNeedSecurityKey) {
            // Appended after whatever tasks the base class puts in the list.
            taskList.add(new SecurityPayUpdateTask());
        }
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new RechargeViewTask();
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected Result parseResult(JSONObject data, Result result) throws Exception {
        result.mRechargeInfo = RechargeInfo.valueOf(data);
        // Only an order in status 1 goes on to the remaining tasks
        if (result.mRechargeInfo.getOrderStatus() != 1) {
            mTaskList.clear();
        }
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    private class RechargeViewTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getRechargeOrderView());
            request.addParam(
                    "order_id",
                    mOrderId);
            return request;
        }
    }

    private class SecurityPayUpdateTask extends UpdateTask {

        @Override
        protected Request getRequest() {
            Request request = new Request(HostManager.getRechargeSecurityPay());
            request.addParam(
                    "order_id",
                    mOrderId);
            return request;
        }

        @Override
        protected Result parseTaskResult(JSONObject data) {
            Result result = getResultInstance();
            if (data != null) {
                // optString gives an empty string for a missing key, so a missing or blank
                // "security" field ends as DATA_ERROR with no key set, the same as a null body.
                String securityKey = data.optString("security");
                if (!TextUtils.isEmpty(securityKey)) {
                    result.mSecurityKey = securityKey;
                } else {
                    result.setResultStatus(BaseResult.ResultStatus.DATA_ERROR);
                }
            } else {
                result.setResultStatus(BaseResult.ResultStatus.DATA_ERROR);
            }

            return result;
        }

        @Override
        protected Result onDataLoaded(Result oldData, Result newData) {
            // Copies the order info from the earlier result into the new one, which otherwise
            // holds only the key; the new result is the one returned.
            if (newData != null && oldData != null) {
                newData.mRechargeInfo = oldData.mRechargeInfo;
            }
            return newData;
        }
    }

    public static final class Result extends BaseResult {

        public RechargeInfo mRechargeInfo;

        public String mSecurityKey;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mRechargeInfo = this.mRechargeInfo;
            result.mSecurityKey = this.mSecurityKey;
            return result;
        }

        @Override
        protected int getCount() {
            // Counts only the order info, so a result that holds a key but no order still counts
            // 0.
            return mRechargeInfo == null ? 0 : 1;
        }
    }

}
