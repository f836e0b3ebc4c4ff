/*
 * Pages a list of items through a fixed rows × columns grid of cells, showing one page at a time.
 * It animates to another page when a key moves the position past the top or bottom row. Subclasses
 * create, bind and highlight cells, while updateData computes the page count and rebinds the
 * current page in place. showNext and showPrevious build a fresh page and swap it in with push
 * animations, and mUIEnabled stays false until the incoming animation ends, so the key handlers
 * swallow input meanwhile. A page is built with mGridNum cells at the grid size set at that
 * moment, and updateData reuses the existing page, so the grid size should be set before data is
 * first bound.
 */
package com.xiaomi.boxshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.xiaomi.boxshop.R;

import java.util.ArrayList;

public abstract class GridPageView<T> extends FrameLayout {

	/**
	 * Fixed id that bindPageView uses to find the grid, even when onNewPageView has wrapped it in
	 * another ViewGroup.
	 */
	private static final int GRID_LAYOUT_ID= 12345;
    public interface OnTurnPageListener {
        void onTurnPrevious();
        void onTurnNext();
    }

    protected Context mContext;
    protected int mTotalPage;
    /**
     * Zero-based index of the shown page; updateData clamps it to the last page when the data
     * shrinks.
     */
    protected int mCurrentPage;
    /**
     * The attached page view; a swap replaces it only when the incoming animation ends.
     */
    private ViewGroup mCurrentView;

    protected int mRowNum;
    protected int mColumnNum;
    /**
     * Cells per page, rows × columns; initialize and setGridSize keep it in step with the two
     * counts.
     */
    protected int mGridNum;

    private boolean mUIEnabled;
    /**
     * Held by reference and null until updateData runs; calculatePageNum, bindPageView and
     * atNextPage read it directly.
     */
    private ArrayList<T> mData;

    private OnTurnPageListener mTurnPageListener = null;

    public GridPageView(Context context) {
        super(context);
        initialize(context);
    }

    public GridPageView(Context context, AttributeSet attr) {
        super(context, attr);
        initialize(context);
    }

    private void initialize(Context context) {
        mContext = context;
        mRowNum = 1;
        mColumnNum = 1;
        mCurrentPage = 0;
        mGridNum = mRowNum * mColumnNum;
        mUIEnabled = true;
    }

    public void setGridSize(int rowNum, int columnNum) {
        mRowNum = rowNum;
        mColumnNum = columnNum;
        // Zero rows or columns make mGridNum 0, and calculatePageNum then divides by zero.
        mGridNum = rowNum * columnNum;
    }

    public void updateData(ArrayList<T> dataList) {
        mData = dataList;
        mTotalPage = calculatePageNum();
        // An empty list gives 0 pages and detaches the page, but mCurrentView is kept for the next
        // non-empty update.
        if (mTotalPage == 0) {
            removeAllViews();
            return;
        }
        // For example, if page 3 was shown and the data now fills only 2 pages, page 1 is shown.
        mCurrentPage = Math.min(mCurrentPage, mTotalPage - 1);
        // Position -1 matches no item, so no cell gets the selected highlight on a plain rebind.
        mCurrentView = bindPageView(mCurrentView, mCurrentPage, -1);
        // The page is added only when nothing is attached, as on the first call or after an empty
        // list; otherwise it was rebound in place.
        if (getChildCount() == 0) {
            addView(mCurrentView);
        }
    }

    public int getMaxPosition() {
        return null == mData ? -1 : mData.size()-1;
    }

    /**
     * With 23 items on a 3×4 grid (12 cells), page 0 holds 12 and page 1 holds 23 % 12 = 11; with
     * 24 items the remainder 0 means a full last page of 12. Pages past the last give 0.
     */
    public int getPageItemCount(int pageId) {
        int itemNum = 0;
        if (pageId < mTotalPage - 1) {
            itemNum = mGridNum;
        } else if (pageId == mTotalPage - 1) {
            itemNum = mData.size() % mGridNum;
            if (itemNum == 0) {
            	itemNum = mGridNum;
            }
        }
        return itemNum;
    }

    /**
     * Rounds up: 23 items / 12 cells = 1, and the remainder adds one page for 2.
     */
    private int calculatePageNum() {
        int total = mData.size();
        int pageNum = total / mGridNum;
        if (total % mGridNum != 0) {
        	pageNum += 1;
        }
        return pageNum;
    }

    /**
     * offset is the global item index and offset_in_page the cell index; e.g. page 1 of 23 items
     * on 12 cells binds items 12 to 22 into cells 0 to 10 and hides cell 11.
     */
    private ViewGroup bindPageView(ViewGroup pageView, int page, int position) {
        if (pageView == null) {
        	pageView = newPageView();
        }

        int offset = page * mGridNum;
        int offset_in_page = 0;

        GridLayout gridLayout = (GridLayout) pageView.findViewById(GRID_LAYOUT_ID);
        for (int r = 0; r < mRowNum; ++r) {
            // Once the data runs out the inner loop stops at once, so remaining rows bind nothing
            // and fall to the hiding loop below.
            for (int c = 0; c < mColumnNum && offset < mData.size(); ++c) {
                View v = gridLayout.getChildAt(offset_in_page);
                v.setVisibility(View.VISIBLE);
                bindCell(v, mData.get(offset), offset);
                if (offset == position) {
                	handleSelected(v);
                }
                ++offset;
                ++offset_in_page;
            }
        }
        // Hidden cells are set GONE, not removed, so the same page can be rebound later with more
        // items.
        for ( ; offset_in_page < mGridNum; ++offset_in_page) {
            gridLayout.getChildAt(offset_in_page).setVisibility(View.GONE);
        }
        onBindPageView(pageView, page);
        return pageView;
    }

