/*
 * Central table of shop server endpoints and request parameter names, plus helpers that write and
 * clear WebView cookies. When the class loads, the static initializer picks test or formal base
 * URLs from ShopApp.isUserDebug() and derives the product and pay bases from the chosen root. Each
 * URL getter then joins one of those bases with a relative directory constant. The cookie helpers
 * share the process-wide CookieManager: setCookie and removeCookie each create the
 * CookieSyncManager before syncing. removeLoginCookies clears session cookies and the service
 * token, then restores the platform cookie through initSettingCookies.
 */
package com.xiaomi.shop.request;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.util.Device;
import com.xiaomi.shop.util.LogUtil;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Holds only static members, so callers read its constants and call its getters without creating
 * an instance.
 */
public class HostManager {

    /**
     * Log tag for the cookie helpers below.
     */
    private static final String TAG = "HostManager";
    /**
     * 基础的域名（非http协议）
     */
    public static final String DOMAIN_BASE = "shop.example";

    public static final String DOMAIN_ACCOUNT = "account.shop.example";
    /**
     * Cookie domain from which removeLoginCookies explicitly clears the serviceToken cookie.
     */
    public static final String DOMAIN_T_HD = "t.hd.shop.example";

    /**
     * Formal-environment host and base URLs; the static initializer copies these into the
     * unprefixed public fields when ShopApp.isUserDebug() is false.
     */
    public static final String FORMAL_DOMAIN_APP_SHOPAPI = "app.shopapi.shop.example";
    public static final String FORMAL_URL_XIAOMI_M = "http://m.shop.example/";
    public static final String FORMAL_URL_XIAOMI_SHOPAPI_ROOT = "http://app.shopapi.shop.example/v2/";

    /**
     * Test-environment counterparts, chosen when ShopApp.isUserDebug() is true. The roots end in a
     * slash like the formal ones, which matters because directory constants are appended without a
     * separator.
     */
    public static final String TEST_DOMAIN_APP_SHOPAPI = "app.shopapi.shop.example";
    public static final String TEST_URL_XIAOMI_M = "http://mtest.n.shop.example/";
    public static final String TEST_URL_XIAOMI_SHOPAPI_ROOT = "http://test.app.shopapi.shop.example/v2/";

    /**
     * Fixed external article pages used as they are; the debug flag does not switch them.
     */
    public static final String URL_XIAOMI_SHOP_GUEST_URL = "http://bbs.forum.example/thread-5295957-1-1.html";
    public static final String URL_XIAOMI_SHOP_PAYMENT_EXPLAIN = "http://bbs.forum.example/article-4310-1.html";
    /**
     * Ends in "phone_type=", so a caller must append the phone type value; that query name matches
     * Keys.MI_PHONE_TYPE.
     */
    public static final String URL_XIAOMI_SHOP_MIPHONE_IMMEDIATELY_BUY_URL = "http://m.shop.example/index.html#ac=home&op=selectversion&phone_type=";

    /**
     * Starts with a slash, unlike the directory constants, and is not combined with any base
     * inside this class.
     */
    public static final String URL_PAY_RESULT_PATH = "/api/bill/informchargeresult.do";
    /**
     * Fixed formal prefix that, like the update base below, does not follow the debug switch.
     */
    public static final String URL_PREFIX = "http://app.shopapi.shop.example/v2/box/";
    public static final String URL_UPDATE_BASE = "http://update.os.example/updates/update_info/";

    /**
     * Blank finals assigned once in the static initializer. They stay fixed while the class is
     * loaded, so a change of environment flag is not picked up by these values afterward.
     */
    public static final String DOMAIN_APP_SHOPAPI;
    public static final String URL_XIAOMI_M;
    public static final String URL_XIAOMI_SHOPAPI_ROOT;
    public static final String URL_XIAOMI_SHOPAPI_PRODUCT;
    public static final String URL_XIAOMI_SHOPAPI_PAY;


