/*
 * Robolectric tests of the rider's profile area, run against the backend held by the base class.
 * They cover the details and past rides the profile loads, rebinding a row of the past-rides
 * adapter, the empty and offline states, changing the profile picture from the gallery or the
 * camera, reporting a problem, and one past ride drawn on a map. Most tests call logIn and then
 * openProfile, which waits until the user's name has arrived. They then read views, started
 * intents, toasts and what the backend recorded. The picture tests replace APIClient's cached
 * Retrofit through reflection so that upload callbacks land on the main looper the tests advance.
 */
package com.dorterix.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dorterix.adapters.PastRidesAdapter;
import com.dorterix.base.BaseActivity;
import com.dorterix.response.ProfileResponse;
import com.dorterix.retrofit.APIClient;
import com.dorterix.stub.StubBackend;
import com.dorterix.utils.Global;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Native graphics gives real Bitmap pixels, JPEG compression and BitmapFactory decoding.
 * picture(), the camera shot and assertSquarePicture all depend on these.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestBase {

    /**
     * Toast text that both successful upload paths wait for after the server accepts the picture.
     */
    private static final String UPLOADED = "Profile picture updated successfully.";
    /**
     * With these granted up front, a tap on the picture goes straight to the photo dialog, which
     * the refused-upload test relies on because it never replays a permission result.
     */
    private static final String[] PICTURE_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void profileShowsUserDetailsAndPastRides() {
        logIn();
        ProfileActivity profile = openProfile();
        View screen = profile.getWindow().getDecorView();

        assertEquals("Riya Sharma", text(screen, R.id.txtUserName));
        assertEquals("9876500001", text(screen, R.id.txtPhone));
        assertEquals(RIDER_EMAIL, text(screen, R.id.txtEmail));
        assertEquals("1", text(screen, R.id.txtRideNumber));
        assertEquals("4.6", text(screen, R.id.txtRatingNumber));
        // The expected month-and-year is computed from today, so the test passes on any date as
        // long as the backend dates this user 240 days back.
        assertEquals(LocalDate.now().minusDays(240).format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH)),
                text(screen, R.id.txtActiveSince));

        // onlyRow also asserts that the list holds exactly one ride, so a second past ride fails
        // here rather than below.
        View row = onlyRow(profile.findViewById(R.id.recyclerView));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.txtViewAllPastRides).getVisibility());
        assertEquals("Cricket League Opener", text(row, R.id.txtRideName));
        assertEquals("Green Field Sports", text(row, R.id.txtUserName));
        assertEquals(threeDaysAgo(), text(row, R.id.txtDate));
        assertEquals("05:20 PM", text(row, R.id.txtTime));

        // The tap must start PastRideActivity with showType "showSpecific" and the row's adapter
        // position as a string extra: "0" for the first row.
        assertTrue(row.findViewById(R.id.rlPastRide).performClick());
        Intent detail = shadowOf(profile).getNextStartedActivity();
        assertEquals(PastRideActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("showSpecific", detail.getStringExtra("showType"));
        assertEquals("0", detail.getStringExtra("position"));
    }

    @Test
    public void aPastRideRowBoundAgainShowsNoDateTimeOrPictureOfTheRideBefore() {
        logIn();
        ProfileActivity profile = openProfile();
        // A ride whose date, start time and picture are empty strings, parsed with Gson the way
        // the app's responses are.
        ProfileResponse.Past_rides blank = new Gson().fromJson(
                "{\"title\":\"Later ride\",\"ride_date\":\"\",\"ride_started_at\":\"\",\"picture\":\"\"}", ProfileResponse.Past_rides.class);
        // The adapter is built by hand over the loaded first ride plus the blank one, so a single
        // holder can be bound to both positions, as happens when RecyclerView recycles a row.
        PastRidesAdapter adapter = new PastRidesAdapter(profile, new ProfileResponse.Past_rides[]{profile.past_rides[0], blank}, "viewAll");
        PastRidesAdapter.ItemViewHolder holder = adapter.onCreateViewHolder(profile.findViewById(R.id.recyclerView), 0);
        ImageView picture = holder.itemView.findViewById(R.id.imgRide);
        adapter.onBindViewHolder(holder, 0);
        // The first ride's picture loads asynchronously. Waiting until it is set makes the later
        // null check prove that rebinding cleared it.
        waitFor("the ride's picture", () -> picture.getDrawable() != null);

        adapter.onBindViewHolder(holder, 1);
        assertEquals("Later ride", text(holder.itemView, R.id.txtRideName));
        assertEquals("", text(holder.itemView, R.id.txtDate));
        assertEquals("", text(holder.itemView, R.id.txtTime));
        // Lets any still-pending load for the earlier ride finish, so a late delivery into the
        // recycled view would show up as a non-null drawable.
        idle();
        assertNull(picture.getDrawable());
    }

    @Test
    public void profileWithoutRidesOrRatingAndOffline() {
        logIn();
        // Switching the id after logIn makes the profile request load user 102, who is expected to
        // have no rides and no rating.
        session().setUserId("102");
        ProfileActivity profile = openProfile();
        View screen = profile.getWindow().getDecorView();

        assertEquals("Sam Fernandes", text(screen, R.id.txtUserName));
        assertEquals("0", text(screen, R.id.txtRideNumber));
        // "N/A" is the expected rating text when the user has no rating, while the ride count
        // shows "0".
        assertEquals("N/A", text(screen, R.id.txtRatingNumber));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.txtNoPastRides).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.txtViewAllPastRides).getVisibility());
        ImageView picture = profile.findViewById(R.id.imgUser);
        // Even with no rides, the image view must get a drawable from the picture the server holds
        // for this user.
        waitFor("the server picture", () -> picture.getDrawable() != null);

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With no active network, the next open takes the offline path: an internet-error toast,
        // the no-internet panel shown and the scroll content hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Plain open rather than openProfile, because the name never arrives offline and
        // openProfile's wait would never end.
        ProfileActivity offline = open(ProfileActivity.class);
        assertEquals(app.getString(R.string.api_error_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.rlNoInternet).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.scrollView).getVisibility());
    }

    @Test
    public void profileListsTenRidesAndViewAllListsEvery() throws IOException {
        // Reads the default seed as JSON and appends 11 deep copies of its first ride. The copies
        // have ids 502 to 512 and day values from -4 down to -14, so the rider has 12 rides in
        // all.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StubBackend.DEFAULT_SEED)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray rides = seed.getAsJsonArray("rides");
        for (int i = 1; i <= 11; i++) {
            JsonObject ride = rides.get(0).getAsJsonObject().deepCopy();
            ride.addProperty("id", String.valueOf(501 + i));
            ride.addProperty("day", -3 - i);
            rides.add(ride);
        }
        // StubBackend.start takes a path, so the edited seed goes through a temp file. The file is
        // deleted as soon as start returns, so start must have read it by then.
        Path seedFile = Files.createTempFile("seed", ".json");
        Files.write(seedFile, seed.toString().getBytes(StandardCharsets.UTF_8));
        // The base class's backend is replaced here, so Global's base and directions URLs must be
        // pointed at the new one before logIn sends any request.
        backend.shutdown();
        backend = StubBackend.start(seedFile, Clock.systemDefaultZone());
        Files.delete(seedFile);
        Global.baseUrl = backend.url();
        Global.directionsUrl = backend.url() + "directions/";
        logIn();

        ProfileActivity profile = openProfile();
        // All 12 rides are counted, but the profile's list is capped at 10 rows while the View All
        // screen lists all 12.
        assertEquals("12", text(profile.getWindow().getDecorView(), R.id.txtRideNumber));
        assertEquals(10, ((RecyclerView) profile.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        click(profile, R.id.txtViewAllPastRides);
        Activity all = openNext(profile, ViewAllPastRidesActivity.class);
        assertEquals(12, ((RecyclerView) all.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void galleryPictureIsCroppedSquareShownAndUploaded() throws ReflectiveOperationException {
        // The stored picture is 300×200, so it is not square; that is what makes the square check
        // on the uploaded bytes meaningful.
        Uri galleryPicture = saveToGallery(picture(300, 200));
        // Runs before the profile opens, so the upload later sent through APIClient uses the
        // Retrofit whose callbacks are posted to the main looper.
        callBackOnMainThread();
        logIn();
        ProfileActivity profile = openProfile();
        assertNull(((ImageView) profile.findViewById(R.id.imgUser)).getDrawable());

        click(profile, R.id.rlUserImg);
        // Robolectric only records the permission request. The test grants the permissions in the
        // shadow app and calls onRequestPermissionsResult itself, with one grant per requested
        // permission.
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        assertEquals(BaseActivity.PERMISSIONS_REQUEST_CODE, request.requestCode);
        shadowOf(app).grantPermissions(PICTURE_PERMISSIONS);
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                granted(request.requestedPermissions.length));

        chooseInPhotoDialog("Choose from Gallery");
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The gallery picker is answered with RESULT_OK and the stored picture's content URI as
        // the result data.
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(galleryPicture));

        waitForToast(UPLOADED);
        assertSquarePicture(backend.lastUploadBytes());
        // The upload goes under uploads/ with a name starting with user101_, the id of the
        // logged-in rider.
        assertTrue(backend.lastUploadUrl().startsWith(backend.url() + "uploads/user101_"));
        // The new picture is displayed through Universal Image Loader's rounded displayer, not set
        // as a plain bitmap.
        assertTrue(((ImageView) profile.findViewById(R.id.imgUser)).getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        assertTrue(session().getUserImage().startsWith("file://"));
    }

    @Test
    public void refusedPictureUploadShowsTheFailure() throws Exception {
        Uri galleryPicture = saveToGallery(picture(300, 200));
        shadowOf(app).grantPermissions(PICTURE_PERMISSIONS);
        logIn();
        ProfileActivity profile = openProfile();
        // The local server answers the next two requests in order: an HTTP 500 first, then a body
        // with status "false" and a message. Each reply is expected to surface as its own toast.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"status\":\"false\",\"message\":\"Please choose a picture.\",\"code\":\"400\"}"));
        server.start();
        // Global.baseUrl must point at the server before callBackOnMainThread, which builds its
        // Retrofit against that URL.
        Global.baseUrl = server.url("/").toString();
        callBackOnMainThread();

        // an error page, then a refusal: each is shown, and the picture is not stored as the user's
        for (String failure : new String[]{"Something went wrong.", "Please choose a picture."}) {
            click(profile, R.id.rlUserImg);
            chooseInPhotoDialog("Choose from Gallery");
            // Each round answers the newly started picker with the same gallery picture, so only
            // the server's reply differs between rounds.
            shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(galleryPicture));
            waitForToast(failure);
        }
        // Neither failure may store the picture, so the session image stays empty, as it was after
        // logIn.
        assertEquals("", session().getUserImage());
        // Shutting the server down leaves Global.baseUrl and APIClient still pointing at it;
        // nothing later in this test sends a request.
        server.shutdown();
    }

    @Test
    public void pictureByCameraCancelAndDeniedPermissions() throws Exception {
        callBackOnMainThread();
        logIn();
        ProfileActivity profile = openProfile();

        // denied with "don't ask again": the permanent message, OK opens the app's settings
        click(profile, R.id.rlUserImg);
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        // All three permissions are denied. The resulting dialog is an androidx AlertDialog, so it
        // is fetched through ShadowDialog and cast, not taken from ShadowAlertDialog.
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        androidx.appcompat.app.AlertDialog denied = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permanentlyDeniedMessage), text(denied.getWindow().getDecorView(), android.R.id.message));
        // idle lets the positive button's work run before the test checks for the settings intent.
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(profile).getNextStartedActivity().getAction());

        // granted: the gallery picker is cancelled, then a camera shot is cropped and uploaded
        shadowOf(app).grantPermissions(PICTURE_PERMISSIONS);
        click(profile, R.id.rlUserImg);
        chooseInPhotoDialog("Choose from Gallery");
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        // A cancelled pick returns no data and must only show the "cancelled" toast. The null
        // lastUploadBytes check below also proves that neither the cancel nor the denial uploaded
        // anything.
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancelled", ShadowToast.getTextOfLatestToast());

        click(profile, R.id.rlUserImg);
        chooseInPhotoDialog("Take Photo");
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent carries the file the app wants the shot written to. The test writes a
        // 240×320 JPEG at quality 90 there itself, in place of a camera.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            picture(240, 320).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertNull(backend.lastUploadBytes());
        // RESULT_OK comes with null data, so the app must read the shot from the EXTRA_OUTPUT file
        // it chose, crop it square and upload it.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);

        waitForToast(UPLOADED);
        assertSquarePicture(backend.lastUploadBytes());
    }

    @Test
    public void reportAProblem() {
        logIn();
        ProfileActivity profile = openProfile();
        click(profile, R.id.rlReportProblem);
        Activity report = openNext(profile, ReportAProblemActivity.class);

        // Whitespace-only text counts as empty: the report_problem_empty snackbar appears and the
        // backend records no report.
        type(report, R.id.etProblem, "   ");
        click(report, R.id.rlSubmit);
        idle();
        assertEquals(app.getString(R.string.report_problem_empty),
                text(report.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
        assertTrue(backend.reports().isEmpty());

        // Leading and trailing spaces are trimmed before sending. The field is cleared after the
        // thank-you toast.
        type(report, R.id.etProblem, "  The driver waited at the wrong gate.  ");
        click(report, R.id.rlSubmit);
        waitForToast("Thanks for reporting. Your feedback is important for RIZE team.");
        assertEquals(List.of("The driver waited at the wrong gate."), backend.reports());
        assertEquals("", text(report.getWindow().getDecorView(), R.id.etProblem));
    }

    @Test
    public void allPastRidesAndOneRideOnTheMap() {
        logIn();
        ProfileActivity profile = openProfile();
        click(profile, R.id.txtViewAllPastRides);
        Activity all = openNext(profile, ViewAllPastRidesActivity.class);
        View row = onlyRow(all.findViewById(R.id.recyclerView));
        assertEquals("Cricket League Opener", text(row, R.id.txtRideName));

        // A tap on the single row of the View All list opens PastRideActivity for that ride.
        assertTrue(row.findViewById(R.id.rlPastRide).performClick());
        Activity ride = openNext(all, PastRideActivity.class);
        View screen = ride.getWindow().getDecorView();
        assertEquals("Arjun Mehta", text(screen, R.id.txtName));
        assertEquals("Cricket League Opener", text(screen, R.id.txtLocationName));
        assertEquals("Chinnaswamy Stadium, Bengaluru", text(screen, R.id.txtLocName));
        assertEquals(threeDaysAgo(), text(screen, R.id.txtDate));
        assertEquals("05:20 PM", text(screen, R.id.txtTime1));
        // The driver's rating bar must show 4 stars, within 0.01.
        assertEquals(4f, ((RatingBar) ride.findViewById(R.id.ratingBar)).getRating(), 0.01f);

        // The map is read synchronously through the MapFragment so markers, polylines and camera
        // can be inspected.
        GoogleMap map = ((MapFragment) ride.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // The route polyline arrives only after a directions request, so the test waits until
        // exactly one polyline exists.
        waitFor("the route", () -> map.getPolylines().size() == 1);
        // Expected pickup and drop coordinates. Markers, route ends and camera target are all
        // compared within 1e-4 degrees.
        LatLng start = new LatLng(12.9756, 77.605);
        LatLng end = new LatLng(12.9788, 77.5996);
        assertEquals(2, map.getMarkers().size());
        assertNear(start, map.getMarkers().get(0).getPosition());
        assertNear(end, map.getMarkers().get(1).getPosition());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertNear(start, route.get(0));
        assertNear(end, route.get(route.size() - 1));
        // The camera must centre on the midpoint: (12.9756 + 12.9788) / 2 = 12.9772 and (77.605 +
        // 77.5996) / 2 = 77.6023.
        assertNear(new LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2),
                map.getCameraPosition().target);
        // The distance must be whole metres followed by " m". The failure message shows the actual
        // text.
        assertTrue(text(screen, R.id.txtDistance), text(screen, R.id.txtDistance).matches("\\d+ m"));
        assertEquals("1 min", text(screen, R.id.txtTotalTime));
        assertEquals("MG Road, Bengaluru", text(screen, R.id.txtLocation));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private ProfileActivity openProfile() {
        // The profile loads asynchronously, and a non-empty user name is taken as the sign that it
        // arrived. Tests that expect the load to fail, like the offline one, cannot use this
        // helper.
        ProfileActivity profile = open(ProfileActivity.class);
        waitFor("the profile", () -> text(profile.getWindow().getDecorView(), R.id.txtUserName).length() > 0);
        return profile;
    }

    /**
     * One PERMISSION_GRANTED per requested permission, sized to the request's array. A count of 0
     * gives an empty array.
     */
    private static int[] granted(int count) {
        int[] results = new int[count];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        return results;
    }

    /**
     * Takes the latest framework AlertDialog, checks its title and clicks the first item whose
     * text equals choice. idle then runs what the click posted. A choice that matches no item ends
     * in an AssertionError naming it.
     */
    private void chooseInPhotoDialog(String choice) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add Photo!", shadowOf(dialog).getTitle().toString());
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(choice)) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + choice);
    }

    /**
     * Waits until the list has laid out at least one child, checks that its adapter is a
     * PastRidesAdapter holding exactly one item, and returns the first child view.
     */
    private View onlyRow(RecyclerView list) {
        waitFor("the past rides list", () -> list.getChildCount() > 0);
        assertTrue(list.getAdapter() instanceof PastRidesAdapter);
        assertEquals(1, list.getAdapter().getItemCount());
        return list.getChildAt(0);
    }

    /**
     * Today minus 3 days in English as abbreviated month, two-digit day and year. Rows and the
     * past-ride screen are expected to show dates in this format.
     */
    private static String threeDaysAgo() {
        return LocalDate.now().minusDays(3).format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH));
    }

    /**
     * 1e-4 degrees of latitude is roughly 11 metres, so small rounding in decoded route points
     * still passes.
     */
    private static void assertNear(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-4);
        assertEquals(expected.longitude, actual.longitude, 1e-4);
    }

    /**
     * Fails with a message when nothing was uploaded or the bytes don't decode as an image. An
     * uncropped 300×200 upload would fail the equal-sides check.
     */
    private static void assertSquarePicture(byte[] bytes) {
        assertNotNull("nothing uploaded", bytes);
        Bitmap uploaded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull("not a picture", uploaded);
        assertEquals(uploaded.getWidth(), uploaded.getHeight());
    }

    /** A picture that is not square: red left half, blue right half. */
    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // x < width / 2 splits the columns: for width 300, columns 0–149 are red and
                // 150–299 blue.
                bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
            }
        }
        return bitmap;
    }

    /** Puts a picture in the device's gallery (Robolectric's media provider). */
    private Uri saveToGallery(Bitmap bitmap) {
        // insertImage returns the new item's URI as a string, which is parsed back into the Uri
        // handed to the picker's result.
        return Uri.parse(MediaStore.Images.Media.insertImage(app.getContentResolver(), bitmap, "gallery", null));
    }

    /**
     * On a device Retrofit calls back on the main thread; on the JVM (no "Dalvik" VM name) it would
     * call back on OkHttp's thread, so the upload's Call gets the client with the device's executor.
     */
    private void callBackOnMainThread() throws ReflectiveOperationException {
        // Built against the current Global.baseUrl, so callers must set that URL first, as the
        // refused-upload test does.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Global.baseUrl)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // Both fields are static, so set takes a null target. The base URL field is stored
        // alongside the client with the same Global.baseUrl it was built with.
        Field client = APIClient.class.getDeclaredField("retrofit");
        Field clientUrl = APIClient.class.getDeclaredField("retrofitBaseUrl");
        client.setAccessible(true);
        clientUrl.setAccessible(true);
        client.set(null, retrofit);
        clientUrl.set(null, Global.baseUrl);
    }
}
