/*
 * Runs every backend request and routes its answer. A public method builds a Call with the
 * endpoint, an optional logo file, an Answer and name/value pairs; the AsyncTask posts multipart
 * form data on a worker thread and parses the body as JSON. On the main thread, status "1" calls
 * Answer.success; anything else, or no parsable answer, calls Answer.failure. Success handlers
 * refill the Constants lists, store the user in SFStore, or call back the asking screen by casting
 * the Context or Fragment to its known class, so each method must be called from that screen.
 */
package com.obnovia.webservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.obnovia.AboutUsActivity;
import com.obnovia.ContactUsActivity;
import com.obnovia.ControlTabActivity;
import com.obnovia.EmergencyContactActivity;
import com.obnovia.EmergencyDetailActivity;
import com.obnovia.MyServicesActivity;
import com.obnovia.R;
import com.obnovia.SearchPostCodeActivity;
import com.obnovia.SubmitListingActivity;
import com.obnovia.fragment.EventFragment;
import com.obnovia.fragment.HomeFragment;
import com.obnovia.fragment.UrgentServicesFragment;
import com.obnovia.model.CategoryHolder;
import com.obnovia.model.EventHolder;
import com.obnovia.model.MyServicesHolder;
import com.obnovia.model.StateHolder;
import com.obnovia.utils.Constants;
import com.obnovia.utils.SFStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The backend's calls. Each one posts its fields as multipart form data to
 * Constants.base_url + its name, off the main thread, and hands the JSON answer to the screen that
 * asked, on the main thread. "status" "1" is success; otherwise the backend's "message" is shown.
 */
public class Webservice {

    private static final String TAG = "Webservice";

    /**
     * Shown by submit_listing when the answer says the listing still needs payment.
     */
    private static final String PAID_LISTING = "This category is paid. Do u want to proceed for payment?";

    /**
     * What a screen does with an answer.
     */
    private abstract static class Answer {

        /**
         * Runs on the main thread only for status "1"; a JSONException thrown here is logged and
         * turned into failure with a null json, so the user sees the generic server error.
         */
        abstract void success(JSONObject json) throws JSONException;

        /**
         * A refusal, whose message json holds, or no answer at all, when json is null.
         */
        void failure(Context context, JSONObject json) {
            // The default shows an alert; answers that need to update their screen instead
            // override this.
            showMessage(context, json);
        }
    }

    private static String message(Context context, JSONObject json) {
        // A missing "message" key gives an empty string, so the alert then shows only its title.
        return json == null ? context.getString(R.string.server_error) : json.optString("message");
    }

    /**
     * One request per instance; doInBackground runs on a worker thread and onPostExecute on the
     * main thread.
     */
    private static class Call extends AsyncTask<Void, Void, JSONObject> {
        private final Context context;
        private final String path;
        private final File file;
        private final Answer answer;
        private final String[] params;

        Call(Context context, String path, File file, Answer answer, String[] params) {
            this.context = context;
            this.path = path;
            this.file = file;
            this.answer = answer;
            this.params = params;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                // Any IOException, timeout or body that is not a JSON object becomes null, which
                // later shows the server error.
                return new JSONObject(post(path, file, params));
            } catch (IOException | JSONException e) {
                Log.e(TAG, path, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // optString also turns a numeric 1 into "1", so both a string and a number status
                // pass; any other value, or a missing status, is a refusal.
                if (json != null && "1".equals(json.optString("status"))) {
                    answer.success(json);
                    return;
                }
            } catch (JSONException e) {
                Log.e(TAG, path, e);
                // Nulling json makes failure show the generic server error rather than the message
                // of an answer that reported success.
                json = null;
            }
            answer.failure(context, json);
        }
    }

    /**
     * params are pairs of field name and value.
     */
    private static void call(Context context, String path, File file, Answer answer, String... params) {
        // execute() on the default serial executor runs calls one at a time, in the order they
        // were made.
        new Call(context, path, file, answer, params).execute();
    }