    static {
        if (ShopApp.isUserDebug()) {
        }
        // Each ternary calls ShopApp.isUserDebug() again, so the flag must already be settled when
        // HostManager is first touched; the chosen values are never recomputed.
        DOMAIN_APP_SHOPAPI = ShopApp.isUserDebug() ? TEST_DOMAIN_APP_SHOPAPI
                : FORMAL_DOMAIN_APP_SHOPAPI;
        URL_XIAOMI_M = ShopApp.isUserDebug() ? TEST_URL_XIAOMI_M : FORMAL_URL_XIAOMI_M;
        URL_XIAOMI_SHOPAPI_ROOT = ShopApp.isUserDebug() ? TEST_URL_XIAOMI_SHOPAPI_ROOT
                : FORMAL_URL_XIAOMI_SHOPAPI_ROOT;
        // Derived from whichever root was picked: a root ending in "v2/" gives a product base
        // ending in "v2/product/" and a pay base ending in "v2/pay/". Both derived bases keep the
        // trailing slash so directory constants join cleanly.
        URL_XIAOMI_SHOPAPI_PRODUCT = URL_XIAOMI_SHOPAPI_ROOT + "product/";
        URL_XIAOMI_SHOPAPI_PAY = URL_XIAOMI_SHOPAPI_ROOT + "pay/";
    }

    /**
     * Names and fixed values of request parameters, reached as Parameters.Keys.X and
     * Parameters.Values.X.
     */
    public static final class Parameters {

        /**
         * Field names sent to the server. Several constants share one string: HOME_ID and
         * RESERVE_HOME_ID are both "home_id", ADDRESS_TEL and REPAIR_PROGRESS_TEL are both "tel",
         * the two IMEI keys are both "imei", and CHECKCODE_TYPE and RECHARGE_TYPE are both "type".
         * Changing one of them leaves the others unchanged.
         */
        public static final class Keys {
            /**
             * Paired with Values.CLIENT_ID in the query built by getUpdateLogURL.
             */
            public static final String CLIENT_ID = "client_id";
            public static final String DATA = "data";
            public static final String VERSION = "version";
            public static final String PACKAGE = "package";
            public static final String SOURCE = "source";
            public static final String USER_ID = "userId";
            /**
             * Also the cookie name written by setServiceTokenCookies and cleared by
             * removeLoginCookies.
             */
            public static final String SERVICE_TOKEN = "serviceToken";
            /**
             * Used as a cookie name, not a request field: initSettingCookies writes it with
             * Values.COOKIE_VALUE_PLATFROM, giving the cookie "Android_native=platform".
             */
            public static final String COOKIE_NAME_PLATFORM = "Android_native";
            /**
             * Query name for Device.DISPLAY_DENSITY in getUpdateLogURL.
             */
            public static final String DEVICE_DENSITY = "display_density";
            public static final String CATEGORY_ID = "cateid";
            public static final String PRODUCT = "product";
            public static final String DESC = "desc";
            public static final String PAGE_SIZE = "pagesize";
            public static final String PAGE_INDEX = "pageindex";
            public static final String KEYWORD = "keyword";
            public static final String MIHOME_ID = "mihomeid";
            public static final String MIHOMEBUY_ID = "client_mihome_id";
            public static final String FCODE = "fcode";
            public static final String CHECKRESERVE = "checkreserve";
            public static final String IS_BOX = "isBox";
            public static final String PRODUCT_ID = "product_id";
            public static final String PROMOTION_ID = "promotion_id";
            public static final String ORDER_ID = "order_id";
            public static final String GOODS_ID = "goods_id";
            public static final String CONSUMPTION = "consumption";
            public static final String ITEM_ID = "item_id";
            public static final String ADDRESS_CONSIGNEE = "consignee";
            public static final String ADDRESS_CITY = "city_id";
            public static final String ADDRESS_PROVINCE = "province_id";
            public static final String ADDRESS_DISTRICT = "district_id";
            public static final String ADDRESS_ZIPCODE = "zipcode";
            public static final String ADDRESS_LOCATION = "address";
            public static final String ADDRESS_TEL = "tel";
            public static final String ADAPT_PHONE = "adapt";
            public static final String CHECKCODE_CODE = "checkcode";
            public static final String CHECKCODE_TYPE = "type";
            public static final String REQUEST_DATA = "requestData";
            public static final String PASS_TOKEN = "passToken";
            public static final String MI_PHONE_TYPE = "phone_type";
            public static final String PROMOTION_TYPE = "promotion_type";
            public static final String SECURITY_PAYMENT_KEY = "security";
            public static final String PAY_ONLINE_BANK = "payOnlineBank";
            public static final String SECURITY_CODE = "security_code";
            public static final String ADDRESS_ID = "address_id";
            public static final String SERVICE_ID = "server_id";
            public static final String PROVINCE_NAME = "province";
            public static final String HOME_ID = "home_id";
            public static final String RESERVE_ID = "reserve_id";
            public static final String RESERVE_HOME_ID = "home_id";
            public static final String RESERVE_DATE = "reserve_date";
            public static final String RESERVE_TYPE = "reserve_type";
            public static final String REPAIR_PROGRESS_IMEI = "imei";
            public static final String REPAIR_PROGRESS_TEL = "tel";
            public static final String MIPHONE_SALES_RECORD_IMEI = "imei";
            public static final String MIPHONE_SALES_RECORD_UNIQUECODE = "uniquecode";
            public static final String USER_NAME = "user_name";
            public static final String TELPHONE = "telphone";
            public static final String RECHARGE_TYPE = "type";
            public static final String RECHARGE_PREVALUE = "pervalue";
            public static final String RECHARGE_NAME = "recharge_name";
            public static final String SERVICE_GRADE = "service_grade";
            public static final String DELIVER_GRADE = "deliver_grade";
            public static final String QUALITY_GRADE = "quality_grade";
            public static final String COMMENT_CONTENT = "comment_content";
        }

