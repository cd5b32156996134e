package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's web server (everything under URLs: php/ride.php and its actions,
 * login_register_rider, get_otp_user, get_state, push_promotions, googlemap_fetcher, data/file_upload.php
 * and the files it keeps under data/, schedules/ride_scheduler.php, operator_data/, about/*.php).
 * A JDK HTTP server on 127.0.0.1 keeping riders, drivers, rides, scheduled rides, promotions,
 * reviews, OTPs and uploads in memory and computing every reply from what the app sent; the action
 * names are those of AppVersionChecker, PastRide*Activity, GoogleCoordinateFetcher, GetRoute and
 * Connector (listed at Connector's top).
 *
 * Rules: fare = base + rate per km of the vehicle type (RATES) over the route distance, rounded to
 * whole rupees; a promo code must be one of the rider's promotions, unexpired with applications left
 * (else wrong_discount_code), a DROP LOCATION one needs the drop within 1 km of its Location place
 * (else drop_location_fail), and the fare must reach Minimum_Ride_Price and exceed the discount
 * (else ride_fare_is_too_low). A bill adds 2.5% CGST and 2.5% SGST to the fare less the discount and
 * uses up one application of the promotion. Routes run through the city at 25 km/h.
 *
 * For tests and the start (all static; one server and state per JVM, also across Robolectric's
 * sandbox; read state only after the app has had the reply):
 *   start() / start(port)  starts it once (0: any free port), sets the system property
 *                          wifycab.server to "127.0.0.1:port" (read by URLs) and returns that address
 *   reset()                forgets everything and seeds one driver per vehicle type (drivers())
 *   setVersion(version, type, shutdown)  the get_app_version_customer answer "[version,type(,shutdown)]"
 *                          (shutdown null: two fields); default "1", "Light", "0"
 *   addRider(mobile, password, name), addDriver(id, mobile, name, vehicleType, vehicleName),
 *   addPromotion(mobile, code, type, basis, amount): add and return the kept map (keys as the replies
 *                          carry them: Mobile, Name, Password...; ID, Mobile, Name, Rating, Photo,
 *                          Vehicle_Type, Vehicle_Name, Vehicle_Image, Vehicle_No; Code, Type, Basis, Amount,
 *                          Minimum_Ride_Price "0", Apply_Times_remain "1", Location "", Expiry in 30 days),
 *                          which a test may change (e.g. a ride's Operator to play the driver's accept)
 *   rider(mobile), riders(), drivers(), promotions(), rides(), ride(code), schedules(), reviews(),
 *   otp(mobile) (the last OTP sent), upload("customer/<name>") (the bytes received)
 */
public final class StandInServer {

    /** Vehicle type -> {base fare, rate per km} in rupees. */
    static final Map<String, int[]> RATES = new LinkedHashMap<>();
    static {
        RATES.put("MINI", new int[]{30, 9});
        RATES.put("MICRO", new int[]{25, 8});
        RATES.put("SEDAN", new int[]{40, 12});
        RATES.put("SUV", new int[]{60, 15});
        RATES.put("MUV", new int[]{60, 14});
        RATES.put("PICKUP", new int[]{60, 14});
        RATES.put("AMB", new int[]{100, 20});
    }
    static final double CITY_KMH = 25, TAX_PERCENT = 2.5;
    static final String[] REVIEWS = {"Driver was polite", "Car was clean", "Safe and smooth driving",
            "Reached on time", "Took a good route"};
    static final String[][] STATES = {{"AP", "Andhra Pradesh"}, {"AR", "Arunachal Pradesh"}, {"AS", "Assam"},
            {"BR", "Bihar"}, {"CT", "Chhattisgarh"}, {"DL", "Delhi"}, {"GA", "Goa"}, {"GJ", "Gujarat"},
            {"HR", "Haryana"}, {"HP", "Himachal Pradesh"}, {"JH", "Jharkhand"}, {"KA", "Karnataka"},
            {"KL", "Kerala"}, {"MP", "Madhya Pradesh"}, {"MH", "Maharashtra"}, {"MN", "Manipur"},
            {"ML", "Meghalaya"}, {"MZ", "Mizoram"}, {"NL", "Nagaland"}, {"OR", "Odisha"}, {"PB", "Punjab"},
            {"RJ", "Rajasthan"}, {"SK", "Sikkim"}, {"TN", "Tamil Nadu"}, {"TG", "Telangana"},
            {"TR", "Tripura"}, {"UP", "Uttar Pradesh"}, {"UT", "Uttarakhand"}, {"WB", "West Bengal"}};

