// Stand-in for the app's backend server (app_ctrl/<path>): the store's seed data, read from stubs/backend/data.json.
package backend;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Categories, shops, products (with their live stock), the store's rules and the home page content; also the
 * places the device's geocoder stand-in knows.
 */
public final class Catalogue {

    static final class Category {
        String id, name, image;
    }

    static final class Subcategory {
        String id, categoryId, shopId, name, image;
    }

    static final class Shop {
        String id, name, location, city, district, mobile, rating, image;
        List<String> categories = new ArrayList<>();
    }

    static final class Product {
        String id, name, malayalamName, vendorName, shopId, subcategoryId, image;
        BigDecimal originalPrice, sellingPrice;
        int stock;
        boolean offer;

        /** The amount saved on the original price. */
        BigDecimal saving() {
            return originalPrice.subtract(sellingPrice).max(BigDecimal.ZERO);
        }

        /** The saving as a whole percentage of the original price. */
        int offerPercent() {
            if (originalPrice.signum() <= 0) {
                return 0;
            }
            return saving().multiply(BigDecimal.valueOf(100))
                    .divide(originalPrice, 0, java.math.RoundingMode.HALF_UP).intValue();
        }
    }

    public static final class Place {
        public String name;
        public double latitude, longitude;
    }

    static final class Pincode {
        String id, pincode, area, district;
    }

    static final class Person {
        String name, mobile;
    }

    /** Store details exactly as get_shop_details returns them (all strings). */
    final Map<String, String> store = new LinkedHashMap<>();
    final List<Place> deliveryLocations = new ArrayList<>();
    /** The delivery locations, then the other towns of "known_places", served or not. */
    final List<Place> knownPlaces = new ArrayList<>();
    double deliveryRadiusKm;
    int deliveryDays;
    final List<Pincode> pincodes = new ArrayList<>();
    final Map<String, Category> categories = new LinkedHashMap<>();
    final Map<String, Subcategory> subcategories = new LinkedHashMap<>();
    final Map<String, Shop> shops = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final List<String[]> slider = new ArrayList<>();      // {pic, url}
    final List<String[]> ads = new ArrayList<>();         // {pic, cat_id, name}
    String announcementTitle, announcementText;
    BigDecimal couponEarnMinOrder;
    int couponsPerOrder, referralCoupons;
    String couponMessage;
    final Map<String, String> orderTypes = new LinkedHashMap<>();
    final List<Person> deliveryStaff = new ArrayList<>();
    String googleApiKey;

