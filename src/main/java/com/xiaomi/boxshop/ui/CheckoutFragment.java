/*
 * Shows a checkout QR code that encodes a shop web address carrying this box's uid as a guest id,
 * and records a display statistic.
 */
package com.xiaomi.boxshop.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.util.QrUtil;
import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.util.UserClickStatistic;

public class CheckoutFragment extends BaseFragment {
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.fragment_checkout, null);
        ImageView qrImg = (ImageView)view.findViewById(R.id.qr_img);
        Bitmap bmp = null;
        // If encoding throws, the bitmap stays null and the image view keeps whatever the layout
        // defines.
        try {
            bmp = QrUtil.Create2DCode("http://m.shop.example/index.html#ac=shopping&op=guesttouid&guest_id="
                    + ShopApp.getBoxUid());
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (bmp != null) {
            qrImg.setImageBitmap(bmp);
        }
        // Counted on every onCreateView, so the count grows each time this view is recreated.
        UserClickStatistic.addOne("check_qr", "checkout_fragment", "DISPLAY");
        return view;
    }
}
