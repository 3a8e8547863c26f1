/*
 * Tests the cart, checkout, payment and address screens from end to end. Each test signs in with a
 * store, seeds the server through post calls, opens activities with Robolectric and clicks their
 * views, then checks both what the screen shows and what the server returns. One screen does not
 * open the next one here: the test reads the intent an activity started through screen or started,
 * and opens that intent itself. A flow is therefore a chain of open(type, started(previous, type))
 * calls, and a null from screen shows that nothing was opened.
 */
package com.lorratra.supermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.lorratra.supermarket.Activities.AddadressMap;
import com.lorratra.supermarket.Activities.AddressAddActivity;
import com.lorratra.supermarket.Activities.AddressConfirm;
import com.lorratra.supermarket.Activities.CartlistActivity;
import com.lorratra.supermarket.Activities.ConfirmOrderActivity;
import com.lorratra.supermarket.Activities.EditAddressMap;
import com.lorratra.supermarket.Activities.HomeActivity;
import com.lorratra.supermarket.Activities.OrderPlaced;
import com.lorratra.supermarket.Adapters.AddressAdapter;
import com.lorratra.supermarket.Adapters.ConfirmAdapter;
import com.lorratra.supermarket.Models.AddressModel;
import com.lorratra.supermarket.Models.CartListModel;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.Shop_Details;
import com.lorratra.supermarket.Models.User;
import com.razorpay.Checkout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** J10 cart, J11 cash on delivery, J12 online payment, J13 add an address, J14 edit an address. */
public class CheckoutJobsTest extends StoreApp {

    /**
     * Asserts the add_to_cart reply's status, so a failed seeding stops the test here instead of
     * at some later screen check.
     */
    private static void fill(User user, String productId, int count) throws Exception {
        assertTrue(post("add_to_cart", "user_id", String.valueOf(user.getId()), "product_id", productId,
                "product_count", String.valueOf(count)).getBoolean("status"));
    }

    /**
     * Tests compare the screen against this list to show that a tap reached the server; an
     * org.json reply without a products array throws here.
     */
    private static JSONArray cartRows(User user) throws Exception {
        return post("get_cart_list", "user_id", String.valueOf(user.getId())).getJSONArray("products");
    }

    /** A deliverable address at Ollur, saved as the app saves it; returns its id. */
    private static String ollur(User user) throws Exception {
        // The coordinates 10.468 and 76.241 are the starting point that the j14 tests move away
        // from with map taps.
        return post("add_address", "user_id", String.valueOf(user.getId()), "location", "Ollur",
                "address_details", "House 12, Church Road", "landmark_details", "Near the church",
                "pincode", "680306", "latitude", "10.468", "longitude", "76.241").getString("address_id");
    }

