/*
 * Shows the message thread for one trip and sends new messages to its driver. Viewpm posts the
 * trip id and rebuilds the list from the JSON array it gets back. Sendpm posts the trimmed text
 * with the trip, driver and user ids; once the server answers, it clears the field and calls
 * Viewpm again. The list therefore refreshes only when the screen opens and after each successful
 * send.
 */
package com.example.eltaxi;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The trip's messages with the driver, and a field to send one.
 */
public class Pm extends AppCompatActivity {
    ListView listpm;
    EditText textpm;
    Button btnsend;
    /**
     * Both ids come from the intent extras and are sent with the requests.
     */
    String idsafar, iddriver;
    /**
     * One queue serves both the loading and the sending requests.
     */
    private RequestQueue requestQueue;
    public static final String viewpm_URL = "https://rideservice.example/app/viewpm.php",
            sendpm_URL = "https://rideservice.example/app/sendpm.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm);
        requestQueue = Volley.newRequestQueue(this);
        // Initialised before Sendpm reads the stored user from Hawk.
        Hawk.init(this).build();
        Bundle extras = getIntent().getExtras();
        idsafar = extras.getString("idsafar");
        iddriver = extras.getString("iddriver");
        listpm = findViewById(R.id.listpm);
        textpm = findViewById(R.id.textpm);
        btnsend = findViewById(R.id.btnsend);

        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only text is refused with a toast, and nothing is sent.
                if (textpm.getText().toString().trim().isEmpty()) {
                    Toast.makeText(Pm.this, "لطفا متن پیام را وارد کنید", Toast.LENGTH_SHORT).show();
                } else {
                    Sendpm();
                }
            }
        });
        Viewpm();
    }

    public void Viewpm() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, viewpm_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects an array of objects, each with "sender" and "text". An empty
                            // array leaves the list empty.
                            JSONArray jsonArray = new JSONArray(response);
                            List<String> lines = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Only the exact value "driver" gets the driver label. Any other
                                // sender is labelled as the user.
                                String sender = jsonObject.getString("sender").equals("driver") ? "راننده: " : "شما: ";
                                lines.add(sender + jsonObject.getString("text"));
                            }
                            // A new adapter each time replaces the whole list instead of appending
                            // to it.
                            listpm.setAdapter(new ArrayAdapter<>(Pm.this, android.R.layout.simple_list_item_1, lines));
                        } catch (JSONException e) {
                            // A parse failure is only logged, and the earlier list stays on
                            // screen.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Pm.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("idsafar", idsafar);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void Sendpm() {
        // The text is read once here, so the message sent is what the field held at tap time, even
        // if the field changes before getParams runs.
        String text = textpm.getText().toString().trim();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, sendpm_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is not checked. Any successful reply clears the input
                        // and reloads the thread.
                        textpm.setText("");
                        Viewpm();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the typed text stays, because the field is cleared only in
                        // the success path.
                        Toast.makeText(Pm.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("idsafar", idsafar);
                params.put("iddriver", iddriver);
                // This is the same value under Hawk's "user" key that Kif sends as the phone
                // number.
                params.put("iduser", Hawk.get("user"));
                params.put("text", text);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
