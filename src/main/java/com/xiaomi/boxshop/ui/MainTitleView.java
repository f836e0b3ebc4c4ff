/*
 * Runs three tab items with a sliding highlight image that follows focus, and reports tab focus
 * changes and clicks to one OnItemStateChangeListener by tab index. onFinishInflate collects the
 * tabs in the order hot, Mi, shopping cart and attaches the key, focus and click handlers to each.
 * When a tab gains focus, the highlight slides to that tab's x offset. A click, or DPAD down on a
 * tab, hides both highlight images and leaves only that tab activated. The x offsets are read from
 * resources once, when the class loads.
 */
package com.xiaomi.boxshop.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xiaomi.boxshop.R;
import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.util.Device;

import java.util.ArrayList;

public class MainTitleView extends FrameLayout implements View.OnFocusChangeListener, View.OnClickListener {
    private static Resources sResource = ShopApp.getContext().getResources();
    private static final int HOT_X = (int) sResource.getDimension(R.dimen.title_bar_hl_x_hot);
    private static final int MI_X = (int) sResource.getDimension(R.dimen.title_bar_hl_x_mi);
    private static final int SHOPPING_X = (int) sResource.getDimension(R.dimen.title_bar_hl_x_shopping);

    private ImageView mHighlight;
    /**
     * Second highlight image, shown only for the Mi tab at a fixed x position; mHighlight covers
     * the other two tabs.
     */
    private ImageView mHighlightW;
    private ValueAnimator mAnimation;

    private View mHotView;
    private View mMiView;
    private View mShoppingView;
    private View[] mItemViews;
    private OnItemStateChangeListener mStateChangeListener = null;

    private View mToView;

