/*
 * Shows a product's detail images as pages, one Image per page. Each page is inflated from a
 * layout, and its photo view is loaded through the shared ImageLoader, with the large default
 * picture as the fallback drawable.
 */
package com.xiaomi.boxshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.boxshop.R;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.Image;

/**
 * For showing the product details.
 */
public class ProductDetailsAdapter extends BasePageAdapter<Image> {

    public ProductDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, Image data, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.product_detail_image, null);
    }

    @Override
    public void bindView(View view, int position, Image data) {
        ImageView imageView = (ImageView) view.findViewById(R.id.product_detail_photo);
        ImageLoader.getInstance().loadImage(imageView, data, R.drawable.default_pic_large);
    }
}
