package com.xiaomi.boxshop.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

/**
 * A vertical wheel of text items: it draws the visible items with the current one in the middle
 * row and moves by whole items with an animated scroll.
 */
public class WheelView extends View {
    private static final int TEXT_COLOR = 0x99FFFFFF;
    private static final int CURRENT_TEXT_COLOR = 0xFFFFFFFF;
    private static final int LINE_COLOR = 0x66FFFFFF;
    private static final int FOCUS_COLOR = 0x33FFFFFF;
    private static final float TEXT_SIZE_SP = 24;

    /**
     * The left edge line; wheels set side by side clear it on all but the first, so no edge is
     * drawn twice.
     */
    public boolean shouldDrawLeftLine = true;

    private WheelAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = 3;

    private TextPaint mTextPaint;
    private TextPaint mCurrentTextPaint;
    private Paint mLinePaint;
    private Paint mFocusPaint;
    private float mTextSize;
    private int mItemHeight;

    /**
     * Pixels the items are moved up by the running scroll (down for a negative scroll).
     */
    private int mScrollOffset;
    private ValueAnimator mScrollAnimator;

    public WheelView(Context context) {
        super(context);
        // The text size follows the user's font scale as well as the screen density.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // Each row is twice the text size: 24sp at a scaled density of 2 gives 48px text in a 96px
        // row.
        mItemHeight = (int) (mTextSize * 2);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // The copy keeps the size, centre alignment and anti-aliasing; only the colour and
        // boldness differ.
        mCurrentTextPaint = new TextPaint(mTextPaint);
        mCurrentTextPaint.setColor(CURRENT_TEXT_COLOR);
        mCurrentTextPaint.setFakeBoldText(true);

        mLinePaint = new Paint();
        mLinePaint.setColor(LINE_COLOR);
        mLinePaint.setStrokeWidth(2);

        mFocusPaint = new Paint();
        mFocusPaint.setColor(FOCUS_COLOR);
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // A new adapter can change the longest item, and with it the measured width.
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Makes index the current item.
     */
    public void setCurrentItem(int index) {
        // There is no range check here. An index outside the adapter draws only the neighbours
        // that exist.
        if (index != mCurrentItem) {
            mCurrentItem = index;
            invalidate();
        }
    }

    /**
     * Number of rows the wheel shows; its height follows from it.
     */
    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * Called when a scroll stops; subclasses act on the item the wheel landed on.
     */
    protected void notifyScrollingListenersAboutEnd() {
    }

    /**
     * Moves the wheel by items (negative: up) in timeMs. When the move stops, the item it lands
     * on becomes current and notifyScrollingListenersAboutEnd runs. A scroll still running is
     * finished first.
     */
    public void scroll(final int items, int timeMs) {
        if (mScrollAnimator != null) {
            // end() jumps to the final value and runs onAnimationEnd at once. The earlier scroll
            // therefore lands and updates mCurrentItem before the new scroll starts from it.
            mScrollAnimator.end();
        }
        // Example: a 2-item scroll with 96px rows animates the offset from 0 to 192.
        mScrollAnimator = ValueAnimator.ofInt(0, items * mItemHeight);
        mScrollAnimator.setDuration(timeMs);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScrollOffset = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        mScrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mScrollAnimator = null;
                // Clearing the offset in the same step as moving mCurrentItem keeps the picture
                // still. Item k + items at offset 0 sits where offset items * mItemHeight left it.
                mScrollOffset = 0;
                invalidate();
                // The current item changes before the listeners run, so they read the item the
                // wheel landed on.
                setCurrentItem(mCurrentItem + items);
                notifyScrollingListenersAboutEnd();
            }
        });
        mScrollAnimator.start();
    }

    /**
     * Width fits the adapter's longest item, height the visible rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = mAdapter != null ? mAdapter.getMaximumLength() : 0;
        // Each character counts as a full text size wide, plus one text size of margin on each
        // side: 4 characters at 48px give 288px.
        int width = (int) (maxLength * mTextSize + 2 * mTextSize);
        int height = mVisibleItems * mItemHeight;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * The current item sits in row mVisibleItems / 2 (the middle one for an odd count, the lower
     * one of two); items above and below follow it, shifted by the running scroll.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Example: 3 rows put the current item in row 1, and 4 rows put it in row 2.
        int centerTop = (mVisibleItems / 2) * mItemHeight;
        if (isFocused()) {
            canvas.drawRect(0, centerTop, width, centerTop + mItemHeight, mFocusPaint);
        }
        if (mAdapter != null) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // This centres the text in its row; ascent is negative. A 96px row with ascent -44 and
            // descent 12 gives a baseline at 64.
            float baseline = (mItemHeight - fm.ascent - fm.descent) / 2;
            int count = mAdapter.getItemsCount();
            // one extra item on each side comes into view while scrolling
            int first = mCurrentItem - mVisibleItems / 2 - 1;
            // Example: 3 rows with current item 5 draw items 3 to 7.
            int last = mCurrentItem + mVisibleItems - mVisibleItems / 2;
            for (int i = Math.max(first, 0); i <= last && i < count; i++) {
                int top = centerTop + (i - mCurrentItem) * mItemHeight - mScrollOffset;
                if (top + mItemHeight <= 0 || top >= height) {
                    continue;
                }
                // The bold paint goes to the row within half a row of the middle, so it passes
                // from row to row during a scroll.
                boolean current = Math.abs(top - centerTop) < mItemHeight / 2;
                canvas.drawText(mAdapter.getItem(i), width / 2f, top + baseline,
                        current ? mCurrentTextPaint : mTextPaint);
            }
        }
        if (shouldDrawLeftLine) {
            // At x 1, a 2px stroke covers the first two pixel columns, inside the view.
            canvas.drawLine(1, 0, 1, height, mLinePaint);
        }
        canvas.drawLine(width - 1, 0, width - 1, height, mLinePaint);
    }
}