    protected void onBindPageView(ViewGroup pageView, int pageId) {
    }

    private ViewGroup newPageView() {
        GridLayout gridLayout = new GridLayout(mContext);
        gridLayout.setId(GRID_LAYOUT_ID);
        gridLayout.setColumnCount(mColumnNum);
        gridLayout.setRowCount(mRowNum);
        for (int i = 0; i < mGridNum; ++i) {
            gridLayout.addView(newCell());
        }

        return onNewPageView(gridLayout);
    }

    protected ViewGroup onNewPageView(GridLayout gridLayout) {
    	return gridLayout;
    }

    /**
     * Global index of the first cell on the current page, e.g. page 2 of 12-cell pages starts at
     * 24.
     */
    public int getFirstVisiblePosition() {
        return mCurrentPage * mGridNum;
    }

    /**
     * True for any existing item beyond the current page, not only on the next one.
     */
    public boolean atNextPage(int position) {
        return (position >= getFirstVisiblePosition() + mGridNum) && (position < mData.size());
    }

    public boolean atPreviousPage(int position) {
        return (position < getFirstVisiblePosition()) && (position >= 0);
    }

    public boolean showNext(int position) {
        int newPage = mCurrentPage + 1;
        if (newPage >= mTotalPage) {
            return false;
        }

        beforeShowNext();

        // The page index moves before the animation starts, so getFirstVisiblePosition already
        // reports the new page while the swap runs.
        ++mCurrentPage;
        Animation inAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
        Animation outAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_up_out);
        ViewGroup inView = bindPageView(null, newPage, position);
        switchView(mCurrentView, outAnim, inView, inAnim);
        // The listener is told as soon as the swap starts, before the animation finishes.
        if (mTurnPageListener != null) mTurnPageListener.onTurnNext();
        return true;
    }

    public boolean showPrevious(int position) {
        int newPage = mCurrentPage - 1;
        if (newPage < 0) {
            return false;
        }

        beforeShowPrevious();

        --mCurrentPage;
        Animation inAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_down_in);
        Animation outAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_down_out);
        mCurrentView.startAnimation(outAnim);
        ViewGroup inView = bindPageView(null, newPage, position);
        switchView(mCurrentView, outAnim, inView, inAnim);
        if (mTurnPageListener != null) mTurnPageListener.onTurnPrevious();
        return true;
    }

    /**
     * The incoming page is added on top. The outgoing page is set invisible when its animation
     * ends, so it cannot flash back before the incoming animation completes. Only the incoming
     * animation's end detaches the old page, commits mCurrentView, re-enables keys and calls
     * afterPageSwitched.
     */
    private void switchView(final ViewGroup outView, final Animation outAnim,
                            final ViewGroup inView, final Animation inAnim) {
        mUIEnabled = false;
        addView(inView);

        outAnim.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                outView.setAlpha(0f);
            }
        });

        outView.startAnimation(outAnim);

        inAnim.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                outAnim.cancel();
                removeView(outView);
                inView.setAlpha(1f);
                mCurrentView = inView;
                mUIEnabled = true;

                afterPageSwitched(mCurrentView, mCurrentPage);
            }
        });

        inView.startAnimation(inAnim);
    }

    public boolean uiEnabled() {
    	return mUIEnabled;
    }

    public boolean onKeyDown(View focusedV, int position) {
    	if (!uiEnabled()) {
			return true;
		}

        // Moves one row down, clamped to the last item so a partial last row is still reached;
        // e.g. with 23 items and 4 columns, position 20 → 24 → 22.
        int newPos = position + mColumnNum;
        newPos = Math.min(newPos, getMaxPosition());
        if (atNextPage(newPos)) {
        	showNext(newPos);
        	return true;
    	}

    	// False leaves the caller to move focus within the current page.
    	return false;    	
    }

    public boolean onKeyUp(View focusedV, int position) {
    	if (!uiEnabled()) {
			return true;
		}

    	// The top row of the first page has nowhere to go, so the key is left to the caller.
    	if (position >= 0 && position < mColumnNum) {
    		return false;
    	}

    	int newPos = position - mColumnNum;
    	if (atPreviousPage(newPos)) {
    		showPrevious(newPos);
    		return true;
    	}

    	return false;
    }

    public void setOnTurnPageListener(OnTurnPageListener l) {
        mTurnPageListener = l;
    }

    /**
     * Called mGridNum times for each page built; bindCell then receives the item and its global
     * index.
     */
    protected abstract View newCell();
    protected abstract View bindCell(View cell, T data, int position);

    protected void afterPageSwitched(ViewGroup newPageView, int pageId) {
    }

    protected void beforeShowNext() {
    }

    protected void beforeShowPrevious() {
    }

    protected abstract void handleSelected(View cell);
}
