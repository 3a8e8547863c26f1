/*
 * Robolectric tests of the sign-in jobs: the launcher screen, signing in with a mobile number and
 * OTP, registering a new number, opening shop links, and signing out. Each test drives real
 * activities from the app, feeds them input through the helpers inherited from StoreApp, and
 * checks the next activity the app started. Backend.otpFor gives the code the backend holds for a
 * number, so tests can type the right OTP or a wrong one. Signed-in state is read back through the
 * shared SharedPrefManager, so one test's sign-in shows up in the next screen built within that
 * test.
 */
package com.lorratra.supermarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.lorratra.supermarket.Activities.HomeActivity;
import com.lorratra.supermarket.Activities.LoginActivity;
import com.lorratra.supermarket.Activities.LoginNew;
import com.lorratra.supermarket.Activities.RegisterActivity;
import com.lorratra.supermarket.Activities.ShopDetails;
import com.lorratra.supermarket.Activities.URLActivity;
import com.lorratra.supermarket.Models.SharedPrefManager;
import com.lorratra.supermarket.Models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** J1 start, J2 sign in, J3 register, J19 shop link, J20 sign out. */
public class SignInJobsTest extends StoreApp {

    /**
     * Every check of the session goes through this application-wide instance, so it sees what the
     * activities saved.
     */
    private static SharedPrefManager prefs() {
        return SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void j1_launcherShowsSignInThenHomeOnceSignedIn() throws Exception {
        // The launch intent comes from the merged manifest, so this checks that the sign-in screen
        // is the launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorratra.supermarket");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // Before any sign-in the screen shows its mobile field and starts nothing.
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(login.findViewById(R.id.mobile));
        assertNull(nextStarted(login));

        // After signing in, a fresh sign-in screen built from the same launch intent must forward
        // to Home and finish itself, so Back does not return to it.
        signIn();
        Activity again = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals(HomeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void j2_registeredNumberSignsInWithTheOtp() throws Exception {
        User user = register();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Continue with an empty mobile field must set an error on the field and start nothing.
        click(login, R.id.cont);
        assertNotNull(((EditText) login.findViewById(R.id.mobile)).getError());
        assertNull(nextStarted(login));

        type(login, R.id.mobile, user.getMobile());
        click(login, R.id.cont);
        Intent toOtp = nextStarted(login);
        assertEquals(LoginNew.class.getName(), toOtp.getComponent().getClassName());

        // The OTP screen is built from the exact intent the sign-in screen started, so it gets
        // whatever extras that screen put in.
        Activity otp = Robolectric.buildActivity(LoginNew.class, toOtp).setup().get();
        settle();
        // Continue stays disabled after otp_login is tapped until an OTP is typed, and typing the
        // backend's code enables it.
        click(otp, R.id.otp_login);
        assertFalse(otp.findViewById(R.id.cont).isEnabled());
        type(otp, R.id.otp, Backend.otpFor(user.getMobile()));
        assertTrue(otp.findViewById(R.id.cont).isEnabled());
        click(otp, R.id.cont);
        assertEquals(HomeActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
        assertTrue(prefs().isLoggedIn());
        assertEquals(user.getId(), prefs().getUser().getId());
    }

    @Test
    public void j2_wrongOtpIsRefused() throws Exception {
        User user = register();
        // Posting mobile_exist directly takes the place of the trip through the sign-in screen, so
        // the OTP screen can be opened straight away with the number in its "mob" extra.
        post("mobile_exist", "mob", user.getMobile());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginNew.class).putExtra("mob", user.getMobile());
        Activity otp = Robolectric.buildActivity(LoginNew.class, intent).setup().get();
        settle();
        // "1111" is picked only when the real OTP is "0000", so the typed code always differs from
        // the right one.
        type(otp, R.id.otp, "0000".equals(Backend.otpFor(user.getMobile())) ? "1111" : "0000");
        click(otp, R.id.cont);
        assertNull(nextStarted(otp));
        assertFalse(prefs().isLoggedIn());
    }

    /** Continue tapped before the push token has come: the sign-in still goes out, with no token. */
    @Test
    public void j2_signInGoesOutBeforeThePushTokenArrives() throws Exception {
        User user = register();
        post("mobile_exist", "mob", user.getMobile());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginNew.class).putExtra("mob", user.getMobile());
        // Only create() is run, not setup(), so work posted to the main looper, including the push
        // token, has not run when Continue is tapped.
        Activity otp = Robolectric.buildActivity(LoginNew.class, intent).create().get();   // the token waits on the looper
        type(otp, R.id.otp, Backend.otpFor(user.getMobile()));
        // performClick runs the click on the spot, without advancing the looper.
        otp.findViewById(R.id.cont).performClick();
        // The wait polls in wall-clock time and is capped at five seconds so a sign-in that never
        // goes out fails the test instead of hanging it. The loop treats a null OTP as proof that
        // the sign-in used it.
        long end = System.currentTimeMillis() + 5000;
        while (Backend.otpFor(user.getMobile()) != null && System.currentTimeMillis() < end) {
            Thread.sleep(10);   // the looper stays still until the sign-in has used the OTP
        }
        // Only now is the looper advanced, so the sign-in result and the late token are handled
        // after the request went out.
        settle();
        assertEquals(HomeActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
    }

    @Test
    public void j3_unknownNumberRegisters() throws Exception {
        String mob = newMobile();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mobile, mob);
        click(login, R.id.cont);
        // An unknown number leads to registration, and the number travels in the "mob" extra.
        Intent toRegister = nextStarted(login);
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
        assertEquals(mob, toRegister.getStringExtra("mob"));

        Activity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        settle();
        // The register screen fills its mobile field from that extra.
        assertEquals(mob, ((EditText) register.findViewById(R.id.mo)).getText().toString());
        type(register, R.id.editTextName, "Binu");
        // With no password typed, register must set an error on the password field instead of
        // going on.
        click(register, R.id.regg);
        assertNotNull(((EditText) register.findViewById(R.id.editTextPassword)).getError());

        type(register, R.id.editTextPassword, "secret");
        type(register, R.id.txt_otp, Backend.otpFor(mob));
        type(register, R.id.editTextEmailId, "binu@example.com");
        click(register, R.id.regg);
        Intent home = nextStarted(register);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A completed registration goes to Home with the "check" extra set and saves the new
        // user's mobile in the preferences.
        assertEquals("automatic_check", home.getStringExtra("check"));
        assertEquals(mob, prefs().getUser().getMobile());
    }

    @Test
    public void j3_takenNumberIsRefused() throws Exception {
        User user = register();
        // No "mob" extra is given, so every field, the taken mobile included, is typed by hand.
        // The OTP typed here is not the backend's, since the refusal is expected to come from the
        // taken number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
        Activity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        settle();
        type(register, R.id.editTextName, "Binu");
        type(register, R.id.mo, user.getMobile());
        type(register, R.id.editTextPassword, "secret");
        type(register, R.id.txt_otp, "1234");
        type(register, R.id.editTextEmailId, "binu@example.com");
        click(register, R.id.regg);
        assertNull(nextStarted(register));
        assertEquals("mobile number entered is already registered", lastToast());
        assertFalse(prefs().isLoggedIn());
    }

    /**
     * Sends the link as an ACTION_VIEW intent to URLActivity and runs it through setup, where it
     * chooses where to go.
     */
    private static Activity openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(URLActivity.class, view).setup().get();
    }

    @Test
    public void j19_shopLinkOpensTheShopWhenSignedInElseSignIn() throws Exception {
        // The manifest must route a view intent for a shop link to URLActivity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store-backend.example/shops/2"));
        assertEquals(URLActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);

        Activity guest = openLink("https://store-backend.example/shops/2");
        // Without a session the link leads to the sign-in screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(guest).getComponent().getClassName());

        signIn();
        Activity member = openLink("https://store-backend.example/shops/2");
        Intent shop = nextStarted(member);
        assertEquals(ShopDetails.class.getName(), shop.getComponent().getClassName());
        // With a session the link leads to ShopDetails, with the last path segment passed as
        // "shop_id", and URLActivity finishes.
        assertEquals("2", shop.getStringExtra("shop_id"));
        assertTrue(member.isFinishing());

        // A shop link with no id starts nothing and leaves URLActivity open.
        Activity shortLink = openLink("https://store-backend.example/shops/");
        assertNull(nextStarted(shortLink));
        assertFalse(shortLink.isFinishing());
    }

    @Test
    public void j20_signOutEndsTheSessionAndShowsSignIn() throws Exception {
        User user = signInWithStore();
        post("add_to_cart", "user_id", String.valueOf(user.getId()), "product_id", "1", "product_count", "1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        // clickMenuItem returns true only when the menu item exists and was handled.
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_logout));
        settle();
        assertFalse(prefs().isLoggedIn());
        // Sign-out must clear both the login flag and the stored shop id.
        assertFalse(prefs().isshopId());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // More than one activity start can be queued, so starts are drained until LoginActivity
        // turns up; null means sign-out never opened it.
        while (next != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
    }
}