        /**
         * Constant values paired with the keys above.
         */
        public static final class Values {
            public static final String COOKIE_VALUE_PLATFROM = "platform";
            /**
             * Sent under Keys.CLIENT_ID, for example in the update-info query.
             */
            public static final String CLIENT_ID = "180100031032";
            public static final String SOURCE_SHAKE = "ernie";
            public static final String SOURCE_FCODE = "fcode";
            /**
             * Page size; the only int here, while every other value is a String.
             */
            public static final int PAGESIZE_VALUE = 20;
            public static final String ALIPAY_TYPE = "alipay";
            /**
             * The "check" and "get" values both go under Keys.CHECKCODE_TYPE.
             */
            public static final String CHECKCODE_TYPE_CHECK = "check";
            public static final String CHECKCODE_TYPE_GET = "get";
            public static final String MIHOME_BUY_NULL = "client_mihome_id_null";
        }
    }

    /**
     * Relative endpoint paths. None starts with a slash, and each is appended directly to a base
     * that ends in one. The getter decides which base (API root, product, pay or mobile site) a
     * path sits under, so moving a path to another getter changes its prefix or host.
     */
    public static final String DIRECTORY_PRODUCT = "list";

    public static final String DIRECTORY_PHONE_LIST = "phonelist";

    public static final String DIRECTORY_TV_LIST = "tvList";

    public static final String DIRECTORY_PRODUCT_DETAILS = "view";

    public static final String DIRECTORY_UPDATE_INFO = "apkversion/info";

    /**
     * Joined to the API root by getUpdateURL, giving a URL ending in "v2/box/update".
     */
    public static final String DIRECTORY_CHECK_UPDATE = "box/update";

    public static final String DIRECTORY_CATEGORY = "category";

    public static final String DIRECTORY_SHOPPING_CARTLIST = "shopping/cartList";

    public static final String DIRECTORY_CHECKOUT = "order/checkout";

    public static final String DIRECTORY_CHECKOUT_SUBMIT = "order/getpayment";

    public static final String DIRECTORY_ORDER_SUBMIT = "order/submit";

    public static final String DIRECTORY_SHOPPING_COUNT = "shopping/count";

    public static final String DIRECTORY_USERINFO = "user/show";

    public static final String DIRECTORY_ORDER_LIST = "order/listv2";

    public static final String DIRECTORY_ORDER_VIEW = "order/viewv2";

