/*
 * Runs a three-step phone sign-in screen. The action button dispatches on currentStep: it sends
 * the phone number to get an SMS code, compares the five entered digits with the code the server
 * returned, and then either logs in an existing account or registers a new one. Each step is a
 * Volley POST whose form fields come from its getParams override, and both login paths store the
 * phone number under the Hawk key "user" before opening Main. In parallel, fine-location
 * permission starts fused location updates whose callback keeps userLocation current and
 * reverse-geocodes it into useraddress, which registration waits for. onResume and onPause restart
 * and stop those updates.
 */
package com.example.eltaxi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.icu.text.DateFormat;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.orhanobut.hawk.Hawk;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * State lives in fields shared between the click handlers and the asynchronous callbacks. Volley
 * delivers responses on the main thread, and location results are requested on the main looper, so
 * these fields are read and written from the UI thread.
 */
public class Login extends AppCompatActivity {
    /**
     * Shown only while a registration request is in flight; the registration error handler hides
     * it again, and success finishes the activity.
     */
    ProgressBar progressBar;

    // Views
    private EditText phoneInput, codeInput1, codeInput2, codeInput3, codeInput4,codeInput5,fullnameInput,referralInput;
    private CheckBox termsCheckbox;
    private Button actionButton;
    /**
     * updateUIForStep sets exactly one of these three containers to VISIBLE and the other two to
     * GONE.
     */
    private ConstraintLayout phoneBox, codeBox, infoBox;

    // Request queue
    private RequestQueue requestQueue;

    // State variables
    private int currentStep = 1; // 1: phone, 2: code, 3: registration
    /**
     * verificationCode holds the trimmed body of the SMS response, and the typed code is compared
     * with it on the device. code1 to code5 receive the trimmed text of each digit box in
     * handleVerificationStep.
     */
    private String phoneNumber, verificationCode, fullname, referralCode,code1,code2,code3,code4,code5;

    // API endpoints
    private static final String SMS_API_URL = "https://rideapp.example/api/sms-reg.php";
    /**
     * A trimmed response of "0" means no account exists for the phone number; any other body is
     * taken as an existing account.
     */
    private static final String USER_CHECK_API_URL = "https://rideapp.example/api/checkuser.php";
    private static final String LOGIN_API_URL = "https://rideapp.example/api/loginuser.php";
    /**
     * Read in onCreate and sent as the "version" field on registration. If the server rejects it,
     * registerUser's error dialog can open the download page.
     */
    String versionName;
    /**
     * The same request code is used by checkLocationPermission and requestLocationPermission, so
     * every prompt's answer is routed through the single branch in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;

    // Location clients
    private FusedLocationProviderClient fusedLocationClient;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    /**
     * Built once in initLocation. The same instance must be passed to removeLocationUpdates for
     * delivery to stop.
     */
    private LocationCallback locationCallback;

    // Location tracking variables
    private Location lastKnownLocation;
    private String lastUpdateTime;
    /**
     * Set true once requestLocationUpdates has been issued after a successful settings check.
     * stopLocationUpdates removes updates only while it is true, and clears it when the removal
     * task completes.
     */
    private boolean mRequestingLocationUpdates;
    /**
     * This is the requested interval. The fused provider may deliver fixes as often as the
     * 5-second fastest interval below.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000; // 10 seconds
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000; // 5 seconds

    // Periodic updates
    private Handler locationUpdateHandler;
    private Runnable locationUpdateRunnable;
    /**
     * Flips to false at the first non-null fix, so startPeriodicLocationUpdates runs only once per
     * activity instance.
     */
    private boolean isInitialLocationUpdate = true;
    private boolean isLocationUpdateActive = false;
    GeoPoint userlocationgeo;
    public static final String up_location="https://rideapp.example/api/locationuser.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        try {
            // Looks up the version of this app's own package. A lookup failure is rethrown
            // unchecked, so onCreate fails instead of continuing without a version.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        // Hawk must be initialised before get or put. The default "0" stands for no stored user,
        // so any stored phone number jumps straight to Main. The return skips all view setup
        // because the activity is already finishing.
        Hawk.init(Login.this).build();
        String user = Hawk.get("user", "0");
        if(!user.equals("0")){
            startMainActivity();
            return;


        }
        // Initialize views
        initViews();

