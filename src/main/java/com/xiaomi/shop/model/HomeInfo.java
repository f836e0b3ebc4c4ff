package com.xiaomi.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of the home page as the hot detail screen shows it: a "phone" or a "product", its
 * name, price and large photo. Parcelable, so a list of them travels in an intent.
 */
public class HomeInfo implements Parcelable {
    private String mProductId;
    private String mProductName;
    private String mProductPrice;
    private String mItemType;
    private Image mHomeLargePhoto;

    public HomeInfo(String productId, String productName, String productPrice, String itemType,
            Image homeLargePhoto) {
        mProductId = productId;
        mProductName = productName;
        mProductPrice = productPrice;
        mItemType = itemType;
        mHomeLargePhoto = homeLargePhoto;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getProductPrice() {
        return mProductPrice;
    }

    /**
     * "phone" or "product".
     */
    public String getItemType() {
        return mItemType;
    }

    public Image getHomeLargePhoto() {
        return mHomeLargePhoto;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    /**
     * The photo travels as its URL; a null photo comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in createFromParcel; a new field goes at
        // the same place in both.
        dest.writeString(mProductId);
        dest.writeString(mProductName);
        dest.writeString(mProductPrice);
        dest.writeString(mItemType);
        // Only the URL is written; the Image rebuilt from it returns the same getFileUrl().
        dest.writeString(mHomeLargePhoto == null ? null : mHomeLargePhoto.getFileUrl());
    }

    public static final Parcelable.Creator<HomeInfo> CREATOR = new Parcelable.Creator<HomeInfo>() {
        @Override
        public HomeInfo createFromParcel(Parcel source) {
            String productId = source.readString();
            String productName = source.readString();
            String productPrice = source.readString();
            String itemType = source.readString();
            // Read in the same position it was written: fifth, after the item type.
            String photoUrl = source.readString();
            return new HomeInfo(productId, productName, productPrice, itemType,
                    photoUrl == null ? null : new Image(photoUrl));
        }

        @Override
        public HomeInfo[] newArray(int size) {
            return new HomeInfo[size];
        }
    };
}
