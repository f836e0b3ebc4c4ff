/*
 * Shows one tab's items in a gallery whose positions wrap around the item list, and opens a
 * product page when an item is clicked. onCreateView finds the views. onActivityCreated then
 * builds the adapter for mTabId, wires the click handler and starts the loader. onLoadFinished
 * pushes the loaded items into the adapter and picks the selected position.
 */
package com.xiaomi.boxshop.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.activity.BoxProductActivity;
import com.xiaomi.boxshop.adapter.HotGalleryAdapter;
import com.xiaomi.boxshop.loader.BoxHomeItemsLoader;
import com.xiaomi.boxshop.widget.MojoGallery;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.widget.EmptyLoadingView;

public class HotFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<BoxHomeItemsLoader.Result> {
    /**
     * Integer.MAX_VALUE / 2, that is 1073741823; setSelection starts the gallery at a multiple of
     * the item count just below this value.
     */
    public static final int MID = Integer.MAX_VALUE / 2;

    private static final int HOME_LOADER = 0;
    /**
     * Passed to both the adapter and the loader in onActivityCreated and onCreateLoader, so
     * MiHotFragment can replace it in onCreate.
     */
    protected int mTabId = R.id.tab_hot;

    private MojoGallery mGallery;
    private HotGalleryAdapter mGalleryAdapter;
    private EmptyLoadingView mLoadingView;
    private View mHighlightView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, null);
        mGallery = (MojoGallery)view.findViewById(R.id.gallery);
        mHighlightView = view.findViewById(R.id.gallery_hl_view);
        mLoadingView = (EmptyLoadingView)view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mGalleryAdapter = new HotGalleryAdapter(getActivity(), mGallery, mTabId);
        mGallery.setHighlightView(mHighlightView);
        mGallery.setAdapter(mGalleryAdapter);
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Activity activity = getActivity();
                int size = mGalleryAdapter.getRealCount();
                // Gallery positions run past the item count, so the modulo maps them back; with 4
                // real items, position 1073741821 gives index 1.
                int index = position % size;
                BoxProductActivity.launchSelf(activity,
                        mGalleryAdapter.getData().get(index).id);
                activity.overridePendingTransition(R.anim.campaign_appear_enter, R.anim.campaign_appear_exit);
            }
        });

        getLoaderManager().initLoader(HOME_LOADER, null, this);
    }

    @Override
    public BoxHomeItemsLoader onCreateLoader(int id, Bundle args) {
        BoxHomeItemsLoader loader = null;
        if (id == HOME_LOADER) {
            loader = new BoxHomeItemsLoader(getActivity(), mTabId);
            // The loader reports its progress to mLoadingView.
            loader.setProgressNotifiable(mLoadingView);
            mLoader = loader;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<BoxHomeItemsLoader.Result> loader) {
    }

    @Override
    public void onLoadFinished(Loader<BoxHomeItemsLoader.Result> loader, BoxHomeItemsLoader.Result data) {
        // Results that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            // On error the adapter keeps its current items and only a toast is shown.
            if (data.isError()) {
                ToastUtil.show(data.getErrorDesc());
            } else {
                mGalleryAdapter.updateData(data.data);
                // A non-negative selection already held by the gallery is reapplied; otherwise the
                // gallery starts at item 0 near MID.
                if (mGallery.selection >= 0) {
                    mGallery.setSelection(mGallery.selection);
                } else {
                    setSelection(0);
                }
            }
        }
    }

    private void setSelection(int selection) {
        int size = mGalleryAdapter.getData().size();
        if (size != 0) {
            // Rounds MID down to a multiple of size, then adds selection: with size 4, MID % 4 is
            // 3, so position 1073741820 is used, which maps to index 0. An empty list leaves the
            // selection unchanged.
            mGallery.setSelection(MID - MID % size + selection);
        }
    }
}
