/*
 * Exercises the browsing tabs of ControlTabActivity and the screens they lead to, checking counts
 * and texts against the backend's seed data. Category lists come from categories, which waits
 * until the list and the state spinner both have adapters before choosing a state. tapCategory and
 * openDetail then follow a row click into the next activity through next, with row laying the list
 * out so a row can be found. Map checks obtain the GoogleMap through getMapAsync and wait for its
 * callback; dial and website clicks are read from the detail activity's started-intent queue.
 */
package com.obnovia;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.obnovia.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home, Urgent Services and Event tabs, the services they list, their detail and the post-code
 * search.
 */
public class BrowseTest extends BaseTest {

    /**
     * The tab's category list once loaded, with the state at that spinner position chosen.
     */
    private static RecyclerView categories(ControlTabActivity activity, int state) throws Exception {
        // Views are looked up inside the current tab's content, so the ids resolve within the
        // selected tab.
        final View tab = activity.findViewById(android.R.id.tabcontent);
        waitFor(() -> ((RecyclerView) tab.findViewById(R.id.rv_category)).getAdapter() != null
                && ((Spinner) tab.findViewById(R.id.spn_state)).getAdapter() != null);
        Spinner spinner = (Spinner) tab.findViewById(R.id.spn_state);
        // The argument is a spinner position; in the home test, position 1 yields state_id 2.
        spinner.setSelection(state);
        // An always-true condition makes waitFor idle the looper once for 20 ms, letting the
        // selection's handler run.
        waitFor(() -> true);
        return (RecyclerView) tab.findViewById(R.id.rv_category);
    }

    private static EmergencyContactActivity tapCategory(RecyclerView list, int position) throws Exception {
        // The click goes to rel_main, the row's clickable layout.
        row(list, position).findViewById(R.id.rel_main).performClick();
        // The service list is fetched before the next screen opens, so the test waits for the
        // start.
        waitFor(BaseTest::started);
        return next(EmergencyContactActivity.class);
    }

    @Test
    public void homeListsTheActiveServicesOfTheChosenStateAndCategory() throws Exception {
        RecyclerView list = categories(startApp(), 1);
        assertEquals(6, list.getAdapter().getItemCount());
        // HomeFragment.state_id is static, so the chosen state is read straight from the class.
        assertEquals("2", com.obnovia.fragment.HomeFragment.state_id);

        EmergencyContactActivity services = tapCategory(list, 0);
        assertEquals("Plumbers", text(services.findViewById(android.R.id.content), R.id.tv_title));
        RecyclerView found = (RecyclerView) services.findViewById(R.id.rv_emergency_contact);
        // Only one service matches that state and category.
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Yarra Plumbing Co", text(row(found, 0), R.id.tv_name));
    }

    @Test
    public void urgentServicesListsOnlyTheUrgentCategories() throws Exception {
        ControlTabActivity activity = startApp();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        RecyclerView list = categories(activity, 0);
        // Three categories are urgent, so only those three appear in the list.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Hospitals", text(row(list, 0), R.id.tv_Category));

        EmergencyContactActivity services = tapCategory(list, 0);
        assertEquals("Hospitals", text(services.findViewById(android.R.id.content), R.id.tv_title));
        RecyclerView found = (RecyclerView) services.findViewById(R.id.rv_emergency_contact);
        assertEquals("Northshore Community Hospital", text(row(found, 0), R.id.tv_name));
    }

    @Test
    public void aStateAndCategoryWithoutServicesShowTheBackendsMessage() throws Exception {
        RecyclerView list = categories(startApp(), 3);
        // Row 5 is the last of the six categories; in the state at position 3 it has no services,
        // so the backend's message appears and no screen opens.
        row(list, 5).findViewById(R.id.rel_main).performClick();
        assertEquals("No service found", waitForAlert());
    }

