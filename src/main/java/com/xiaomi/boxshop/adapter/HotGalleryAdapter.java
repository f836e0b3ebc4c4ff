/*
 * Feeds BoxHomeItem entries into a MojoGallery as cover images. The true flag passed to the parent
 * makes the gallery cyclic. Each item view is inflated from a layout and wired so that pressing up
 * moves focus to the view whose id was given as the tab id. The view is then filled with the
 * item's image, resized to its layout size but capped at 960 by 720.
 */
package com.xiaomi.boxshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.model.BoxHomeItem;
import com.xiaomi.boxshop.util.BoxImageUtil;
import com.xiaomi.boxshop.widget.MojoGallery;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.Image;

public class HotGalleryAdapter extends MojoGalleryAdapter<BoxHomeItem> {

    private int mTabId;
    public HotGalleryAdapter(Context context, MojoGallery gallery, int tabId) {
        super(context, gallery, true);
        mTabId = tabId;
    }

    @Override
    public View newView(Context context, BoxHomeItem data, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.mojo_gallery_item, null);
        // Focus-up goes to the tab id passed to the constructor, so the gallery returns focus to
        // the tab that owns it.
        view.setNextFocusUpId(mTabId);
        return view;
    }

    @Override
    public void bindView(View view, int position, BoxHomeItem data) {
        view.setTag(data);
        ImageView iv = (ImageView) view.findViewById(R.id.img);
        int width = iv.getLayoutParams().width;
        int height = iv.getLayoutParams().height;
        // The layout size is clamped before the image is requested, so a 1280x800 slot asks for a
        // 960x720 image, while a 400x300 slot keeps its own size.
        width = Math.min(width, 960);
        height = Math.min(height, 720);
        Image reSizeImage = BoxImageUtil.createImage(data.img, width, height);
        ImageLoader.getInstance().loadImage(iv, reSizeImage, R.drawable.default_pic_cover);
    }

}
