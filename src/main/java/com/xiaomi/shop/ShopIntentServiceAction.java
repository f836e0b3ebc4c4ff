package com.xiaomi.shop;

import android.text.TextUtils;

/**
 * An action name and the listener that wants its result from ShopIntentService. Two are equal
 * when both the action and the listener are, so registering twice keeps one entry.
 */
public class ShopIntentServiceAction {
    private String mAction;
    private ShopIntentService.Listener mListener;

    public ShopIntentServiceAction(String action, ShopIntentService.Listener listener) {
        mAction = action;
        mListener = listener;
    }

    public String getAction() {
        return mAction;
    }

    public ShopIntentService.Listener getListener() {
        return mListener;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ShopIntentServiceAction)) {
            return false;
        }
        ShopIntentServiceAction that = (ShopIntentServiceAction) o;
        // The action is compared by content, with two nulls counted as equal; the listener is
        // compared by identity.
        return TextUtils.equals(mAction, that.mAction) && mListener == that.mListener;
    }

    @Override
    public int hashCode() {
        int result = mAction == null ? 0 : mAction.hashCode();
        // Equal entries hold the same listener object, so hashing it keeps hashCode consistent
        // with equals. Null fields count as 0.
        result = 31 * result + (mListener == null ? 0 : mListener.hashCode());
        return result;
    }
}
