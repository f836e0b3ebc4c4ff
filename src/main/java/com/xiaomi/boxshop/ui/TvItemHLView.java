/*
 * Draws a highlight frame, the focused item's name and up to two description lines above a TV item
 * row. While an item is highlighted it is scaled up, loses its background, and has its own text
 * views hidden. Positions come from the item's index times a fixed item width. That width is read
 * once from dimension resources in the static block. Callers use set(view) then show(), and later
 * dismiss(), which puts the item back. update splits the description into lines using the Layout
 * of the item's description TextView.
 */
package com.xiaomi.boxshop.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;

import com.xiaomi.boxshop.R;
import com.xiaomi.shop.ShopApp;

public class TvItemHLView extends View {
    /**
     * Loaded once per process from the application context and shared by every instance.
     */
    private static float GRID_ITEM_W;
    private static float GRID_ITEM_PADDING;
    private static final int MODE_LEFT = 0;
    private static final int MODE_RIGHT = 0;
    private static float SHADOW_Y;
    private static float SHADOW_WIDTH;
    private static float SHADOW_HEIGHT;
    private static float NAME_Y;
    private static float TEXT_ITEM_PADDING;
    private static float DESC_Y;
    private static float MARGIN;
    private Context mContext;
    private NinePatchDrawable mHLDrawable;
    private Paint mNamePaint;
    private Paint mDescPaint;
    private float mShadowY;
    private float mShadowX;
    private float mTextY;
    private float mTextX;
    private String mNameText;
    private String[] mDescText;
    private int mMode;
    /**
     * Fixes the length of mDescText, which limits both the lines copied in update and the lines
     * drawn.
     */
    private static final int MAX_SCRIBE_LINE = 2;
    /**
     * Item currently highlighted; null until set is first called, which makes update and dismiss
     * return early.
     */
    private View mParent;

    static {
        Resources resource = ShopApp.getContext().getResources();
        GRID_ITEM_W = resource.getDimension(R.dimen.tv_item_width);
        GRID_ITEM_PADDING = resource.getDimension(R.dimen.tv_item_padding);
        SHADOW_Y = resource.getDimension(R.dimen.tv_item_hl_top);
        SHADOW_WIDTH = resource.getDimension(R.dimen.tv_item_hl_width);
        SHADOW_HEIGHT = resource.getDimension(R.dimen.tv_item_hl_height);
        NAME_Y = resource.getDimension(R.dimen.tv_item_name_top);
        TEXT_ITEM_PADDING = resource.getDimension(R.dimen.tv_item_name_left);
        DESC_Y = resource.getDimension(R.dimen.tv_item_desc_top);
        MARGIN = resource.getDimension(R.dimen.tv_item_desc_margin);
    }

    public TvItemHLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mHLDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.phone_hl_left);

        mMode = MODE_LEFT;
        mShadowY = 0;
        mShadowX = 0;
        mTextY = 0;
        mTextX = 0;
        mNamePaint = new Paint();
        // With center alignment, mTextX is the horizontal center of each drawn line.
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
        // Bounds are rebuilt on each draw from the stored origin and the fixed size, so update
        // only needs to change mShadowX and mShadowY.
        mHLDrawable.setBounds((int) mShadowX, (int) mShadowY, (int) (mShadowX + SHADOW_WIDTH),
                (int) (mShadowY + SHADOW_HEIGHT));
        mHLDrawable.draw(canvas);

        canvas.drawText(mNameText, mTextX, mTextY, mNamePaint);

        // Stops at the first null entry, so a one-line description draws one line.
        for (int i = 0; i < mDescText.length && mDescText[i] != null; i++) {
            // Line i is drawn at DESC_Y + i * MARGIN, so the second line sits one MARGIN below the
            // first.
            canvas.drawText(mDescText[i], mTextX, DESC_Y + i * MARGIN, mDescPaint);
        }
    }

    private void update() {
        if (mParent == null) {
            return;
        }

        TvFragment.TvItemTag tag = (TvFragment.TvItemTag) mParent.getTag();
        // For position 2, the frame starts at 2 * GRID_ITEM_W - GRID_ITEM_PADDING and the text
        // center at 2 * GRID_ITEM_W + TEXT_ITEM_PADDING.
        mShadowX = tag.position * GRID_ITEM_W - GRID_ITEM_PADDING;
        mShadowY = SHADOW_Y;

        mTextX = tag.position * GRID_ITEM_W + TEXT_ITEM_PADDING;
        mTextY = NAME_Y;

        // The item is enlarged by 10 percent; dismiss sets it back to 1.0.
        mParent.setScaleX(1.1f);
        mParent.setScaleY(1.1f);

        mNameText = (String) tag.name.getText();

        Layout layout = tag.desc.getLayout();

        String descText = tag.desc.getText().toString();

        int start = 0;
        // Entries are cleared first so a shorter description does not keep lines from a previously
        // highlighted item.
        int count = Math.min(tag.desc.getLineCount(), mDescText.length);
        for (int i = 0; i < mDescText.length; i++) {
            mDescText[i] = null;
        }
        // Each line runs from the previous line's end to this one's, so line ends 12 and 25 give
        // characters 0 to 12 and 12 to 25; text past the second line is dropped.
        for (int i = 0; i < count; i++) {
            int end = layout.getLineEnd(i);
            mDescText[i] = descText.substring(start, end);
            start = end;
        }

        // The last item in the row, where position + 1 equals total, gets the phone_hl_right
        // frame; other items get phone_hl_left.
        if (tag.position + 1 == tag.total && mMode == MODE_LEFT) {
            mHLDrawable = (NinePatchDrawable) mContext.getResources().getDrawable(R.drawable.phone_hl_right);
            mMode = MODE_RIGHT;
        } else if (tag.position + 1 != tag.total && mMode == MODE_LEFT) {
            mHLDrawable = (NinePatchDrawable) mContext.getResources().getDrawable(R.drawable.phone_hl_left);
            mMode = MODE_LEFT;
        }

        invalidate();
    }

    /**
     * Returns this for chaining; nothing is redrawn until show.
     */
    public TvItemHLView set(View parent) {
        mParent = parent;
        return this;
    }

    public void show() {
        // Removes the item's background while it is highlighted; dismiss restores phone_grid.
        mParent.setBackgroundDrawable(null);
        TvFragment.TvItemTag tag = (TvFragment.TvItemTag) mParent.getTag();
        tag.name.setVisibility(View.GONE);
        tag.desc.setVisibility(View.GONE);

        // Copies the hidden views' text size and alpha so the drawn text matches them; alpha 0.6
        // becomes 153 on the 0 to 255 paint scale.
        mNamePaint.setTextSize(tag.name.getTextSize());
        mDescPaint.setTextSize(tag.desc.getTextSize());
        mDescPaint.setAlpha((int) (255 * tag.desc.getAlpha()));

        update();
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        // There is nothing to restore before any item has been set.
        if (mParent == null) {
            return;
        }
        mParent.setBackgroundResource(R.drawable.phone_grid);
        mParent.setScaleX(1.0f);
        mParent.setScaleY(1.0f);

        TvFragment.TvItemTag tag = (TvFragment.TvItemTag) mParent.getTag();
        tag.name.setVisibility(View.VISIBLE);
        tag.desc.setVisibility(View.VISIBLE);

        setVisibility(View.GONE);
    }
}