    @Test
    public void eventTabListsTheEventsAndOpensOne() throws Exception {
        final ControlTabActivity activity = startApp();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // The event list exists only once the tab is built, so its presence is checked before its
        // adapter.
        waitFor(() -> activity.findViewById(R.id.rv_event) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_event)).getAdapter() != null);
        RecyclerView events = (RecyclerView) activity.findViewById(R.id.rv_event);
        assertEquals(3, events.getAdapter().getItemCount());

        row(events, 1).findViewById(R.id.rel_main).performClick();
        // The detail opens directly on the click, so no wait comes before next.
        EventDetailActivity detail = next(EventDetailActivity.class);
        View screen = detail.findViewById(android.R.id.content);
        assertEquals("First Aid Workshop", text(screen, R.id.tv_title));
        assertEquals("18:30", text(screen, R.id.tv_event_time));
        assertTrue(text(screen, R.id.tv_event_desc).startsWith("A hands-on CPR"));
    }

    /**
     * Expects SearchPostCodeActivity to be the next queued start; searches the post code, waits
     * for results and opens the row at the given position.
     */
    private static EmergencyDetailActivity openDetail(String postCode, int position) throws Exception {
        SearchPostCodeActivity search = next(SearchPostCodeActivity.class);
        type(search, R.id.et_post_code, postCode);
        click(search, R.id.iv_search);
        // The result list gets its adapter only after the backend answers.
        final RecyclerView found = (RecyclerView) search.findViewById(R.id.rv_search_postal_record);
        waitFor(() -> found.getAdapter() != null);
        row(found, position).findViewById(R.id.rel_main).performClick();
        return next(EmergencyDetailActivity.class);
    }

    private static GoogleMap map(EmergencyDetailActivity detail) throws Exception {
        // A one-element array lets the anonymous callback hand back the map, because captured
        // locals must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) detail.getFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // getMapAsync may call back later, so the test waits for the callback.
        waitFor(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void postCodeSearchOpensTheServiceDetailWithItsMapDialAndWebsite() throws Exception {
        click(startApp(), R.id.iv_post_code);
        EmergencyDetailActivity detail = openDetail("2000", 0);
        View screen = detail.findViewById(android.R.id.content);
        assertEquals("Harbour Pipe Works Pty Ltd", text(screen, R.id.tv_company));
        assertEquals("Harbour Pipe Works", text(screen, R.id.tv_title));
        assertEquals("12 Sample Street, Sydney NSW 2000", text(screen, R.id.tv_address));
        assertEquals("02 5550 0102", text(screen, R.id.tv_fax));

        GoogleMap map = map(detail);
        // A delta of 0.01 degrees allows for rounding in the camera position.
        assertEquals(-33.8688, map.getCameraPosition().target.latitude, 0.01);
        assertEquals(151.2093, map.getCameraPosition().target.longitude, 0.01);

        // no logo on the backend: the error drawable
        final ImageView logo = (ImageView) detail.findViewById(R.id.iv_logo);
        // The image load completes off the main thread, so the drawable appears only after
        // waiting.
        waitFor(() -> logo.getDrawable() != null);

        detail.findViewById(R.id.tv_phone).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the phone text as a tel: URI, spaces included.
        assertEquals("tel:02 5550 0101", dial.getData().toString());

        String website = text(screen, R.id.tv_website);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // The package manager is given an activity for this exact URL, so the view intent resolves
        // when the website is clicked.
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(website)), browser);
        detail.findViewById(R.id.tv_website).performClick();
        // The started intent's data must match the website text shown on screen.
        assertEquals(website, shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void aServiceWithoutCoordinatesHasNoCameraOnItsMap() throws Exception {
        click(startApp(), R.id.iv_post_code);
        EmergencyDetailActivity detail = openDetail("2015", 0);
        assertEquals("RoadRescue Towing", text(detail.findViewById(android.R.id.content), R.id.tv_title));
        // With no coordinates the camera is never moved, and the map reports no camera position.
        assertNull(map(detail).getCameraPosition());
    }

    @Test
    public void postCodeSearchChecksItsInput() throws Exception {
        click(startApp(), R.id.iv_post_code);
        final SearchPostCodeActivity search = next(SearchPostCodeActivity.class);

        // With the post code empty, the app's own check shows this alert.
        click(search, R.id.iv_search);
        assertEquals(search.getString(R.string.field_error_post_code), waitForAlert());

        type(search, R.id.et_post_code, "9999");
        click(search, R.id.iv_search);
        // A post code with no services shows tv_no_record, hides the result list and leaves
        // Constants.list_service empty.
        waitFor(() -> search.findViewById(R.id.tv_no_record).getVisibility() == View.VISIBLE);
        assertEquals(0, Constants.list_service.size());
        assertEquals(View.GONE, search.findViewById(R.id.rv_search_postal_record).getVisibility());

        dialog().dismiss();
        // Removing the active network makes the next search fail the app's connectivity check.
        offline();
        click(search, R.id.iv_search);
        assertEquals(search.getString(R.string.field_error_network_notification), waitForAlert());
    }
}