        // Initialize request queue
        requestQueue = Volley.newRequestQueue(this);

        // Set up OTP input listeners
        setupCodeInputListeners();

        // Set up action button
        setupActionButton();
        // Location starts at screen creation, so a fix and an address have the phone and code
        // steps' time to arrive before registration needs them.
        checkLocationPermission();
    }

    private void initViews() {
        phoneInput = findViewById(R.id.phoneInput);
        codeInput1 = findViewById(R.id.codeInput1);
        codeInput2 = findViewById(R.id.codeInput2);
        codeInput3 = findViewById(R.id.codeInput3);
        codeInput4 = findViewById(R.id.codeInput4);
        codeInput5 = findViewById(R.id.codeInput5);
        fullnameInput = findViewById(R.id.fullnameInput);
        referralInput = findViewById(R.id.referralInput);
        termsCheckbox = findViewById(R.id.termsCheckbox);
        actionButton = findViewById(R.id.actionButton);

        phoneBox = findViewById(R.id.phoneBox);
        codeBox = findViewById(R.id.codeBox);
        infoBox = findViewById(R.id.infoBox);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * The focus-advance watcher is attached to boxes one to four only, so after the fifth digit
     * focus stays in the last box and the user confirms with the button.
     */
    private void setupCodeInputListeners() {
        TextWatcher codeWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // Comparing the Editable by identity tells which box fired. The step-2 guard keeps
                // sendVerificationCode's autofill from moving focus, because it fills the boxes
                // while currentStep is still 1. The length-1 test also means clearing a box
                // (length 0) or pasting two characters does not advance focus.
                if (s.length() == 1 && currentStep == 2) {
                    if (s == codeInput1.getEditableText()) {
                        codeInput2.requestFocus();
                    } else if (s == codeInput2.getEditableText()) {
                        codeInput3.requestFocus();
                    } else if (s == codeInput3.getEditableText()) {
                        codeInput4.requestFocus();
                    } else if (s == codeInput4.getEditableText()) {
                        codeInput5.requestFocus();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };

        codeInput1.addTextChangedListener(codeWatcher);
        codeInput2.addTextChangedListener(codeWatcher);
        codeInput3.addTextChangedListener(codeWatcher);
        codeInput4.addTextChangedListener(codeWatcher);
    }

    private void setupActionButton() {
        // Each tap routes by currentStep, which only updateUIForStep changes; a value outside 1 to
        // 3 makes the tap do nothing.
        actionButton.setOnClickListener(v -> {
            switch (currentStep) {
                case 1:
                    handlePhoneStep();
                    break;
                case 2:
                    handleVerificationStep();
                    break;
                case 3:
                    handleRegistrationStep();
                    break;
            }
        });
    }

    private void handlePhoneStep() {
        phoneNumber = phoneInput.getText().toString().trim();

        // Only the trimmed length is checked, so any 11 characters pass, digits or not. The length
        // check runs before the terms check, so a short number reports the number problem first.
        if (phoneNumber.length() != 11) {
            showToast("لطفا شماره تماس معتبر وارد کنید");
            return;
        }

        if (!termsCheckbox.isChecked()) {
            showToast("لطفا قوانین و مقررات را تایید کنید");
            return;
        }

        // Send verification code
        sendVerificationCode();
    }

    private void handleVerificationStep() {
         code1 = codeInput1.getText().toString().trim();
         code2 = codeInput2.getText().toString().trim();
         code3 = codeInput3.getText().toString().trim();
         code4 = codeInput4.getText().toString().trim();
         code5 = codeInput5.getText().toString().trim();

        // Only the combined length is checked. For example, boxes holding "12", "", "3", "4" and
        // "5" still join to the five-character code "12345".
        String fullCode = code1 + code2 + code3 + code4 + code5;

        if (fullCode.length() != 5) {
            showToast("لطفا کد تایید را کامل وارد کنید");
            resetCodeInputs();
            return;
        }

        // The match is a plain string comparison with the code the server returned. On a match,
        // the server is asked whether the phone number already has an account.
        if (fullCode.equals(verificationCode)) {
            // Code is correct, check if user exists
            checkUserExists();
        } else {
            // Wrong code
            showToast("کد تایید نامعتبر است");
            // VibrationEffect needs API 26, so older devices get only the toast before the boxes
            // are cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrateDevice();
            }
            resetCodeInputs();
        }
    }

    private void handleRegistrationStep() {
        fullname = fullnameInput.getText().toString().trim();
        referralCode = referralInput.getText().toString().trim();

        // Validation for Persian names
        if (!isValidPersianName(fullname)) {
            // isValidPersianName needs at least five characters, an inner space, and only
            // Arabic-block characters or spaces. Failing it marks the field with an error and
            // keeps focus there.
            fullnameInput.setError("لطفاً فقط نام و نام خانوادگی فارسی وارد کنید");
            fullnameInput.requestFocus();
            return;
        }
        // Registration sends the user's location and its address, so it waits for both.
        if (userLocation == null || useraddress == null) {
            showToast("موقعیت مکانی شما هنوز دریافت نشده است، لطفا کمی صبر کنید");
            // Re-runs the permission path. It prompts again if permission was refused, or repeats
            // the settings check and update request if it was granted; the user must then tap
            // again once the fix and address exist.
            checkLocationPermission();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        // Register new user
        actionButton.setEnabled(false);
        registerUser();
    }

    private void sendVerificationCode() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, SMS_API_URL,
                response -> {
                    // The trimmed body itself is the code. Exactly five characters counts as
                    // success: "48213" puts one character in each box and then shows step 2. Any
                    // other body keeps the screen on step 1, although verificationCode still holds
                    // that text.
                    verificationCode = response.trim();

                    if (verificationCode.length() == 5) {
                        // Autofill the code
                        codeInput1.setText(String.valueOf(verificationCode.charAt(0)));
                        codeInput2.setText(String.valueOf(verificationCode.charAt(1)));
                        codeInput3.setText(String.valueOf(verificationCode.charAt(2)));
                        codeInput4.setText(String.valueOf(verificationCode.charAt(3)));
                        codeInput5.setText(String.valueOf(verificationCode.charAt(4)));
                        updateUIForStep(2);
                    } else {
                        showToast("خطا در دریافت کد تایید");
                    }
                },
                error -> {
                    // On a network error the screen stays on step 1, so tapping the button again
                    // resends the request.
                    showToast("خطا در ارتباط با سرور: " + error.getMessage());
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The body is built from the phoneNumber field, which handlePhoneStep assigned
                // just before queuing the request.
                params.put("phone", phoneNumber);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    private void checkUserExists() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, USER_CHECK_API_URL,
                response -> {
                    // Only an exact trimmed "0" leads to the registration form; every other body,
                    // error text included, stores the user and opens Main.
                    if (response.trim().equals("0")) {
                        // User doesn't exist, show registration form
                        updateUIForStep(3);
                    } else {
                        // User exists, proceed to main app
                        Hawk.put("user",phoneNumber);
                        startMainActivity();
                    }
                },
                error -> {
                    // After a failure the screen stays on step 2 with the digits still filled in,
                    // so confirming again repeats the check.
                    showToast("خطا در بررسی کاربر: " + error.getMessage());
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", phoneNumber);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }
    /**
     * Kept as a field so the dialog button handlers read the message chosen by the registration
     * error handler.
     */
    String errorMessage;
    private void registerUser() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, LOGIN_API_URL,
                response -> {
                    // Any successful response is accepted without inspecting the body: the phone
                    // number is stored as the signed-in user.
                    Hawk.put("user",phoneNumber);

                    startMainActivity();
                },
                error -> {
                    // The message is chosen in order. First comes the "message" field of a JSON
                    // error body, which exists when the server answered with an error status.
                    // Otherwise Volley's own message is used, or a generic text if that is null. A
                    // body that is not JSON, or lacks the field, lands in the catch block and gets
                    // a parsing-error text.
                    errorMessage = "خطای ناشناخته";

                    try {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            String jsonError = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                            JSONObject jsonObject = new JSONObject(jsonError);
                            errorMessage = jsonObject.getString("message");
                        } else {
                            errorMessage = error.getMessage() != null ? error.getMessage() : "خطای ارتباط با سرور";
                        }
                    } catch (Exception e) {

                        errorMessage = "خطا در پردازش پاسخ سرور";
                    }

                    new AlertDialog.Builder(Login.this)
                            .setTitle("خطا در ثبت نام")
                            .setMessage(errorMessage)
                            .setPositiveButton("تلاش مجدد", (dialog, which) -> {
                                dialog.dismiss();
                                // The retry sends the same fields again through a new request.
                                registerUser();
                            })
                            .setNegativeButton("بررسی", (dialog, which) -> {
                                dialog.dismiss();
                                // Only an exact match with the server's outdated-version text
                                // opens the download page in a browser. Any other message restarts
                                // the location path, so coordinates and address can refresh before
                                // another attempt.
                                if (errorMessage.equals("نسخه برنامه نامعتبر است. لطفاً برنامه را به آخرین نسخه بروزرسانی کنید")) {
                                    // کاربر را به صفحه دریافت برنامه هدایت کن
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://rideapp.example/app"));
                                    startActivity(browserIntent);
                                } else {
                                    // حالت دیگر: دوباره تلاش برای گرفتن موقعیت
                                    checkLocationPermission();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    // These lines run as soon as the dialog is shown, because show() does not
                    // block, so the button is usable again behind the dialog.
                    progressBar.setVisibility(View.GONE);
                    actionButton.setEnabled(true);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", phoneNumber);
                params.put("fullname", fullname);
                // Coordinates and address are read from the fields when Volley builds the body, so
                // they reflect the latest location callback rather than the moment of the tap.
                params.put("lat",String.valueOf(userLocation.getLatitude()));
                params.put("lng",String.valueOf(userLocation.getLongitude()));
                params.put("lastaddress",useraddress);

                params.put("version", versionName);
                // The referral field is sent only when the user typed something; an empty box
                // omits the key entirely.
                if (!referralCode.isEmpty()) {
                    params.put("referral", referralCode);
                }
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    private void updateUIForStep(int step) {
        // currentStep is updated before the views change, so the next tap is routed to the new
        // step's handler.
        currentStep = step;

        switch (step) {
            case 1: // Phone step
                phoneBox.setVisibility(View.VISIBLE);
                codeBox.setVisibility(View.GONE);
                infoBox.setVisibility(View.GONE);
                actionButton.setText("ارسال کد تایید");
                break;

            case 2: // Verification step
                phoneBox.setVisibility(View.GONE);
                codeBox.setVisibility(View.VISIBLE);
                infoBox.setVisibility(View.GONE);
                actionButton.setText("تایید کد");
                break;

            case 3: // Registration step
                phoneBox.setVisibility(View.GONE);
                codeBox.setVisibility(View.GONE);
                infoBox.setVisibility(View.VISIBLE);
                actionButton.setText("ثبت نام و ورود");
                break;
        }
    }

    /**
     * Clearing the boxes leaves each with length 0, so the watcher moves no focus. Focus is then
     * put back on the first box explicitly.
     */
    private void resetCodeInputs() {
        codeInput1.setText("");
        codeInput2.setText("");
        codeInput3.setText("");
        codeInput4.setText("");
        codeInput5.setText("");
        codeInput1.requestFocus();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, Main.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back in Main does not
        // return to sign-in.
        finish();
    }

    private void vibrateDevice() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // A single 500 ms pulse at the default amplitude; devices without a vibrator are
            // skipped silently.
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Null until the first location callback, which assigns it on every result. Registration and
     * update_location both read it.
     */
    private Location userLocation;
    /**
     * Posts iduser, lat and long to the location endpoint through a new request queue created for
     * this call. Success and failure are only logged.
     */
    public void update_location() throws JSONException {
        StringRequest request = new StringRequest(Request.Method.POST, up_location,
                response -> {
                    // پاسخ موفقیت آمیز فقط در لاگ ثبت می‌شود
                    Log.d("LocationUpdate", "Location updated successfully");
                },
                error -> {
                    // خطا (در لاگ ثبت می‌شود)
                    Log.e("LocationUpdate", "Error updating location: " + error.toString());
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("iduser", userId);
                params.put("lat", String.valueOf(userLocation.getLatitude()));
                params.put("long", String.valueOf(userLocation.getLongitude()));
                return params;
            }
        };

        Volley.newRequestQueue(this).add(request);
    }
    /**
     * useraddress stays null until the first reverse-geocode response parses, and registration
     * waits for it to be non-null.
     */
    String useraddress ,userId;
    private void fetchFromNominatim(Location loc) {
        // The coordinates are concatenated straight into the reverse-geocoding query string,
        // requesting jsonv2 output with address and name details.
        String url = "https://nominatim.openstreetmap.org/reverse?"
                + "format=jsonv2"
                + "&lat=" + loc.getLatitude()
                + "&lon=" + loc.getLongitude()
                + "&zoom=18"
                + "&addressdetails=1"
                + "&namedetails=1";

        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);

                        json.optString("display_name", "");

                        // ترکیب جزئیات آدرس
                        JSONObject address = json.optJSONObject("address");

                        // The address is built by joining state, city and neighbourhood with
                        // commas. optString returns "" for a missing key, so a result without a
                        // city yields "A,,C". If the whole address object is absent, the resulting
                        // exception is caught below and useraddress keeps its previous value.
                        useraddress = address.optString("state")+","+address.optString("city")+","+address.optString("neighbourhood");

                    } catch (Exception e) {
                        Log.e("AddressFetch", "Nominatim parse error", e);
                    }
                },
                error -> {
                    Log.e("AddressFetch", "Nominatim request failed", error);
                });

        // This runs on every location result, so a new geocoding request goes out each time a fix
        // arrives. requestQueue is created in onCreate before checkLocationPermission, so it
        // exists by the time any result arrives.
        requestQueue.add(request);
    }

    private void checkLocationPermission() {
        // If permission is already granted, setup and updates start at once. Otherwise the system
        // prompt is shown, and its answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            initLocation();
            startLocationUpdates();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // An interrupted request delivers empty result arrays, which the length test treats
            // the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initLocation();
                startLocationUpdates();
            } else {

                boolean shouldProvideRationale = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The rationale flag is true after an ordinary denial and false after a
                    // permanent one. Below API 23 it stays false, so those devices go to the
                    // settings dialog.
                    shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                }

                if (shouldProvideRationale) {
                    showPermissionExplanationDialog();
                } else {
                    showPermissionSettingsDialog();
                }
            }
        }
    }


    private void showPermissionExplanationDialog() {
        new AlertDialog.Builder(this)
                .setTitle("نیاز به دسترسی موقعیت مکانی")
                .setMessage("برای استفاده از این ویژگی، برنامه نیاز به دسترسی به موقعیت مکانی شما دارد")
                .setPositiveButton("مجدداً درخواست کن", (dialog, which) -> {
                    // Re-requests permission under the same request code, so the answer comes back
                    // through onRequestPermissionsResult again.
                    requestLocationPermission();
                })
                .setNegativeButton("لغو", null)
                .setCancelable(false)
                .show();
    }

    private void showPermissionSettingsDialog() {
        new AlertDialog.Builder(this)
                .setTitle("دسترسی ضروری")
                .setMessage("شما دسترسی موقعیت مکانی را به طور دائمی رد کرده‌اید. لطفاً از طریق تنظیمات این دسترسی را فعال کنید")
                .setPositiveButton("برو به تنظیمات", (dialog, which) -> {
                    // After a permanent denial the system no longer shows the prompt, so the only
                    // path offered is the app's settings page.
                    openAppSettings();
                })
                .setNegativeButton("بعداً", null)
                .setCancelable(false)
                .show();
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                LOCATION_PERMISSION_REQUEST_CODE);
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens the details page of this app specifically rather than the general
        // settings list.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }



    private void initLocation() {
        // Set up once: a second client and callback would leave the first callback registered for good.
        if (fusedLocationClient != null) {
            return;
        }
        // Any setup exception is reported by toast and log instead of being thrown out of the
        // activity.
        try {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            settingsClient = LocationServices.getSettingsClient(this);

            // The order matters: the settings request is built from locationRequest, and the
            // callback must exist before startLocationUpdates registers it.
            createLocationRequest();
            buildLocationSettingsRequest();
            createLocationCallback();
        } catch (Exception e) {
            Toast.makeText(this, "خطا در راه‌اندازی سرویس موقعیت: " + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e("Location", "Error initializing location: " + e.getMessage());
        }
    }

    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // High accuracy is requested, which lets the provider use GPS for the updates.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);

                if (locationResult == null) {
                    Toast.makeText(Login.this, "نتیجه موقعیت یابی نامعتبر است", Toast.LENGTH_SHORT).show();
                    return;
                }

                Location lastLocation = locationResult.getLastLocation();
                // When a result carries no fix, the previous fix is reused, so a null result
                // location does not discard a known position.
                userLocation = lastLocation != null ? lastLocation : lastKnownLocation;

                // Reverse-geocoding on every result keeps useraddress in step with the latest
                // position.
                fetchFromNominatim(userLocation);
                if (lastLocation != null) {
                    // Only a real fix updates lastKnownLocation and the timestamp. The android.icu
                    // DateFormat needs API 24, hence the version check.
                    lastKnownLocation = lastLocation;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                    }


                    // Start periodic updates after first successful location update
                    if (isInitialLocationUpdate) {
                        isInitialLocationUpdate = false;
                        startPeriodicLocationUpdates();
                    }
                }
            }
        };
    }
    private void startPeriodicLocationUpdates() {
        if (!isLocationUpdateActive) {
            // The flag is only set when it is currently off, so repeated calls leave it true.
            isLocationUpdateActive = true;
        }
    }


    private void stopPeriodicLocationUpdates() {
        isLocationUpdateActive = false;
    }
    private void startLocationUpdates() {
        // Device location settings are checked first. Updates are requested only if they satisfy
        // the high-accuracy request, and they are delivered on the main looper so the callback can
        // touch views and fields directly.
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(locationSettingsResponse -> {
                    mRequestingLocationUpdates = true;
                    fusedLocationClient.requestLocationUpdates(
                            locationRequest,
                            locationCallback,
                            Looper.getMainLooper());
                })
                .addOnFailureListener(e -> {
                    // If the settings check fails, no updates are requested; the location path
                    // must run again, for example from onResume or registration, to retry.
                    Toast.makeText(this, "فعالیت سرویس موقعیت یابی ضروری است", Toast.LENGTH_LONG).show();
                });
    }

    private void stopLocationUpdates() {
        stopPeriodicLocationUpdates();
        if (mRequestingLocationUpdates) {
            // Removal is asynchronous, so the flag is cleared only after the removal task
            // completes.
            fusedLocationClient.removeLocationUpdates(locationCallback)
                    .addOnCompleteListener(task -> {
                        mRequestingLocationUpdates = false;
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onPause clears mRequestingLocationUpdates, so updates restart whenever location was set up.
        if (fusedLocationClient != null) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here means no fixes or geocoding requests arrive while the screen is paused;
        // onResume starts them again.
        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPeriodicLocationUpdates();
    }

    /**
     * The checks run in order: blank, under five characters, no space, then any character outside
     * the Arabic block U+0600 to U+06FF. Persian letters and both Arabic-Indic digit sets fall
     * inside that block and pass. Latin letters, ASCII digits and the zero-width non-joiner
     * (U+200C) fall outside it and fail. The length is measured on the untrimmed input, but
     * handleRegistrationStep trims before calling.
     */
    public static boolean isValidPersianName(String input) {
        if (input == null || input.trim().isEmpty()) {
            return false;
        }

        // حداقل 5 کاراکتر
        if (input.length() < 5) {
            return false;
        }

        // باید حداقل یک فاصله داشته باشد
        if (!input.contains(" ")) {
            return false;
        }

        // فقط کاراکترهای فارسی و فاصله مجاز هستند
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            boolean isPersian = (c >= 0x0600 && c <= 0x06FF); // محدوده یونیکد کاراکترهای فارسی/عربی
            boolean isSpace = (c == ' ');

            // A single disallowed character rejects the whole name at once.
            if (!isPersian && !isSpace) {
                return false;
            }
        }



        return true;
    }


}
