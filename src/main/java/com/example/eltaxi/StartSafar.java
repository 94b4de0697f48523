/*
 * Shows a passenger's active ride on a map and keeps it in step with a server through POST
 * requests on one Volley queue. onCreate calls Poshtibani, whose response binds the support dial
 * button and calls view_travel. view_travel fills the driver card, price, markers and buttons from
 * the first trip record, then starts a Timer that every 10 seconds posts view_driver, sel_step and
 * sel_tavaghof onto the main thread. Those polls move the driver marker, switch the screen as the
 * trip step moves from arrival to riding to finished, and drive a stop-time counter through a
 * shared Handler and Runnable. Paying goes through Kif_Mojodi, which checks the wallet balance
 * before Kif_pardakht, and cancelling goes from a confirmation dialog to Cancel_Safar. Much of the
 * state lives in fields that one callback writes and later ones read, so view_travel must succeed
 * before handler, mabda or ok_price are used.
 */
package com.example.eltaxi;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.carto.core.ScreenBounds;
import com.carto.core.ScreenPos;
import com.carto.styles.AnimationStyle;
import com.carto.styles.AnimationStyleBuilder;
import com.carto.styles.AnimationType;
import com.carto.styles.MarkerStyle;
import com.carto.styles.MarkerStyleBuilder;
import com.carto.utils.BitmapUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.neshan.common.model.LatLng;
import org.neshan.common.model.LatLngBounds;
import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.model.Marker;
import org.neshan.mapsdk.model.Polyline;

public class StartSafar extends AppCompatActivity {

    ImageButton btntel,homebtn,poshtibanibtn,canselsafar,btnpm;
    /**
     * pardakhti holds the trip price with commas and dots removed. It is set on each tap of the
     * pay button and then sent by both Kif_Mojodi and Kif_pardakht.
     */
    String pardakhti,sumprice,modeltaxi;
    /**
     * Starts as the "iddriver" intent extra and is overwritten by view_travel with the record's
     * "melicod" value. view_driver posts it, and the message button passes it on.
     */
    private String iddriver;
    Button btnpardakht,btntavaghof,butselloc;
    ConstraintLayout constback,boxsettingtravel,boxaddress,boxprice;
    EditText gustprice,textadress,eltaxiprice;
    TextView tr_fulnamedriver,tr_carname,tr_plak4,tr_plak3,tr_plak2,tr_plak1,textprice,time_masafat;
    ImageView tr_picurldriver;
    /**
     * Runs the 10-second poll. view_travel cancels and replaces it on each successful call, and
     * onDestroy cancels it.
     */
    Timer timer;
    /**
     * Stays 0 until the first successful view_driver response, so sel_time requests the arrival
     * time only once per activity.
     */
    Integer numseldriver=0;
    /**
     * idsafarin is the trip id from the "idsafar" intent extra. It is the key sent by view_travel,
     * sel_step, sel_tavaghof, Kif_pardakht and Cancel_Safar.
     */
    String gotomylocation="",idsafarin;
    FloatingActionButton locac;
    /**
     * Trip stage as seen by sel_step: 1 while waiting, 2 after the server reports arrival ("1"), 3
     * once riding ("2"). The check for 1 makes the horn and arrival text fire only once.
     */
    Integer locstep=1;
    /**
     * Latest driver position parsed by view_driver. sel_time sends it as the origin.
     */
    LatLng driverloc;
    /**
     * Trip start and end parsed in view_travel. mabda is also the destination that sel_time sends,
     * so the arrival time is measured from the driver to the pickup point.
     */
    LatLng mabda,maghsad;
    /**
     * Each array is sized to the length of the server's JSON array, but only index 0 is ever
     * filled or read.
     */
    String [] ok_startlat,ok_startlang,ok_startaddress,ok_endlat,ok_endlang,ok_endaddress,ok_level,ok_phone,ok_fullname,ok_price,ok_date,ok_step,ok_idsafar,ok_namecar,ok_carcolor,ok_pelak,ok_picurl,ok_iddriver,driver_lat,driver_lang,ok_tavaghof;
    private MapView map;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private SettingsClient settingsClient;
    private Location userLocation;
    /**
     * marker is shared by addUserMarker and addDriverMarker, so adding either one removes the
     * other. startMarker and endMarker are replaced as a pair on each view_travel.
     */
    private Marker marker, startMarker, endMarker;
    private AnimationStyle animSt;
    private ArrayList<LatLng> decodedStepByStepPath;
    private ArrayList<LatLng> routeOverviewPolylinePoints;
    private Polyline onMapPolyline;
    private boolean overview = false;
    /**
     * Reused by view_travel and view_driver. Each response overwrites it before reading index 0.
     */
    JSONArray jsonArray;
    Integer firstopenmap;
    Integer receivedAmount;
    /**
     * Request code that onActivityResult matches against.
     */
    final int REQUEST_CODE = 123;

