/*
 * Fetches the signed-in user's wallet balance by posting their stored phone number, and shows it
 * with thousands separators.
 */
package com.example.eltaxi;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.orhanobut.hawk.Hawk;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's wallet balance.
 */
public class Kif extends AppCompatActivity {
    TextView textmojodi;
    String price_URL = "https://rideservice.example/app/price.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kif);
        // Hawk must be initialised before getParams reads the stored user.
        Hawk.init(this).build();
        textmojodi = findViewById(R.id.textmojodi);
        // The balance is requested once, when the screen is created, and is not refreshed
        // afterwards.
        Mojodi();
    }

    public void Mojodi() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, price_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body must be a plain whole number. The pattern "#,###" groups its
                        // digits, so 1500000 shows as 1,500,000.
                        NumberFormat formatter = new DecimalFormat("#,###");
                        // The formatted figure is wrapped in label text and a rial suffix.
                        textmojodi.setText(" موجودی کیف پول: " + formatter.format(Long.parseLong(response.trim())) + " ریال ");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Kif.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The value saved under Hawk's "user" key is sent as the phone number that
                // identifies the account.
                params.put("phone", Hawk.get("user"));
                return params;
            }
        };
        // A new request queue is created for this single request.
        Volley.newRequestQueue(this).add(stringRequest);
    }
}