    public MainTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context){
        mHighlight = new ImageView(context);
        mHighlight.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHighlight.setImageResource(R.drawable.titlebar_hot);
        addView(mHighlight);
        // One 100 ms run from 0 to 1, reused for every slide; moveFocusTo replaces its update
        // listener each time.
        mAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
        mAnimation.setDuration(100);

        mHighlightW = new ImageView(context);
        mHighlightW.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHighlightW.setImageResource(R.drawable.main_title_hl_w);
        // The fixed x offset depends on screen density; densities 320 and 240 share one value.
        if(Device.DISPLAY_DENSITY ==320) {
            mHighlightW.setX(210);
        } else if(Device.DISPLAY_DENSITY == 240){
            mHighlightW.setX(210);
        } else {
            mHighlightW.setX(30);
        }
        mHighlightW.setVisibility(View.GONE);
        addView(mHighlightW);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mHotView = findViewById(R.id.tab_hot);
        mMiView = findViewById(R.id.tab_mi);
        mShoppingView = findViewById(R.id.tab_shopping_cart);

        // The index in this array is the tab position used by every listener callback and by
        // getItemsId.
        mItemViews = new View[3];
        mItemViews[0] = mHotView;
        mItemViews[1] = mMiView;
        mItemViews[2] = mShoppingView;

        for (int i = 0; i < mItemViews.length; i++) {
            mItemViews[i].setOnKeyListener(mKeyListener);
            mItemViews[i].setOnFocusChangeListener(this);
            mItemViews[i].setOnClickListener(this);
        }
    }

    public View[] getItems() {
        return mItemViews;
    }

    /**
     * Returns the target x for a tab and switches which highlight image is visible; any other view
     * returns 0 and leaves visibility unchanged.
     */
    private int highlightX(View view) {
        int ret = 0;
        if (view == mHotView) {
            mHighlight.setVisibility(View.VISIBLE);
            mHighlightW.setVisibility(View.GONE);
            ret = HOT_X;
        } else if (view == mMiView) {
            mHighlight.setVisibility(View.GONE);
            mHighlightW.setVisibility(View.VISIBLE);
            ret = MI_X;
        } else if (view == mShoppingView) {
            mHighlight.setVisibility(View.VISIBLE);
            mHighlightW.setVisibility(View.GONE);
            ret = SHOPPING_X;
        }
        return ret;
    }

    public void moveFocusTo(View toView) {
        final int to = highlightX(toView);
        // highlightX makes one image visible for each tab, so this branch runs only for a view
        // outside the three tabs, placing mHighlight at its target with no slide.
        if (mHighlight.getVisibility() == View.GONE && mHighlightW.getVisibility() == View.GONE) {
            mHighlight.setX(to);
            mHighlight.setVisibility(View.VISIBLE);
        }

        // Clears the activated mark on every tab.
        setOnlyActivated(null);

        // Read after highlightX(), so the slide starts from where the highlight currently sits.
        final int from = (int) mHighlight.getX();
        // Kept in a field so the pressed state at the end of the slide goes to the latest target.
        mToView = toView;
        // Drops the previous slide's listener, which holds its own captured from and to values.
        mAnimation.removeAllUpdateListeners();
        mAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Linear interpolation: sliding from 100 to 300, a value of 0.5 puts the highlight
                // at 200.
                mHighlight.setX(from + (to - from) * value);

                // Only the final frame, with a value of exactly 1.0, marks the target tab pressed.
                if (value == 1.0f) {
                    mToView.setPressed(true);
                }
            }
        });
        // Start the animation
        mAnimation.start();
    }

    /**
     * Marks v as the only activated tab and hides both highlight images.
     */
    public void highlightWithoutFocus(View v) {
        setOnlyActivated(v);
        mHighlight.setVisibility(View.GONE);
        mHighlightW.setVisibility(View.GONE);
    }

    public void highlightWithoutFocus(int position) {
        highlightWithoutFocus(mItemViews[position]);
    }

    public boolean hasFocus(int position) {
        return mItemViews[position].hasFocus();
    }

    public void requestItemFocus(int position) {
        mItemViews[position].requestFocus();
    }

    /**
     * Ids in array order, which MainFragment passes to its page adapter.
     */
    public ArrayList<Integer> getItemsId() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (View t : mItemViews) {
            ids.add(t.getId());
        }
        return ids;
    }

    public boolean hasItemFocused() {
        boolean ret = false;
        for (View item : mItemViews) {
            if (item.hasFocus()) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private void setOnlyActivated(View v) {
        for (View item : mItemViews) {
            item.setActivated(false);
        }
        if (v != null) {
            v.setActivated(true);
        }
    }

    public void setOnItemFocusChangeListener(OnItemStateChangeListener l) {
        mStateChangeListener = l;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus starts the slide; both gain and loss are reported to the listener, but
        // only for views that are tabs.
        if (hasFocus) {
            moveFocusTo(view);
        }
        if (mStateChangeListener != null ) {
            for (int position = 0; position < mItemViews.length; position++) {
                if (view == mItemViews[position]) {
                    mStateChangeListener.onTitleFocusChange(view, position, hasFocus);
                    return;
                }
            }
        }
    }

    private int findItemPosition(View view) {
        // Returns -1 when the view is not one of the tabs, and onClick then ignores it.
        int ret = -1;
        int i = 0;
        for (i = 0; i < mItemViews.length; i++) {
            if (mItemViews[i] == view) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    @Override
    public void onClick(View view) {
        int position = findItemPosition(view);
        if (position >= 0) {
            if (mStateChangeListener != null) {
                mStateChangeListener.onTitleClick(view, position);
            }
            highlightWithoutFocus(view);
        }
    }

    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // DPAD down on a tab is handled as a click, and returning true consumes the key so
            // default handling does not also run.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                onClick(v);
                return true;
            }
            return false;
        }
    };

    public interface OnItemStateChangeListener {
        public void onTitleFocusChange(View view, int position, boolean hasFocus);
        public void onTitleClick(View view, int position);
    }

    public void clickShoppingView(){
        // Stays null until onFinishInflate has run; performClick goes through onClick.
        if(mShoppingView !=null){
            mShoppingView.performClick();
        }
    }
}