    public static final String DIRECTORY_ORDER_CANCEL = "order/cancel";

    public static final String DIRECTORY_HOME_INDEX = "home/index";

    public static final String DIRECTORY_LOTTERY_INDEX = "activity/index";

    public static final String DIRECTORY_HOME_ACTIVITY_TYPE = "home/activityTypePhoto";

    public static final String DIRECTORY_COMBO_LIST = "shopping/styleList";

    public static final String DIRECTORY_ADD_SHOPPING = "shopping/addCart";

    public static final String DIRECTORY_MUTI_ADD_SHOPPING = "shopping/multiAddCart";

    public static final String DIRECTORY_ADDRESSINFO_LIST = "address/list";

    public static final String DIRECTORY_ADDRESSINFO_DEL = "address/del";

    public static final String DIRECTORY_DELETE_CART = "shopping/delCart";

    public static final String DIRECTORY_EDIT_CONSUMPTION = "shopping/editConsumption";

    public static final String DIRECTORY_REPAIR_LIST = "service/repairList";

    public static final String DIRECTORY_REPAIR_VIEW = "service/repairView";

    public static final String DIRECTORY_FCODE_CHECK = "mione/checkfcode";

    public static final String DIRECTORY_ACTIVITY = "activity/control";

    /**
     * A file name on the mobile site rather than an API route; getCheckVCode joins it to the
     * mobile base, not the API root.
     */
    public static final String DIRECTORY_CHECKCODE = "checkcode.php";

    public static final String DIRECTORY_XIAOMI_VIEW = "xiaomi/view";

    public static final String DIRECTORY_VALIDATE_COUPON = "user/validateCoupon";

    public static final String DIRECTORY_USER_COUPON = "user/coupon";

    public static final String DIRECTORY_ORDER_COUPON = "order/coupon";

    public static final String DIRECTORY_LUCKY_SHAKE = "ernie/rock";

    public static final String DIRECTORY_ADDRESSINFO_EDIT = "address/save";

    public static final String DIRECTORY_ADDRESSINFO_ADD = "address/add";

    //适配说明相关api
    public static final String DIRECTORY_ADAPT_PHONE_LIST = "phoneAdapt";

    public static final String DIRECTORY_BOX_ACCESSORY = "boxAccessory";

    //阿里支付相关api
    public static final String DIRECTORY_ALIPAY = "alipay";

    /**
     * The pay-related directories are appended to the pay base rather than the root; see getAlipay
     * and the three getters after it.
     */
    public static final String DIRECTORY_RECHARGE_ALIPAY = "recharge_alipay";

    //安全支付相关api
    public static final String DIRECTORY_SECURITY_PAY = "securitypay";

    public static final String DIRECTORY_RECHARGE_SECURITY_PAY = "recharge_securitypay";

    //checkcode获取api
    public static final String DIRECTORY_DEFENSE_HACKER_CHECKCODE = "checkcode/get";

    //用于鉴权的serviceToken
    public static final String DIRECTORY_SERVICE_TOKENS = "eshop/list";

    //摇一摇相关api
    public static final String DIRECTORY_SHAKE_CUP = "ernie/hitlist";

    public static final String DIRECTORY_SHAKE_MY_HISTORY = "ernie/history";

    public static final String DIRECTORY_ORDER_EXPRESS = "order/express";

    public static final String DIRECTORY_USER_REMIND = "user/remain";

    public static final String DIRECTORY_MIHOME_CITY_LIST = "mihome/mihomeList";

    public static final String DIRECTORY_STATION_PROVINCE_LIST = "mihome/stationList";

    public static final String DIRECTORY_STATION_DETAIL = "mihome/stationData";

    public static final String DIRECTORY_MIHOME_DETAIL = "mihome/mihomeData";

    public static final String DIRECTORY_RECOMMEND_PRODUCT = "relatedGoods";

    public static final String DIRECTORY_MIHOME_RESERVE_LIST = "mihome/reserveList";

    public static final String DIRECTORY_MIHOME_RESERVE_INFO = "mihome/reserveInfo";

    public static final String DIRECTORY_MIHOME_MIHOME_RESERVE_LIST = "mihome/mihomereserveList";

