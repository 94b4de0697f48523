/*
 * Polls the server through a main-thread handler until a driver takes the trip identified by
 * uniccod, showing the app's price and the user's offered price meanwhile. checkRunnable sends one
 * Checksafar request and then re-posts itself, so a request goes out roughly every five seconds
 * whatever the replies say. A reply other than "0" carries the trip and driver ids; it stops the
 * loop and replaces this screen with StartSafar.
 */
package com.example.eltaxi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Waits for a driver to accept the trip request sent under uniccod, asking the server every
 * CHECK_INTERVAL_MS; once one has, opens StartSafar with the trip and the driver.
 */
public class Entezar extends AppCompatActivity {
    TextView textprice;
    /**
     * Read from the intent extras and sent as the only parameter of every poll.
     */
    String uniccod;
    private RequestQueue requestQueue;
    public static final String checksafar_URL = "https://api.rideservice.example/app/checksafar.php";
    private static final long CHECK_INTERVAL_MS = 5000;
    /**
     * Bound to the main looper, so the runnable and the UI work it triggers run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            Checksafar();
            // Rescheduled unconditionally. Polling stops only through removeCallbacks, either in
            // the success path or in onDestroy.
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entezar);
        requestQueue = Volley.newRequestQueue(this);
        Bundle extras = getIntent().getExtras();
        uniccod = extras.getString("uniccod");
        textprice = findViewById(R.id.textprice);
        textprice.setText("قیمت اِل تاکسی: " + extras.getString("eltaxi")
                + "\nقیمت پیشنهادی شما: " + extras.getString("gust"));
        // The first check runs right away rather than after one interval.
        handler.post(checkRunnable);
    }

    public void Checksafar() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, checksafar_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A trimmed body of "0" means no driver yet, and the loop keeps going.
                        if (!response.trim().equals("0")) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Polling stops before the next screen starts, so no later tick
                                // can open StartSafar a second time.
                                handler.removeCallbacks(checkRunnable);
                                Intent intent = new Intent(Entezar.this, StartSafar.class);
                                intent.putExtra("idsafar", jsonObject.getString("idsafar"));
                                intent.putExtra("iddriver", jsonObject.getString("iddriver"));
                                startActivity(intent);
                                finish();
                            } catch (JSONException e) {
                                // Malformed JSON is only logged. Polling continues and the next
                                // reply is tried.
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only shows a toast and does not stop the loop, so a
                        // lasting error shows a toast on every interval.
                        Toast.makeText(Entezar.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniccod", uniccod);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable here means no further requests are posted once the screen is gone.
        handler.removeCallbacks(checkRunnable);
    }
}
