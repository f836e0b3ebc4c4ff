/*
 * Loads a list of phones and lays them out in a paged row, one item per phone. Each item's image
 * button carries a PhoneItemTag with the phone data, its position, the total count and its name
 * and description views. Focusing a button shows the shared highlight view over that item, and
 * losing focus dismisses it. Clicking a button opens the product details screen for that phone.
 * clear() dismisses any visible highlight.
 */
package com.xiaomi.boxshop.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.activity.ProductDetailsActivity;
import com.xiaomi.boxshop.loader.PhoneListLoader;
import com.xiaomi.boxshop.ui.LinearPageLayout.LinearPageLayoutAdapter;
import com.xiaomi.boxshop.util.BoxImageUtil;
import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.PhoneInfo;
import com.xiaomi.shop.widget.EmptyLoadingView;

public class PhoneFragment extends BaseFragment implements LoaderCallbacks<PhoneListLoader.Result>, OnFocusChangeListener {
    private static final int PHONE_LIST_LOADER = 0;
    private EmptyLoadingView mLoadingView;
    private PhoneItemHLView mHighlightView;
    /**
     * The layout calls newView to create an item and bindView to fill it, passing the item's
     * position and the total count that the highlight needs for placement.
     */
    private LinearPageLayoutAdapter<PhoneInfo> mAdapter = new LinearPageLayoutAdapter<PhoneInfo>() {
        @Override
        public View newView(Context context, PhoneInfo data, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.phone_item, parent, false);
        }

        @Override
        public void bindView(View view, int position, int total, PhoneInfo data) {
            ImageButton imageBtn = (ImageButton) view.findViewById(R.id.phone_item_image);
            TextView name = (TextView) view.findViewById(R.id.phone_item_name);
            TextView desc = (TextView) view.findViewById(R.id.phone_item_desc);
            // Pressing up from any phone moves focus to the phone tab.
            imageBtn.setNextFocusUpId(R.id.tab_phone);

            // A fresh tag on each bind replaces the old one; both the click listener and the
            // highlight view read their data from it.
            PhoneItemTag tag = new PhoneItemTag();
            tag.data = data;
            tag.position = position;
            tag.total = total;
            tag.name = name;
            tag.desc = desc;
            imageBtn.setTag(tag);
            imageBtn.setOnClickListener(mClickListener);
            imageBtn.setOnFocusChangeListener(PhoneFragment.this);
            // The image loads through the shared loader, with list_default_bg as the default
            // image.
            ImageLoader.getInstance().loadImage(imageBtn,
                    BoxImageUtil.createImage(data.getImage(), imageBtn), R.drawable.list_default_bg);
            name.setText(data.getProductName());
            desc.setText(data.getDescribe());
        }
    };
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Depends on the tag set in bindView; every bound button has one.
            PhoneItemTag tag = (PhoneItemTag) v.getTag();
            PhoneInfo data = tag.data;
            ProductDetailsActivity.launchSelf(getActivity(), data.getProductId(), data.getProductName(), true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone, null);
        mHighlightView = (PhoneItemHLView) view.findViewById(R.id.fragment_phone_hl);
        LinearPageLayout layout = (LinearPageLayout) view.findViewById(R.id.fragment_phone_layout);
        layout.setAdapter(mAdapter);
        // Must be found before onActivityCreated, since onCreateLoader hands this view to the
        // loader.
        mLoadingView = (EmptyLoadingView)view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(PHONE_LIST_LOADER, null, this);
    }

    @Override
    public void clear() {
        // Null before onCreateView, so clear() can safely be called earlier.
        if (mHighlightView != null) {
            mHighlightView.dismiss();
        }
    }

    @Override
    public Loader<PhoneListLoader.Result> onCreateLoader(int id, Bundle arg1) {
        BaseLoader loader = null;
        if (id == PHONE_LIST_LOADER) {
            mLoader = new PhoneListLoader(getActivity());
            mLoader.setProgressNotifiable(mLoadingView);
            loader = mLoader;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<PhoneListLoader.Result> loader, PhoneListLoader.Result result) {
        // A result that arrives after the fragment is detached, or a null result, is dropped.
        if (isAdded() && result != null) {
            mAdapter.updateData(result.mPhoneInfos);
        }
    }

    @Override
    public void onLoaderReset(Loader<PhoneListLoader.Result> arg0) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // set must come before show, because show reads the tag of the view passed to set.
            mHighlightView.set((ImageView) v).show();
        } else {
            mHighlightView.dismiss();
        }
    }

    /**
     * Fields are package-private; PhoneItemHLView reads them to place its text and copy its style.
     */
    public static class PhoneItemTag {
        PhoneInfo data;
        TextView name;
        TextView desc;
        int position;
        int total;
    }

}