    /**
     * Set to true when the location permission is granted and to false when the user declines the
     * settings change in onActivityResult.
     */
    private Boolean mRequestingLocationUpdates;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    /**
     * Dividing by 1 keeps the fastest interval equal to the normal one, 1000 ms.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 1;
    private LocationCallback locationCallback;
    private LocationSettingsRequest locationSettingsRequest;
    /**
     * Endpoints posted by the method of the matching name. sel_phone feeds Poshtibani, time_driver
     * feeds sel_time, and cancel_URL feeds Cancel_Safar.
     */
    public static final String sel_step = "https://rideservice.example/app/selstep.php",
            sel_phone = "https://rideservice.example/app/poshtibani.php",
            cancel_URL = "https://rideservice.example/app/cancelsafar2.php",
            view_safar = "https://rideservice.example/app/viewsafaruser.php",time_driver = "https://rideservice.example/app/time.php",
            view_driver = "https://rideservice.example/app/seldriverloc.php",sel_tavaghof ="https://rideservice.example/app/seltavaghof.php" ;
     /**
      * The response from price_URL is parsed as a plain integer wallet balance in Kif_Mojodi.
      */
     String price_URL = "https://rideservice.example/app/price.php" ;
    /**
     * Posted by Kif_pardakht to deduct pardakhti from the wallet for this trip.
     */
    String pricecheng_URL = "https://rideservice.example/app/chengprice.php";
    /**
     * Loading dialog started in onCreate. Only the view_travel callbacks dismiss it.
     */
    Dialog dialog;
    private MediaPlayer mediaPlayer;
    private RequestQueue requestQueue;
    /**
     * Stays 0 until the first riding ("2") step, so the horn sounds once even though that step
     * repeats on every poll.
     */
    Integer resid=0;

