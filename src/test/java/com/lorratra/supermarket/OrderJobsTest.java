/*
 * Drives the store app's order, picture-order, coupon and profile screens under Robolectric and
 * checks what they show against what the backend returns afterwards. Each test signs in, seeds
 * data through backend posts (address, cart, order), builds HomeActivity, opens a bottom-bar
 * section, and follows each started intent by building the activity it names. Order progress is
 * moved from the test side with Backend.setOrderStatus and read back through get_order_status, so
 * screen text can be compared with the stored record. Two tests check rules below the screens: the
 * delivery charge added to a bill, and the layout of the multipart upload body.
 */
package com.lorratra.supermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.lorratra.supermarket.Activities.DocumentOrders;
import com.lorratra.supermarket.Activities.HomeActivity;
import com.lorratra.supermarket.Activities.PurchaseDetailActivity;
import com.lorratra.supermarket.Models.ProductObject;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.Shop_Details;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.WebServices.URLs;
import com.lorratra.supermarket.WebServices.VolleMultipartRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

/** J15 orders, J16 document orders, J17 coupons, J18 profile, and the rules they rest on. */
public class OrderJobsTest extends StoreApp {

    /**
     * Toast texts the app shows: CANCELLED when a cancel is accepted, REFUSED when the order has
     * already moved past pending (status "1" in these tests).
     */
    private static final String CANCELLED = "Your Order Cancelled Successfully";
    private static final String REFUSED = "Sorry you are unable to cancel this order !";

