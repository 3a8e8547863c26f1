/*
 * Holds the backend endpoint addresses as constants, each built once when the class loads by
 * appending a path name to a root. The root comes from the system property supermarket.root_url,
 * with a built-in default. Image base addresses follow a separate property, except the group image
 * base, which is a fixed string.
 */
package com.lorratra.supermarket.WebServices;

public class URLs {
    /**
     * Being static final, the root is read once, when the class initialises, so setting the
     * property later changes no constant. It ends in a slash so each path name is appended without
     * a separator: a root of R/ gives URL_LOGIN as R/user_login.
     */
    private static final String ROOT_URL = System.getProperty("supermarket.root_url", "https://store-backend.example/app_ctrl/");
    public static final String URL_CHECK_USER = ROOT_URL + "check_user";
    public static final String URL_REGISTER = ROOT_URL + "user_register";
    public static final String URL_LOGIN = ROOT_URL + "user_login";
    public static final String URL_CHECK_MOB_NO = ROOT_URL + "check_phone_no";
    public static final String URL_MOBILE_EXISTS = ROOT_URL + "mobile_exist";
    /**
     * LOGIN and URL_LOGIN resolve to different paths, login and user_login, so they are not
     * aliases.
     */
    public static final String LOGIN = ROOT_URL+"login";
    public static final String URL_CHECK_UPDATE = ROOT_URL + "check_updation";
    public static final String URL_EDIT_PROFILE = ROOT_URL + "editProfile";
    public static final String URL_USER_PROFILE = ROOT_URL + "getProfile";
    public static final String URL_CHANGE_PASSWORD = ROOT_URL + "change_password";
    /**
     * The path names are sent exactly as written, mixing camelCase and snake_case, so changing a
     * spelling here changes the request path.
     */
    public static final String URL_TAKE_ORDER = ROOT_URL + "takeOrder";
    public static final String URL_GET_ORDERS = ROOT_URL + "getOrders";
    /**
     * Catalogue endpoints, from categories down to product details; each is just the root plus a
     * fixed path.
     */
    public static final String URL_GET_CATEGORIES = ROOT_URL + "getCategories";
    public static final String URL_GET_SUB_CATEGORIES = ROOT_URL + "getSubCategories";
    public static final String URL_GET_GROUP_ITEMS = ROOT_URL + "getGroup";
    public static final String URL_GET_PRODUCTS = ROOT_URL + "getProducts";
    public static final String URL_GET_SEARCH_PRODUCTS = ROOT_URL + "get_all_products";
    public static final String URL_GET_PRODUCTS_DETAILS = ROOT_URL + "getProductsDetails";
    public static final String URL_GET_PINCODES = ROOT_URL + "getPincode";
    public static final String URL_GET_ADDRESS = ROOT_URL + "getAddress";
    public static final String URL_GET_SLIDER_PIC = ROOT_URL + "get_slider_pic";
    public static final String URL_ADD_ADDERSS = ROOT_URL + "add_address";
    public static final String URL_GET_ADDERSS_LIST = ROOT_URL + "get_all_address";
    public static final String URL_GET_ADDERSS_PARTICULAR = ROOT_URL + "get_address";
    public static final String URL_ADDRESS_DELETE = ROOT_URL + "delete_address";
    public static final String URL_EDIT_ADDERSS = ROOT_URL + "edit_address";
    public static final String URL_AREA = ROOT_URL + "get_area";
    public static final String URL_CHECK_ADDRESS = ROOT_URL + "check_address";
    public static final String URL_ORDER_IMAGE = ROOT_URL + "order_image";
    public static final String URL_GET_IMAGE_ORDERS = ROOT_URL + "get_image_orders";
    public static final String URL_IMAGE_CANCEL_ORDER = ROOT_URL + "image_cancel_order";
    public static final String URL_GET_DISTRICTS = ROOT_URL + "get_districts";
    public static final String URL_GET_STATES = ROOT_URL + "get_states";
    public static final String URL_GET_USER_FREQUENT_PRODUCTS = ROOT_URL + "get_user_frequent_products";
    public static final String URL_GET_POPULAR_SUBCATEGORIES = ROOT_URL + "get_popular_subcategories";
    public static final String URL_LOGOUT = ROOT_URL + "userlogout";
    /**
     * The image base URLs repeat the host instead of building on ROOT_URL, so a host change must
     * edit them separately (the setting supermarket.assets_url). Each ends in a slash so a file
     * name can be appended directly.
     */
    public static final String IMAGE_URL = System.getProperty("supermarket.assets_url", "https://store-backend.example/assets/") + "products/original/";
    public static final String CATEGORY_IMAGE_URL = System.getProperty("supermarket.assets_url", "https://store-backend.example/assets/") + "category/resized/";
    /**
     * Unlike the two bases above, this base ignores both supermarket.assets_url and ROOT_URL, so
     * it keeps its fixed scheme and host whatever the properties say.
     */
    public static final String GROUP_IMAGE_URL = "http://store-backend.example/assets/group/thumbs/";
    /**
     * Store and shop endpoints; like every constant here they carry no query string, only the
     * path.
     */
    public static final String URL_GET_STORES = ROOT_URL + "get_stores";
    public static final String URL_GET_MYSHOPS = ROOT_URL + "store_list";
    public static final String URL_shop = ROOT_URL + "my_shops";
    public static final String URL_CHANGE_SHOP = ROOT_URL + "change_shop";
    public static final String URL_GET_SHOP_LIST = ROOT_URL + "get_shop_list";
    public static final String URL_GET_SHOP_OFFERS = ROOT_URL + "get_shop_best_offers";
    public static final String URL_GET_OFFER_PRODUCTS = ROOT_URL + "get_offer_products";
    public static final String URL_GET_SHOP_PRODUCTS = ROOT_URL + "get_shop_products";
    public static final String URL_GET_SHOP_DETAILS = ROOT_URL + "get_shop_details";
    public static final String URL_CHECK_LOCATION = ROOT_URL + "check_location";
    public static final String URL_PAYMENT = ROOT_URL + "payment";
    public static final String URL_ORDER_By_PAYMENT = ROOT_URL + "payment_success";
    public static final String URL_GET_ORDER_TYPE = ROOT_URL + "get_order_type";
    public static final String URL_GET_ORDER_STATUS = ROOT_URL + "get_order_status";
    public static final String URL_GET_GOOGLE_API = ROOT_URL + "get_google_api";
    public static final String URL_RAMDAN_RECIPE = ROOT_URL + "ramdan_recipes";
    public static final String URL_GET_SPECIAL_CATEGORY = ROOT_URL + "special_products";
    public static final String URL_GET_PINCODE_ITEMS = ROOT_URL + "get_pincode_items";
    public static final String URL_GET_ANNOUNCEMENT = ROOT_URL + "get_notifications";
    public static final String URL_SUBMIT_RATING = ROOT_URL + "submit_rating";
    /**
     * Cart endpoints; each is a separate path under the same root, so all of them move together
     * when the root property changes.
     */
    public static final String URL_CART_LIST_SIZE = ROOT_URL + "get_cart_list_number";
    public static final String URL_ADD_TO_CART = ROOT_URL + "add_to_cart";
    /**
     * Resolves to the same path as URL_GET_DISTRICTS, so the two constants hold equal strings.
     */
    public static final String URL_DISTRICTS = ROOT_URL + "get_districts";
    public static final String URL_GET_MY_COUPONS = ROOT_URL + "get_my_coupons";
    public static final String URL_CANCEL_ORDER = ROOT_URL + "cancel_order";
    public static final String URL_GET_CART_LIST = ROOT_URL + "get_cart_list";
    public static final String URL_REMOVE_CART_ITEM = ROOT_URL + "remove_cart_item";
    public static final String URL_UPDATE_CART_ITEM = ROOT_URL + "update_cart_item";

}
