package com.xiaomi.shop.loader;

import android.os.Handler;

/**
 * Callbacks a screen implements to show loading progress and errors for a loader.
 */
public interface ProgressNotifiable {
    /**
     * Called when data loading just be started. init components for fragment or activity when
     * data loading.
     *
     * @param onlyFirstTime
     *            show loading progress only first time if true, otherwise, still need show for
     *            each load task.
     * @param backGatewayAble
     *            when loading, backGatewayAble means canceling loading is permitted by
     *            back gateway.
     */
    void init(boolean onlyFirstTime, boolean backGatewayAble);

    /**
     * Will be called when data loading be started.
     *
     * @param onlyFirstTime
     *            start loading progress only first time if true, otherwise, still need show for
     *            each load task.
     */
    void startLoading(boolean onlyFirstTime);

    /**
     * Will be called when data loading end.(whatever loading is success or failed)
     *
     * @param onlyFirstTime
     *            stop loading progress only first time if true, otherwise, still need show for
     *            each load task.
     */
    void stopLoading(boolean onlyFirstTime);

    /**
     * Will be called when data loading be stopped in abnormal condition.(time out, cancelled, no
     * network and etc.)
     *
     * @param toastMsg
     *            set true to toast error message.
     * @param status
     *            result status to show error message.
     */
    void onError(boolean toastMsg, BaseResult.ResultStatus status, Handler.Callback clickCallback);

    /**
     * Called when data loading be stopped and closed manually.
     */
    void onClosed();
}