    public static final String DIRECTORY_MIHOME_TIME_LIST = "mihome/timeList";

    public static final String DIRECTORY_MIHOME_CREATE_RESERVE = "mihome/createReserve";

    public static final String DIRECTORY_REPAIR_PROGRESS = "xms/service";

    public static final String DIRECTORY_MIPHONE_SALES_RECORD = "bsapi/salesinfo";

    public static final String DIRECTORY_SEND_MESSAGE = "pvcode/index";

    public static final String DIRECTORY_ORDER_EDIT = "order/updateHandler";

    public static final String DIRECTORY_CHECK_MESSAGE_CODE = "pvcode/check";

    public static final String DIRECTORY_MIHOME_CANCELRESERVE = "mihome/cancelReserve";

    public static final String DIRECTORY_GET_PUSH = "push/pushinfo";

    public static final String DIRECTORY_MIHOME_SIGNIN = "mihome/signin";

    public static final String DIRECTORY_MIHOME_SIGNIN_INFO = "mihome/signinfo";

    public static final String DIRECTORY_RECHAREGE_PRODUCTLIST = "recharge/productList";

    public static final String DIRECTORY_RECHAREGE_MOBILEPRE = "recharge/mobilePre";

    public static final String DIRECTORY_RECHAREGE_MOBILEDO = "recharge/mobileDo";

    public static final String DIRECTORY_SHOW_CHAT = "helper/scale";

    public static final String DIRECTORY_RECHARGE_ORDER_LIST = "recharge/orderList";

    public static final String DIRECTORY_RECHARGE_ORDER_VIEW = "recharge/orderView";

    public static final String DIRECTORY_RECHARGE_CANCLE_ORDER = "recharge/cancleOrder";

    public static final String DIRECTORY_SEARCHPRODUCT = "search";

    public static final String DIRECTORY_COCACOLA = "ernie/colarock";

    public static final String DIRECTORY_USER_SALE_OUT_REG = "user/saleoutReg";

    public static final String DIRECTORY_COMMENT_ADD = "comment/add";

    public static final String DIRECTORY_COMMENT_GOODS_LIST = "comment/getGoodsList";

    public static final String DIRECTORY_COMMENT_LIST = "comment/getList";

    public static final String DIRECTORY_COMMENT_TOTAL = "comment/getTotal";

    public static final String DIRECTORY_COMMENT_DETAIL = "comment/getDetail";
    /**
     * 获取智能升级更新信息
     *
     * @param versionName 版本名
     */
    public static String getUpdateLogURL(String versionName) {
        // Formats the root, the update-info directory and a query string. For example, versionName
        // "1.2" gives root + "apkversion/info?v=1.2&client_id=" + Values.CLIENT_ID +
        // "&display_density=" + the density. versionName is inserted as given, and String.format
        // prints a null as "null".
        return String
                .format("%s%s?v=%s&%s=%s&%s=%s", URL_XIAOMI_SHOPAPI_ROOT, DIRECTORY_UPDATE_INFO,
                        versionName, Parameters.Keys.CLIENT_ID, Parameters.Values.CLIENT_ID,
                        Parameters.Keys.DEVICE_DENSITY, String.valueOf(Device.DISPLAY_DENSITY));
    }

