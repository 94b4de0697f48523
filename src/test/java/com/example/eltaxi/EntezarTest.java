/*
 * Drives the waiting screen from request to trip. setUp starts the server through Host and signs
 * the user in. The test then posts a trip to the server itself and opens the screen with that
 * trip's code and both prices. It checks that the screen polls the trip's status and starts
 * nothing while no driver has accepted. After the driver's side accepts through the server, the
 * screen must finish and open StartSafar with the trip id and the driver's id.
 */
package com.example.eltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EntezarTest {
    private StandInServer server;
    /**
     * Assigned inside the test, not in setUp; tearDown walks it through pause, stop and destroy
     * before it stops the server.
     */
    private ActivityController<Entezar> controller;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        Host.signIn(server, "09177777777");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void waitsUntilADriverAcceptsThenOpensTheTrip() throws Exception {
        // The trip is posted with the same uniccod that the intent carries, so the server holds
        // the trip the screen asks about.
        Host.post(server, "/app/safar.php", "uniccod", "0123456789", "iduser", "09177777777", "userprice", "30000",
                "model", "taxi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Entezar.class)
                .putExtra("uniccod", "0123456789").putExtra("idsafar", "").putExtra("eltaxi", "29,000").putExtra("gust", "30000");
        controller = Robolectric.buildActivity(Entezar.class, intent).setup();
        Entezar entezar = controller.get();
        String prices = ((TextView) entezar.findViewById(R.id.textprice)).getText().toString();
        // The price view must show both the formatted app price and the user's unformatted offer.
        assertTrue(prices.contains("29,000") && prices.contains("30000"));
        // A checksafar request proves that polling has started; while no driver has accepted, no
        // activity may start.
        Host.waitFor(() -> server.lastRequest("/app/checksafar.php") != null);
        assertEquals(null, shadowOf(entezar).getNextStartedActivity());

        // post returns the response body, which here is the accepted trip's id that the next
        // screen must receive.
        String trip = Host.post(server, "/driver/accept", "uniccod", "0123456789");
        // Moves the main looper's clock 5 seconds ahead so that the next scheduled poll runs and
        // sees the acceptance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.waitFor(entezar::isFinishing);
        Intent started = shadowOf(entezar).getNextStartedActivity();
        assertEquals(StartSafar.class.getName(), started.getComponent().getClassName());
        assertEquals(trip, started.getStringExtra("idsafar"));
        // The driver id is checked as a fixed string that the started intent must carry.
        assertEquals("2280012345", started.getStringExtra("iddriver"));
    }
}
