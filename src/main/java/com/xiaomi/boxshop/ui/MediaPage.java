/*
 * Fills a grid of six pre-inflated media cells from a list, hides the unused cells, and handles
 * focus and clicks on each cell's image. onFinishInflate must run before bind, because bind reuses
 * its cells by index. The focus listener finds the image among the first mCount cells, moves the
 * shared MediaItemHLView to that cell and enlarges its title. The click listener starts
 * VideoPlayerActivity with the URL that bind stored in the image's tag.
 */
package com.xiaomi.boxshop.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.activity.VideoPlayerActivity;
import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.MiPhoneDetailInfo;
import com.xiaomi.shop.util.Device;

import java.util.ArrayList;

/**
 * Shows up to six media items of a product in a grid; the focused item gets a
 * highlight border and opens its video when clicked.
 */
public class MediaPage extends BaseListItem<ArrayList<MiPhoneDetailInfo.Media>> {
    private static final int MEIDA_TOP_MARGIN = (int) ShopApp.getContext().getResources().getDimension(
            R.dimen.media_top_margin);
    private static final int MEIDA_LEFT_MARGIN = (int) ShopApp.getContext().getResources().getDimension(
            R.dimen.media_left_margin);

    private GridLayout mLayout;
    private MediaItemHLView mHighlightView;
    private Context mContext;
    private int mCurrentPosition;
    /**
     * Number of cells filled by the last bind; it limits the focus lookup, so hidden cells are
     * never matched.
     */
    private int mCount;

    private OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            final int position = findBannerPosition(v);
            if (position != -1) {
                TextView tv = (TextView) mLayout.getChildAt(position).findViewById(R.id.media_title);
                // getTextSize returns pixels while setTextSize takes sp, so the size is scaled
                // back by a density factor: halved for TV density and multiplied by 2/3 at 240.
                float originalTextSize = tv.getTextSize();
                // scale the pixel size back down for the screen density
                if(Device.isTVDensity()){
                    originalTextSize/=2;
                }else if(Device.DISPLAY_DENSITY==240){
                    originalTextSize=(originalTextSize*2)/3;
                }
                // Gaining focus adds 4 to the current size and losing it subtracts 4 from the
                // enlarged size, so the two cancel out. At 240 with font scale 1, a 24 sp title
                // reads as 36 px, converts to 24 and is set to 28 sp; on loss, 42 px converts to
                // 28 and is set back to 24.
                if (hasFocus) {
                    // draw highlight border
                    mHighlightView.set(v);
                    mHighlightView.show(position);
                    // enlarge the title text
                    tv.setTextSize(originalTextSize + 4);
                } else {
                    // hide highlight border
                    mHighlightView.dismiss();

                    tv.setTextSize(originalTextSize - 4);
                }
                invalidate();
            }
        }
    };

    private OnClickListener mClickVideoListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tag holds media.url, set in bind.
            mContext.startActivity(VideoPlayerActivity.getIntentToMe(mContext, (String) v.getTag()));
        }
    };

    public MediaPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mCurrentPosition = 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLayout = (GridLayout) findViewById(R.id.detail_media_page_layout);
        mHighlightView = (MediaItemHLView) findViewById(R.id.detail_media_page_hl);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Six cells are inflated once, so bind can take at most six entries because it reads cells
        // by index.
        for (int i = 0; i < 6; i++) {
            inflater.inflate(R.layout.detail_media_item, mLayout);
        }
    }

    @Override
    public void bind(ArrayList<MiPhoneDetailInfo.Media> array) {
        mCount = array.size();
        for (int id = 0; id < mCount; id++) {
            MiPhoneDetailInfo.Media media = array.get(id);
            View itemView = mLayout.getChildAt(id);
            // An item hidden by an earlier bind with fewer entries shows again.
            itemView.setVisibility(View.VISIBLE);
            ImageView img = (ImageView) itemView.findViewById(R.id.media_img);
            TextView title = (TextView) itemView.findViewById(R.id.media_title);

            // Listeners go on the image, so focus and clicks are tracked per image rather than per
            // cell.
            img.setOnFocusChangeListener(mFocusChangeListener);
            title.setText(media.text);
            ImageLoader.getInstance().loadImage(img, media.image, R.drawable.default_pic_large);
            // The tag carries the video URL to mClickVideoListener.
            img.setTag(media.url);
            img.setOnClickListener(mClickVideoListener);
        }

        // Cells past the list size are hidden: with 4 entries, cells 4 and 5 become GONE.
        for (int i = mCount; i < mLayout.getChildCount(); i++) {
            mLayout.getChildAt(i).setVisibility(View.GONE);
        }
    }

    private int findBannerPosition(View banner) {
        int ret = -1;

        for (int i = 0; i < mCount; i++) {
            View v = mLayout.getChildAt(i).findViewById(R.id.media_img);
            if (v == banner) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    @SuppressWarnings("unused")
    private Point getBackgroundPoint(int position) {
        int X_OFF = -MEIDA_LEFT_MARGIN;
        int Y_OFF = -MEIDA_TOP_MARGIN;
        View v = mLayout.getChildAt(position);
        int x = v.getLeft() + X_OFF;
        int y = v.getTop() + Y_OFF;
        return new Point(x, y);
    }
}
