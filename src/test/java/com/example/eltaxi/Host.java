package com.example.eltaxi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;


import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import standin.HttpsRedirect;
import standin.StandInServer;

/**
 * The host's part that Robolectric leaves undone, for the start example and the tests: the stand-in
 * server with the app's hosts pointed at it, the permissions a user grants, a device location,
 * Picasso and the media the horn plays; and the driver's side, played through the server's own requests.
 */
final class Host {
    static final double LAT = 29.6095, LNG = 52.5431;

    private Host() {
    }

    static StandInServer start() throws IOException {
        StandInServer server = StandInServer.startForApp();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        try {
            // Picasso's downloads go to the stand-in server too.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().scheme("http").host("127.0.0.1")
                            .port(Integer.parseInt(System.getProperty(HttpsRedirect.SERVER_PROPERTY).split(":")[1])).build())
                    .build())).build();
            Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new OkHttp3Downloader(client)).build());
        } catch (IllegalStateException alreadySetInThisSandbox) {
            // kept from an earlier test: it reads the server's address on each download
        }
        return server;
    }

    /** The device's GPS reports its position. */
    static void locate() {
        locate(LAT, LNG);
    }

    static void locate(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
    }

    /** Registers a user with the server and signs them in on the device, as Login leaves it. */
    static void signIn(StandInServer server, String phone) throws IOException {
        post(server, "/api/loginuser.php", "phone", phone, "fullname", "سارا محمدی", "lat", "" + LAT, "lng", "" + LNG,
                "lastaddress", "شیراز", "version", "1.0");
        Hawk.init(RuntimeEnvironment.getApplication()).build();
        Hawk.put("user", phone);
    }

    /** A trip of the user's from the shrine to Hafezieh, requested and accepted by the driver; returns its id. */
    static String acceptedTrip(StandInServer server, String phone) throws IOException {
        return acceptedTrip(server, phone, "45000");
    }

    static String acceptedTrip(StandInServer server, String phone, String price) throws IOException {
        post(server, "/app/safar.php", "startlat", "" + LAT, "startlang", "" + LNG, "endlat", "29.6253", "endlang", "52.5582",
                "startaddress", "شیراز، شاهچراغ", "endaddress", "شیراز، حافظیه", "iduser", phone, "userprice", price,
                "eltaxiprice", "45,000", "model", "taxi", "uniccod", "U" + phone, "newphone", "", "newname", "",
                "tavaghof", "1", "gocome", "0");
        return post(server, "/driver/accept", "uniccod", "U" + phone);
    }

    /** A request to the server, as another party (the driver's app, the payment service) sends it. */
    static String post(StandInServer server, String path, String... keysAndValues) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + server.address() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds, while the app's requests come back. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 15 s");
    }
}
