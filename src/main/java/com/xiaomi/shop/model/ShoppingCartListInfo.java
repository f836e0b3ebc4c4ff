/*
 * Parses the cart list answer into a count, a total and a list of typed items. valueOf walks
 * data's "items" array, reads each object's type and node, and builds a CartListNode for type 3 or
 * an ActNode for type 6; an item of any other type, or one without a node object, is kept with a
 * null node. Callers read getType and cast getNode accordingly.
 */
package com.xiaomi.shop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cart as the cart list answers it: the number of pieces, the total and the items, which are
 * cart lines (type 3) or promotions (type 6).
 */
public class ShoppingCartListInfo {
    /**
     * The piece count as the server sends it; it is not derived from mItems.
     */
    private int mCount;
    /**
     * Kept as the server's string, with no number parsing; empty when the field is missing.
     */
    private String mTotal;
    /**
     * Starts empty, so a parsed answer without items gives an empty list, not null; the getter
     * hands out this list itself.
     */
    private ArrayList<Item> mItems = new ArrayList<Item>();

    public int getCount() {
        return mCount;
    }

    public String getTotal() {
        return mTotal;
    }

    public ArrayList<Item> getItems() {
        return mItems;
    }

    public static class Item {
        private int mType;
        /**
         * Typed as Object because its class depends on mType; see getNode.
         */
        private Object mNode;

        public Item(int type, Object node) {
            mType = type;
            mNode = node;
        }

        public int getType() {
            return mType;
        }

        /**
         * A CartListNode for type 3, an ActNode for type 6, null for any other type.
         */
        public Object getNode() {
            return mNode;
        }

        public static class CartListNode {
            private String mItemId;
            private String mTitle;
            private String mPrice;
            private int mCount;
            /**
             * Built from the node's "photo" string even when it is missing, so check isValid
             * before loading it.
             */
            private Image mPhoto;
            private boolean mCanChangeNum;
            /**
             * 0 when the node has no "buy_limit", as optInt's default.
             */
            private int mBuyLimit;
            private boolean mCanDelete;

            public CartListNode(String itemId, String title, String price, int count, Image photo,
                    boolean canChangeNum, int buyLimit, boolean canDelete) {
                mItemId = itemId;
                mTitle = title;
                mPrice = price;
                mCount = count;
                mPhoto = photo;
                mCanChangeNum = canChangeNum;
                mBuyLimit = buyLimit;
                mCanDelete = canDelete;
            }

            public String getItemId() {
                return mItemId;
            }

            public String getTitle() {
                return mTitle;
            }

            public String getPrice() {
                return mPrice;
            }

            public int getCount() {
                return mCount;
            }

            public Image getPhoto() {
                return mPhoto;
            }

            public boolean getCanChangeNum() {
                return mCanChangeNum;
            }

            /**
             * The largest quantity this line may have.
             */
            public int getBuyLimit() {
                return mBuyLimit;
            }

            public boolean getCanDelete() {
                return mCanDelete;
            }
        }

        public static class ActNode {
            public String info;

            public ActNode(String info) {
                this.info = info;
            }
        }
    }

    /**
     * Parses the whole answer; returns null unless the result is OK and has a "data" object.
     * Non-object entries of "items" are skipped.
     */
    public static ShoppingCartListInfo valueOf(JSONObject jsonObject) {
        ShoppingCartListInfo info = null;
        if (Tags.isJSONResultOK(jsonObject)) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                info = new ShoppingCartListInfo();
                info.mCount = data.optInt("count");
                info.mTotal = data.optString("total");
                JSONArray items = data.optJSONArray("items");
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        // Entries that are not objects are skipped, so item positions may not
                        // match the array's indexes.
                        if (item == null) {
                            continue;
                        }
                        // A missing or non-numeric type reads as 0, which matches neither 3 nor 6,
                        // so the node stays null.
                        int type = item.optInt("type");
                        JSONObject node = item.optJSONObject("node");
                        Object nodeObject = null;
                        if (node != null && type == 3) {
                            // Missing node fields read as empty strings, 0 or false, so a node
                            // without "can_delete" reads as not deletable.
                            nodeObject = new Item.CartListNode(node.optString("item_id"),
                                    node.optString("title"), node.optString("price"),
                                    node.optInt("count"), new Image(node.optString("photo")),
                                    node.optBoolean("can_change_num"), node.optInt("buy_limit"),
                                    node.optBoolean("can_delete"));
                        } else if (node != null && type == 6) {
                            nodeObject = new Item.ActNode(node.optString("info"));
                        }
                        info.mItems.add(new Item(type, nodeObject));
                    }
                }
            }
        }
        return info;
    }
}
