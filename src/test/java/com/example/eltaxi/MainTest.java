/*
 * Checks the home screen's navigation: each of the four vehicle buttons starts Map_ops with its
 * model extra, and the profile and wallet buttons start Karbary and Kif.
 */
package com.example.eltaxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void vehicleButtonsOpenBookingWithTheirTypeAndProfileAndWalletOpen() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // vehicles and models are parallel arrays paired by index. getNextStartedActivity consumes
        // each intent, so each iteration sees only the activity its own click started.
        int[] vehicles = {R.id.btntaxi, R.id.btntaxi2, R.id.btnmotor, R.id.btnvanet};
        String[] models = {"taxi", "taxi2", "motor", "vanet"};
        for (int i = 0; i < vehicles.length; i++) {
            main.findViewById(vehicles[i]).performClick();
            Intent booking = shadowOf(main).getNextStartedActivity();
            assertEquals(Map_ops.class.getName(), booking.getComponent().getClassName());
            assertEquals(models[i], booking.getStringExtra("model"));
        }
        main.findViewById(R.id.btnprof).performClick();
        assertEquals(Karbary.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnbkif).performClick();
        assertEquals(Kif.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
