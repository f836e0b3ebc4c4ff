/*
 * Parses a phone detail reply into three lists plus a description and a purchase type. Features
 * and pictures are title-and-image pairs, media entries carry an image, a url and a text, and the
 * two strings come from a sales_data object. valueOf returns null unless Tags.isJSONResultOK
 * accepts the reply, and returns an object with all fields null when data is missing. When data is
 * present, every list is set to a non-null, possibly empty, list, and missing strings become
 * empty.
 */
package com.xiaomi.shop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiPhoneDetailInfo {

    public static final String TAG = "MiPhoneDetailInfo";
    
    /**
     * These are purchase type values the class names; valueOf stores the server string as is,
     * without mapping it to them.
     */
    public static final String PURCHASE_TYPE_OPEN = "open";
    public static final String PURCHASE_TYPE_RUSH = "rush";

    /**
     * Feature and Picture below share one shape: a title plus an Image built from the entry's img
     * key, both public and mutable.
     */
    public static class Feature {
        public Feature(String title, Image image) {
            this.title = title;
            this.image = image;
        }

        public String title;
        public Image image;
    }

    public static class Picture {
        public Picture(String title, Image image) {
            this.title = title;
            this.image = image;
        }

        public String title;
        public Image image;
    }

    /**
     * Media is filled from entries with img, url and text keys; missing keys become empty strings.
     */
    public static class Media {
        public Media(Image image,String url,String text) {
            this.image = image;
            this.url = url;
            this.text = text;
        }

        public Image image;
        public String url;
        public String text;
    }

    /**
     * Setters replace the lists wholesale, and getters hand back the stored list itself, so
     * changes a caller makes to a returned list are seen here.
     */
    private ArrayList<Feature> mFeatures;
    private ArrayList<Picture> mPictures;
    private ArrayList<Media> mMedia;
    /**
     * Concatenation of describe and describe_two with no separator.
     */
    private String mDescribe;
    /**
     * Raw purchase_type text from sales_data, empty when sales_data or the key is missing.
     */
    private String mPurchaseType;
    
    public ArrayList<Feature> getFeatures() {
        return mFeatures;
    }

    public void setFeatures(ArrayList<Feature> features) {
        this.mFeatures = features;
    }

    public ArrayList<Media> getMedia() {
        return mMedia;
    }

    public void setMedia(ArrayList<Media> media) {
        this.mMedia = media;
    }

    public ArrayList<Picture> getPictures() {
        return mPictures;
    }

    public void setPictures(ArrayList<Picture> pictures) {
        this.mPictures = pictures;
    }

    public void setDescribe(String describe) {
        this.mDescribe = describe;
    }

    public String getDescribe() {
        return mDescribe;
    }

    public void setPurchaseType(String purchaseType) {
        this.mPurchaseType = purchaseType;
    }

    public String getPurchaseType() {
        return mPurchaseType;
    }

    public static MiPhoneDetailInfo valueOf(JSONObject jsonObject) {
        MiPhoneDetailInfo miPhoneDetailInfo = null;
        if (Tags.isJSONResultOK(jsonObject)) {
            miPhoneDetailInfo = new MiPhoneDetailInfo();

            // optJSONObject returns null rather than throwing when data is absent or is not an
            // object.
            JSONObject resultjson = jsonObject.optJSONObject("data");

            if (resultjson != null) {

                // set features
                ArrayList<Feature> features = new ArrayList<Feature>();
                // optJSONArray yields null for a missing or non-array value, which the check below
                // turns into an empty list.
                JSONArray featurejsonarray = resultjson.optJSONArray("features");

                if (featurejsonarray != null) {
                    int length = featurejsonarray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject featureJsonObject = featurejsonarray.optJSONObject(i);
                        String featureTitle = featureJsonObject.optString("title");
                        String featureImg = featureJsonObject.optString("img");
                        features.add(new Feature(featureTitle, new Image(featureImg)));
                    }
                }
                miPhoneDetailInfo.setFeatures(features);

                // Media
                JSONArray mediajsonarray = resultjson.optJSONArray("media");
                ArrayList<Media> medias = new ArrayList<Media>();
                if (mediajsonarray != null) {
                    int length = mediajsonarray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject mediaJsonObject = mediajsonarray.optJSONObject(i);
                        // Media elements that are not JSON objects are dropped, so the media list
                        // can be shorter than the array.
                        if (mediaJsonObject != null) {
                            String img = mediaJsonObject.optString("img");
                            String url = mediaJsonObject.optString("url");
                            String text = mediaJsonObject.optString("text");
                            medias.add(new Media(new Image(img), url, text));
                        }
                    }
                }
                miPhoneDetailInfo.setMedia(medias);

                // pictures
                JSONArray pictureJsonArray = resultjson.optJSONArray("pictures");
                ArrayList<Picture> pictures = new ArrayList<Picture>();
                if (pictureJsonArray != null) {
                    int length = pictureJsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject pictureJsonObject = pictureJsonArray.optJSONObject(i);
                        String title = pictureJsonObject.optString("title");
                        String img = pictureJsonObject.optString("img");
                        pictures.add(new Picture(title, new Image(img)));
                    }
                }
                miPhoneDetailInfo.setPictures(pictures);

                // describe
                JSONObject salesStateJsonObject = resultjson.optJSONObject("sales_data");
                // Without sales_data the description and purchase type are empty.
                if (salesStateJsonObject == null) {
                    salesStateJsonObject = new JSONObject();
                }
                // The two parts are joined with no separator; for example, "Sold out" and " soon"
                // give "Sold out soon", and a missing part contributes an empty string.
                String describle = salesStateJsonObject.optString("describe");
                String describleTwo = salesStateJsonObject.optString("describe_two");
                miPhoneDetailInfo.setDescribe(describle + describleTwo);
                
                //purchase type
                String purchaseType = salesStateJsonObject.optString("purchase_type");
                miPhoneDetailInfo.setPurchaseType(purchaseType);
            }
        }
        // The result is null for a rejected reply, so callers must check it before reading any
        // list.
        return miPhoneDetailInfo;
    }
}
