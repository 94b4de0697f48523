/*
 * Shows and edits the signed-in rider's profile and, on a second tab, lists the rider's trip
 * records fetched from the server. The user id read from Hawk storage in onCreate is the key for
 * every request. loadUserData fills the form and updateUserData posts it back. After a successful
 * save, the phone number becomes the new stored id and the form reloads. Sendrequest builds the
 * trip list adapter, which the permission callback later relies on to save a PDF.
 */
package com.example.eltaxi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding both tabs. The trip RecyclerView and the profile NestedScrollView share the
 * screen, and the tab buttons toggle which of them is visible.
 */
public class Karbary extends AppCompatActivity {
    EditText fullname, phone, email, meliat;
    Switch switch1, switch2, switch3;
    /**
     * Trimmed sharayet code as last read from the server. loadUserData maps it onto the three
     * switches.
     */
    String sharayet;
    /**
     * Code rebuilt from the switches inside getParams on each save. Letters always appear in the
     * order b, s, m.
     */
    String sharayetset;
    /**
     * Replaced in onCreate by the value stored under the Hawk key "user". After a successful save
     * it is replaced again by the phone field text.
     */
    String userId = "1"; // شناسه کاربر
    ImageButton back;
    RoundedImageView picdriver;
    RecyclerView rec;
    NestedScrollView nestedScrollView;
    Button saveButton ,btnpishin,btnetelaat;
    Spinner jensiat;
    /**
     * Row models for the trip list. The list is cleared and refilled on every successful
     * Sendrequest response.
     */
    private ArrayList<Modelpishin> items ;
    JSONArray jsonArray;
    private AdapterPishin adapter;
    public static final String Sel_URL = "https://ridehub.example/api/pishinuser.php";
    /**
     * Parallel per-trip arrays, each sized to the response array length. Index i in every array
     * describes the same trip.
     */
    String  [] idsafar,level, drivername,drivercar,driverpivurl,price,startaddress,endaddress,timesafar,datesafar;
    /**
     * Project-local loading dialog. It is shown before the trip request and dismissed in both the
     * success and error listeners.
     */
    Dialog dialog;
    /**
     * Text of the selected gender spinner entry. It is sent as the "jens" parameter on save.
     */
    String textjens;
    /**
     * Single Volley queue shared by all three requests. Responses arrive on the main thread, so
     * the listeners can touch views directly.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.karbary);
        items = new ArrayList<>();
        // Hawk must be initialised before the Hawk.get call below. The same stored "user" value is
        // read again in Sendrequest.
        Hawk.init(Karbary.this).build();
        requestQueue = Volley.newRequestQueue(this);
       userId =    Hawk.get("user");
        fullname = findViewById(R.id.editTextText);
        phone = findViewById(R.id.editTextText2);
        email = findViewById(R.id.editTextText4);
        meliat = findViewById(R.id.editTextText3);
        back = findViewById(R.id.back);
             rec = findViewById(R.id.recpishine);
             nestedScrollView = findViewById(R.id.nestedScrollView);
             dialog = new Dialog(Karbary.this);
        jensiat = findViewById(R.id.spinner);
       btnpishin = findViewById(R.id.btnpishin);
       btnetelaat = findViewById(R.id.btnetelaat);



        // The spinner offers exactly two fixed entries. Whichever is selected is copied into
        // textjens through the listener below.
        List<String> categories = new ArrayList<String>();
        categories.add("آقا");
        categories.add("بانو");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Karbary.this,R.layout.spinerlayaut, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jensiat.setAdapter(dataAdapter);
            jensiat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    textjens = jensiat.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        // Trips tab. It highlights this button, swaps visibility to the RecyclerView, shows the
        // loading dialog and fetches the trip list.
        btnpishin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.startLoadingdialog();
                btnpishin.setBackgroundResource(R.drawable.boxgreen);
                btnetelaat.setBackgroundResource(R.drawable.boxlightgray2);
                rec.setVisibility(View.VISIBLE);
                nestedScrollView.setVisibility(View.GONE);

                // Sendrequest declares JSONException, so it is rethrown unchecked here. Parsing
                // failures inside the response listener are caught there instead.
                try {
                    Sendrequest();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Profile tab. It reverses the visibility and highlighting, then reloads the form so it
        // reflects the server's current values.
        btnetelaat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnetelaat.setBackgroundResource(R.drawable.boxgreen);
                btnpishin.setBackgroundResource(R.drawable.boxlightgray2);
                rec.setVisibility(View.GONE);
                nestedScrollView.setVisibility(View.VISIBLE);
                loadUserData();
            }
        });


        picdriver = findViewById(R.id.picdriver);
        // switch
        switch1 = findViewById(R.id.switch1);
        switch2 = findViewById(R.id.switch2);
        switch3 = findViewById(R.id.switch3);

         saveButton = findViewById(R.id.button3);

        // Briefly shows the id that the requests below will use.
        Toast.makeText(this,  userId, Toast.LENGTH_SHORT).show();


        // بارگذاری داده‌ها از سرور
        loadUserData();

        // تنظیم رویداد کلیک برای دکمه ذخیره
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserData();
            }
        });

        // Returns to Main and finishes this activity so it is not left on the back stack.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(Karbary.this, Main.class));
                finish();

            }
        });}

    /**
     * GET request whose JSON object fills the four text fields, the avatar and the three switches.
     * It is called from onCreate, from the profile tab and after each successful save.
     */
    private void loadUserData() {
        // The id is appended unencoded as the user_id query parameter.
        String url = "https://ridehub.example/api/getUserData.php?user_id=" + userId;

        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Each getString throws JSONException if its key is missing. That
                            // exception skips all remaining fields, and the catch below only logs
                            // it.
                            JSONObject jsonObject = new JSONObject(response);

                                // Populate the EditText fields with the data
                                fullname.setText(jsonObject.getString("fullname"));
                                phone.setText(jsonObject.getString("phone"));
                                email.setText(jsonObject.getString("email"));
                                meliat.setText(jsonObject.getString("meliat"));
                                // Picasso loads the picture URL asynchronously. The avatar
                                // drawable shows until the load finishes.
                                Picasso.get().load(jsonObject.getString("picurl")).placeholder(R.drawable.avatar).into(picdriver);

                                // Trimmed so surrounding whitespace does not push a valid code
                                // into the default branch.
                                sharayet =( jsonObject.getString("sharayet").trim());
                                // Decoding rule: m turns on switch1, s turns on switch2, b turns
                                // on switch3. Only the eight spellings listed are recognised. For
                                // example, "bm" checks switch1 and switch3.
                                switch (sharayet) {
                                    case "": // Checkboxes none selected
                                        switch1.setChecked(false);
                                        switch2.setChecked(false);
                                        switch3.setChecked(false);
                                        break;
                                    case "m": // Only m selected
                                        switch1.setChecked(true);
                                        switch2.setChecked(false);
                                        switch3.setChecked(false);
                                        break;
                                    case "s": // Only s selected
                                        switch1.setChecked(false);
                                        switch2.setChecked(true);
                                        switch3.setChecked(false);
                                        break;
                                    case "b": // Only b selected
                                        switch1.setChecked(false);
                                        switch2.setChecked(false);
                                        switch3.setChecked(true);
                                        break;
                                    case "sm": // s & m selected
                                        switch1.setChecked(true);
                                        switch2.setChecked(true);
                                        switch3.setChecked(false);
                                        break;
                                    case "bm": // b & m selected
                                        switch1.setChecked(true);
                                        switch2.setChecked(false);
                                        switch3.setChecked(true);
                                        break;
                                    case "bs": // b & s selected
                                        switch1.setChecked(false);
                                        switch2.setChecked(true);
                                        switch3.setChecked(true);
                                        break;
                                    case "bsm": // All selected
                                        switch1.setChecked(true);
                                        switch2.setChecked(true);
                                        switch3.setChecked(true);
                                        break;
                                    // Any other spelling, such as "mb" with the letters in a
                                    // different order, clears all three switches.
                                    default: // Default case to handle unexpected data
                                        switch1.setChecked(false);
                                        switch2.setChecked(false);
                                        switch3.setChecked(false);
                                        break;
                                }


                        } catch (JSONException e) {
                            // A malformed body leaves whatever the fields already showed, with no
                            // message to the user.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures only produce a toast. The form keeps its
                        // previous contents.
                        Toast.makeText(Karbary.this, "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * POSTs the form as URL-encoded parameters built in getParams. A "success" key in the JSON
     * reply counts as success, and anything else is treated as an error message.
     */
    private void updateUserData() {
                String url = "https://ridehub.example/api/updateUserData.php";
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // The server answers with either a "success" or an "error"
                                    // string, and that text is shown to the user.
                                    if (jsonObject.has("success")) {
                                        Toast.makeText(Karbary.this, jsonObject.getString("success"), Toast.LENGTH_LONG).show();
                                        // The stored id is replaced by the submitted phone number,
                                        // so later loads and trip requests use it. Storing it in
                                        // Hawk keeps it for the next launch.
                                        userId = phone.getText().toString();
                                        Hawk.put("user",userId);
                                        // Reloads from the server so the form shows what was
                                        // actually saved.
                                        loadUserData();
                                    } else {

                                        // If neither key is present, getString throws and the
                                        // catch below swallows it.
                                        Toast.makeText(Karbary.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(Karbary.this, "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }) {
                    // Volley calls this when it serialises the body. The values therefore come
                    // from the fields at send time, not at click time.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // "id" carries the id held before this save, and "phone" carries the
                        // possibly edited number.
                        params.put("id", userId);
                        params.put("fullname", fullname.getText().toString());
                        params.put("phone", phone.getText().toString());
                        params.put("email", email.getText().toString());
                        params.put("meliat", meliat.getText().toString());
                        params.put("jens", textjens);


                        // Encoding mirrors the decoder in loadUserData. Example: switch1 and
                        // switch3 on with switch2 off gives "m" first, then "bm" in the inner else
                        // branch.
                        if (switch1.isChecked()) {
                            sharayetset = "m";
                            if (switch2.isChecked()) {
                                sharayetset = "sm";
                                if (switch3.isChecked()) {
                                    sharayetset = "bsm";
                                }
                            } else {
                                if (switch3.isChecked()) {
                                    sharayetset = "bm";
                                }
                            }
                        } else {
                            if (switch2.isChecked()) {
                                sharayetset = "s";
                                if (switch3.isChecked()) {
                                    sharayetset = "bs";
                                }
                            } else {
                                // With switch1 and switch2 both off, only switch3 decides between
                                // "b" and the empty string.
                                if (switch3.isChecked()) {
                                    sharayetset = "b";
                                }
                                else sharayetset = "";
                            }
                        }

                        // Every path above assigns sharayetset before this line, so a stale value
                        // from an earlier save is never sent.
                        params.put("sharayet",sharayetset);

                        return params;
                    }
                };

                requestQueue.add(stringRequest);




    }

    /**
     * POSTs the stored user id to Sel_URL and expects a JSON array of trips. Each element becomes
     * a Modelpishin, and a new AdapterPishin is attached to the RecyclerView.
     */
    public void Sendrequest() throws JSONException {


        StringRequest stringRequest = new StringRequest(Request.Method.POST, Sel_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //close ProgressDialog
                dialog.dismissdialog();
                // Bodies shorter than five characters count as "no trips". An empty array "[]" has
                // length 2, so it takes this branch and shows a message instead of parsing.
                if (response.length() <5)
                {Toast.makeText(Karbary.this, "درحال حاظر سفری برای نمایش وجود ندارد", Toast.LENGTH_SHORT).show();

                }
                else {
                    try {
                        //getting the whole json array from the response
                        jsonArray = new JSONArray(response);

                        //now looping through all the elements of the json array
                        idsafar = new String[jsonArray.length()];
                        level = new String[jsonArray.length()];
                        drivername = new String[jsonArray.length()];
                        drivercar = new String[jsonArray.length()];
                        driverpivurl = new String[jsonArray.length()];
                        startaddress = new String[jsonArray.length()];
                        endaddress = new String[jsonArray.length()];
                        price = new String[jsonArray.length()];
                        timesafar = new String[jsonArray.length()];
                        datesafar = new String[jsonArray.length()];
                        // Cleared before refilling, so pressing the trips tab again replaces rows
                        // instead of appending duplicates.
                        items.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject singleUserObject = jsonArray.getJSONObject(i);

                            idsafar[i] = (singleUserObject.getString("idsafar"));

                            drivername[i] = (singleUserObject.getString("fullname"));

                            // The car label joins three fields with single spaces, for example
                            // name, system and colour.
                            drivercar[i] = (singleUserObject.getString("namecar") + " " + singleUserObject.getString("systemcar") + " " + singleUserObject.getString("carcolor"));

                            driverpivurl[i] = (singleUserObject.getString("picurl"));

                            price[i] = (singleUserObject.getString("price"));

                            startaddress[i] = (singleUserObject.getString("startaddress"));

                            endaddress[i] = (singleUserObject.getString("endaddress"));
                            datesafar[i] = (singleUserObject.getString("date"));
                            timesafar[i] = (singleUserObject.getString("time"));
                            level[i] = (singleUserObject.getString("level"));

                            // The constructor order here (id, name, car, picture, start, end,
                            // price, time, date, level) must match Modelpishin's parameter order.
                            // It differs from the order in which the fields were read above.
                            items.add(new Modelpishin(
                                    idsafar[i],
                                    drivername[i],
                                    drivercar[i],
                                    driverpivurl[i],
                                    startaddress[i],
                                    endaddress[i],
                                    price[i],
                                    timesafar[i],
                                    datesafar[i],
                                    level[i]
                            ));
                        }
                        // A fresh adapter is created on each successful load. It is the instance
                        // whose savePdf the permission callback calls.
                        adapter = new AdapterPishin(items, Karbary.this);


                        // A one-column vertical staggered grid lays rows out like a plain vertical
                        // list.
                        rec.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                        //setting adapter to recyclerview
                        rec.setAdapter(adapter);







                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is also dismissed on failure, so the loading indicator does not stay
                // up.
                dialog.dismissdialog();
                Toast.makeText(Karbary.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }
        ) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Reads the id directly from Hawk rather than from the userId field. After a save,
                // both hold the new phone number.
                params.put("user", Hawk.get("user"));
                return params;
            }

        };
        requestQueue.add(stringRequest);




    }

    // متد برای ثبت نتیجه دسترسی کاربر
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1000 is handled. It must equal the code passed where the permission
        // was requested.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              // The PDF is written only after the first requested permission is granted, using the
              // adapter built by the latest Sendrequest.
              adapter.savePdf();
            } else {
                Toast.makeText(this, "مجوز ذخیره در حافظه داده نشد!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
