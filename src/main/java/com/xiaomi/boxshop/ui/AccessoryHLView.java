/*
 * Draws a highlight bitmap at one grid slot as an overlay view. set picks the cell view, and show
 * then enlarges that view by 8.7%, tightens its name label's padding and moves the bitmap to the
 * slot for the given position. dismiss reverses the scale and padding and hides the overlay. show
 * and dismiss do nothing until set has been called.
 */
package com.xiaomi.boxshop.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.boxshop.R;
import com.xiaomi.shop.ShopApp;

public class AccessoryHLView extends View {

    private static final int GRID_SIZE = (int) ShopApp.getContext()
            .getResources().getDimension(R.dimen.accessory_view_size);

    private static final int GRID_PHOTO_W_PADDING = (int) ShopApp.getContext()
            .getResources().getDimension(R.dimen.accessory_photo_w_padding);

    private static final int GRID_SIZE_ADD_PADDING = (int) ShopApp.getContext()
            .getResources().getDimension(R.dimen.accessory_view_size_add_padding);

    private static final int HL_H_PADDING = (int) ShopApp.getContext()
            .getResources().getDimension(R.dimen.accessory_hl_h_padding);

    private View mParent;

    private Bitmap mHLBitmap;
    private int mY;
    private int mX;
    private int mCurrentId;

    public AccessoryHLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHLBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.acc_item_hl);
        mY = 0;
        mX = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mHLBitmap, mX, mY, null);
    }

    public AccessoryHLView set(View view) {
        mParent = view;
        return this;
    }

    /**
     * The slot is computed for eight cells per page in four columns, independent of the grid's own
     * column count. For example, id 13 gives 13 % 8 = 5, so column 1, row 1: mX = GRID_SIZE +
     * GRID_PHOTO_W_PADDING and mY = GRID_SIZE_ADD_PADDING + HL_H_PADDING.
     */
    public void show(int id) {
        if (mParent != null) {
            mCurrentId = id;
            mParent.setScaleY(1.087f);
            mParent.setScaleX(1.087f);
            ((TextView) mParent.getTag(R.id.tag_3rd)).setPadding(0, 6, 0, 4);
            id %= 8;
            mX = id % 4 * GRID_SIZE
                    + GRID_PHOTO_W_PADDING;
            mY = id / 4 * GRID_SIZE_ADD_PADDING +
                    HL_H_PADDING;
            invalidate();
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * mParent is kept after dismiss, so a repeated dismiss resets the same view again.
     */
    public void dismiss() {
        if (mParent != null) {
            mParent.setScaleX(1.0f);
            mParent.setScaleY(1.0f);
            ((TextView) mParent.getTag(R.id.tag_3rd)).setPadding(0, 0, 0, 10);
            setVisibility(View.GONE);
        }
    }

}
