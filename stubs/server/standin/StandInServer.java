/*
 * Stand-in for the app's server (its rideapp, ridehub and rideservice .example hosts) and for
 * OpenStreetMap's Nominatim and tile servers, none of which can be had here. It answers the app's
 * requests on loopback with the JDK's own HTTP server, keeps its state in memory (users, trip requests,
 * trips, saved places, messages, wallets) and computes every reply from that state and the request.
 * The /driver/ requests are its own: they play the driver's app and the payment service, which are
 * not part of this project. Map tiles are answered 404: the map renderer is not rebuilt.
 *
 * Run by itself:  java -cp target/classes standin.StandInServer <port>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

public class StandInServer {
    static final String APP_VERSION = "1.0";
    static final String VERSION_REFUSED = "نسخه برنامه نامعتبر است. لطفاً برنامه را به آخرین نسخه بروزرسانی کنید";
    static final int BASE_FARE = 15000;
    static final int FARE_PER_KM = 6000;
    static final int CITY_SPEED_KMH = 30;

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> requests = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> trips = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> savedPlaces = new HashMap<>();
    private final Map<String, List<Map<String, String>>> messages = new HashMap<>();
    private final Map<String, Map<String, String>> drivers = new LinkedHashMap<>();
    private final Map<String, Integer[]> discounts = new HashMap<>();
    private final List<String[]> gazetteer = new ArrayList<>();
    private final Map<String, Map<String, String>> received = new HashMap<>();
    private final String supportPhone = "07136200000";
    private final int stopPricePerMinute = 2000;
    private int nextTrip = 1;

    public StandInServer(int port) throws IOException {
        Map<String, String> driver = new LinkedHashMap<>();
        driver.put("melicod", "2280012345");
        driver.put("fullname", "رضا احمدی");
        driver.put("namecar", "پژو 405");
        driver.put("systemcar", "پژو");
        driver.put("carcolor", "سفید");
        driver.put("pelak", "63,ب,345,12");
        driver.put("phone", "09170000001");
        driver.put("picurl", "pics/driver1.jpg");
        driver.put("lat", "29.6150");
        driver.put("lang", "52.5400");
        drivers.put(driver.get("melicod"), driver);
        discounts.put("ELTAXI20", new Integer[]{20, 20000});
        discounts.put("NOROOZ", new Integer[]{50, 50000});
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("gazetteer.tsv"), StandardCharsets.UTF_8))) {
            reader.lines().filter(line -> !line.startsWith("#")).forEach(line -> gazetteer.add(line.split("\t")));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port and points the app's https hosts at it. */
    public static StandInServer startForApp() throws IOException {
        StandInServer server = new StandInServer(0);
        server.http.start();
        System.setProperty(HttpsRedirect.SERVER_PROPERTY, server.address());
        HttpsRedirect.install();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]));
        server.http.start();
        System.out.println("stand-in server on http://" + server.address() + "/");
    }

    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The parameters of the last request the app sent to this path. */
    public synchronized Map<String, String> lastRequest(String path) {
        return received.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parse(query);
        params.putAll(parse(form));
        int status = 200;
        String body;
        synchronized (this) {
            received.put(path, params);
            try {
                body = reply(path, params);
                if (body == null) {
                    status = 404;
                    body = json(Map.of("error", "not found: " + path));
                }
            } catch (Refused refused) {
                status = 400;
                body = json(Map.of("message", refused.getMessage()));
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain") + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String reply(String path, Map<String, String> p) throws Refused {
        switch (path) {
            // sign-in
            case "/api/sms-reg.php":
                return String.valueOf(10000 + random.nextInt(90000));
            case "/api/checkuser.php":
                return users.containsKey(p.get("phone")) ? "1" : "0";
            case "/api/loginuser.php":
                return register(p);
            // profile
            case "/api/getUserData.php":
                return userData(p.get("user_id"));
            case "/api/updateUserData.php":
                return updateUser(p);
            case "/api/pishinuser.php":
                return pastTrips(p.get("user"));
            // booking
            case "/app/setprice.php":
                return money(legPrice(p.get("mabda"), p.get("maghsad")) + digits(p.get("price1")));
            case "/app/tavaghfprice.php":
                return String.valueOf(stopPricePerMinute);
            case "/app/check_discount.php":
                return discount(p.get("code"));
            case "/app/safar.php":
                requests.put(p.get("uniccod"), new LinkedHashMap<>(p));
                return "1";
            case "/app/checksafar.php":
                return acceptedTrip(p.get("uniccod"));
            case "/app/viewmontakhab.php":
                return json(savedPlaces.getOrDefault(p.get("iduser"), List.of()));
            case "/app/addmontakhab.php":
                savedPlaces.computeIfAbsent(p.get("iduser"), k -> new ArrayList<>())
                        .add(pick(p, "lat", "lang", "name"));
                return "1";
            case "/reverse":
                return reverse(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lon")));
            case "/search":
                return search(p);
            // trip
            case "/app/poshtibani.php":
                return supportPhone;
            case "/app/viewsafaruser.php":
                return tripView(p.get("iduser"), p.get("idsafar"));
            case "/app/seldriverloc.php":
                return drivers.containsKey(p.get("iddriver"))
                        ? json(List.of(pick(drivers.get(p.get("iddriver")), "lat", "lang"))) : "0";
            case "/app/time.php":
                return "زمان رسیدن راننده: "
                        + Math.max(1, Math.round(distanceKm(p.get("mabda"), p.get("maghsad")) / CITY_SPEED_KMH * 60))
                        + " دقیقه";
            case "/app/selstep.php":
                return trip(p.get("idsafar")).get("step");
            case "/app/seltavaghof.php":
                return trip(p.get("idsafar")).get("stopseconds");
            case "/app/cancelsafar2.php":
                return cancel(trip(p.get("idsafar")));
            case "/app/price.php":
                return user(p.get("phone")).get("wallet");
            case "/app/chengprice.php":
                return pay(user(p.get("phone")), digits(p.get("kasrprice")), trip(p.get("idsafar")));
            case "/app/viewpm.php":
                return json(messages.getOrDefault(p.get("idsafar"), List.of()));
            case "/app/sendpm.php":
                return message(p.get("idsafar"), "user", p.get("text"));
            // the driver's app and the payment service
            case "/driver/accept":
                return accept(p.get("uniccod"));
            case "/driver/step":
                trip(p.get("idsafar")).put("step", p.get("step"));
                return "1";
            case "/driver/stop":
                trip(p.get("idsafar")).put("stopseconds", p.get("seconds"));
                return "1";
            case "/driver/move":
                drivers.get(p.get("iddriver")).putAll(pick(p, "lat", "lang"));
                return "1";
            case "/driver/message":
                return message(p.get("idsafar"), "driver", p.get("text"));
            case "/driver/credit":
                Map<String, String> owner = user(p.get("phone"));
                owner.put("wallet", String.valueOf(digits(owner.get("wallet")) + digits(p.get("amount"))));
                return owner.get("wallet");
            default:
                return null;
        }
    }

    private String register(Map<String, String> p) throws Refused {
        if (!APP_VERSION.equals(p.get("version"))) {
            throw new Refused(VERSION_REFUSED);
        }
        String referral = p.get("referral");
        if (referral != null && !users.containsKey(referral)) {
            throw new Refused("کد معرف نامعتبر است");
        }
        Map<String, String> user = pick(p, "phone", "fullname", "lat", "lng", "lastaddress");
        user.putAll(Map.of("email", "", "meliat", "", "jens", "", "sharayet", "", "wallet", "0",
                "picurl", "https://ridehub.example/pics/user.jpg"));
        users.put(p.get("phone"), user);
        return json(Map.of("message", "ثبت نام انجام شد"));
    }

    private String userData(String phone) {
        Map<String, String> user = users.get(phone);
        return user == null ? json(Map.of("error", "کاربر یافت نشد"))
                : json(pick(user, "fullname", "phone", "email", "meliat", "picurl", "sharayet"));
    }

    private String updateUser(Map<String, String> p) {
        Map<String, String> user = users.get(p.get("id"));
        if (user == null) {
            return json(Map.of("error", "کاربر یافت نشد"));
        }
        String phone = p.get("phone");
        if (!phone.equals(p.get("id")) && users.containsKey(phone)) {
            return json(Map.of("error", "این شماره متعلق به کاربر دیگری است"));
        }
        user.putAll(pick(p, "fullname", "phone", "email", "meliat", "jens", "sharayet"));
        users.remove(p.get("id"));
        users.put(phone, user);
        return json(Map.of("success", "اطلاعات شما ذخیره شد"));
    }

    private String pastTrips(String phone) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> trip : trips.values()) {
            if (trip.get("iduser").equals(phone)) {
                Map<String, String> row = pick(drivers.get(trip.get("iddriver")), "fullname", "namecar", "systemcar", "carcolor", "picurl");
                row.putAll(pick(trip, "idsafar", "price", "startaddress", "endaddress", "date", "time", "level"));
                list.add(row);
            }
        }
        return json(list);
    }

    private String discount(String code) {
        Integer[] offer = discounts.get(code);
        if (offer == null) {
            return json(Map.of("success", false, "message", "کد تخفیف نامعتبر است"));
        }
        return json(Map.of("success", true,
                "message", "کد تخفیف " + offer[0] + " درصد تا سقف " + money(offer[1]) + " تومان اعمال شد",
                "discount", Map.of("darsad", offer[0], "price", offer[1])));
    }

    private String acceptedTrip(String uniccod) {
        for (Map<String, String> trip : trips.values()) {
            if (uniccod.equals(trip.get("uniccod"))) {
                return json(pick(trip, "idsafar", "iddriver"));
            }
        }
        return "0";
    }

    private String accept(String uniccod) {
        Map<String, String> request = requests.remove(uniccod);
        if (request == null) {
            return "0";
        }
        Map<String, String> trip = new LinkedHashMap<>(request);
        String id = String.valueOf(nextTrip++);
        Date now = new Date();
        trip.put("idsafar", id);
        trip.put("iddriver", drivers.keySet().iterator().next());
        trip.put("price", request.get("userprice"));
        trip.put("level", request.get("model"));
        trip.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
        trip.put("time", new SimpleDateFormat("HH:mm", Locale.US).format(now));
        trip.put("step", "0");
        trip.put("stopseconds", "0");
        trip.put("paid", "0");
        trips.put(id, trip);
        return id;
    }

    private String tripView(String phone, String id) {
        Map<String, String> trip = trips.get(id);
        if (trip == null || !trip.get("iduser").equals(phone)) {
            return "0";
        }
        Map<String, String> row = pick(trip, "startlat", "startlang", "startaddress", "endlat", "endlang",
                "endaddress", "level", "price", "date", "step");
        row.putAll(pick(drivers.get(trip.get("iddriver")), "phone", "fullname", "namecar", "carcolor", "pelak", "picurl", "melicod"));
        row.put("id", id);
        row.put("tavaghf", !"0".equals(trip.get("stopseconds")) ? "2" : trip.get("tavaghof"));
        return json(List.of(row));
    }

    private String cancel(Map<String, String> trip) {
        if (digits(trip.get("step")) >= 2) {
            return "0";
        }
        trip.put("step", "-1");
        return "1";
    }

    private String pay(Map<String, String> user, int amount, Map<String, String> trip) {
        int balance = digits(user.get("wallet"));
        if (amount > balance || "1".equals(trip.get("paid"))) {
            return "0";
        }
        user.put("wallet", String.valueOf(balance - amount));
        trip.put("paid", "1");
        return "1";
    }

    private String message(String id, String sender, String text) {
        Map<String, String> message = new LinkedHashMap<>();
        message.put("sender", sender);
        message.put("text", text);
        messages.computeIfAbsent(id, k -> new ArrayList<>()).add(message);
        return "1";
    }

    private String reverse(double lat, double lon) {
        // Always answers with the nearest gazetteer place, however far away it lies, and ignores
        // every parameter but lat and lon. Nominatim's reverse endpoint also takes a zoom level,
        // and it returns an error when nothing lies near the point.
        String[] place = gazetteer.stream()
                .min(Comparator.comparingDouble(g -> distanceKm(lat, lon, Double.parseDouble(g[1]), Double.parseDouble(g[2]))))
                .orElseThrow();
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("display_name", Arrays.stream(new String[]{place[0], place[6], place[5], place[4], place[3]})
                .filter(part -> !part.isEmpty()).collect(Collectors.joining(", ")));
        reply.put("address", address(place));
        return json(reply);
    }

    private String search(Map<String, String> p) {
        List<String> words = Arrays.asList(p.getOrDefault("q", "").trim().split("\\s+"));
        // The corners are read in a fixed order: left longitude, top latitude, right longitude,
        // bottom latitude. Nominatim accepts any two opposite corners, but here a box given with
        // its corners the other way round contains no point, so with bounded=1 it yields no hits.
        String[] box = p.getOrDefault("viewbox", "-180,90,180,-90").split(",");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (String[] place : gazetteer) {
            String text = String.join(" ", place[0], place[3], place[4], place[5], place[6]);
            double lat = Double.parseDouble(place[1]);
            double lon = Double.parseDouble(place[2]);
            boolean inBox = lon >= Double.parseDouble(box[0]) && lat <= Double.parseDouble(box[1])
                    && lon <= Double.parseDouble(box[2]) && lat >= Double.parseDouble(box[3]);
            // Each space-separated word must occur verbatim in the joined name and address text,
            // and hits keep gazetteer order up to limit, which defaults to 10. Nominatim instead
            // normalizes the query and ranks results by importance. Without bounded=1 the viewbox
            // plays no part here, while Nominatim still prefers results inside it.
            if (words.stream().allMatch(text::contains) && (inBox || !"1".equals(p.get("bounded")))
                    && hits.size() < Integer.parseInt(p.getOrDefault("limit", "10"))) {
                Map<String, Object> hit = new LinkedHashMap<>();
                hit.put("lat", place[1]);
                hit.put("lon", place[2]);
                // This display_name holds only the name, road and city parts, fewer than the
                // reverse reply gives. Nominatim's display_name runs through the whole address, up
                // to the country.
                hit.put("display_name", String.join(", ", place[0], place[6], place[4]));
                hit.put("address", address(place));
                hits.add(hit);
            }
        }
        return json(hits);
    }

    /** The place's address parts; like Nominatim's, it has no key for a part the place lacks (a village has no city). */
    private Map<String, String> address(String[] place) {
        Map<String, String> address = new LinkedHashMap<>();
        String[] keys = {"road", "neighbourhood", "city", "state"};
        for (int i = 0; i < keys.length; i++) {
            if (!place[6 - i].isEmpty()) {
                address.put(keys[i], place[6 - i]);
            }
        }
        return address;
    }

    private Map<String, String> user(String phone) throws Refused {
        Map<String, String> user = users.get(phone);
        if (user == null) {
            throw new Refused("کاربر یافت نشد");
        }
        return user;
    }

    private Map<String, String> trip(String id) throws Refused {
        Map<String, String> trip = trips.get(id);
        if (trip == null) {
            throw new Refused("سفر یافت نشد");
        }
        return trip;
    }

    static int legPrice(String from, String to) {
        return (int) Math.round((BASE_FARE + FARE_PER_KM * distanceKm(from, to)) / 1000.0) * 1000;
    }

    static double distanceKm(String from, String to) {
        String[] a = from.split(",");
        String[] b = to.split(",");
        return distanceKm(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(b[0]), Double.parseDouble(b[1]));
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static String money(int amount) {
        return new DecimalFormat("#,###").format(amount);
    }

    static int digits(String text) {
        String only = text == null ? "" : text.replaceAll("[^0-9]", "");
        return only.isEmpty() ? 0 : Integer.parseInt(only);
    }

    private static Map<String, String> pick(Map<String, String> from, String... keys) {
        Map<String, String> to = new LinkedHashMap<>();
        for (String key : keys) {
            to.put(key, from.get(key));
        }
        return to;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    static String json(Object value) {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().stream()
                    .map(e -> json(e.getKey()) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(StandInServer::json).collect(Collectors.joining(",", "[", "]"));
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        String text = value == null ? "" : value.toString();
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }
}
