/*
 * Lets the user pan an OpenStreetMap view and save its centre as a named place. Pressing save
 * checks that a name was typed, reads the map centre, and posts the user, the name and the
 * coordinates. On success it shows a toast and closes the screen; on an error the screen stays
 * open for another try.
 */
package com.example.eltaxi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.orhanobut.hawk.Hawk;

import java.util.HashMap;
import java.util.Map;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Adds a saved place: the map centre is the place, named by the user.
 */
public class Selectedlocations extends AppCompatActivity {
    MapView map;
    EditText textname;
    Button btnsave;
    public static final String addmontakhab_URL = "https://api.rideservice.example/app/addmontakhab.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectedlocations);
        // Needed before getParams reads the stored user from Hawk.
        Hawk.init(this).build();
        map = findViewById(R.id.map);
        textname = findViewById(R.id.textname);
        btnsave = findViewById(R.id.btnsave);

        // Tiles come from the OpenStreetMap tile server as 256-pixel PNGs for zoom levels 0 to 18.
        map.setTileSource(new XYTileSource("Custom", 0, 18, 256, ".png",
                new String[]{"https://a.tile.openstreetmap.org/"}));
        map.setMultiTouchControls(true);
        // The user can zoom between levels 3 and 21.
        map.setMinZoomLevel(3.0);
        map.setMaxZoomLevel(21.0);
        // The map opens at a fixed point at zoom 15, and the user pans from there.
        map.getController().setCenter(new GeoPoint(29.609458738887867, 52.54313036506619));
        map.getController().setZoom(15.0);

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only name stops the save with a toast.
                if (textname.getText().toString().trim().isEmpty()) {
                    Toast.makeText(Selectedlocations.this, "لطفا نام مکان را وارد کنید", Toast.LENGTH_SHORT).show();
                } else {
                    Addmontakhab();
                }
            }
        });
    }

    public void Addmontakhab() {
        // The centre is read once, when save is pressed, so panning after that does not change
        // what is sent.
        GeoPoint center = (GeoPoint) map.getMapCenter();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, addmontakhab_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(Selectedlocations.this, "مکان منتخب ثبت شد", Toast.LENGTH_SHORT).show();
                        // The screen closes only after the server accepts the place, returning the
                        // user to the previous screen.
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Selectedlocations.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("iduser", Hawk.get("user"));
                // Trimmed the same way as in the emptiness check, so the name sent matches the one
                // that was checked.
                params.put("name", textname.getText().toString().trim());
                // Coordinates go as the decimal strings that String.valueOf produces, such as
                // 29.609458738887867.
                params.put("lat", String.valueOf(center.getLatitude()));
                params.put("lang", String.valueOf(center.getLongitude()));
                return params;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // osmdroid's MapView needs the activity's resume and pause forwarded so it can resume and
        // pause its own work.
        map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }
}
