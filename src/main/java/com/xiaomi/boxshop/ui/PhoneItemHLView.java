/*
 * Draws a focus highlight over one phone item: a shadow bitmap plus the item's name and up to two
 * description lines. Positions come from the item's index times a fixed item width, read once from
 * dimension resources. Callers pass the item to set and then call show. show hides the item's own
 * text views, copies their text size and alpha, and scales the item up; dismiss undoes those
 * changes and hides the overlay.
 */
package com.xiaomi.boxshop.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.ui.PhoneFragment.PhoneItemTag;
import com.xiaomi.shop.ShopApp;

public class PhoneItemHLView extends View {
    /**
     * Caps how many description lines the overlay redraws.
     */
    private static final int MAX_SCRIBE_LINE = 2;
    private static final int MODE_LEFT = 0;
    private static final int MODE_RIGHT = 0;

    /**
     * Static and filled once, from the application's resources rather than this view's context.
     */
    private static float GRID_ITEM_W;
    private static float GRID_ITEM_PADDING;
    private static float SHADOW_Y;
    private static float NAME_Y;
    private static float TEXT_ITEM_PADDING;
    private static float DESC_Y;
    private static float MARGIN;

    private Context mContext;
    private Bitmap mHLBitmap;
    private int mMode;
    private float mShadowX;
    private float mShadowY;
    private float mTextX;
    private float mTextY;

    private Paint mNamePaint;
    private Paint mDescPaint;
    private String mNameText;
    private String[] mDescText;

    private View mParent;

    static {
        Resources resource = ShopApp.getContext().getResources();
        GRID_ITEM_W = resource.getDimension(R.dimen.phone_item_width);
        GRID_ITEM_PADDING = resource.getDimension(R.dimen.phone_item_padding);
        SHADOW_Y = resource.getDimension(R.dimen.phone_item_hl_top);
        NAME_Y = resource.getDimension(R.dimen.phone_item_name_top);
        TEXT_ITEM_PADDING = resource.getDimension(R.dimen.phone_item_name_left);
        DESC_Y = resource.getDimension(R.dimen.phone_item_desc_top);
        MARGIN = resource.getDimension(R.dimen.phone_item_desc_margin);
    }

    /**
     * Starts with the left-edge bitmap, an empty name and no description lines, so drawing before
     * the first show gives only the bitmap at 0,0.
     */
    public PhoneItemHLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mHLBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.phone_hl_left);
        mMode = MODE_LEFT;
        mShadowY = 0;
        mShadowX = 0;
        mTextY = 0;
        mTextX = 0;
        mNamePaint = new Paint();
        // Centre alignment makes mTextX the horizontal centre of both text lines, not their left
        // edge.
        mNamePaint.setTextAlign(Paint.Align.CENTER);
        mNamePaint.setColor(Color.WHITE);
        mDescPaint = new Paint();
        mDescPaint.setTextAlign(Paint.Align.CENTER);
        mDescPaint.setColor(Color.WHITE);
        mNameText = new String();
        mDescText = new String[MAX_SCRIBE_LINE];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mHLBitmap, mShadowX, mShadowY, null);
        canvas.drawText(mNameText, mTextX, mTextY, mNamePaint);
        // Stops at the first null entry, so lines cleared in update are not drawn.
        for (int i = 0; i < mDescText.length && mDescText[i] != null; i++) {
            canvas.drawText(mDescText[i], mTextX, DESC_Y + i * MARGIN, mDescPaint);
        }
    }

    private void update() {
        if (mParent != null) {
            PhoneItemTag tag = (PhoneItemTag) mParent.getTag();
            // For example, position 2 puts the shadow at 2 * GRID_ITEM_W minus the padding, and
            // the text centre at 2 * GRID_ITEM_W plus TEXT_ITEM_PADDING.
            mShadowX = tag.position * GRID_ITEM_W - GRID_ITEM_PADDING;
            mShadowY = SHADOW_Y;
            mTextX = tag.position * GRID_ITEM_W + TEXT_ITEM_PADDING;
            mTextY = NAME_Y;
            // Enlarges the focused item by 10 percent; dismiss sets the scale back to 1.0.
            mParent.setScaleX(1.1f);
            mParent.setScaleY(1.1f);
            mNameText = (String) tag.name.getText();

            // Splits the text at the line ends of the item's own layout, so the overlay breaks
            // lines where the item did.
            Layout layout = null;
            layout = tag.desc.getLayout();
            String desc = tag.desc.getText().toString();
            int start = 0;
            int end = 0;
            // Line count is clamped to two, and old entries are cleared first so a shorter
            // description doesn't keep the previous item's lines. For example, text laid out on 3
            // lines yields only its first 2.
            int realLine = Math.min(tag.desc.getLineCount(), mDescText.length);
            for (int i = 0; i < mDescText.length; i++) {
                mDescText[i] = null;
            }
            // Each line runs from the previous line's end to this one's; line ends 12 and 25 give
            // [0,12) and [12,25).
            for (int i = 0; i < realLine; i++) {
                end = layout.getLineEnd(i);
                mDescText[i] = desc.substring(start, end);
                start = end;
            }

            // The last item (position + 1 == total, such as position 3 of 4) gets the right-edge
            // bitmap, and any other item gets the left-edge one.
            if (tag.position + 1 == tag.total && mMode == MODE_LEFT) {
                mHLBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.phone_hl_right);
                mMode = MODE_RIGHT;
            } else if (tag.position + 1 != tag.total && mMode == MODE_LEFT) {
                mHLBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.phone_hl_left);
                mMode = MODE_LEFT;
            }

            invalidate();
        }
    }

    /**
     * Returns this so the caller can chain show().
     */
    public PhoneItemHLView set(View view) {
        mParent = view;
        return this;
    }

    public void show() {
        // Clears the item's background while highlighted; dismiss restores phone_grid.
        mParent.setBackgroundDrawable(null);
        PhoneItemTag tag = (PhoneItemTag) mParent.getTag();
        tag.name.setVisibility(View.GONE);
        tag.desc.setVisibility(View.GONE);
        mNamePaint.setTextSize(tag.name.getTextSize());
        mDescPaint.setTextSize(tag.desc.getTextSize());
        // Converts the view's 0 to 1 alpha to the paint's 0 to 255 range; for example, 0.6 gives
        // 153.
        mDescPaint.setAlpha((int)(tag.desc.getAlpha() * 255));
        update();
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        // Does nothing until set has given it an item.
        if (mParent != null) {
            mParent.setBackgroundResource(R.drawable.phone_grid);
            mParent.setScaleX(1.0f);
            mParent.setScaleY(1.0f);
            PhoneItemTag tag = (PhoneItemTag) mParent.getTag();
            tag.name.setVisibility(View.VISIBLE);
            tag.desc.setVisibility(View.VISIBLE);
            setVisibility(View.GONE);
        }
    }
}
