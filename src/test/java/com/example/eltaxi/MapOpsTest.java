/*
 * Books rides on the map screen against the server. setUp signs in, opens Map_ops for a taxi and
 * waits for the address at the device's position. moveTo drags the map and waits for the new
 * centre's address. reachPrice picks the origin there and the destination at Hafezieh, then waits
 * for the server's price. From that state the tests check the booking request and the waiting
 * screen's extras, addresses without a city or not yet returned, a second destination, a round
 * trip, a stop, a discount and the user's own offer, and riding for someone else through a picked
 * contact. Search, saved places and back navigation are covered too. Expected prices are fetched
 * by posting the same fields to setprice.php directly.
 */
package com.example.eltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MapOpsTest {
    private static final String PHONE = "09175555555";
    /**
     * Destination and second-destination coordinates; the tests recognise each point by its place
     * name appearing in the address text.
     */
    private static final double HAFEZIEH_LAT = 29.6253, HAFEZIEH_LNG = 52.5582, ERAM_LAT = 29.6368, ERAM_LNG = 52.5257;
    private StandInServer server;
    private Map_ops ops;
    /**
     * Kept so tests can move the centre as a finger would and read its markers and centre.
     */
    private MapView map;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        Host.signIn(server, PHONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Map_ops.class).putExtra("model", "taxi");
        ops = Robolectric.buildActivity(Map_ops.class, intent).setup().get();
        map = ops.findViewById(R.id.map);
        // Confirms that the address for the device's own position is shown before any test begins.
        moveTo(Host.LAT, Host.LNG, "بالا کفت");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) ops.findViewById(id)).getText().toString();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Once the map's animation ends and the address of where it stopped is back, moves it as the user's
     * finger would, and waits for the new centre's address.
     */
    private void moveTo(double lat, double lng, String addressPart) throws InterruptedException {
        // First lets 1.1 s of looper time finish any running animation. It then sleeps 300 ms of
        // real time so the background address request can return, and idles once more so its
        // posted callbacks run.
        idle(1100);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // setCenter jumps without animation; the next 1.1 s of looper time lets the screen react
        // to the stop and ask for that point's address.
        map.getController().setCenter(new GeoPoint(lat, lng));
        idle(1100);
        Host.waitFor(() -> text(R.id.textadress).contains(addressPart));
    }

    private String price() {
        // Strips the label, leaving only the formatted number, for example "45,000".
        return text(R.id.eltaxiprice).replace("قیمت اِل تاکسی:", "").trim();
    }

    private List<Marker> markers() {
        // Counts only Marker overlays, so other overlays on the map do not affect the sizes
        // checked.
        return map.getOverlays().stream().filter(Marker.class::isInstance).map(Marker.class::cast).collect(Collectors.toList());
    }

    private void assertNear(double lat, double lng, GeoPoint point) {
        // A tolerance of 0.0005 degrees is about 55 m of latitude (0.0005 × 111 km).
        assertEquals(lat, point.getLatitude(), 0.0005);
        assertEquals(lng, point.getLongitude(), 0.0005);
    }

    /** Origin at the device's place, destination at Hafezieh, and the price back from the server. */
    private void reachPrice() throws InterruptedException {
        // The first click confirms the origin and relabels the button for the destination; the
        // second confirms the destination and asks for the price.
        ops.findViewById(R.id.butselloc).performClick();
        assertEquals("انتخاب مقصد", text(R.id.butselloc));
        moveTo(HAFEZIEH_LAT, HAFEZIEH_LNG, "حافظیه");
        ops.findViewById(R.id.butselloc).performClick();
        // Also waits until the public tavaghfprice field is no longer "0", so the stop fee has
        // arrived along with the price.
        Host.waitFor(() -> !price().isEmpty() && !"0".equals(ops.tavaghfprice));
    }

    private void setChecked(int id, boolean checked) {
        ((Switch) ops.findViewById(id)).setChecked(checked);
    }

    private Map<String, String> send() {
        // Sending finishes the activity once the booking goes out, and lastRequest then holds that
        // booking's form.
        ops.findViewById(R.id.senddriver).performClick();
        Host.waitFor(ops::isFinishing);
        return server.lastRequest("/app/safar.php");
    }

    @Test
    public void bookingSendsOriginDestinationAndServerPriceThenWaits() throws Exception {
        reachPrice();
        String price = price();
        Map<String, String> asked = server.lastRequest("/app/setprice.php");
        // Posting the same mabda and maghsad again returns the server's body, and the screen must
        // show exactly that body.
        assertEquals(Host.post(server, "/app/setprice.php", "mabda", asked.get("mabda"), "maghsad", asked.get("maghsad")), price);
        // Digits grouped in threes by commas with at least one comma, for example "45,000", so the
        // price is at least 1,000.
        assertTrue(price.matches("\\d{1,3}(,\\d{3})+"));
        assertEquals(View.VISIBLE, ops.findViewById(R.id.boxprice).getVisibility());
        assertEquals(View.GONE, ops.findViewById(R.id.boxaddress).getVisibility());

        Map<String, String> sent = send();
        Intent waiting = shadowOf(ops).getNextStartedActivity();
        assertEquals(Entezar.class.getName(), waiting.getComponent().getClassName());
        // A ten-digit code that must match the uniccod in the booking form.
        assertTrue(waiting.getStringExtra("uniccod").matches("\\d{10}"));
        assertEquals(price, waiting.getStringExtra("eltaxi"));
        // gust and userprice are the shown price without commas, "45,000" → "45000", when the user
        // makes no offer of their own.
        assertEquals(price.replace(",", ""), waiting.getStringExtra("gust"));
        assertEquals(waiting.getStringExtra("uniccod"), sent.get("uniccod"));
        assertEquals("taxi", sent.get("model"));
        assertEquals(PHONE, sent.get("iduser"));
        assertEquals(price.replace(",", ""), sent.get("userprice"));
        assertEquals(price, sent.get("eltaxiprice"));
        assertTrue(sent.get("startaddress").contains("بالا کفت"));
        assertTrue(sent.get("endaddress").contains("حافظیه"));
        assertEquals(Host.LAT, Double.parseDouble(sent.get("startlat")), 0.0005);
        assertEquals(HAFEZIEH_LNG, Double.parseDouble(sent.get("endlang")), 0.0005);
        // With no stop, no round trip and no second destination, tavaghof and gocome are "0" and
        // no finish fields are sent.
        assertEquals("0", sent.get("tavaghof"));
        assertEquals("0", sent.get("gocome"));
        assertFalse(sent.containsKey("finishlat"));
    }

    @Test
    public void pointsWithoutACityOrWithoutTheirAddressYetAreStillDescribed() throws Exception {
        // A point whose address has no city; the text is built from the street and neighbourhood
        // alone.
        moveTo(29.7990, 52.3330, "قلات");
        assertEquals("خیابان بلوار امام خمینی، محله قلات", text(R.id.textadress));
        ops.findViewById(R.id.butselloc).performClick();
        idle(1100);
        // the destination is confirmed before its address is back
        map.getController().setCenter(new GeoPoint(HAFEZIEH_LAT, HAFEZIEH_LNG));
        ops.findViewById(R.id.butselloc).performClick();
        Host.waitFor(() -> !price().isEmpty());
        Map<String, String> sent = send();
        assertEquals("خیابان بلوار امام خمینی، محله قلات", sent.get("startaddress"));
        // The destination was confirmed before its address returned, so endaddress falls back to
        // "موقعیت: " followed by the coordinates, which begin 29.62 for Hafezieh's latitude
        // 29.6253.
        assertTrue(sent.get("endaddress").startsWith("موقعیت: 29.62"));
    }

    @Test
    public void secondDestinationIsPickedPricedAndSent() throws Exception {
        reachPrice();
        String single = price();
        ops.findViewById(R.id.seloption).performClick();
        // switch6 turns on the second destination, which relabels the button and shows the address
        // box again.
        setChecked(R.id.switch6, true);
        assertEquals("انتخاب مقصد دوم", text(R.id.butselloc));
        assertEquals(View.VISIBLE, ops.findViewById(R.id.boxaddress).getVisibility());
        moveTo(ERAM_LAT, ERAM_LNG, "ارم");
        ops.findViewById(R.id.butselloc).performClick();
        Host.waitFor(() -> !price().equals(single));
        Map<String, String> asked = server.lastRequest("/app/setprice.php");
        // Repricing sends the single-leg price as price1, along with the new mabda and maghsad.
        assertEquals(single, asked.get("price1"));
        assertEquals(Host.post(server, "/app/setprice.php", "mabda", asked.get("mabda"), "maghsad", asked.get("maghsad"),
                "price1", single), price());
        // Three markers in order: origin, destination and the second destination at index 2.
        assertEquals(3, markers().size());
        assertNear(ERAM_LAT, ERAM_LNG, markers().get(2).getPosition());
        assertEquals(View.VISIBLE, ops.findViewById(R.id.boxprice).getVisibility());
        assertEquals(View.GONE, ops.findViewById(R.id.boxaddress).getVisibility());

        Map<String, String> sent = send();
        assertEquals(ERAM_LAT, Double.parseDouble(sent.get("finishlat")), 0.0005);
        assertEquals(ERAM_LNG, Double.parseDouble(sent.get("finishlang")), 0.0005);
        assertTrue(sent.get("finishaddress").contains("ارم"));
        assertTrue(sent.get("endaddress").contains("حافظیه"));
    }

    @Test
    public void roundTripIsRepricedAndTurningItOffRestoresTheSingleLeg() throws Exception {
        reachPrice();
        String single = price();
        // switch5 marks a round trip; it is repriced with the single price as price1, like the
        // second destination.
        setChecked(R.id.switch5, true);
        Host.waitFor(() -> !price().equals(single));
        Map<String, String> asked = server.lastRequest("/app/setprice.php");
        assertEquals(Host.post(server, "/app/setprice.php", "mabda", asked.get("mabda"), "maghsad", asked.get("maghsad"),
                "price1", single), price());
        setChecked(R.id.switch5, false);
        // Switching it off restores the single price at once, with no wait for a request.
        assertEquals(single, price());
        Map<String, String> sent = send();
        assertEquals(single.replace(",", ""), sent.get("userprice"));
        assertEquals("0", sent.get("gocome"));
    }

    @Test
    public void stopDiscountAndOwnOfferRules() throws Exception {
        reachPrice();
        // Turning on switch4 (the stop) shows an alert that states the stop fee in toman.
        setChecked(R.id.switch4, true);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2000 تومان"));

        ops.findViewById(R.id.seltakhfif).performClick();
        assertEquals(View.VISIBLE, ops.findViewById(R.id.takhfifbox).getVisibility());
        ((EditText) ops.findViewById(R.id.textsettakhfif)).setText("  ");
        // Whitespace alone counts as no code.
        ops.findViewById(R.id.btnsettakhfif).performClick();
        assertEquals("لطفا کد تخفیف را وارد کنید", ShadowToast.getTextOfLatestToast());
        ((EditText) ops.findViewById(R.id.textsettakhfif)).setText("ELTAXI20");
        ops.findViewById(R.id.btnsettakhfif).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("کد تخفیف 20 درصد"));
        // The discount check sends the signed-in phone as user_id.
        assertEquals(PHONE, server.lastRequest("/app/check_discount.php").get("user_id"));

        EditText offer = ops.findViewById(R.id.gustprice);
        // The offer field regroups its digits as they are typed: 1234567 becomes 1,234,567.
        offer.setText("1234567");
        assertEquals("1,234,567", offer.getText().toString());
        // An offer of 10000 is below the app's price, so sending is refused with a toast and no
        // booking request is made.
        offer.setText("10000");
        ops.findViewById(R.id.senddriver).performClick();
        assertEquals("قیمت پیشنهادی شما نمیتواند از قیمت ال تاکسی کمتر باشد", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("/app/safar.php"));
        // An accepted offer becomes userprice unformatted, eltaxiprice stays the app's price, and
        // tavaghof is "1" because the stop switch is on.
        offer.setText("60000");
        Map<String, String> sent = send();
        assertEquals("60000", sent.get("userprice"));
        assertEquals(price(), sent.get("eltaxiprice"));
        assertEquals("1", sent.get("tavaghof"));
    }

    @Test
    public void rideForSomeoneElseNeedsBothFieldsOrAPickedContact() throws Exception {
        reachPrice();
        ops.findViewById(R.id.btndigari).performClick();
        assertEquals(View.VISIBLE, ops.findViewById(R.id.digari).getVisibility());
        ((EditText) ops.findViewById(R.id.textnewname)).setText("مریم کریمی");
        // With only the name filled in, the pair is refused and the name field is cleared.
        ops.findViewById(R.id.btnsetdigary).performClick();
        assertEquals("لطفا هر دو فیلد را کامل کنید", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.textnewname));

        // Registers Contacts under the contacts authority, so the screen's lookups of the picked
        // contact reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ops.findViewById(R.id.opencontact).performClick();
        // Without READ_CONTACTS, the first click requests it with code 2 instead of opening the
        // picker.
        assertEquals(2, shadowOf(ops).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ops.findViewById(R.id.opencontact).performClick();
        // With the permission granted, the second click starts an ACTION_PICK for a result.
        Intent picker = shadowOf(ops).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(ops).getNextStartedActivity();
        // The returned contact URI ends in id 7. Contacts gives a name for any contact, but gives
        // a phone only for id 7.
        shadowOf(ops).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("مریم کریمی", text(R.id.textnewname));
        assertEquals("09179998877", text(R.id.textnewphone));
        ops.findViewById(R.id.btnsetdigary).performClick();
        // With both fields filled in, the change is accepted and the box closes; the name and
        // phone then go into the booking.
        assertEquals("تغییرات اعمال شد", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ops.findViewById(R.id.digari).getVisibility());

        Map<String, String> sent = send();
        assertEquals("مریم کریمی", sent.get("newname"));
        assertEquals("09179998877", sent.get("newphone"));
    }

    @Test
    public void searchListsHitsNearestFirstAndMovesTheMap() throws Exception {
        Host.locate();
        // Waits until the map has zoomed to level 16 on the fresh fix before starting a search.
        Host.waitFor(() -> map.getZoomLevelDouble() == 16.0);
        ops.findViewById(R.id.textadress).performClick();
        assertEquals(View.VISIBLE, ops.findViewById(R.id.searchbox).getVisibility());
        ((EditText) ops.findViewById(R.id.searchadress)).setText("مسجد");
        // Advances 500 ms of looper time after typing so the search request is sent; the query
        // sent is the city name followed by the typed text.
        idle(500);
        ListView hits = ops.findViewById(R.id.searchrec);
        Host.waitFor(() -> hits.getVisibility() == View.VISIBLE);
        assertEquals("شیراز مسجد", server.lastRequest("/search").get("q"));
        // Two hits, ordered nearest to the device first.
        assertEquals(2, hits.getAdapter().getCount());
        assertTrue(hits.getAdapter().getItem(0).toString().contains("گود عربان"));
        assertTrue(hits.getAdapter().getItem(1).toString().contains("بازار"));

        shadowOf(hits).performItemClick(0);
        assertEquals(View.GONE, ops.findViewById(R.id.searchbox).getVisibility());
        Host.waitFor(() -> text(R.id.textadress).contains("گود عربان"));
        idle(1500);
        // After 1.5 s of looper time the map's centre must be on the first hit.
        assertNear(29.6080, 52.5483, (GeoPoint) map.getMapCenter());

        moveTo(HAFEZIEH_LAT, HAFEZIEH_LNG, "حافظیه");
        // setmylocation must bring the centre back to the device's position from Hafezieh.
        ops.findViewById(R.id.setmylocation).performClick();
        idle(1500);
        assertNear(Host.LAT, Host.LNG, (GeoPoint) map.getMapCenter());
    }

    @Test
    public void savedPlaceIsAddedListedAndMovesTheMapWhenTapped() throws Exception {
        ops.findViewById(R.id.montakhabbtn).performClick();
        // With no saved places, tapping the list shows this toast.
        Host.waitFor(() -> "مکان منتخبی برای شما ثبت نشده است".equals(ShadowToast.getTextOfLatestToast()));
        ops.findViewById(R.id.btnmontakhabbluse).performClick();
        Intent add = shadowOf(ops).getNextStartedActivity();
        assertEquals(Selectedlocations.class.getName(), add.getComponent().getClassName());

        // Builds the add-place screen from the intent that Map_ops started, then saves the place
        // from its own map centre.
        Selectedlocations places = Robolectric.buildActivity(Selectedlocations.class, add).setup().get();
        places.findViewById(R.id.btnsave).performClick();
        // Saving without a name is refused.
        assertEquals("لطفا نام مکان را وارد کنید", ShadowToast.getTextOfLatestToast());
        ((EditText) places.findViewById(R.id.textname)).setText("خانه");
        ((MapView) places.findViewById(R.id.map)).getController().setCenter(new GeoPoint(ERAM_LAT, ERAM_LNG));
        places.findViewById(R.id.btnsave).performClick();
        Host.waitFor(places::isFinishing);

        ops.findViewById(R.id.montakhabbtn).performClick();
        RecyclerView list = ops.findViewById(R.id.recmontakhab);
        Host.waitFor(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // The new place is the only entry in the list.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("خانه", ((TextView) list.getChildAt(0).findViewById(R.id.textname)).getText().toString());
        // Tapping the row closes the saved-places box and centres the map on the place.
        list.getChildAt(0).performClick();
        idle(1500);
        assertEquals(View.GONE, ops.findViewById(R.id.boxmontakhab).getVisibility());
        assertNear(ERAM_LAT, ERAM_LNG, (GeoPoint) map.getMapCenter());
    }

    @Test
    public void backUndoesEachStepAndLeavesFromTheFirst() throws Exception {
        reachPrice();
        ops.findViewById(R.id.textadress).performClick();
        // The first back closes only the search box and leaves the price box showing.
        ops.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, ops.findViewById(R.id.searchbox).getVisibility());
        assertEquals(View.VISIBLE, ops.findViewById(R.id.boxprice).getVisibility());

        // The second back drops the destination marker and returns to destination selection,
        // keeping the origin marker at the device.
        ops.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, markers().size());
        assertNear(Host.LAT, Host.LNG, markers().get(0).getPosition());
        assertEquals(View.GONE, ops.findViewById(R.id.boxprice).getVisibility());
        assertEquals(View.VISIBLE, ops.findViewById(R.id.boxaddress).getVisibility());
        assertEquals(View.VISIBLE, ops.findViewById(R.id.sellocation).getVisibility());

        // backbtn returns to origin selection with no markers; pressing it again starts Main and
        // finishes the screen.
        ops.findViewById(R.id.backbtn).performClick();
        assertEquals("انتخاب مبدا", text(R.id.butselloc));
        assertTrue(markers().isEmpty());
        ops.findViewById(R.id.backbtn).performClick();
        assertEquals(Main.class.getName(), shadowOf(ops).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ops.isFinishing());
    }

    /** The device's contacts: one contact with one phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers two kinds of query. The phone content URI gets a one-column cursor holding the
         * number only when the first selection argument is "7", so phone queries must pass
         * selection arguments. Any other URI gets one contact row whose id is the URI's last path
         * segment.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("7".equals(args[0])) {
                    phones.addRow(new Object[]{"09179998877"});
                }
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            contact.addRow(new Object[]{uri.getLastPathSegment(), "مریم کریمی"});
            return contact;
        }

        /**
         * Type lookups and writes are not used by the screen's contact flow, so they return null
         * or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
