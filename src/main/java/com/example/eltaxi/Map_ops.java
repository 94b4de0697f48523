/*
 * Runs a ride-booking screen on an osmdroid map. The user pans the map so that its centre sits on
 * each point, confirms it with one button, and the activity stores the point, asks the server for
 * a price and finally posts the trip. locstep is shared state read by the confirm button, both
 * back handlers, updateAddressUI and onItemClick, so all of them must agree on what each step
 * means. Map scrolls are debounced and turned into reverse lookups whose text fills the address
 * slot for the current step, while typed searches go to Nominatim and saved places come from the
 * server. All requests go through one Volley queue, and their handlers write shared price strings
 * that later requests read, so a price response must arrive before the round-trip or send actions
 * use them.
 */
package com.example.eltaxi;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.orhanobut.hawk.Hawk;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Booking screen driven by locstep: 1 picks mabda, 2 picks maghsad, 3 shows the price and options.
 * With the second destination on, 3 picks maghsad2 and 4 shows the new price.
 * Back steps down through the same values.
 */
public class Map_ops  extends AppCompatActivity implements
Adaptersearch.OnItemClickListener
{

    /**
     * Last saved-places array parsed by Viewmontakhab; it is replaced on each successful fetch.
     */
    JSONArray jsonArrayontakhab;
    EditText txtnewphone,txtnewfullname;
    /**
     * txteltaxiprice keeps the server's price text as returned, commas included, for display and
     * for the price1 and eltaxiprice parameters. sumprice holds the same figure without commas so
     * Integer.parseInt can read it. oneprice keeps the single-leg price so the round-trip switch
     * can restore it. Example: a reply of 120,000 gives txteltaxiprice "120,000" and sumprice
     * "120000".
     */
    String  modeltaxi,oneprice,txteltaxiprice,mycity,discountCode,unicode,sumprice;
    /**
     * Address text for each chosen point, written by updateAddressUI according to locstep;
     * Sendrequest falls back to coordinates while a slot is still null.
     */
    private String adress1,adress2, adress3;
    Drawable markerIcon;
    private Adaptersearch adapter;
    private StringRequest reverseGeoSearchRequest;
    RecyclerView recmontakhab;
    /**
     * magh2 and gocom are 0/1 flags set by the second-destination and round-trip switches. magh2
     * also changes what chechPrice sends and which address slot updateAddressUI fills at step 3,
     * and gocom is sent as is with the trip.
     */
    Integer firstopenmap,locstep=1,magh2=0,gocom=0;
    Dialog dialog;
    private MapView map;
    TextView textadress,modeltxttitle,searchtitle,seltakhfif,seldigari;
    ImageButton sellocation,setmylocation,opencontact,backbtn,homebtn,exitdigary,searchbtn,exittakhfif,montakhabbtn,exitmontakhab,exitoption,exitsearch,btnplusmontakhab;
    Button butselloc,senddrivet,btnsetdigary,btnsettakhfif;
    /**
     * Set by the confirm button from the map centre; each stays null until its step is confirmed,
     * so the price and send requests that dereference them may only run after those steps.
     */
    GeoPoint mabda,maghsad,maghsad2;
    ConstraintLayout boxsettingtravel,boxprice,boxaddress,searchbox,takhfifbox,digary,optionbox,boxmontakhab;
    EditText eltaxiprice,gustprice,txtboxtakhfif,searchadress;
    Switch switchtavaghf,switchmaghsad2,switchgocome;
    ImageView imageback;
    /**
     * tavaghfprice starts at "0" and is replaced by Tavaghof_price; tavaghofset is the "0"/"1"
     * flag sent as tavaghof. newphone and newfullname start empty, so the trip carries empty
     * strings when no other passenger was entered.
     */
    String newphone="",newfullname="",tavaghfprice="0",tavaghofset="0",gotomylocation="";
    private static final String NOMINATIM_API_URL = "https://nominatim.openstreetmap.org/search?format=json&addressdetails=1&limit=5&q=";
    private static final int SEARCH_DELAY_MS = 500; // تاخیر قبل از ارسال درخواست
    /**
     * Created while the activity is constructed on the main thread, so the delayed performSearch
     * runs on the UI thread and may touch views.
     */
    private Handler searchHandler = new Handler();
    private Runnable searchRunnable; // تایمر برای جستجو
    ListView searchrec; // ListView جهت نمایش نتایج
    private GeoPoint currentUserLocation;
    /**
     * Coordinates of the search results in the same order as the list rows, so a row position
     * indexes straight into it.
     */
    private List<GeoPoint> searchResultsPoints;
    /**
     * Saved-place rows for the adapter; the list is cleared before each refill so reopening the
     * panel does not repeat entries.
     */
    private ArrayList<Modelsearch> items = new ArrayList<>();
    private MyLocationNewOverlay myLocationOverlay;
    /**
     * Shares the value 1 with REQUEST_CODE_PICK_CONTACT without clashing, because permission
     * answers go to onRequestPermissionsResult and picker results go to onActivityResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    Integer setonelocation=0;
    TextView seloption;
    String[] montakhablat,montakhablong,montakhanname;
    private static final int REQUEST_CODE_PICK_CONTACT = 1;
    private static final int REQUEST_CODE_READ_CONTACTS = 2;
    public static final String URL_checktakhfif = "https://api.rideservice.example/app/check_discount.php";
    public static final String sendrec_URL = "https://api.rideservice.example/app/safar.php";
    public static final String Price_URL = "https://api.rideservice.example/app/setprice.php";
    public static final String tavaghof_URL = "https://api.rideservice.example/app/tavaghfprice.php";
    public static final String montakhab_URL = "https://api.rideservice.example/app/viewmontakhab.php";
    /**
     * Markers added by addCustomMarker; clearing the map overlays leaves this list as it is.
     */
    private final List<Marker> markers = new ArrayList<>();
    private String lastUpdateTime;
    private Marker currentMarker;
    private RequestQueue requestQueue;
    /**
     * Centre of the last reverse lookup made by the scroll listener; while null, the next settled
     * centre is looked up without any distance check.
     */
    private GeoPoint lastRequestedPoint;
    /**
     * Offer parsed by PriceTextWatcher and rounded to a whole number; it stays null until the
     * offer field first holds a number.
     */
    Integer receivedAmount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.map_ops);
        // Made before initViews, because the map listener registered there sends reverse lookups
        // through this queue once the map scrolls.
        requestQueue = Volley.newRequestQueue(this);
        initViews();
        // setonelocation still holds its initial 0, so location setup runs here, after initViews
        // has found map and setmylocation, which setupLocation uses.
        if(setonelocation == 0)
        {
            setupLocation(); // راه‌اندازی اولیه
        }
        // Home leaves for Main and finishes this activity, dropping every point picked so far.
        homebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Map_ops.this, Main.class);
                startActivity(intent);
                finish();
            }
        });
        // The panel is shown at once and its rows are fetched afterwards, so until the reply
        // arrives it shows whatever adapter it held before.
        montakhabbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boxmontakhab.setVisibility(View.VISIBLE);
                try {
                    Viewmontakhab();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Created before any confirm tap can reach the steps that call startLoadingdialog on it.
        dialog = new Dialog(Map_ops.this);
         exitmontakhab.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 boxmontakhab.setVisibility(View.GONE);
             }
         });
        // Opens Selectedlocations on top without finishing this screen, so coming back keeps the
        // current step and points.
        btnplusmontakhab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Map_ops.this,Selectedlocations.class);
                startActivity(intent);
            }
        });
        // Each tap confirms the point under the map centre for the current step. Step 1 stores
        // mabda and moves to 2. Step 2 stores maghsad, fits both points in view and asks for the
        // price. Step 3 acts only when magh2 is 1. At step 4, and at step 3 with magh2 at 0, a tap
        // does nothing.
        butselloc.setOnClickListener(view ->{
           if (locstep==1) {
               // The marker is dropped at the centre before the centre is read, and
               // addCustomMarker picks the start icon because locstep is still 1.
               addCustomMarker();
               mabda = (GeoPoint) map.getMapCenter();
               butselloc.setText("انتخاب مقصد");
               searchtitle.setText("جستجوی مقصد");
               modeltxttitle.setText("مقصد");
               // Re-centres on the stored point at zoom 17 over one second before the next point
               // is chosen.
               map.getController().animateTo(map.getMapCenter(),17.0,1000L);
               // Changed only after addCustomMarker, because that method chooses its icon from
               // locstep.
               locstep = 2;

           } else if (locstep==2) {
               addCustomMarker();
               maghsad = (GeoPoint) map.getMapCenter();
               // The bounding box of the two points gives a centre and zoom that show both. The
               // zoom from calculateZoomToSpan is clamped to the map's 3–21 range, which also
               // absorbs the infinite value that two equal points produce.
               BoundingBox boundingBox = BoundingBox.fromGeoPoints(Arrays.asList(mabda,maghsad));
               double zoomLevel = calculateZoomToSpan(boundingBox,map);
               zoomLevel = Math.max(map.getMinZoomLevel(), Math.min(zoomLevel, map.getMaxZoomLevel()));
               GeoPoint center = boundingBox.getCenterWithDateLine();
               map.getController().setCenter(center);
               map.getController().setZoom(zoomLevel);
               // The dialog is dismissed by chechPrice's response or error handler.
               dialog.startLoadingdialog();
               try {
                   // With magh2 at 0 this prices the mabda–maghsad leg and also stores the result
                   // in oneprice.
                   chechPrice();
               } catch (JSONException e) {
                   throw new RuntimeException(e);
               }
               // The centre pin is hidden and the price panels are shown; the back handlers undo
               // exactly these visibility changes when they leave step 3.
               sellocation.setVisibility(GONE);
               locstep=3;
               boxsettingtravel.setVisibility(View.VISIBLE);
               boxprice.setVisibility(VISIBLE);
               boxaddress.setVisibility(GONE);
           }
           else if(locstep==3)
           {
               if (magh2==1)
               {
                   // The second destination is picked like the first: the map centre, priced as the
                   // extra leg from maghsad by chechPrice.
                   maghsad2 = (GeoPoint) map.getMapCenter();
                   // Type 3 selects the finish icon for the second destination.
                   createMarkerAtPosition(maghsad2, 3);
                   dialog.startLoadingdialog();
                   try {
                       chechPrice();
                   } catch (JSONException e) {
                       throw new RuntimeException(e);
                   }
                   sellocation.setVisibility(GONE);
                   boxaddress.setVisibility(GONE);
                   boxsettingtravel.setVisibility(View.VISIBLE);
                   boxprice.setVisibility(VISIBLE);
                   // Step 4 is the last step the confirm button handles, so further taps match no
                   // branch.
                   locstep = 4;
               }
               else
               {
               }
           }
        });

       // An open search box is closed first. Otherwise step 1 leaves for Main, and steps 2–4 each
       // undo one confirmation. This block matches the system back callback below step for step,
       // so any change must be made in both.
       backbtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
              if( searchbox.getVisibility() == GONE) {
                  if (locstep == 1) {
                      Intent intent = new Intent(Map_ops.this, Main.class);
                      startActivity(intent);
                      finish();
                  } else if (locstep == 2) {
                      // Going back to step 1 drops every overlay, including the mabda marker, and
                      // re-centres at zoom 18 on mabda so it can be picked again.
                      locstep = 1;
                      butselloc.setText("انتخاب مبدا");
                      searchtitle.setText("جستجوی مبدا");
                      modeltxttitle.setText("مبدا");
                      map.getController().setZoom(18.0);
                      map.getOverlays().clear();
                      map.getController().animateTo(mabda);
                  } else if (locstep == 3) {
                      // Overlays are cleared and only mabda's marker is redrawn, so the maghsad
                      // marker disappears while maghsad itself stays set until it is confirmed
                      // again.
                      map.getOverlays().clear();
                      createMarkerAtPosition(mabda,1);
                      // The lookup answers asynchronously after locstep has become 2 below, so
                      // updateAddressUI files its text under adress2.
                      fetchFromNominatim((GeoPoint) map.getMapCenter());
                      map.getController().animateTo(maghsad);
                      map.getController().setZoom(14.0);
                      sellocation.setVisibility(View.VISIBLE);
                      locstep = 2;
                      boxsettingtravel.setVisibility(GONE);
                      boxprice.setVisibility(GONE);
                      boxaddress.setVisibility(View.VISIBLE);
                  } else if (locstep == 4) {
                      // Clearing also removes the maghsad2 marker; only the first two markers are
                      // drawn again.
                      map.getOverlays().clear();
                      createMarkerAtPosition(mabda,1);
                      createMarkerAtPosition(maghsad,2);
                      // The answer arrives after locstep becomes 3, and with magh2 still 1
                      // updateAddressUI writes it to adress3.
                      fetchFromNominatim((GeoPoint) map.getMapCenter());
                      map.getController().animateTo(maghsad);
                      map.getController().setZoom(14.0);
                      sellocation.setVisibility(View.VISIBLE);
                      locstep = 3;
                      boxsettingtravel.setVisibility(GONE);
                      boxprice.setVisibility(GONE);
                      boxaddress.setVisibility(View.VISIBLE);
                  }
              }
              else {
                  // With the search box open, back only closes it and locstep stays the same.
                  searchbox.setVisibility(View.GONE);
              }
               // The saved-places panel is closed on every back press, whatever else happened.
               boxmontakhab.setVisibility(View.GONE);
           }
       });

        // Enabled from the start, so the system back gesture runs these steps instead of finishing
        // the activity, and it leaves for Main only at step 1.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                if( searchbox.getVisibility() == GONE) {
                    if (locstep == 1) {
                        Intent intent = new Intent(Map_ops.this, Main.class);
                        startActivity(intent);
                        finish();
                    } else if (locstep == 2) {
                        locstep = 1;
                        butselloc.setText("انتخاب مبدا");
                        searchtitle.setText("جستجوی مبدا");
                        modeltxttitle.setText("مبدا");
                        map.getController().setZoom(18.0);
                        map.getOverlays().clear();
                        map.getController().animateTo(mabda);
                    } else if (locstep == 3) {
                        map.getOverlays().clear();
                        createMarkerAtPosition(mabda,1);
                        fetchFromNominatim((GeoPoint) map.getMapCenter());
                        map.getController().animateTo(maghsad);
                        map.getController().setZoom(14.0);
                        sellocation.setVisibility(View.VISIBLE);
                        locstep = 2;
                        boxsettingtravel.setVisibility(GONE);
                        boxprice.setVisibility(GONE);
                        boxaddress.setVisibility(View.VISIBLE);
                    } else if (locstep == 4) {
                        map.getOverlays().clear();
                        createMarkerAtPosition(mabda,1);
                        createMarkerAtPosition(maghsad,2);
                        fetchFromNominatim((GeoPoint) map.getMapCenter());

                        map.getController().animateTo(maghsad);
                        map.getController().setZoom(14.0);
                        sellocation.setVisibility(View.VISIBLE);
                        locstep = 3;
                        boxsettingtravel.setVisibility(GONE);
                        boxprice.setVisibility(GONE);
                        boxaddress.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    searchbox.setVisibility(View.GONE);
                }
                boxmontakhab.setVisibility(View.GONE);

            }
        };

        // Tied to this activity's lifecycle, so the callback is active only while the activity is
        // started.
        getOnBackPressedDispatcher().addCallback(this, callback);
        senddrivet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty offer field sends the trip at the app's price; otherwise the offer must
                // be at least sumprice. Example: with sumprice "120000", an offer of 100,000 is
                // rejected, while an offer of 150,000 sets sumprice to "150000" before sending.
                if(gustprice.getText().toString().equals(""))
                {
                    try {
                        Sendrequest();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                else if(Integer.parseInt(sumprice) > receivedAmount)
                {
                    Toast.makeText(Map_ops.this, "قیمت پیشنهادی شما نمیتواند از قیمت ال تاکسی کمتر باشد", Toast.LENGTH_SHORT).show();
                } else
                {
                    // From here the offer replaces sumprice, while txteltaxiprice keeps the app's
                    // price, so the trip carries both figures.
                    sumprice = receivedAmount.toString();
                    try {
                        Sendrequest();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        seltakhfif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takhfifbox.setVisibility(VISIBLE);
            }
        });
        // The flag is sent as tavaghof with the trip. The alert quotes tavaghfprice, which still
        // reads "0" until a Tavaghof_price reply has arrived.
        switchtavaghf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b ==true ) {
                    tavaghofset="1";
                    showAlert("فعال سازی توقف", "هزینه توقف در سفر هر دقیقه"+tavaghfprice+" تومان محاسبه میگردد");
                }
                else
                {
                    Toast.makeText(Map_ops.this, "توقف در سفر غیر فعال شد", Toast.LENGTH_SHORT).show();
                    tavaghofset="0";
                }
            }
        });

        // Turning it on reopens point picking at step 3: the pin and address box come back, and
        // the confirm button's step-3 branch now stores maghsad2. Turning it off only resets magh2
        // and leaves any maghsad2 and price already set.
        switchmaghsad2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b ==true ) {
                    magh2 =1;
                    optionbox.setVisibility(GONE);
                    sellocation.setVisibility(VISIBLE);
                    butselloc.setText( "انتخاب مقصد دوم");
                    searchtitle.setText( "جستجوی مقصد دوم");
                    boxsettingtravel.setVisibility(GONE);
                    boxprice.setVisibility(GONE);
                    boxaddress.setVisibility(View.VISIBLE);
                    modeltxttitle.setText("مقصد دوم");
                    map.getController().setZoom(17.0);
                }
                else
                {
                    magh2 =0;
                }
            }
        });
        // On, the return leg is priced by chechPrice2, which sends the current txteltaxiprice as
        // price1. Off, the single-leg oneprice saved by chechPrice is restored and sumprice is
        // rebuilt from it without commas.
        switchgocome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b ==true ) {
                    gocom =1;
                    dialog.startLoadingdialog();
                    try {
                        chechPrice2();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                else
                {
                    // Restoring relies on oneprice from an earlier single-leg price reply.
                    eltaxiprice.setText("قیمت اِل تاکسی:                        "+oneprice);
                    txteltaxiprice=oneprice;
                    sumprice= oneprice.replace(",", "");
                    gocom =0;
                }
                optionbox.setVisibility(GONE);

            }
        });
        seldigari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                digary.setVisibility(View.VISIBLE);
            }
        });
        // Both fields must be filled; the pair is then sent with the trip as newname and newphone.
        btnsetdigary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newfullname = txtnewfullname.getText().toString();
                newphone = txtnewphone.getText().toString();
                if(newfullname.equals("") || newphone.equals("")) {
                    Toast.makeText(Map_ops.this, "لطفا هر دو فیلد را کامل کنید", Toast.LENGTH_SHORT).show();
                    txtnewfullname.setText("");
                    txtnewphone.setText("");
                }
                else
                {
                    Toast.makeText(Map_ops.this, "تغییرات اعمال شد", Toast.LENGTH_SHORT).show();
                    digary.setVisibility(View.GONE);
                }
            }
        });
        // Without READ_CONTACTS the tap only asks for the permission, and a later tap after
        // granting opens the picker.
        opencontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(Map_ops.this, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Map_ops.this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            REQUEST_CODE_READ_CONTACTS);
                } else {

                    pickContact();
                }
            }
        });
        seloption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionbox.setVisibility(View.VISIBLE);
            }
        });
        exitoption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionbox.setVisibility(GONE);
            }
        });

        // Tapping the address line opens the search box, which back then closes before any step
        // change.
        textadress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchbox.setVisibility(View.VISIBLE);
            }
        });
        exitsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchbox.setVisibility(GONE);
            }
        });
        exittakhfif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takhfifbox.setVisibility(GONE);
            }
        });

        // Debounces typing: every change cancels the pending search and schedules a new one, so
        // performSearch runs 500 ms after the last keystroke. Clearing the field hides the list
        // without searching.
        searchadress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // حذف هرگونه تایمر قبلی
                searchHandler.removeCallbacks(searchRunnable);

                if (s.length() == 0) {
                    // پنهان کردن لیست نتایج
                    searchrec.setVisibility(View.GONE);
                    return;
                }

                // ایجاد تایمر جدید برای جستجو
                 searchRunnable = () -> performSearch();
                searchHandler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        exitdigary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                digary.setVisibility(GONE);
            }
        });
        // The code is trimmed, so a code made only of spaces counts as empty.
        btnsettakhfif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountCode = txtboxtakhfif.getText().toString().trim();

                if (discountCode.isEmpty()) {
                    Toast.makeText(Map_ops.this, "لطفا کد تخفیف را وارد کنید", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Takhfif_price();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        // While rewriting the field, the watcher detaches itself so that its own setText does not
        // trigger it again.
        gustprice.addTextChangedListener(new PriceTextWatcher());
    }

    /**
     * The picked contact comes back to onActivityResult under REQUEST_CODE_PICK_CONTACT.
     */
    private void pickContact() {
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(pickContactIntent, REQUEST_CODE_PICK_CONTACT);
    }

    /**
     * The picked contact's name goes to textnewname and its first phone number to textnewphone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_CONTACT && resultCode == RESULT_OK) {
            // The picked row gives the display name and the contact id. try-with-resources closes
            // both cursors even when getColumnIndexOrThrow throws for a missing column.
            try (Cursor contact = getContentResolver().query(data.getData(), null, null, null, null)) {
                if (contact.moveToFirst()) {
                    txtnewfullname.setText(contact.getString(contact.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));
                    String contactId = contact.getString(contact.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    // Numbers sit in a separate table keyed by CONTACT_ID. Only the first returned
                    // row is used, and a contact without a number leaves the phone field as it
                    // was.
                    try (Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null)) {
                        if (phone.moveToFirst()) {
                            txtnewphone.setText(phone.getString(phone.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                        }
                    }
                }
            }
        }
    }





    /**
     * Finds every view, configures tiles and the map, and registers the scroll listener; onCreate
     * runs it before setupLocation and before attaching any listener to these views.
     */
    private void initViews() {
        map = findViewById(R.id.map);
        // Initialised here, before any Hawk.get("user") is read in the request parameters.
        Hawk.init(this).build();
        seldigari = findViewById(R.id.btndigari);
        firstopenmap = 1;
        sellocation = findViewById(R.id.sellocation);
        butselloc = findViewById(R.id.butselloc);
        textadress = findViewById(R.id.textadress);
        modeltxttitle = findViewById(R.id.modeltxttitle);
        setmylocation = findViewById(R.id.setmylocation);
        btnsetdigary = findViewById(R.id.btnsetdigary);
        txtnewfullname = findViewById(R.id.textnewname);
        txtnewphone = findViewById(R.id.textnewphone);
        opencontact  = findViewById(R.id.opencontact);
        switchtavaghf=findViewById(R.id.switch4);
        switchmaghsad2=findViewById(R.id.switch6);
        switchgocome=findViewById(R.id.switch5);
        imageback = findViewById(R.id.imageback);
        boxsettingtravel = findViewById(R.id.boxsettingtravel);
        boxprice = findViewById(R.id.boxprice);
        boxaddress = findViewById(R.id.boxaddress);
        homebtn = findViewById(R.id.homebtn);
        backbtn = findViewById(R.id.backbtn);
        exitsearch = findViewById(R.id.exitsearch);
        searchbox = findViewById(R.id.searchbox);
        searchbtn = findViewById(R.id.searchbtn);
        searchrec = findViewById(R.id.searchrec);
        recmontakhab = findViewById(R.id.recmontakhab);
        searchadress = findViewById(R.id.searchadress);
        searchtitle = findViewById(R.id.searchtitle);
        eltaxiprice = findViewById(R.id.eltaxiprice);
        gustprice = findViewById(R.id.gustprice);
        senddrivet = findViewById(R.id.senddriver);
        // The starting intent must carry extras holding a "model" string, or getExtras returns
        // null here; the value is sent as model with the trip.
        modeltaxi = getIntent().getExtras().getString("model");
        exitdigary = findViewById(R.id.exitdigary);
        // One 10-digit code per screen instance, sent as uniccod with the trip and passed on to
        // Entezar.
        unicode = generateUniqueCode(10);
        seltakhfif=findViewById(R.id.seltakhfif);
        takhfifbox=findViewById(R.id.takhfifbox);
        exittakhfif = findViewById(R.id.exittakhfif);
        btnsettakhfif=findViewById(R.id.btnsettakhfif);
        txtboxtakhfif=findViewById(R.id.textsettakhfif);
        optionbox=findViewById(R.id.optionbox);
        digary=findViewById(R.id.digari);
        seloption=findViewById(R.id.seloption);
        exitoption=findViewById(R.id.exitoption);
        montakhabbtn=findViewById(R.id.montakhabbtn);
        exitmontakhab=findViewById(R.id.exitmontakhan);
        boxmontakhab=findViewById(R.id.boxmontakhab);
        btnplusmontakhab=findViewById(R.id.btnmontakhabbluse);
        // ابتدا تنظیمات اولیه بارگذاری
        Configuration.getInstance().setTileDownloadThreads((short) 8); // تعداد ریسمان‌های دانلود
        Configuration.getInstance().setTileDownloadMaxQueueSize((short) 1000); // حداکثر صف دانلود
        // The tile cache is trimmed to 512 MiB once it reaches 1 GiB.
        Configuration.getInstance().setTileFileSystemCacheMaxBytes(1024 * 1024 * 1024); // 1GB
        Configuration.getInstance().setTileFileSystemCacheTrimBytes(512 * 1024 * 1024); // 512MB
        Configuration.getInstance().setCacheMapTileCount((short) 120); // افزایش تعداد تایل‌های کش شده
        Configuration.getInstance().setCacheMapTileOvershoot((short) 20); // افزایش سایز کش

        // تنظیم User Agent
        Configuration.getInstance().setUserAgentValue("Eltaxi/1.0");

        // تنظیم Tile Source
        String tileUrl = "https://a.tile.openstreetmap.org/";
        // Tiles come from a single server as 256 px square PNGs for zoom levels 0 to 18.
        XYTileSource tileSource = new XYTileSource(
                "Custom",
                0, 18, 256,
                ".png",
                new String[]{tileUrl}
        );
        map.setTileSource(tileSource);
        map.setMultiTouchControls(true);
        map.setTilesScaledToDpi(true);
        map.setMinZoomLevel(3.0);
        map.setMaxZoomLevel(21.0);

        // تنظیمات اضافی برای عملکرد بهتر
        map.setUseDataConnection(true);
        map.setBuiltInZoomControls(true);
        map.setClickable(true);

        // تنظیم محدوده نمایش ایران
        BoundingBox iran = new BoundingBox(
                39.782,  // North
                63.317,  // East
                25.060,  // South
                44.032   // West
        );
        // Panning is kept inside this box.
        map.setScrollableAreaLimitDouble(iran);

        // تنظیم موقعیت اولیه و همگام‌سازی
        setMapLocation(29.609458738887867, 52.54313036506619, 15);
        // پاک‌سازی کش تایل‌ها در ابتدا
        map.getTileProvider().clearTileCache();

        // Both handlers return false, so taps and long presses are not consumed and pass on to
        // other overlays.
        map.getOverlays().add(new MapEventsOverlay(new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {

                return false;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                return false;
            }
        }));
        // Reverse lookups follow scrolling: every scroll event pushes the pending check back by
        // 1000 ms, so it runs once the map has been still for a second. Zoom events do not trigger
        // a lookup.
        map.addMapListener(new MapListener() {
            private final Handler handler = new Handler(Looper.getMainLooper());
            private final Runnable requestRunnable = this::processMapCenter;
            private static final double DISTANCE_THRESHOLD = 50; // 50 متر فاصله
            private long lastUpdateTime = 0;
            private final long DELAY_MS = 1000; // تاخیر 1000 میلی‌ثانیه

            @Override
            public boolean onScroll(ScrollEvent event) {
                handler.removeCallbacks(requestRunnable);
                handler.postDelayed(requestRunnable, DELAY_MS);
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                return false;
            }

            // The centre is read when the delay ends, not when the scroll began.
            private void processMapCenter() {
                GeoPoint center = (GeoPoint) map.getMapCenter();


                // The shared lastRequestedPoint is moved only when a lookup is sent, so later
                // checks measure from this centre.
                if (shouldRequestLocation(center)) {
                    fetchFromNominatim( center);
                    lastRequestedPoint = center;
                }
            }

            // True for the first lookup. After that it is true only when more than DELAY_MS has
            // passed since this listener's lastUpdateTime and the centre has moved over 50 m.
            // Example: a pan of 0.001° latitude is about 111 m and qualifies, while 0.0004° is
            // about 44 m and does not.
            private boolean shouldRequestLocation(GeoPoint newPoint) {
                // بررسی فاصله و زمان از آخرین درخواست
                if (lastRequestedPoint == null) return true;

                long currentTime = System.currentTimeMillis();
                boolean timePassed = (currentTime - lastUpdateTime) > DELAY_MS;
                boolean distanceChanged = distanceBetween(lastRequestedPoint, newPoint) > DISTANCE_THRESHOLD;

                return timePassed && distanceChanged;
            }

            // Haversine distance in metres on a sphere of radius 6,371,000 m: a is the squared
            // half-chord and c the central angle.
            private double distanceBetween(GeoPoint p1, GeoPoint p2) {
                double R = 6371000; // شعاع زمین به متر
                double lat1 = Math.toRadians(p1.getLatitude());
                double lon1 = Math.toRadians(p1.getLongitude());
                double lat2 = Math.toRadians(p2.getLatitude());
                double lon2 = Math.toRadians(p2.getLongitude());

                double dLat = lat2 - lat1;
                double dLon = lon2 - lon1;

                double a = Math.sin(dLat/2) * Math.sin(dLat/2)
                        + Math.cos(lat1) * Math.cos(lat2)
                        * Math.sin(dLon/2) * Math.sin(dLon/2);
                double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
                return R * c;
            }
        });
        searchResultsPoints = new ArrayList<>();

    }

    /**
     * Drops a marker at the map centre, using the start icon at step 1 and the end icon at step 2;
     * at other steps markerIcon keeps the drawable from the last call. The icon must be a
     * BitmapDrawable for the cast below.
     */
    private void addCustomMarker() {
        GeoPoint centerPoint = (GeoPoint) map.getMapCenter();
        if (locstep == 1) {
            markerIcon = ContextCompat.getDrawable(this, R.drawable.startlocation);
        } else if (locstep == 2) {
            markerIcon = ContextCompat.getDrawable(this, R.drawable.endlocation);
        }

        int targetSizeDp = 20; // اندازه مارکر بر حسب dp
        // Converts 20 dp to pixels for this screen, for example 60 px at density 3.
        int targetSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, targetSizeDp, getResources().getDisplayMetrics());

        float intrinsicRatio = (float) markerIcon.getIntrinsicWidth() / (float) markerIcon.getIntrinsicHeight();

        int scaledWidth;
        int scaledHeight;

        // The longer side becomes the target size and the shorter side keeps the ratio. Example: a
        // 100×150 icon with a 60 px target becomes 40×60.
        if (markerIcon.getIntrinsicWidth() > markerIcon.getIntrinsicHeight()) {
            scaledWidth = targetSizePx;
            scaledHeight = (int) (targetSizePx / intrinsicRatio);
        } else {
            scaledHeight = targetSizePx;
            scaledWidth = (int) (targetSizePx * intrinsicRatio);
        }

        Bitmap originalBitmap = ((BitmapDrawable) markerIcon).getBitmap();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, scaledWidth, scaledHeight, true);
        markerIcon = new BitmapDrawable(getResources(), scaledBitmap);
        markerIcon.setBounds(0, 0, scaledWidth, scaledHeight);

        currentMarker = new Marker(map);
        currentMarker.setPosition(centerPoint);
        currentMarker.setIcon(markerIcon);
        // Anchored at its bottom centre, so the tip of the icon sits on the point.
        currentMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        currentMarker.setTitle("مارکر جدید");
        currentMarker.setSnippet("موقعیت: " + centerPoint.getLatitude() + ", " + centerPoint.getLongitude());

        map.getOverlays().add(currentMarker);
        // Kept in markers as well as in the overlay list.
        markers.add(currentMarker);
        map.invalidate();

        Toast.makeText(this, "مارکر جدید اضافه شد", Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for fine location, or turns location on at once when it is already granted; the answer
     * arrives in onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        } else {
            enableLocation();
        }
    }

    /**
     * Appends one address part and skips a missing key, a JSON null or an empty value. A non-empty
     * prefix is joined with one space, so prefix P and value V give "P V". A JSONException is
     * logged and that part is skipped.
     */
    private void addIfNotEmpty(List<String> list, JSONObject address, String key, String prefix) {
        try {
            if (address.has(key) && !address.isNull(key)) {
                String value = address.getString(key);
                if (!value.isEmpty()) {
                    list.add(prefix.isEmpty() ? value : prefix + " " + value);
                }
            }
        } catch (JSONException e) {
            Log.w("AddressFormat", "Error getting " + key, e);
        }
    }

    /**
     * Fallback text showing the coordinates to five decimals. Locale.US keeps a dot as the decimal
     * mark whatever the device language, so 29.609458 becomes 29.60946.
     */
    private String getNearbyLandmark(GeoPoint center) {
        return "موقعیت: " + String.format(Locale.US, "%.5f, %.5f",
                center.getLatitude(), center.getLongitude());
    }
    /**
     * Posts to the UI thread because lookup replies reach here from request callbacks. The slot
     * written is chosen by locstep when the text is applied, not when the lookup started.
     */
    private void updateAddressUI(String address) {
        runOnUiThread(() -> {
            if (textadress != null) {
                textadress.setText(address);
                if(locstep == 1)
                {
                    adress1 = address;
                } else if (locstep == 2) {
                    adress2 = address;
                }
                else if (locstep == 3 && magh2 ==1)
                {
                    // At step 3 the text is stored only while the second destination is on;
                    // otherwise it is only shown.
                    adress3 = address;
                }
            }
        });
    }

    /**
     * Posts the trip. Any successful reply, whatever its body, opens Entezar with the code and
     * both prices and finishes this screen; a failure keeps the user here to try again.
     */
    public void  Sendrequest() throws JSONException {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,sendrec_URL ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Intent intent = new Intent(Map_ops.this,Entezar.class);
                        intent.putExtra("uniccod", unicode);
                        intent.putExtra("idsafar","");
                        intent.putExtra("eltaxi", txteltaxiprice);
                        intent.putExtra("gust", sumprice);
                        startActivity(intent);
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Map_ops.this, "خطای سرور لطفا مجدد امتحان کنید", Toast.LENGTH_LONG).show();
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Coordinates are sent as full-precision decimal strings. The finish fields are
                // added only when the second destination is on. A point confirmed before its
                // address came back is described by its coordinates, as a failed lookup shows it.
                params.put("startlat","" + mabda.getLatitude());
                params.put("startlang","" + mabda.getLongitude());
                params.put("endlat","" + maghsad.getLatitude());
                params.put("endlang","" + maghsad.getLongitude());
                params.put("startaddress", adress1 != null ? adress1 : getNearbyLandmark(mabda));
                params.put("endaddress", adress2 != null ? adress2 : getNearbyLandmark(maghsad));
                params.put("iduser", Hawk.get("user"));
                // userprice is sumprice, which equals the app's price unless the offer branch
                // replaced it.
                params.put("userprice", sumprice);
                params.put("eltaxiprice", txteltaxiprice);
                params.put("model", modeltaxi);
                params.put("uniccod", unicode);
                params.put("newphone", newphone);
                params.put("newname", newfullname);
                params.put("tavaghof", tavaghofset);
                params.put("gocome", gocom + "");
                // The finish fields depend on magh2 at send time, so turning the switch off after
                // picking maghsad2 leaves them out.
                if (magh2 == 1)
                {
                    params.put("finishlat","" + maghsad2.getLatitude());
                    params.put("finishlang","" + maghsad2.getLongitude());
                    params.put("finishaddress", adress3 != null ? adress3 : getNearbyLandmark(maghsad2));
                }

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Photon reverse lookup for one result. It falls back to fetchFromNominatim when the reply has
     * no properties object, cannot be parsed, or the request fails. When properties exist but
     * street, city and landmark are all empty, no text is set and no fallback runs.
     */
    private void openStreetMapReverseAPI(GeoPoint point) {
        String baseUrl = "https://photon.komoot.io/reverse";
        String params = "?lat=" + point.getLatitude() +
                "&lon=" + point.getLongitude() +
                "&limit=1";

        String url = baseUrl + params;

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject properties = json.optJSONObject("properties");

                        if (properties != null) {
                            String landmark = getLandmarkName(properties);
                            // City falls back to county, then to state, then to an empty string.
                            String city = properties.optString("city",
                                    properties.optString("county",
                                            properties.optString("state", "")));

                            if (!properties.optString("street", "").isEmpty() ||
                                    !city.isEmpty() ||
                                    !landmark.isEmpty()) {

                                String formattedAddress = formatPhotonResponse(properties, landmark);
                                updateAddressUI(formattedAddress);
                            }
                        } else {
                            // اگر پاسخ خالی بود، از سرویس دوم استفاده کن
                            fetchFromNominatim(point);
                        }

                    } catch (Exception e) {
                        Log.e("AddressFetch", "Photon parse error", e);
                        fetchFromNominatim(point);
                    }
                },
                error -> {
                    Log.e("AddressFetch", "Photon request failed", error);
                    fetchFromNominatim(point);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "eltaxi/1.0");
                headers.put("Accept-Language", "fa-IR,fa;q=0.8");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    // متدهای مدیریت داده‌های Photon
    private String getLandmarkName(JSONObject properties) throws JSONException {
        // Keys are tried in this order and the first usable one wins; a value of "yes" only marks
        // that the tag is present, so it is skipped.
        String[] landmarkTypes = {"amenity", "leisure", "tourism", "building", "shop", "historic", "aeroway", "office"};

        for (String type : landmarkTypes) {
            if (properties.has(type)) {
                String value = properties.getString(type);
                if (!value.isEmpty() && !value.equals("yes")) {
                    // A name, when present, takes priority over the translated type.
                    if (properties.has("name")) {
                        return properties.getString("name");
                    }
                    return translatePlaceType(type, value);
                }
            }
        }
        return "";
    }

    private String translatePlaceType(String type, String value) {
        Map<String, String> translations = new HashMap<>();
        translations.put("hospital", "بیمارستان");
        translations.put("stadium", "ورزشگاه");
        translations.put("university", "دانشگاه");
        translations.put("school", "مدرسه");
        translations.put("park", "پارک");
        translations.put("restaurant", "رستوران");
        translations.put("mall", "مرکز خرید");
        translations.put("mosque", "مسجد");
        translations.put("bank", "بانک");

        // The lookup uses the value only; a value not in the table comes back unchanged, so "cafe"
        // returns "cafe".
        return translations.getOrDefault(value, value);
    }

    /**
     * Builds city, then landmark, then street. The city comes first and needs no separator, while
     * the street gets the Arabic comma and a space when something precedes it.
     */
    private String formatPhotonResponse(JSONObject properties, String landmark) throws JSONException {
        StringBuilder address = new StringBuilder();

        String city = properties.optString("city",
                properties.optString("county",
                        properties.optString("state", "")));
        if (!city.isEmpty()) {
            address.append(address.length() > 0 ? "، " : "").append(city);
        }

        if (!landmark.isEmpty()) {
            address.append(landmark);
        }



        String street = properties.optString("street", "");
        if (!street.isEmpty()) {
            address.append(address.length() > 0 ? "، " : "").append(street);
        }



        return address.toString();
    }


    /**
     * Reverse lookup at zoom 18 with address and name details. An empty display name, an
     * unparsable reply and a failed request all end with the coordinate text, so every reply
     * refreshes the address line.
     */
    private void fetchFromNominatim(GeoPoint point) {
        String url = "https://nominatim.openstreetmap.org/reverse?format=jsonv2" +
                "&lat=" + point.getLatitude() +
                "&lon=" + point.getLongitude() +
                "&zoom=18" + // زوم 18 برای جزئیات بیشتر
                "&addressdetails=1" +
                "&namedetails=1"; // اضافه کردن جزئیات نام‌های مکانی

        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        String displayName = json.optString("display_name", "");
                        // If address is absent, formatNominatimResponse fails on it and the catch
                        // below shows the coordinates instead.
                        JSONObject address = json.optJSONObject("address");

                        if (!displayName.isEmpty()) {
                            String landmark = extractLandmarkFromDisplayName(displayName);
                            String formattedAddress = formatNominatimResponse(address, landmark);
                            updateAddressUI(formattedAddress);
                        } else {
                            updateAddressUI(getNearbyLandmark(point));
                        }
                    } catch (Exception e) {
                        Log.e("AddressFetch", "Nominatim parse error", e);
                        updateAddressUI(getNearbyLandmark(point));
                    }
                },
                error -> {
                    Log.e("AddressFetch", "Nominatim request failed", error);
                    updateAddressUI(getNearbyLandmark(point));
                });

        requestQueue.add(request);
    }

    /**
     * Returns the text from the first listed word found up to the next comma. Example: display
     * name "A, W B, C" with W in the list gives "W B"; with no comma after the word, the rest of
     * the string is returned. Words are tried in list order, not by where they appear in the name.
     */
    private String extractLandmarkFromDisplayName(String displayName) {
        String[] landmarks = {"بیمارستان", "ورزشگاه", "دانشگاه", "مدرسه", "پارک",
                "رستوران", "فروشگاه", "مرکز خرید", "مسجد"};

        for (String landmark : landmarks) {
            if (displayName.contains(landmark)) {
                int start = displayName.indexOf(landmark);
                int end = displayName.indexOf(",", start);
                return end != -1
                        ? displayName.substring(start, end).trim()
                        : displayName.substring(start).trim();
            }
        }
        return "";
    }

    /**
     * Joins city, landmark, road, pedestrian way, neighbourhood and town in that order with the
     * Arabic comma and a space, and drops empty parts. Road, pedestrian and neighbourhood get
     * fixed prefixes, so city C and road R give C, then the road prefix with R.
     */
    private String formatNominatimResponse(JSONObject address, String landmark) throws JSONException {
        List<String> components = new ArrayList<>();

        addIfNotEmpty(components, address, "city", "");
        // mycity is kept for performSearch to prefix search queries; null where there is no city.
        this.mycity = address.optString("city", null);
        if (!landmark.isEmpty()) {
            components.add(landmark);
        }

        // اضافه کردن اجزای دیگر
        addIfNotEmpty(components, address, "road", "خیابان");
        addIfNotEmpty(components, address, "pedestrian", "پیاده\u200cرو");
        addIfNotEmpty(components, address, "neighbourhood", "محله");
        addIfNotEmpty(components, address, "town", "");

        return String.join("، ", components);
    }
    /**
     * Estimates the zoom at which the box fits the view. At zoom z the world is 256·2^z px across
     * 360° of longitude, so z = log2(width/256 · 360/span); latitude uses 180° the same way, and 2
     * is taken off the smaller result to leave a margin. Example: 1080×1920 px with spans of 0.05°
     * longitude and 0.04° latitude gives about 14.89 and 15.04, so 12.89. A view not yet laid out
     * (width 0) yields minus infinity, which the caller's clamp turns into the minimum zoom.
     */
    private double calculateZoomToSpan(BoundingBox boundingBox, MapView mapView) {
        double latitudeSpan = boundingBox.getLatitudeSpan();
        double longitudeSpan = boundingBox.getLongitudeSpan();
        double mapWidth = mapView.getWidth();
        double mapHeight = mapView.getHeight();

        double zoomLatitude = Math.log((mapHeight / 256) / latitudeSpan * 180) / Math.log(2);
        double zoomLongitude = Math.log((mapWidth / 256) / longitudeSpan * 360) / Math.log(2);

        return Math.min(zoomLatitude, zoomLongitude) - 2;
    }

    /**
     * Needs myLocationOverlay from setupLocation. A missing permission surfaces as a
     * SecurityException and only shows a toast. Unlike setupLocation, this also turns on follow
     * mode.
     */
    private void enableLocation() {
        try {
            myLocationOverlay.enableMyLocation();
            myLocationOverlay.enableFollowLocation();
        } catch (SecurityException e) {
            Toast.makeText(this, "خطا در دسترسی به موقعیت مکانی", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An empty grant array, as a cancelled prompt returns, counts as refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableLocation();
            } else {
                Toast.makeText(this, "دسترسی به موقعیت مکانی رد شد", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Centres first and then zooms; the int zoom widens to a double.
     */
    private void setMapLocation(double latitude, double longitude, int zoomLevel) {
        GeoPoint point = new GeoPoint(latitude, longitude);
        map.getController().setCenter(point);
        map.getController().setZoom(zoomLevel);
    }

    /**
     * Resumes the map and, once the overlay exists, location updates; this mirrors onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
        Configuration.getInstance().load(getApplicationContext(),
                getPreferences(Context.MODE_PRIVATE));
        if (myLocationOverlay != null) {
            myLocationOverlay.enableMyLocation();
        }
    }

    /**
     * Location updates stop while the screen is in the background and restart in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
        if (myLocationOverlay != null) {
            myLocationOverlay.disableMyLocation();
        }
    }

    /**
     * Creates the position overlay with updates after moves of 5 m or more and with follow mode
     * off, so the user can pan freely. The first fix centres the map once at zoom 16 and sets
     * currentUserLocation, which searchWithNominatim needs.
     */
    private void setupLocation() {
        // ایجاد provider با تنظیمات بهینه
        GpsMyLocationProvider provider = new GpsMyLocationProvider(getApplicationContext());
        provider.setLocationUpdateMinDistance(5);

        myLocationOverlay = new MyLocationNewOverlay(provider, map);
        myLocationOverlay.enableMyLocation();
        myLocationOverlay.disableFollowLocation();

        // اتصال رویداد دریافت موقعیت
        myLocationOverlay.runOnFirstFix(() -> {
            // The first-fix callback runs off the main thread, so the map is only touched after
            // switching to the UI thread.
            runOnUiThread(() -> {
                if (myLocationOverlay.getMyLocation() != null) {
                    currentUserLocation = myLocationOverlay.getMyLocation();
                    map.getController().animateTo(currentUserLocation);
                    map.getController().setZoom(16.0);
                }
            });
        });

        // دکمه مکان من

        setmylocation.setOnClickListener(view -> {
            // With a fix known, the map jumps to it; otherwise another first-fix callback is
            // queued and moves the map when a position arrives.
            if (myLocationOverlay.getMyLocation() != null) {
                currentUserLocation = myLocationOverlay.getMyLocation();
                map.getController().animateTo(currentUserLocation);
                map.getController().setZoom(16.0);
            } else {
                Toast.makeText(this, "در حال دریافت موقعیت... لطفا صبر کنید",
                        Toast.LENGTH_SHORT).show();
                // تلاش مجدد برای دریافت موقعیت
                myLocationOverlay.runOnFirstFix(() -> {
                    runOnUiThread(() -> {
                        if (myLocationOverlay.getMyLocation() != null) {
                            currentUserLocation = myLocationOverlay.getMyLocation();
                            map.getController().animateTo(currentUserLocation);
                            map.getController().setZoom(16.0);
                        }
                    });
                });
            }
        });
    }
    /**
     * Draws one decimal digit per position from SecureRandom, so length 10 gives ten digits that
     * may start with zeros; a String keeps those zeros.
     */
    private String generateUniqueCode(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
    /**
     * After the overlays are cleared, the markers of the points already chosen are drawn again, and
     * once the map moves the scroll listener reverse-geocodes the new centre.
     */
    @Override
    public void onItemClick(String address, double lat, double lng) {
        searchbox.setVisibility(GONE);
        boxmontakhab.setVisibility(GONE);
        GeoPoint destination = new GeoPoint(lat, lng);
        map.getController().setZoom(17.0);
        map.getOverlays().clear();
        // mabda exists from step 2 onward and maghsad from step 3 onward, so each marker is
        // redrawn only once its point is set.
        if (locstep > 1) {
            createMarkerAtPosition(mabda, 1);
        }
        if (locstep > 2) {
            createMarkerAtPosition(maghsad, 2);
        }
        // Only the camera moves; the point is taken when the confirm button is tapped.
        map.getController().animateTo(destination);
        Log.d("LocationDebug", lat + ", " + lng);
        Toast.makeText(this, "موقعیت جدید: " + lat + ", " + lng, Toast.LENGTH_SHORT).show();
    }
    /**
     * Fetches the user's saved places by POST with iduser; a reply under 5 characters, such as an
     * empty array, counts as none. Each object needs lat, lang and name strings, and a missing key
     * stops parsing in the catch before the adapter is replaced.
     */
    public void Viewmontakhab() throws JSONException {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, montakhab_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(response.length()<5)
                        {
                            Toast.makeText(Map_ops.this, "مکان منتخبی برای شما ثبت نشده است", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            try {
                                jsonArrayontakhab = new JSONArray(response);
                                montakhablat = new String[jsonArrayontakhab.length()];
                                montakhablong = new String[jsonArrayontakhab.length()];
                                montakhanname = new String[jsonArrayontakhab.length()];
                                items.clear();
                                for (int i = 0; i < jsonArrayontakhab.length(); i++) {
                                    JSONObject jsonObject = jsonArrayontakhab.getJSONObject(i);
                                    montakhablat[i] = jsonObject.getString("lat");
                                    montakhablong[i] = jsonObject.getString("lang");
                                    montakhanname[i] = jsonObject.getString("name");
                                    // The second field is a fixed "-" and the coordinates stay as
                                    // the strings the server sent.
                                    items.add(new Modelsearch(
                                            montakhanname[i],
                                            "-",
                                            montakhablat[i],
                                            montakhablong[i]
                                    ));
                                }
                                adapter = new Adaptersearch(items, Map_ops.this ,Map_ops.this);
                                // The adapter and a one-column vertical staggered layout are set
                                // again on every fetch.
                                recmontakhab.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                                recmontakhab.setAdapter(adapter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Map_ops.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("iduser", Hawk.get("user"));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Adds a resized marker by type: 1 start icon, 2 end icon, 3 finish icon, anything else a
     * generic pin; types 2 and 3 share a title. The snippet uses the default locale, unlike
     * getNearbyLandmark.
     */
    public Marker createMarkerAtPosition(GeoPoint geoPoint, int markerType) {
        Drawable baseIcon;
        String markerTitle;

        // انتخاب آیکون و عنوان بر اساس نوع مارکر
        if (markerType == 1) {
            baseIcon = ContextCompat.getDrawable(this, R.drawable.startlocation);
            markerTitle = "مبدا";
        } else if (markerType == 2) {
            baseIcon = ContextCompat.getDrawable(this, R.drawable.endlocation);
            markerTitle = "مقصد";
        } else if (markerType == 3) {
            baseIcon = ContextCompat.getDrawable(this, R.drawable.finishlocation);
            markerTitle = "مقصد";
        } else {
            baseIcon = ContextCompat.getDrawable(this, R.drawable.location);
            markerTitle = "نقطه مشخص";
        }

        // تغییر سایز مارکر
        Drawable resizedIcon = resizeMarkerIcon(baseIcon, 20); // اندازه مارکر بر حسب dp

        // ایجاد مارکر
        Marker marker = new Marker(map);
        marker.setPosition(geoPoint);
        marker.setIcon(resizedIcon);
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        marker.setTitle(markerTitle);
        marker.setSnippet(String.format(
                "موقعیت: %.6f, %.6f",
                geoPoint.getLatitude(),
                geoPoint.getLongitude()
        ));
        map.getOverlays().add(marker);
        map.invalidate();

        // ارجاع مارکر برای استفاده‌های بعدی
        return marker;
    }

    /**
     * Scales the same way as addCustomMarker: the longer side becomes targetSizeDp in pixels and
     * the shorter side follows the ratio. The input must be a BitmapDrawable.
     */
    private Drawable resizeMarkerIcon(Drawable originalIcon, int targetSizeDp) {
        int targetSizePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                targetSizeDp,
                getResources().getDisplayMetrics()
        );

        float intrinsicRatio = (float) originalIcon.getIntrinsicWidth() / (float) originalIcon.getIntrinsicHeight();

        int scaledWidth;
        int scaledHeight;

        if (originalIcon.getIntrinsicWidth() > originalIcon.getIntrinsicHeight()) {
            scaledWidth = targetSizePx;
            scaledHeight = (int) (targetSizePx / intrinsicRatio);
        } else {
            scaledHeight = targetSizePx;
            scaledWidth = (int) (targetSizePx * intrinsicRatio);
        }

        Bitmap originalBitmap = ((BitmapDrawable) originalIcon).getBitmap();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, scaledWidth, scaledHeight, true);

        Drawable resizedIcon = new BitmapDrawable(getResources(), scaledBitmap);
        resizedIcon.setBounds(0, 0, scaledWidth, scaledHeight);

        return resizedIcon;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled only when it has been set.
        if (reverseGeoSearchRequest != null) {
            reverseGeoSearchRequest.cancel();
        }
        // Cancels queued requests whose tag is this activity.
        requestQueue.cancelAll(this);
    }

    /**
     * Prices one leg. With magh2 at 1 it sends maghsad to maghsad2 plus the current price as
     * price1; otherwise it sends mabda to maghsad. The parameters are built when the queue sends
     * the request, so they use the field values at that moment. A success replaces txteltaxiprice
     * and sumprice, stores oneprice only for the single leg, and starts a stop-fee fetch.
     */
    public void chechPrice() throws JSONException {
    StringRequest request = new StringRequest(Request.Method.POST, Price_URL,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismissdialog();
                    try {
                        Tavaghof_price();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    eltaxiprice.setText("قیمت اِل تاکسی:                        "+response);
                    txteltaxiprice = response;
                    sumprice= response.replace(",", "");
                    // oneprice is not touched when pricing the second destination, so turning
                    // round trip off later restores the first leg's price.
                    if(!magh2.equals(1))
                    {
                        oneprice=response;
                    }
                }


            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismissdialog();
                    Toast.makeText(Map_ops.this, "خطای سرور لطفا مجدد امتحان کنید", Toast.LENGTH_LONG).show();
                }
            }
    ) {
        @Override
        protected Map<String, String> getParams() {
            Map<String, String> map = new HashMap<>();
                if (magh2.equals(1))
                {

                    map.put("price1",txteltaxiprice);
                    map.put("mabda",maghsad.getLatitude() + "," + maghsad.getLongitude());
                    map.put("maghsad",maghsad2.getLatitude() + "," + maghsad2.getLongitude());
                }
                else
                {
                    map.put("mabda",mabda.getLatitude() + "," + mabda.getLongitude());
                    map.put("maghsad",maghsad.getLatitude() + "," + maghsad.getLongitude());
                }
            return map;
        }
    };

    // 30 s timeout per attempt, with Volley's default retry count and backoff.
    request.setRetryPolicy(new DefaultRetryPolicy(
            30000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
    ));
   requestQueue.add(request);
}

    /**
     * Prices the return leg from maghsad back to mabda and sends the current txteltaxiprice as
     * price1. Like chechPrice it replaces txteltaxiprice and sumprice, but it never touches
     * oneprice. It needs an earlier chechPrice reply so that price1 is not null.
     */
    public void chechPrice2() throws JSONException {
    StringRequest request = new StringRequest(Request.Method.POST, Price_URL,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Toast.makeText(Map_ops.this, "سفر رفت و برگشتی فعال شد", Toast.LENGTH_SHORT).show();
                    dialog.dismissdialog();
                    try {
                        Tavaghof_price();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    eltaxiprice.setText("قیمت اِل تاکسی:                        "+response);
                    txteltaxiprice = response;
                    sumprice= response.replace(",", "");
                }


            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismissdialog();
                    Toast.makeText(Map_ops.this, "خطای سمت سرور لطفا مجدد تلاش نمایید", Toast.LENGTH_LONG).show();

                }
            }
    ) {
        @Override
        protected Map<String, String> getParams() {
            Map<String, String> map = new HashMap<>();
            {

                map.put("price1",txteltaxiprice);
                map.put("mabda",maghsad.getLatitude() + "," + maghsad.getLongitude());
                map.put("maghsad",mabda.getLatitude() + "," + mabda.getLongitude());
            }
            return map;
        }
    };

    request.setRetryPolicy(new DefaultRetryPolicy(
            30000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
    ));
   requestQueue.add(request);
}

    /**
     * Fetches the stop fee quoted by the stop switch's alert, using a POST with no parameters. A
     * reply is trimmed into tavaghfprice, and a failure keeps the previous value.
     */
    public void Tavaghof_price() throws JSONException {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,tavaghof_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        tavaghfprice = response.trim();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Checks discountCode for this user. The reply must be JSON with success and message, and on
     * success it must also hold a discount object with integer darsad and price, or the
     * parse-error toast is shown instead. The server's message is shown in both outcomes.
     */
    public void Takhfif_price() throws JSONException {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_checktakhfif,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            boolean success = jsonResponse.getBoolean("success");
                            String message = jsonResponse.getString("message");

                            if (success) {
                                JSONObject discount = jsonResponse.getJSONObject("discount");
                                int darsad = discount.getInt("darsad");
                                int price = discount.getInt("price");
                                Toast.makeText(Map_ops.this,  message, Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(Map_ops.this, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Map_ops.this, "خطا در پردازش پاسخ سرور", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Map_ops.this, "خطا در ارتباط با سرور", Toast.LENGTH_SHORT).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("code",discountCode);
                params.put("user_id",Hawk.get("user"));
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }



    /**
     * One-button alert whose button only dismisses it.
     */
    private void showAlert(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("تأیید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The query is prefixed with mycity, which the Nominatim reverse lookup stores in
     * formatNominatimResponse, once there is one.
     */
    private void performSearch() {
        // Example: mycity C and typed "x" give "C x", three characters, so once a city is known
        // one typed letter already searches; with no city, at least two typed characters are
        // needed.
        String query = (mycity == null ? "" : mycity + " ") + searchadress.getText().toString().trim();
        if (query.length() < 2) {
            searchrec.setVisibility(View.GONE);
            return;
        }

        searchWithNominatim(query);
    }

    /**
     * Forward search limited to the same box as the scroll limit, using viewbox with bounded=1 and
     * at most 5 hits set in NOMINATIM_API_URL. It needs currentUserLocation from a location fix,
     * because each hit is ranked by its distance from the user.
     */
    private void searchWithNominatim(String query) {
        if (currentUserLocation == null) {
            Toast.makeText(this, "لطفاً موقعیت خود را فعال کنید", Toast.LENGTH_SHORT).show();
            return;
        }

        String viewbox = "44.032,39.782,63.317,25.060";

        // Uri.encode percent-encodes spaces and non-ASCII letters in the query.
        String url = NOMINATIM_API_URL + Uri.encode(query) +
                "&viewbox=" + viewbox +
                "&bounded=1";

        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    try {
                        searchResultsPoints.clear();
                        List<LocationResult> results = new ArrayList<>();

                        if (response.length() > 0) {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject location = response.getJSONObject(i);
                                GeoPoint point = new GeoPoint(
                                        Double.parseDouble(location.getString("lat")),
                                        Double.parseDouble(location.getString("lon"))
                                );

                                double distance = calculateDistanceInKm(
                                        currentUserLocation.getLatitude(),
                                        currentUserLocation.getLongitude(),
                                        point.getLatitude(),
                                        point.getLongitude()
                                );

                                String locationName = getAddressFromJSON(location);
                                // Names over 50 characters are cut to 47 plus three dots, so no
                                // row name is longer than 50.
                                if (locationName.length() > 50) {
                                    locationName = locationName.substring(0, 47) + "...";
                                }

                                results.add(new LocationResult(locationName, distance, point));
                            }

                            // Nearest first; searchResultsPoints is filled in this same sorted
                            // order, so list positions match.
                            Collections.sort(results, (a, b) -> Double.compare(a.distance, b.distance));

                            List<String> sortedAddresses = new ArrayList<>();
                            for (LocationResult result : results) {
                                // Under 1 km the distance is shown in whole metres, otherwise in
                                // kilometres with one decimal; for example 0.3456 km shows 346 and
                                // 2.36 km shows 2.4.
                                String distanceText = result.distance < 1
                                        ? String.format("%.0f متر", result.distance * 1000)
                                        : String.format("%.1f کیلومتر", result.distance);
                                sortedAddresses.add(String.format("%s (%s)", result.name, distanceText));
                                searchResultsPoints.add(result.point);
                            }
                            // Rows are plain strings; the tap handler maps a row position back
                            // through searchResultsPoints.
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                                    android.R.layout.simple_list_item_1,
                                    sortedAddresses);
                            searchrec.setAdapter(adapter);
                            searchrec.setVisibility(View.VISIBLE);
                        } else {
                            searchrec.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        Log.e("SearchError", "Error parsing search results", e);
                        Toast.makeText(this, "خطا در پردازش نتایج جستجو", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    searchrec.setVisibility(View.GONE);
                    Toast.makeText(this, "خطا در ارتباط با سرویس جستجو", Toast.LENGTH_SHORT).show();
                    Log.e("SearchError", "Error searching locations", error);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "User-Agent"); // برای Nominatim لازم است
                return headers;
            }
        };

        requestQueue.add(request);

        // Set again on each search. A tap moves the camera to zoom 16, closes the box and looks up
        // the point's address, which updateAddressUI files under the current step.
        searchrec.setOnItemClickListener((parent, view, position, id) -> {
            if (position < searchResultsPoints.size()) {
                hideKeyboard(this);
                GeoPoint point = searchResultsPoints.get(position);
                map.getController().animateTo(point);
                map.getController().setZoom(16d);
                searchbox.setVisibility(GONE);
                searchrec.clearFocus();

                fetchFromNominatim( point);
            }
        });
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Pairs a result's display name, its distance in kilometres and its point so the results can
     * be sorted together.
     */
    private static class LocationResult {
        String name;
        double distance;
        GeoPoint point;

        LocationResult(String name, double distance, GeoPoint point) {
            this.name = name;
            this.distance = distance;
            this.point = point;
        }
    }

    /**
     * Haversine distance in kilometres with an earth radius of 6371 km.
     */
    private double calculateDistanceInKm(double startLat, double startLong,
                                         double endLat, double endLong) {
        double earthRadius = 6371.0; // شعاع زمین بر حسب کیلومتر
        double dLat = Math.toRadians(endLat - startLat);
        double dLon = Math.toRadians(endLong - startLong);

        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(startLat)) * Math.cos(Math.toRadians(endLat)) *
                        Math.sin(dLon/2) * Math.sin(dLon/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        return earthRadius * c;
    }
    /**
     * Builds "road, neighbourhood, city" from the address details, using city, else town, else
     * village; with none of these it returns display_name. Example: road R and city C give "R, C".
     */
    private String getAddressFromJSON(JSONObject location) throws JSONException {
        StringBuilder address = new StringBuilder();
        JSONObject addressDetails = location.optJSONObject("address");

        if (addressDetails != null) {
            if (addressDetails.has("road")) {
                address.append(addressDetails.getString("road"));
                address.append(", ");
            }
            if (addressDetails.has("neighbourhood")) {
                address.append(addressDetails.getString("neighbourhood"));
                address.append(", ");
            }
            if (addressDetails.has("city") || addressDetails.has("town") ||
                    addressDetails.has("village")) {
                String city = addressDetails.optString("city",
                        addressDetails.optString("town",
                                addressDetails.optString("village",
                                        "")));
                if (!city.isEmpty()) {
                    address.append(city);
                }
            }
        }

        // A result without usable address parts falls back to the full display name.
        if (address.length() == 0) {
            return location.getString("display_name");
        }

        return address.toString();
    }
    /**
     * Regroups the offer field with thousands separators as the user types and keeps its
     * whole-number value in receivedAmount.
     */
    private class PriceTextWatcher implements TextWatcher {
        private final NumberFormat priceFormat = new DecimalFormat("#,###");

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // حذف کاماها برای پردازش عددی
            String rawInput = s.toString().replaceAll("[,.]", "");

            // Dots are removed together with commas, so typing 1.5 reads as 15. An empty field
            // makes parse throw, and the catch leaves receivedAmount as it was.
            try {
                // تبدیل به عدد اعشاری
                double numericValue = priceFormat.parse(rawInput).doubleValue();

                // رُند کردن به نزدیکترین عدد صحیح
                receivedAmount = (int) Math.round(numericValue);

                // فرمت کردن با کاما
                String formatted = priceFormat.format(numericValue);

                // بروزرسانی EditText بدون فعال شدن مجدد Listener
                gustprice.removeTextChangedListener(this);
                // Example: typing a fifth digit into "1,234" gives raw 12345, shown as "12,345"
                // with the cursor moved to the end.
                gustprice.setText(formatted);
                gustprice.setSelection(formatted.length());
                gustprice.addTextChangedListener(this);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }
}
