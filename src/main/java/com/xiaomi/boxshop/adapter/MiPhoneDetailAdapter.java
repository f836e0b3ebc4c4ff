/*
 * Pages through a phone's detail content, where the data mixes two kinds of items.
 * MiPhoneDetailInfo.Feature entries become single-image pages, and ArrayList entries become
 * MediaPage views. newView picks the layout from the item's runtime type, and bindView then
 * dispatches on the view's type, so each view must match the item it was made for. Every feature
 * image gets the gallery click listener, which has to be set before pages are bound in order to
 * reach them.
 */
package com.xiaomi.boxshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.ui.MediaPage;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.MiPhoneDetailInfo;

import java.util.ArrayList;

public class MiPhoneDetailAdapter extends BasePageAdapter<Object> {

    /**
     * Attached to each feature image in bindView, so replacing it only affects pages bound
     * afterward.
     */
    private View.OnClickListener mOnGalleryClickListener;

    public void setOnGalleryClickListener(View.OnClickListener onClickListener) {
        mOnGalleryClickListener = onClickListener;
    }

    public MiPhoneDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, Object data, ViewGroup parent) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (data instanceof MiPhoneDetailInfo.Feature) {
            view = inflater.inflate(R.layout.phone_details_page, null);
        } else if (data instanceof ArrayList) {
            // The root of this layout is cast to MediaPage. It is inflated without a parent, so
            // its own layout parameters are not applied.
            view = (MediaPage) inflater.inflate(R.layout.detail_media_page, null, false);
        }
        return view;
    }

    @Override
    public void bindView(View view, int position, Object data) {
        // MediaPage is tested first, so it wins even if it is also a FrameLayout. Any other
        // FrameLayout root is treated as a feature page, and its data is cast to Feature.
        if (view instanceof MediaPage) {
            ((MediaPage) view).bind((ArrayList) data);
        } else if (view instanceof FrameLayout) {
            ImageView v = (ImageView) view.findViewById(R.id.phone_detail_one_page);
            MiPhoneDetailInfo.Feature featureNode = (MiPhoneDetailInfo.Feature) data;
            ImageLoader.getInstance().loadImage(v, featureNode.image, R.drawable.default_pic_large);
            v.setOnClickListener(mOnGalleryClickListener);
        }
    }

    public interface OnPageItemClickListener {
        void onClick();
    }

}
