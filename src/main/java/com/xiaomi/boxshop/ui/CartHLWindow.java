/*
 * Draws a nine-patch highlight behind one item of a four-column cart grid, placed by the item
 * index that show receives.
 */
package com.xiaomi.boxshop.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.widget.HighlightWindow;
import com.xiaomi.shop.ShopApp;

public class CartHLWindow extends HighlightWindow  {
	/**
	 * These pixel sizes are read once, when the class loads, from the application context's
	 * resources and truncated to int.
	 */
	public static final int HL_VIEW_WIDTH =  (int)ShopApp.getContext().getResources().getDimension(R.dimen.hl_cart_item_width);
	public static final int HL_VIEW_PADDING =  (int)ShopApp.getContext().getResources().getDimension(R.dimen.hl_cart_padding);
	public static final int HL_VIEW_TOP_MARGIN =   (int)ShopApp.getContext().getResources().getDimension(R.dimen.hl_cart_top_margin);
	public static final int HL_VIEW_BOTTOM_MARGIN =  (int)ShopApp.getContext().getResources().getDimension(R.dimen.hl_cart_bottom_margin);
	public static final int HL_VIEW_RIGHT_MARGIN =  (int)ShopApp.getContext().getResources().getDimension(R.dimen.hl_cart_right_margin);
	private int mCurrentId;

	public CartHLWindow(Context context) {
		super(context);
	}

	public void show(int position) {
		// Stored before showing, because update computes the highlight's column from this index.
		mCurrentId = position;
		super.show();
	}
	
	public int getPosition(){
		return mCurrentId;
	}

	protected HighlightView newContentView(Context context) {
		return new HighlightView(context);
	}

	class HighlightView extends HighlightWindow.HighlightView {
		private NinePatchDrawable mDrawable = (NinePatchDrawable) ShopApp.getContext().getResources().getDrawable(R.drawable.cart_item_hl_bg);
		private int mX = 0;

		public HighlightView(Context context) {
			super(context);
		}

		protected void onDraw(Canvas canvas) {
			this.mDrawable.draw(canvas);
		}

		public void update() {
			// Only the column matters, so the row is ignored. For example, index 6 gives column 2,
			// and mX = HL_VIEW_PADDING + 2 * HL_VIEW_WIDTH.
			int column = mCurrentId % 4;
			mX = HL_VIEW_PADDING + (column % 4) * HL_VIEW_WIDTH;
			Log.e("left", ""+mX);
			Log.e("HL_VIEW_WIDTH", ""+HL_VIEW_WIDTH);
			Log.e("HL_VIEW_RIGHT_MARGIN", ""+HL_VIEW_RIGHT_MARGIN);
			Log.e("RIGHT", ""+(mX+HL_VIEW_RIGHT_MARGIN));
			// Only the horizontal position varies: right is mX + HL_VIEW_RIGHT_MARGIN, while top
			// and bottom are fixed from the dimension values.
			this.mDrawable.setBounds(mX, HL_VIEW_TOP_MARGIN,
					mX + HL_VIEW_RIGHT_MARGIN, HL_VIEW_BOTTOM_MARGIN);
			invalidate();
		}
	}
}
