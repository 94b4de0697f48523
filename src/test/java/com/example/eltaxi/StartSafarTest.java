/*
 * Robolectric tests for the trip screen StartSafar, the messages screen Pm and the wallet screen
 * Kif, each run against a fresh StandInServer from Host. setUp signs PHONE in and creates one
 * accepted trip. Tests then change the server's state through posts to its /driver/ paths, before
 * or after opening a screen, and use Host.waitFor until the views show the change. Assertions read
 * views, started intents, toasts, dialogs and the requests the server last recorded. Every test
 * must assign controller, because tearDown closes that activity before it stops the server.
 */
package com.example.eltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.NetworkDispatcher;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.Predicate;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartSafarTest {
    /**
     * Phone number used to sign in; the payment and message tests also compare request fields and
     * balances against it.
     */
    private static final String PHONE = "09176666666";
    private StandInServer server;
    /**
     * Trip id from Host.acceptedTrip; it is passed as the idsafar extra and matched against the
     * server's recorded requests.
     */
    private String trip;
    /**
     * Assigned by each test, since tearDown calls pause, stop and destroy on it; a null here would
     * throw in tearDown.
     */
    private ActivityController<? extends Activity> controller;
    private StartSafar safar;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        Host.signIn(server, PHONE);
        // Every test starts with one accepted trip; the payment test replaces it with one whose
        // price has a thousands separator.
        trip = Host.acceptedTrip(server, PHONE);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Opens StartSafar for the current trip and blocks until the driver-name field is non-empty,
     * so the assertions that follow see trip data already shown.
     */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartSafar.class)
                .putExtra("idsafar", trip).putExtra("iddriver", "2280012345");
        // setup() moves the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(StartSafar.class, intent).setup();
        safar = (StartSafar) controller.get();
        Host.waitFor(() -> text(R.id.tr_drivername).length() > 0);
    }

    private String text(int id) {
        return ((TextView) safar.findViewById(id)).getText().toString();
    }

    /**
     * Posts key/value pairs to a server path; the tests use it to change trip steps, stops,
     * positions, credit and messages.
     */
    private void driver(String path, String... keysAndValues) throws Exception {
        Host.post(server, path, keysAndValues);
    }

    /** The next screen the app opened, leaving aside the permission helper Dexter opens. */
    private Intent nextStarted() {
        // Dexter's permission activity may be started first, so entries naming it are skipped.
        Intent next = shadowOf(safar).getNextStartedActivity();
        // An intent without a component compares as an empty class name, so a dial intent is
        // returned instead of throwing.
        while (next != null && DexterActivity.class.getName().equals(next.getComponent() == null ? "" : next.getComponent().getClassName())) {
            next = shadowOf(safar).getNextStartedActivity();
        }
        // Null once no started activity is left.
        return next;
    }

    @Test
    public void activeTripShowsTripDriverAndPollsTheDriverAndTheSteps() throws Exception {
        open();
        assertEquals("پژو 405 سفید", text(R.id.tr_car));
        // The price is shown with a thousands separator and padded with spaces.
        assertEquals(" هزینه سفر: 45,000 ریال ", text(R.id.textprice));
        // the plate "63,ب,345,12" reads right to left on the four plate fields
        assertEquals("12", text(R.id.carplak1));
        assertEquals("345", text(R.id.varplak2));
        assertEquals("ب", text(R.id.carplak3));
        assertEquals("63", text(R.id.carplak4));
        MapView map = safar.findViewById(R.id.map);
        // Waits for the arrival-time text before counting markers, so all three markers have been
        // placed.
        Host.waitFor(() -> text(R.id.time_masafat).startsWith("زمان رسیدن راننده: "));
        // The third marker, index 2, is read as the car; it starts at latitude 29.6150 and later
        // moves to 29.6100.
        assertEquals(3, map.getMarkers().size());
        LatLng car = map.getMarkers().get(2).getLatLng();
        assertEquals(29.6150, car.getLatitude(), 1e-9);

        // Moves the car, sets step 1 and reports a 65-second stop; the screen only sees these by
        // polling, so each check below waits.
        driver("/driver/move", "iddriver", "2280012345", "lat", "29.6100", "lang", "52.5420");
        driver("/driver/step", "idsafar", trip, "step", "1");
        driver("/driver/stop", "idsafar", trip, "seconds", "65");
        Host.waitFor(() -> text(R.id.time_masafat).equals("رانننده شما رسید"));
        Host.waitFor(() -> map.getMarkers().get(2).getLatLng().getLatitude() == 29.6100);
        // The private mediaPlayer field is read by reflection; it must be playing once arrival is
        // shown.
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(safar, "mediaPlayer")).isPlaying());
        Host.waitFor(() -> safar.findViewById(R.id.btntavaghof).getVisibility() == View.VISIBLE);
        // 65 seconds is shown as 01:05; only the prefix 01:0 is checked, which still matches as
        // the count moves on to 01:09.
        assertTrue(text(R.id.btntavaghof).contains("مدت توقف: 01:0"));
        // Payment stays disabled at step 1; the payment test shows that step 2 enables it.
        assertFalse(safar.findViewById(R.id.btnpardakht).isEnabled());

        safar.findViewById(R.id.btntel).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:09170000001", call.getDataString());
        safar.findViewById(R.id.poshtibanibtn).performClick();
        assertEquals("tel:07136200000", nextStarted().getDataString());
        safar.findViewById(R.id.btnpm).performClick();
        Intent messages = nextStarted();
        assertEquals(Pm.class.getName(), messages.getComponent().getClassName());
        assertEquals(trip, messages.getStringExtra("idsafar"));
        assertEquals("2280012345", messages.getStringExtra("iddriver"));
    }

    /** The app's threads of one kind that are running. */
    private static long threads(Predicate<Thread> kind) {
        // Counts live threads of all thread groups from the JVM's stack-trace map. The count is a
        // snapshot and may change between calls.
        return Thread.getAllStackTraces().keySet().stream().filter(Thread::isAlive).filter(kind).count();
    }

    @Test
    public void aStopEndingLeavesOnePollingTimerOnOneRequestQueue() throws Exception {
        // A 30-second stop is posted before opening, so the stop button is visible from the start.
        driver("/driver/stop", "idsafar", trip, "seconds", "30");
        open();
        Host.waitFor(() -> safar.findViewById(R.id.btntavaghof).getVisibility() == View.VISIBLE);
        // java.util.Timer threads are named Timer- followed by a number by default.
        Predicate<Thread> timer = thread -> thread.getName().startsWith("Timer-");
        // Baseline counts are taken while the stop is running.
        long timers = threads(timer), dispatchers = threads(NetworkDispatcher.class::isInstance);

        // A stop of 0 seconds ends it, so the stop button must go away.
        driver("/driver/stop", "idsafar", trip, "seconds", "0");
        Host.waitFor(() -> safar.findViewById(R.id.btntavaghof).getVisibility() == View.GONE);
        // The test waits rather than asserting, because a cancelled Timer's thread ends on its own
        // schedule.
        Host.waitFor(() -> threads(timer) == timers);
        // A new Volley RequestQueue would start more NetworkDispatcher threads, so an equal count
        // means the same queue is still in use.
        assertEquals(dispatchers, threads(NetworkDispatcher.class::isInstance));
    }

    @Test
    public void tripUnderWayEnablesPaymentAndLowBalanceOpensTheWalletElsePays() throws Exception {
        // the server may write the price with a thousands separator
        trip = Host.acceptedTrip(server, PHONE, "45,000");
        // At step 2 payment is enabled, the trip-settings box is shown and the cancel button is
        // hidden.
        driver("/driver/step", "idsafar", trip, "step", "2");
        open();
        Host.waitFor(() -> safar.findViewById(R.id.btnpardakht).isEnabled());
        assertEquals(View.VISIBLE, safar.findViewById(R.id.boxsettingtravel).getVisibility());
        assertEquals(View.GONE, safar.findViewById(R.id.canselsafar).getVisibility());

        safar.findViewById(R.id.btnpardakht).performClick();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog low = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("کمبود موجودی", shadowOf(low).getTitle().toString());
        // On a 0 balance the payment shows the low-balance dialog; its positive button opens the
        // wallet Kif.
        low.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers its button click as a message on the main looper, so the looper is
        // idled before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Kif.class.getName(), nextStarted().getComponent().getClassName());
        // The failed attempt deducts nothing, so the balance is still 0.
        assertEquals("0", Host.post(server, "/app/price.php", "phone", PHONE));

        driver("/driver/credit", "phone", PHONE, "amount", "100000");
        safar.findViewById(R.id.btnpardakht).performClick();
        Host.waitFor(() -> ShadowToast.showedToast("پرداخت انجام و هزینه از حساب شما کسر شد"));
        Map<String, String> paid = server.lastRequest("/app/chengprice.php");
        assertEquals("45000", paid.get("kasrprice"));
        assertEquals(trip, paid.get("idsafar"));
        // 0 + 100000 credited − 45000 paid leaves 55000.
        assertEquals("55000", Host.post(server, "/app/price.php", "phone", PHONE));
    }

    @Test
    public void endedTripGoesBackToMain() throws Exception {
        driver("/driver/step", "idsafar", trip, "step", "3");
        open();
        // Step 3 makes the activity finish itself and start Main.
        Host.waitFor(safar::isFinishing);
        assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("با آرزوی موفقیت خدا نگهدار"));
    }

    @Test
    public void cancellingAfterConfirmationGoesToMain() {
        open();
        safar.findViewById(R.id.canselsafar).performClick();
        // ShadowDialog is used because this is an androidx AlertDialog, which ShadowAlertDialog,
        // made for the platform class, does not return.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> ShadowToast.showedToast("سفر شما لغو شد"));
        assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());
        // The cancel request must carry this trip's id.
        assertEquals(trip, server.lastRequest("/app/cancelsafar2.php").get("idsafar"));
    }

    @Test
    public void messagesWithTheDriverAreListedAndSentButNotEmpty() throws Exception {
        driver("/driver/message", "idsafar", trip, "text", "سلام، رسیدم");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pm.class)
                .putExtra("idsafar", trip).putExtra("iddriver", "2280012345");
        controller = Robolectric.buildActivity(Pm.class, intent).setup();
        Pm pm = (Pm) controller.get();
        ListView list = pm.findViewById(R.id.listpm);
        Host.waitFor(() -> list.getAdapter() != null);
        // A driver's message is listed as a plain string with a label in front.
        assertEquals("راننده: سلام، رسیدم", list.getAdapter().getItem(0));

        // Sending with an empty field only shows a toast; a null lastRequest below means
        // sendpm.php was never called.
        pm.findViewById(R.id.btnsend).performClick();
        assertEquals("لطفا متن پیام را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.lastRequest("/app/sendpm.php"));
        ((EditText) pm.findViewById(R.id.textpm)).setText("در راهم");
        pm.findViewById(R.id.btnsend).performClick();
        // After a send the list grows to two, with the user's own line labelled differently.
        Host.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("شما: در راهم", list.getAdapter().getItem(1));
        Map<String, String> sent = server.lastRequest("/app/sendpm.php");
        assertEquals(PHONE, sent.get("iduser"));
        assertEquals("2280012345", sent.get("iddriver"));
        // The input field is cleared once the send has gone through.
        assertEquals("", ((EditText) pm.findViewById(R.id.textpm)).getText().toString());
    }

    @Test
    public void walletShowsTheBalanceWithThousandsSeparators() throws Exception {
        // Starting from a balance of 0, crediting 1234567 is shown as 1,234,567.
        driver("/driver/credit", "phone", PHONE, "amount", "1234567");
        controller = Robolectric.buildActivity(Kif.class).setup();
        Kif kif = (Kif) controller.get();
        Host.waitFor(() -> ((TextView) kif.findViewById(R.id.textmojodi)).getText().toString()
                .equals(" موجودی کیف پول: 1,234,567 ریال "));
    }
}
