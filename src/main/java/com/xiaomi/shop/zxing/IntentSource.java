package com.xiaomi.shop.zxing;

/**
 * Which type of Intent was the source of the launch of this activity?
 */
enum IntentSource {

    /** An intent for a native application */
    NATIVE_APP_INTENT,

    /** A product info page in Product Search */
    PRODUCT_SEARCH_LINK,

    /** An information page within the ZXing app */
    ZXING_LINK,

    /** Source is not identified. Interpret generically. */
    NONE
}
