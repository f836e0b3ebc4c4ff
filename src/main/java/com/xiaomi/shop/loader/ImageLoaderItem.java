/*
 * Pairs one Image with the ImageViews waiting for it, adds each view at most once, and prints the
 * pairing for logging.
 */
package com.xiaomi.shop.loader;

import android.widget.ImageView;

import com.xiaomi.shop.model.Image;

import java.util.ArrayList;

class ImageLoaderItem {
    public Image image;
    public ArrayList<ImageView> views;

    public ImageLoaderItem(Image image, ArrayList<ImageView> views) {
        this.image = image;
        this.views = views;
    }
    
    public void add(ImageView view) {
        // Linear scan by reference, so a view already in the list is skipped.
        for (ImageView existing : views) {
            if (existing == view) {
                return;
            }
        }
        views.add(view);
    }
    
    @Override
    public String toString() {
        String to = image.toString();
        to += "=>[";
        for (ImageView v : views) {
            // Lists views by hash code with a trailing comma, for example <image>=>[12,34,].
            to += v.hashCode() + ",";
        }
        to += "]";
        return to;
    }
}
