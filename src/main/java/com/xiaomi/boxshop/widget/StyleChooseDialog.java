/*
 * Shows a product's style options as rows of four-column grids above a cancel/confirm footer, and
 * reloads product data when a different option is picked. The caller builds the dialog with a
 * loader and a button listener, then calls update with product details. Each style map becomes one
 * row: its first key is the title, and its other keys are option labels mapped to product ids.
 * show focuses the chosen row, and exitWithAnimation animates the layout out before dismissing.
 */
package com.xiaomi.boxshop.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.BoxProductLoader;
import com.xiaomi.shop.model.ProductDetailsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class StyleChooseDialog extends Dialog {
    private static final int LINE_HEIGHT = 30;
    private static final int COLUMN_NUM = 4;
    /**
     * Inflated once in the constructor and re-added as the last child on every update, so the same
     * buttons and listener survive rebuilds.
     */
    private View mFooter;
    public Button cancel;
    public Button confirm;
    private BoxProductLoader mLoader;
    private String mProductId;
    private LinearLayout mLayout;
    private GridView mFocusGridView;
    /**
     * Label of the last option clicked in any row. It survives update calls and steers which grid
     * gets focus after a rebuild.
     */
    private String mLastChoice;
    private Animation.AnimationListener mExitAnimationListener;

    public StyleChooseDialog(Context context, BoxProductLoader loader,
            android.view.View.OnClickListener buttonOnClickListener) {
        super(context, R.style.Widget_StyleChooseDialog);
        setContentView(R.layout.style_choose_view);
        mLayout = (LinearLayout)findViewById(R.id.layout);
        mFooter = LayoutInflater.from(context).inflate(R.layout.style_footer, null);
        cancel = (Button)mFooter.findViewById(R.id.cancel);
        confirm = (Button)mFooter.findViewById(R.id.confirm);

        cancel.setOnClickListener(buttonOnClickListener);
        confirm.setOnClickListener(buttonOnClickListener);
        mLoader = loader;
        
    }

    /**
     * Only meaningful after update, which always ends with the footer, so any other child is a
     * style row.
     */
    public boolean hasStyleChoice() {
        return mLayout.getChildCount() > 1; // 大于1,去除footer
    }

    @Override
    public void show() {
        super.show();
        // With no style rows this is null, and confirm keeps the focus requested in update.
        // Otherwise the chosen grid takes focus with its first cell selected.
        if (mFocusGridView != null) {
            mFocusGridView.requestFocus();
            mFocusGridView.setSelection(0);
        }
    }

    public void exitWithAnimation(Animation.AnimationListener animationListener) {
        mExitAnimationListener = animationListener;
        Animation dismissAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.disappear_right_bottom);
        // Only the end event is forwarded: the dialog is dismissed first, then the caller's
        // listener is told.
        dismissAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
                if (mExitAnimationListener != null) {
                    mExitAnimationListener.onAnimationEnd(animation);
                }
            }
        });
        mLayout.startAnimation(dismissAnimation);

    }

    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    public void update(Context context, ProductDetailsInfo info) {
        mProductId = info.getProductId();
        mLayout.removeAllViews();
        mFocusGridView = null;
        for (int i = 0, size = info.getStyle().size(); i < size; i++) {
            if (info.getStyle().get(i) != null) {
                LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) info.getStyle().get(i);
                Set keyset = map.keySet();
                // Key order here is the LinkedHashMap's insertion order: index 0 is the row title
                // and the rest are option labels.
                String[] stringArray = (String[])keyset.toArray(new String[keyset.size()]);
                ArrayList<String> styleList = getList(info, i, stringArray);
                // Styles with fewer than two options produce no row.
                if (styleList.size() < 2) { // 这里如果不需要显示如果列表项少于2条的话，可以去除
                    continue;
                }
                View view = LayoutInflater.from(context).inflate(R.layout.style_item, null);
                TextView name = (TextView)view.findViewById(R.id.name);
                GridView gridView = (GridView)view.findViewById(R.id.grid_view);
                name.setText(stringArray[0]);
                StyleGridViewAdapter styleAdapter = new StyleGridViewAdapter(context);
                styleAdapter.updateData(styleList);
                gridView.setOnItemClickListener(new StyleItemClickLisnter(map, styleList));
                gridView.setAdapter(styleAdapter);
                // Height is grid lines times LINE_HEIGHT pixels, with the division rounded up. For
                // example, 5 options give 5/4 = 1, and since 1*4 < 5 that becomes 2 lines and
                // height 60.
                int lineNum = styleAdapter.getCount() / COLUMN_NUM;
                if (lineNum * COLUMN_NUM < styleAdapter.getCount())
                    lineNum++;
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, lineNum * LINE_HEIGHT);
                view.setLayoutParams(lp);
                mLayout.addView(view);
                // 第一次显示时，默认是第一个风格有焦点，如果已经点击过选择风格，那么和上次选中一样的风格有焦点。
                if (styleList != null && !styleList.isEmpty()) {
                    // With no earlier click, the first shown row gets focus. After a click, a row
                    // whose first option equals the clicked label wins, and a later match
                    // overrides an earlier one.
                    if (mLastChoice == null) {
                        if (mFocusGridView == null)
                            mFocusGridView = gridView;
                    } else if (mLastChoice.equals(styleList.get(0))) {
                        mFocusGridView = gridView;
                    }
                }
            }
        }
        mLayout.addView(mFooter);
        confirm.requestFocus();
    }

    /**
     * Skips the title key and moves the label whose product id equals the current product to the
     * front. For example, keys [Color, Red, Blue] with Blue mapping to the current id give [Blue,
     * Red].
     */
    private ArrayList<String> getList(ProductDetailsInfo info, int location, String[] stringArray) {
        ArrayList<String> styleList = new ArrayList<String>();
        // 0 item是风格标题的显示
        if (stringArray.length == 0)
            return styleList;
        for (int j = 1; j < stringArray.length; j++) {
            // 把原有的pid对应的风格项放到最前面
            if (TextUtils.equals(info.getProductId(),
                            info.getStyle().get(location).get(stringArray[j]))) {
                styleList.add(0, stringArray[j]);
            } else {
                styleList.add(stringArray[j]);
            }
        }
        return styleList;
    }

    private class StyleItemClickLisnter implements AdapterView.OnItemClickListener {
        private HashMap<String, String> map;
        private ArrayList<String> styleList;

        public StyleItemClickLisnter(HashMap<String, String> map, ArrayList<String> styleList) {
            this.styleList = styleList;
            this.map = map;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The label is recorded even when no reload follows, so the next update can focus the
            // row that lists it first.
            mLastChoice = styleList.get(position);
            String productId = map.get(styleList.get(position));
            // A reload happens only for an id other than the one last passed to update; it points
            // the loader at that id and forces a load.
            if(!productId.equals(mProductId))
            {
                mLoader.setProductId(productId);
                mLoader.forceLoad();
            }
        }
    }

    private static class StyleGridViewAdapter extends BaseDataAdapter<String> {

        public StyleGridViewAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, String data, ViewGroup parent) {
            return new TextView(context);
        }

        @Override
        public void bindView(View view, int position, String data) {
            TextView tv = (TextView)view;
            tv.setText(data);
            // getList puts the current product's option at position 0, so when one matches, that
            // cell is marked red.
            tv.setTextColor(position == 0 ? Color.RED : Color.WHITE);
        }
    }
}
