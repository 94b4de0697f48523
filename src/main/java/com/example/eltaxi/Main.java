/*
 * Home screen whose buttons open the booking screen for a chosen vehicle type, the profile screen
 * or the wallet.
 */
package com.example.eltaxi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.eltaxi.databinding.MainBinding;

public class Main extends AppCompatActivity {
    /**
     * View binding for the main layout. Its fields take the place of findViewById lookups.
     */
    MainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Each vehicle button opens the booking screen with its type, which Map_ops sends with the trip.
        binding.btntaxi.setOnClickListener(v -> openBooking("taxi"));
        binding.btntaxi2.setOnClickListener(v -> openBooking("taxi2"));
        binding.btnmotor.setOnClickListener(v -> openBooking("motor"));
        binding.btnvanet.setOnClickListener(v -> openBooking("vanet"));
        // The profile and wallet screens open with plain intents that carry no extras.
        binding.btnprof.setOnClickListener(v -> startActivity(new Intent(Main.this, Karbary.class)));
        binding.btnbkif.setOnClickListener(v -> startActivity(new Intent(Main.this, Kif.class)));
    }

    /**
     * Opens the booking screen with the vehicle type under the "model" extra.
     */
    private void openBooking(String model) {
        Intent intent = new Intent(Main.this, Map_ops.class);
        intent.putExtra("model", model);
        startActivity(intent);
    }
}
