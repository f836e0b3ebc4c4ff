package com.xiaomi.shop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.boxshop.R;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.loader.ProgressNotifiable;
import com.xiaomi.shop.util.ToastUtil;

/**
 * Placeholder over a screen's content that a loader drives: a progress indicator while loading,
 * nothing once data has arrived, and an error text with a "try again" button when loading fails.
 * The attribute hideProgress keeps the progress indicator hidden.
 */
public class EmptyLoadingView extends FrameLayout implements ProgressNotifiable {

    private boolean mHideProgress;
    /**
     * Set once a load has ended without error, so loads that show progress only the first time
     * stay quiet.
     */
    private boolean mLoadedOnce;
    /**
     * Set by onError and cleared by onClosed. Only the retry button calls it, and showMessage
     * makes that button visible only when this is non-null.
     */
    private Handler.Callback mRetryCallback;

    private View mProgress;
    private View mErrorView;
    private TextView mErrorText;
    private View mRetryButton;

    public EmptyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyLoadingView);
        mHideProgress = a.getBoolean(R.styleable.EmptyLoadingView_hideProgress, false);
        a.recycle();

        LayoutInflater.from(context).inflate(R.layout.empty_loading, this, true);
        mProgress = findViewById(R.id.progress);
        mErrorView = findViewById(R.id.error_view_container);
        mErrorText = (TextView) findViewById(R.id.empty_text);
        mRetryButton = findViewById(R.id.button);
        mRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank pooled message: the callback gets no data from it.
                mRetryCallback.handleMessage(Message.obtain());
            }
        });
        // Before any load, the view starts out showing progress, unless hideProgress is set.
        mProgress.setVisibility(mHideProgress ? View.GONE : View.VISIBLE);
    }

    /**
     * Back handling is the screen's, so only the first-time flag matters here.
     */
    @Override
    public void init(boolean onlyFirstTime, boolean backGatewayAble) {
        startLoading(onlyFirstTime);
    }

    /**
     * Hides any error text. Shows progress unless onlyFirstTime is set and a load has already
     * ended well, in which case the view stays hidden over the data.
     */
    @Override
    public void startLoading(boolean onlyFirstTime) {
        mErrorView.setVisibility(View.GONE);
        if (onlyFirstTime && mLoadedOnce) {
            setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(mHideProgress ? View.GONE : View.VISIBLE);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the view unless an error text is showing (onError may come before or after this).
     */
    @Override
    public void stopLoading(boolean onlyFirstTime) {
        mProgress.setVisibility(View.GONE);
        // When onError came first, the error stays up and mLoadedOnce stays false, so the next
        // first-time-only load shows progress again.
        if (mErrorView.getVisibility() != View.VISIBLE) {
            // Only a load that ends without an error counts.
            mLoadedOnce = true;
            setVisibility(View.GONE);
        }
    }

    /**
     * With toastMsg the screen still shows earlier data, so the status text is only toasted.
     * Otherwise the view shows the text, with a "try again" button that runs clickCallback when
     * there is one.
     */
    @Override
    public void onError(boolean toastMsg, BaseResult.ResultStatus status, Handler.Callback clickCallback) {
        int des = BaseResult.getStatusDes(status);
        // The toast path leaves this view's visibility and its retry callback as they were.
        if (toastMsg) {
            ToastUtil.show(getContext(), des);
        } else {
            // Replaced on each error; a null callback clears the earlier one and hides the button.
            mRetryCallback = clickCallback;
            showMessage(des, clickCallback != null);
        }
    }

    /**
     * Shows the closed text, with nothing to retry.
     */
    @Override
    public void onClosed() {
        mRetryCallback = null;
        // mLoadedOnce is untouched, so a later first-time-only load can still stay hidden.
        showMessage(R.string.we_are_closed, false);
    }

    private void showMessage(int textId, boolean retry) {
        mProgress.setVisibility(View.GONE);
        mErrorText.setText(textId);
        mRetryButton.setVisibility(retry ? View.VISIBLE : View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        // Covers the content again even if stopLoading had hidden the view.
        setVisibility(View.VISIBLE);
    }
}
