/*
 * Drives the listing screens through Robolectric and checks the results in BACKEND's listings and
 * orders maps, which the tests read and change directly. The helpers build on each other: form
 * fills the Submit a listing form for a signed-in user, takePhoto feeds it a logo through the
 * camera path, submitFreeListing joins the two, and myServices opens the user's list. The tests
 * then check stored fields, the logo fetched over HTTP from Constants.base_url, validation alerts,
 * the detail screen, delete and update. Some steps clear shared lists in Constants to copy a
 * screen opened without cached data, so they come last in their test.
 */
package com.obnovia;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import com.obnovia.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Submit a listing, My services, update and delete, with the logo.
 */
public class ListingTest extends BaseTest {

    /**
     * Positions in the category spinner, passed to setSelection; position 0 is the unselected
     * entry that submitChecksItsFields uses for its category error, and the update test expects
     * PLUMBERS to be stored as service_category_id.
     */
    static final int PLUMBERS = 1, TOWING = 5, CLEANING = 6;

    /**
     * Takes the logo as the camera would: a JPEG of one colour written into the file the screen
     * created.
     */
    static void takePhoto(Activity activity, int rgb) throws Exception {
        // Granting both permissions first means no permission prompt gets in the way, so the first
        // activity started for a result is the camera itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tapping the logo opens a chooser dialog; item 0 is the camera choice.
        click(activity, R.id.iv_logo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // getNextStartedActivityForResult consumes the recorded start, and the screen names in
        // EXTRA_OUTPUT the file the photo must go to.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 64×48 image of one colour; each test passes a different colour (0x3366CC, then
        // 0xCC3333) so the stored JPEG bytes differ, which the update test checks with its old and
        // new logos.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        // The file is written before the result arrives, because the result carries no data intent
        // and the screen can only read the photo from this file.
        ImageIO.write(image, "jpg", new File(output.getPath()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /**
     * Answers the camera's permission prompt with storage granted and the camera refused: no
     * camera starts.
     */
    static void refuseCamera(Activity activity) {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.iv_logo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        int prompt = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // Grants match permissions by index, so this answer lists storage first to grant it and
        // refuse the camera, whatever order the screen asked in.
        activity.onRequestPermissionsResult(prompt, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Intent last = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(last.getAction()));
    }

    /**
     * Reads the stored logo for a service id from base_url + "logo/" + id one byte at a time into
     * memory; an empty body gives an empty array.
     */
    static byte[] logo(String serviceId) throws Exception {
        URL url = new URL(Constants.base_url + "logo/" + serviceId);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = url.openStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                bytes.write(b);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Holds an ampersand, a newline and a '<'; the update test expects the form to show exactly
     * this text and the stored copy to stay the same after another field changes.
     */
    static final String DESCRIPTION = "Hedges & lawns\nTrees <5m tall";

    /**
     * The signed-in user's Submit a listing form, filled in for NSW and the category.
     */
    static SubmitListingActivity form(int category) throws Exception {
        click(moreTab(), R.id.rel_Submit_A_Listing);
        final SubmitListingActivity form = next(SubmitListingActivity.class);
        // The spinners get adapters only once the state and category lists have loaded, so the
        // selections below wait for both.
        waitFor(() -> ((Spinner) form.findViewById(R.id.spn_state)).getAdapter() != null
                && ((Spinner) form.findViewById(R.id.spn_category)).getAdapter() != null);
        ((Spinner) form.findViewById(R.id.spn_state)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spn_category)).setSelection(category);
        type(form, R.id.et_company_name, "Acme Repairs");
        type(form, R.id.et_description, DESCRIPTION);
        type(form, R.id.et_phone_no, "0298765432");
        type(form, R.id.et_email_address, "acme@example.com");
        type(form, R.id.et_website, "http://acme.example.com");
        type(form, R.id.et_address, "1 Test Street, Sydney");
        type(form, R.id.et_zipcode, "2001");
        ((CheckBox) form.findViewById(R.id.cb_i_have_read)).setChecked(true);
        waitFor(() -> true);
        return form;
    }

    /**
     * The user's only listing on the backend.
     */
    static Map<String, String> listingOf(String userId) {
        // Scans every backend listing for a matching u_id; assertNull fails the test on a second
        // match, and null comes back when the user has none, which submitChecksItsFields relies
        // on.
        Map<String, String> found = null;
        for (Map<String, String> listing : BACKEND.listings.values()) {
            if (listing.get("u_id").equals(userId)) {
                assertNull(found);
                found = listing;
            }
        }
        return found;
    }

    /**
     * A free listing with a logo, submitted by a new signed-in user; returns its service_id.
     */
    static String submitFreeListing() throws Exception {
        // signIn returns the new user's id, which is how listingOf finds the listing afterwards.
        String user = signIn();
        // PLUMBERS is a free category: the listing is stored active with payment_flag "1" and no
        // payment alert.
        SubmitListingActivity form = form(PLUMBERS);
        takePhoto(form, 0x3366CC);
        click(form, R.id.btn_submit);
        // The form closes only after a successful submit, so its toast is read after the wait.
        waitFor(form::isFinishing);
        assertEquals("Your listing has been submitted", ShadowToast.getTextOfLatestToast());
        return listingOf(user).get("service_id");
    }

    @Test
    public void aFreeListingIsStoredActiveWithItsLogo() throws Exception {
        String id = submitFreeListing();
        Map<String, String> listing = BACKEND.listings.get(id);
        assertEquals("Acme Repairs", listing.get("company_name"));
        // State position 1 from form is stored as state id "1".
        assertEquals("1", listing.get("service_state_id"));
        assertEquals("2001", listing.get("service_zipcode"));
        assertEquals("1", listing.get("isActive"));
        assertEquals("1", listing.get("payment_flag"));
        byte[] logo = logo(id);
        // Any JPEG stream starts with these two bytes, so the stored logo is the JPEG that
        // takePhoto wrote.
        assertEquals((byte) 0xFF, logo[0]);
        assertEquals((byte) 0xD8, logo[1]);
    }

    @Test
    public void aPaidListingWaitsUnpaidAndAsksToPay() throws Exception {
        String user = signIn();
        SubmitListingActivity form = form(CLEANING);
        click(form, R.id.btn_submit);
        // CLEANING is a paid category: the listing is stored before any payment, inactive and
        // unpaid, with a 15.00 order linked through order_id.
        assertEquals("This category is paid. Do u want to proceed for payment?", waitForAlert());
        Map<String, String> listing = listingOf(user);
        assertEquals("0", listing.get("isActive"));
        assertEquals("0", listing.get("payment_flag"));
        assertEquals("15.00", BACKEND.orders.get(listing.get("order_id")).get("amount"));

        // Cancelling closes the form and leaves the listing unpaid, the state PaymentTest starts
        // from.
        dialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void submitChecksItsFields() throws Exception {
        String user = signIn();
        SubmitListingActivity form = form(TOWING);
        Spinner state = (Spinner) form.findViewById(R.id.spn_state);
        Spinner category = (Spinner) form.findViewById(R.id.spn_category);
        // Each row names the field to break and the string resource whose text the alert must
        // show.
        String[][] cases = {{"state", "field_error_state"}, {"category", "field_error_category"},
                {"website", "field_error_website_address"}, {"terms", "field_error_accept_terms_and_conditions"}};
        for (String[] check : cases) {
            // Each pass breaks only its own field and restores the others, so every alert comes
            // from one fault: position 0 for state or category, text that is no URL, or the terms
            // box unchecked.
            state.setSelection(check[0].equals("state") ? 0 : 1);
            category.setSelection(check[0].equals("category") ? 0 : TOWING);
            type(form, R.id.et_website, check[0].equals("website") ? "not a site" : "http://tow.example.com");
            ((CheckBox) form.findViewById(R.id.cb_i_have_read)).setChecked(!check[0].equals("terms"));
            waitFor(() -> true);
            click(form, R.id.btn_submit);
            // getIdentifier turns the resource name into its id at run time.
            int message = form.getResources().getIdentifier(check[1], "string", form.getPackageName());
            // check[0] is the assertion message, so a failure names the case.
            assertEquals(check[0], form.getString(message), waitForAlert());
            dialog().dismiss();
        }
        // None of the refused submits stored a listing.
        assertNull(listingOf(user));
        refuseCamera(form);

        click(form, R.id.tv_i_have_read);
        Intent terms = shadowOf(form).getNextStartedActivity();
        // The terms link opens base_url + "terms" as the intent's data.
        assertEquals(Constants.base_url + "terms", terms.getDataString());

        // opened offline, its lists never came: the form refuses it as having no state
        Constants.list_submit_state.clear();
        Constants.list_submit_state_name.clear();
        Constants.list_submit_category.clear();
        Constants.list_submit_category_name.clear();
        // The active network is saved before going offline so it can be put back.
        ConnectivityManager manager = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        offline();
        click(moreTab(), R.id.rel_Submit_A_Listing);
        SubmitListingActivity empty = next(SubmitListingActivity.class);
        // Connectivity comes back only after the screen has opened, so only the loading of its
        // lists saw the offline state.
        shadowOf(manager).setActiveNetworkInfo(network);
        type(empty, R.id.et_company_name, "Acme Towing");
        type(empty, R.id.et_description, "Towing");
        click(empty, R.id.btn_submit);
        // With empty lists no state can be chosen, so the state error is shown even with name and
        // description filled in.
        assertEquals(form.getString(R.string.field_error_state), waitForAlert());
    }

    static MyServicesActivity myServices() throws Exception {
        click(moreTab(), R.id.rel_my_services);
        final MyServicesActivity screen = next(MyServicesActivity.class);
        // Waits for either the list adapter or the no-record text, so it returns both for a user
        // with listings and for one without.
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.rv_my_services)).getAdapter() != null
                || screen.findViewById(R.id.tv_no_record).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void myServicesListsTheListingOpensItAndDeletesIt() throws Exception {
        String id = submitFreeListing();
        MyServicesActivity screen = myServices();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_my_services);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("Acme Repairs", text(row, R.id.tv_name));
        // A free listing shows neither the payment button nor the expiry row.
        assertEquals(View.GONE, row.findViewById(R.id.btn_payment).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rel_expired).getVisibility());

        row.findViewById(R.id.rel_main).performClick();
        EmergencyDetailActivity detail = next(EmergencyDetailActivity.class);
        final ImageView logo = (ImageView) detail.findViewById(R.id.iv_logo);
        waitFor(() -> logo.getDrawable() != null);
        assertFalse(logo.getDrawable() instanceof StateListDrawable);

        // Delete asks for confirmation first; OK removes the listing.
        row.findViewById(R.id.iv_delete).performClick();
        dialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> screen.findViewById(R.id.tv_no_record).getVisibility() == View.VISIBLE);
        // The shared Constants.list_service empties along with the screen and the backend entry.
        assertEquals(0, Constants.list_service.size());
        assertFalse(BACKEND.listings.containsKey(id));
    }

    @Test
    public void updateListingShowsTheListingAndStoresTheChanges() throws Exception {
        String id = submitFreeListing();
        // The old logo bytes are kept to compare with the logo after the new photo.
        byte[] oldLogo = logo(id);
        MyServicesActivity screen = myServices();
        row((RecyclerView) screen.findViewById(R.id.rv_my_services), 0).findViewById(R.id.iv_edit).performClick();
        UpdateListingActivity update = next(UpdateListingActivity.class);
        // The content root lets text() read the fields, spinners included.
        View form = update.findViewById(android.R.id.content);
        assertEquals("Acme Repairs", text(form, R.id.et_company_name));
        // State and category are shown by name, found from the stored ids.
        assertEquals("New South Wales", text(form, R.id.spn_state));
        assertEquals("Plumbers", text(form, R.id.spn_category));
        assertEquals(DESCRIPTION, text(form, R.id.et_description));
        // The stored description is read here to check that changing only the name leaves it as it
        // was.
        String stored = BACKEND.listings.get(id).get("description");

        type(update, R.id.et_company_name, "Acme Plumbing");
        // A refused camera does not stop a later, granted photo from replacing the logo.
        refuseCamera(update);
        takePhoto(update, 0xCC3333);
        click(update, R.id.btn_submit);
        waitFor(update::isFinishing);
        assertEquals("Your listing has been updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Acme Plumbing", BACKEND.listings.get(id).get("company_name"));
        assertEquals(stored, BACKEND.listings.get(id).get("description"));
        assertFalse(java.util.Arrays.equals(oldLogo, logo(id)));

        // without the cached lists (the Home tab never loaded them) the listing keeps its own
        Constants.list_state.clear();
        Constants.list_state_name.clear();
        Constants.list_category.clear();
        // The same My services screen opens the edit form again, now with the Constants lists
        // empty.
        row((RecyclerView) screen.findViewById(R.id.rv_my_services), 0).findViewById(R.id.iv_edit).performClick();
        UpdateListingActivity again = next(UpdateListingActivity.class);
        type(again, R.id.et_company_name, "Acme Pipes");
        click(again, R.id.btn_submit);
        waitFor(again::isFinishing);
        assertEquals("Acme Pipes", BACKEND.listings.get(id).get("company_name"));
        // State and category keep their stored ids even though the form had no lists to choose
        // from.
        assertEquals("1", BACKEND.listings.get(id).get("service_state_id"));
        assertEquals(String.valueOf(PLUMBERS), BACKEND.listings.get(id).get("service_category_id"));
    }
}
