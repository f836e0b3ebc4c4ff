/*
 * Positions one highlight bitmap over a cell of a three-column grid and scales the item view being
 * highlighted. set must name that item view first. show computes the bitmap offset from the cell
 * position, scales that view to 1.1 and redraws. dismiss restores scale 1.0 and hides this view.
 */
package com.xiaomi.boxshop.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.xiaomi.boxshop.R;
import com.xiaomi.shop.ShopApp;

/**
 * Draws a highlight bitmap around the focused media item and scales that item up.
 */
public class MediaItemHLView extends View {
    /**
     * These dimensions are read once, at class load, through the application context.
     */
    private static final int HL_MEIDA_TOP_MARGIN = (int) ShopApp.getContext().getResources().getDimension(
            R.dimen.hl_media_top_margin);
    private static final int HL_MEIDA_LEFT_MARGIN = (int) ShopApp.getContext().getResources().getDimension(
            R.dimen.hl_media_left_margin);

    private static final int HL_MEIDA_TOP_PADDING = (int) ShopApp.getContext().getResources().getDimension(
            R.dimen.hl_media_top_padding);
    private static final int HL_MEIDA_LEFT_PADDING = (int) ShopApp.getContext().getResources().getDimension(
            R.dimen.hl_medi_left_padding);

    private Bitmap mHLBitmap;
    private int mY;
    private int mX;
    private View mParent;

    public MediaItemHLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHLBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.detail_item_hl);
        mY = 0;
        mX = 0;
    }

    public MediaItemHLView set(View parent) {
        mParent = parent;
        return this;
    }

    public void dismiss() {
        if (mParent != null) {
            mParent.setScaleX(1.0f);
            mParent.setScaleY(1.0f);
        }
        // Hides this view even when no parent was ever set.
        setVisibility(View.GONE);
    }

    public void show(int position) {
        // With no parent set, show does nothing.
        if (mParent != null) {
            // The column is position % 3 and the row is position / 3; position 4 is column 1, row
            // 1, giving x = HL_MEIDA_LEFT_MARGIN - HL_MEIDA_LEFT_PADDING and y =
            // HL_MEIDA_TOP_MARGIN - HL_MEIDA_TOP_PADDING.
            mX = (position % 3) * HL_MEIDA_LEFT_MARGIN - HL_MEIDA_LEFT_PADDING;
            mY = (position / 3) * HL_MEIDA_TOP_MARGIN - HL_MEIDA_TOP_PADDING;
            mParent.setScaleX(1.1f);
            mParent.setScaleY(1.1f);
            invalidate();
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mHLBitmap, mX, mY, null);
    }
}