    private static final Random random = new Random();
    private static final Gson gson = new Gson();
    private static final List<String[]> places = loadPlaces();

    /**
     * The state, kept in JDK objects under a system-properties key, so that every copy of this class
     * (Robolectric's sandbox loads its own) works on the one server: started outside the sandbox or in
     * it, seeded and read from either. Every change holds STATE's lock.
     */
    @SuppressWarnings("unchecked")
    private static final Map<String, Object> STATE = (Map<String, Object>) System.getProperties()
            .computeIfAbsent("standin.server.state", k -> new HashMap<String, Object>());
    private static final Map<String, String> settings = kept("settings", HashMap::new);
    private static final Map<String, Map<String, String>> riders = kept("riders", LinkedHashMap::new);
    private static final Map<String, Map<String, String>> drivers = kept("drivers", LinkedHashMap::new);
    private static final List<Map<String, String>> promotions = kept("promotions", ArrayList::new);
    private static final List<Map<String, String>> rides = kept("rides", ArrayList::new);
    private static final Map<String, Map<String, String>> bills = kept("bills", HashMap::new);
    private static final List<Map<String, String>> schedules = kept("schedules", ArrayList::new);
    private static final List<Map<String, String>> reviews = kept("reviews", ArrayList::new);
    private static final Map<String, String> otps = kept("otps", HashMap::new);
    private static final Map<String, byte[]> uploads = kept("uploads", HashMap::new);

    @SuppressWarnings("unchecked")
    private static <T> T kept(String key, Supplier<T> make) {
        synchronized (STATE) {
            return (T) STATE.computeIfAbsent(key, k -> make.get());
        }
    }

    private StandInServer() {
    }

    public static String start() throws IOException {
        return start(0);
    }