    public static Catalogue load(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        try {
            return new Catalogue(new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("bad seed data in " + file + ": " + e.getMessage(), e);
        }
    }

    private Catalogue(JSONObject d) throws JSONException {
        JSONObject s = d.getJSONObject("store");
        for (String key : new String[]{"location", "shop_name", "shop_phone", "purchase_limit", "shop_image1",
                "shop_image2", "free_delivery_amount", "delivery_charge", "below_purchase_amount_delivery_charge",
                "latitude", "longitude"}) {
            store.put(key, s.getString(key));
        }
        deliveryRadiusKm = d.getDouble("delivery_radius_km");
        deliveryDays = d.getInt("delivery_days");
        deliveryLocations.addAll(places(d.getJSONArray("delivery_locations")));
        knownPlaces.addAll(deliveryLocations);
        knownPlaces.addAll(places(d.getJSONArray("known_places")));
        JSONArray a = d.getJSONArray("pincodes");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Pincode p = new Pincode();
            p.id = o.getString("id");
            p.pincode = o.getString("pincode");
            p.area = o.getString("area");
            p.district = o.getString("district");
            pincodes.add(p);
        }
        a = d.getJSONArray("categories");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Category c = new Category();
            c.id = o.getString("id");
            c.name = o.getString("name");
            c.image = o.getString("image");
            categories.put(c.id, c);
        }
        a = d.getJSONArray("subcategories");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Subcategory c = new Subcategory();
            c.id = o.getString("id");
            c.categoryId = o.getString("category_id");
            c.shopId = o.getString("shop_id");
            c.name = o.getString("name");
            c.image = o.getString("image");
            subcategories.put(c.id, c);
        }
        a = d.getJSONArray("shops");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Shop sh = new Shop();
            sh.id = o.getString("id");
            sh.name = o.getString("name");
            sh.location = o.getString("location");
            sh.city = o.getString("city");
            sh.district = o.getString("district");
            sh.mobile = o.getString("mobile");
            sh.rating = o.getString("rating");
            sh.image = o.getString("image");
            JSONArray cats = o.getJSONArray("categories");
            for (int j = 0; j < cats.length(); j++) {
                sh.categories.add(cats.getString(j));
            }
            shops.put(sh.id, sh);
        }
        a = d.getJSONArray("products");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Product p = new Product();
            p.id = o.getString("id");
            p.name = o.getString("name");
            p.malayalamName = o.getString("malayalam_name");
            p.vendorName = o.getString("vendor_name");
            p.shopId = o.getString("shop_id");
            p.subcategoryId = o.getString("subcategory_id");
            p.originalPrice = new BigDecimal(o.getString("originalprice"));
            p.sellingPrice = new BigDecimal(o.getString("sellingprice"));
            p.stock = o.getInt("stock");
            p.image = o.getString("image");
            p.offer = o.getBoolean("offer");
            products.put(p.id, p);
        }
        a = d.getJSONArray("slider");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            slider.add(new String[]{o.getString("pic"), o.getString("url")});
        }
        a = d.getJSONArray("ads");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            ads.add(new String[]{o.getString("pic"), o.getString("cat_id"), o.getString("name")});
        }
        JSONObject an = d.getJSONObject("announcement");
        announcementTitle = an.getString("title");
        announcementText = an.getString("notification");
        JSONObject cr = d.getJSONObject("coupon_rules");
        couponEarnMinOrder = new BigDecimal(cr.getString("earn_min_order_amount"));
        couponsPerOrder = cr.getInt("coupons_per_order");
        referralCoupons = cr.getInt("referral_coupons");
        couponMessage = cr.getString("message");
        a = d.getJSONArray("order_types");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            orderTypes.put(o.getString("id"), o.getString("name"));
        }
        a = d.getJSONArray("delivery_staff");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Person p = new Person();
            p.name = o.getString("name");
            p.mobile = o.getString("mobile");
            deliveryStaff.add(p);
        }
        googleApiKey = d.getString("google_api_key");
    }

    private static List<Place> places(JSONArray a) throws JSONException {
        List<Place> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Place p = new Place();
            p.name = o.getString("name");
            p.latitude = o.getDouble("latitude");
            p.longitude = o.getDouble("longitude");
            list.add(p);
        }
        return list;
    }

    /** The category a product belongs to through its subcategory, or null. */
    String categoryOf(Product p) {
        Subcategory s = subcategories.get(p.subcategoryId);
        return s == null ? null : s.categoryId;
    }

    BigDecimal money(String key) {
        return new BigDecimal(store.get(key).trim());
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** The delivery location within the delivery radius of the point, nearest first, or null. */
    Place servingLocation(double lat, double lon) {
        Place near = nearest(deliveryLocations, lat, lon);
        return near != null && distanceKm(lat, lon, near.latitude, near.longitude) <= deliveryRadiusKm ? near : null;
    }

    /** The delivery location with this name (case and surrounding spaces ignored), or null. */
    Place locationNamed(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim();
        for (Place p : deliveryLocations) {
            if (p.name.equalsIgnoreCase(n)) {
                return p;
            }
        }
        return null;
    }

    /**
     * The known places whose name is in the text or holds it, ignoring case, longer (more specific) names first:
     * the device geocoder's answer for a place name.
     */
    public List<Place> placesNamed(String text) {
        List<Place> found = new ArrayList<>();
        String query = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        for (Place p : knownPlaces) {
            String name = p.name.toLowerCase(Locale.ROOT);
            if (!query.isEmpty() && (query.contains(name) || name.contains(query))) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparingInt((Place p) -> p.name.length()).reversed());
        return found;
    }

    /** The known place nearest to the point. */
    Place nearestPlace(double lat, double lon) {
        return nearest(knownPlaces, lat, lon);
    }

    /** The place of the list nearest to the point (the first of equals), or null for none. */
    private static Place nearest(List<Place> places, double lat, double lon) {
        return places.stream().min(Comparator.comparingDouble(p -> distanceKm(lat, lon, p.latitude, p.longitude)))
                .orElse(null);
    }

    Pincode pincode(String code) {
        for (Pincode p : pincodes) {
            if (p.pincode.equals(code == null ? "" : code.trim())) {
                return p;
            }
        }
        return null;
    }
}
