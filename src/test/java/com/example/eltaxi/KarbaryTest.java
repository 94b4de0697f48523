/*
 * Exercises the profile screen against the server, with the same phone signed in before each test.
 * open() builds the activity and waits until the name field is filled, which shows the profile
 * load has returned. The tests cover loading and saving the profile fields, the mapping between
 * the three preference switches and the sharayet letters in both directions, the past-trips list
 * with its PDF receipt export behind the storage permission, and the empty and failed loads of
 * that list. server.lastRequest reads back the form fields the app last sent to a path, and that
 * is how each saved value is checked.
 */
package com.example.eltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KarbaryTest {
    private static final String PHONE = "09174444444";
    private StandInServer server;
    /**
     * Set by open(); text and switchOf read views from it, so each test calls open() before either
     * helper.
     */
    private Karbary karbary;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        Host.signIn(server, PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        karbary = Robolectric.buildActivity(Karbary.class).setup().get();
        // Without this wait the assertions would race the profile request; an empty name field
        // means the response has not been applied yet.
        Host.waitFor(() -> text(R.id.editTextText).length() > 0);
    }

    private String text(int id) {
        return ((TextView) karbary.findViewById(id)).getText().toString();
    }

    private Switch switchOf(int id) {
        return karbary.findViewById(id);
    }

    @Test
    public void profileLoadsAndSavesEditsThenBackGoesToMain() throws Exception {
        // Seeds the stored profile through the server. With sharayet "bm", the m and b letters
        // must turn on switch1 and switch3 and leave switch2 off, as the check after open()
        // expects.
        Host.post(server, "/api/updateUserData.php", "id", PHONE, "fullname", "سارا محمدی", "phone", PHONE,
                "email", "sara@example.com", "meliat", "ایرانی", "jens", "بانو", "sharayet", "bm");
        open();
        assertEquals("سارا محمدی", text(R.id.editTextText));
        assertEquals(PHONE, text(R.id.editTextText2));
        assertEquals("ایرانی", text(R.id.editTextText3));
        assertEquals("sara@example.com", text(R.id.editTextText4));
        // Letter-to-switch pairing: m goes with switch1, s with switch2 and b with switch3.
        assertTrue(switchOf(R.id.switch1).isChecked() && !switchOf(R.id.switch2).isChecked() && switchOf(R.id.switch3).isChecked());

        ((EditText) karbary.findViewById(R.id.editTextText)).setText("سارا احمدی");
        ((EditText) karbary.findViewById(R.id.editTextText2)).setText("09174444400");
        ((Spinner) karbary.findViewById(R.id.spinner)).setSelection(1);
        // Turning switch2 on while switch1 and switch3 stay on must save "bsm". The letters are
        // always written in the order b, s, m.
        switchOf(R.id.switch2).setChecked(true);
        karbary.findViewById(R.id.button3).performClick();
        Host.waitFor(() -> "اطلاعات شما ذخیره شد".equals(ShadowToast.getTextOfLatestToast()));
        // The id sent is still the old phone even though the phone field changed; the new number
        // only becomes the user id afterwards.
        Map<String, String> sent = server.lastRequest("/api/updateUserData.php");
        assertEquals("سارا احمدی", sent.get("fullname"));
        assertEquals("بانو", sent.get("jens"));
        assertEquals("bsm", sent.get("sharayet"));
        assertEquals(PHONE, sent.get("id"));
        // the new phone is the user's id from now on
        Host.waitFor(() -> "09174444400".equals(server.lastRequest("/api/getUserData.php").get("user_id")));

        // Back must start Main and finish this screen.
        karbary.findViewById(R.id.back).performClick();
        assertEquals(Main.class.getName(), shadowOf(karbary).getNextStartedActivity().getComponent().getClassName());
        assertTrue(karbary.isFinishing());
    }

    @Test
    public void preferenceSwitchesMapToSharayetBothWays() {
        open();
        // All eight subsets of the three letters, each written in b, s, m order. For example, only
        // switch3 and switch2 on gives "bs", and none on gives "".
        String[] sharayet = {"", "m", "s", "b", "sm", "bm", "bs", "bsm"};
        for (String expected : sharayet) {
            boolean m = expected.contains("m"), s = expected.contains("s"), b = expected.contains("b");
            switchOf(R.id.switch1).setChecked(m);
            switchOf(R.id.switch2).setChecked(s);
            switchOf(R.id.switch3).setChecked(b);
            karbary.findViewById(R.id.button3).performClick();
            // The null check comes first because no save may have reached the server yet. Matching
            // the value also keeps the loop from accepting the previous iteration's save as this
            // one.
            Host.waitFor(() -> server.lastRequest("/api/updateUserData.php") != null
                    && expected.equals(server.lastRequest("/api/updateUserData.php").get("sharayet")));
            // flip them all, then the saved text must bring them back
            switchOf(R.id.switch1).setChecked(!m);
            switchOf(R.id.switch2).setChecked(!s);
            switchOf(R.id.switch3).setChecked(!b);
            // btnetelaat reloads the profile from the server. The wait succeeds only if parsing
            // the stored letters sets every switch back to the state that saving read.
            karbary.findViewById(R.id.btnetelaat).performClick();
            Host.waitFor(() -> switchOf(R.id.switch1).isChecked() == m && switchOf(R.id.switch2).isChecked() == s
                    && switchOf(R.id.switch3).isChecked() == b);
        }
    }

    @Test
    public void pastTripSavesItsReceiptAsPdfOnceStorageIsGranted() throws Exception {
        // Host.acceptedTrip books a 45000 trip from the shrine to Hafezieh and has the driver
        // accept it. The returned id names the PDF file.
        String id = Host.acceptedTrip(server, PHONE);
        open();
        karbary.findViewById(R.id.btnpishin).performClick();
        RecyclerView list = karbary.findViewById(R.id.recpishine);
        // The adapter appears only once the past-trips response has arrived.
        Host.waitFor(() -> list.getAdapter() != null);
        assertEquals(View.GONE, karbary.findViewById(R.id.nestedScrollView).getVisibility());
        // Robolectric does no layout by itself; measuring and laying out the list gives it a size,
        // so it binds its first row and getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        // The row shows the accepted driver's name and car description from the trip data.
        assertEquals("رضا احمدی", ((TextView) row.findViewById(R.id.drivername)).getText().toString());
        assertEquals("پژو 405 پژو سفید", ((TextView) row.findViewById(R.id.car)).getText().toString());

        row.findViewById(R.id.btnpdf).performClick();
        // Tapping PDF without the storage permission requests it with code 1000. Robolectric shows
        // no prompt, so the test delivers the answer by calling onRequestPermissionsResult itself.
        assertEquals(1000, shadowOf(karbary).getLastRequestedPermission().requestCode);
        karbary.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial only shows this toast; no receipt is written.
        assertEquals("مجوز ذخیره در حافظه داده نشد!", ShadowToast.getTextOfLatestToast());

        // The permission is granted at the application level before reporting it granted, so any
        // permission check the activity makes while writing also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        karbary.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The receipt must go to the public Downloads folder as safar_<trip id>.pdf, and the toast
        // names that full path.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "safar_" + id + ".pdf");
        assertEquals("رسید ذخیره شد: " + pdf.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The file is read as UTF-8 text so that the Persian PDF string literals, written in
        // parentheses, can be found directly.
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.UTF_8);
        assertTrue(content.startsWith("%PDF-"));
        assertTrue(content.contains("(راننده: رضا احمدی)"));
        assertTrue(content.contains("(هزینه سفر: 45000 ریال)"));
        assertTrue(content.contains("(مبدا: شیراز، شاهچراغ)"));
    }

    @Test
    public void noPastTripsSaysSoAndAFailedLoadClosesTheLoadingDialog() {
        open();
        karbary.findViewById(R.id.btnpishin).performClick();
        Host.waitFor(() -> "درحال حاظر سفری برای نمایش وجود ندارد".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped, the next load fails; the loading dialog must still be shown and
        // then be dismissed.
        server.stop();
        karbary.findViewById(R.id.btnpishin).performClick();
        // Taken right after the click, so the latest dialog is the loading dialog for this
        // request.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Host.waitFor(() -> !loading.isShowing());
    }
}
