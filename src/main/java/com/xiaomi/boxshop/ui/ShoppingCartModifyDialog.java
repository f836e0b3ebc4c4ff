/*
 * A dialog for changing the quantity of one cart line or deleting it. The quantities 1 through the
 * buy limit are shown in a Gallery that seems endless. Its adapter reports Integer.MAX_VALUE items
 * and wraps each position onto the real list, and the start selection is placed near the middle so
 * the user can scroll either way. Left and right keys on the modify view are forwarded to the
 * gallery. Clicking the modify view submits the centred number through the parent grid if it
 * differs from the current count, and delete dismisses the dialog and asks the parent to delete.
 * The selected gallery cell is drawn opaque and bold, and the others stay dim.
 */
package com.xiaomi.boxshop.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.adapter.BaseDataAdapter;
import com.xiaomi.boxshop.util.BoxImageUtil;
import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.ShoppingCartListInfo;

import java.util.ArrayList;

public class ShoppingCartModifyDialog extends Dialog {

    private ImageView mImg;

    private View mModifyView;

    private Gallery mGallery;

    private View mDel;

    private NumGalleryAdapter mAdapter;

    /**
     * The cell last brightened by selection, kept so it can be dimmed again when another cell is
     * centred.
     */
    private View mLastCenterView;

    private ShoppingCartListInfo.Item.CartListNode mData;

    /**
     * Resolved once, when the class loads, from the application context; it is applied in pixels.
     */
    private static final float GALLERY_TEXT_SIZE = ShopApp.getContext().getResources()
            .getDimension(
                    R.dimen.cart_dialog_modify_gallary_size);
    private static final float GALLERY_UNSELECTEC_ALPHA = 0.2f;

    /**
     * Equals 1073741823, a midpoint of the virtual gallery range, so there is plenty of room to
     * scroll in both directions.
     */
    public static final int MID = Integer.MAX_VALUE / 2;

    private ShoppingCartGridView mParent;

    private static class NumGalleryAdapter extends BaseDataAdapter<String> {
        
        public NumGalleryAdapter(Context context) {
            super(context);
        }

        public View newView(Context context, String data, ViewGroup parent) {
            TextView tv = new TextView(context);
            tv.setTextColor(0xFFFFFFFF);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GALLERY_TEXT_SIZE);
            tv.setAlpha(GALLERY_UNSELECTEC_ALPHA);

            return tv;
        }

        @Override
        public void bindView(View v, int position, String data) {
            TextView tv = (TextView) v;
            tv.setText(data);
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            // A non-empty list reports Integer.MAX_VALUE items, which gives the endless scroll; an
            // empty list reports 0.
            return count > 0 ? Integer.MAX_VALUE : count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Wraps the virtual position onto the adapter's own list: with 5 entries, position
            // 1073741822 gives index 2, which shows "3".
            final int pos = position % mData.size();
            return super.getView(pos, convertView, parent);
        }
    }

    public ShoppingCartModifyDialog(Context context, ShoppingCartGridView parent,
            ShoppingCartListInfo.Item.CartListNode data) {
        super(context, R.style.Widget_StyleChooseDialog);
        mParent = parent;

        setContentView(R.layout.cart_modify_dialog);
        mImg = (ImageView) findViewById(R.id.img);
        mModifyView = findViewById(R.id.modify_view);
        mGallery = (Gallery) findViewById(R.id.gallery);
        mAdapter = new NumGalleryAdapter(context);
        mGallery.setAdapter(mAdapter);
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The previous centre cell is dimmed and un-bolded unless it is the same view that
                // is being selected again.
                if (mLastCenterView != null && mLastCenterView != view) {
                    mLastCenterView.setAlpha(GALLERY_UNSELECTEC_ALPHA);
                    ((TextView) mLastCenterView).getPaint().setFakeBoldText(false);
                }
                view.setAlpha(1.0f);
                ((TextView) view).getPaint().setFakeBoldText(true);
                mLastCenterView = view;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Focus stays on the modify view, so left and right key presses are passed to the gallery
        // to scroll it; every other key is left unhandled.
        mModifyView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return mGallery.onKeyDown(keyCode, event);
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        return mGallery.onKeyUp(keyCode, event);
                    }
                }
                return false;
            }

        });
        mModifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The centred text is parsed back into a number, and a request is sent only when
                // it differs from the current count; the dialog closes either way.
                if (mData.getCanChangeNum()) {
                    final int selectNum = Integer.parseInt(((TextView) mGallery.getSelectedView())
                            .getText().toString());
                    if (selectNum != mData.getCount()) {
                        mParent.changeBuyNum(mData.getItemId(), selectNum);
                    }
                }
                dismiss();
            }
        });
        mDel = findViewById(R.id.del);
        mDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the parent hides its highlight and sends the
                // delete request.
                dismiss();
                mParent.delete(mData.getItemId());
            }
        });

        mLastCenterView = null;

        // The listeners above read mData only when clicked, so setting it after they are attached
        // is enough.
        mData = data;

        ImageLoader.getInstance().loadImage(mImg, BoxImageUtil.createImage(mData.getPhoto(), mImg), R.drawable.list_default_bg);

        // A line whose buy limit is 0 has no quantity to choose, so it shows only delete.
        if (mData.getCanChangeNum() && mData.getBuyLimit() > 0) {
            mModifyView.setVisibility(View.VISIBLE);
            mModifyView.requestFocus();

            // An empty gallery would make the modulo below divide by zero, which is why this
            // branch needs a buy limit above 0.
            ArrayList<String> nums = new ArrayList<String>();
            // Choices run 1 through getBuyLimit().
            for (int i = 1; i <= mData.getBuyLimit(); i++) {
                nums.add("" + i);
            }
            mAdapter.updateData(nums);
            // MID - MID % n lands on a multiple of n, which maps to index 0, and count - 1 is then
            // added: with limit 5 and count 2, 1073741820 + 1 = 1073741821 maps to index 1, "2".
            mGallery.setSelection(MID - MID % nums.size() + mData.getCount() - 1);
        } else {
            mModifyView.setVisibility(View.GONE);
        }
        // Delete stays visible but is disabled for lines that cannot be deleted.
        mDel.setEnabled(mData.getCanDelete());
    }
}