    /**
     * Each getter rebuilds its URL by plain concatenation on every call. The base was fixed at
     * class load, so test and formal results differ only through the static initializer.
     */
    public static String getCocacola() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_COCACOLA;
    }

    public static String getUpdateURL() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_CHECK_UPDATE;
    }
    
    public static String getRechargeOrderList(){
    	return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_RECHARGE_ORDER_LIST;
    }
    
    public static String getRechargeOrderView(){
    	return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_RECHARGE_ORDER_VIEW;
    }
    
    public static String getRechargeCancleOrder(){
    	return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_RECHARGE_CANCLE_ORDER;
    }

    public static String getOrderList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ORDER_LIST;
    }

    public static String getOrderView() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ORDER_VIEW;
    }

    public static String getCancelOrder() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ORDER_CANCEL;
    }

    /**
     * This getter and the next four use the product base, so their paths sit one level deeper,
     * below "product/".
     */
    public static String getCategory() {
        return URL_XIAOMI_SHOPAPI_PRODUCT + DIRECTORY_CATEGORY;
    }

    public static String getProduct() {
        return URL_XIAOMI_SHOPAPI_PRODUCT + DIRECTORY_PRODUCT;
    }

    public static String getPhoneList() {
        return URL_XIAOMI_SHOPAPI_PRODUCT + DIRECTORY_PHONE_LIST;
    }

    public static String getTvList() {
        return URL_XIAOMI_SHOPAPI_PRODUCT + DIRECTORY_TV_LIST;
    }

    public static String getAccessory() {
        return URL_XIAOMI_SHOPAPI_PRODUCT + DIRECTORY_BOX_ACCESSORY;
    }

    //支付宝支付
    public static String getAlipay() {
        // Payment getters append to the pay base, giving URLs ending in "pay/alipay" and similar.
        return URL_XIAOMI_SHOPAPI_PAY + DIRECTORY_ALIPAY;
    }

    //话费充值支付宝
    public static String getRechargeAlipay() {
        return URL_XIAOMI_SHOPAPI_PAY + DIRECTORY_RECHARGE_ALIPAY;
    }

    //安全支付
    public static String getSecurityPay() {
        return URL_XIAOMI_SHOPAPI_PAY + DIRECTORY_SECURITY_PAY;
    }

    //话费充值安全支付
    public static String getRechargeSecurityPay() {
        return URL_XIAOMI_SHOPAPI_PAY + DIRECTORY_RECHARGE_SECURITY_PAY;
    }

    /**
     * Back on the product base: details and recommendations also sit below "product/".
     */
    public static String getProductDetails() {
        return URL_XIAOMI_SHOPAPI_PRODUCT + DIRECTORY_PRODUCT_DETAILS;
    }

    public static String getRecommendProduct() {
        return URL_XIAOMI_SHOPAPI_PRODUCT + DIRECTORY_RECOMMEND_PRODUCT;
    }

    /**
     * From here most getters use the API root. The exceptions are getCheckVCode, which uses the
     * mobile-site base, and getAdaptPhoneInfo and getSearchProduct, which use the product base.
     */
    public static String getShoppingCartList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_SHOPPING_CARTLIST;
    }

    public static String getCheckout() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_CHECKOUT;
    }

    public static String getCheckoutSubmit() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_CHECKOUT_SUBMIT;
    }

    public static String getOrderSubmit() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ORDER_SUBMIT;
    }

    public static String getShoppingCount() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_SHOPPING_COUNT;
    }

    public static String getUserInfo() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_USERINFO;
    }

    public static String getHome() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_HOME_INDEX;
    }

    public static String getLottery() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_LOTTERY_INDEX;
    }

    public static String getHomeActivityTypePhoto() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_HOME_ACTIVITY_TYPE;
    }

    public static String getComboList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_COMBO_LIST;
    }

    public static String getAddShopping() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ADD_SHOPPING;
    }

    public static String getMutiAddShopping() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MUTI_ADD_SHOPPING;
    }

    public static String getAddressInfo() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ADDRESSINFO_LIST;
    }


    public static String getDelAddressInfo() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ADDRESSINFO_DEL;
    }

    public static String getDeleteCart() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_DELETE_CART;
    }

    public static String getEditConsumption() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_EDIT_CONSUMPTION;
    }

    public static String getRepairList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_REPAIR_LIST;
    }

    public static String getRepairView() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_REPAIR_VIEW;
    }

    public static String getCheckFcode() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_FCODE_CHECK;
    }

    public static String getActivity() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ACTIVITY;
    }

    /**
     * The only getter on the mobile-site base, so it follows that base's test/formal choice rather
     * than the API root.
     */
    public static String getCheckVCode() {
        return URL_XIAOMI_M + DIRECTORY_CHECKCODE;
    }

    public static String getMiPhoneDetail() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_XIAOMI_VIEW;
    }

    public static String getValidateCoupon() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_VALIDATE_COUPON;
    }

    public static String getUserCoupon() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_USER_COUPON;
    }

    public static String getOrderCoupon() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ORDER_COUPON;
    }

    public static String getLuckyShake() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_LUCKY_SHAKE;
    }

    public static String getEditAddressInfo() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ADDRESSINFO_EDIT;
    }

    public static String getAddAddressInfo() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ADDRESSINFO_ADD;
    }

    public static String getAdaptPhoneInfo() {
        return URL_XIAOMI_SHOPAPI_PRODUCT + DIRECTORY_ADAPT_PHONE_LIST;
    }

    public static String getDefenseCheckCode() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_DEFENSE_HACKER_CHECKCODE;
    }

    public static String getServiceTokens() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_SERVICE_TOKENS;
    }

    public static String getShakeCup() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_SHAKE_CUP;
    }

    public static String getShakeMyHistory() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_SHAKE_MY_HISTORY;
    }

    public static String getRemindCount() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_USER_REMIND;
    }

    public static String getStationProvinceList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_STATION_PROVINCE_LIST;
    }

    public static String getStationDetailInProvince() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_STATION_DETAIL;
    }

    public static String getMiHomeCityList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_CITY_LIST;
    }

    public static String getMiHomeDetail() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_DETAIL;
    }

    public static String getReserveList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_RESERVE_LIST;
    }

    public static String getReserveInfo() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_RESERVE_INFO;
    }

    public static String getMihomeReserveList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_MIHOME_RESERVE_LIST;
    }

    public static String getMihomeTimeList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_TIME_LIST;
    }

    public static String getMihomeCreateReserve() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_CREATE_RESERVE;
    }

    public static String getRepairProgress() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_REPAIR_PROGRESS;
    }

    public static String getMiPhoneSalesRecord() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIPHONE_SALES_RECORD;
    }

    public static String getEditOrder() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ORDER_EDIT;
    }

    public static String getSendMessage() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_SEND_MESSAGE;
    }

    public static String getCheckMessageCode() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_CHECK_MESSAGE_CODE;
    }

    public static String getCancelReserve() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_CANCELRESERVE;
    }

    public static String getUserPush() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_GET_PUSH;
    }

    public static String getMihomeSignin() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_SIGNIN;
    }

    public static String getMihomeSignInfo() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_SIGNIN_INFO;
    }

    public static String getRechargeProductList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_RECHAREGE_PRODUCTLIST;
    }

    public static String getRechargeMobliePre() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_RECHAREGE_MOBILEPRE;
    }

    public static String getRechargeMoblieDo() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_RECHAREGE_MOBILEDO;
    }

    public static String getShowChatList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_SHOW_CHAT;
    }

    public static String getSearchProduct() {
        return URL_XIAOMI_SHOPAPI_PRODUCT + DIRECTORY_SEARCHPRODUCT;
    }

    public static String getSaleOutReg() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_USER_SALE_OUT_REG;
    }

    public static String getCommentList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_COMMENT_LIST;
    }

    public static String getCommentDetail() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_COMMENT_DETAIL;
    }

    public static String getCommentTotal() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_COMMENT_TOTAL;
    }

    public static String getCommentGoodsList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_COMMENT_GOODS_LIST;
    }

    public static String getCommentAdd(){
    	return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_COMMENT_ADD;
    }

    public static String getOrderExpress() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ORDER_EXPRESS;
    }

    public static void setLoginCookies(Context mAppContext) {
    }

    private static void setWebRequiredServiceTokens(Context mAppContext) {
    }

    //按域名逐个设置serviceToken cookie
    private static void setServiceTokenCookies(Context mAppContext, Map<String, ExtendedAuthToken> serviceTokens) {
        // A null map sets nothing. Otherwise each entry's key is the cookie domain and its
        // authToken, URL-encoded, is the serviceToken value, with one cookie write and one sync
        // per entry.
        if (serviceTokens != null) {
            for (Map.Entry<String, ExtendedAuthToken> entry : serviceTokens
                    .entrySet()) {
                setCookie(mAppContext, Parameters.Keys.SERVICE_TOKEN,
                        URLEncoder.encode(entry.getValue().authToken),
                        entry.getKey());
            }
        }
    }

    //移除用到的cookie
    public static void removeLoginCookies(Context mAppContext) {
        // Order matters: session sweep, explicit token removal, sync, then re-adding the platform
        // cookie.
        LogUtil.d(TAG, "remove login cookie");
        // 移除会话cookie session
        CookieManager.getInstance().removeSessionCookie();
        // Explicitly clears serviceToken on DOMAIN_T_HD after the session sweep, by overwriting it
        // through removeCookie.
        removeCookie(mAppContext, Parameters.Keys.SERVICE_TOKEN, DOMAIN_T_HD);
        CookieSyncManager.getInstance().sync();
        // Runs last because setCookie writes the platform cookie without an expiry, which makes it
        // a session cookie that the sweep above removes; this call puts it back on the base
        // domain.
        initSettingCookies(mAppContext);
    }

    /**
     * Convenience form that always targets DOMAIN_BASE; initSettingCookies uses it.
     */
    private static void setCookie(Context mAppContext, String name, String value) {
        setCookie(mAppContext, name, value, DOMAIN_BASE);
    }

    /**
     * Public overload for any domain. It writes one cookie and syncs at once, so the cookie is
     * flushed before the method returns.
     */
    public static void setCookie(Context mAppContext, String name, String value,
                                 String domain) {
        // createInstance must run before CookieSyncManager.getInstance, which throws
        // IllegalStateException otherwise; on later calls it returns the existing instance.
        CookieSyncManager.createInstance(mAppContext);
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            // For example, name "a", value "b" and domain "d" give "a=b; domain=d". With no
            // expires or max-age attribute the cookie lasts only for the session. The value is
            // stored as given, so callers encode it first, as setServiceTokenCookies does.
            String cookie = name + "=" + value + "; domain=" + domain;

            // The domain string also serves as the URL argument to CookieManager.setCookie.
            cookieManager.setCookie(domain, cookie);
            LogUtil.d(TAG, "set Cookie: " + domain);
            // Syncs immediately instead of waiting for the sync manager's periodic flush.
            CookieSyncManager.getInstance().sync();
        }
    }

    private static void removeCookie(Context mAppContext, String name, String domain) {
        LogUtil.d(TAG, "remove Cookie: " + domain + ": " + name);
        // CookieManager is fetched first, but createInstance still runs before any sync below
        // needs the sync manager.
        CookieManager manager = CookieManager.getInstance();
        CookieSyncManager.createInstance(mAppContext);
        // Null when no cookie is stored for the domain; in that case the method does nothing.
        final String cookies = manager.getCookie(domain);
        if (cookies != null) {
            // For example, "Android_native=platform; serviceToken=abc" splits into
            // "Android_native=platform" and " serviceToken=abc", and only the second matches the
            // name "serviceToken".
            final String[] pairs = cookies.split(";");
            for (String s : pairs) {
                final String[] nameValue = s.split("=");
                // Skips fragments without a value. String.split drops trailing empty strings, so
                // an already-emptied "serviceToken=" yields one element and is skipped as well.
                if (nameValue.length < 2)
                    continue;
                // The name is trimmed because the header separates pairs with "; ". Every matching
                // pair triggers its own overwrite and sync.
                if (TextUtils.equals(nameValue[0].trim(), name)) {
                    // Overwrites the cookie for the same domain with an empty value and an expires
                    // attribute of -1.
                    manager.setCookie(domain, name + "=" + ";domain=" + domain
                            + ";expires=-1");
                    CookieSyncManager.getInstance().sync();
                }
            }
        }
    }

    /**
     * Writes the platform cookie, Keys.COOKIE_NAME_PLATFORM = Values.COOKIE_VALUE_PLATFROM, on the
     * base domain. removeLoginCookies calls it again after clearing session cookies.
     */
    public static void initSettingCookies(Context context) {
        setCookie(context, Parameters.Keys.COOKIE_NAME_PLATFORM,
                Parameters.Values.COOKIE_VALUE_PLATFROM);
    }
}
