package com.xiaomi.shop.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.boxshop.R;
import com.xiaomi.shop.ShopApp;

/**
 * Short toasts in the app's toast_view look. Call on the main thread.
 */
public class ToastUtil {

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(String text) {
        show(ShopApp.getContext(), text);
    }

    public static void show(Context context, String text) {
        // makeText supplies the toast and its duration; its own view is replaced below by
        // toast_view.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // With no parent, the root layout attributes of toast_view are not applied; the toast
        // window sizes the view.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
        ((TextView) view.findViewById(R.id.toast_text)).setText(text);
        toast.setView(view);
        toast.show();
    }
}