    private static JSONObject lastOrder(User user) throws Exception {
        // Takes the first entry of orders as the order just placed; each test places at most one
        // order.
        return post("getOrders", "user_id", String.valueOf(user.getId())).getJSONArray("orders")
                .getJSONObject(0).getJSONObject("orderdetails");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup runs create, start and resume, and settle follows before the caller reads any
        // view.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The next screen started, past the location permission requests of the checkout screens. */
    private static Intent screen(Activity from) {
        // Intents that name no component are passed over until one names an activity, or until
        // none are left and null comes back.
        Intent intent = nextStarted(from);
        while (intent != null && intent.getComponent() == null) {
            intent = nextStarted(from);
        }
        return intent;
    }

    private static Intent started(Activity from, Class<?> type) {
        Intent intent = screen(from);
        // Checked first, so a missing screen fails with a readable message and not with a
        // NullPointerException on getComponent.
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View row(Activity activity, int list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that has no laid-out
        // holder, so asking for such a row throws here.
        return rows(activity.getWindow().getDecorView(), list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(View row, int id) throws Exception {
        // performClick runs the listener at once; settle follows so that the work the click starts
        // is done before the next assertion.
        row.findViewById(id).performClick();
        settle();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static View tagged(Activity activity, String tag) {
        // Used by pickPlace to reach the map screens' search box and search button, which are
        // found by their tags.
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static CartlistActivity openCart() throws Exception {
        // A bare intent with no extras, unlike the intent the home menu starts.
        return open(CartlistActivity.class, new Intent(RuntimeEnvironment.getApplication(), CartlistActivity.class));
    }

    // ---- J10 ----

    @Test
    public void j10_cartRowsChangeTheTotalsAndPurchaseOpensCheckout() throws Exception {
        // Seeds two lines: 2 x 32.00 + 295.00 = 359.00. The subtotal counts lines, not units, so
        // it reads 2 items.
        User user = signInWithStore();
        fill(user, "101", 2);   // Tomato 32.00
        fill(user, "201", 1);   // Matta Rice 295.00
        HomeActivity home = open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        shadowOf(home).clickMenuItem(R.id.action_cart);
        Activity cart = open(CartlistActivity.class, started(home, CartlistActivity.class));
        assertEquals("Subtotal (2 item)", text(cart, R.id.subtotal));
        assertEquals("Rs 359.00", text(cart, R.id.textViewTotalAmount));

        // The tomato goes from 2 to 3. Its line shows 3 x 32 = 96.0, and the total becomes 96 +
        // 295 = 391.00.
        tap(row(cart, R.id.recyclerViewList, 0), R.id.textViewadd);
        assertEquals("3", text(row(cart, R.id.recyclerViewList, 0), R.id.textViewCount));
        assertEquals("96.0", text(row(cart, R.id.recyclerViewList, 0), R.id.textViewmodPrice));
        assertEquals("Rs 391.00", text(cart, R.id.textViewTotalAmount));
        assertEquals("3", cartRows(user).getJSONObject(0).getString("product_count"));

        // Removing the tomato line leaves only the rice, at 295.00, both on screen and on the
        // server.
        tap(row(cart, R.id.recyclerViewList, 0), R.id.imageViewCancel);
        assertEquals("Subtotal (1 item)", text(cart, R.id.subtotal));
        assertEquals("Rs 295.00", text(cart, R.id.textViewTotalAmount));
        assertEquals(1, cartRows(user).length());
        // The row view is taken before notifyDataSetChanged, which leaves its holder stale until
        // the next layout pass; the server count that follows must still be 1.
        View rice = row(cart, R.id.recyclerViewList, 0);
        ((RecyclerView) rice.getParent()).getAdapter().notifyDataSetChanged();
        tap(rice, R.id.textViewadd);   // before the refreshed list is laid out again: ignored
        assertEquals("1", cartRows(user).getJSONObject(0).getString("product_count"));

        // At 295.00 the cart is over the limit, so the button reads Purchase and starts checkout
        // with first_time set.
        assertEquals("Purchase", text(cart, R.id.textViewPurchase));
        click(cart, R.id.textViewPurchase);
        assertTrue(started(cart, ConfirmOrderActivity.class).getBooleanExtra("first_time", false));
    }

    @Test
    public void aCartLineCountsUpByOne() {
        // The second constructor argument is the line's count here, so one increment turns "2"
        // into "3", still held as text.
        CartListModel line = new CartListModel("1", "2", "101", "", "Tomato 1 kg", "64.00", "32.00");
        line.incrementCount();
        assertEquals("3", line.getProduct_count());
    }

    @Test
    public void cartPurchaseRuleFollowsTheLimitTheCountsAndTheBelowLimitCharge() throws Exception {
        User user = signInWithStore();
        fill(user, "101", 3);   // 96.00, under the limit of 100
        CartlistActivity cart = openCart();
        // While the total stays below the limit, the reminder is shown and the button reads
        // Continue Shopping.
        View reminder = cart.findViewById(R.id.textViewReminder);
        assertEquals(View.VISIBLE, reminder.getVisibility());
        assertEquals("You can only purchase for amount greater than Rs 100", text(cart, R.id.textViewReminder));
        assertEquals("Continue Shopping", text(cart, R.id.textViewPurchase));

        tap(row(cart, R.id.recyclerViewList, 0), R.id.textViewadd);      // 128.00
        assertEquals("Rs 128.00", text(cart, R.id.textViewTotalAmount));
        // At 128.00 the cart passes the limit of 100: the reminder hides and the button turns to
        // Purchase.
        assertEquals(View.GONE, reminder.getVisibility());
        assertEquals("Purchase", text(cart, R.id.textViewPurchase));

        for (int i = 0; i < 4; i++) {                                   // 4 -> 1, never below 1
            tap(row(cart, R.id.recyclerViewList, 0), R.id.textViewsub);
        }
        assertEquals("1", text(row(cart, R.id.recyclerViewList, 0), R.id.textViewCount));
        // One unit gives 1 x 32 = 32.00, under the limit again, and the server holds the same
        // count.
        assertEquals("Rs 32.00", text(cart, R.id.textViewTotalAmount));
        assertEquals("Continue Shopping", text(cart, R.id.textViewPurchase));
        assertEquals("1", cartRows(user).getJSONObject(0).getString("product_count"));
        // Below the limit, the button starts no screen and finishes the cart.
        click(cart, R.id.textViewPurchase);
        assertNull(screen(cart));
        assertTrue(cart.isFinishing());

        // A store that charges for small orders lets them through.
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        // Copies every stored shop field except the argument after the delivery charge, which is
        // set to "20"; with it, the same 32.00 cart gets through to checkout.
        Shop_Details s = prefs.getshop_details();
        prefs.shopDetails(new Shop_Details(s.getLocation(), s.getShop_name(), s.getShop_phone(), s.getPurchase_limit(),
                s.getShop_image1(), s.getShop_image2(), s.getFree_delivery_amount(), s.getDelivery_charge(), "20",
                s.getLatitude(), s.getLongitude()));
        CartlistActivity charged = openCart();
        assertEquals(View.GONE, charged.findViewById(R.id.textViewReminder).getVisibility());
        click(charged, R.id.textViewPurchase);
        started(charged, ConfirmOrderActivity.class);
    }

    @Test
    public void cartStopsAtTheStockAndRestartsWhenTheLastRowGoes() throws Exception {
        User user = signInWithStore();
        // The stock is read from the server rather than written into the test, and the cart is
        // then filled to exactly that count.
        int stock = post("getProductsDetails", "user_id", String.valueOf(user.getId()), "product_id", "304")
                .getJSONObject("product").getInt("stock");   // Cardamom, few in stock
        fill(user, "304", stock);
        CartlistActivity cart = openCart();
        // One more unit than the stock is refused with a toast, and the count stays at the stock
        // both on screen and on the server.
        tap(row(cart, R.id.recyclerViewList, 0), R.id.textViewadd);
        assertEquals("Sorry Out of Stock", lastToast());
        assertEquals(String.valueOf(stock), text(row(cart, R.id.recyclerViewList, 0), R.id.textViewCount));
        assertEquals(String.valueOf(stock), cartRows(user).getJSONObject(0).getString("product_count"));

        // Removing the last line empties the cart; the cart starts itself again, finishes the old
        // screen and resets the home screen's static cart count to 0.
        tap(row(cart, R.id.recyclerViewList, 0), R.id.imageViewCancel);
        assertEquals(0, cartRows(user).length());
        started(cart, CartlistActivity.class);
        assertTrue(cart.isFinishing());
        assertEquals(0, HomeActivity.NotificationCountCart);
    }

    // ---- J11, J12 ----

    private static Intent checkoutIntent() {
        // Opens checkout with no extras, so first_time is absent.
        return new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
    }

    @Test
    public void j11_cashOnDeliveryOrderIsPlacedToTheChosenAddress() throws Exception {
        // 2 x 32 + 45 = 109.00 is under the free delivery amount of 500, so 30.00 is added, for
        // 139.00 payable.
        User user = signInWithStore();
        ollur(user);
        fill(user, "101", 2);   // 64.00
        fill(user, "102", 1);   // 45.00
        Activity cart = openCart();
        click(cart, R.id.textViewPurchase);
        Activity checkout = open(ConfirmOrderActivity.class, started(cart, ConfirmOrderActivity.class));
        assertEquals("₹109.00", text(checkout, R.id.tv_total_amount));
        assertEquals("₹30.00", text(checkout, R.id.tv_delivery));
        assertEquals("₹139.00", text(checkout, R.id.total_amount_payable));

        // Confirming with no address checked gives a toast and starts no screen.
        click(checkout, R.id.buttonTakeOrder);
        Activity address = open(AddressConfirm.class, started(checkout, AddressConfirm.class));
        assertEquals("House 12, Church Road,", text(row(address, R.id.AddressViewList, 0), R.id.tv_house_detail));
        click(address, R.id.confirm);
        assertEquals("Please Choose an Address !!", lastToast());
        assertNull(screen(address));

        // Checking the first row's box and confirming places the order and empties the server
        // cart.
        tap(row(address, R.id.AddressViewList, 0), R.id.ch1);
        click(address, R.id.confirm);
        Intent placed = started(address, OrderPlaced.class);
        assertEquals(0, cartRows(user).length());
        // The screen's order number must match the server's latest order, and payment_status "1"
        // is what this cash on delivery order carries.
        JSONObject order = lastOrder(user);
        Activity done = open(OrderPlaced.class, placed);
        assertEquals(order.getString("orderno"), text(done, R.id.orderId));
        assertEquals("1", order.getString("payment_status"));
        // The back button leads to the home screen.
        click(done, R.id.back);
        started(done, HomeActivity.class);
    }

    @Test
    public void j11_checkingAnotherAddressUnchecksTheFirstAndARecycledRowKeepsTheChoice() throws Exception {
        User user = signInWithStore();
        ollur(user);
        // Two identical addresses are saved; the second one's id is the choice the test expects to
        // be stored.
        String second = ollur(user);
        fill(user, "102", 3);
        // The cart extra given here replaces the "[]" that addressesIntent puts in.
        Activity address = open(AddressConfirm.class, addressesIntent().putExtra("cart", "[{\"product_id\":\"102\",\"product_count\":\"3\"}]"));
        // Checking the second row unchecks the first, so at most one address is chosen.
        tap(row(address, R.id.AddressViewList, 0), R.id.ch1);
        tap(row(address, R.id.AddressViewList, 1), R.id.ch1);
        assertFalse(((CheckBox) row(address, R.id.AddressViewList, 0).findViewById(R.id.ch1)).isChecked());
        assertTrue(((CheckBox) row(address, R.id.AddressViewList, 1).findViewById(R.id.ch1)).isChecked());
        RecyclerView list = rows(address.getWindow().getDecorView(), R.id.AddressViewList);
        rebind(list, 0, 1);   // the first row, recycled for the chosen address
        // The chosen id is kept in the private preferences "address" under the key "add", and it
        // still names the second address after the first row's view is rebound to it.
        assertEquals(second, address.getSharedPreferences("address", Activity.MODE_PRIVATE).getString("add", ""));
        click(address, R.id.confirm);
        started(address, OrderPlaced.class);

        // A fresh adapter over two blank models shows that the choice lives in the models
        // themselves: after a rebind, only model 1 is checked.
        ArrayList<AddressModel> two = new ArrayList<>(List.of(new AddressModel(), new AddressModel()));
        list.setAdapter(new AddressAdapter(address, two));
        tap(row(address, R.id.AddressViewList, 1), R.id.ch1);
        rebind(list, 0, 1);
        assertTrue(two.get(1).isChecked());
        assertFalse(two.get(0).isChecked());
    }

    @Test
    public void j12_onlinePaymentIsRefusedUntilThePaymentServicePays() throws Exception {
        User user = signInWithStore();
        ollur(user);
        fill(user, "101", 2);
        fill(user, "102", 1);
        // Built directly with two cart lines, empty coordinates and no coupon, so the payable
        // amount is 139.00, as in j11.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressConfirm.class)
                .putExtra("cart", "[{\"product_id\":\"101\",\"product_count\":\"2\"},{\"product_id\":\"102\",\"product_count\":\"1\"}]")
                .putExtra("lat", "").putExtra("lon", "").putExtra("coupon_status", false);
        Activity address = open(AddressConfirm.class, intent);
        tap(row(address, R.id.AddressViewList, 0), R.id.ch1);
        // With online payment chosen and no payment result set, the order is refused with a toast
        // naming the amount, and both cart lines stay.
        click(address, R.id.google_pay);
        click(address, R.id.confirm);
        assertEquals("Payment cancelled: online payment of Rs 139.00 is not available", lastToast());
        assertNull(screen(address));
        assertEquals(2, cartRows(user).length());

        // payNextWith sets the id the next payment returns, and the placed order then carries it
        // as its transaction_id.
        Checkout.payNextWith("pay_J12test");
        click(address, R.id.confirm);
        Activity done = open(OrderPlaced.class, started(address, OrderPlaced.class));
        JSONObject order = lastOrder(user);
        assertEquals(order.getString("orderno"), text(done, R.id.orderId));
        assertEquals("pay_J12test", order.getString("transaction_id"));
        assertEquals(0, cartRows(user).length());
    }

    @Test
    public void j12_onlinePaymentChosenAtCheckoutStaysChosen() throws Exception {
        User user = signInWithStore();
        fill(user, "101", 2);
        Activity checkout = open(ConfirmOrderActivity.class, checkoutIntent());
        // The radio button chosen on checkout is passed on, so the address screen opens with
        // online payment already checked.
        checkout.findViewById(R.id.google_pay).performClick();
        Activity address = addressesFrom(checkout);
        assertTrue(((RadioButton) address.findViewById(R.id.google_pay)).isChecked());
    }

    @Test
    public void checkoutTotalsDeliveryChargeAndCouponQuestion() throws Exception {
        // Free delivery from 500: the line prices are summed and nothing is asked.
        User user = signInWithStore();
        // 12 x 45 = 540.00, at or above the free delivery amount of 500, so delivery shows 0.00
        // and 540.00 is payable.
        fill(user, "102", 12);  // 540.00
        Activity free = open(ConfirmOrderActivity.class, checkoutIntent());
        assertEquals("₹540.00", text(free, R.id.tv_total_amount));
        assertEquals("₹0.00", text(free, R.id.tv_delivery));
        assertEquals("₹540.00", text(free, R.id.total_amount_payable));
        // The list gets a new adapter with one line whose last constructor argument is empty, and
        // its price must show 0.00 instead of failing.
        RecyclerView lines = free.findViewById(R.id.pdt_recyclerview);
        lines.setAdapter(new ConfirmAdapter(free, new ArrayList<>(List.of(new CartListModel("1", "2", "101", "", "Tomato 1 kg", "0", "")))));
        assertEquals("a line without a unit price shows 0", "0.00", text(row(free, R.id.pdt_recyclerview, 0), R.id.textViewPrice));
        // Continue passes the total as a double's text, "540.0", and the cart as a JSON array with
        // the product id and count as strings.
        click(free, R.id.buttonTakeOrder);
        Intent next = started(free, AddressConfirm.class);
        assertEquals("540.0", next.getStringExtra("total"));
        JSONObject line = new JSONArray(next.getStringExtra("cart")).getJSONObject(0);
        assertEquals("102", line.getString("product_id"));
        assertEquals("12", line.getString("product_count"));

        // A charged delivery with a coupon in hand asks whether to use it.
        String mob = newMobile();
        // Registering a second user with this user's referral code comes before the coupon
        // question that follows.
        post("mobile_exist", "mob", mob);
        post("user_register", "name", "Ravi", "email", "ravi@example.com", "mob", mob, "password", "secret",
                "referal_code", user.getReferal_code(), "otp", Backend.otpFor(mob), "token", "t");
        // The only line goes to 3 x 45 = 135.00, under 500, so 30.00 is charged and 165.00 is
        // payable.
        post("update_cart_item", "user_id", String.valueOf(user.getId()),
                "cart_id", cartRows(user).getJSONObject(0).getString("cart_id"), "count", "3");   // 135.00
        Activity charged = open(ConfirmOrderActivity.class, checkoutIntent());
        assertEquals("₹30.00", text(charged, R.id.tv_delivery));
        assertEquals("₹165.00", text(charged, R.id.total_amount_payable));
        click(charged, R.id.buttonTakeOrder);
        // The question is the latest dialog shown; answering yes passes coupon_status as true to
        // the address screen.
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.findViewById(R.id.yes).performClick();
        assertTrue(started(charged, AddressConfirm.class).getBooleanExtra("coupon_status", false));
    }

    // ---- J13, J14 ----

    private static Intent addressesIntent() {
        // An empty cart and empty coordinates are enough for the address list screens.
        return new Intent(RuntimeEnvironment.getApplication(), AddressConfirm.class).putExtra("cart", "[]")
                .putExtra("lat", "").putExtra("lon", "");
    }

    /**
     * Types the place into the tagged search box and presses the tagged button; settle lets the
     * search finish before the result is read.
     */
    private static void pickPlace(Activity map, String name) throws Exception {
        ((EditText) tagged(map, "place_query")).setText(name);
        tagged(map, "place_search").performClick();
        settle();
    }

    /** A tap on the map, dx dp east and dy dp north of its centre. */
    private static void tapMap(AppCompatActivity activity, float dx, float dy) {
        // Offsets are in dp and are turned into pixels by the screen density, so with density 2 a
        // dx of 40 lands 80 px right of the centre. y is subtracted because screen y grows
        // downward, so a positive dy is north. Only an ACTION_UP event is sent.
        View map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.google_map)).getView();
        float density = map.getResources().getDisplayMetrics().density;
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                map.getWidth() / 2f + dx * density, map.getHeight() / 2f - dy * density, 0));
    }

    /** The checkout's Continue, and the address list it opens. */
    private static Activity addressesFrom(Activity checkout) throws Exception {
        click(checkout, R.id.buttonTakeOrder);
        return open(AddressConfirm.class, started(checkout, AddressConfirm.class));
    }

    /** A saved address leads to a fresh checkout, with the screens that led to the form cleared. */
    private static Activity backOnCheckout(Activity form) throws Exception {
        // Saving finishes the form and starts checkout with FLAG_ACTIVITY_CLEAR_TOP, which clears
        // the screens stacked above it.
        assertTrue(form.isFinishing());
        Intent checkout = started(form, ConfirmOrderActivity.class);
        assertTrue((checkout.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return open(ConfirmOrderActivity.class, checkout);
    }

    @Test
    public void j13_placePickedOnTheMapBecomesAListedAddress() throws Exception {
        User user = signInWithStore();
        fill(user, "201", 1);
        Activity addresses = addressesFrom(open(ConfirmOrderActivity.class, checkoutIntent()));
        // The new user has no saved address yet, so the list starts empty.
        assertEquals(0, rows(addresses.getWindow().getDecorView(), R.id.AddressViewList).getAdapter().getItemCount());
        click(addresses, R.id.addaddress);
        Activity map = open(AddadressMap.class, started(addresses, AddadressMap.class));
        pickPlace(map, "Ollur");
        assertEquals("Ollur", text(map, R.id.place));
        click(map, R.id.confirm_location);

        // The form opens with the location filled in from the place picked on the map.
        Activity form = open(AddressAddActivity.class, started(map, AddressAddActivity.class));
        assertEquals("Ollur", text(form, R.id.location));
        type(form, R.id.landmark_details, "Near the church");
        // With address_details and pincode both empty, only address_details gets an error, so the
        // form flags the first missing field it checks.
        click(form, R.id.add_address);
        assertNotNull(((EditText) form.findViewById(R.id.address_details)).getError());
        assertNull(((EditText) form.findViewById(R.id.pincode)).getError());
        type(form, R.id.address_details, "House 7, Temple Lane");
        type(form, R.id.pincode, "680306");
        click(form, R.id.add_address);

        Activity again = addressesFrom(backOnCheckout(form));
        assertEquals("House 7, Temple Lane,", text(row(again, R.id.AddressViewList, 0), R.id.tv_house_detail));
        // The reply's key ends in a space, and the lookup must keep that space.
        JSONObject saved = post("get_all_address", "user_id", String.valueOf(user.getId())).getJSONArray("address_list ").getJSONObject(0);
        // The saved position is where the search placed Ollur, the same point the ollur helper
        // uses.
        assertEquals(10.468, saved.getDouble("latitude"), 1e-6);
        assertEquals(76.241, saved.getDouble("longitude"), 1e-6);
    }

    @Test
    public void j13_placeIsFoundByItsAddressAndATapMovesIt() throws Exception {
        signInWithStore();
        AppCompatActivity map = open(AddadressMap.class, new Intent(RuntimeEnvironment.getApplication(), AddadressMap.class));
        pickPlace(map, "Mannu");   // geocoded by its address: Mannuthy, 10.533 76.269
        // A tap 40 dp east keeps the latitude of the found place and pushes the longitude past
        // 76.3.
        tapMap(map, 40, 0);
        click(map, R.id.confirm_location);
        Intent form = started(map, AddressAddActivity.class);
        assertEquals(10.533, Double.parseDouble(form.getStringExtra("latitude")), 1e-3);
        assertTrue(Double.parseDouble(form.getStringExtra("longititude")) > 76.3);
    }

    @Test
    public void j13_addressAddedFromCheckoutIsListed() throws Exception {
        User user = signInWithStore();
        fill(user, "201", 1);
        Activity checkout = open(ConfirmOrderActivity.class, checkoutIntent());
        // The checkout's add button finishes checkout and goes straight to the form, with no map
        // step.
        click(checkout, R.id.buttonAddAddress);
        assertTrue(checkout.isFinishing());
        Activity form = open(AddressAddActivity.class, started(checkout, AddressAddActivity.class));
        // A served town that is no delivery location: placed by name, as the geocoder places it.
        type(form, R.id.location, "Puzhakkal");
        type(form, R.id.address_details, "Flat 3B, Green Court");
        type(form, R.id.landmark_details, "Opposite the school");
        type(form, R.id.pincode, "680553");
        // Saving leads back to a fresh checkout, and the new address is the first row of its list.
        click(form, R.id.add_address);
        Activity addresses = addressesFrom(backOnCheckout(form));
        assertEquals("Flat 3B, Green Court,", text(row(addresses, R.id.AddressViewList, 0), R.id.tv_house_detail));
    }

    @Test
    public void addressAddedForAnUploadReturnsToTheUploadsAddressList() throws Exception {
        signInWithStore();
        // The upload extras must come back unchanged on the address list that the form returns to.
        Intent upload = new Intent(RuntimeEnvironment.getApplication(), AddadressMap.class).putExtra("from_upload", true)
                .putExtra("type_id", "1").putExtra("store_id", "2");
        Activity map = open(AddadressMap.class, upload);
        pickPlace(map, "Ollur");
        click(map, R.id.confirm_location);
        Activity form = open(AddressAddActivity.class, started(map, AddressAddActivity.class));
        type(form, R.id.address_details, "House 9, Market Road");
        type(form, R.id.landmark_details, "Near the market");
        type(form, R.id.pincode, "680306");
        click(form, R.id.add_address);
        // After saving, the form returns to the address list with FLAG_ACTIVITY_CLEAR_TOP, not to
        // checkout.
        Intent back = started(form, AddressConfirm.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(back.getBooleanExtra("from_upload", false));
        assertEquals("1", back.getStringExtra("type_id"));
        assertEquals("2", back.getStringExtra("store_id"));
    }

    @Test
    public void unknownOrUnservedPlaceGivesNoForm() throws Exception {
        signInWithStore();
        Activity map = open(AddadressMap.class, new Intent(RuntimeEnvironment.getApplication(), AddadressMap.class));
        // A place the search cannot find lets no location be confirmed.
        pickPlace(map, "Atlantis");
        click(map, R.id.confirm_location);
        assertEquals("Please choose a delivery location !!", lastToast());

        // A place that is found but not served keeps the result view hidden until confirm, then
        // shows it, and opens no form.
        pickPlace(map, "Kochi");
        assertEquals(View.GONE, map.findViewById(R.id.result).getVisibility());
        click(map, R.id.confirm_location);
        assertEquals(View.VISIBLE, map.findViewById(R.id.result).getVisibility());
        assertNull(screen(map));
    }

    @Test
    public void j14_addressEditedOnTheMapIsSaved() throws Exception {
        User user = signInWithStore();
        String id = ollur(user);
        // The controller is kept so that the list can be stopped and brought back after the edit.
        ActivityController<AddressConfirm> list = Robolectric.buildActivity(AddressConfirm.class, addressesIntent()).setup();
        settle();
        Activity addresses = list.get();
        // The edit button opens the map editor with the row's address id.
        tap(row(addresses, R.id.AddressViewList, 0), R.id.tv_edit);
        Intent toEdit = started(addresses, EditAddressMap.class);
        assertEquals(id, toEdit.getStringExtra("address_id"));

        AppCompatActivity edit = open(EditAddressMap.class, toEdit);
        // The editor loads the saved text, pincode and location of that address.
        assertEquals("House 12, Church Road", text(edit, R.id.address));
        assertEquals("680306", text(edit, R.id.pincode));
        assertEquals("Ollur", text(edit, R.id.google_location));
        View map = ((SupportMapFragment) edit.getSupportFragmentManager().findFragmentById(R.id.google_map)).getView();
        // The map must be laid out, or the offsets in tapMap would start from a zero-sized view.
        assertTrue(map.getWidth() > 0);
        // A tap 40 dp east of the centre, the marked address; then one 40 dp north of the new centre, that tap.
        tapMap(edit, 40, 0);
        // The first tap goes 40 dp east and the second 40 dp north of the new centre, ending
        // north-east of Ollur.
        tapMap(edit, 0, 40);

        // An empty pincode gets an error, and the server still holds the old 680306.
        type(edit, R.id.pincode, "");
        click(edit, R.id.add_address);
        assertNotNull(((EditText) edit.findViewById(R.id.pincode)).getError());
        assertEquals("680306", post("get_address", "user_id", String.valueOf(user.getId()), "address_id", id)
                .getJSONArray("address ").getJSONObject(0).getString("pincode"));

        // A valid save shows a toast, finishes the editor and stores the new text and pincode;
        // both coordinates now lie north and east of 10.468 and 76.241.
        type(edit, R.id.pincode, "680307");
        type(edit, R.id.address, "House 14, Church Road");
        click(edit, R.id.add_address);
        assertEquals("Updated successfully", lastToast());
        assertTrue(edit.isFinishing());
        JSONObject saved = post("get_address", "user_id", String.valueOf(user.getId()), "address_id", id)
                .getJSONArray("address ").getJSONObject(0);
        assertEquals("House 14, Church Road", saved.getString("address_details"));
        assertEquals("680307", saved.getString("pincode"));
        assertTrue(saved.getDouble("latitude") > 10.47);
        assertTrue(saved.getDouble("longitude") > 76.25);

        // Stopping and bringing back the list screen shows the edited text in its row.
        list.pause().stop().restart().resume();
        settle();
        assertEquals("House 14, Church Road,", text(row(addresses, R.id.AddressViewList, 0), R.id.tv_house_detail));
    }

    @Test
    public void j14_placePickedThenTappedIsSaved() throws Exception {
        User user = signInWithStore();
        String id = ollur(user);
        AppCompatActivity edit = open(EditAddressMap.class,
                new Intent(RuntimeEnvironment.getApplication(), EditAddressMap.class).putExtra("address_id", id));
        // The search sets the latitude, and the tap east moves only the longitude, which goes past
        // 76.3 in the saved address.
        pickPlace(edit, "Mannu");   // geocoded by its address: Mannuthy, 10.533 76.269
        tapMap(edit, 40, 0);
        click(edit, R.id.add_address);
        assertEquals("Updated successfully", lastToast());
        JSONObject saved = post("get_address", "user_id", String.valueOf(user.getId()), "address_id", id)
                .getJSONArray("address ").getJSONObject(0);
        assertEquals(10.533, saved.getDouble("latitude"), 1e-3);
        assertTrue(saved.getDouble("longitude") > 76.3);
    }
}
