package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the shop's servers while the app runs here: the shop API
 * (app.shopapi.shop.example/v2/..., shop-api.example/v2/box/..., m.shop.example/checkcode.php),
 * the statistics collectors (tracking.example/tracks, stat.example/stat.php, .../v2/dot/action)
 * and the image host (img.shop.example). stubs/hosts maps those names to 127.0.0.1, where this
 * server listens on port 80 (system property shopstub.port to change it).
 * <p>
 * Answers are computed from stubs/catalog.json (system property shopstub.catalog) and from the
 * state the app changes while the server runs: the carts (one per shop-pickup id, "" for home
 * delivery), addresses, orders, reviews, recharge orders and the statistics uploads. An answer is
 * {"result":"ok","code":0,"data":...}, or {"result":"error","code":1,"description":...} when the
 * request is refused; both with HTTP 200. Sign-in and payment are not rebuilt: there is one
 * anonymous user, and orders and recharge orders stay unpaid (status 1) until cancelled (0).
 */
public class ShopServer {

    private static final Pattern IMAGE_PATH =
            Pattern.compile("/(pic|checkcode)/(.+?)(?:!(-?\\d+)x(-?\\d+)|_TTw(-?\\d+)h(-?\\d+))?\\.png");
    private static final int DEFAULT_IMAGE_SIZE = 400;
    private static final int MAX_IMAGE_SIZE = 2048;

    /** A request the shop refuses; its message is the answer's description. */
    private static class Refused extends RuntimeException {
        Refused(String description) {
            super(description);
        }
    }

    /** One line of a cart. */
    private static class CartLine {
        String itemId;
        JSONObject product;
        int count;
    }

    private final HttpServer mServer;
    private final JSONObject mCatalog;
    private final String mImageHost;
    private final Map<String, JSONObject> mProducts = new LinkedHashMap<String, JSONObject>();
    private final Set<String> mImages = new HashSet<String>();
    private final SecureRandom mRandom = new SecureRandom();

    /** Carts by guest session (the "guest" cookie this server hands out) and pick-up shop. */
    private final Map<String, List<CartLine>> mCarts = new HashMap<String, List<CartLine>>();
    private String mGuest;
    private final Map<String, JSONObject> mAddresses = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> mOrders = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> mReviews = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> mRechargeOrders = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> mCheckCodes = new HashMap<String, String>();
    private String mPendingCheckCode;
    private final List<JSONObject> mUploads = new ArrayList<JSONObject>();
    private int mNextId = 1;

