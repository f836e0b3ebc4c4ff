/*
 * Shows HomeInfo items as an endlessly scrolling pager of large photos. Once the parent reports
 * any items, the page count becomes Integer.MAX_VALUE. Each requested position is then folded back
 * onto the real items with a modulo of the parent's count before the parent creates or removes the
 * page, so the pages repeat in a loop.
 */
package com.xiaomi.boxshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.boxshop.R;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.HomeInfo;

public class HotDetailPagerAdapter extends BasePageAdapter<HomeInfo> {

    public HotDetailPagerAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        int cnt = super.getCount();
        if (cnt > 0) {
            cnt = Integer.MAX_VALUE;
        }
        return cnt;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 items, page 7 maps to 7 % 3 = 1, which is the second item.
        return super.instantiateItem(container, position % super.getCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removal folds the position the same way, so the parent gets the same index it was given
        // when the page was created.
        super.destroyItem(container, position % super.getCount(), object);
    }

    @Override
    public View newView(Context context, HomeInfo data, ViewGroup parent) {
        // A bare ImageView with no layout file; bindView casts the view back to ImageView, so the
        // two methods must stay in step.
        return new ImageView(context);
    }

    @Override
    public void bindView(View view, int position, HomeInfo data) {
        ImageView iv = (ImageView) view;
        ImageLoader.getInstance().loadImage(iv,
                data.getHomeLargePhoto(), R.drawable.default_pic_large);
    }
}
