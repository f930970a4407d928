// Stand-in for the three servers the app needs and can't reach here: its REST backend (every call in
// com.dorterix.retrofit.APIInterface), the realtime database (WebSocket at /.ws, see RealtimeDb) and the
// Directions web service (/directions/json, see Directions). One MockWebServer on 127.0.0.1 serves all
// three from in-memory state seeded from stubs/backend/seed.json; every answer is computed from that state.
package com.dorterix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Usage: {@code StubBackend backend = StubBackend.start(); Global.baseUrl = backend.url();
 * Global.directionsUrl = backend.url() + "directions/"; ... backend.shutdown();}
 * The public driver methods play the driver's app; the accessors read stored state for assertions.
 * Dates go out as "yyyy-MM-dd", event times as "hh:mm a", ride start times as "hh:mm:ss a" (Locale.US).
 */
public class StubBackend {

    public static final String DEFAULT_SEED = "stubs/backend/seed.json";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    private static final DateTimeFormatter TIME_SECONDS = DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.US);
    private static final List<String> OPEN = Arrays.asList("requested", "accepted", "started", "completed", "rating_pending");
    private static final int PAGE = 10;                                    // events per page ("load_more" is the page number)
    private static final Pattern RELATIVE = Pattern.compile("now([+-]\\d+)m");

    private final MockWebServer server = new MockWebServer();
    private final RealtimeDb realtime = new RealtimeDb();
    private final Clock clock;
    private Seed seed;                                                    // the state, loaded from the seed file
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Event> events = new LinkedHashMap<>();
    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, Ride> rides = new LinkedHashMap<>();
    private final Map<String, Part> uploads = new LinkedHashMap<>();      // "uploads/<name>" -> picture
    private final List<String> reports = new ArrayList<>();
    private final List<String> resetRequests = new ArrayList<>();
    private String lastUpload;

    // ---- the state: field names are the seed's keys; transient fields are not in the seed ------

    private static final class Seed {
        double eventRadiusKm, driverRadiusKm;
        List<Company> companies;
        List<Category> categories;
        List<Place> places;
        List<User> users;
        List<Event> events;
        List<Banner> banners;
        List<Driver> drivers;
        List<Ride> rides;
    }

    private static final class Company {
        String id, name, logo;
    }

    private static final class Category {
        String id, name, icon;
    }

    private static final class Place {
        String name;
        double lat, lng;
    }

    private static final class Banner {
        String eventId, image;
    }

    private static final class User {
        String id, firstname, lastname, email, password, phone, picture, rating;
        long activeFromDays;
        Set<String> favourites = new LinkedHashSet<>();
        transient String deviceToken;
        transient LocalDate activeFrom;
    }

    private static final class Event {
        String id, title, description, companyId, catId, location, city, pinCode, image, start, end;
        double lat, lng;
        long day;
        transient LocalDateTime startAt, endAt;
    }

    private static final class Driver {
        String id, firstname, lastname, phone, picture, vehicleType, vehicleModel, vehicleNo;
        double lat, lng;
        List<Double> ratings = new ArrayList<>();
    }

    private static final class Ride {
        String id, userId, eventId, driverId, start, end, rating = "";
        double startLat, startLng, endLat, endLng, driverStartLat, driverStartLng;
        long day;
        transient String status;
        transient LocalDateTime startedAt, completedAt;
    }

    private static final class Part {
        String fileName, contentType;
        byte[] bytes;
    }

    // ---- life cycle ----------------------------------------------------------------------------

    /** Starts on 127.0.0.1 at a free port with the seed at stubs/backend/seed.json (relative to the working dir). */
    public static StubBackend start() {
        return start(Paths.get(DEFAULT_SEED), Clock.systemDefaultZone());
    }

    /** As start(), with another seed file and clock (the clock fixes "now" for the seed and every reply). */
    public static StubBackend start(Path seedFile, Clock clock) {
        StubBackend backend = new StubBackend(clock);
        try {
            backend.load(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
            backend.server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    try {
                        return backend.dispatch(request);
                    } catch (RuntimeException | Error e) {   // a stub bug: answer 500 rather than hang the client
                        e.printStackTrace();
                        return json(fail("500", "Stub backend error: " + e)).setResponseCode(500);
                    }
                }
            });
            backend.server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return backend;
    }

    private StubBackend(Clock clock) {
        this.clock = clock;
    }

    /** "http://127.0.0.1:PORT/": the REST base URL, the realtime database URL and, + "directions/", the directions URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** How many requests have reached the server so far. */
    public int requestCount() {
        return server.getRequestCount();
    }

    /** Stops serving; a request still running on a server thread is left to end by itself. */
    public void shutdown() {
        realtime.closeAll();
        try {
            server.shutdown();
        } catch (IOException e) {
            System.err.println("stub backend: " + e.getMessage());
        }
    }

    // ---- the driver's app ----------------------------------------------------------------------

    /** The driver takes a requested ride; their current position becomes the ride's driver start. */
    public synchronized void acceptRide(String rideId, String driverId) {
        Ride ride = ride(rideId, "requested");
        Driver driver = drivers.get(driverId);
        if (driver == null) throw new IllegalArgumentException("no driver " + driverId);
        if (busyRide(driverId) != null) throw new IllegalStateException("driver " + driverId + " is on another ride");
        ride.driverId = driverId;
        ride.driverStartLat = driver.lat;
        ride.driverStartLng = driver.lng;
        ride.status = "accepted";
        publish(ride);
    }

    /** The driver's app reports a new position; it goes to the realtime database the rider listens on. */
    public synchronized void moveDriver(String rideId, double lat, double lng) {
        Ride ride = ride(rideId, "accepted", "started");
        Driver driver = drivers.get(ride.driverId);
        driver.lat = lat;
        driver.lng = lng;
        publish(ride);
    }

    public synchronized void startRide(String rideId) {
        Ride ride = ride(rideId, "accepted");
        ride.status = "started";
        ride.startedAt = now();
        publish(ride);
    }

    /** Ends the trip at the ride's destination; the rider is then asked for a rating. */
    public synchronized void completeRide(String rideId) {
        Ride ride = ride(rideId, "started");
        Driver driver = drivers.get(ride.driverId);
        driver.lat = ride.endLat;
        driver.lng = ride.endLng;
        ride.status = "completed";
        ride.completedAt = now();
        publish(ride);
    }

    // ---- accessors for tests -------------------------------------------------------------------

    public synchronized String userIdOf(String email) {
        User user = byEmail(email);
        return user == null ? null : user.id;
    }

    public synchronized String passwordOf(String email) {
        User user = byEmail(email);
        return user == null ? null : user.password;
    }

    /** Ids of the user's favourite events, in the order they were added. */
    public synchronized List<String> favouritesOf(String userId) {
        User user = users.get(userId);
        return user == null ? new ArrayList<>() : new ArrayList<>(user.favourites);
    }

    /** Texts of the reported problems, oldest first. */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    /** Emails that asked for a password reset, oldest first. */
    public synchronized List<String> resetRequests() {
        return new ArrayList<>(resetRequests);
    }

    /** The id of the user's open ride (requested ... rating_pending), or null. */
    public synchronized String currentRideId(String userId) {
        Ride ride = openRide(userId);
        return ride == null ? null : ride.id;
    }

    /** requested, accepted, started, completed, rating_pending, rating_done or cancelled; null if unknown. */
    public synchronized String rideStatus(String rideId) {
        Ride ride = rides.get(rideId);
        return ride == null ? null : ride.status;
    }

    /** The rating stored for a ride ("" when skipped or not rated yet). */
    public synchronized String rideRating(String rideId) {
        Ride ride = rides.get(rideId);
        return ride == null ? null : ride.rating;
    }

    /** The device token sent at the user's last log in or registration (null after log out). */
    public synchronized String deviceTokenOf(String userId) {
        User user = users.get(userId);
        return user == null ? null : user.deviceToken;
    }

    /** URL of the last uploaded picture, or null. */
    public synchronized String lastUploadUrl() {
        return lastUpload == null ? null : url() + lastUpload;
    }

    /** Bytes of the last uploaded picture, or null. */
    public synchronized byte[] lastUploadBytes() {
        return lastUpload == null ? null : uploads.get(lastUpload).bytes.clone();
    }

    // ---- seed ----------------------------------------------------------------------------------

    private void load(String json) {
        seed = GSON.fromJson(json, Seed.class);
        LocalDateTime now = now();
        // "now+Nm" times of day 0 are squeezed (ahead and behind each by one factor) so that they
        // keep their order and stay within today whatever the time of day.
        long maxAhead = 1;
        long maxBehind = 1;
        for (Event e : seed.events) {
            for (String spec : new String[]{e.start, e.end}) {
                maxAhead = Math.max(maxAhead, relativeMinutes(spec));
                maxBehind = Math.max(maxBehind, -relativeMinutes(spec));
            }
        }
        LocalDateTime dayStart = now.toLocalDate().atStartOfDay();
        double secondsLeft = Duration.between(now, dayStart.plusDays(1).minusMinutes(1)).getSeconds();
        double secondsPast = Duration.between(dayStart, now).getSeconds();
        double aheadScale = Math.max(0, Math.min(1, secondsLeft / (maxAhead * 60.0)));
        double behindScale = Math.min(1, secondsPast / (maxBehind * 60.0));
        for (Event e : seed.events) {
            LocalDate day = now.toLocalDate().plusDays(e.day);
            e.startAt = seedTime(day, e.start, now, aheadScale, behindScale);
            e.endAt = seedTime(day, e.end, now, aheadScale, behindScale);
            events.put(e.id, e);
        }
        for (User u : seed.users) {
            u.activeFrom = now.toLocalDate().plusDays(u.activeFromDays);
            users.put(u.id, u);
        }
        for (Driver d : seed.drivers) drivers.put(d.id, d);
        for (Ride r : seed.rides) {                                        // finished rides
            Event e = events.get(r.eventId);
            LocalDate day = now.toLocalDate().plusDays(r.day);
            r.startedAt = seedTime(day, r.start, now, 1, 1);
            r.completedAt = seedTime(day, r.end, now, 1, 1);
            r.endLat = e.lat;
            r.endLng = e.lng;
            r.status = "rating_done";
            rides.put(r.id, r);
        }
    }

    private static long relativeMinutes(String spec) {
        Matcher m = RELATIVE.matcher(spec);
        return m.matches() ? Long.parseLong(m.group(1)) : 0;
    }

    private static LocalDateTime seedTime(LocalDate day, String spec, LocalDateTime now, double aheadScale, double behindScale) {
        if (RELATIVE.matcher(spec).matches()) {
            long minutes = relativeMinutes(spec);
            return now.plusSeconds(Math.round(minutes * 60 * (minutes > 0 ? aheadScale : behindScale)));
        }
        return day.atTime(LocalTime.parse(spec));
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (path.equals("/.ws") && "websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(realtime.newConnection(request.getHeader("Host")));
        }
        if (path.equals("/directions/json")) {
            // Only the origin and destination query parameters are read here. The real Directions
            // web service also takes parameters such as mode, waypoints and key, and refuses a
            // request without a valid key. This stub ignores all of those and answers any request.
            Map<String, Object> route = Directions.route(url.queryParameter("origin"), url.queryParameter("destination"), this::placeName);
            return json(route);
        }
        if (path.startsWith("/images/")) return generatedImage(path.substring("/images/".length()));
        if (path.startsWith("/uploads/")) return uploaded(path.substring(1));

        String call = path.substring(1);
        String contentType = request.getHeader("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            Map<String, Part> parts = multipart(request.getBody().readByteArray(), contentType);
            synchronized (this) {
                return json(call.equals("updateUserProfilePicture") ? uploadPicture(parts) : unknown(call));
            }
        }
        Map<String, String> form = form(request.getBody().readUtf8());
        synchronized (this) {
            return json(handle(call, form));
        }
    }

    private Map<String, Object> handle(String call, Map<String, String> f) {
        switch (call) {
            case "userLogin": return login(f);
            case "userRegister": return register(f);
            case "forgotPassword": return forgotPassword(f);
            case "changeUserPassword": return changePassword(f);
            case "editUserProfile": return editProfile(f);
            case "getUserProfile": return profile(f);
            case "userLogout": return logout(f);
            case "getAllCategories": return categories();
            case "eventsListings": return listing(f);
            case "getEventDetails": return eventDetails(f);
            case "driverCampaignFavUnfav": return favourite(f);
            case "favouriteCampaignListing": return favouriteListing(f);
            case "reportProblem": return reportProblem(f);
            case "getUsersNearDrivers": return nearDrivers(f);
            case "requestRide": return requestRide(f);
            case "userCurrentRide": return currentRide(f);
            case "cancelRideRequest": return cancelRide(f);
            case "submitRatings": return submitRating(f);
            default: return unknown(call);
        }
    }

    private static Map<String, Object> unknown(String call) {
        return fail("404", "Unknown call: " + call);
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(body));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Splits a multipart/form-data body into its parts by form name. */
    private static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return parts;
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headersStart = pos + delimiter.length + 2;                     // skip the CRLF after the delimiter
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                Part part = new Part();
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                part.fileName = file.find() ? file.group(1) : null;
                Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
                part.contentType = type.find() ? type.group(1).trim() : "application/octet-stream";
                part.bytes = Arrays.copyOfRange(body, headersEnd + 4, next - 2);   // content ends with CRLF
                parts.put(name.group(1), part);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** A small PNG in a colour derived from the name, for every seeded image URL. */
    private static MockResponse generatedImage(String name) {
        Color light = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        int[] colours = {light.getRGB(), light.darker().getRGB()};
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) img.setRGB(x, y, colours[(x / 12 + y / 12) % 2]);   // a checkerboard
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
    }

    private synchronized MockResponse uploaded(String key) {
        Part upload = uploads.get(key);
        if (upload == null) return new MockResponse().setResponseCode(404);
        return new MockResponse().setHeader("Content-Type", upload.contentType).setBody(new Buffer().write(upload.bytes));
    }

    // ---- replies -------------------------------------------------------------------------------

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static Map<String, Object> ok(String message) {
        return map("status", "true", "message", message, "code", "200");
    }

    private static Map<String, Object> fail(String code, String message) {
        return map("status", "false", "message", message, "code", code);
    }

    private static Map<String, Object> with(Map<String, Object> reply, String key, Object value) {
        reply.put(key, value);
        return reply;
    }

    /** The reply to any call naming a user id the server doesn't know: the app ends the session. */
    private static Map<String, Object> sessionExpired() {
        return fail("401", "Your session has expired. Please log in again.");
    }

    private static String v(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value.trim();
    }

    private String full(String path) {
        return path.isEmpty() ? "" : url() + path;
    }

    private LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    private static String num(double value) {
        return String.valueOf(value);
    }

    private Company company(String id) {
        for (Company c : seed.companies) {
            if (c.id.equals(id)) return c;
        }
        throw new IllegalStateException("seed has no company " + id);
    }

    private String bannerOf(String eventId) {
        for (Banner b : seed.banners) {
            if (b.eventId.equals(eventId)) return b.image;
        }
        return null;
    }

    private Map<String, Object> categories() {
        List<Object> list = new ArrayList<>();
        for (Category c : seed.categories) list.add(map("cat_id", c.id, "cc_name", c.name, "icon", full(c.icon)));
        return with(ok("Categories."), "data", list);
    }

    // ---- accounts ------------------------------------------------------------------------------

    private Map<String, Object> account(User u) {
        return map("user_id", u.id, "email", u.email, "image", full(u.picture));
    }

    private Map<String, Object> login(Map<String, String> f) {
        String email = v(f, "email");
        String password = f.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) return fail("400", "Please enter your email and password.");
        User u = byEmail(email);
        if (u == null) return fail("404", "No account is registered with this email.");
        if (!u.password.equals(password)) return fail("400", "The password is incorrect.");
        u.deviceToken = f.get("device_token");
        return with(ok("Logged in successfully."), "data", account(u));
    }

    private Map<String, Object> register(Map<String, String> f) {
        for (String key : new String[]{"firstname", "lastname", "email", "phone", "password"}) {
            if (v(f, key).isEmpty()) return fail("400", "Please fill in all the fields.");
        }
        String email = v(f, "email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("400", "Please enter a valid email.");
        if (byEmail(email) != null) return fail("409", "This email is already registered.");
        User u = new User();
        u.id = nextId(users.keySet());
        u.firstname = v(f, "firstname");
        u.lastname = v(f, "lastname");
        u.email = email;
        u.phone = v(f, "phone");
        u.password = f.get("password");
        u.picture = "";
        u.rating = "";
        u.activeFrom = now().toLocalDate();
        u.deviceToken = f.get("device_token");
        users.put(u.id, u);
        return with(ok("Registered successfully."), "data", account(u));
    }

    private static String nextId(Set<String> ids) {
        long max = 0;
        for (String id : ids) max = Math.max(max, Long.parseLong(id));
        return String.valueOf(max + 1);
    }

    private Map<String, Object> forgotPassword(Map<String, String> f) {
        User u = byEmail(v(f, "email"));
        if (u == null) return fail("404", "No account is registered with this email.");
        resetRequests.add(u.email);
        return ok("We have sent password reset instructions to " + u.email + ".");
    }

    private Map<String, Object> changePassword(Map<String, String> f) {
        User u = users.get(v(f, "user_id"));
        if (u == null) return sessionExpired();
        if (!u.password.equals(f.getOrDefault("old_password", ""))) return fail("400", "Your old password is incorrect.");
        String fresh = f.getOrDefault("new_password", "");
        if (fresh.isEmpty()) return fail("400", "Please enter a new password.");
        u.password = fresh;
        return ok("Password changed successfully.");
    }

    private Map<String, Object> editProfile(Map<String, String> f) {
        User u = users.get(v(f, "userId"));
        if (u == null) return sessionExpired();
        for (String key : new String[]{"firstname", "lastname", "email", "phone"}) {
            if (v(f, key).isEmpty()) return fail("400", "Please fill in all the fields.");
        }
        User other = byEmail(v(f, "email"));
        if (other != null && other != u) return fail("409", "This email is already registered.");
        u.firstname = v(f, "firstname");
        u.lastname = v(f, "lastname");
        u.email = v(f, "email");
        u.phone = v(f, "phone");
        return with(ok("Profile updated successfully."), "data", map("firstname", u.firstname, "lastname", u.lastname, "phone", u.phone));
    }

    private Map<String, Object> logout(Map<String, String> f) {
        User u = users.get(v(f, "user_id"));
        if (u == null) return sessionExpired();
        u.deviceToken = null;
        return ok("Logged out successfully.");
    }

    private Map<String, Object> uploadPicture(Map<String, Part> parts) {
        Part id = parts.get("user_id");
        User u = id == null ? null : users.get(new String(id.bytes, StandardCharsets.UTF_8).trim());
        if (u == null) return sessionExpired();
        Part picture = parts.get("profile_picture");
        if (picture == null || picture.bytes.length == 0) return fail("400", "Please choose a picture.");
        String name = picture.fileName == null ? "" : picture.fileName;
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : ".img";
        if (picture.contentType.contains("*")) picture.contentType = ext.equals(".png") ? "image/png" : "image/jpeg";
        String key = "uploads/user" + u.id + "_" + (uploads.size() + 1) + ext;
        uploads.put(key, picture);
        lastUpload = key;
        u.picture = key;
        return ok("Profile picture updated successfully.");
    }

    private Map<String, Object> profile(Map<String, String> f) {
        User u = users.get(v(f, "userId"));
        if (u == null) return sessionExpired();
        List<Ride> past = new ArrayList<>();
        for (Ride r : rides.values()) {
            if (r.userId.equals(u.id) && r.completedAt != null) past.add(r);
        }
        past.sort(Comparator.comparing((Ride r) -> r.startedAt).reversed());
        List<Object> pastRides = new ArrayList<>();
        for (Ride r : past) {
            Event e = events.get(r.eventId);
            Driver d = drivers.get(r.driverId);
            pastRides.add(map("title", e.title,
                    "company_name", company(e.companyId).name, "event_loaction", e.location,
                    "ride_date", r.startedAt.format(DATE), "ride_started_at", r.startedAt.format(TIME_SECONDS),
                    "picture", full(e.image), "ratings", r.rating.isEmpty() ? "0" : r.rating,
                    "driver_details", map("firstname", d.firstname, "lastname", d.lastname, "picture", full(d.picture)),
                    "source", map("latitude", num(r.startLat), "longitude", num(r.startLng)),
                    "end_city", map("latitude", num(r.endLat), "longitude", num(r.endLng))));
        }
        Map<String, Object> details = map("firstname", u.firstname, "lastname", u.lastname,
                "email", u.email, "phone", u.phone, "picture", full(u.picture), "rides", String.valueOf(past.size()),
                "ratings", u.rating, "active_from", u.activeFrom.format(DATE));
        return with(ok("Profile."), "data", map("user_details", details, "past_rides", pastRides));
    }

    // ---- events --------------------------------------------------------------------------------

    /** "0" not started, "1" running, "2" ended. */
    private String active(Event e) {
        LocalDateTime now = now();
        return now.isBefore(e.startAt) ? "0" : now.isBefore(e.endAt) ? "1" : "2";
    }

    private Map<String, Object> event(Event e, User u) {
        Company c = company(e.companyId);
        return map("event_id", e.id, "title", e.title, "description", e.description,
                "company_id", e.companyId, "company_name", c.name, "location", e.location,
                "event_latitude", num(e.lat), "event_longitude", num(e.lng),
                "start_date", e.startAt.format(DATE), "end_date", e.endAt.format(DATE),
                "start_time", e.startAt.format(TIME), "end_time", e.endAt.format(TIME),
                "event_active", active(e), "is_fav", String.valueOf(u.favourites.contains(e.id)),
                "image", full(e.image), "thumb_image", full(e.image));
    }

    private static boolean overlapsDay(Event e, LocalDate day) {
        return e.startAt.isBefore(day.plusDays(1).atStartOfDay()) && e.endAt.isAfter(day.atStartOfDay());
    }

    private Map<String, Object> listing(Map<String, String> f) {
        User u = users.get(v(f, "user_id"));
        if (u == null) return sessionExpired();
        String tab = v(f, "filter");
        if (!Arrays.asList("active", "today", "tomorrow", "upcoming").contains(tab)) {
            return fail("400", "Unknown filter: " + tab);
        }
        // narrowing: categories ("1,3"), then near me (radius around the sent point), or a city, or all
        Set<String> cats = new LinkedHashSet<>();
        for (String id : v(f, "category").split(",")) {
            if (!id.trim().isEmpty()) cats.add(id.trim());
        }
        double[] near = null;
        if (v(f, "event_near").equals("1")) {
            near = Directions.parseLatLng(v(f, "location_lat") + "," + v(f, "location_long"));
        }
        String city = v(f, "location_all").equalsIgnoreCase("all") ? "" : v(f, "pin_code");
        LocalDateTime now = now();
        LocalDate today = now.toLocalDate();
        List<Event> found = new ArrayList<>();
        List<Event> bannerEvents = new ArrayList<>();
        for (Event e : events.values()) {
            if (!cats.isEmpty() && !cats.contains(e.catId)) continue;
            if (near != null && Directions.distanceKm(near[0], near[1], e.lat, e.lng) > seed.eventRadiusKm) continue;
            if (near == null && !city.isEmpty() && !city.equalsIgnoreCase(e.city) && !city.equals(e.pinCode)) continue;
            if (bannerOf(e.id) != null && e.endAt.isAfter(now)) bannerEvents.add(e);
            boolean inTab;
            switch (tab) {
                case "active": inTab = !now.isBefore(e.startAt) && now.isBefore(e.endAt); break;
                case "today": inTab = overlapsDay(e, today); break;
                case "tomorrow": inTab = overlapsDay(e, today.plusDays(1)); break;
                default: inTab = e.startAt.toLocalDate().isAfter(today.plusDays(1)); break;
            }
            if (inTab) found.add(e);
        }
        found.sort(Comparator.comparing((Event e) -> e.startAt));
        int first = v(f, "load_more").matches("\\d{1,4}") ? Integer.parseInt(v(f, "load_more")) * PAGE : 0;
        List<Object> list = new ArrayList<>();
        for (Event e : found.subList(Math.min(first, found.size()), Math.min(first + PAGE, found.size()))) list.add(event(e, u));
        List<Object> bannerList = new ArrayList<>();
        for (Event e : bannerEvents) {
            bannerList.add(map("event_id", e.id, "event_name", e.title, "event_date", e.startAt.format(DATE),
                    "event_active", active(e), "large_img", full(bannerOf(e.id))));
        }
        return with(with(ok(found.isEmpty() ? "No events found." : found.size() + " events found."), "events", list), "banner", bannerList);
    }

    private Map<String, Object> eventDetails(Map<String, String> f) {
        User u = users.get(v(f, "user_id"));
        if (u == null) return sessionExpired();
        Event e = events.get(v(f, "eventId"));
        if (e == null) return fail("404", "This event was not found.");
        return with(ok("Event details."), "event_details", event(e, u));
    }

    /** is_fav "1" adds the event to the user's favourites, "0" removes it. */
    private Map<String, Object> favourite(Map<String, String> f) {
        User u = users.get(v(f, "user_id"));
        if (u == null) return sessionExpired();
        Event e = events.get(v(f, "campaign_id"));
        if (e == null) return fail("404", "This event was not found.");
        String flag = v(f, "is_fav");
        if (flag.equals("1")) {
            u.favourites.add(e.id);
            return ok("Added to your favourites.");
        }
        if (flag.equals("0")) {
            u.favourites.remove(e.id);
            return ok("Removed from your favourites.");
        }
        return fail("400", "is_fav must be 1 or 0.");
    }

    private Map<String, Object> favouriteListing(Map<String, String> f) {
        User u = users.get(v(f, "user_id"));
        if (u == null) return sessionExpired();
        List<Event> favs = new ArrayList<>();
        for (String id : u.favourites) {
            if (events.containsKey(id)) favs.add(events.get(id));
        }
        favs.sort(Comparator.comparing((Event e) -> e.startAt));
        List<Object> list = new ArrayList<>();
        for (Event e : favs) list.add(event(e, u));
        return with(ok(list.isEmpty() ? "No favourites yet." : list.size() + " favourites."), "events", list);
    }

    private Map<String, Object> reportProblem(Map<String, String> f) {
        User u = users.get(v(f, "user_id"));
        if (u == null) return sessionExpired();
        String text = v(f, "user_text");
        if (text.isEmpty()) return fail("400", "Please describe the problem.");
        reports.add(text);
        return ok("Thanks, your report has been received.");
    }

    // ---- rides ---------------------------------------------------------------------------------

    private Ride openRide(String userId) {
        Ride open = null;
        for (Ride r : rides.values()) {
            if (r.userId.equals(userId) && OPEN.contains(r.status)) open = r;
        }
        return open;
    }

    private Ride busyRide(String driverId) {
        for (Ride r : rides.values()) {
            if (driverId.equals(r.driverId) && (r.status.equals("accepted") || r.status.equals("started"))) return r;
        }
        return null;
    }

    private Ride ride(String rideId, String... allowed) {
        Ride ride = rides.get(rideId);
        if (ride == null) throw new IllegalArgumentException("no ride " + rideId);
        if (!Arrays.asList(allowed).contains(ride.status)) {
            throw new IllegalStateException("ride " + rideId + " is " + ride.status + ", expected " + Arrays.toString(allowed));
        }
        return ride;
    }

    /** Mirrors the ride into the realtime database: Request_Status/<ride id>/driver_lat_long: [lat, lng]. */
    private void publish(Ride ride) {
        String base = "Request_Status/" + ride.id;
        Driver d = ride.driverId == null ? null : drivers.get(ride.driverId);
        boolean driving = ride.status.equals("accepted") || ride.status.equals("started");
        realtime.set(base + "/driver_lat_long", d != null && driving ? Arrays.asList(d.lat, d.lng) : null);
    }

    private Map<String, Object> nearDrivers(Map<String, String> f) {
        double[] at = Directions.parseLatLng(v(f, "latitude") + "," + v(f, "longitude"));
        if (at == null) return fail("400", "Please send a valid latitude and longitude.");
        List<Driver> near = new ArrayList<>();
        for (Driver d : drivers.values()) {
            if (busyRide(d.id) == null && Directions.distanceKm(at[0], at[1], d.lat, d.lng) <= seed.driverRadiusKm) near.add(d);
        }
        near.sort(Comparator.comparingDouble((Driver d) -> Directions.distanceKm(at[0], at[1], d.lat, d.lng)));
        List<Object> list = new ArrayList<>();
        for (Driver d : near) {
            list.add(map("latitude", num(d.lat), "longitude", num(d.lng)));
        }
        return with(ok(list.isEmpty() ? "No drivers nearby." : list.size() + " drivers nearby."), "data", list);
    }

    private Map<String, Object> requestRide(Map<String, String> f) {
        User u = users.get(v(f, "user_id"));
        if (u == null) return sessionExpired();
        if (openRide(u.id) != null) return fail("808", "You already have a ride in progress.");
        Event e = events.get(v(f, "event_id"));
        if (e == null) return fail("404", "This event was not found.");
        if (!active(e).equals("1")) {
            return fail("400", active(e).equals("2") ? "This event has ended." : "Pickups open when the event starts.");
        }
        double[] pickup = Directions.parseLatLng(v(f, "start_latitude") + "," + v(f, "start_longitude"));
        if (pickup == null) return fail("400", "Please select your pickup location.");
        double[] dest = Directions.parseLatLng(v(f, "end_latitude") + "," + v(f, "end_longitude"));
        Ride r = new Ride();
        r.id = nextId(rides.keySet());
        r.userId = u.id;
        r.eventId = e.id;
        r.startLat = pickup[0];
        r.startLng = pickup[1];
        r.endLat = dest == null ? e.lat : dest[0];
        r.endLng = dest == null ? e.lng : dest[1];
        r.status = "requested";
        rides.put(r.id, r);
        publish(r);
        return with(ok("Your ride has been requested. Looking for a driver."), "ride_id", r.id);
    }

    /**
     * The user's open ride with its type. A completed ride is reported as "completed" once, then as
     * "rating_pending" until rated. No open ride: status "false", code "404".
     */
    private Map<String, Object> currentRide(Map<String, String> f) {
        User u = users.get(v(f, "user_id"));
        if (u == null) return sessionExpired();
        Ride r = openRide(u.id);
        if (r == null) return fail("404", "You have no ride in progress.");
        Event e = events.get(r.eventId);
        Company c = company(e.companyId);
        Map<String, Object> data = map("ride_id", r.id, "type", r.status,
                "event_details", map("event_id", e.id, "title", e.title,
                        "company_name", c.name, "company_logo", full(c.logo), "location", e.location,
                        "event_latitude", num(e.lat), "event_longitude", num(e.lng)),
                "rider_details", map("current_lat", num(r.startLat), "current_long", num(r.startLng)));
        if (r.driverId != null) {
            Driver d = drivers.get(r.driverId);
            data.put("driver_details", map("user_id", d.id, "firstname", d.firstname, "lastname", d.lastname,
                    "phone", d.phone, "picture", full(d.picture), "driver_rating", driverRating(d),
                    "driver_lat_long", map("start_latitude", num(r.driverStartLat), "start_longitude", num(r.driverStartLng)),
                    "vehicle_details", map("vehicle_type", d.vehicleType, "vehicle_model", d.vehicleModel,
                            "vehicle_no", d.vehicleNo)));
        }
        if (r.status.equals("completed")) r.status = "rating_pending";   // the rider has now been told
        return with(ok("Current ride."), "data", data);
    }

    private static String driverRating(Driver d) {
        if (d.ratings.isEmpty()) return "";
        double sum = 0;
        for (double r : d.ratings) sum += r;
        return String.format(Locale.US, "%.1f", sum / d.ratings.size());
    }

    /** 406: a driver has accepted; 407: started or finished; 408: no such ride or already cancelled. */
    private Map<String, Object> cancelRide(Map<String, String> f) {
        Ride r = rides.get(v(f, "ride_id"));
        if (r == null || r.status.equals("cancelled")) return fail("408", "This ride request no longer exists.");
        switch (r.status) {
            case "requested":
                r.status = "cancelled";
                publish(r);
                return ok("Your ride request has been cancelled.");
            case "accepted":
                return fail("406", "A driver has accepted this ride, so it can no longer be cancelled.");
            case "started":
                return fail("407", "This ride has already started, so it can no longer be cancelled.");
            default:
                return fail("407", "This ride is completed already.");
        }
    }

    /** is_rated "true" stores the rating (0..5) for the driver; "false" skips it. Either way the ride ends. */
    private Map<String, Object> submitRating(Map<String, String> f) {
        User u = users.get(v(f, "user_id"));
        if (u == null) return sessionExpired();
        Ride r = rides.get(v(f, "ride_id"));
        if (r == null || !r.userId.equals(u.id)) return fail("408", "This ride was not found.");
        if (!r.status.equals("completed") && !r.status.equals("rating_pending")) {
            return fail("400", r.status.equals("rating_done") ? "This ride has been rated already." : "This ride has not finished yet.");
        }
        if (!v(f, "driver_id").equals(r.driverId)) return fail("400", "This driver did not drive this ride.");
        boolean rated = v(f, "is_rated").equalsIgnoreCase("true");
        if (rated) {
            double value;
            try {
                value = Double.parseDouble(v(f, "rating"));
            } catch (NumberFormatException e) {
                return fail("400", "Please choose a rating.");
            }
            if (value < 0 || value > 5) return fail("400", "A rating must be between 0 and 5.");
            drivers.get(r.driverId).ratings.add(value);
            r.rating = value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
        }
        r.status = "rating_done";
        publish(r);
        return ok(rated ? "Thank you for your feedback." : "Rating skipped.");
    }

    /** Names a point for the directions' addresses: the nearest known place or event within 1 km, else the coordinates. */
    private synchronized String placeName(double lat, double lng) {
        String best = null;
        double bestKm = 1.0;
        for (Place p : seed.places) {
            double km = Directions.distanceKm(lat, lng, p.lat, p.lng);
            if (km <= bestKm) {
                bestKm = km;
                best = p.name;
            }
        }
        for (Event e : events.values()) {
            double km = Directions.distanceKm(lat, lng, e.lat, e.lng);
            if (km <= bestKm) {
                bestKm = km;
                best = e.location;
            }
        }
        return best != null ? best : String.format(Locale.US, "%.5f, %.5f", lat, lng);
    }
}
