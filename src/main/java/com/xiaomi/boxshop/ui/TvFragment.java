/*
 * Shows a paged row of TV products and lets the user open one. A loader fetches the product list,
 * and the list is passed to the adapter of a LinearPageLayout. Each bound item's image button
 * carries a TvItemTag with its product, position, row total and text views. When focus changes,
 * the focused button is handed to the shared TvItemHLView, which shows or dismisses the highlight.
 * A click opens ProductDetailsActivity for that product. onCreateView must run before
 * onActivityCreated starts the loader, because onCreateLoader attaches the loading view found
 * there.
 */
package com.xiaomi.boxshop.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.activity.ProductDetailsActivity;
import com.xiaomi.boxshop.loader.TvListLoader;
import com.xiaomi.boxshop.util.BoxImageUtil;
import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.PhoneInfo;
import com.xiaomi.shop.widget.EmptyLoadingView;

public class TvFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<TvListLoader.Result>,
        View.OnFocusChangeListener {
    private static final int TV_LIST_LOADER = 0;
    private TvItemHLView mHighlightView;
    private EmptyLoadingView mLoadingView;

    /**
     * Set on the page layout in onCreateView; onLoadFinished replaces its contents through
     * updateData.
     */
    private LinearPageLayout.LinearPageLayoutAdapter<PhoneInfo> mAdapter = new LinearPageLayout.LinearPageLayoutAdapter<PhoneInfo>() {

        @Override
        public View newView(Context context, PhoneInfo data, ViewGroup root) {
            // Passing root with attachToRoot false resolves the item's layout params against root
            // but returns the item unattached.
            return LayoutInflater.from(context).inflate(R.layout.tv_item, root, false);
        }

        @Override
        public void bindView(View view, int position, int total, PhoneInfo data) {
            ImageButton imageView = (ImageButton) view.findViewById(R.id.tv_item_image);
            TextView nameView = (TextView) view.findViewById(R.id.tv_item_name);
            TextView descView = (TextView) view.findViewById(R.id.tv_item_desc);

            // A fresh tag on each bind keeps a rebound view from pointing at its previous product;
            // the tag is the only link TvItemHLView and the click listener have back to the item.
            TvItemTag tag = new TvItemTag();
            tag.data = data;
            tag.position = position;
            tag.total = total;
            tag.name = nameView;
            tag.desc = descView;

            imageView.setTag(tag);
            imageView.setOnClickListener(mClickListener);
            // The fragment's onFocusChange is what shows and dismisses the highlight for this
            // item.
            imageView.setOnFocusChangeListener(TvFragment.this);

            // The image size comes from the button's layout params; when the URL cannot be
            // rewritten to that size the product's own image is used.
            ImageLoader.getInstance().loadImage(imageView, BoxImageUtil.createImage(data.getImage(), imageView),
                    R.drawable.list_default_bg);

            nameView.setText(data.getProductName());
            descView.setText(data.getDescribe());
        }

    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tag was attached in bindView, so only views bound by the adapter reach this
            // listener.
            TvItemTag tag = (TvItemTag) v.getTag();
            PhoneInfo data = tag.data;
            Intent intent = new Intent();
            intent.setClass(getActivity(), ProductDetailsActivity.class);

            intent.putExtra("com.xiaomi.shop.extra_product_id", data.getProductId());
            intent.putExtra("com.xiaomi.shop.extra_product_name", data.getProductName());
            intent.putExtra("com.xiaomi.shop.extra_is_miphone", true);
            getActivity().startActivity(intent);
        }

    };

    public static class TvItemTag {
        PhoneInfo data;
        int position;
        int total;
        TextView name;
        TextView desc;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root gets no params from a container.
        View view = inflater.inflate(R.layout.fragment_tv, null);
        mHighlightView = (TvItemHLView) view.findViewById(R.id.fragment_tv_hl);
        LinearPageLayout layout = (LinearPageLayout) view.findViewById(R.id.fragment_tv_layout);
        layout.setAdapter(mAdapter);
        mLoadingView = (EmptyLoadingView) view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The id must match the case in onCreateLoader; initLoader reuses an existing loader with
        // this id instead of creating another.
        getLoaderManager().initLoader(TV_LIST_LOADER, null, this);
    }

    @Override
    public void clear() {
        if (mHighlightView != null) {
            mHighlightView.dismiss();
        }
    }

    @Override
    public Loader<TvListLoader.Result> onCreateLoader(int id, Bundle args) {
        BaseLoader loader = null;

        switch (id) {
            case TV_LIST_LOADER:
                mLoader = new TvListLoader(getActivity());
                // The loading view is notified of this loader's progress.
                mLoader.setProgressNotifiable(mLoadingView);
                loader = mLoader;
                break;
            // Any other id yields a null loader.
            default:
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<TvListLoader.Result> loader, TvListLoader.Result data) {
        // Results arriving after the fragment is detached, or null results, leave the adapter's
        // current data in place.
        if (!isAdded() || data == null) {
            return;
        }
        mAdapter.updateData(data.mPhoneInfos);
    }

    @Override
    public void onLoaderReset(Loader<TvListLoader.Result> loader) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // set must precede show, since show reads the item stored by set.
            mHighlightView.set((ImageView) v);
            mHighlightView.show();
        } else {
            mHighlightView.dismiss();
        }
    }
}
