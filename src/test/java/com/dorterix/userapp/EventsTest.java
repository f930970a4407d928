/*
 * Drives the home screen, event details, the filter and category screens against the stub backend,
 * and checks what they show and what they send. Most tests log in and open home through openHome,
 * which waits until the tabs hold rows. They then read rows by laying out each tab's RecyclerView
 * and matching titles. A shadow Geocoder names a city from latitude, so the filter's city matches
 * the seed. For everyTabSendsTheAppliedFilter, a MockWebServer sits between the app and the
 * backend, forwards every request and records each listings request's filter fields, keyed by tab.
 */
package com.dorterix.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorterix.adapters.CategoriesAdapter;
import com.dorterix.fragments.ActiveFragment;
import com.dorterix.fragments.FavFragments;
import com.dorterix.fragments.TodayFragment;
import com.dorterix.fragments.TomorrowFragment;
import com.dorterix.fragments.UpcomingFragment;
import com.dorterix.models.FilterModel;
import com.dorterix.utils.Global;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Home tabs, favourites, event details, the filter and a pickup requested from the details screen.
 */
@Config(shadows = EventsTest.GeocoderAtSeedPlaces.class)
public class EventsTest extends AppTestBase {

    /**
     * Titles as the seed serves them. The tests expect Jazz to be running now, Jazz and the food
     * market today, the cup final and the concert tomorrow, and the expo later, with the cup final
     * as the rider's only favourite at the start.
     */
    private static final String JAZZ = "Open Air Jazz Evening";
    private static final String FOOD = "Street Food Night Market";
    private static final String FOOTBALL = "City Football Cup Final";
    private static final String PALACE = "Palace Lights Concert";
    private static final String EXPO = "Makers and Startups Expo";

    /**
     * Set only by recordListingRequests; stopRecorder shuts it down when present and leaves it
     * alone otherwise.
     */
    private MockWebServer proxy;

    @Test
    public void homeTabsShowTheirEventsAndBannersAndPullToRefreshRefetches() throws Exception {
        logIn();
        HomeListingActivity home = openHome();

        // Tabs follow the backend clock fixed at noon, so Jazz counts both as running now and as
        // today.
        assertEquals(Arrays.asList(JAZZ), titles(tab(home, ActiveFragment.class)));
        assertEquals(Arrays.asList(JAZZ, FOOD), titles(tab(home, TodayFragment.class)));
        assertEquals(Arrays.asList(FOOTBALL, PALACE), titles(tab(home, TomorrowFragment.class)));
        assertEquals(Arrays.asList(EXPO), titles(tab(home, UpcomingFragment.class)));
        assertEquals(Arrays.asList(FOOTBALL), titles(tab(home, FavFragments.class)));
        // The active tab's banner pages are not limited to running events: they show the cup final
        // and the expo as well as Jazz.
        assertEquals(Arrays.asList(JAZZ, FOOTBALL, EXPO), banners(tab(home, ActiveFragment.class)));

        // meanwhile the rider favourites the expo on another device
        favouriteOnServer("5");
        // The list only changes after a refresh. Pulling the favourites tab brings in the expo,
        // and pulling the upcoming tab turns its heart on.
        pullToRefresh(tab(home, FavFragments.class));
        waitForTitles(tab(home, FavFragments.class), FOOTBALL, EXPO);
        pullToRefresh(tab(home, UpcomingFragment.class));
        waitFor("the expo's heart", () -> isLiked(row(tab(home, UpcomingFragment.class), EXPO)));
    }