    public static String start(int port) throws IOException {
        synchronized (STATE) {
            if (!STATE.containsKey("address")) {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin-server");
                    t.setDaemon(true);
                    return t;
                }));
                http.createContext("/", StandInServer::exchange);
                http.start();
                STATE.put("address", "127.0.0.1:" + http.getAddress().getPort());
                reset();
            }
            System.setProperty("wifycab.server", (String) STATE.get("address"));
            return (String) STATE.get("address");
        }
    }

    public static void reset() {
        synchronized (STATE) {
            setVersion("1", "Light", "0");
            riders.clear(); drivers.clear(); promotions.clear(); rides.clear(); bills.clear();
            schedules.clear(); reviews.clear(); otps.clear(); uploads.clear();
            String[] names = {"RAHUL DAS", "AMIT BORA", "PRIYA SARMA", "JOHN LYNGDOH", "BIKASH KALITA", "MANOJ DEKA"};
            String[] types = {"MINI", "MICRO", "SEDAN", "SUV", "PICKUP", "AMB"};
            String[] vehicles = {"MARUTI SWIFT", "TATA NANO", "SWIFT DZIRE", "MAHINDRA XUV", "TATA ACE", "FORCE TRAVELLER"};
            for (int i = 0; i < types.length; i++)
                addDriver("D10" + (i + 1), "987650000" + (i + 1), names[i], types[i], vehicles[i]);
        }
    }

    public static void setVersion(String version, String type, String shutdown) {
        synchronized (STATE) {
            settings.put("version", version);
            settings.put("type", type);
            settings.put("shutdown", shutdown);
        }
    }

    public static Map<String, String> addRider(String mobile, String password, String name) {
        synchronized (STATE) {
            Map<String, String> r = new LinkedHashMap<>();
            r.put("Mobile", mobile);
            r.put("Name", name);
            r.put("Password", password);
            for (String k : new String[]{"Email", "State", "City", "ZIP", "Referred_By", "Firebase_Token", "Photo"}) r.put(k, "");
            r.put("Country", "99");
            String letters = name.replaceAll("[^A-Za-z]", "").toUpperCase() + "RIDE";
            String code;
            do code = letters.substring(0, 4) + (1000 + random.nextInt(9000)); while (riderByCode(code) != null);
            r.put("Referral_Code", code);
            r.put("Rating", "5.0");
            r.put("Rider_Group", "GENERAL");
            riders.put(mobile, r);
            return r;
        }
    }

    public static Map<String, String> addDriver(String id, String mobile, String name, String vehicleType, String vehicleName) {
        synchronized (STATE) {
            Map<String, String> d = new LinkedHashMap<>();
            d.put("ID", id);
            d.put("Mobile", mobile);
            d.put("Name", name);
            d.put("Rating", "5.0");
            d.put("Photo", "driver_" + id + ".png");
            d.put("Vehicle_Type", vehicleType);
            d.put("Vehicle_Name", vehicleName);
            d.put("Vehicle_Image", "vehicle_" + id + ".png");
            d.put("Vehicle_No", "AS01 X " + (1000 + drivers.size()));
            drivers.put(id, d);
            return d;
        }
    }

    public static Map<String, String> addPromotion(String mobile, String code, String type, String basis, String amount) {
        synchronized (STATE) {
            Map<String, String> p = new LinkedHashMap<>();
            p.put("Mobile", mobile);
            p.put("Code", code);
            p.put("Type", type);
            p.put("Basis", basis);
            p.put("Amount", amount);
            p.put("Minimum_Ride_Price", "0");
            p.put("Apply_Times_remain", "1");
            p.put("Location", "");
            p.put("Expiry", LocalDate.now().plusDays(30).toString());
            promotions.add(p);
            return p;
        }
    }

    public static Map<String, String> rider(String mobile) { return riders.get(mobile); }
    public static Map<String, Map<String, String>> riders() { return riders; }
    public static Map<String, Map<String, String>> drivers() { return drivers; }
    public static List<Map<String, String>> promotions() { return promotions; }
    public static List<Map<String, String>> rides() { return rides; }
    public static List<Map<String, String>> schedules() { return schedules; }
    public static List<Map<String, String>> reviews() { return reviews; }
    public static String otp(String mobile) { return otps.get(mobile); }
    public static byte[] upload(String path) { return uploads.get(path); }

    public static Map<String, String> ride(String code) {
        for (Map<String, String> r : rides) if (r.get("Ride_ID").equals(code)) return r;
        return null;
    }

    // ---- HTTP ----

    private record Reply(int status, String type, byte[] body) {
        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
        static Reply json(Object o) {
            return new Reply(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
        static Reply png(byte[] b) {
            return new Reply(200, "image/png", b);
        }
    }

    private static final Reply NOT_FOUND = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));

    private static void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            Map<String, byte[]> files = new HashMap<>();
            if (type.startsWith("multipart/form-data")) {
                files = multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", ""));
                for (Map.Entry<String, byte[]> e : files.entrySet())
                    p.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
            } else {
                p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            synchronized (STATE) {
                reply = route(ex.getRequestURI().getPath(), p, files);
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private static Reply route(String path, Map<String, String> p, Map<String, byte[]> files) {
        String action = p.getOrDefault("action", "");
        switch (path) {
            case "/app/php/ride.php": return ride(action, p);
            case "/app/php/login_register_rider.php": return account(action, p);
            case "/app/php/get_otp_user.php":
                if (!action.equals("get_otp")) break;
                if (p.getOrDefault("mobile", "").isEmpty()) return Reply.text("failure");
                String otp = String.format("%04d", random.nextInt(10000));
                otps.put(p.get("mobile"), otp);
                return Reply.text(otp);
            case "/app/php/get_state.php": {
                if (!action.equals("get_state")) break;
                List<Map<String, String>> list = new ArrayList<>();
                if ("99".equals(p.get("country")))
                    for (String[] s : STATES) list.add(map("code", s[0], "name", s[1]));
                return Reply.json(list);
            }
            case "/app/php/push_promotions.php":
                if (action.equals("get_promotions")) return Reply.json(promotionsFor(p.get("mobile"), p.get("location")));
                break;
            case "/app/php/googlemap_fetcher.php": return map(action, p);
            case "/app/data/file_upload.php": {
                String name = p.getOrDefault("file_name", ""), place = p.getOrDefault("file_place", "");
                if (!files.containsKey("image") || name.isEmpty() || place.isEmpty() || name.contains("/") || place.contains("/"))
                    return Reply.text("failure");
                uploads.put(place + "/" + name, files.get("image"));
                return Reply.text("success");
            }
            case "/schedules/ride_scheduler.php": return schedule(action, p);
            default:
                if (path.startsWith("/app/data/")) {
                    byte[] b = uploads.get(path.substring("/app/data/".length()));
                    return b == null ? NOT_FOUND : new Reply(200, path.endsWith(".png") ? "image/png" : "image/jpeg", b);
                }
                if (path.startsWith("/operator_data/")) return operatorFile(path.substring("/operator_data/".length()));
                if (path.startsWith("/about/") && path.endsWith(".php")) {
                    InputStream in = StandInServer.class.getResourceAsStream(
                            "/standin/server/about/" + path.substring(7, path.length() - 4) + ".html");
                    if (in == null) return NOT_FOUND;
                    try (in) {
                        return new Reply(200, "text/html; charset=utf-8", in.readAllBytes());
                    } catch (IOException e) {
                        return NOT_FOUND;
                    }
                }
                return NOT_FOUND;
        }
        return new Reply(400, "text/plain", ("unknown action " + action).getBytes(StandardCharsets.UTF_8));
    }

    // ---- php/ride.php ----

    private static Reply ride(String action, Map<String, String> p) {
        switch (action) {
            case "get_app_version_customer":
                return Reply.text("[" + settings.get("version") + "," + settings.get("type")
                        + (settings.get("shutdown") == null ? "" : "," + settings.get("shutdown")) + "]");
            case "get_past_rides_rider": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> r : rides) {
                    if (!r.get("User_Mobile").equals(p.get("rider_mobile"))) continue;
                    Map<String, String> m = new LinkedHashMap<>();
                    m.put("Operator", r.get("Operator"));
                    m.put("Pick_Coors", r.get("From_Latitude") + "," + r.get("From_Longitude"));
                    m.put("Drop_Coors", r.get("To_Latitude") + "," + r.get("To_Longitude"));
                    m.put("Accepted_Date", r.get("Ride_Date"));
                    m.put("Accepted_Time", r.get("Ride_Time"));
                    m.put("Gross_Amount", r.get("Gross_Amount"));
                    m.put("Ride_Code", r.get("Ride_ID"));
                    m.put("isDriverAcceptStatus", r.get("isDriverAcceptStatus"));
                    m.put("isCustomerBookStatus", r.get("isCustomerBookStatus"));
                    list.add(m);
                }
                return Reply.json(list);
            }
            case "get_bill_from_ride_code": {
                Map<String, String> bill = bill(ride(p.getOrDefault("ride_code", "")));
                return bill == null ? Reply.text("failure") : Reply.json(bill);
            }
            case "get_driver_general_info": {
                Map<String, String> d = drivers.get(p.getOrDefault("id", ""));
                return d == null ? Reply.text("failure")
                        : Reply.json(map("Name", d.get("Name"), "Rating", d.get("Rating"), "Photo", d.get("Photo")));
            }
            case "get_driver_info": {
                for (Map<String, String> d : drivers.values())
                    if (d.get("Mobile").equals(p.get("mobile")))
                        return Reply.json(map("driver_image", d.get("Photo"), "vehicle_image", d.get("Vehicle_Image"),
                                "vehicle_name", d.get("Vehicle_Name")));
                return Reply.text("failure");
            }
            case "get_estimated_fare": {
                int[] rate = RATES.get(p.getOrDefault("vehicle", "").toUpperCase());
                double km = km(p.getOrDefault("distance", ""));
                if (rate == null || km < 0) return Reply.text("failure");
                int fare = fare(rate, km);
                String[] drop = p.getOrDefault("drop_coors", "").split(",");
                Object[] promo = promo(p.get("mobile"), p.get("promo_code"), fare, drop);
                Map<String, String> m = new LinkedHashMap<>();
                m.put("ride_fare", String.valueOf(fare));
                m.put("discount", money((Double) promo[1]));
                m.put("overall_fare", money(fare - (Double) promo[1]));
                m.put("discount_fail_reason", (String) promo[0]);
                return Reply.json(m);
            }
            case "set_ride": {
                String error = rideError(p);
                if (error != null) return Reply.text(error);
                if (ride(p.get("Ride_ID")) != null) return Reply.text("Ride already requested");
                Map<String, String> r = rideFields(p);
                r.put("Operator", "");
                r.put("isDriverAcceptStatus", "1");
                r.put("isCustomerBookStatus", "1");
                r.put("Gross_Amount", "0");
                rides.add(r);
                return Reply.text("success");
            }
            case "cancel_ride": {
                Map<String, String> r = ride(p.getOrDefault("ride_code", ""));
                if (r == null || bills.containsKey(r.get("Ride_ID"))) return Reply.text("failure");
                r.put("isCustomerBookStatus", "0");
                return Reply.text("success");
            }
            case "get_review_rider": return Reply.text(String.join("\n", REVIEWS));
            case "get_review": return Reply.json(REVIEWS);
            case "submit_review_rider":
            case "submit_review": {
                Map<String, String> r = ride(p.getOrDefault("ride_code", ""));
                if (r == null) return Reply.text("failure");
                Map<String, String> review = new LinkedHashMap<>();
                review.put("Ride_Code", r.get("Ride_ID"));
                review.put("Review", p.getOrDefault("review", ""));
                review.put("Star", p.getOrDefault("star", ""));
                reviews.add(review);
                rateDriver(r.get("Operator"));
                return Reply.text("success");
            }
            default:
                return new Reply(400, "text/plain", ("unknown action " + action).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The ride's bill, made once (using up one application of its promotion); null if none. */
    private static Map<String, String> bill(Map<String, String> r) {
        if (r == null || r.get("isCustomerBookStatus").equals("0")) return null;
        Map<String, String> bill = bills.get(r.get("Ride_ID"));
        if (bill != null) return bill;
        double km = km(r.get("Distance"));
        int[] rate = RATES.get(r.get("Vehicle").toUpperCase());
        int fare = fare(rate, km);
        Object[] promo = promo(r.get("User_Mobile"), r.get("Promo_Code"), fare,
                new String[]{r.get("To_Latitude"), r.get("To_Longitude")});
        double discount = (Double) promo[1];
        if (promo[2] != null) {
            Map<String, String> used = (Map<String, String>) promo[2];
            used.put("Apply_Times_remain", String.valueOf(Integer.parseInt(used.get("Apply_Times_remain")) - 1));
        }
        double tax = Math.round((fare - discount) * TAX_PERCENT) / 100.0;
        LocalDateTime now = LocalDateTime.now().withNano(0);
        bill = new LinkedHashMap<>();
        bill.put("ride_code", r.get("Ride_ID"));
        bill.put("bill_date", now.toLocalDate().toString());
        bill.put("bill_time", now.toLocalTime().toString());
        bill.put("book_date", r.get("Ride_Date"));
        bill.put("book_time", r.get("Ride_Time"));
        bill.put("distance", String.format(java.util.Locale.US, "%.1f km", km));
        bill.put("duration", duration(km));
        bill.put("minimum_fare", String.valueOf(rate[0]));
        bill.put("total_fare", String.valueOf(fare));
        bill.put("promo_code", r.get("Promo_Code"));
        bill.put("promo_discount_amount", money(discount));
        bill.put("promo_discount", money(discount));
        bill.put("discount_fail_reason", (String) promo[0]);
        bill.put("taxes", "cgst,sgst");
        bill.put("tax", "cgst,sgst");
        bill.put("tax_amount", money(tax) + "," + money(tax));
        bill.put("total_tax", money(2 * tax));
        bill.put("gross_amount", money(fare - discount + 2 * tax));
        bills.put(r.get("Ride_ID"), bill);
        r.put("Gross_Amount", bill.get("gross_amount"));
        return bill;
    }

    /** {fail reason ("" if applied or no code), discount, the promotion applied or null}. */
    private static Object[] promo(String mobile, String code, int fare, String[] drop) {
        if (code == null || code.isEmpty()) return new Object[]{"", 0.0, null};
        Map<String, String> promo = null;
        for (Map<String, String> m : promotions)
            if (m.get("Mobile").equals(mobile) && m.get("Code").equalsIgnoreCase(code) && usable(m)) promo = m;
        if (promo == null) return new Object[]{"wrong_discount_code", 0.0, null};
        if (promo.get("Type").equalsIgnoreCase("DROP LOCATION")) {
            String[] place = place(promo.get("Location"));
            if (place == null || drop.length < 2 || km(Double.parseDouble(drop[0]), Double.parseDouble(drop[1]),
                    Double.parseDouble(place[2]), Double.parseDouble(place[3])) > 1.0)
                return new Object[]{"drop_location_fail", 0.0, null};
        }
        double amount = Double.parseDouble(promo.get("Amount"));
        double discount = promo.get("Basis").equalsIgnoreCase("Percentage") ? fare * amount / 100 : amount;
        if (fare < Double.parseDouble(promo.get("Minimum_Ride_Price")) || discount >= fare)
            return new Object[]{"ride_fare_is_too_low", 0.0, null};
        return new Object[]{"", Math.round(discount * 100) / 100.0, promo};
    }

    private static boolean usable(Map<String, String> promo) {
        return Integer.parseInt(promo.get("Apply_Times_remain")) > 0
                && !LocalDate.parse(promo.get("Expiry")).isBefore(LocalDate.now());
    }

    /** The rider's usable promotions; an OPERATIONAL PLACE one only within 5 km of its place. */
    private static List<Map<String, String>> promotionsFor(String mobile, String location) {
        List<Map<String, String>> list = new ArrayList<>();
        String[] at = String.valueOf(location).split(",");
        for (Map<String, String> m : promotions) {
            if (!m.get("Mobile").equals(mobile) || !usable(m)) continue;
            if (m.get("Type").equalsIgnoreCase("OPERATIONAL PLACE")) {
                String[] place = place(m.get("Location"));
                try {
                    if (place == null || km(Double.parseDouble(at[0]), Double.parseDouble(at[1]),
                            Double.parseDouble(place[2]), Double.parseDouble(place[3])) > 5.0) continue;
                } catch (RuntimeException e) {
                    continue;
                }
            }
            Map<String, String> copy = new LinkedHashMap<>(m);
            copy.remove("Mobile");
            list.add(copy);
        }
        return list;
    }

    private static void rateDriver(String id) {
        Map<String, String> driver = drivers.get(id);
        if (driver == null) return;
        double sum = 0;
        int n = 0;
        for (Map<String, String> review : reviews) {
            Map<String, String> r = ride(review.get("Ride_Code"));
            try {
                double star = Double.parseDouble(review.get("Star"));
                if (r != null && id.equals(r.get("Operator"))) { sum += star; n++; }
            } catch (NumberFormatException e) {
                // a review without stars
            }
        }
        if (n > 0) driver.put("Rating", String.format(java.util.Locale.US, "%.1f", sum / n));
    }

    private static final String[] RIDE_FIELDS = {"Ride_ID", "From_Latitude", "From_Longitude", "To_Latitude", "To_Longitude",
            "Distance", "Estimated_Fare", "User_Mobile", "User_Latitude", "User_Longitude", "Vehicle", "From_Place",
            "To_Place", "User_Place", "User_ID", "Ride_OTP", "Ride_Type", "Ride_Date", "Ride_Time", "Promo_Code"};

    private static Map<String, String> rideFields(Map<String, String> p) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String f : RIDE_FIELDS) r.put(f, p.getOrDefault(f, ""));
        return r;
    }

    /** What is wrong with a ride the app sent, or null. */
    private static String rideError(Map<String, String> p) {
        if (p.getOrDefault("Ride_ID", "").isEmpty() || p.getOrDefault("User_Mobile", "").isEmpty())
            return "Ride code and mobile number are needed";
        if (!RATES.containsKey(p.getOrDefault("Vehicle", "").toUpperCase())) return "Unknown vehicle type";
        if (km(p.getOrDefault("Distance", "")) < 0) return "Unknown ride distance";
        try {
            for (String f : new String[]{"From_Latitude", "From_Longitude", "To_Latitude", "To_Longitude"})
                Double.parseDouble(p.get(f));
            LocalDateTime.parse(p.get("Ride_Date") + "T" + p.get("Ride_Time"));
        } catch (RuntimeException e) {
            return "Wrong ride place or time";
        }
        return null;
    }

    // ---- schedules/ride_scheduler.php ----

    private static Reply schedule(String action, Map<String, String> p) {
        switch (action) {
            case "schedule_ride": {
                String error = rideError(p);
                if (error != null) return Reply.text(error);
                for (Map<String, String> s : schedules)
                    if (s.get("Ride_ID").equals(p.get("Ride_ID"))) return Reply.text("Ride already scheduled");
                if (!when(p).isAfter(LocalDateTime.now())) return Reply.text("The ride time has already passed");
                Map<String, String> s = rideFields(p);
                s.put("Status", "pending");
                schedules.add(s);
                return Reply.text("success");
            }
            case "get_pending_rides": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> s : schedules)
                    if (s.get("User_Mobile").equals(p.get("mobile")) && s.get("Status").equals("pending")
                            && when(s).isAfter(LocalDateTime.now())) list.add(s);
                list.sort((a, b) -> when(a).compareTo(when(b)));
                return Reply.json(list);
            }
            case "cancel_scheduled_ride": {
                for (Map<String, String> s : schedules)
                    if (s.get("Ride_ID").equals(p.get("ride_id")) && s.get("Status").equals("pending")) {
                        s.put("Status", "cancelled");
                        return Reply.text("success");
                    }
                return Reply.text("failure");
            }
            default:
                return new Reply(400, "text/plain", ("unknown action " + action).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static LocalDateTime when(Map<String, String> ride) {
        return LocalDateTime.parse(ride.get("Ride_Date") + "T" + ride.get("Ride_Time"));
    }

    // ---- php/login_register_rider.php ----

    private static Reply account(String action, Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        Map<String, String> rider = riders.get(mobile);
        switch (action) {
            case "get_rider":
                return rider == null ? Reply.text("not_found") : Reply.json(rider);
            case "register_rider":
                if (rider != null) return Reply.text("exists");
                if (mobile.isEmpty() || p.getOrDefault("password", "").isEmpty() || p.getOrDefault("name", "").isEmpty())
                    return Reply.text("failure");
                return Reply.json(addRider(mobile, p.get("password"), p.get("name")));
            case "update_profile": {
                if (rider == null) return Reply.text("failure");
                boolean changed = false;
                String[][] keys = {{"name", "Name"}, {"email", "Email"}, {"country", "Country"}, {"state", "State"},
                        {"city", "City"}, {"zip", "ZIP"}, {"photo", "Photo"}, {"firebase_token", "Firebase_Token"}};
                for (String[] k : keys)
                    if (p.containsKey(k[0]) && !p.get(k[0]).equals(rider.get(k[1]))) {
                        rider.put(k[1], p.get(k[0]));
                        changed = true;
                    }
                return Reply.text(changed ? "updated" : "unchanged");
            }
            case "update_password":
                if (rider == null || p.getOrDefault("password", "").isEmpty()) return Reply.text("failure");
                rider.put("Password", p.get("password"));
                return Reply.text("success");
            case "set_rider_place": {
                String place = p.getOrDefault("place", "");
                String[] c = p.getOrDefault("coors", "").split(",");
                if (rider == null || !Arrays.asList("Home", "Work", "Other").contains(place) || c.length != 2)
                    return Reply.text("failure");
                try {
                    Double.parseDouble(c[0]);
                    Double.parseDouble(c[1]);
                } catch (NumberFormatException e) {
                    return Reply.text("failure");
                }
                rider.put(place, p.get("coors"));
                return Reply.text("success");
            }
            case "apply_referral": {
                Map<String, String> referrer = riderByCode(p.getOrDefault("referrer", ""));
                if (rider == null || referrer == null || referrer == rider || !rider.get("Referred_By").isEmpty())
                    return Reply.text("failure");
                rider.put("Referred_By", referrer.get("Referral_Code"));
                addPromotion(mobile, "INVITE" + referrer.get("Referral_Code"), "APP INVITATION", "Percentage", "50");
                return Reply.text("success");
            }
            default:
                return new Reply(400, "text/plain", ("unknown action " + action).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> riderByCode(String code) {
        for (Map<String, String> r : riders.values()) if (r.get("Referral_Code").equalsIgnoreCase(code)) return r;
        return null;
    }

    // ---- php/googlemap_fetcher.php ----

    private static Reply map(String action, Map<String, String> p) {
        try {
            switch (action) {
                // The address is the name of the nearest row in the bundled places table, so it
                // can only ever be one of those rows, and it is "Address failure" when no table
                // was loaded; Google's reverse geocoding, which this endpoint is named for,
                // resolves a point to a street address instead.
                case "get_address_geek": {
                    double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
                    String[] nearest = null;
                    for (String[] place : places)
                        if (nearest == null || km(lat, lng, Double.parseDouble(place[2]), Double.parseDouble(place[3]))
                                < km(lat, lng, Double.parseDouble(nearest[2]), Double.parseDouble(nearest[3])))
                            nearest = place;
                    return nearest == null ? Reply.text("Address failure") : Reply.text(nearest[1]);
                }
                // The route is a stair of four straight legs through the midpoint, and its
                // distance is the sum of their great-circle lengths; Google's Directions service,
                // which this endpoint is named for, returns a path that follows the roads.
                case "get_route_geek": {
                    double fLat = Double.parseDouble(p.get("f_lat")), fLng = Double.parseDouble(p.get("f_lng"));
                    double tLat = Double.parseDouble(p.get("t_lat")), tLng = Double.parseDouble(p.get("t_lng"));
                    double mLat = (fLat + tLat) / 2, mLng = (fLng + tLng) / 2;
                    double[][] points = {{fLat, fLng}, {fLat, mLng}, {mLat, mLng}, {tLat, mLng}, {tLat, tLng}};
                    double km = 0;
                    for (int i = 1; i < points.length; i++)
                        km += km(points[i - 1][0], points[i - 1][1], points[i][0], points[i][1]);
                    Map<String, Object> route = new LinkedHashMap<>();
                    route.put("points", points);
                    route.put("distance", String.format(java.util.Locale.US, "%.1f km", km));
                    route.put("duration", duration(km));
                    return Reply.json(route);
                }
                case "get_map_image_geek": return Reply.png(mapImage(p));
                default:
                    return new Reply(400, "text/plain", ("unknown action " + action).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            return new Reply(400, "text/plain", ("bad coordinates: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A plain map picture: pick (green) and drop (red) joined by a line, placed by Web Mercator at the zoom asked. */
    private static byte[] mapImage(Map<String, String> p) {
        // The picture is drawn here on a flat grey background with no map tiles, and each side is
        // capped at 2048 pixels; Google's Static Maps service draws the streets under the markers.
        int w = Math.min(2048, Integer.parseInt(p.get("width"))), h = Math.min(2048, Integer.parseInt(p.get("height")));
        double scale = 256 * Math.pow(2, Double.parseDouble(p.get("zoom")));
        double[] a = mercator(Double.parseDouble(p.get("p_lat")), Double.parseDouble(p.get("p_lng")), scale);
        double[] b = mercator(Double.parseDouble(p.get("d_lat")), Double.parseDouble(p.get("d_lng")), scale);
        double ox = (a[0] + b[0]) / 2 - w / 2.0, oy = (a[1] + b[1]) / 2 - h / 2.0;
        Png png = new Png(w, h, 0xE8EAED);
        png.line(a[0] - ox, a[1] - oy, b[0] - ox, b[1] - oy, 5, 0x4285F4);
        png.fill((int) (a[0] - ox) - 10, (int) (a[1] - oy) - 10, (int) (a[0] - ox) + 10, (int) (a[1] - oy) + 10, 0x0F9D58);
        png.fill((int) (b[0] - ox) - 10, (int) (b[1] - oy) - 10, (int) (b[0] - ox) + 10, (int) (b[1] - oy) + 10, 0xDB4437);
        return png.encode();
    }

    private static double[] mercator(double lat, double lng, double scale) {
        double s = Math.sin(Math.toRadians(lat));
        return new double[]{(lng + 180) / 360 * scale, (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale};
    }

    /** A driver's photo (blue) or vehicle picture (a colour per vehicle type). */
    private static Reply operatorFile(String file) {
        for (Map<String, String> d : drivers.values()) {
            if (file.equals(d.get("Photo"))) return Reply.png(new Png(96, 96, 0x3F51B5).encode());
            int[] colours = {0xF4B400, 0x0F9D58, 0x212121, 0x795548, 0x9E9E9E, 0xD32F2F, 0x00ACC1};
            int type = new ArrayList<>(RATES.keySet()).indexOf(d.get("Vehicle_Type"));
            if (file.equals(d.get("Vehicle_Image"))) return Reply.png(new Png(128, 96, colours[Math.max(0, type)]).encode());
        }
        return NOT_FOUND;
    }

    // ---- helpers ----

    /** "7.5 km", "850 m" or "7.5" -> kilometres; -1 if unreadable. */
    static double km(String distance) {
        String s = String.valueOf(distance).trim().toLowerCase();
        try {
            if (s.endsWith("km")) return Double.parseDouble(s.substring(0, s.length() - 2).trim());
            if (s.endsWith("m")) return Double.parseDouble(s.substring(0, s.length() - 1).trim()) / 1000;
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static int fare(int[] rate, double km) {
        return (int) Math.round(rate[0] + rate[1] * km);
    }

    private static String duration(double km) {
        long mins = Math.max(1, Math.round(km / CITY_KMH * 60));
        return mins + (mins == 1 ? " min" : " mins");
    }

    private static String money(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }

    private static String[] place(String name) {
        for (String[] place : places) if (place[0].equalsIgnoreCase(name)) return place;
        return null;
    }

    private static List<String[]> loadPlaces() {
        List<String[]> list = new ArrayList<>();
        InputStream in = StandInServer.class.getResourceAsStream("/standin/places.tsv");
        if (in == null) return list;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (!line.startsWith("#") && f.length >= 4) list.add(f);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static Map<String, String> map(String... keyValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static Map<String, String> form(String query) {
        Map<String, String> p = new HashMap<>();
        if (query == null || query.isEmpty()) return p;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
        int pos = text.indexOf(delimiter);
        while (pos >= 0 && !text.startsWith("--", pos + delimiter.length())) {
            int start = pos + delimiter.length() + 2, next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            Matcher m = name.matcher(text.substring(start, Math.max(start, headersEnd)));
            if (headersEnd >= 0 && headersEnd < next && m.find())
                parts.put(m.group(1), Arrays.copyOfRange(body, headersEnd + 4, next));
            pos = next + 2;
        }
        return parts;
    }
}