    /**
     * handler and runnable are created in view_travel and reused by sel_tavaghof. seconds is the
     * stop time shown, and isRunning decides whether the runnable posts itself again.
     */
    private Handler handler;
    private Runnable runnable;
    private int seconds;
    private boolean isRunning;
    /**
     * Reads the trip and driver ids, binds views, and starts the request chain through Poshtibani.
     * It also wires the home and cancel buttons, which need no server data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_safar);

        // Hawk must be initialised before any request builds its params, because several getParams
        // methods read Hawk.get("user").
        Hawk.init(this).build();
        // getExtras returns null when the intent carries no extras, so this screen must be started
        // with both "idsafar" and "iddriver".
        Bundle extras = getIntent().getExtras();
        idsafarin = extras.getString ("idsafar");
       iddriver = extras.getString ("iddriver");

        tr_fulnamedriver = findViewById(R.id.tr_drivername);
        tr_carname = findViewById(R.id.tr_car);
        tr_plak4 = findViewById(R.id.carplak4);
        tr_plak3 = findViewById(R.id.carplak3);
        tr_plak2 = findViewById(R.id.varplak2);
        tr_plak1 = findViewById(R.id.carplak1);
        btntavaghof = findViewById(R.id.btntavaghof);
        textprice = findViewById(R.id.textprice);
        tr_picurldriver = findViewById(R.id.tr_driverpic);
        btntel = findViewById(R.id.btntel);
        time_masafat = findViewById(R.id.time_masafat);
        poshtibanibtn = findViewById(R.id.poshtibanibtn);
        homebtn = findViewById(R.id.homebtn);
        btnpardakht = findViewById(R.id.btnpardakht);
        canselsafar = findViewById(R.id.canselsafar);
        boxsettingtravel = findViewById(R.id.boxsettingtravel);
        btnpm = findViewById(R.id.btnpm);

        // The loading dialog stays up until view_travel gets a response or an error.
        dialog = new Dialog(StartSafar.this);
        dialog.startLoadingdialog();
        // The queue is created before Poshtibani, because Poshtibani adds its request to it
        // straight away.
        requestQueue = Volley.newRequestQueue(this);


        // Poshtibani is the first request. Its success handler calls view_travel, which sets up
        // the rest of the screen and the polling.
        try {
            Poshtibani();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // Horn sound played by sel_step when the driver arrives and when the ride starts.
        // onDestroy releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.car_horn);




        // Goes back to Main and finishes. The polling timer then stops in onDestroy.
        homebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartSafar.this, Main.class));
                finish();

            }
        });
        // Asks for confirmation first. The positive button calls Cancel_Safar, which leaves the
        // screen only if the server answers "1", and the negative button just closes the dialog.
        canselsafar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StartSafar.this);
                alertDialogBuilder.setMessage("آیا از لغو این سفر اطمینان دارید؟")
                        .setPositiveButton("بله",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        try {
                                            Cancel_Safar();
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }
                                });
                alertDialogBuilder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setTitle("پیغام");
                alertDialog.show();


            }
        });




    }
    /**
     * Stops the poll and the stop-time counter and releases the horn player. Each step checks for
     * null, because view_travel may never have created timer or handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            // Setting timer to null keeps a later null check from cancelling it twice.
            timer=null;
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Scales by the screen density. For example, 16 dp at density 2.0 gives 32 px, and the cast
     * truncates any fraction.
     */
    private int convertDpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Looks up and positions the map, then asks for the location permission each time the activity
     * becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        initLayoutReferences();