    private static String post(String path, File file, String[] params) throws IOException {
        // A time-based boundary is unlikely to occur inside a field value; the same string opens
        // every part and closes the body.
        String boundary = "obnovia" + System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.base_url + path).openConnection();
        // A connect after 15 s or read after 30 s without progress throws, which ends as the
        // server error alert.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // Setting an output body makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        try {
            for (int i = 0; i < params.length; i += 2) {
                // Values are written as they are; string concatenation writes a null value as the
                // text "null".
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i]
                        + "\"\r\n\r\n" + params[i + 1] + "\r\n").getBytes("UTF-8"));
            }
            if (file != null) {
                // The file part is always named "logo" and labelled image/jpeg, whatever the file
                // holds.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"logo\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                copy(new FileInputStream(file), out);
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The boundary followed by "--" marks the end of the multipart body.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } finally {
            // Closing the output finishes the request body before the response is read.
            out.close();
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // For codes 400 and up the error stream is read, so a JSON refusal sent with an error code
        // still reaches the Answer with its message.
        copy(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream(), body);
        return body.toString("UTF-8");
    }

    /**
     * Closes only the input; the caller owns out. The loop stops when read returns -1.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    /**
     * The backend's message in an alert, or the server error when json is null.
     */
    private static void showMessage(Context context, JSONObject json) {
        // Goes through Constants.alert, so context must be an Activity for the dialog to appear.
        Constants.alert(context.getString(R.string.alert), message(context, json), context);
    }

    /**
     * Shows the backend's message on success.
     */
    private static class MessageAnswer extends Answer {
        private final Context context;

        MessageAnswer(Context context) {
            this.context = context;
        }

        @Override
        void success(JSONObject json) throws JSONException {
            // Success shows the backend's message in the same alert that a refusal would use.
            showMessage(context, json);
        }
    }

    /**
     * For a screen that closes: the message outlives it.
     */
    private static void toastAndFinish(Context context, JSONObject json) {
        // The context must be an Activity, since it is cast to finish it.
        Toast.makeText(context, json.optString("message"), Toast.LENGTH_LONG).show();
        ((Activity) context).finish();
    }

    // ------- account

    public static void login(final Context context, String email, String password, String gcm_id) {
        // On success the "user" object is stored and the home screen opened; a missing "user"
        // becomes the server error.
        call(context, "login", null, new Answer() {
            @Override
            void success(JSONObject json) throws JSONException {
                signIn(context, json.getJSONObject("user"));
            }
        }, "email", email, "password", password, "gcm_id", gcm_id);
    }

    /**
     * Same flow as login. profile_image is sent as a plain text field, since no file is passed to
     * call.
     */
    public static void registration(final Context context, String f_name, String l_name, String email, String password,
                                    String phone, String address, String gcm_id, String profile_image) {
        call(context, "registration", null, new Answer() {
            @Override
            void success(JSONObject json) throws JSONException {
                signIn(context, json.getJSONObject("user"));
            }
        }, "f_name", f_name, "l_name", l_name, "email", email, "password", password, "phone", phone,
                "address", address, "gcm_id", gcm_id, "profile_image", profile_image);
    }

    /**
     * Keeps the user in SFStore and opens the home screen.
     */
    private static void signIn(Context context, JSONObject user) {
        // The user is stored before the home screen starts, so it can read the stored values.
        storeUser(context, user);
        Intent intent = new Intent(context, ControlTabActivity.class);
        // CLEAR_TOP removes any activities above an existing ControlTabActivity in the task
        // instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    private static void storeUser(Context context, JSONObject user) {
        SFStore store = new SFStore(context);
        // Every key is overwritten: one missing from user is stored as an empty string, replacing
        // the old value.
        for (String key : new String[]{"u_id", "f_name", "l_name", "email_id", "phone_no"}) {
            store.setString(key, user.optString(key));
        }
    }

    /**
     * On success the dialog closes and the message shows; on a refusal the dialog stays.
     */
    public static void forgot_pwd(final Context context, String email, final Dialog dialog) {
        call(context, "forgot_pwd", null, new MessageAnswer(context) {
            @Override
            void success(JSONObject json) throws JSONException {
                // The dialog closes first, so the message alert is the only dialog left; a refusal
                // leaves it open with the alert above it.
                dialog.dismiss();
                super.success(json);
            }
        }, "email", email);
    }

    public static void update_profile(final Context context, String user_id, String f_name, String l_name, String phone) {
        call(context, "update_profile", null, new MessageAnswer(context) {
            @Override
            void success(JSONObject json) throws JSONException {
                // What is stored is the "user" object the backend returns, not the fields that
                // were sent.
                storeUser(context, json.getJSONObject("user"));
                super.success(json);
            }
        }, "u_id", user_id, "f_name", f_name, "l_name", l_name, "phone", phone);
    }

    public static void password_change(final Context context, String u_id, String old_password, String new_password) {
        // Success and refusal both end in an alert with the backend's message.
        call(context, "password_change", null, new MessageAnswer(context), "u_id", u_id, "old_password", old_password, "new_password", new_password);
    }

    public static void support(final Context context, String user_id, String subject, String comment) {
        call(context, "support", null, new MessageAnswer(context), "u_id", user_id, "subject", subject, "comment", comment);
    }

    // ------- content

    public static void about(final Context context) {
        // context must be an AboutUsActivity; an answer without "content" throws and shows the
        // server error.
        call(context, "about", null, new Answer() {
            @Override
            void success(JSONObject json) throws JSONException {
                ((AboutUsActivity) context).setText(json.getString("content"));
            }
        });
    }

    public static void contact(final Context context) {
        // Same flow as about, but the context must be a ContactUsActivity.
        call(context, "contact", null, new Answer() {
            @Override
            void success(JSONObject json) throws JSONException {
                ((ContactUsActivity) context).setText(json.getString("content"));
            }
        });
    }

    // ------- states, categories, events

    private static void fillStates(JSONObject json, List<StateHolder> states, List<String> names) throws JSONException {
        // Appends without clearing, so callers clear both lists first; each state adds one holder
        // and one name, keeping the two lists parallel.
        JSONArray array = json.getJSONArray("states");
        for (int i = 0; i < array.length(); i++) {
            JSONObject state = array.getJSONObject(i);
            states.add(new StateHolder(state.getString("state_id"), state.getString("name")));
            names.add(state.getString("name"));
        }
    }

    /**
     * Adds the categories to the list, and their names to names when it is given; only the urgent
     * ones when urgentOnly.
     */
    private static void fillCategories(JSONObject json, List<CategoryHolder> categories, List<String> names,
                                       boolean urgentOnly) throws JSONException {
        // Categories is required and so is every field of each entry; a missing one throws. With
        // urgentOnly, entries whose urgent is "1" are kept and "0" dropped.
        JSONArray array = json.getJSONArray("categories");
        for (int i = 0; i < array.length(); i++) {
            JSONObject category = array.getJSONObject(i);
            if (!urgentOnly || category.getString("urgent").equals("1")) {
                categories.add(new CategoryHolder(category.getString("cat_id"), category.getString("category"),
                        category.getString("freepaid"), category.getString("urgent")));
                // names is null for the tab lists, which have no name list.
                if (names != null) {
                    names.add(category.getString("category"));
                }
            }
        }
    }

    private static void clear(List<?>... lists) {
        for (List<?> list : lists) {
            list.clear();
        }
    }

    /**
     * All states, for the Home or Urgent Services tab's spinner.
     */
    private static void getStates(Context context, final Fragment fragment) {
        // The Home and Urgent Services tabs share list_state, so a fetch from either refreshes
        // both tabs' cache.
        call(context, "states", null, new Answer() {
            @Override
            void success(JSONObject json) throws JSONException {
                clear(Constants.list_state, Constants.list_state_name);
                fillStates(json, Constants.list_state, Constants.list_state_name);
                // isAdded guards against an answer arriving after the fragment left; the lists are
                // still refilled, so its next setSpinnerAdapter uses the cache.
                if (fragment instanceof HomeFragment && fragment.isAdded()) {
                    ((HomeFragment) fragment).setSpinnerAdapter();
                } else if (fragment.isAdded()) {
                    ((UrgentServicesFragment) fragment).setSpinnerAdapter();
                }
            }
        });
    }

    /**
     * The Home tab's categories (all) or the Urgent Services tab's (the urgent ones).
     */
    private static void getCategories(Context context, final Fragment fragment, final List<CategoryHolder> list,
                                      final boolean urgentOnly) {
        // list is list_category for Home and list_urgent_category for Urgent Services; it is
        // cleared first so each answer replaces the old content.
        call(context, "categories", null, new Answer() {
            @Override
            void success(JSONObject json) throws JSONException {
                list.clear();
                fillCategories(json, list, null, urgentOnly);
                // Same guard as getStates: a detached fragment is skipped, but the list is already
                // refilled.
                if (fragment instanceof HomeFragment && fragment.isAdded()) {
                    ((HomeFragment) fragment).setListAdapter();
                } else if (fragment.isAdded()) {
                    ((UrgentServicesFragment) fragment).setListAdapter();
                }
            }
        });
    }

    public static void getState_home_frg(Context context, HomeFragment fragment) {
        getStates(context, fragment);
    }

    public static void getState_urgent_frg(Context context, UrgentServicesFragment fragment) {
        getStates(context, fragment);
    }

    public static void getCategory_home_frg(Context context, HomeFragment fragment) {
        // Home shows every category, so none are filtered.
        getCategories(context, fragment, Constants.list_category, false);
    }

    public static void getCategory_urgent_frg(Context context, UrgentServicesFragment fragment) {
        // Urgent Services keeps only categories whose urgent field is "1".
        getCategories(context, fragment, Constants.list_urgent_category, true);
    }

    public static void getEvent_frg(Context context, final EventFragment fragment) {
        call(context, "events", null, new Answer() {
            @Override
            void success(JSONObject json) throws JSONException {
                // Cleared before filling, so an answer replaces the previous events rather than
                // adding to them.
                clear(Constants.list_event);
                JSONArray array = json.getJSONArray("events");
                for (int i = 0; i < array.length(); i++) {
                    Constants.list_event.add(new EventHolder(array.getJSONObject(i)));
                }
                // A fragment that is no longer added is not called; the events stay in list_event.
                if (fragment.isAdded()) {
                    fragment.setListAdapter();
                }
            }
        });
    }

    /**
     * The listing form's states, after a first entry of id "-1" that its checks refuse.
     */
    public static void getState(final Context context) {
        call(context, "states", null, new Answer() {
            @Override
            void success(JSONObject json) throws JSONException {
                clear(Constants.list_submit_state, Constants.list_submit_state_name);
                // The placeholder sits at index 0 of both lists, so spinner position i still maps
                // to list_submit_state index i.
                Constants.list_submit_state.add(new StateHolder("-1", context.getString(R.string.select_state)));
                Constants.list_submit_state_name.add(context.getString(R.string.select_state));
                // The backend's states follow the placeholder, shifted by one.
                fillStates(json, Constants.list_submit_state, Constants.list_submit_state_name);
                ((SubmitListingActivity) context).setSpinnerAdapter();
            }
        });
    }

    /**
     * The listing form's categories, after a first entry of id "-1" that its checks refuse.
     */
    public static void getCategory(final Context context) {
        call(context, "categories", null, new Answer() {
            @Override
            void success(JSONObject json) throws JSONException {
                clear(Constants.list_submit_category, Constants.list_submit_category_name);
                // The placeholder's flags are "0", so it counts as neither paid nor urgent.
                Constants.list_submit_category.add(new CategoryHolder("-1", context.getString(R.string.select_category), "0", "0"));
                Constants.list_submit_category_name.add(context.getString(R.string.select_category));
                fillCategories(json, Constants.list_submit_category, Constants.list_submit_category_name, false);
                ((SubmitListingActivity) context).setListAdapter();
            }
        });
    }

    // ------- services

    private static void fillServices(JSONObject json) throws JSONException {
        // Cleared first: an answer replaces the listings, even when its array is empty.
        Constants.list_service.clear();
        JSONArray array = json.getJSONArray("services");
        for (int i = 0; i < array.length(); i++) {
            Constants.list_service.add(new MyServicesHolder(array.getJSONObject(i)));
        }
    }

    /**
     * The active services of the state and category, listed under the category's name.
     */
    public static void getHomeServices(final Context context, String state_id, String cat_id, final String category) {
        call(context, "home_services", null, new Answer() {
            @Override
            void success(JSONObject json) throws JSONException {
                fillServices(json);
                // The screen is opened only after list_service is filled. A refusal shows the
                // default alert and leaves list_service as it was.
                Intent intent = new Intent(context, EmergencyContactActivity.class);
                // The "title" extra carries the category name for the list screen.
                intent.putExtra("title", category);
                context.startActivity(intent);
            }
        }, "state_id", state_id, "cat_id", cat_id);
    }

    /**
     * Fills list_service and shows it; a refusal empties it, so the screen shows its no-record line.
     */
    private abstract static class ServicesAnswer extends Answer {

        abstract void show();

        @Override
        void success(JSONObject json) throws JSONException {
            fillServices(json);
            show();
        }

        @Override
        void failure(Context context, JSONObject json) {
            // No answer at all still shows the server error; a refusal from the backend shows an
            // empty list, with no alert.
            if (json == null) {
                super.failure(context, null);
            } else {
                Constants.list_service.clear();
                show();
            }
        }
    }

    /**
     * The active services with the post code.
     */
    public static void searchByPostCode(final Context context, String post_code) {
        // context must be a SearchPostCodeActivity.
        call(context, "search_postcode", null, new ServicesAnswer() {
            @Override
            void show() {
                ((SearchPostCodeActivity) context).setAdapter();
            }
        }, "post_code", post_code);
    }

    /**
     * The user's own listings, active or not.
     */
    public static void getServices(final Context context, String user_id) {
        // context must be a MyServicesActivity.
        call(context, "my_services", null, new ServicesAnswer() {
            @Override
            void show() {
                ((MyServicesActivity) context).setAdapter();
            }
        }, "u_id", user_id);
    }

    public static void deleteMyService(final Context context, String user_id, String service_id, final Dialog dialog,
                                       final int pos) {
        call(context, "delete_service", null, new Answer() {
            @Override
            void success(JSONObject json) {
                // pos must index list_service as it stood when the user chose; the entry is
                // removed locally instead of fetching the list again. A refusal leaves the dialog
                // open under the alert.
                Constants.list_service.remove(pos);
                dialog.dismiss();
                ((MyServicesActivity) context).setAdapter();
            }
        }, "u_id", user_id, "service_id", service_id);
    }

    /**
     * A free category's listing is active at once: its message shows and the form closes. A paid
     * one waits for payment, which the form then offers.
     */
    public static void submit_listing(final Context context, String user_id, File logo, String company_name,
                                      String description, String state_id, String cat_id, String phone, String fax,
                                      String email, String website, String address, String zipcode, String cat_type) {
        // A null logo sends no file part; otherwise it goes as the "logo" part.
        call(context, "submit_listing", logo, new Answer() {
            @Override
            void success(JSONObject json) throws JSONException {
                // payment_flag "0" means payment is still needed: the form gets the amount and the
                // service and order ids parsed as ints. Any other value means the listing is done,
                // so its message shows and the form closes.
                if (json.getString("payment_flag").equals("0")) {
                    ((SubmitListingActivity) context).alert_payment(PAID_LISTING, json.getString("amount"),
                            Integer.parseInt(json.getString("service_id")), Integer.parseInt(json.getString("order_id")));
                } else {
                    toastAndFinish(context, json);
                }
            }
        }, "u_id", user_id, "company_name", company_name, "description", description, "state_id", state_id,
                "cat_id", cat_id, "phone", phone, "fax", fax, "email", email, "website", website, "address", address,
                "zipcode", zipcode, "cat_type", cat_type);
    }

    public static void update_listing(final Context context, String user_id, String service_id, File logo,
                                      String company_name, String description, String state_id, String cat_id,
                                      String phone, String fax, String email, String website, String address,
                                      String zipcode) {
        // Success shows the message and closes the form; unlike submit_listing there is no payment
        // path.
        call(context, "update_listing", logo, new Answer() {
            @Override
            void success(JSONObject json) {
                toastAndFinish(context, json);
            }
        }, "u_id", user_id, "service_id", service_id, "company_name", company_name, "description", description,
                "state_id", state_id, "cat_id", cat_id, "phone", phone, "fax", fax, "email", email,
                "website", website, "address", address, "zipcode", zipcode);
    }

    /**
     * Reports a PayPal payment of the user's order. When the report fails, the listing form and the
     * detail screen offer to send it again.
     */
    public static void transaction_detail(final Context context, String order_id, String service_id,
                                          final String transaction_id) {
        // Read when the call is made; an empty string is sent when no user is stored.
        final String user_id = new SFStore(context).getString("u_id", "");
        call(context, "transaction_detail", null, new Answer() {
            @Override
            void success(JSONObject json) {
                // The listing form closes after showing the message; other screens stay open
                // behind an alert.
                if (context instanceof SubmitListingActivity) {
                    toastAndFinish(context, json);
                } else {
                    showMessage(context, json);
                    if (context instanceof MyServicesActivity) {
                        // The user's listings are fetched again so the screen reflects the
                        // reported payment.
                        getServices(context, user_id);
                    }
                }
            }

            @Override
            void failure(Context context, JSONObject json) {
                // The context here is the same screen passed to call. The listing form and the
                // detail screen get their own alert carrying transaction_id so the report can be
                // sent again; any other screen gets the default alert.
                String title = context.getString(R.string.alert);
                if (context instanceof SubmitListingActivity) {
                    ((SubmitListingActivity) context).alert(title, message(context, json), context, transaction_id);
                } else if (context instanceof EmergencyDetailActivity) {
                    ((EmergencyDetailActivity) context).alert(title, message(context, json), context, transaction_id);
                } else {
                    super.failure(context, json);
                }
            }
        }, "u_id", user_id, "order_id", order_id, "service_id", service_id, "transaction_id", transaction_id);
    }
}