    @Test
    public void closingHomeReleasesTheTabsReceiversAndStopsTheirBanners() {
        logIn();
        // Built by hand so the test keeps the controller and can drive the lifecycle through to
        // destroy.
        ActivityController<HomeListingActivity> controller = Robolectric.buildActivity(HomeListingActivity.class).setup();
        HomeListingActivity home = controller.get();
        List<Class<? extends Fragment>> sliding = Arrays.asList(ActiveFragment.class, TodayFragment.class, TomorrowFragment.class, UpcomingFragment.class);
        // Listeners go on only after every sliding pager has its adapter, so the count below
        // covers pagers that were actually running.
        waitFor("every tab's banners", () -> sliding.stream().allMatch(type -> pagerOf(tab(home, type)).getAdapter() != null));
        waitForTitles(tab(home, FavFragments.class), FOOTBALL);
        // One-element array so the anonymous listeners can increment it; it counts page changes
        // across all four pagers after home is destroyed.
        int[] moves = {0};
        for (Class<? extends Fragment> type : sliding) {
            pagerOf(tab(home, type)).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    moves[0]++;
                }
            });
        }

        controller.pause().stop().destroy();
        // Any banner auto-advance still scheduled after destroy would run during this 2.5 s of
        // looper draining and raise moves.
        long end = System.currentTimeMillis() + 2500;
        waitFor("two banner ticks", () -> System.currentTimeMillis() > end);
        assertEquals(0, moves[0]);
        // None of these three broadcast actions may keep a receiver once home and its tabs are
        // destroyed.
        for (String action : new String[]{"favEvent", "applyFilter", "eventData"}) {
            assertEquals(action, Collections.emptyList(), shadowOf(app).getReceiversForIntent(new Intent(action)));
        }
    }

    @Test
    public void favouriteFromAListAndUnfavouriteFromTheDetailsScreen() {
        logIn();
        HomeListingActivity home = openHome();

        View palace = row(tab(home, TomorrowFragment.class), PALACE);
        assertFalse(isLiked(palace));
        // The heart on the tomorrow row sends the favourite, so the server then holds events 3 and
        // 4. The favourites tab picks up the concert without a refresh.
        assertTrue(palace.findViewById(R.id.imgFav).performClick());
        waitFor("the favourite on the server", () -> backend.favouritesOf(RIDER_ID).equals(Arrays.asList("3", "4")));
        assertTrue(isLiked(row(tab(home, TomorrowFragment.class), PALACE)));
        assertEquals(Arrays.asList(FOOTBALL, PALACE), titles(tab(home, FavFragments.class)));

        assertTrue(row(tab(home, FavFragments.class), FOOTBALL).findViewById(R.id.rlMain).performClick());
        // The details heart becomes visible only once the details load, hence the visibility wait
        // before reading its drawable.
        EventDetailsActivity details = (EventDetailsActivity) openNext(home, EventDetailsActivity.class);
        waitFor("the event's details", () -> details.findViewById(R.id.imgFav).getVisibility() == View.VISIBLE);
        ImageView heart = details.findViewById(R.id.imgFav);
        assertEquals(R.drawable.ic_like, shadowOf(heart.getDrawable()).getCreatedFromResId());
        click(details, R.id.imgFav);
        // Unfavouriting on details removes event 3 on the server and, without any refresh, from
        // the favourites tab and from the tomorrow row's heart.
        waitFor("the unfavourite on the server", () -> backend.favouritesOf(RIDER_ID).equals(Arrays.asList("4")));
        assertEquals(R.drawable.ic_unlike, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList(PALACE), titles(tab(home, FavFragments.class)));
        assertFalse(isLiked(row(tab(home, TomorrowFragment.class), FOOTBALL)));
    }

    @Test
    public void anEventOpensItsDetailsFromTheServer() {
        logIn();
        HomeListingActivity home = openHome();

        assertTrue(row(tab(home, TomorrowFragment.class), FOOTBALL).findViewById(R.id.rlMain).performClick());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The row passes the event id, "0" for an event not yet running, and its tab name as the
        // source.
        assertEquals("3", next.getStringExtra("eventId"));
        assertEquals("0", next.getStringExtra("event_active"));
        assertEquals("tomorrow", next.getStringExtra("fromClass"));

        EventDetailsActivity details = open(EventDetailsActivity.class, next);
        waitFor("the event's details", () -> text(details.getWindow().getDecorView(), R.id.txtRallyName).equals(FOOTBALL));
        View screen = details.getWindow().getDecorView();
        // The event runs tomorrow, so both ends of the date range are that day in English MMM dd,
        // yyyy form.
        String day = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH));
        assertEquals("Green Field Sports", text(screen, R.id.txtVenueName));
        assertEquals("Kanteerava Stadium, Bengaluru", text(screen, R.id.txtLocation));
        assertEquals(day + " - " + day, text(screen, R.id.txtDate));
        assertEquals("04:00 PM - 07:00 PM", text(screen, R.id.txtTime));
        assertEquals("The final of the inter-club football cup. Gates open an hour before kick-off.", text(screen, R.id.txtDesc));
        // An event that has not started shows its start time in place of the request label, and
        // its request button is disabled.
        assertEquals("Starts at: 04:00 PM", text(screen, R.id.txtRequest));
        assertFalse(screen.findViewById(R.id.rlRequest).isEnabled());
    }

    @Test
    public void pickupFromTheDetailsScreenTakesThatEventsDestination() {
        logIn();
        // Location is granted and set before home opens, so the pickup flow has a position to
        // start from.
        placePhoneAt(12.9756, 77.6050);
        HomeListingActivity home = openHome();

        assertTrue(row(tab(home, ActiveFragment.class), JAZZ).findViewById(R.id.rlMain).performClick());
        EventDetailsActivity details = (EventDetailsActivity) openNext(home, EventDetailsActivity.class);
        waitFor("the event's details", () -> text(details.getWindow().getDecorView(), R.id.txtRallyName).equals(JAZZ));
        // For a running event the button reads REQUEST PICKUP and opens the current ride screen
        // with the event's place as the destination.
        assertEquals("REQUEST PICKUP", text(details.getWindow().getDecorView(), R.id.txtRequest));
        click(details, R.id.rlRequest);
        CurrentRideActivity ride = (CurrentRideActivity) openNext(details, CurrentRideActivity.class);
        assertEquals("Cubbon Park, Bengaluru", text(ride.getWindow().getDecorView(), R.id.txtDestination));
        // The request stores the event's id and company id in the session; for Jazz both are "1".
        assertEquals("1", session().getEventId());
        assertEquals("1", session().getCompanyId());
    }

    @Test
    public void filterByCategoryRefetchesEveryTab() {
        logIn();
        HomeListingActivity home = openHome();

        click(home, R.id.imgFilter);
        FilterActivity filter = (FilterActivity) openNext(home, FilterActivity.class);
        // All locations is chosen first, so the category is the only narrowing applied.
        filter.findViewById(R.id.rbAllLoc).performClick();
        click(filter, R.id.rlCategory);
        CategoryActivity categories = (CategoryActivity) openNext(filter, CategoryActivity.class);
        RecyclerView list = categories.findViewById(R.id.recyclerView);
        waitFor("the categories", () -> list.getAdapter() != null);
        assertTrue(categoryRow(list, "Music").findViewById(R.id.rlType).performClick());
        click(categories, R.id.rlApply);
        // Apply finishes both screens, and home then refetches each tab with only Music chosen.
        assertTrue(categories.isFinishing());
        click(filter, R.id.rlApply);
        assertTrue(filter.isFinishing());

        waitForTitles(tab(home, TodayFragment.class), JAZZ);
        waitForTitles(tab(home, TomorrowFragment.class), PALACE);
        // Empty expectation: either no rows or a hidden list reads as no titles; the no-event text
        // is checked below.
        waitForTitles(tab(home, UpcomingFragment.class));
        waitForTitles(tab(home, ActiveFragment.class), JAZZ);
        assertEquals(Arrays.asList(JAZZ), banners(tab(home, ActiveFragment.class)));
        assertEquals(View.VISIBLE, tab(home, UpcomingFragment.class).getView().findViewById(R.id.txtNoEvent).getVisibility());
        // The favourites tab is not filtered: the cup final stays although only Music is chosen.
        assertEquals(Arrays.asList(FOOTBALL), titles(tab(home, FavFragments.class)));

        // a row that showed the chosen Music, bound again to Sports, shows Sports unchosen
        CategoriesAdapter adapter = (CategoriesAdapter) list.getAdapter();
        // The holder is made and bound by hand, outside the list, so it can be reused across
        // positions: position 0 is the chosen Music, position 1 is Sports.
        CategoriesAdapter.ItemViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        assertTrue(((CheckBox) holder.itemView.findViewById(R.id.checkType)).isChecked());
        adapter.onBindViewHolder(holder, 1);
        assertEquals("Sports", text(holder.itemView, R.id.txtCatName));
        assertFalse(((CheckBox) holder.itemView.findViewById(R.id.checkType)).isChecked());
    }

    @Test
    public void filterByMyCityAllLocationsOrNearMe() {
        logIn();
        placePhoneWithStorageAt(12.9756, 77.6050);                         // MG Road, Bengaluru
        HomeListingActivity home = openHome();
        Fragment tomorrow = tab(home, TomorrowFragment.class);

        FilterActivity filter = openFilter(home);                          // "My city" is chosen
        click(filter, R.id.rlApply);
        // The geocoder names MG Road as Bengaluru, so my city keeps the cup final and drops the
        // concert.
        waitForTitles(tomorrow, FOOTBALL);

        filter = openFilter(home);
        filter.findViewById(R.id.rbAllLoc).performClick();
        click(filter, R.id.rlApply);
        waitForTitles(tomorrow, FOOTBALL, PALACE);

        filter = openFilter(home);
        // imgCheckUncheck turns near me on. The move to Mysuru must reach the filter's location
        // listener before apply is pressed.
        click(filter, R.id.imgCheckUncheck);
        movePhoneTo(12.2958, 76.6394);                                     // Chamundi Hill Road, Mysuru
        assertTrue(((CheckBox) filter.findViewById(R.id.checkNearMe)).isChecked());
        // With near me on, the location choice is hidden.
        assertEquals(View.GONE, filter.findViewById(R.id.rlLocation).getVisibility());
        click(filter, R.id.rlApply);
        waitForTitles(tomorrow, PALACE);
        // Nothing today is near Mysuru, so the today tab ends up empty.
        waitForTitles(tab(home, TodayFragment.class));
    }

    @Test
    public void nearMeLocationUpdatesStopWhenTheFilterCloses() {
        logIn();
        placePhoneWithStorageAt(12.9756, 77.6050);
        HomeListingActivity home = openHome();
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Home's own listener count, the baseline the filter must return to once it closes.
        int homeListeners = gps.getLocationUpdateListeners().size();

        click(home, R.id.imgFilter);
        // Built by hand so the filter can be driven through destroy.
        ActivityController<FilterActivity> filter = Robolectric.buildActivity(FilterActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        click(filter.get(), R.id.imgCheckUncheck);
        movePhoneTo(12.2958, 76.6394);
        click(filter.get(), R.id.rlApply);
        filter.pause().stop().destroy();
        // The count matches the baseline, so the near-me listener the filter added is gone after
        // destroy.
        assertEquals(homeListeners, gps.getLocationUpdateListeners().size());
    }

    @Test
    public void everyTabSendsTheAppliedFilter() throws Exception {
        // The recorder starts before logIn and openHome so even home's first requests pass through
        // it.
        Map<String, String> sent = recordListingRequests();
        logIn();
        placePhoneWithStorageAt(12.9756, 77.6050);
        HomeListingActivity home = openHome();

        // categories go comma-joined; without near me the location type and city go
        applyFilter(home, sent, filterModel("0", "", "Bengaluru", "1", "3"));
        // Fields appear in the recorder's order. Categories 1 and 3 go as 1,3, and the city goes
        // as pin_code.
        assertSentByEveryTab(sent, "event_near=0 category=1,3 location_lat= location_long= location_all= pin_code=Bengaluru");
        waitForTitles(tab(home, TodayFragment.class), JAZZ, FOOD);

        // with the filter cleared no tab keeps sending the city
        sent.clear();
        // Emptying home's stored filter list and broadcasting stands for the filter being cleared.
        home.listFilter.clear();
        home.sendBroadcast(new Intent("applyFilter"));
        waitFor("the tabs' requests", () -> sent.keySet().containsAll(TABS));
        assertSentByEveryTab(sent, "event_near= category= location_lat= location_long= location_all= pin_code=");

        // near me sends the phone's coordinates and blanks the location
        applyFilter(home, sent, filterModel("1", "all", "Bengaluru"));
        // 77.6050 reads back as 77.605 because the coordinate is sent as a double's text.
        assertSentByEveryTab(sent, "event_near=1 category= location_lat=12.9756 location_long=77.605 location_all= pin_code=");

        // a filter stored without near me or location falls back to "0" and "all"
        applyFilter(home, sent, filterModel(null, null, ""));
        assertSentByEveryTab(sent, "event_near=0 category= location_lat= location_long= location_all=all pin_code=");
    }

    /**
     * Copies the categories into an ArrayList; null near-me or location values are stored as
     * given.
     */
    private static FilterModel filterModel(String nearMe, String location, String city, String... categories) {
        FilterModel model = new FilterModel();
        model.setEventsNearMe(nearMe);
        model.setLocation(location);
        model.setLocationCity(city);
        model.setListCategyId(new ArrayList<>(Arrays.asList(categories)));
        return model;
    }

    /** Stores the filter and broadcasts "applyFilter" as FilterActivity does; waits for the four tabs' requests. */
    private void applyFilter(HomeListingActivity home, Map<String, String> sent, FilterModel model) {
        sent.clear();
        // The new model goes at the front of home's list, ahead of any filter applied earlier.
        home.listFilter.add(0, model);
        home.sendBroadcast(new Intent("applyFilter"));
        // Waits until all four listing tabs have sent; favourites is not among the keys checked.
        waitFor("the tabs' requests", () -> sent.keySet().containsAll(TABS));
    }

    /**
     * The values of the filter field on listings requests; these are also the keys of the
     * recorder's map.
     */
    private static final List<String> TABS = Arrays.asList("active", "today", "tomorrow", "upcoming");

    private static void assertSentByEveryTab(Map<String, String> sent, String fields) {
        for (String tab : TABS) {
            assertEquals(tab, fields, sent.get(tab));
        }
    }

    /**
     * Puts a recorder between the app and the stub backend. The map holds, by tab ("filter"), the
     * filter fields of the last eventsListings request.
     */
    private Map<String, String> recordListingRequests() throws IOException {
        Map<String, String> sent = new ConcurrentHashMap<>();
        OkHttpClient client = new OkHttpClient();
        proxy = new MockWebServer();
        proxy.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is read once up front because it is both forwarded and parsed.
                String body = request.getBody().readUtf8();
                // getPath starts with a slash and backend.url() ends with one, so the first
                // character is dropped.
                Request.Builder forward = new Request.Builder().url(backend.url() + request.getPath().substring(1));
                if (request.getMethod().equals("POST")) {
                    // Only POST carries a body, forwarded with the content type it arrived with;
                    // other methods go without one.
                    forward.post(RequestBody.create(MediaType.parse(request.getHeader("Content-Type")), body));
                }
                if (request.getPath().equals("/eventsListings")) {
                    // Parsing the form body as a query string on a dummy URL lets HttpUrl decode
                    // the values. A field absent from the body prints as null, and an empty one
                    // prints as nothing after '='.
                    HttpUrl form = HttpUrl.get("http://form/?" + body);
                    StringBuilder fields = new StringBuilder();
                    for (String name : new String[]{"event_near", "category", "location_lat", "location_long", "location_all", "pin_code"}) {
                        fields.append(fields.length() == 0 ? "" : " ").append(name).append('=').append(form.queryParameter(name));
                    }
                    // Keyed by the filter field, so each tab's latest request replaces its earlier
                    // one.
                    sent.put(form.queryParameter("filter"), fields.toString());
                }
                try (Response response = client.newCall(forward.build()).execute()) {
                    // Only the status and body are passed back; response headers are not copied.
                    return new MockResponse().setResponseCode(response.code()).setBody(response.body().string());
                } catch (IOException e) {
                    // A failed forward becomes a 502, so the app gets an error reply.
                    return new MockResponse().setResponseCode(502);
                }
            }
        });
        proxy.start();
        // Overrides the baseUrl set in startBackend; directionsUrl still goes straight to the
        // backend.
        Global.baseUrl = proxy.url("/").toString();
        return sent;
    }

    @After
    public void stopRecorder() throws IOException {
        if (proxy != null) {
            proxy.shutdown();
        }
    }

    private FilterActivity openFilter(HomeListingActivity home) {
        click(home, R.id.imgFilter);
        return (FilterActivity) openNext(home, FilterActivity.class);
    }

    /** Home reads the phone's position only once storage is granted as well as location. */
    private void placePhoneWithStorageAt(double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        placePhoneAt(lat, lng);
    }

    private void movePhoneTo(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // simulateLocation also notifies registered location listeners; idle then runs whatever
        // they post on the main thread.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private static View categoryRow(RecyclerView list, String name) {
        for (View row : rows(list)) {
            if (text(row, R.id.txtCatName).equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no category " + name);
    }

    private HomeListingActivity openHome() {
        HomeListingActivity home = open(HomeListingActivity.class);
        waitForTitles(tab(home, UpcomingFragment.class), EXPO);
        waitForTitles(tab(home, FavFragments.class), FOOTBALL);
        // Upcoming and favourites are matched exactly above; the other three tabs only need to be
        // non-empty.
        waitFor("every tab", () -> titles(tab(home, ActiveFragment.class)).size() > 0
                && titles(tab(home, TodayFragment.class)).size() > 0
                && titles(tab(home, TomorrowFragment.class)).size() > 0);
        return home;
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static <T extends Fragment> T tab(HomeListingActivity home, Class<T> type) {
        // Tabs are found by type among home's fragments, and the first match is returned.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The rows the tab's list shows (none while the list is hidden). */
    private static List<View> rows(Fragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // A hidden list counts as empty even if it still holds rows from an earlier load.
        return list.getVisibility() == View.VISIBLE ? rows(list) : new ArrayList<>();
    }

    /** Lays the list out on a tall screen and returns its rows. */
    private static List<View> rows(RecyclerView list) {
        // A 1080 by 20000 pixel area is tall enough that every row becomes a child, since a
        // RecyclerView creates children only for rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> titles(Fragment tab) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(tab)) {
            titles.add(text(row, R.id.txtRallyName));
        }
        return titles;
    }

    private static View row(Fragment tab, String title) {
        for (View row : rows(tab)) {
            if (text(row, R.id.txtRallyName).equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(tab));
    }

    private void waitForTitles(Fragment tab, String... expected) {
        List<String> want = Arrays.asList(expected);
        // On timeout, assertEquals reports the expected and actual titles; the waitFor error is
        // rethrown only if the titles happen to match by then.
        try {
            waitFor(tab.getClass().getSimpleName() + " " + want, () -> want.equals(titles(tab)));
        } catch (AssertionError e) {
            assertEquals(tab.getClass().getSimpleName(), want, titles(tab));
            throw e;
        }
    }

    private static ViewPager pagerOf(Fragment tab) {
        return tab.getView().findViewById(R.id.pager);
    }

    /** Event names on the pages of the tab's banner pager. */
    private static List<String> banners(Fragment tab) {
        List<String> names = new ArrayList<>();
        ViewPager pager = tab.getView().findViewById(R.id.pager);
        PagerAdapter adapter = pager.getAdapter();
        // No banners while the pager's container is hidden or the pager has no adapter yet.
        if (tab.getView().findViewById(R.id.rLayoutPager).getVisibility() != View.VISIBLE || adapter == null) {
            return names;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each page is built into a throwaway FrameLayout, so its name can be read without
            // touching the real pager.
            View page = (View) adapter.instantiateItem(new FrameLayout(tab.getContext()), i);
            names.add(text(page, R.id.txtEventName));
        }
        return names;
    }

    private static boolean isLiked(View row) {
        ImageView heart = row.findViewById(R.id.imgFav);
        // Liked means the heart drawable came from ic_like; any other drawable counts as not
        // liked.
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_like;
    }

    /** Pulls the tab's list down: calls the listener the fragment gave its SwipyRefreshLayout. */
    private static void pullToRefresh(Fragment tab) throws Exception {
        SwipyRefreshLayout layout = tab.getView().findViewById(R.id.swipyRefreshLayout);
        // The listener is read by reflection from the library's private mListener field, so
        // renaming that field breaks this helper.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(SwipyRefreshLayoutDirection.TOP);
    }

    /** The rider favourites an event elsewhere (another device), straight on the server. */
    private void favouriteOnServer(String eventId) throws Exception {
        // is_fav "1" favourites the event. The request goes straight to backend.url() and bypasses
        // any recorder.
        FormBody body = new FormBody.Builder().add("user_id", RIDER_ID).add("campaign_id", eventId).add("is_fav", "1").build();
        Request request = new Request.Builder().url(backend.url() + "driverCampaignFavUnfav").post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.isSuccessful());
        }
    }

    /** The phone's geocoder: names the seed's two cities by latitude. */
    @Implements(Geocoder.class)
    public static class GeocoderAtSeedPlaces {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            // Latitudes below 12.6 are named Mysuru (the tests use 12.2958) and all others
            // Bengaluru (12.9756).
            address.setLocality(latitude < 12.6 ? "Mysuru" : "Bengaluru");
            return Collections.singletonList(address);
        }
    }
}
