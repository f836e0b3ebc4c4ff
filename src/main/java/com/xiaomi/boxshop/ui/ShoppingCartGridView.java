/*
 * A paging grid of cart lines, operated by D-pad focus and key presses. bindCell fills each cell's
 * image, title, price and count. It tags the focusable cart_item with its position (tag_1st) and
 * cart node (tag_2nd), and the key, click and focus listeners read those tags. A CartHLWindow
 * highlight follows the focused cell; it is dismissed before page switches and shown again on the
 * focused cell afterwards. Clicking a cell opens ShoppingCartModifyDialog, which calls back into
 * delete and changeBuyNum, and these forward to the fragment given by setFragment.
 */
package com.xiaomi.boxshop.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.util.BoxImageUtil;
import com.xiaomi.boxshop.widget.GridPageView;
import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.ShoppingCartListInfo;

public class ShoppingCartGridView extends GridPageView<ShoppingCartListInfo.Item.CartListNode>
        implements View.OnFocusChangeListener {

    /**
     * Opens the quantity/delete dialog for the cart node stored under tag_2nd on the clicked cell.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new ShoppingCartModifyDialog(getContext(), ShoppingCartGridView.this,
                    (ShoppingCartListInfo.Item.CartListNode) v.getTag(R.id.tag_2nd)).show();
        }
    };

    /**
     * Moves the highlight onto the focused cell, passing its grid position from tag_1st, and hides
     * it when focus leaves.
     */
    private View.OnFocusChangeListener mItemFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mHighlightWindow.set(v);
                mHighlightWindow.show((Integer) v.getTag(R.id.tag_1st));
            } else {
                mHighlightWindow.dismiss();
            }
        }
    };

    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
                // Each branch acts only on ACTION_DOWN. Up returns whatever onKeyUp decides, and
                // Down is always consumed after onKeyDown.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        return onKeyUp(v, (Integer) v.getTag(R.id.tag_1st));
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onKeyDown(v, (Integer) v.getTag(R.id.tag_1st));
                        return true;
                    }
                    break;

                // Right is swallowed on the cell whose position equals getMaxPosition(), so focus
                // cannot move past the last item.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (event.getAction() == KeyEvent.ACTION_DOWN && getMaxPosition() == ((Integer) v
                            .getTag(R.id.tag_1st)))
                        return true;
                    break;

                default:
                    break;
            }
            return false;
        }
    };

    private CartHLWindow mHighlightWindow;
    private ShoppingCartFragment mFragment;

    public ShoppingCartGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHighlightWindow = new CartHLWindow(context);
    }

    public ShoppingCartGridView(Context context) {
        super(context);
        mHighlightWindow = new CartHLWindow(context);
    }

    /**
     * mFragment stays null until this is called, so delete and changeBuyNum need it to have run
     * first.
     */
    public void setFragment(ShoppingCartFragment fragment) {
        mFragment = fragment;
    }

    public void clear() {
        mHighlightWindow.dismiss();
    }

    @Override
    protected View newCell() {
        return LayoutInflater.from(mContext).inflate(R.layout.shopping_cart_item, null);
    }

    @Override
    protected View bindCell(View v, ShoppingCartListInfo.Item.CartListNode data, int position) {
        View sepline = v.findViewById(R.id.sepline);
        // The separator is hidden on the first column: with 4 columns, positions 0, 4 and 8 have
        // none.
        sepline.setVisibility(((position % mColumnNum == 0) ? View.INVISIBLE : View.VISIBLE));
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        ImageLoader.getInstance().loadImage(icon, BoxImageUtil.createImage(data.getPhoto(), icon), R.drawable.list_default_bg);

        TextView name = (TextView) v.findViewById(R.id.name);
        name.getPaint().setFakeBoldText(true);
        name.setText(data.getTitle());

        TextView price = (TextView) v.findViewById(R.id.price);
        price.setText(ShopApp.getContext().getResources().getString(R.string.item_price_template, data.getPrice()));

        TextView numLabel = (TextView) v.findViewById(R.id.num_label);
        numLabel.setText(ShopApp.getContext().getResources().getString(R.string.item_num_simple_template, data.getCount()));
        numLabel.setVisibility(View.VISIBLE);

        // The inner cart_item, not the cell root, carries the tags and listeners, and the focus
        // and key code depends on those tags being there.
        View item = v.findViewById(R.id.cart_item);
        item.setTag(R.id.tag_1st, position);
        item.setTag(R.id.tag_2nd, data);
        item.setOnKeyListener(mKeyListener);
        item.setOnClickListener(mClickListener);
        item.setOnFocusChangeListener(mItemFocusChangeListener);
        // Top-row cells (position below mColumnNum, so 0–3 with 4 columns) send Up focus to
        // checkout_view; other cells leave the choice to the framework.
        item.setNextFocusUpId(position < mColumnNum ? R.id.checkout_view : View.NO_ID);
        return v;
    }

    @Override
    protected void handleSelected(View v) {
        // Selecting a cell focuses its cart_item, which triggers the highlight listener.
        v.findViewById(R.id.cart_item).requestFocus();
    }

    /**
     * The highlight is hidden before the delete request, since the focused cell is about to go
     * away.
     */
    public void delete(String itemId) {
        mHighlightWindow.dismiss();
        mFragment.delShoppingCart(itemId);
    }

    public void changeBuyNum(String itemId, int num) {
        mFragment.changeBuyNum(itemId, num);
    }

    /**
     * Shows the view fully opaque while focused and at half alpha otherwise.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        v.setAlpha(hasFocus ? 1.0f : 0.5f);
    }

    @Override
    protected void afterPageSwitched(ViewGroup currentPage, int pageId) {
        if (currentPage == null) {
            return;
        }

        // Walks down the focused-child chain to the deepest focused view; a ViewGroup with no
        // focused child ends the walk at itself.
        View v = currentPage.getFocusedChild();
        while (v instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) v;
            v = parent.getFocusedChild();
            if (v == null) {
                v = parent;
                break;
            }
        }

        if (v != null) {
            mHighlightWindow.set(v);
            mHighlightWindow.show((Integer) v.getTag(R.id.tag_1st));
        }
    }

    /**
     * Both page-switch hooks hide the highlight so it does not stay over a cell on the old page.
     */
    public void beforeShowNext() {
        mHighlightWindow.dismiss();
    }

    public void beforeShowPrevious() {
        mHighlightWindow.dismiss();
    }
}
