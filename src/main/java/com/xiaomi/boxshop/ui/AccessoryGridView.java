/*
 * Shows accessory items as pages of grid cells and moves one shared AccessoryHLView highlight over
 * whichever cell photo has focus. bindCell tags each photo with its position, its AccessoryInfo
 * and its name label, and the key, focus and click handlers read those tags back. Focus changes,
 * page switches and next/previous calls show, re-place or hide the highlight. Clicking a photo
 * opens ProductDetailsActivity for that product. setHighlightView must run before any of these,
 * because mHighlightView is used without a null check.
 */
package com.xiaomi.boxshop.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.activity.ProductDetailsActivity;
import com.xiaomi.boxshop.widget.GridPageView;
import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.AccessoryInfo;

public class AccessoryGridView extends GridPageView<AccessoryInfo> implements
        View.OnFocusChangeListener {

    /**
     * Cell metrics are read once, when the class loads, from the same dimension resources
     * AccessoryHLView uses, so background slots and highlight line up.
     */
    private static final int GRID_SIZE = (int) ShopApp.getContext()
            .getResources().getDimension(R.dimen.accessory_view_size);

    private static final int GRID_PHOTO_W_PADDING = (int) ShopApp.getContext()
            .getResources().getDimension(R.dimen.accessory_photo_w_padding);

    private static final int GRID_SIZE_ADD_PADDING = (int) ShopApp.getContext()
            .getResources().getDimension(R.dimen.accessory_view_size_add_padding);

    private static final int GRID_SIZE_H_PADDING = (int) ShopApp.getContext()
            .getResources().getDimension(R.dimen.accessory_view_h_padding);

    private AccessoryHLView mHighlightView;

    /**
     * Handles only D-pad up and down on key press, passing the cell position to onKeyUp or
     * onKeyDown. Any other key returns false, so Android's default focus handling runs.
     */
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean processed = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    processed = onKeyUp(view, (Integer) view.getTag(R.id.tag_1st));
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    processed = onKeyDown(view, (Integer) view.getTag(R.id.tag_1st));
                    break;
                }
            }
            return processed;
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The AccessoryInfo stored by bindCell supplies the product id for the detail screen.
            AccessoryInfo data = (AccessoryInfo) view.getTag(R.id.tag_2nd);
            Intent intent = new Intent(mContext, ProductDetailsActivity.class);
            intent.putExtra("com.xiaomi.shop.extra_product_id", data.getProductId());
            mContext.startActivity(intent);
        }
    };

    public AccessoryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the highlight and restores the last highlighted cell's scale and label padding.
     */
    public void clear() {
        mHighlightView.dismiss();
    }

    public void setHighlightView(AccessoryHLView view) {
        mHighlightView = view;
    }

    @Override
    protected View newCell() {
        // Inflates with no parent, so the item layout's root layout parameters are not applied
        // here.
        return LayoutInflater.from(mContext).inflate(R.layout.accessory_list_item, null, false);
    }

    @Override
    protected View bindCell(View view, AccessoryInfo data, int position) {
        ImageView photo = (ImageView) view.findViewById(R.id.accessory_photo);
        TextView name = (TextView) view.findViewById(R.id.accessory_name);
        name.setText(data.getProductName());
        ImageLoader.getInstance().loadImage(photo,
                data.getImage(), R.drawable.default_pic_large);

        // tag_1st (position) drives key handling and highlight placement, tag_2nd (data) drives
        // the click, and tag_3rd (name label) is re-padded by AccessoryHLView. All three handlers
        // sit on the photo, not the cell root.
        photo.setTag(R.id.tag_1st, position);
        photo.setTag(R.id.tag_2nd, data);
        photo.setTag(R.id.tag_3rd, name);
        photo.setOnFocusChangeListener(this);
        photo.setOnKeyListener(mKeyListener);
        photo.setOnClickListener(mClickListener);
        return view;
    }

    @Override
    protected void handleSelected(View view) {
        // Selecting a cell just focuses its photo, and the resulting onFocusChange call places the
        // highlight.
        ImageView photo = (ImageView) view.findViewById(R.id.accessory_photo);
        photo.requestFocus();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus moves the highlight onto this photo at its tagged position; losing it
        // hides the highlight.
        if (hasFocus) {
            mHighlightView.set(view);
            mHighlightView.show((Integer) view.getTag(R.id.tag_1st));
        } else {
            mHighlightView.dismiss();
        }
    }

    @Override
    protected ViewGroup onNewPageView(GridLayout gridView) {
        // Each page wraps the grid inside the accessory_content layout, whose outer view receives
        // the page background.
        ViewGroup parent = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.accessory_content, null);
        ViewGroup layout = (ViewGroup) parent.findViewById(R.id.accessory_content);
        layout.addView(gridView);
        return parent;
    }

    @Override
    protected void onBindPageView(ViewGroup parentView, int pageId) {
        // Each page gets its own background sized to that page's item count, so a short last page
        // draws fewer slots.
        parentView.setBackgroundDrawable(new AccessoryBgDrawable(pageId));
    }

    @Override
    protected void afterPageSwitched(ViewGroup currentView, int pageId) {
        // Descends the chain of focused children until it reaches a non-ViewGroup leaf, for
        // example page root → grid → cell → photo. That leaf's tagged position then places the
        // highlight. If nothing in the page has focus, the highlight is left as it was.
        if (currentView != null) {
            View focusedView = null;
            ViewGroup curView = currentView;
            do {
                focusedView = curView.getFocusedChild();
                if (focusedView != null && focusedView instanceof ViewGroup) {
                    curView = (ViewGroup) focusedView;
                }
            } while (focusedView != null && focusedView instanceof ViewGroup);

            if (focusedView != null) {
                mHighlightView.set(focusedView);
                mHighlightView.show((Integer) focusedView.getTag(R.id.tag_1st));
            }
        }
    }

    @Override
    public void beforeShowNext() {
        // The highlight is hidden while pages move; afterPageSwitched shows it again once a
        // focused photo is found.
        mHighlightView.dismiss();
    }

    @Override
    public void beforeShowPrevious() {
        mHighlightView.dismiss();
    }

    /**
     * Paints the acc_item_bg bitmap once behind each item slot of one page.
     */
    class AccessoryBgDrawable extends Drawable {

        private Bitmap mBitmap = BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.acc_item_bg);

        private int mItemCount;

        public AccessoryBgDrawable(int pageId) {
            mItemCount = getPageItemCount(pageId);
        }

        @Override
        public void draw(Canvas c) {
            int x, y;
            for (int i = 0; i < mItemCount; i++) {
                // With four columns, item 5 is column 1, row 1: x = GRID_SIZE +
                // GRID_PHOTO_W_PADDING and y = GRID_SIZE_ADD_PADDING − GRID_SIZE_H_PADDING.
                x = GRID_SIZE * (i % mColumnNum) + GRID_PHOTO_W_PADDING;
                y = GRID_SIZE_ADD_PADDING * (i / mColumnNum) - GRID_SIZE_H_PADDING;
                c.drawBitmap(mBitmap, x, y, null);
            }
        }

        /**
         * Alpha and colour filters are ignored, and getOpacity returns 0, which equals
         * PixelFormat.UNKNOWN.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return 0;
        }

    }
}
