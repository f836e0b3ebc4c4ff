/*
 * A full-screen popup with no background whose content is a subclass-supplied view, always
 * measured at fixed screen dimensions from resources. set records an anchor view and its on-screen
 * rectangle. show refreshes the content and places the window at the anchor window's origin, so
 * set must come first.
 */
package com.xiaomi.boxshop.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.xiaomi.boxshop.R;
import com.xiaomi.shop.ShopApp;

public abstract class HighlightWindow extends PopupWindow {
	/**
	 * Read from the application context when the class loads, so both dimensions are fixed for the
	 * process.
	 */
	private static Resources sResources = ShopApp.getContext().getResources();

	private static final int SCREEN_WIDTH = 
	        (int) sResources.getDimension(R.dimen.box_fullscreen_width);
    private static final int SCREEN_HEIGHT = 
            (int) sResources.getDimension(R.dimen.box_fullscreen_height);

    public static abstract class HighlightView extends View {
		public HighlightView(Context context) {
			super(context);
		}

		public abstract void update();

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(SCREEN_WIDTH, SCREEN_HEIGHT);
		}
	}

	protected Rect mParentRect;
	protected View mParent;
    protected HighlightView mContentView;
    protected Context mContext;

	public HighlightWindow(Context context) {
	    super(context);

        mContext = context;
        mParentRect = new Rect();

        setBackgroundDrawable(null);

        setHeight(SCREEN_HEIGHT);
        setWidth(SCREEN_WIDTH);

        // Runs inside this constructor, before any subclass field initialisers, so newContentView
        // must not rely on subclass fields.
        mContentView = newContentView(mContext);
        setContentView(mContentView);
    }

	protected abstract HighlightView newContentView(Context context);

	public void set(View parent) {
        mParent = parent;
        if (mParent != null) {
            // A null parent leaves mParentRect holding the previous rectangle.
            mParent.getGlobalVisibleRect(mParentRect);
        }
    }

    public void show() {
        mContentView.update();
        showAtLocation(mParent, Gravity.NO_GRAVITY, 0, 0);
    }
}