    /**
     * One journey over three identical orders: the first is cancelled from the list, the second
     * from its tracking screen, and the third is followed through assignment and delivery.
     */
    @Test
    public void j15_ordersShowTheBillTrackDeliveryAndCancel() throws Exception {
        User user = signInWithStore();
        String address = address(user);
        String first = order(user, address, "102", 3);
        String second = order(user, address, "102", 3);
        String third = order(user, address, "102", 3);
        HomeActivity home = home();
        View orders = section(home, R.id.nav_orders);
        RecyclerView list = rows(orders, R.id.recyclerViewList);
        assertEquals(3, list.getAdapter().getItemCount());
        // The list shows the newest order first, so the first order placed sits at position 2 of
        // 3.
        View row = row(list, 2);
        assertEquals(first, text(row, R.id.textViewProductName));
        assertEquals("Pending", text(row, R.id.tv_statuss));
        assertEquals("₹ 165.00", text(row, R.id.tv_amount));
        row.findViewById(R.id.cancel_order).performClick();
        // The cancel button only asks for confirmation; nothing is sent until the dialog's
        // positive button is pressed.
        yes();
        assertEquals(CANCELLED, lastToast());
        // Rows are looked up again because the list is rebound after the cancel, so the earlier
        // row view may no longer show the current status.
        assertEquals("Cancelled", text(row(rows(orders, R.id.recyclerViewList), 2), R.id.tv_statuss));

        row(rows(orders, R.id.recyclerViewList), 1).findViewById(R.id.order_status).performClick();
        Activity tracking = open(nextStarted(home));
        assertEquals("Order ID : " + second, text(tracking, R.id.orderid));
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.cancel).getVisibility());
        click(tracking, R.id.cancel);
        assertEquals(CANCELLED, lastToast());
        assertTrue(tracking.isFinishing());
        // A cancel from the tracking screen also closes that screen, and the stored order reads
        // "2" from then on.
        assertEquals("2", status(second).getString("deliverystatus"));

        row(rows(orders, R.id.recyclerViewList), 0).performClick();
        Activity detail = open(nextStarted(home));
        assertEquals(": " + third, text(detail, R.id.orderid));
        assertEquals(": ₹ 165.00", text(detail, R.id.tv_bill_amount));
        detail.findViewById(R.id.orderstatus).performClick();
        // The tracking intent is kept and opened twice more, so each build reads the status as it
        // stands at that moment.
        Intent toTracking = nextStarted(detail);

        // Status "3" assigns a delivery person. The tracking screen then hides cancel and enables
        // the call button, which dials the stored mobile.
        assertTrue(Backend.setOrderStatus(third, "3"));
        // Timestamps are compared at one-second resolution; this second is recorded so the wait
        // further down can move past it.
        long assigned = System.currentTimeMillis() / 1000;
        tracking = open(toTracking);
        JSONObject step = status(third);
        assertEquals(step.getString("assigned_person_name"), text(tracking, R.id.assigned_person));
        assertEquals(View.GONE, tracking.findViewById(R.id.cancel).getVisibility());
        assertTrue(tracking.findViewById(R.id.call).isEnabled());
        tracking.findViewById(R.id.call).performClick();
        Intent dial = nextStarted(tracking);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + step.getString("assigned_person_mobile"), dial.getDataString());

        // Without this wait, status "4" could be stored in the same second as the assignment, the
        // two dates could match, and the inequality check below would fail for reasons of timing
        // alone.
        waitUntil(() -> System.currentTimeMillis() / 1000 > assigned);
        assertTrue(Backend.setOrderStatus(third, "4"));
        tracking = open(toTracking);
        step = status(third);
        assertNotEquals(step.getString("dispatched_date_time"), step.getString("delivered_date_time"));
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.delivered_date).getVisibility());
        assertEquals(step.getString("delivered_date_time"), text(tracking, R.id.delivered_date));
        assertEquals(step.getString("dispatched_date_time"), text(tracking, R.id.dispatch_date));
    }

    /**
     * Goes from the orders section to the picture-order list, uploads a picked image with a type
     * and store, confirms an address, and then checks the upload, the listing, the full-size view
     * and the cancel.
     */
    @Test
    public void j16_pictureOrderIsUploadedListedShownFullAndCancelled() throws Exception {
        User user = signInWithStore();
        address(user);
        HomeActivity home = home();
        section(home, R.id.nav_orders).findViewById(R.id.document).performClick();
        Intent toDocuments = nextStarted(home);
        assertEquals(DocumentOrders.class.getName(), toDocuments.getComponent().getClassName());
        Activity documents = open(toDocuments);
        documents.findViewById(R.id.upload).performClick();
        Activity upload = open(nextStarted(documents));
        ((Spinner) upload.findViewById(R.id.spinnerType)).setSelection(2);     // after the hint: Prescription
        ((Spinner) upload.findViewById(R.id.spinnerStore)).setSelection(1);    // Kairali Fresh Mart
        click(upload, R.id.upload_continue);
        assertEquals("Please choose a picture", lastToast());
        // Continuing without a picture only shows a toast and starts nothing.
        assertNull(nextStarted(upload));

        click(upload, R.id.choose_picture);
        Intent picker = nextStarted(upload);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        byte[] image = Files.readAllBytes(Paths.get("stubs/backend/assets/products/original/tomato.jpg"));   // a PNG
        Uri picked = Uri.parse("content://com.example.gallery/images/7");
        // Registering a stream for the URI lets the app's content resolver read the picked image
        // as if it came from a gallery.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        // The picker's result is delivered by hand, since Robolectric does not run the gallery the
        // intent asks for.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        click(upload, R.id.upload_continue);
        Intent toConfirm = nextStarted(upload);
        // The extras carry the spinner positions as strings. Position 0 is the hint, so type
        // position 2 becomes "2" and store position 1 becomes "1".
        assertEquals("2", toConfirm.getStringExtra("type_id"));
        assertEquals("1", toConfirm.getStringExtra("store_id"));

        Activity confirm = open(toConfirm);
        // Picture orders have no online payment option, so the Google Pay button stays hidden.
        assertEquals(View.GONE, confirm.findViewById(R.id.google_pay).getVisibility());
        row(rows(confirm.findViewById(android.R.id.content), R.id.AddressViewList), 0).findViewById(R.id.ch1).performClick();
        confirm.findViewById(R.id.confirm).performClick();
        // The send runs behind a progress dialog; the wait ends when that dialog closes or another
        // dialog takes its place.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() || !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog sent = ShadowDialog.getLatestDialog();
        // If the success dialog never appears, the last toast is used as the failure message and
        // usually carries the app's error.
        assertFalse(lastToast(), sent instanceof ProgressDialog);
        assertEquals("Order sent successfully", text(sent.getWindow().getDecorView(), R.id.title));
        // Two seconds of main-looper time let the delayed move back to HomeActivity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeActivity.class.getName(), nextStarted(confirm).getComponent().getClassName());

        // Only one picture order exists for this user, so entry 0 is the one just uploaded.
        JSONObject uploaded = post("get_image_orders", "user_id", String.valueOf(user.getId()))
                .getJSONArray("orders").getJSONObject(0).getJSONObject("orderdetails");
        try (InputStream in = new URL(uploaded.getString("uploaded_image")).openStream()) {
            // Both sides are turned into strings with ISO-8859-1, which maps each byte to exactly
            // one char, so the comparison is byte for byte.
            assertEquals(new String(image, StandardCharsets.ISO_8859_1), new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        }

        // The activity is built again so its list is fetched after the upload.
        documents = open(toDocuments);
        View row = row(rows(documents.findViewById(android.R.id.content), R.id.recyclerViewList), 0);
        assertEquals(uploaded.getString("orderno"), text(row, R.id.textViewProductName));
        assertEquals("Prescription", text(row, R.id.type));
        assertEquals("Pending", text(row, R.id.tv_statuss));
        row.findViewById(R.id.imageViewProduct).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        assertNotNull(full.findViewById(R.id.image));
        full.findViewById(R.id.close).performClick();
        // The close button dismisses the full-size dialog rather than only hiding its image.
        assertFalse(full.isShowing());

        row.findViewById(R.id.cancel_order).performClick();
        yes();
        assertEquals(CANCELLED, lastToast());
        row = row(rows(documents.findViewById(android.R.id.content), R.id.recyclerViewList), 0);
        assertEquals("Cancelled", text(row, R.id.tv_statuss));
        // Once the order is cancelled, its row no longer offers a cancel.
        assertEquals(View.GONE, row.findViewById(R.id.cancel_order).getVisibility());
    }

    /**
     * Five units of product 301 are enough for the order to earn one coupon, so the totals read
     * one earned, none used and one remaining.
     */
    @Test
    public void j17_anOrderOverTheMinimumEarnsACoupon() throws Exception {
        User user = signInWithStore();
        order(user, address(user), "301", 5);
        View coupons = section(home(), R.id.nav_coupons);
        assertEquals("1", text(coupons, R.id.total));
        assertEquals("0", text(coupons, R.id.used));
        assertEquals("1", text(coupons, R.id.remain));
        RecyclerView cards = rows(coupons, R.id.coupon_recycler);
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals("Please use your Coupon for Free Delivery", text(row(cards, 0), R.id.msg));
    }

    /**
     * Fields stay read-only until the edit icon is tapped, and the mobile number stays read-only
     * even then. A save goes to the backend and also replaces the user kept in shared preferences,
     * leaving the id and mobile unchanged.
     */
    @Test
    public void j18_profileEditIsSavedAndTheStoredUserUpdated() throws Exception {
        User user = signInWithStore();
        View profile = section(home(), R.id.nav_profile);
        assertEquals("Asha", text(profile, R.id.editTextName));
        assertEquals(user.getMobile(), text(profile, R.id.editTextMobileno));
        assertEquals(user.getReferal_code(), text(profile, R.id.referral_code));
        assertFalse(profile.findViewById(R.id.editTextName).isEnabled());

        tap(profile, R.id.edit_icon);
        assertTrue(profile.findViewById(R.id.editTextName).isEnabled());
        assertFalse(profile.findViewById(R.id.editTextMobileno).isEnabled());
        ((TextView) profile.findViewById(R.id.editTextName)).setText("Asha Menon");
        ((TextView) profile.findViewById(R.id.editTextEmailId)).setText("asha.menon@example.com");
        tap(profile, R.id.buttonRegister);
        assertEquals("Edited successfully", lastToast());
        assertFalse(profile.findViewById(R.id.editTextName).isEnabled());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.edit_icon).getVisibility());

        JSONObject saved = post("getProfile", "user_id", String.valueOf(user.getId())).getJSONObject("details");
        assertEquals("Asha Menon", saved.getString("username"));
        assertEquals("asha.menon@example.com", saved.getString("useremail"));
        User stored = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getUser();
        assertEquals(user.getId(), stored.getId());
        assertEquals("Asha Menon", stored.getUsername());
        assertEquals(user.getMobile(), stored.getMobile());
    }

    /**
     * Started without "total", the bill adds the store's charge: none below the limit, 30 from it, none from 500;
     * a store that charges only below the limit charges nothing once the whole order reaches it.
     */
    @Test
    public void billWithoutATotalTakesTheStoresDeliveryRules() throws Exception {
        signInWithStore();
        // A single line of 1 × 99.5 gets nothing added.
        assertEquals(": ₹ 99.50", bill("1", 99.5));
        // 2 × 50 = 100, plus a charge of 30, gives 130.
        assertEquals(": ₹ 130.00", bill("2", 50));
        // 300 + 200 reaches 500, so nothing is added even though each line alone is lower.
        assertEquals(": ₹ 500.00", bill("1", 300, "1", 200));
        // Replacing the stored shop details changes the rules the next bill reads, because
        // PurchaseDetailActivity takes them from shared preferences.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).shopDetails(
                new Shop_Details("Thrissur", "Store", "", "100", "", "", "500", "0", "40", "", ""));
        // The total is 50 + 100 = 150 with nothing added, so the charge is judged on the whole
        // order and not on either line alone.
        assertEquals(": ₹ 150.00", bill("1", 50, "1", 100));
    }

    @Test
    public void multipartBodyHasTheFieldsThenTheImageAsAddressConfirmSendsThem() throws Exception {
        byte[] image = {(byte) 0xFF, (byte) 0xD8, '\r', '\n', '-', '-', 0, (byte) 0xFF, (byte) 0xD9};
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("user_id", "7");
        fields.put("type_id", "2");
        // The anonymous subclass supplies two text fields, kept in insertion order by the
        // LinkedHashMap, and one file part. The expected body below depends on that order.
        VolleMultipartRequest request = new VolleMultipartRequest(Request.Method.POST, URLs.URL_ORDER_IMAGE, r -> { }, e -> { }) {
            @Override
            protected Map<String, String> getParams() {
                return fields;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                return Map.of("image_name", new DataPart("IMG_20250101_101010.jpg", image));
            }
        };
        String type = request.getBodyContentType();
        assertTrue(type.startsWith("multipart/form-data;boundary="));
        // The boundary is read from the content type after '='. Each part opens with "--" plus the
        // boundary, and the body closes with the same marker followed by "--".
        String b = "--" + type.substring(type.indexOf('=') + 1);
        assertEquals(b + "\r\nContent-Disposition: form-data; name=\"user_id\"\r\n\r\n7\r\n"
                + b + "\r\nContent-Disposition: form-data; name=\"type_id\"\r\n\r\n2\r\n"
                + b + "\r\nContent-Disposition: form-data; name=\"image_name\"; filename=\"IMG_20250101_101010.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n" + new String(image, StandardCharsets.ISO_8859_1) + "\r\n"
                + b + "--\r\n", new String(request.getBody(), StandardCharsets.ISO_8859_1));
        // A field with a null value makes building the body throw instead of writing an empty
        // part. The same request object is reused because getParams returns the live map.
        fields.put("store_id", null);
        assertThrows(IllegalArgumentException.class, request::getBody);
    }

    /**
     * With no orders, both lists show their empty view. After one order, a move to status "1"
     * makes every cancel path refuse and leaves the stored status as it was.
     */
    @Test
    public void ordersShowNoneAndRefuseCancellingOnceApproved() throws Exception {
        User user = signInWithStore();
        HomeActivity home = home();
        View orders = section(home, R.id.nav_orders);
        assertEquals(View.VISIBLE, orders.findViewById(R.id.noorder).getVisibility());
        assertEquals("No Recent Purchases", lastToast());
        orders.findViewById(R.id.document).performClick();
        Activity documents = open(nextStarted(home));
        // The picture-order list shows its own empty view, apart from the orders section.
        assertEquals(View.VISIBLE, documents.findViewById(R.id.noorder).getVisibility());

        String id = order(user, address(user), "102", 3);
        // The section is opened again so the list is fetched after the order exists.
        orders = section(home, R.id.nav_orders);
        assertEquals(View.GONE, orders.findViewById(R.id.noorder).getVisibility());
        View row = row(rows(orders, R.id.recyclerViewList), 0);
        row.findViewById(R.id.order_status).performClick();
        // Tracking is opened while the order is still pending, so its cancel button is visible and
        // can be pressed after the status changes.
        Activity tracking = open(nextStarted(home));
        assertTrue(Backend.setOrderStatus(id, "1"));
        row.findViewById(R.id.cancel_order).performClick();
        yes();
        assertEquals(REFUSED, lastToast());
        click(tracking, R.id.cancel);
        assertEquals(REFUSED, lastToast());
        // A refused cancel keeps the tracking screen open, unlike an accepted one.
        assertFalse(tracking.isFinishing());
        assertEquals("1", status(id).getString("deliverystatus"));
    }

    /**
     * Coupons with none earned hide their summary and show the empty view. The profile save
     * rejects an empty name, an empty email and unchanged values, and a stored user with id 0
     * makes the profile load fail.
     */
    @Test
    public void profileRefusesEmptyAndUnchangedFields_couponsShowNone() throws Exception {
        User user = signInWithStore();
        HomeActivity home = home();
        View coupons = section(home, R.id.nav_coupons);
        assertEquals(View.GONE, coupons.findViewById(R.id.layout).getVisibility());
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.nodata).getVisibility());
        assertEquals("No Coupons Available", lastToast());

        View profile = section(home, R.id.nav_profile);
        tap(profile, R.id.edit_icon);
        TextView name = profile.findViewById(R.id.editTextName);
        TextView email = profile.findViewById(R.id.editTextEmailId);
        name.setText("");
        tap(profile, R.id.buttonRegister);
        assertNotNull(name.getError());
        name.setText("Asha");
        email.setText("");
        tap(profile, R.id.buttonRegister);
        assertNotNull(email.getError());
        email.setText("asha@example.com");
        tap(profile, R.id.buttonRegister);
        // Unchanged values are turned down with a toast, and the screen stays in edit mode without
        // touching the stored user.
        assertEquals("Make some changes !!", lastToast());
        assertTrue(name.isEnabled());
        assertEquals("Asha", SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getUser().getUsername());

        // Replacing the stored user with id 0 makes the next profile load fail, and the save
        // button is then hidden.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userLogin(new User(0, "Gone", user.getMobile(), ""));
        profile = section(home, R.id.nav_profile);
        assertEquals("Something went wrong!", lastToast());
        assertEquals(View.GONE, profile.findViewById(R.id.buttonRegister).getVisibility());
    }

    // ---- helpers ----

    private static String address(User user) throws Exception {
        // Adds one fixed address for the user and returns the id the backend gives it.
        return post("add_address", "user_id", String.valueOf(user.getId()), "location", "Thrissur",
                "address_details", "Kovilakam House, MG Road", "landmark_details", "Near the temple",
                "pincode", "680001", "latitude", "10.5276", "longitude", "76.2144").getString("address_id");
    }

    /** Puts one product in the cart and orders it cash on delivery, as AddressConfirm does; the order number. */
    private static String order(User user, String address, String product, int count) throws Exception {
        String id = String.valueOf(user.getId());
        assertTrue(post("add_to_cart", "user_id", id, "product_id", product, "product_count", String.valueOf(count))
                .getBoolean("status"));
        // The products JSON is built by hand with quoted counts and ids. payment_status "1" and
        // coupon_status "false" place it as cash on delivery without a coupon.
        JSONObject placed = post("takeOrder", "user_id", id, "latitude", "", "longitude", "",
                "products", "[{\"product_count\":\"" + count + "\",\"product_id\":\"" + product + "\"}]",
                "address_id", address, "payment_status", "1", "coupon_status", "false");
        // The whole response is used as the failure message, so a refused order shows the
        // backend's reason.
        assertTrue(placed.toString(), placed.getBoolean("status"));
        return placed.getString("order_id");
    }

    private static JSONObject status(String order) throws Exception {
        // Reads the first entry of "datas", the status record for that one order.
        return post("get_order_status", "order_id", order).getJSONArray("datas").getJSONObject(0);
    }

    private static HomeActivity home() throws Exception {
        // setup() takes the activity through create, start and resume; settle then lets the
        // requests it started finish before any view is read.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return home;
    }

    /** A bar button of HomeActivity; the view of the section it shows. */
    private static View section(HomeActivity home, int button) throws Exception {
        click(home, button);
        // The section is whatever fragment the click left in the container, so its view is read
        // only after the click is handled.
        return home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static Activity open(Intent intent) throws Exception {
        // The intent must be explicit, because the class to build comes from its component name.
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        settle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static View row(RecyclerView list, int position) {
        // The position must already be bound on screen, since an unbound holder would be null
        // here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(View root, int id) throws Exception {
        // Unlike a bare performClick, a tap also settles, so the request a button sends is
        // answered before the next check.
        root.findViewById(id).performClick();
        settle();
    }

    /** "Yes" on the confirmation the app shows. */
    private static void yes() throws Exception {
        // Presses the positive button of the most recent alert dialog and then settles, so the
        // request it sends completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The bill PurchaseDetailActivity shows for these lines (qty, rate, ...) when started without a total. */
    private static String bill(Object... lines) throws Exception {
        // The arguments come in pairs of quantity string and rate number; bill("2", 50) makes one
        // product with qty "2" and rate 50.0.
        ArrayList<ProductObject> products = new ArrayList<>();
        for (int i = 0; i < lines.length; i += 2) {
            ProductObject p = new ProductObject();
            p.setQty((String) lines[i]);
            p.setRate(((Number) lines[i + 1]).doubleValue());
            products.add(p);
        }
        // No "total" extra is set, which makes the activity work out the bill itself from the
        // products and the stored shop details.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseDetailActivity.class).putExtra("products", products);
        return text(open(intent), R.id.tv_bill_amount);
    }

    private static String text(Activity activity, int id) {
        // Searches from the activity's content root, so only views in its own layout are found.
        return text(activity.findViewById(android.R.id.content), id);
    }
}
