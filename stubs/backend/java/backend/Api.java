// Stand-in for the app's backend server (app_ctrl/<path>): the endpoints, with users, carts, addresses and orders in memory.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every app_ctrl path the app calls. Replies are JSON objects with a boolean "status"; a refused request
 * gets status false and a "message". The key names are the ones the app's callers read.
 */
final class Api {

    private static final ZoneId ZONE = ZoneId.of("Asia/Kolkata");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ROOT);
    private static final DateTimeFormatter ORDER_DAY = DateTimeFormatter.ofPattern("yyMMdd", Locale.ROOT);
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(?:\\.\\d+)?");

    // ---- state ----

    static final class User {
        int id;
        String name, email, mobile, password, referalCode, token = "";
        int couponsReceived, couponsRedeemed;

        int couponsRemaining() {
            return Math.max(0, couponsReceived - couponsRedeemed);
        }
    }

    static final class CartRow {
        int cartId;
        String productId;
        int count;
    }

    static final class Address {
        int id, userId;
        String location, landmark, details, landmarkDetails, pincode;
        double latitude, longitude;
    }

    static final class Line {
        String productId, name, image;
        BigDecimal rate;
        int qty;
    }

    static final class Order {
        int id, userId, addressId;
        String orderNo, invoice = "", orderDate, deliveryDate;
        String status = "0";
        String paymentStatus, transactionId = "";
        boolean couponUsed;
        int couponsEarned;
        BigDecimal total = BigDecimal.ZERO, deliveryCharge = BigDecimal.ZERO;
        final List<Line> lines = new ArrayList<>();
        // image orders
        boolean image;
        String typeName = "", imageFile = "", storeId = "";
        // status steps
        String approvedAt, assignedAt, dispatchedAt, deliveredAt, cancelledAt;
        String staffName = "", staffMobile = "";
    }

    /** A payment started by `payment` and not yet confirmed by `payment_success`. */
    static final class PendingPayment {
        String orderNo;
        int userId, addressId;
        boolean coupon;
        BigDecimal amount;
        Map<String, Integer> cart;
    }

    private final Catalogue cat;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<Integer, List<CartRow>> carts = new HashMap<>();
    private final Map<Integer, Address> addresses = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<String, PendingPayment> payments = new HashMap<>();
    /** payment order number → the order it became, for a repeated payment_success. */
    private final Map<String, Integer> paidOrders = new HashMap<>();
    private final Map<String, Request.FilePart> uploads = new HashMap<>();
    private int nextUserId = 1, nextCartId = 1, nextAddressId = 1, nextOrderId = 1, nextInvoice = 1, nextPayment = 1;
    private int nextStaff = 0;

    Api(Catalogue cat) {
        this.cat = cat;
    }

    // ---- dispatch ----

    synchronized JSONObject handle(String name, Request r) throws JSONException {
        switch (name) {
            case "mobile_exist": return mobileExist(r);
            case "check_phone_no": return checkPhoneNo(r);
            case "user_register": return userRegister(r);
            case "user_login": return userLogin(r);
            case "userlogout": return userLogout(r);
            case "getProfile": return getProfile(r);
            case "editProfile": return editProfile(r);
            case "get_shop_details": return getShopDetails(r);
            case "getCategories": return getCategories(r);
            case "getSubCategories": return getSubCategories(r);
            case "get_popular_subcategories": return getPopularSubcategories(r);
            case "getProducts": return getProducts(r);
            case "get_all_products": return getAllProducts(r);
            case "getProductsDetails": return getProductsDetails(r);
            case "get_offer_products": return getOfferProducts(r);
            case "get_user_frequent_products": return getUserFrequentProducts(r);
            case "get_shop_list": return getShopList(r);
            case "get_shop_products": return getShopProducts(r);
            case "get_shop_best_offers": return getShopBestOffers(r);
            case "get_notifications": return getNotifications(r);
            case "get_slider_pic": return getSliderPic(r);
            case "getPincode": return getPincode(r);
            case "get_google_api": return getGoogleApi(r);
            case "add_to_cart": return addToCart(r);
            case "update_cart_item": return updateCartItem(r);
            case "remove_cart_item": return removeCartItem(r);
            case "get_cart_list": return getCartList(r);
            case "get_cart_list_number": return getCartListNumber(r);
            case "add_address": return addAddress(r);
            case "edit_address": return editAddress(r);
            case "get_address": return getAddress(r);
            case "get_all_address": return getAllAddress(r);
            case "check_location": return checkLocation(r);
            case "check_address": return checkAddress(r);
            case "get_my_coupons": return getMyCoupons(r);
            case "takeOrder": return takeOrder(r);
            case "payment": return payment(r);
            case "payment_success": return paymentSuccess(r);
            case "getOrders": return getOrders(r);
            case "get_order_status": return getOrderStatus(r);
            case "cancel_order": return cancelOrder(r, false);
            case "order_image": return orderImage(r);
            case "get_image_orders": return getImageOrders(r);
            case "image_cancel_order": return cancelOrder(r, true);
            case "get_order_type": return getOrderType(r);
            case "get_stores": return getStores(r);
            default: return fail("Unknown path: " + name);
        }
    }

    // ---- helpers ----

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", true);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", false).put("message", message);
    }

    /** A refusal for the order endpoints, whose callers toast "Message" (capital M). */
    private static JSONObject orderFail(String message) throws JSONException {
        return fail(message).put("Message", message);
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return LocalDateTime.now(ZONE).format(DATE_TIME);
    }

    /** The first number in the text ("10.19", or "lat/lng: (10.19" from a map tap), or null. */
    private static Double coordinate(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = NUMBER.matcher(text);
        return m.find() ? Double.valueOf(m.group()) : null;
    }

    private static Integer integer(String text) {
        try {
            return text == null ? null : Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 10 digits, an optional +91 / 91 / 0 prefix dropped; null when not a mobile number. */
    private static String mobile(String text) {
        if (text == null) {
            return null;
        }
        String m = text.replaceAll("[\\s-]", "");
        if (m.matches("\\+?91\\d{10}")) {
            m = m.substring(m.length() - 10);
        } else if (m.matches("0\\d{10}")) {
            m = m.substring(1);
        }
        return m.matches("\\d{10}") ? m : null;
    }

    private User user(Request r) {
        Integer id = integer(r.get("user_id"));
        return id == null ? null : users.get(id);
    }

    private User userByMobile(String mob) {
        for (User u : users.values()) {
            if (u.mobile.equals(mob)) {
                return u;
            }
        }
        return null;
    }

    private String url(Request r, String path) {
        return "http://" + r.host + "/" + path;
    }

    private boolean deliverable(double lat, double lon) {
        return cat.servingLocation(lat, lon) != null;
    }

    private boolean deliverable(Address a) {
        return deliverable(a.latitude, a.longitude);
    }

    private List<CartRow> cart(User u) {
        return carts.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    private Address latestAddress(User u) {
        Address last = null;
        for (Address a : addresses.values()) {
            if (a.userId == u.id) {
                last = a;
            }
        }
        return last;
    }

    private String district(User u) {
        if (u == null) {
            return "";
        }
        Address a = latestAddress(u);
        Catalogue.Pincode p = a == null ? null : cat.pincode(a.pincode);
        return p == null ? "" : p.district;
    }

    /** The store's delivery charge for a cart subtotal. */
    private BigDecimal deliveryCharge(BigDecimal subtotal) {
        if (subtotal.signum() <= 0) {
            return BigDecimal.ZERO;
        }
        if (subtotal.compareTo(cat.money("free_delivery_amount")) >= 0) {
            return BigDecimal.ZERO;
        }
        if (subtotal.compareTo(cat.money("purchase_limit")) >= 0) {
            return cat.money("delivery_charge");
        }
        return cat.money("below_purchase_amount_delivery_charge");
    }

    private BigDecimal subtotal(List<CartRow> rows) {
        BigDecimal sum = BigDecimal.ZERO;
        for (CartRow row : rows) {
            Catalogue.Product p = cat.products.get(row.productId);
            sum = sum.add(p.sellingPrice.multiply(BigDecimal.valueOf(row.count)));
        }
        return sum;
    }

    private static Map<String, Integer> counts(List<CartRow> rows) {
        Map<String, Integer> m = new LinkedHashMap<>();
        for (CartRow row : rows) {
            m.merge(row.productId, row.count, Integer::sum);
        }
        return m;
    }

    // ---- catalogue items, with the key names each caller reads ----

    private static JSONObject productItem(Catalogue.Product p) throws JSONException {
        return new JSONObject()
                .put("product_id", p.id)
                .put("vendor_name", p.vendorName)
                .put("product_name", p.name)
                .put("malayalam_name", p.malayalamName)
                .put("stock", p.stock)
                .put("originalprice", money(p.originalPrice))
                .put("sellingprice", money(p.sellingPrice))
                .put("product_image", p.image);
    }

    private static JSONObject offerItem(Catalogue.Product p) throws JSONException {
        return productItem(p).put("offer_price", money(p.saving()));
    }

    private static JSONObject searchItem(Catalogue.Product p) throws JSONException {
        return new JSONObject()
                .put("product_id", p.id)
                .put("name", p.name)
                .put("malayalam_name", p.malayalamName)
                .put("stock", p.stock)
                .put("vendor_name", p.vendorName)
                .put("originalprice", money(p.originalPrice))
                .put("sellingprice", money(p.sellingPrice))
                .put("image", p.image);
    }

    private static JSONObject frequentItem(Catalogue.Product p) throws JSONException {
        return new JSONObject()
                .put("product_id", p.id)
                .put("product_name", p.name)
                .put("malayalam_name", p.malayalamName)
                .put("originalprice", money(p.originalPrice))
                .put("sellingprice", money(p.sellingPrice))
                .put("product_image", p.image)
                .put("offer", p.offerPercent())
                .put("stock", p.stock);
    }

    private static JSONObject subcategoryItem(Catalogue.Subcategory s) throws JSONException {
        return new JSONObject()
                .put("subcategory_id", s.id)
                .put("subcategory_name", s.name)
                .put("subcategory_image", s.image);
    }

    private int bestOfferPercent(String shopId) {
        int best = 0;
        for (Catalogue.Product p : cat.products.values()) {
            if (p.offer && p.shopId.equals(shopId)) {
                best = Math.max(best, p.offerPercent());
            }
        }
        return best;
    }

    // ---- sign in ----

    private JSONObject mobileExist(Request r) throws JSONException {
        String mob = mobile(r.get("mob"));
        if (mob == null) {
            return fail("Enter a valid 10 digit mobile number");
        }
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(mob, otp);
        System.out.println("[backend] SMS to " + mob + ": your OTP is " + otp);
        boolean registered = userByMobile(mob) != null;
        JSONObject reply = new JSONObject().put("status", registered)
                .put("message", registered ? "OTP sent to " + mob : "Mobile number not registered, OTP sent to " + mob);
        // RegisterActivity fills in the number only when the reply for a new number carries the OTP.
        return registered ? reply : reply.put("otp", otp);
    }

    String otpFor(String mob) {
        String m = mobile(mob);
        synchronized (this) {
            return m == null ? null : otps.get(m);
        }
    }

    private JSONObject checkPhoneNo(Request r) throws JSONException {
        String mob = mobile(r.get("phone_no"));
        if (mob == null) {
            return fail("Enter a valid 10 digit mobile number");
        }
        if (userByMobile(mob) != null) {
            return fail("Mobile number already registered");
        }
        return ok().put("message", "Mobile number available");
    }

    private JSONObject userRegister(Request r) throws JSONException {
        String name = r.text("name");
        String email = r.text("email");
        String mob = mobile(r.get("mob"));
        String password = r.get("password") == null ? "" : r.get("password");
        String referral = r.text("referal_code");
        String otp = r.text("otp");
        if (name.isEmpty()) {
            return fail("Enter your name");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("Enter a valid email address");
        }
        if (mob == null) {
            return fail("Enter a valid 10 digit mobile number");
        }
        if (password.isEmpty()) {
            return fail("Enter a password");
        }
        if (userByMobile(mob) != null) {
            return fail("Mobile number already registered");
        }
        String issued = otps.get(mob);
        if (issued == null || !issued.equals(otp)) {
            return fail("Invalid OTP");
        }
        User referrer = null;
        if (!referral.isEmpty() && !referral.equals("0")) {
            for (User u : users.values()) {
                if (u.referalCode.equalsIgnoreCase(referral)) {
                    referrer = u;
                }
            }
            if (referrer == null) {
                return fail("Invalid referral code");
            }
        }
        otps.remove(mob);
        User u = new User();
        u.id = nextUserId++;
        u.name = name;
        u.email = email;
        u.mobile = mob;
        u.password = password;
        u.referalCode = "LS" + (1000 + u.id);
        u.token = r.text("token");
        users.put(u.id, u);
        if (referrer != null) {
            referrer.couponsReceived += cat.referralCoupons;
        }
        return ok().put("user_id", u.id).put("username", u.name).put("mobile", u.mobile)
                .put("referal_code", u.referalCode).put("message", "Registered successfully");
    }

    private JSONObject userLogin(Request r) throws JSONException {
        String mob = mobile(r.get("mob"));
        if (mob == null) {
            return fail("Enter a valid 10 digit mobile number");
        }
        User u = userByMobile(mob);
        if (u == null) {
            return fail("Mobile number not registered");
        }
        String otp = r.text("otp");
        String password = r.get("password") == null ? "" : r.get("password");
        boolean byOtp = !otp.isEmpty() && otp.equals(otps.get(mob));
        boolean byPassword = !password.isEmpty() && password.equals(u.password);
        if (!byOtp && !byPassword) {
            return fail(otp.isEmpty() ? "Wrong password" : "Wrong OTP");
        }
        if (byOtp) {
            otps.remove(mob);
        }
        if (!r.text("token").isEmpty()) {
            u.token = r.text("token");
        }
        return ok().put("user_id", u.id).put("user_name", u.name).put("mobile", u.mobile)
                .put("referal_code", u.referalCode).put("message", "Logged in");
    }

    private JSONObject userLogout(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Not signed in");
        }
        u.token = "";
        return ok().put("message", "Logged out");
    }

    // ---- profile ----

    private JSONObject getProfile(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in");
        }
        Address a = latestAddress(u);
        JSONObject d = new JSONObject()
                .put("username", u.name)
                .put("useremail", u.email)
                .put("userphone", u.mobile)
                .put("contactname", u.name)
                .put("contactnumber", u.mobile)
                .put("address_details", a == null ? "" : a.details)
                .put("area", a == null ? "" : a.location)
                .put("landmark", a == null ? "" : a.landmarkDetails)
                .put("district", district(u))
                .put("referal_code", u.referalCode)
                .put("pincode", a == null ? "" : a.pincode);
        return ok().put("details", d);
    }

    private JSONObject editProfile(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in");
        }
        String name = r.text("name");
        String email = r.text("email");
        String phone = mobile(r.get("phone"));
        if (name.isEmpty()) {
            return fail("Enter your name");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("Enter a valid email address");
        }
        if (phone == null) {
            return fail("Enter a valid 10 digit mobile number");
        }
        User other = userByMobile(phone);
        if (other != null && other != u) {
            return fail("Mobile number already registered");
        }
        if (name.equals(u.name) && email.equals(u.email) && phone.equals(u.mobile)) {
            return fail("Nothing changed");
        }
        u.name = name;
        u.email = email;
        u.mobile = phone;
        return ok().put("message", "Profile updated");
    }

    // ---- store and catalogue ----

    private JSONObject getShopDetails(Request r) throws JSONException {
        Double lat = coordinate(r.get("latitude"));
        Double lon = coordinate(r.get("longitude"));
        boolean served = lat == null || lon == null || deliverable(lat, lon) || deliverable(lon, lat);
        if (!served) {
            StringBuilder names = new StringBuilder();
            for (Catalogue.Place p : cat.deliveryLocations) {
                names.append(names.length() == 0 ? "" : ", ").append(p.name);
            }
            Catalogue.Place near = cat.nearestPlace(lat, lon);
            return fail("Sorry, we do not deliver to your location yet")
                    .put("available_locations", names.toString())
                    .put("city", near == null ? "" : near.name);
        }
        JSONObject d = new JSONObject();
        for (Map.Entry<String, String> e : cat.store.entrySet()) {
            String v = e.getValue();
            if (e.getKey().startsWith("shop_image") && !v.startsWith("http")) {
                v = url(r, v);
            }
            d.put(e.getKey(), v);
        }
        return ok().put("shop_details", d);
    }

    private JSONObject getCategories(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (Catalogue.Category c : cat.categories.values()) {
            list.put(new JSONObject().put("category_id", c.id).put("category_name", c.name)
                    .put("category_image", c.image));
        }
        if (list.length() == 0) {
            return fail("No categories");
        }
        return ok().put("categoryList", list);
    }

    private JSONObject getSubCategories(Request r) throws JSONException {
        String categoryId = r.text("category_id");
        if (!cat.categories.containsKey(categoryId)) {
            return fail("Unknown category");
        }
        String storeId = r.text("store_id");
        JSONArray list = new JSONArray();
        for (Catalogue.Subcategory s : cat.subcategories.values()) {
            if (s.categoryId.equals(categoryId) && (storeId.isEmpty() || s.shopId.equals(storeId))) {
                list.put(subcategoryItem(s));
            }
        }
        if (list.length() == 0) {
            return fail("No subcategories in this category");
        }
        return ok().put("subcategoryList", list);
    }

    /** Subcategories by the quantity ordered from them by everyone, most first. */
    private JSONObject getPopularSubcategories(Request r) throws JSONException {
        Map<String, Integer> ordered = new HashMap<>();
        for (Order o : orders.values()) {
            if (o.image || o.status.equals("2")) {
                continue;
            }
            for (Line l : o.lines) {
                Catalogue.Product p = cat.products.get(l.productId);
                if (p != null) {
                    ordered.merge(p.subcategoryId, l.qty, Integer::sum);
                }
            }
        }
        List<Catalogue.Subcategory> subs = new ArrayList<>();
        for (Catalogue.Subcategory s : cat.subcategories.values()) {
            for (Catalogue.Product p : cat.products.values()) {
                if (p.subcategoryId.equals(s.id)) {
                    subs.add(s);
                    break;
                }
            }
        }
        subs.sort(Comparator.comparing((Catalogue.Subcategory s) -> -ordered.getOrDefault(s.id, 0)));
        JSONArray list = new JSONArray();
        for (int i = 0; i < subs.size() && i < 6; i++) {
            list.put(subcategoryItem(subs.get(i)));
        }
        if (list.length() == 0) {
            return fail("No subcategories");
        }
        return ok().put("subcategoryList", list);
    }

    private JSONObject getProducts(Request r) throws JSONException {
        String subId = r.text("subcategory_id");
        if (!cat.subcategories.containsKey(subId)) {
            return fail("Unknown subcategory");
        }
        String storeId = r.text("store_id");
        JSONArray list = new JSONArray();
        for (Catalogue.Product p : cat.products.values()) {
            if (p.subcategoryId.equals(subId) && (storeId.isEmpty() || p.shopId.equals(storeId))) {
                list.put(productItem(p));
            }
        }
        if (list.length() == 0) {
            return fail("No products in this subcategory");
        }
        return ok().put("productList", list);
    }

    /** Products whose English or Malayalam name contains the query, ignoring case. */
    private JSONObject getAllProducts(Request r) throws JSONException {
        String q = r.text("name").toLowerCase(Locale.ROOT);
        String storeId = r.text("store_id");
        JSONArray list = new JSONArray();
        for (Catalogue.Product p : cat.products.values()) {
            boolean hit = p.name.toLowerCase(Locale.ROOT).contains(q) || p.malayalamName.contains(r.text("name"));
            if (hit && (storeId.isEmpty() || p.shopId.equals(storeId))) {
                list.put(searchItem(p));
            }
        }
        JSONObject reply = new JSONObject().put("status", list.length() > 0).put("products", list);
        if (list.length() == 0) {
            reply.put("message", "No products found");
        }
        return reply;
    }

    private JSONObject getProductsDetails(Request r) throws JSONException {
        Catalogue.Product p = cat.products.get(r.text("product_id"));
        if (p == null) {
            return fail("Unknown product");
        }
        JSONObject item = productItem(p).put("cart_id", "").put("cart_count", 0);
        User u = user(r);
        if (u != null) {
            for (CartRow row : cart(u)) {
                if (row.productId.equals(p.id)) {
                    item.put("cart_id", String.valueOf(row.cartId)).put("cart_count", row.count);
                }
            }
        }
        return ok().put("product", item);
    }

    private JSONObject getOfferProducts(Request r) throws JSONException {
        String categoryId = r.text("category_id");
        String storeId = r.text("store_id");
        JSONArray list = new JSONArray();
        for (Catalogue.Product p : cat.products.values()) {
            if (p.offer && (categoryId.isEmpty() || categoryId.equals(cat.categoryOf(p)))
                    && (storeId.isEmpty() || p.shopId.equals(storeId))) {
                list.put(offerItem(p));
            }
        }
        if (list.length() == 0) {
            return fail("No offers right now");
        }
        return ok().put("productList", list);
    }

    /** The products this user has ordered most, by quantity over orders not cancelled. */
    private JSONObject getUserFrequentProducts(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in");
        }
        Map<String, Integer> qty = new LinkedHashMap<>();
        for (Order o : orders.values()) {
            if (o.userId != u.id || o.image || o.status.equals("2")) {
                continue;
            }
            for (Line l : o.lines) {
                qty.merge(l.productId, l.qty, Integer::sum);
            }
        }
        List<String> ids = new ArrayList<>(qty.keySet());
        ids.sort(Comparator.comparing((String id) -> -qty.get(id)));
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.size() && list.length() < 10; i++) {
            Catalogue.Product p = cat.products.get(ids.get(i));
            if (p != null) {
                list.put(frequentItem(p));
            }
        }
        if (list.length() == 0) {
            return fail("No orders yet");
        }
        return ok().put("productList", list);
    }

    private JSONObject getShopList(Request r) throws JSONException {
        String categoryId = r.text("category_id");
        if (!categoryId.isEmpty() && !cat.categories.containsKey(categoryId)) {
            return fail("Unknown category");
        }
        JSONArray list = new JSONArray();
        for (Catalogue.Shop s : cat.shops.values()) {
            if (categoryId.isEmpty() || s.categories.contains(categoryId)) {
                list.put(new JSONObject()
                        .put("id", s.id)
                        .put("name", s.name)
                        .put("location", s.location)
                        .put("city", s.city)
                        .put("district", s.district)
                        .put("mobile", s.mobile)
                        .put("rating", s.rating)
                        .put("image", s.image.startsWith("http") ? s.image : url(r, s.image))
                        .put("best_offer_percentage", String.valueOf(bestOfferPercent(s.id))));
            }
        }
        return ok().put("shop_list", list);
    }

    private JSONObject getShopProducts(Request r) throws JSONException {
        Catalogue.Shop s = cat.shops.get(r.text("shop_id"));
        if (s == null) {
            return fail("Unknown shop");
        }
        String categoryId = r.text("category_id");
        JSONArray list = new JSONArray();
        for (Catalogue.Product p : cat.products.values()) {
            if (p.shopId.equals(s.id) && (categoryId.isEmpty() || categoryId.equals(cat.categoryOf(p)))) {
                list.put(productItem(p));
            }
        }
        JSONObject reply = new JSONObject().put("status", list.length() > 0).put("shop_name", s.name)
                .put("productList", list);
        if (list.length() == 0) {
            reply.put("message", "No products in this shop");
        }
        return reply;
    }

    private JSONObject getShopBestOffers(Request r) throws JSONException {
        Catalogue.Shop s = cat.shops.get(r.text("shop_id"));
        if (s == null) {
            return fail("Unknown shop");
        }
        List<Catalogue.Product> offers = new ArrayList<>();
        for (Catalogue.Product p : cat.products.values()) {
            if (p.offer && p.shopId.equals(s.id)) {
                offers.add(p);
            }
        }
        offers.sort(Comparator.comparing((Catalogue.Product p) -> -p.offerPercent()));
        JSONArray list = new JSONArray();
        for (Catalogue.Product p : offers) {
            list.put(offerItem(p));
        }
        if (list.length() == 0) {
            return fail("No offers in this shop right now").put("productList", list);
        }
        return ok().put("productList", list);
    }

    private JSONObject getNotifications(Request r) throws JSONException {
        if (cat.announcementText == null || cat.announcementText.isEmpty()) {
            return fail("No announcement");
        }
        return ok().put("data", new JSONObject().put("title", cat.announcementTitle)
                .put("notification", cat.announcementText));
    }

    private JSONObject getSliderPic(Request r) throws JSONException {
        JSONArray slides = new JSONArray();
        for (String[] s : cat.slider) {
            slides.put(new JSONObject().put("pic", s[0].startsWith("http") ? s[0] : url(r, s[0])).put("url", s[1]));
        }
        JSONArray adds = new JSONArray();
        for (String[] a : cat.ads) {
            adds.put(new JSONObject().put("pic", a[0].startsWith("http") ? a[0] : url(r, a[0]))
                    .put("cat_id", a[1]).put("name", a[2]));
        }
        return ok().put("slider_2", slides).put("adds", adds);
    }

    private JSONObject getPincode(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (Catalogue.Pincode p : cat.pincodes) {
            list.put(new JSONObject().put("id", p.id).put("pincode", p.pincode));
        }
        if (list.length() == 0) {
            return fail("No pincodes");
        }
        return ok().put("pincode", list);
    }

    private JSONObject getGoogleApi(Request r) throws JSONException {
        if (cat.googleApiKey == null || cat.googleApiKey.isEmpty()) {
            return fail("Maps not available");
        }
        return ok().put("api_key", cat.googleApiKey);
    }

    // ---- cart ----

    private JSONObject addToCart(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in to add items to the cart");
        }
        Catalogue.Product p = cat.products.get(r.text("product_id"));
        if (p == null) {
            return fail("Unknown product");
        }
        Integer count = integer(r.get("product_count"));
        if (count == null || count < 1) {
            return fail("Invalid quantity");
        }
        List<CartRow> rows = cart(u);
        CartRow row = null;
        for (CartRow c : rows) {
            if (c.productId.equals(p.id)) {
                row = c;
            }
        }
        int total = count + (row == null ? 0 : row.count);
        if (p.stock <= 0) {
            return fail(p.name + " is out of stock");
        }
        if (total > p.stock) {
            return fail("Only " + p.stock + " of " + p.name + " in stock");
        }
        if (row == null) {
            row = new CartRow();
            row.cartId = nextCartId++;
            row.productId = p.id;
            rows.add(row);
        }
        row.count = total;
        return ok().put("cart_id", String.valueOf(row.cartId)).put("cart_count", rows.size())
                .put("product_count", String.valueOf(row.count)).put("message", "Item added to cart");
    }

    private CartRow cartRow(User u, String cartId) {
        Integer id = integer(cartId);
        if (id == null) {
            return null;
        }
        for (CartRow row : cart(u)) {
            if (row.cartId == id) {
                return row;
            }
        }
        return null;
    }

    private JSONObject updateCartItem(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in");
        }
        CartRow row = cartRow(u, r.get("cart_id"));
        if (row == null) {
            return fail("Item is not in your cart");
        }
        Integer count = integer(r.get("count"));
        if (count == null || count < 1) {
            return fail("Invalid quantity");
        }
        Catalogue.Product p = cat.products.get(row.productId);
        if (count > p.stock) {
            return fail("Only " + p.stock + " of " + p.name + " in stock");
        }
        row.count = count;
        return ok().put("cart_count", cart(u).size()).put("product_count", String.valueOf(row.count))
                .put("message", "Quantity updated");
    }

    private JSONObject removeCartItem(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in");
        }
        CartRow row = cartRow(u, r.get("cart_id"));
        if (row == null) {
            return fail("Item is not in your cart");
        }
        cart(u).remove(row);
        return ok().put("cart_count", cart(u).size()).put("message", "Item removed from cart");
    }

    private boolean hasOrders(User u) {
        for (Order o : orders.values()) {
            if (o.userId == u.id) {
                return true;
            }
        }
        return false;
    }

    private JSONObject getCartList(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in");
        }
        List<CartRow> rows = cart(u);
        JSONArray products = new JSONArray();
        for (CartRow row : rows) {
            Catalogue.Product p = cat.products.get(row.productId);
            products.put(new JSONObject()
                    .put("cart_id", String.valueOf(row.cartId))
                    .put("product_id", p.id)
                    .put("product_count", String.valueOf(row.count))
                    .put("product_image", p.image)
                    .put("product_name", p.name)
                    .put("malayalam_name", p.malayalamName)
                    .put("product_price", money(p.sellingPrice.multiply(BigDecimal.valueOf(row.count))))
                    .put("product_unit_price", money(p.sellingPrice))
                    .put("product_stock", p.stock)
                    .put("vendor_name", p.vendorName));
        }
        BigDecimal subtotal = subtotal(rows);
        return ok()
                .put("delivery_charge", deliveryCharge(subtotal).doubleValue())
                .put("products", products)
                .put("first_time", !hasOrders(u))
                .put("sub_total", money(subtotal));
    }

    private JSONObject getCartListNumber(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in").put("cart_count", 0);
        }
        return ok().put("cart_count", cart(u).size());
    }

    // ---- addresses ----

    private JSONObject addAddress(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in");
        }
        String location = r.text("location");
        String details = r.text("address_details");
        String pincode = r.text("pincode");
        Double lat = coordinate(r.get("latitude"));
        Double lon = coordinate(r.get("longitude"));
        if (location.isEmpty()) {
            return fail("Pick a location");
        }
        if (details.isEmpty()) {
            return fail("Enter the house name and street");
        }
        if (pincode.isEmpty()) {
            return fail("Enter the pincode");
        }
        List<Catalogue.Place> named = cat.placesNamed(location);
        if ((lat == null || lon == null) && !named.isEmpty()) {
            // Added without a map (from checkout): the place is found by name, as the device's geocoder finds it.
            lat = named.get(0).latitude;
            lon = named.get(0).longitude;
        }
        if (lat == null || lon == null) {
            return fail("The location has no coordinates");
        }
        Address a = new Address();
        a.id = nextAddressId++;
        a.userId = u.id;
        a.location = location;
        a.landmark = location;
        a.details = details;
        a.landmarkDetails = r.text("landmark_details");
        a.pincode = pincode;
        a.latitude = lat;
        a.longitude = lon;
        addresses.put(a.id, a);
        return ok().put("message", "Address added").put("address_id", String.valueOf(a.id));
    }

    private Address ownAddress(User u, String id) {
        Integer key = integer(id);
        Address a = key == null ? null : addresses.get(key);
        return a != null && a.userId == u.id ? a : null;
    }

    private JSONObject editAddress(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in");
        }
        Address a = ownAddress(u, r.get("address_id"));
        if (a == null) {
            return fail("Unknown address");
        }
        String location = r.text("location");
        String details = r.text("address_details");
        String pincode = r.text("pincode");
        String landmarkDetails = r.text("landmark_details");
        Double lat = coordinate(r.get("latitude"));
        Double lon = coordinate(r.get("longitude"));
        if (location.isEmpty() || details.isEmpty() || pincode.isEmpty() || landmarkDetails.isEmpty()) {
            return fail("Fill in every field");
        }
        if (lat == null || lon == null) {
            return fail("The location has no coordinates");
        }
        if (!deliverable(lat, lon)) {
            return fail("Sorry, we do not deliver to this location");
        }
        a.location = location;
        a.landmark = r.text("location_address").isEmpty() ? location : r.text("location_address");
        a.details = details;
        a.pincode = pincode;
        a.landmarkDetails = landmarkDetails;
        a.latitude = lat;
        a.longitude = lon;
        return ok().put("message", "Address updated");
    }

    private JSONObject addressItem(Address a) throws JSONException {
        return new JSONObject()
                .put("addressid", String.valueOf(a.id))
                .put("location", a.location)
                .put("landmark", a.landmark)
                .put("address_details", a.details)
                .put("landmark_details", a.landmarkDetails)
                .put("pincode", a.pincode)
                .put("latitude", String.valueOf(a.latitude))
                .put("longitude", String.valueOf(a.longitude))
                .put("address_status", deliverable(a));
    }

    private JSONObject getAddress(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in");
        }
        Address a = ownAddress(u, r.get("address_id"));
        if (a == null) {
            return fail("Unknown address");
        }
        return ok().put("address ", new JSONArray().put(addressItem(a)));
    }

    private JSONObject getAllAddress(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in");
        }
        JSONArray list = new JSONArray();
        for (Address a : addresses.values()) {
            if (a.userId == u.id) {
                list.put(addressItem(a));
            }
        }
        if (list.length() == 0) {
            return fail("No address added yet");
        }
        return ok().put("address_list ", list);
    }

    /** Deliverable when the name is (a comma-separated part naming) a delivery location, or within the radius. */
    private JSONObject checkLocation(Request r) throws JSONException {
        String name = r.text("loc_name");
        Catalogue.Place byName = null;
        for (String part : name.split(",")) {
            if (byName == null) {
                byName = cat.locationNamed(part);
            }
        }
        Double lat = coordinate(r.get("latitiude") != null ? r.get("latitiude") : r.get("latitude"));
        Double lon = coordinate(r.get("longitude"));
        Catalogue.Place near = lat == null || lon == null ? null : cat.servingLocation(lat, lon);
        Catalogue.Place place = byName != null ? byName : near;
        if (place == null) {
            return fail("Sorry, we do not deliver to " + (name.isEmpty() ? "this location" : name));
        }
        return ok().put("message", "We deliver to " + place.name).put("location", place.name);
    }

    private JSONObject checkAddress(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("No user to check an address for");
        }
        Address found = null;
        for (Address a : addresses.values()) {
            if (a.userId == u.id && deliverable(a)) {
                found = a;
            }
        }
        if (found == null) {
            return fail("No deliverable address");
        }
        return ok().put("addressid", String.valueOf(found.id));
    }

    // ---- coupons ----

    private JSONObject getMyCoupons(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in");
        }
        JSONObject reply = new JSONObject()
                .put("status", u.couponsReceived > 0)
                .put("received_coupon", u.couponsReceived)
                .put("redeemed_coupon", u.couponsRedeemed)
                .put("remaining_coupon", u.couponsRemaining());
        if (u.couponsReceived > 0) {
            reply.put("message", cat.couponMessage);
        } else {
            reply.put("message", "No coupons yet: orders of Rs " + money(cat.couponEarnMinOrder)
                    + " or more earn one");
        }
        return reply;
    }

    // ---- orders ----

    /** Why the user's cart can't be ordered to this address now, or null when it can. */
    private String orderRefusal(User u, Address a, List<CartRow> rows) {
        if (a == null) {
            return "Please choose an address";
        }
        if (!deliverable(a)) {
            return "Sorry, we do not deliver to this address";
        }
        if (rows.isEmpty()) {
            return "Your cart is empty";
        }
        for (CartRow row : rows) {
            Catalogue.Product p = cat.products.get(row.productId);
            if (row.count > p.stock) {
                return p.stock <= 0 ? p.name + " is out of stock" : "Only " + p.stock + " of " + p.name + " in stock";
            }
        }
        BigDecimal subtotal = subtotal(rows);
        if (subtotal.compareTo(cat.money("purchase_limit")) < 0
                && cat.money("below_purchase_amount_delivery_charge").signum() == 0) {
            return "Minimum order is Rs " + cat.store.get("purchase_limit");
        }
        return null;
    }

    /** The products param of takeOrder, as product id → count; null when it can't be read. */
    private static Map<String, Integer> sentProducts(String json) {
        try {
            JSONArray a = new JSONArray(json);
            Map<String, Integer> m = new LinkedHashMap<>();
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                m.merge(o.getString("product_id"), Integer.parseInt(o.getString("product_count").trim()), Integer::sum);
            }
            return m;
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
    }

    /** Makes an order of the user's cart, empties the cart, takes the stock and settles coupons. */
    private Order placeOrder(User u, Address a, boolean wantsCoupon, String paymentStatus, String transactionId) {
        List<CartRow> rows = cart(u);
        LocalDateTime now = LocalDateTime.now(ZONE);
        Order o = new Order();
        o.id = nextOrderId++;
        o.userId = u.id;
        o.addressId = a.id;
        o.orderNo = "LS" + now.format(ORDER_DAY) + "-" + String.format(Locale.ROOT, "%04d", o.id);
        o.invoice = "INV/" + now.getYear() + "/" + String.format(Locale.ROOT, "%05d", nextInvoice++);
        o.orderDate = now.format(DATE_TIME);
        o.deliveryDate = now.plusDays(cat.deliveryDays).format(DATE_TIME);
        o.paymentStatus = paymentStatus;
        o.transactionId = transactionId == null ? "" : transactionId;
        BigDecimal subtotal = BigDecimal.ZERO;
        int qty = 0;
        for (CartRow row : rows) {
            Catalogue.Product p = cat.products.get(row.productId);
            Line l = new Line();
            l.productId = p.id;
            l.name = p.name;
            l.image = p.image;
            l.rate = p.sellingPrice;
            l.qty = row.count;
            o.lines.add(l);
            p.stock -= row.count;
            subtotal = subtotal.add(p.sellingPrice.multiply(BigDecimal.valueOf(row.count)));
            qty += row.count;
        }
        o.total = subtotal;
        o.deliveryCharge = deliveryCharge(subtotal);
        if (wantsCoupon && o.deliveryCharge.signum() > 0 && u.couponsRemaining() > 0) {
            o.couponUsed = true;
            u.couponsRedeemed++;
        }
        if (subtotal.compareTo(cat.couponEarnMinOrder) >= 0) {
            o.couponsEarned = cat.couponsPerOrder;
            u.couponsReceived += cat.couponsPerOrder;
        }
        rows.clear();
        orders.put(o.id, o);
        return o;
    }

    private JSONObject placedReply(User u, Order o) throws JSONException {
        return ok()
                .put("order_id", o.orderNo)
                .put("email", u.email)
                .put("get_delivery_date", LocalDateTime.parse(o.deliveryDate, DATE_TIME).format(DATE))
                .put("Message", "Order " + o.orderNo + " placed")
                .put("message", "Order placed");
    }

    private JSONObject takeOrder(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return orderFail("Please sign in");
        }
        Address a = ownAddress(u, r.get("address_id"));
        List<CartRow> rows = cart(u);
        String refusal = orderRefusal(u, a, rows);
        if (refusal != null) {
            return orderFail(refusal);
        }
        String sent = r.get("products");
        if (sent != null && !sent.trim().isEmpty()) {
            Map<String, Integer> m = sentProducts(sent);
            if (m == null || !m.equals(counts(rows))) {
                return orderFail("Your cart has changed, please check it again");
            }
        }
        String payment = r.text("payment_status").isEmpty() ? "1" : r.text("payment_status");
        Order o = placeOrder(u, a, "true".equalsIgnoreCase(r.text("coupon_status")), payment, "");
        return placedReply(u, o);
    }

    private JSONObject payment(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return orderFail("Please sign in");
        }
        Address a = ownAddress(u, r.get("address_id"));
        List<CartRow> rows = cart(u);
        String refusal = orderRefusal(u, a, rows);
        if (refusal != null) {
            return orderFail(refusal);
        }
        BigDecimal subtotal = subtotal(rows);
        BigDecimal charge = deliveryCharge(subtotal);
        boolean coupon = "true".equalsIgnoreCase(r.text("coupon_status")) && charge.signum() > 0
                && u.couponsRemaining() > 0;
        PendingPayment pay = new PendingPayment();
        pay.orderNo = "PAY" + String.format(Locale.ROOT, "%06d", nextPayment++);
        pay.userId = u.id;
        pay.addressId = a.id;
        pay.coupon = coupon;
        pay.amount = coupon ? subtotal : subtotal.add(charge);
        pay.cart = counts(rows);
        payments.put(pay.orderNo, pay);
        return ok()
                .put("retail_user_order_no", pay.orderNo)
                .put("retail_user_name", u.name)
                .put("retail_user_order_amount", money(pay.amount))
                .put("retail_user_email", u.email)
                .put("retail_user_mobile", u.mobile);
    }

    private JSONObject paymentSuccess(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return orderFail("Please sign in");
        }
        String orderNo = r.text("order_no");
        String transaction = r.text("transaction_id");
        Integer done = paidOrders.get(orderNo);
        if (done != null) {
            Order o = orders.get(done);
            if (o.userId == u.id && o.transactionId.equals(transaction)) {
                return placedReply(u, o);
            }
        }
        PendingPayment pay = payments.get(orderNo);
        if (pay == null || pay.userId != u.id) {
            return orderFail("Unknown payment");
        }
        if (transaction.isEmpty()) {
            return orderFail("No payment id");
        }
        Address a = ownAddress(u, r.get("address_id"));
        if (a == null) {
            a = addresses.get(pay.addressId);
        }
        List<CartRow> rows = cart(u);
        String refusal = orderRefusal(u, a, rows);
        if (refusal != null) {
            return orderFail(refusal);
        }
        if (!pay.cart.equals(counts(rows))) {
            return orderFail("Your cart changed after the payment, please call the store");
        }
        payments.remove(orderNo);
        Order o = placeOrder(u, a, pay.coupon, "2", transaction);
        paidOrders.put(orderNo, o.id);
        return placedReply(u, o);
    }

    private Order ownOrder(User u, String id, boolean image) {
        Order o = findOrder(id);
        return o != null && o.userId == u.id && o.image == image ? o : null;
    }

    /** By order id, or by order number. */
    private Order findOrder(String id) {
        if (id == null) {
            return null;
        }
        Integer key = integer(id);
        if (key != null && orders.containsKey(key)) {
            return orders.get(key);
        }
        for (Order o : orders.values()) {
            if (o.orderNo.equals(id.trim())) {
                return o;
            }
        }
        return null;
    }

    private JSONObject orderDetails(Order o) throws JSONException {
        int qty = 0;
        for (Line l : o.lines) {
            qty += l.qty;
        }
        return new JSONObject()
                .put("orderid", String.valueOf(o.id))
                .put("orderno", o.orderNo)
                .put("invoice_number", o.invoice)
                .put("order_date", o.orderDate)
                .put("delivery_date", o.deliveryDate)
                .put("deliverystatus", o.status)
                .put("coupon_status", o.couponUsed)
                .put("total_amount", o.total.doubleValue())
                .put("delivery_charge", o.deliveryCharge.doubleValue())
                .put("total_qty", String.valueOf(qty))
                .put("payment_status", o.paymentStatus)
                .put("transaction_id", o.transactionId);
    }

    private JSONObject getOrders(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in");
        }
        JSONArray list = new JSONArray();
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId == u.id && !o.image) {
                mine.add(0, o);
            }
        }
        for (Order o : mine) {
            JSONArray products = new JSONArray();
            for (Line l : o.lines) {
                products.put(new JSONObject()
                        .put("product_id", l.productId)
                        .put("name", l.name)
                        .put("rate", l.rate.doubleValue())
                        .put("qty", String.valueOf(l.qty))
                        .put("product_image", l.image));
            }
            list.put(new JSONObject().put("orderdetails", orderDetails(o)).put("orderproducts", products));
        }
        if (list.length() == 0) {
            return fail("No orders yet").put("orders", list);
        }
        return ok().put("orders", list);
    }

    private JSONObject getOrderStatus(Request r) throws JSONException {
        Order o = findOrder(r.get("order_id"));
        if (o == null) {
            return fail("Unknown order");
        }
        JSONObject row = new JSONObject()
                .put("placed_status", true)
                .put("placed_date_time", o.orderDate)
                .put("approved_status", o.approvedAt != null)
                .put("approved_date_time", o.approvedAt == null ? "" : o.approvedAt)
                .put("assigned_status", o.assignedAt != null)
                .put("assigned_date_time", o.assignedAt == null ? "" : o.assignedAt)
                .put("assigned_person_name", o.staffName)
                .put("assigned_person_mobile", o.staffMobile)
                .put("dispatched_status", o.dispatchedAt != null)
                .put("dispatched_date_time", o.dispatchedAt == null ? "" : o.dispatchedAt)
                .put("delivered_status", o.deliveredAt != null)
                .put("delivered_date_time", o.deliveredAt == null ? "" : o.deliveredAt)
                .put("cancelled_status", o.cancelledAt != null)
                .put("cancelled_date_time", o.cancelledAt == null ? "" : o.cancelledAt)
                .put("deliverystatus", o.status);
        return ok().put("datas", new JSONArray().put(row));
    }

    private JSONObject cancelOrder(Request r, boolean image) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in");
        }
        Order o = ownOrder(u, r.get("order_id"), image);
        if (o == null) {
            return fail("Unknown order");
        }
        if (!o.status.equals("0")) {
            return fail(o.status.equals("2") ? "This order is already cancelled"
                    : "This order is already approved and can't be cancelled");
        }
        o.status = "2";
        o.cancelledAt = now();
        for (Line l : o.lines) {
            Catalogue.Product p = cat.products.get(l.productId);
            if (p != null) {
                p.stock += l.qty;
            }
        }
        if (o.couponUsed) {
            u.couponsRedeemed = Math.max(0, u.couponsRedeemed - 1);
        }
        if (o.couponsEarned > 0) {
            u.couponsReceived -= Math.min(o.couponsEarned, u.couponsRemaining());
        }
        return ok().put("message", "Order cancelled");
    }

    /**
     * Store staff moving an order on: "1" approved, "3" assigned (the delivery person sets out, so it is
     * dispatched then), "4" delivered; earlier steps are stamped too.
     */
    synchronized JSONObject setOrderStatus(String orderId, String status) throws JSONException {
        Order o = findOrder(orderId);
        if (o == null) {
            return fail("Unknown order");
        }
        int to = rank(status);
        if (to < 0) {
            return fail("Unknown status " + status + " (use 1, 3 or 4)");
        }
        if (o.status.equals("2")) {
            return fail("The order is cancelled");
        }
        if (to <= rank(o.status)) {
            return fail("The order is already past that step");
        }
        String now = now();
        if (to >= 1 && o.approvedAt == null) {
            o.approvedAt = now;
        }
        if (to >= 2 && o.assignedAt == null) {
            o.assignedAt = now;
            if (!cat.deliveryStaff.isEmpty()) {
                Catalogue.Person p = cat.deliveryStaff.get(nextStaff++ % cat.deliveryStaff.size());
                o.staffName = p.name;
                o.staffMobile = p.mobile;
            }
        }
        if (to >= 2 && o.dispatchedAt == null) {
            o.dispatchedAt = now;
        }
        if (to >= 3) {
            o.deliveredAt = now;
            o.deliveryDate = now;
        }
        o.status = status;
        return ok().put("deliverystatus", o.status).put("orderid", String.valueOf(o.id));
    }

    private static int rank(String status) {
        switch (status == null ? "" : status) {
            case "0": return 0;
            case "1": return 1;
            case "3": return 2;
            case "4": return 3;
            default: return -1;
        }
    }

    // ---- image orders ----

    private JSONObject orderImage(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in");
        }
        Address a = ownAddress(u, r.get("address_id"));
        if (a == null) {
            return fail("Please choose an address");
        }
        if (!deliverable(a)) {
            return fail("Sorry, we do not deliver to this address");
        }
        String type = cat.orderTypes.get(r.text("type_id"));
        if (type == null) {
            return fail("Unknown order type");
        }
        String storeId = r.text("store_id");
        if (!storeId.isEmpty() && !cat.shops.containsKey(storeId)) {
            return fail("Unknown shop");
        }
        Request.FilePart image = r.files.get("image_name");
        if (image == null) {
            for (Request.FilePart f : r.files.values()) {
                image = f;
            }
        }
        if (image == null || image.data.length == 0) {
            return fail("No image received");
        }
        LocalDateTime now = LocalDateTime.now(ZONE);
        Order o = new Order();
        o.id = nextOrderId++;
        o.userId = u.id;
        o.addressId = a.id;
        o.image = true;
        o.orderNo = "LSD" + now.format(ORDER_DAY) + "-" + String.format(Locale.ROOT, "%04d", o.id);
        o.orderDate = now.format(DATE_TIME);
        o.deliveryDate = now.plusDays(cat.deliveryDays).format(DATE_TIME);
        o.paymentStatus = r.text("payment_status").isEmpty() ? "1" : r.text("payment_status");
        o.typeName = type;
        o.storeId = storeId;
        String safe = image.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        if (safe.isEmpty() || safe.startsWith(".")) {
            safe = "image" + safe;
        }
        o.imageFile = "order" + o.id + "_" + safe;
        uploads.put(o.imageFile, image);
        orders.put(o.id, o);
        return ok().put("message", "Order uploaded").put("order_id", o.orderNo);
    }

    private JSONObject getOrderType(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> t : cat.orderTypes.entrySet()) {
            list.put(new JSONObject().put("type_id", t.getKey()).put("type_name", t.getValue()));
        }
        return ok().put("order_types", list);
    }

    /** The stores an image order can go to: order_image takes store_id as a shop's id. */
    private JSONObject getStores(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (Catalogue.Shop s : cat.shops.values()) {
            list.put(new JSONObject().put("store_id", s.id).put("store_name", s.name));
        }
        return ok().put("stores", list);
    }

    synchronized Request.FilePart upload(String file) {
        return uploads.get(file);
    }

    private JSONObject getImageOrders(Request r) throws JSONException {
        User u = user(r);
        if (u == null) {
            return fail("Please sign in");
        }
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId == u.id && o.image) {
                mine.add(0, o);
            }
        }
        JSONArray list = new JSONArray();
        for (Order o : mine) {
            JSONObject d = orderDetails(o)
                    .put("uploaded_image", url(r, "uploads/" + o.imageFile))
                    .put("type", o.typeName);
            list.put(new JSONObject().put("orderdetails", d));
        }
        if (list.length() == 0) {
            return fail("No uploaded orders yet").put("orders", list);
        }
        return ok().put("orders", list);
    }
}