        startReceivingLocationUpdates();
        // Sets the map style once initLayoutReferences has assigned map.
        map.setMapStyle(1);
    }

    @Override
    protected void onResume() {
        super.onResume();



    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Finds the map view and sets its starting camera. The click and marker-click listeners are
     * empty lambdas, so taps on the map do nothing.
     */
    private void initLayoutReferences() {


        initViews();
        initMap();
        initViews();


        map.setOnMapClickListener(lng -> {
        });

        map.setOnMarkerClickListener(marker -> {
        });



    }


    private void initViews(){
        map = findViewById(R.id.map);

    }

    /**
     * Moves the camera to a fixed coordinate with a duration of 0, so the move is instant. It then
     * sets zoom 14, also instantly, and turns on the traffic layer.
     */
    private void initMap(){

        map.moveCamera(new LatLng( 29.59259374305107,52.54337943887637), 0);
        map.setZoom(14, 0);
        map.setTrafficEnabled(true);
    }
    /**
     * Uses Dexter to request fine location. A grant only sets mRequestingLocationUpdates, a
     * permanent denial opens the app settings screen, and a rationale case continues the request
     * without showing an explanation.
     */
    public void startReceivingLocationUpdates() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        mRequestingLocationUpdates = true;
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        if (permissionDeniedResponse.isPermanentlyDenied()) {
                            openSettings();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        permissionToken.continuePermissionRequest();
                    }
                }).check();
    }



    /**
     * Handles only REQUEST_CODE. RESULT_OK is just logged, RESULT_CANCELED clears
     * mRequestingLocationUpdates, and other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.e("FadeMove", "User agreed to make required location settings changes.");
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.e("FadeMove", "User chose not to make required location settings changes.");
                        mRequestingLocationUpdates = false;
                        break;
                }
                break;
        }
    }

    /**
     * Opens the system app-details settings screen for the package URI built below.
     * FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
     */
    private void openSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",
                "com.karumi.dexter", null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }




    /**
     * Draws the user marker only once userLocation has been set, so a null location is skipped.
     */
    private void onLocationChange() {
        if (userLocation != null)
            addUserMarker(new LatLng(
                    userLocation.getLatitude(),
                    userLocation.getLongitude()
            ));
    }


    /**
     * Removes whatever marker currently holds, which may be the driver's car, then adds a 30-size
     * marker with the my-location icon and stores it in marker.
     */
    private void addUserMarker(LatLng loc) {
        if (marker != null)
            map.removeMarker(marker);
        MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
        markStCr.setSize(30f);
        markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mylocation)));
        MarkerStyle markSt = markStCr.buildStyle();
        marker = new Marker(loc, markSt);
        map.addMarker(marker);
    }


    /**
     * Same as addUserMarker but with a 20-size car icon. Because marker is shared, each driver
     * update removes the previous car or user marker.
     */
    private void addDriverMarker(LatLng loc) {
        if (marker != null)
            map.removeMarker(marker);
        MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
        markStCr.setSize(20f);
        markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.iconcar)));
        MarkerStyle markSt = markStCr.buildStyle();
        marker = new Marker(loc, markSt);
        map.addMarker(marker);
    }


    /**
     * Builds a marker with a smoothstep fade and a spring size animation, each lasting 0.5 in and
     * out. It stores the style in animSt and returns the marker without adding it, so the caller
     * must call map.addMarker.
     */
    private Marker createStartMarker(LatLng loc) {
        AnimationStyleBuilder animStBl = new AnimationStyleBuilder();
        animStBl.setFadeAnimationType(AnimationType.ANIMATION_TYPE_SMOOTHSTEP);
        animStBl.setSizeAnimationType(AnimationType.ANIMATION_TYPE_SPRING);
        animStBl.setPhaseInDuration(0.5f);
        animStBl.setPhaseOutDuration(0.5f);
        animSt = animStBl.buildStyle();


        MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
        markStCr.setSize(30f);
        markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.startlocation)));
        markStCr.setAnimationStyle(animSt);
        MarkerStyle markSt = markStCr.buildStyle();


        return new Marker(loc, markSt);
    }
    /**
     * Same construction as createStartMarker but with the end-location icon. It also overwrites
     * animSt.
     */
    private Marker createEndMarker(LatLng loc) {
        AnimationStyleBuilder animStBl = new AnimationStyleBuilder();
        animStBl.setFadeAnimationType(AnimationType.ANIMATION_TYPE_SMOOTHSTEP);
        animStBl.setSizeAnimationType(AnimationType.ANIMATION_TYPE_SPRING);
        animStBl.setPhaseInDuration(0.5f);
        animStBl.setPhaseOutDuration(0.5f);
        animSt = animStBl.buildStyle();


        MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
        markStCr.setSize(30f);
        markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.endlocation)));
        markStCr.setAnimationStyle(animSt);
        MarkerStyle markSt = markStCr.buildStyle();


        return new Marker(loc, markSt);
    }

    /**
     * Posts the user and trip ids. A response longer than 20 characters is parsed as the trip
     * record. Anything shorter shows the trip id in a toast and calls view_travel again at once,
     * so it keeps asking until a longer response or an error arrives.
     */
    public void view_travel() throws JSONException {
        StringRequest request = new StringRequest(Request.Method.POST, view_safar, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // This runs on every response, including repeat calls from sel_tavaghof after the
                // dialog is already gone.
                dialog.dismissdialog();
                if(response.length() > 20){
                    Toast.makeText(StartSafar.this, "سفر شما فعال شد", Toast.LENGTH_SHORT).show();
                    try {
                        // An empty array makes getJSONObject(0) throw JSONException, which is
                        // rethrown as RuntimeException below.
                        jsonArray = new JSONArray(response);
                        ok_startlat = new String[jsonArray.length()];
                        ok_startlang = new String[jsonArray.length()];
                        ok_startaddress = new String[jsonArray.length()];
                        ok_endlat = new String[jsonArray.length()];
                        ok_endlang = new String[jsonArray.length()];
                        ok_endaddress = new String[jsonArray.length()];
                        ok_level = new String[jsonArray.length()];
                        ok_phone = new String[jsonArray.length()];
                        ok_fullname = new String[jsonArray.length()];
                        ok_price = new String[jsonArray.length()];
                        ok_date = new String[jsonArray.length()];
                        ok_step = new String[jsonArray.length()];
                        ok_idsafar = new String[jsonArray.length()];
                        ok_namecar = new String[jsonArray.length()];
                        ok_carcolor = new String[jsonArray.length()];
                        ok_pelak = new String[jsonArray.length()];
                        ok_picurl = new String[jsonArray.length()];
                        ok_iddriver = new String[jsonArray.length()];
                        ok_tavaghof = new String[jsonArray.length()];

                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        ok_startlat[0] = jsonObject.getString("startlat");
                        ok_startlang[0] = jsonObject.getString("startlang");
                        ok_startaddress[0] = jsonObject.getString("startaddress");
                        ok_endlat[0] = jsonObject.getString("endlat");
                        ok_endlang[0] = jsonObject.getString("endlang");
                        ok_endaddress[0] = jsonObject.getString("endaddress");
                        ok_level[0] = jsonObject.getString("level");
                        ok_phone[0] = jsonObject.getString("phone");
                        ok_fullname[0] = jsonObject.getString("fullname");
                        ok_price[0] = jsonObject.getString("price");
                        ok_date[0] = jsonObject.getString("date");
                        ok_step[0] = jsonObject.getString("step");
                        ok_idsafar[0] = jsonObject.getString("id");
                        ok_namecar[0] = jsonObject.getString("namecar");
                        ok_carcolor[0] = jsonObject.getString("carcolor");
                        ok_pelak[0] = jsonObject.getString("pelak");
                        ok_picurl[0] = jsonObject.getString("picurl");
                        ok_iddriver[0] = jsonObject.getString("melicod");
                        ok_tavaghof[0] = jsonObject.getString("tavaghf");
                        // A new Handler with seconds at 0 and isRunning false means a rerun after
                        // a stop ends starts the counter from zero.
                        handler = new Handler();
                        seconds = 0;
                        isRunning = false;

                        // Shows the stop time and then counts one second. For example, seconds 125
                        // gives minutes 2 and displaySeconds 5, shown as 02:05. It reposts itself
                        // every 1000 ms only while isRunning is true, so clearing isRunning stops
                        // it after one more display.
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                int minutes = seconds / 60;
                                int displaySeconds = seconds % 60;
                                String time = String.format("  مدت توقف: %02d:%02d", minutes, displaySeconds);
                                btntavaghof.setText(time);

                                if (isRunning) {
                                    seconds++;
                                    handler.postDelayed(this, 1000);
                                }
                            }
                        };
                        // Strips commas and dots from the price, so "150,000" becomes "150000".
                        // Kif_Mojodi then compares that with the wallet balance.
                        btnpardakht.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {   pardakhti =ok_price[0].replaceAll("[,.]", "");

                                try {
                                    Kif_Mojodi();
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }

                            }
                        });


                        // A stop flag of "0" or "1" hides the stop button. "2" shows it and starts
                        // the counter from 0. Any other value leaves the button as the layout set
                        // it.
                        if (ok_tavaghof[0].trim().equals("0")) {
                            btntavaghof.setVisibility(View.GONE);
                        } else if (ok_tavaghof[0].trim().equals("1")) {
                            btntavaghof.setVisibility(View.GONE);
                        } else if (ok_tavaghof[0].trim().equals("2")) {
                            btntavaghof.setVisibility(View.VISIBLE);
                            isRunning = true;
                            handler.post(runnable);
                        }


                        // The stop button has an empty click handler, so it only displays the
                        // running time.
                        btntavaghof.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {




                            }
                        });


                        tr_carname.setText(ok_namecar[0] + " " + ok_carcolor[0]);
                        tr_fulnamedriver.setText(ok_fullname[0]);
                        // The picture path from the record is appended to the site root. The
                        // avatar drawable shows until the image loads.
                        Picasso.get()
                                .load("https://rideservice.example/" + ok_picurl[0])
                                .placeholder(R.drawable.avatar)
                                .into(tr_picurldriver);
                        // The plate arrives as four comma-separated parts shown in reverse order.
                        // For "a,b,c,d", plak1 gets d and plak4 gets a. Fewer than four parts
                        // throws ArrayIndexOutOfBoundsException.
                        String[] parts = ok_pelak[0].split(",");
                        // Replaces the intent's driver id, so later view_driver polls and the
                        // message screen use the id from the trip record.
                        iddriver = ok_iddriver[0];
                        tr_plak1.setText(parts[3]);
                        tr_plak2.setText(parts[2]);
                        tr_plak3.setText(parts[1]);
                        tr_plak4.setText(parts[0]);

                        // Reformats the price with grouping. "150,000" is stripped to "150000",
                        // parsed, and formatted back to "150,000". Text with no leading digit
                        // throws ParseException, which is rethrown.
                        NumberFormat formatter = new DecimalFormat("#,###");
                        String formattedNumber = ok_price[0];
                        formattedNumber = formattedNumber.replaceAll("[,.]", "");
                        Number num = null;
                        try {
                            num = formatter.parse(formattedNumber);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                        String formatted = formatter.format(num.doubleValue());

                        textprice.setText(" هزینه سفر: " + formatted + " ریال ");
                        // ACTION_DIAL only opens the dialer with the driver's number filled in, so
                        // no call permission is needed.
                        btntel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent call = new Intent(Intent.ACTION_DIAL);
                                call.setData(Uri.parse("tel:" + ok_phone[0]));
                                startActivity(call);

                            }
                        });
                        // First driver-location request. Its first success also triggers sel_time.
                        view_driver();


                        // Parsing throws NumberFormatException if a coordinate is not numeric.
                        mabda=new LatLng(Double.parseDouble(ok_startlat[0]),Double.parseDouble(ok_startlang[0]));
                        maghsad = new LatLng(Double.parseDouble(ok_endlat[0]),Double.parseDouble(ok_endlang[0]));

                        // On a rerun, the previous start and end markers are removed. They are
                        // always created together, so checking startMarker covers both.
                        if (startMarker != null) {
                            map.removeMarker(startMarker);
                            map.removeMarker(endMarker);
                        }
                        startMarker = createStartMarker(mabda);
                        endMarker = createEndMarker(maghsad);
                        map.addMarker(startMarker);
                        map.addMarker(endMarker);
                        // Fits the camera to the box spanned by start and end. The screen area
                        // runs from the top-left corner to one pixel past the map's current width
                        // and height.
                        map.moveToCameraBounds(
                                new LatLngBounds(mabda, maghsad),
                                new ScreenBounds(
                                        new ScreenPos(0, 0),
                                        new ScreenPos(map.getWidth() +1, map.getHeight() +1)
                                ),
                                true,
                                1f
                        );



                        // view_travel runs again when a stop ends: the earlier timer stops polling
                        if (timer != null) {
                            timer.cancel();
                        }
                        // A fresh Timer for each successful view_travel.
                        timer = new Timer();
                        // The delay of 0 makes the first tick run at once, so view_driver runs
                        // right after the call above. Each tick runs on the timer's own thread and
                        // posts the three requests to the main looper, because their callbacks
                        // touch views.
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                             view_driver();
                                            sel_step();
                                            sel_tavaghof();
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        }


                                    }
                                });

                            }
                        };
                        // poll driver location, trip step and stop time every 10 seconds
                        timer.schedule(task, 0, 10000);
                        // Opens the message screen with the trip id and the driver id taken from
                        // the record.
                        btnpm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(StartSafar.this, Pm.class);
                                intent.putExtra("idsafar", idsafarin);
                                intent.putExtra("iddriver",iddriver);
                                startActivity(intent);


                            }
                        });



                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }






                }else{
                    // A short response means no usable trip yet. It shows the trip id and asks
                    // again.
                    Toast.makeText(StartSafar.this, ""+ idsafarin, Toast.LENGTH_SHORT).show();
                    try {
                        view_travel();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }





            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismissdialog();
                Toast.makeText(StartSafar.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // iduser comes from the "user" value saved in Hawk.
                Map<String, String> data = new HashMap<>();
                data.put("iduser", Hawk.get("user"));
                data.put("idsafar", idsafarin);
                return data;


            }
        };

        requestQueue.add(request);


    }

    /**
     * Posts iddriver and shows the raw response in a toast on every poll. A response longer than
     * 20 characters is parsed as the driver position and moves the car marker. Otherwise a toast
     * says the trip is not available.
     */
    public void view_driver() throws JSONException {
        StringRequest request = new StringRequest(Request.Method.POST, view_driver, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Toast.makeText(StartSafar.this, response, Toast.LENGTH_SHORT).show();
                if(response.length() > 20){

                    try {
                        jsonArray = new JSONArray(response);
                        driver_lat = new String[jsonArray.length()];
                        driver_lang = new String[jsonArray.length()];

                        JSONObject jsonObject = jsonArray.getJSONObject(0);


                        driver_lat[0] = jsonObject.getString("lat");
                        driver_lang[0] = jsonObject.getString("lang");
                        // Non-numeric lat or lang values throw NumberFormatException here.
                        driverloc = new LatLng(Double.parseDouble(driver_lat[0]), Double.parseDouble(driver_lang[0]));
                        addDriverMarker(driverloc);

                        // sel_time reads driverloc, set just above, and mabda, which view_travel
                        // sets before any poll starts. Setting numseldriver afterwards limits this
                        // to the first success.
                        if(numseldriver==0){
                            sel_time();
                        }
                        numseldriver=1;



                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }


                }else{
                    Toast.makeText(StartSafar.this, "این سفر در دسترس نیست", Toast.LENGTH_SHORT).show();
                }





            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(StartSafar.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("iddriver", iddriver);
                return data;


            }
        };

        requestQueue.add(request);

    }


    /**
     * Maps the trip step in the response. "1" means the driver has arrived: the horn sounds and
     * the text changes once. "2" means riding: the horn sounds once, the pay button is enabled and
     * turned green, cancel is hidden and the settings box is shown, repeated on each poll. "3"
     * returns to Main. Other responses are ignored.
     */
    public void sel_step() throws JSONException {
        StringRequest request = new StringRequest(Request.Method.POST, sel_step, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.trim().equals("1")){
                    if(locstep==1){
                        mediaPlayer.start();
                        time_masafat.setText("رانننده شما رسید");
                        time_masafat.setTextSize(20);
                        // Moving to 2 stops later "1" responses from replaying the horn.
                        locstep=2;
                    }

                }else{
                    if(response.trim().equals("2")){

                        if (resid == 0) {
                            mediaPlayer.start();
                            resid = 1;
                        }
                        btnpardakht.setEnabled(true);
                       canselsafar.setVisibility(View.GONE);
                        boxsettingtravel.setVisibility(View.VISIBLE);
                        btnpardakht.setBackgroundResource(R.drawable.boxgreen);
                        time_masafat.setText("سفر خوبی را برای شما آرزومندیم");
                        time_masafat.setTextSize(20);
                        locstep=3;



                    }else{
                        if(response.trim().equals("3")){
                            Toast.makeText(StartSafar.this, "با آرزوی موفقیت خدا نگهدار", Toast.LENGTH_SHORT).show();

                            // Finishing triggers onDestroy, which stops the timer so polling does
                            // not continue after the trip ends.
                            startActivity(new Intent(StartSafar.this, Main.class)); finish();
                        }
                    }
                }





            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(StartSafar.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("idsafar", idsafarin);
                return data;


            }
        };

        requestQueue.add(request);


    }

    /**
     * Posts with no parameters and treats the trimmed response as the support phone number. Every
     * success calls view_travel whatever the body is. On an error only a toast is shown,
     * view_travel never runs, and the loading dialog stays up.
     */
    public void Poshtibani() throws JSONException {
        StringRequest request = new StringRequest(Request.Method.POST, sel_phone, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {



                try {
                    view_travel();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                poshtibanibtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent call = new Intent(Intent.ACTION_DIAL);
                        // The number is read when the button is tapped, from the response this
                        // callback captured.
                        call.setData(Uri.parse("tel:" + response.trim()));
                        startActivity(call);
                    }
                });


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(StartSafar.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();

                return data;


            }
        };

        requestQueue.add(request);


    }


    /**
     * Posts the user's phone and compares the returned balance with pardakhti. For example, 150000
     * against a balance of 120000 shows the low-balance dialog, whose button opens Kif. A price
     * equal to or below the balance goes on to Kif_pardakht.
     */
    public void Kif_Mojodi() throws JSONException {
        StringRequest request = new StringRequest(Request.Method.POST, price_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                // Both values are parsed with Integer.parseInt. A non-numeric body, or a value
                // above 2147483647, throws NumberFormatException.
                if (Integer.parseInt(pardakhti) > Integer.parseInt(response.trim())) {
                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(StartSafar.this);
                    alertDialogBuilder.setTitle("کمبود موجودی").setMessage("موجودی شما از هزینه سفر کمتر میباشد لطفا موجودی خود را افزایش دهید")
                            .setPositiveButton("افزایش موجودی", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    StartSafar.this.startActivity(new Intent(StartSafar.this, Kif.class));
                                }
                            });
                    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    try {
                        Kif_pardakht();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(StartSafar.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("phone", Hawk.get("user"));

                return data;


            }
        };

        requestQueue.add(request);


    }

    /**
     * Posts the phone, the amount to deduct and the trip id. Any successful response shows the
     * payment-done toast, whatever its body.
     */
    public void Kif_pardakht() throws JSONException {
        StringRequest request = new StringRequest(Request.Method.POST, pricecheng_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Toast.makeText(StartSafar.this, "پرداخت انجام و هزینه از حساب شما کسر شد", Toast.LENGTH_SHORT).show();



                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(StartSafar.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("phone", Hawk.get("user"));
                data.put("kasrprice", pardakhti);
                data.put("idsafar", idsafarin);


                return data;


            }
        };

        requestQueue.add(request);
    }

    /**
     * Sends the driver's position as the origin and the pickup point as the destination, each as
     * "lat,lng". The trimmed response text becomes the time shown.
     */
    public void sel_time() throws JSONException {
        StringRequest request = new StringRequest(Request.Method.POST, time_driver, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                time_masafat.setText(response.trim());



            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(StartSafar.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                // driverloc and mabda must both be set before this runs. view_driver guarantees
                // that by calling sel_time only after parsing the driver position.
                data.put("mabda", driverloc.getLatitude()+","+driverloc.getLongitude() );
                data.put("maghsad",mabda.getLatitude()+","+mabda.getLongitude());


                return data;


            }
        };

        requestQueue.add(request);
    }

    /**
     * Reads the stop time in seconds. When idle, any value other than "0" shows the button, seeds
     * seconds with it and starts the counter. When running, "0" stops the counter and reruns
     * view_travel, which rebuilds the screen and restarts the timer. While running, other values
     * are ignored, so the local count continues.
     */
    public void sel_tavaghof() throws JSONException {
        StringRequest request = new StringRequest(Request.Method.POST, sel_tavaghof,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                          if(!isRunning){
                              if(!response.trim().equals("0")){
                                  btntavaghof.setVisibility(View.VISIBLE);
                                  // A body that is neither "0" nor an integer throws
                                  // NumberFormatException here.
                                  seconds = Integer.parseInt(response.trim());
                                  isRunning = true;
                                  // handler and runnable come from view_travel. The timer that
                                  // calls this only starts after view_travel has created them.
                                  handler.post(runnable);

                              }



                          }else{
                              if(response.trim().equals("0")){
                                  isRunning=false;
                                  try {
                                      view_travel();
                                  } catch (JSONException e) {
                                      throw new RuntimeException(e);
                                  }
                              }
                          }




                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(StartSafar.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("idsafar", idsafarin);


                return data;


            }
        };

        requestQueue.add(request);
    }

    /**
     * Posts the trip id. Only a trimmed "1" shows the cancelled toast and returns to Main, and any
     * other body leaves the screen unchanged.
     */
    public void Cancel_Safar() throws JSONException {
        StringRequest request = new StringRequest(Request.Method.POST, cancel_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if(response.trim().equals("1")){
                            Toast.makeText(StartSafar.this, "سفر شما لغو شد", Toast.LENGTH_SHORT).show();

                            StartSafar.this.startActivity(new Intent(StartSafar.this, Main.class));
                            finish();

                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(StartSafar.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("idsafar", idsafarin);


                return data;


            }
        };

        requestQueue.add(request);
    }
}
