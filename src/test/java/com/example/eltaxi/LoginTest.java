/*
 * Walks the sign-in screen through its steps. First comes the phone with the terms accepted, then
 * a five-digit code that the app fills in itself after the SMS request. A known user then goes
 * straight to Main. A new user gets an info box for a name and an optional referral, which is sent
 * with the device location, its reverse-geocoded address and the app version. Hawk's "user" entry
 * is the signed-in marker: set beforehand it skips the screen, and every successful path must
 * leave the phone stored there. Other tests cover the location permission and lifecycle, the
 * server's refusal message, input validation and the name rule.
 */
package com.example.eltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StandInServer server;
    /**
     * Built by open() or by a test's own controller; field names such as userLocation and
     * useraddress are read from it by reflection.
     */
    private Login login;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    private EditText view(int id) {
        return login.findViewById(id);
    }

    /** Steps 1 and 2: the phone with the terms accepted, then the code the SMS brought, filled in by the app. */
    private void enterPhoneAndCode(String phone) {
        // The first action click sends the phone; the code box turning visible marks the server's
        // reply.
        view(R.id.phoneInput).setText(phone);
        ((android.widget.CheckBox) login.findViewById(R.id.termsCheckbox)).setChecked(true);
        login.findViewById(R.id.actionButton).performClick();
        Host.waitFor(() -> login.findViewById(R.id.codeBox).getVisibility() == View.VISIBLE);
    }

    private String enteredCode() {
        // The leading "" makes every + string concatenation. Without it, the first operands would
        // be two Editable objects, which cannot be added.
        return "" + view(R.id.codeInput1).getText() + view(R.id.codeInput2).getText() + view(R.id.codeInput3).getText()
                + view(R.id.codeInput4).getText() + view(R.id.codeInput5).getText();
    }

    private void waitForMain() {
        // peek waits without consuming the intent; getNextStartedActivity then takes it for the
        // assertion.
        Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void knownUserSignsInWithTheTextedCode() throws Exception {
        // Registers the phone on the server and then removes the local sign-in, so the screen does
        // not skip to Main while the server still knows the user.
        Host.signIn(server, "09171111111");
        Hawk.delete("user");
        open();
        enterPhoneAndCode("09171111111");
        // All five code inputs must hold one character each after the app fills them.
        assertEquals(5, enteredCode().length());
        login.findViewById(R.id.actionButton).performClick();
        waitForMain();
        assertEquals("09171111111", Hawk.get("user"));
    }

    @Test
    public void signedInUserGoesStraightToMain() {
        // Hawk must be initialised before put because this test skips Host.signIn.
        Hawk.init(RuntimeEnvironment.getApplication()).build();
        Hawk.put("user", "09171111111");
        open();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void newUserRegistersWithLocationAddressAndVersion() {
        open();
        enterPhoneAndCode("09172222222");
        login.findViewById(R.id.actionButton).performClick();
        Host.waitFor(() -> login.findViewById(R.id.infoBox).getVisibility() == View.VISIBLE);
        // Waits until the app has asked for its location's address, so the address is being
        // fetched before the form is submitted.
        Host.waitFor(() -> server.lastRequest("/reverse") != null);
        view(R.id.fullnameInput).setText("علی رضایی");
        login.findViewById(R.id.actionButton).performClick();
        waitForMain();
        Map<String, String> sent = server.lastRequest("/api/loginuser.php");
        assertEquals("علی رضایی", sent.get("fullname"));
        assertEquals(String.valueOf(Host.LAT), sent.get("lat"));
        assertEquals(String.valueOf(Host.LNG), sent.get("lng"));
        // lastaddress joins three parts with commas: province, city and neighbourhood.
        assertEquals("استان فارس,شیراز,بالا کفت", sent.get("lastaddress"));
        assertEquals("1.0", sent.get("version"));
        // An empty referral field leaves the referral key out of the form entirely.
        assertFalse(sent.containsKey("referral"));
        assertEquals("09172222222", Hawk.get("user"));
    }

    @Test
    public void registrationWaitsForALocationAndTakesAnAddressWithoutACity() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission denied, no location arrives, so submitting must be blocked with a
        // toast and no loginuser request.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        enterPhoneAndCode("09172222223");
        login.findViewById(R.id.actionButton).performClick();
        Host.waitFor(() -> login.findViewById(R.id.infoBox).getVisibility() == View.VISIBLE);
        view(R.id.fullnameInput).setText("علی رضایی");
        login.findViewById(R.id.actionButton).performClick();
        assertEquals("موقعیت مکانی شما هنوز دریافت نشده است، لطفا کمی صبر کنید", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("/api/loginuser.php"));

        // granted when asked again, in a village, whose address has no city
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Host.locate(29.7990, 52.3330);
        // Simulates the user granting the second request. 1001 is the request code the test
        // expects the activity to use for location.
        login.onRequestPermissionsResult(1001, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // useraddress stays null until the reverse-geocoded address for the new position has
        // arrived.
        Host.waitFor(() -> ReflectionHelpers.getField(login, "useraddress") != null);
        shadowOf(login).clearNextStartedActivities(); // the permission requests
        login.findViewById(R.id.actionButton).performClick();
        waitForMain();
        // No city gives an empty middle part, so the string has two adjacent commas.
        assertEquals("استان فارس,,قلات", server.lastRequest("/api/loginuser.php").get("lastaddress"));
    }

    @Test
    public void locationUpdatesComeBackAfterThePause() {
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
        login = controller.get();
        // Waits for the first fix, so the later change can only come from updates received after
        // resume.
        Host.waitFor(() -> ReflectionHelpers.getField(login, "userLocation") != null);
        // The test checks that a location reported after pause and resume still reaches
        // userLocation, which means updates are registered again on resume.
        controller.pause().resume();
        Host.locate(29.6253, 52.5582);
        Host.waitFor(() -> ((Location) ReflectionHelpers.getField(login, "userLocation")).getLatitude() == 29.6253);
    }

    @Test
    public void refusedRegistrationShowsTheServersMessage() {
        open();
        enterPhoneAndCode("09173333333");
        login.findViewById(R.id.actionButton).performClick();
        Host.waitFor(() -> login.findViewById(R.id.infoBox).getVisibility() == View.VISIBLE);
        view(R.id.fullnameInput).setText("علی رضایی");
        // A referral value that the server refuses; its message must appear in an AlertDialog, the
        // action button must be enabled again for a retry, and nothing may start.
        view(R.id.referralInput).setText("09990000000");
        login.findViewById(R.id.actionButton).performClick();
        // Waits specifically for an AlertDialog rather than for any dialog.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("کد معرف نامعتبر است", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(login.findViewById(R.id.actionButton).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void phoneNeedsElevenDigitsAndTheTerms() {
        open();
        // Seven digits fail the length check. Eleven digits pass it but still stop at the unticked
        // terms. Neither case sends an sms-reg request.
        view(R.id.phoneInput).setText("0917111");
        login.findViewById(R.id.actionButton).performClick();
        assertEquals("لطفا شماره تماس معتبر وارد کنید", ShadowToast.getTextOfLatestToast());
        view(R.id.phoneInput).setText("09171111111");
        login.findViewById(R.id.actionButton).performClick();
        assertEquals("لطفا قوانین و مقررات را تایید کنید", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("/api/sms-reg.php"));
    }

    @Test
    public void wrongCodeIsRefusedAndClearsTheInputs() {
        open();
        enterPhoneAndCode("09171111111");
        EditText last = view(R.id.codeInput5);
        // Replaces the last digit with a different one whatever the app filled in: "1" becomes
        // "2", and anything else becomes "1".
        last.setText(last.getText().toString().equals("1") ? "2" : "1");
        login.findViewById(R.id.actionButton).performClick();
        assertEquals("کد تایید نامعتبر است", ShadowToast.getTextOfLatestToast());
        assertEquals("", enteredCode());
        // The code is checked on the device; a wrong code clears all five inputs and sends no
        // checkuser request.
        assertNull(server.lastRequest("/api/checkuser.php"));
    }

    @Test
    public void nameMustBePersianWordsOfFiveOrMoreCharacters() {
        // Accepted: two Persian words. Rejected: null, blank, too short, a single word, Latin
        // letters, and a mix of Persian and Latin.
        assertTrue(Login.isValidPersianName("علی رضایی"));
        assertFalse(Login.isValidPersianName(null));
        assertFalse(Login.isValidPersianName("   "));
        assertFalse(Login.isValidPersianName("ع ل"));
        assertFalse(Login.isValidPersianName("علیرضایی"));
        assertFalse(Login.isValidPersianName("Ali Rezaei"));
        assertFalse(Login.isValidPersianName("علی rezaei"));
    }
}