    public ShopServer(int port, File catalog) throws IOException, JSONException {
        mCatalog = new JSONObject(new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8));
        mImageHost = mCatalog.getString("imageHost");
        JSONArray products = mCatalog.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            mProducts.put(product.getString("id"), product);
        }
        JSONArray recharges = mCatalog.getJSONArray("rechargeOrders");
        for (int i = 0; i < recharges.length(); i++) {
            JSONObject order = recharges.getJSONObject(i);
            mRechargeOrders.put(order.getString("order_id"), new JSONObject(order.toString()));
        }
        collectImages(mCatalog);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shopstub");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Server on shopstub.port (80) with shopstub.catalog (stubs/catalog.json). */
    public static ShopServer create() throws IOException, JSONException {
        return new ShopServer(Integer.getInteger("shopstub.port", 80),
                new File(System.getProperty("shopstub.catalog", "stubs/catalog.json")));
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The statistics uploads received so far: url, params and the decoded payload. */
    public synchronized List<JSONObject> getUploads() {
        return new ArrayList<JSONObject>(mUploads);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        create().start();
        System.out.println("shop stand-in listening on 127.0.0.1:" + Integer.getInteger("shopstub.port", 80));
    }

    // ---------------------------------------------------------------- HTTP

    /** The caller's guest session from its cookie; a caller without one is given a new one. */
    private String guest(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("guest=")) {
                    return part.trim().substring(6);
                }
            }
        }
        String guest = Long.toHexString(mRandom.nextLong());
        exchange.getResponseHeaders().add("Set-Cookie", "guest=" + guest + "; Path=/");
        return guest;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            if (host.startsWith("img.")) {
                byte[] png = image(path);
                send(exchange, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
            } else if (host.equals("tracking.example") || host.equals("stat.example")) {
                JSONObject answer = keepUpload(host + path, exchange.getRequestURI().getRawQuery(), params);
                send(exchange, answer == null ? 400 : 200, "application/json; charset=utf-8",
                        String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                String api = path.startsWith("/v2/") ? path.substring(4) : path.substring(1);
                JSONObject answer;
                synchronized (this) {
                    mGuest = guest(exchange);
                    try {
                        answer = answer(api, params, exchange.getRequestURI().getRawQuery());
                    } catch (Refused r) {
                        answer = new JSONObject().put("result", "error").put("code", 1)
                                .put("description", r.getMessage());
                    }
                }
                if (answer == null) {
                    send(exchange, 404, "text/plain", ("no such page: " + host + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8",
                            answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** GET parameters from the query string and POST ones from a form-encoded body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        decodeInto(params, exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            decodeInto(params, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void decodeInto(Map<String, String> params, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // a raw value that is not valid %-encoding is kept as sent
                params.put(name, value);
            }
        }
    }

    // ---------------------------------------------------------------- API

    private JSONObject answer(String api, Map<String, String> p, String rawQuery) throws JSONException {
        switch (api) {
            case "product/phonelist":
                return ok(phoneList("phone"));
            case "product/tvList":
                return ok(phoneList("tv"));
            case "product/boxAccessory":
                return ok(accessories("1".equals(p.get("isBox"))));
            case "product/view":
                return ok(productView(product(require(p, "product_id"))));
            case "xiaomi/view":
                return ok(phoneView(product(require(p, "product_id"))));
            case "box/boxHomeItems":
            case "box/boxMiItems":
                return ok(new JSONObject().put("items", homeItems(api.substring(4))));
            case "box/boxProduct":
                return ok(boxProduct(product(require(p, "product_id"))));
            case "shopping/cartList":
                return ok(cartList(cartKey(p)));
            case "shopping/addCart":
                addToCart(cartKey(p), product(require(p, "product_id")),
                        positive(p.containsKey("consumption") && !p.get("consumption").isEmpty()
                                ? p.get("consumption") : "1", "consumption"));
                return ok(new JSONObject().put("result", true).put("count", count(cartKey(p))));
            case "shopping/multiAddCart":
                return ok(multiAdd(cartKey(p), require(p, "product")));
            case "shopping/delCart":
                cart(cartKey(p)).remove(line(cartKey(p), require(p, "itemId")));
                return ok(new JSONObject().put("result", true).put("count", count(cartKey(p))));
            case "shopping/editConsumption":
                editCount(line(cartKey(p), require(p, "itemId")), positive(require(p, "consumption"), "consumption"));
                return ok(new JSONObject().put("result", true).put("count", count(cartKey(p))));
            case "shopping/count":
                return ok(new JSONObject().put("result", count(cartKey(p))));
            case "order/submit":
                return ok(submitOrder(p));
            case "order/cancel":
                cancel(mOrders, require(p, "order_id"));
                return ok(true);
            case "address/add":
                return ok(new JSONObject().put("result", saveAddress(null, p)));
            case "address/save":
                saveAddress(known(mAddresses, require(p, "address_id"), "address"), p);
                return ok(new JSONObject().put("result", 1));
            case "address/del":
                known(mAddresses, require(p, "address_id"), "address");
                mAddresses.remove(p.get("address_id"));
                return ok(new JSONObject().put("result", true));
            case "box/update":
                return checkUpdate(require(p, "requestData"));
            case "checkcode.php":
                if ("get".equals(p.get("type"))) {
                    return ok(new JSONObject().put("url", newCheckCode()));
                }
                checkCode(require(p, "checkcode"));
                return ok(new JSONObject().put("result", true));
            case "checkcode/get":
                return ok(new JSONObject().put("url", newCheckCode()));
            case "mione/checkfcode":
                return ok(fcode(require(p, "fcode")));
            case "activity/control":
                return activity();
            case "activity/index":
                return ok(new JSONObject().put("items", lottery(p.get("nativelist"))));
            case "comment/getGoodsList":
                return ok(new JSONObject().put("goodsList", page(reviewGoods(), p)));
            case "comment/add":
                addReview(p);
                return ok(new JSONObject().put("result", true));
            case "recharge/productList":
                return ok(new JSONObject().put("products", rechargeProducts(p.get("type"))));
            case "recharge/orderList":
                return ok(new JSONObject().put("orders", page(rechargeOrders(), p)));
            case "recharge/orderView":
                return ok(rechargeOrder(known(mRechargeOrders, require(p, "order_id"), "recharge order")));
            case "recharge/cancleOrder":
                cancel(mRechargeOrders, require(p, "order_id"));
                return ok(true);
            case "pay/recharge_securitypay":
                return ok(null).put("security", securityKey(require(p, "order_id")));
            case "bsapi/salesinfo":
                return ok(salesRecord(require(p, "imei"), require(p, "uniquecode")));
            case "mihome/mihomereserveList":
            case "mihome/reserveList":
                return ok(new JSONObject().put("type_list", mCatalog.getJSONObject("serviceTypes"))
                        .put("mihome_list", mihomeNames()));
            case "mihome/timeList":
                return ok(timeList(mihome(require(p, "home_id"))));
            case "mihome/stationList":
                return ok(provinces());
            case "mihome/stationData":
                return ok(stations(require(p, "province")));
            case "dot/action":
                if (keepUpload(api, rawQuery, p) == null) {
                    throw new Refused("missing or unreadable parameter: data");
                }
                return ok(new JSONObject().put("result", true));
            default:
                return null;
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        JSONObject answer = new JSONObject().put("result", "ok").put("code", 0);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static String require(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refused("missing parameter: " + name);
        }
        return value;
    }

    private static int positive(String value, String name) {
        try {
            int n = Integer.parseInt(value.trim());
            if (n > 0) {
                return n;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refused(name + " must be a positive number");
    }

    private static JSONObject known(Map<String, JSONObject> map, String id, String what) {
        JSONObject o = map.get(id);
        if (o == null) {
            throw new Refused("unknown " + what + ": " + id);
        }
        return o;
    }

    private JSONObject product(String id) {
        return known(mProducts, id, "product");
    }

    private String url(String image) {
        return mImageHost + image + ".png";
    }

    private String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Items of page pageindex (from 1) of pagesize (20) entries. */
    private static JSONArray page(JSONArray all, Map<String, String> p) throws JSONException {
        int index = p.containsKey("pageindex") ? positive(p.get("pageindex"), "pageindex") : 1;
        int size = p.containsKey("pagesize") ? positive(p.get("pagesize"), "pagesize") : 20;
        JSONArray page = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(all.length(), index * size); i++) {
            page.put(all.get(i));
        }
        return page;
    }

    // ---------------------------------------------------------------- catalog

    /** Phones or TVs for the lists: the first product of each family. */
    private JSONArray phoneList(String kind) throws JSONException {
        JSONArray list = new JSONArray();
        Set<String> families = new HashSet<String>();
        for (JSONObject product : mProducts.values()) {
            String family = product.optString("family");
            if (kind.equals(product.getString("kind")) && (family.isEmpty() || families.add(family))) {
                list.put(new JSONObject().put("product_id", product.getString("id"))
                        .put("product_name", product.getString("name"))
                        .put("describe", product.optString("describe"))
                        .put("describe_two", product.optString("describe_two"))
                        .put("price", product.getString("price"))
                        .put("market_price", product.optString("market_price"))
                        .put("is_cos", product.optInt("stock") <= 0)
                        .put("buy_limit", buyLimit(product))
                        .put("image_url", url(firstPhoto(product))));
            }
        }
        return list;
    }

    private JSONObject accessories(boolean boxOnly) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject product : mProducts.values()) {
            if ("accessory".equals(product.getString("kind")) && (!boxOnly || product.optBoolean("for_box"))) {
                items.put(new JSONObject().put("image_url", url(firstPhoto(product)))
                        .put("product", new JSONObject().put("product_id", product.getString("id"))
                                .put("product_name", product.getString("name"))));
            }
        }
        return new JSONObject().put("items", items);
    }

    private static String firstPhoto(JSONObject product) throws JSONException {
        return product.getJSONArray("photos").getJSONObject(0).getString("img");
    }

    /** How many of the product one cart may hold: its buy limit, at most its stock. */
    private static int buyLimit(JSONObject product) {
        return Math.max(0, Math.min(product.optInt("buy_limit"), product.optInt("stock")));
    }

    private JSONObject productView(JSONObject product) throws JSONException {
        JSONArray photos = new JSONArray();
        JSONArray list = product.getJSONArray("photos");
        for (int i = 0; i < list.length(); i++) {
            photos.put(new JSONObject().put("img", url(list.getJSONObject(i).getString("img"))));
        }
        return new JSONObject().put("product_id", product.getString("id"))
                .put("product_name", product.getString("name"))
                .put("price", product.getString("price"))
                .put("has_product", product.optInt("stock") > 0)
                .put("is_choice_combo", product.optBoolean("combo"))
                .put("box_img", url(firstPhoto(product)))
                .put("photos", photos)
                .put("style", styles(product));
    }

    /**
     * One group per attribute of the product: each value points at the family member that has it
     * together with this product's other attributes; a value no such member has is left out.
     */
    private JSONArray styles(JSONObject product) throws JSONException {
        JSONArray styles = new JSONArray();
        JSONArray attrs = product.getJSONArray("attrs");
        for (int a = 0; a < attrs.length(); a++) {
            String title = attrs.getJSONArray(a).getString(0);
            JSONArray options = new JSONArray();
            for (JSONObject member : mProducts.values()) {
                boolean sameOthers = member.optString("family").equals(product.optString("family"));
                for (int o = 0; o < attrs.length() && sameOthers; o++) {
                    String other = attrs.getJSONArray(o).getString(0);
                    sameOthers = other.equals(title) || attr(member, other).equals(attr(product, other));
                }
                if (sameOthers) {
                    options.put(new JSONObject().put("name", attr(member, title))
                            .put("product_id", member.getString("id")));
                }
            }
            styles.put(new JSONObject().put("title", title).put("options", options));
        }
        return styles;
    }

    private static String attr(JSONObject product, String title) throws JSONException {
        JSONArray attrs = product.getJSONArray("attrs");
        for (int i = 0; i < attrs.length(); i++) {
            if (attrs.getJSONArray(i).getString(0).equals(title)) {
                return attrs.getJSONArray(i).getString(1);
            }
        }
        return "";
    }

    private JSONObject phoneView(JSONObject product) throws JSONException {
        JSONArray features = new JSONArray();
        JSONArray list = product.getJSONArray("features");
        for (int i = 0; i < list.length(); i++) {
            features.put(new JSONObject().put("title", list.getJSONObject(i).getString("title"))
                    .put("img", url(list.getJSONObject(i).getString("img"))));
        }
        JSONArray media = new JSONArray();
        list = product.getJSONArray("videos");
        for (int i = 0; i < list.length(); i++) {
            media.put(new JSONObject().put("img", url(list.getJSONObject(i).getString("img")))
                    .put("url", list.getJSONObject(i).getString("url"))
                    .put("text", list.getJSONObject(i).getString("title")));
        }
        JSONArray pictures = new JSONArray();
        list = product.getJSONArray("photos");
        for (int i = 0; i < list.length(); i++) {
            pictures.put(new JSONObject().put("title", list.getJSONObject(i).getString("title"))
                    .put("img", url(list.getJSONObject(i).getString("img"))));
        }
        return new JSONObject().put("features", features).put("media", media).put("pictures", pictures)
                .put("sales_data", new JSONObject().put("describe", product.optString("describe"))
                        .put("describe_two", product.optString("describe_two"))
                        .put("purchase_type", product.optString("purchase_type")));
    }

    private JSONArray homeItems(String tab) throws JSONException {
        JSONArray items = new JSONArray();
        JSONArray list = mCatalog.getJSONObject("home").getJSONArray(tab);
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            items.put(new JSONObject().put("product_id", product(item.getString("product_id")).getString("id"))
                    .put("img", url(item.getString("img"))));
        }
        return items;
    }

    /** The box's product screen; a product marked "qr" offers its QR code there instead of the cart. */
    private JSONObject boxProduct(JSONObject product) throws JSONException {
        JSONArray imgs = new JSONArray();
        JSONArray photos = product.getJSONArray("photos");
        for (int i = 0; i < photos.length(); i++) {
            imgs.put(new JSONObject().put("img", url(photos.getJSONObject(i).getString("img"))));
        }
        JSONArray videos = new JSONArray();
        JSONArray list = product.getJSONArray("videos");
        for (int i = 0; i < list.length(); i++) {
            videos.put(new JSONObject().put("img", url(list.getJSONObject(i).getString("img")))
                    .put("url", list.getJSONObject(i).getString("url"))
                    .put("title", list.getJSONObject(i).getString("title")));
        }
        return new JSONObject().put("product_id", product.getString("id"))
                .put("name", product.getString("name"))
                .put("info", product.optString("info"))
                .put("price", product.getString("price"))
                .put("qr", product.optBoolean("qr") ? "http://m.shop.example/index.html#ac=product&op=view&product_id="
                        + product.getString("id") : "")
                .put("is_out_of_stock", product.optInt("stock") <= 0)
                .put("img", imgs)
                .put("videos", videos);
    }

    // ---------------------------------------------------------------- cart

    /** The cart a request means: a shop-pickup id names that shop's cart, none the home one. */
    private String cartKey(Map<String, String> p) throws JSONException {
        String id = p.get("client_mihome_id");
        if (id == null || id.isEmpty() || id.equals("client_mihome_id_null")) {
            return "";
        }
        mihome(id);
        return id;
    }

    private List<CartLine> cart(String key) {
        List<CartLine> cart = mCarts.get(mGuest + "|" + key);
        if (cart == null) {
            cart = new ArrayList<CartLine>();
            mCarts.put(mGuest + "|" + key, cart);
        }
        return cart;
    }

    private CartLine line(String key, String itemId) {
        for (CartLine line : cart(key)) {
            if (line.itemId.equals(itemId)) {
                return line;
            }
        }
        throw new Refused("no such item in the cart: " + itemId);
    }

    private int count(String key) {
        int count = 0;
        for (CartLine line : cart(key)) {
            count += line.count;
        }
        return count;
    }

    private BigDecimal total(List<CartLine> lines) throws JSONException {
        BigDecimal total = BigDecimal.ZERO;
        for (CartLine line : lines) {
            total = total.add(new BigDecimal(line.product.getString("price")).multiply(BigDecimal.valueOf(line.count)));
        }
        return total;
    }

    private static String money(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }

    private void addToCart(String key, JSONObject product, int quantity) throws JSONException {
        CartLine line = null;
        for (CartLine l : cart(key)) {
            if (l.product == product) {
                line = l;
            }
        }
        if (product.optInt("stock") <= 0) {
            throw new Refused(product.getString("name") + " is sold out");
        }
        int count = (line == null ? 0 : line.count) + quantity;
        if (count > buyLimit(product)) {
            throw new Refused("at most " + buyLimit(product) + " of " + product.getString("name") + " per order");
        }
        if (line == null) {
            line = new CartLine();
            line.itemId = "item" + mNextId++;
            line.product = product;
            cart(key).add(line);
        }
        line.count = count;
    }

    /** Adds one of each product of a comma-separated id list; all or none. */
    private JSONObject multiAdd(String key, String productIds) throws JSONException {
        List<CartLine> saved = new ArrayList<CartLine>();
        Map<CartLine, Integer> counts = new HashMap<CartLine, Integer>();
        for (CartLine line : cart(key)) {
            saved.add(line);
            counts.put(line, line.count);
        }
        try {
            for (String id : productIds.split(",")) {
                addToCart(key, product(id.trim()), 1);
            }
        } catch (Refused r) {
            cart(key).clear();
            cart(key).addAll(saved);
            for (CartLine line : saved) {
                line.count = counts.get(line);
            }
            throw r;
        }
        return new JSONObject().put("result", true).put("count", count(key));
    }

    private void editCount(CartLine line, int count) throws JSONException {
        if (count > buyLimit(line.product)) {
            throw new Refused("at most " + buyLimit(line.product) + " of " + line.product.getString("name") + " per order");
        }
        line.count = count;
    }

    private JSONObject cartList(String key) throws JSONException {
        JSONArray items = new JSONArray();
        List<CartLine> cart = cart(key);
        for (CartLine line : cart) {
            items.put(new JSONObject().put("type", 3).put("node", new JSONObject()
                    .put("item_id", line.itemId)
                    .put("title", line.product.getString("name"))
                    .put("price", line.product.getString("price"))
                    .put("count", line.count)
                    .put("photo", url(firstPhoto(line.product)))
                    .put("can_change_num", true)
                    .put("buy_limit", Math.max(buyLimit(line.product), line.count))
                    .put("can_delete", true)));
        }
        BigDecimal total = total(cart);
        JSONArray promotions = mCatalog.getJSONArray("promotions");
        for (int i = 0; i < promotions.length() && !cart.isEmpty(); i++) {
            JSONObject promotion = promotions.getJSONObject(i);
            if (total.compareTo(new BigDecimal(promotion.getString("min_total"))) >= 0) {
                items.put(new JSONObject().put("type", 6)
                        .put("node", new JSONObject().put("info", promotion.getString("info"))));
            }
        }
        return new JSONObject().put("count", count(key)).put("total", money(total)).put("items", items);
    }

    // ---------------------------------------------------------------- orders, addresses

    private JSONObject submitOrder(Map<String, String> p) throws JSONException {
        String key = cartKey(p);
        JSONObject address = key.isEmpty() ? known(mAddresses, require(p, "address_id"), "address") : null;
        List<CartLine> cart = cart(key);
        if (cart.isEmpty()) {
            throw new Refused("the cart is empty");
        }
        JSONArray goods = new JSONArray();
        for (CartLine line : cart) {
            goods.put(new JSONObject().put("product_id", line.product.getString("id"))
                    .put("product_name", line.product.getString("name"))
                    .put("price", line.product.getString("price"))
                    .put("count", line.count));
        }
        String orderId = String.valueOf(1000000 + mNextId++);
        JSONObject order = new JSONObject().put("order_id", orderId)
                .put("status", 1)
                .put("total", money(total(cart)))
                .put("address_id", address == null ? "" : address.getString("address_id"))
                .put("client_mihome_id", key)
                .put("pay_id", p.containsKey("pay_id") ? p.get("pay_id") : "")
                .put("invoice_title", p.containsKey("invoice_title") ? p.get("invoice_title") : "")
                .put("add_time", now())
                .put("goods", goods);
        mOrders.put(orderId, order);
        cart.clear();
        return order;
    }

    /** Cancels an order (or recharge order) that still waits for payment. */
    private static void cancel(Map<String, JSONObject> orders, String orderId) throws JSONException {
        JSONObject order = known(orders, orderId, "order");
        if (order.getInt("status") != 1) {
            throw new Refused("order " + orderId + " can no longer be cancelled");
        }
        order.put("status", 0);
    }

    /** Adds (address null) or updates an address; returns its id. */
    private String saveAddress(JSONObject address, Map<String, String> p) throws JSONException {
        String[] names = {"consignee", "province_id", "city_id", "district_id", "address", "zipcode", "tel"};
        for (String name : names) {
            if (name.endsWith("_id") && "0".equals(p.get(name))) {
                throw new Refused("missing parameter: " + name);
            }
            require(p, name);
        }
        if (address == null) {
            address = new JSONObject().put("address_id", String.valueOf(mNextId++));
            mAddresses.put(address.getString("address_id"), address);
        }
        for (String name : names) {
            address.put(name, p.get(name));
        }
        return address.getString("address_id");
    }

    private JSONObject checkUpdate(String requestData) throws JSONException {
        JSONObject data;
        try {
            data = new JSONObject(requestData).getJSONObject("data");
        } catch (JSONException e) {
            throw new Refused("unreadable parameter: requestData");
        }
        JSONObject app = mCatalog.getJSONObject("app");
        boolean needUpdate = app.getString("package").equals(data.optString("package"))
                && compareVersions(app.getString("version"), data.optString("version")) > 0;
        JSONObject answer = ok(null).put("needUpdate", needUpdate);
        if (needUpdate) {
            answer.put("updateUrl", app.getString("url")).put("version", app.getString("version"))
                    .put("updateType", app.getString("update_type"));
        }
        return answer;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? number(x[i]) : 0;
            int n = i < y.length ? number(y[i]) : 0;
            if (m != n) {
                return m - n;
            }
        }
        return 0;
    }

    private static int number(String s) {
        String digits = s.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Issues a new check code; its picture is served under the returned URL. */
    private String newCheckCode() {
        String token = "cc" + mNextId++;
        mPendingCheckCode = String.format("%04d", mRandom.nextInt(10000));
        mCheckCodes.put(token, mPendingCheckCode);
        mImages.add(token);
        return mImageHost.replace("/pic/", "/checkcode/") + token + ".png";
    }

    private void checkCode(String code) {
        if (mPendingCheckCode == null || !mPendingCheckCode.equalsIgnoreCase(code.trim())) {
            throw new Refused("wrong check code");
        }
        mPendingCheckCode = null;
    }

    private JSONObject fcode(String code) throws JSONException {
        JSONArray fcodes = mCatalog.getJSONArray("fcodes");
        for (int i = 0; i < fcodes.length(); i++) {
            JSONObject fcode = fcodes.getJSONObject(i);
            if (fcode.getString("code").equalsIgnoreCase(code.trim())) {
                JSONArray ids = fcode.getJSONArray("product_ids");
                StringBuilder list = new StringBuilder();
                for (int j = 0; j < ids.length(); j++) {
                    list.append(j == 0 ? "" : ",").append(product(ids.getString(j)).getString("id"));
                }
                return new JSONObject().put("targetGoods", ids).put("product_list", list.toString());
            }
        }
        throw new Refused("invalid F-code: " + code);
    }

    private JSONObject activity() throws JSONException {
        JSONObject activity = mCatalog.optJSONObject("activity");
        JSONObject answer = ok(null).put("status", activity != null);
        if (activity != null) {
            answer.put("url", activity.getString("url")).put("version", activity.getString("version"))
                    .put("type", activity.getString("type"));
        }
        return answer;
    }

    /** Activity entries; one the app can show natively (named in nativelist) comes as type 1. */
    private JSONArray lottery(String nativeList) throws JSONException {
        List<String> natives = new ArrayList<String>();
        for (String name : (nativeList == null ? "" : nativeList).split(",")) {
            natives.add(name.trim());
        }
        JSONArray items = new JSONArray();
        JSONArray list = mCatalog.getJSONArray("lottery");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            boolean isNative = !item.getString("native").isEmpty() && natives.contains(item.getString("native"));
            items.put(new JSONObject().put("item_type", isNative ? 1 : 0)
                    .put("image_url", url(item.getString("img")))
                    .put("url", isNative ? item.getString("native") : item.getString("url")));
        }
        return items;
    }

    // ---------------------------------------------------------------- reviews

    /** The goods of the user's orders that are not cancelled, once each. */
    private JSONArray reviewGoods() throws JSONException {
        JSONArray goods = new JSONArray();
        Set<String> seen = new HashSet<String>();
        for (JSONObject order : mOrders.values()) {
            JSONArray lines = order.getJSONArray("goods");
            for (int i = 0; i < lines.length() && order.getInt("status") != 0; i++) {
                JSONObject product = product(lines.getJSONObject(i).getString("product_id"));
                if (seen.add(product.getString("id"))) {
                    goods.put(new JSONObject().put("goods_id", product.getString("id"))
                            .put("goods_name", product.getString("name"))
                            .put("goods_img", url(firstPhoto(product)))
                            .put("shop_price", Double.parseDouble(product.getString("price")))
                            .put("arrive_time", "")
                            .put("isComment", mReviews.containsKey(product.getString("id")) ? 1 : 0));
                }
            }
        }
        return goods;
    }

    private void addReview(Map<String, String> p) throws JSONException {
        String goodsId = require(p, "goods_id");
        boolean bought = false;
        JSONArray goods = reviewGoods();
        for (int i = 0; i < goods.length(); i++) {
            bought |= goods.getJSONObject(i).getString("goods_id").equals(goodsId);
        }
        if (!bought) {
            throw new Refused("goods " + goodsId + " are not in your orders");
        }
        if (mReviews.containsKey(goodsId)) {
            throw new Refused("goods " + goodsId + " already have your review");
        }
        JSONObject review = new JSONObject().put("goods_id", goodsId).put("add_time", now())
                .put("comment_content", require(p, "comment_content"));
        for (String grade : new String[] {"quality_grade", "service_grade", "deliver_grade"}) {
            int value = positive(require(p, grade), grade);
            if (value > 5) {
                throw new Refused(grade + " must be 1 to 5");
            }
            review.put(grade, value);
        }
        mReviews.put(goodsId, review);
    }

    // ---------------------------------------------------------------- recharge

    private JSONArray rechargeProducts(String type) throws JSONException {
        JSONArray products = new JSONArray();
        JSONArray list = mCatalog.getJSONArray("rechargeProducts");
        for (int i = 0; i < list.length(); i++) {
            if (type == null || type.isEmpty() || type.equals(list.getJSONObject(i).getString("type"))) {
                products.put(list.getJSONObject(i));
            }
        }
        return products;
    }

    private JSONObject rechargeProduct(String id) throws JSONException {
        JSONArray list = mCatalog.getJSONArray("rechargeProducts");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("product_id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        throw new Refused("unknown recharge product: " + id);
    }

    /** Recharge orders, newest first. */
    private JSONArray rechargeOrders() throws JSONException {
        List<JSONObject> orders = new ArrayList<JSONObject>(mRechargeOrders.values());
        orders.sort((a, b) -> b.optString("add_time").compareTo(a.optString("add_time")));
        JSONArray list = new JSONArray();
        for (JSONObject order : orders) {
            list.put(rechargeOrder(order));
        }
        return list;
    }

    private JSONObject rechargeOrder(JSONObject order) throws JSONException {
        JSONObject product = rechargeProduct(order.getString("product_id"));
        return new JSONObject().put("order_id", order.getString("order_id"))
                .put("status", order.getInt("status"))
                .put("telphone", order.getString("telphone"))
                .put("pervalue", product.getString("pervalue"))
                .put("price", product.getString("price"))
                .put("add_time", order.getString("add_time"));
    }

    /** The payment request a payment app would be handed; unsigned, nothing is ever paid. */
    private String securityKey(String orderId) throws JSONException {
        JSONObject order = known(mRechargeOrders, orderId, "recharge order");
        if (order.getInt("status") != 1) {
            throw new Refused("recharge order " + orderId + " does not wait for payment");
        }
        JSONObject product = rechargeProduct(order.getString("product_id"));
        return "out_trade_no=\"" + orderId + "\"&subject=\"recharge " + product.getString("pervalue")
                + " to " + order.getString("telphone") + "\"&total_fee=\"" + product.getString("price")
                + "\"&sign=\"stand-in\"";
    }

    // ---------------------------------------------------------------- service

    private JSONObject salesRecord(String imei, String uniquecode) throws JSONException {
        JSONArray list = mCatalog.getJSONArray("salesRecords");
        for (int i = 0; i < list.length(); i++) {
            JSONObject record = list.getJSONObject(i);
            if (record.getString("imei").equals(imei) && record.getString("uniquecode").equalsIgnoreCase(uniquecode)) {
                return record;
            }
        }
        throw new Refused("no sales record for " + imei);
    }

    private JSONObject mihome(String id) throws JSONException {
        JSONArray list = mCatalog.getJSONArray("mihomes");
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(list.getJSONObject(i).getInt("id")).equals(id)) {
                return list.getJSONObject(i);
            }
        }
        throw new Refused("unknown shop: " + id);
    }

    private JSONObject mihomeNames() throws JSONException {
        JSONObject names = new JSONObject();
        JSONArray list = mCatalog.getJSONArray("mihomes");
        for (int i = 0; i < list.length(); i++) {
            names.put(String.valueOf(list.getJSONObject(i).getInt("id")), list.getJSONObject(i).getString("name"));
        }
        return names;
    }

    /** Today and the next two days: closed days (status 2), or the shop's hours (status 1). */
    private JSONObject timeList(JSONObject mihome) throws JSONException {
        JSONObject days = new JSONObject();
        Calendar day = Calendar.getInstance();
        String nowTime = new SimpleDateFormat("HH:mm").format(day.getTime());
        JSONArray closed = mihome.getJSONArray("closed_weekdays");
        for (int d = 0; d < 3; d++) {
            int weekday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday 1 .. Sunday 7
            boolean isClosed = false;
            for (int i = 0; i < closed.length(); i++) {
                isClosed |= closed.getInt(i) == weekday;
            }
            JSONObject info = new JSONObject();
            if (isClosed) {
                info.put("status", 2).put("desc", "closed");
            } else {
                JSONObject slots = new JSONObject();
                JSONArray hours = mihome.getJSONArray("hours");
                for (int i = 0; i < hours.length(); i++) {
                    boolean passed = d == 0 && hours.getString(i).compareTo(nowTime) <= 0;
                    slots.put(String.valueOf(i), new JSONObject().put("time", hours.getString(i))
                            .put("available", passed ? 0 : 1));
                }
                info.put("status", 1).put("timelist", slots);
            }
            days.put(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), info);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private JSONObject provinces() throws JSONException {
        JSONObject provinces = new JSONObject();
        JSONArray list = mCatalog.getJSONArray("stations");
        for (int i = 0; i < list.length(); i++) {
            provinces.put(list.getJSONObject(i).getString("province"), list.getJSONObject(i).getString("province_cn"));
        }
        return provinces;
    }

    private JSONObject stations(String province) throws JSONException {
        JSONObject stations = new JSONObject();
        JSONArray list = mCatalog.getJSONArray("stations");
        for (int i = 0; i < list.length(); i++) {
            JSONObject station = list.getJSONObject(i);
            if (station.getString("province").equals(province)) {
                stations.put(String.valueOf(stations.length()), new JSONObject().put("city", station.getString("city"))
                        .put("contact", station.getString("contact")).put("address", station.getString("address"))
                        .put("phone", station.getString("phone")));
            }
        }
        if (stations.length() == 0) {
            throw new Refused("unknown province: " + province);
        }
        return stations;
    }

    // ---------------------------------------------------------------- statistics, images

    /**
     * Keeps a statistics upload with its base64 payload ("value" or "data") decoded; null when
     * neither is there or it does not decode to JSON.
     */
    private synchronized JSONObject keepUpload(String url, String rawQuery, Map<String, String> p) throws JSONException {
        JSONObject upload = new JSONObject().put("url", url).put("query", String.valueOf(rawQuery))
                .put("params", new JSONObject(p)).put("time", now());
        String payload = p.containsKey("value") ? p.get("value") : p.get("data");
        if (payload != null && !url.endsWith("stat.php")) {
            try {
                // a '+' sent unencoded arrives as a space
                upload.put("payload", new JSONObject(new String(
                        Base64.getMimeDecoder().decode(payload.replace(' ', '+')), StandardCharsets.UTF_8)));
            } catch (IllegalArgumentException | JSONException e) {
                return null;
            }
        } else if (!url.endsWith("stat.php")) {
            return null;
        }
        mUploads.add(upload);
        return new JSONObject().put("result", "ok").put("code", 0);
    }

    private void collectImages(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            for (Iterator<String> keys = o.keys(); keys.hasNext();) {
                String key = keys.next();
                if (key.equals("img") && o.get(key) instanceof String) {
                    mImages.add(o.getString(key));
                } else {
                    collectImages(o.get(key));
                }
            }
        } else if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                collectImages(((JSONArray) json).get(i));
            }
        }
    }

    /**
     * A plain PNG for an image this server handed out, at the size its URL asks for ("!WxH" or
     * "_TTwWhH" before ".png"); DEFAULT_IMAGE_SIZE where no positive size is given.
     */
    private synchronized byte[] image(String path) throws IOException {
        Matcher m = IMAGE_PATH.matcher(path);
        if (!m.matches() || !mImages.contains(m.group(2))
                || m.group(1).equals("checkcode") != mCheckCodes.containsKey(m.group(2))) {
            return null;
        }
        String w = m.group(3) != null ? m.group(3) : m.group(5);
        String h = m.group(4) != null ? m.group(4) : m.group(6);
        int width = size(w);
        int height = size(h);
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.getHSBColor((m.group(2).hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, width, height);
        g.dispose();
        if (mCheckCodes.containsKey(m.group(2))) {
            // a check code's picture shows its code as a QR code, so a test reads it as a user reads the digits
            try {
                BitMatrix qr = new QRCodeWriter().encode(mCheckCodes.get(m.group(2)), BarcodeFormat.QR_CODE, width, height);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        picture.setRGB(x, y, qr.get(x, y) ? 0 : 0xffffff);
                    }
                }
            } catch (WriterException e) {
                throw new IOException(e);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    private static int size(String value) {
        int size = value == null ? 0 : Integer.parseInt(value);
        return size <= 0 ? DEFAULT_IMAGE_SIZE : Math.min(size, MAX_IMAGE_SIZE);
    }
}
