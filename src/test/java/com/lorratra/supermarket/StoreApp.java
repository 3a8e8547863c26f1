package com.lorratra.supermarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.lorratra.supermarket.Activities.HomeActivity;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.User;
import com.lorratra.supermarket.WebServices.VolleySingleton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Shared steps of the job tests: the backend stand-in, waiting for replies, a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreApp {

    private static final AtomicInteger NUMBERS = new AtomicInteger((int) (System.currentTimeMillis() % 10000000));
    private static final AtomicInteger IN_FLIGHT = new AtomicInteger();
    private static RequestQueue watched;

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        // The app's singletons keep the first context they are given: each test has a new application.
        Field prefs = SharedPrefManager.class.getDeclaredField("mInstance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        HomeActivity.NotificationCountCart = 0;
        IN_FLIGHT.set(0);
        watch();
    }

    /** A mobile number that no other test has used in this run. */
    protected static String newMobile() {
        return "9" + String.format("%09d", NUMBERS.incrementAndGet());
    }

    /** Registers a user with the backend, the OTP taken from its SMS log. */
    protected static User register() throws Exception {
        String mob = newMobile();
        post("mobile_exist", "mob", mob);
        JSONObject reply = post("user_register", "name", "Asha", "email", "asha@example.com", "mob", mob,
                "password", "secret", "referal_code", "0", "otp", Backend.otpFor(mob), "token", "t");
        return new User(reply.getInt("user_id"), reply.getString("username"), reply.getString("mobile"),
                reply.getString("referal_code"));
    }

    /** A registered user, signed in on the device. */
    protected static User signIn() throws Exception {
        User user = register();
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userLogin(user);
        return user;
    }

    /** Signs a user in and lets HomeActivity load the store that serves them, as the app does. */
    protected static User signInWithStore() throws Exception {
        User user = signIn();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        home.pause().stop().destroy();
        return user;
    }

    /** A form POST to the backend stand-in, as the app sends it. */
    protected static JSONObject post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("supermarket.root_url") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper until every request of the app's queue has had its reply handled. */
    protected static void settle() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = IN_FLIGHT.get() <= 0 ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void watch() throws Exception {
        Field field = VolleySingleton.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(VolleySingleton.getInstance(RuntimeEnvironment.getApplication()));
        if (queue != watched) {
            watched = queue;
            queue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    IN_FLIGHT.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    IN_FLIGHT.decrementAndGet();
                }
            });
        }
    }

    protected static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The recycler's rows, measured and laid out so that they can be read and clicked. */
    protected static RecyclerView rows(View root, int id) {
        RecyclerView list = root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** Binds the row shown at position from to position to, as the list does with a recycled row. */
    @SuppressWarnings("unchecked")
    protected static void rebind(RecyclerView list, int from, int to) {
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter())
                .onBindViewHolder(list.findViewHolderForAdapterPosition(from), to);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
