/*
 * Edits an existing service listing passed in as a MyServicesHolder under the "obj" extra.
 * onCreate fills the form from that object and looks up the listing's category and state names by
 * id in the cached lists in Constants. Tapping the logo starts a camera or gallery pick. When
 * permission is needed, the flow resumes in onRequestPermissionsResult, and onActivityResult
 * re-encodes the chosen image as JPEG into file_camera_final and shows it. On submit, validation
 * checks the fields in a fixed order, copies them into obj_service and calls
 * Webservice.update_listing, with the new logo file or null when none was picked.
 */
package com.obnovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnovia.model.MyServicesHolder;
import com.obnovia.utils.Constants;
import com.obnovia.utils.RoundedTransformation;
import com.obnovia.utils.SFStore;
import com.obnovia.utils.Validation;
import com.obnovia.webservice.Webservice;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class UpdateListingActivity extends Activity implements View.OnClickListener {


    private final String TAG = UpdateListingActivity.class.getSimpleName();
    private final Context mContext = this;
    /**
     * PICK_IMAGE_CAMERA and PICK_IMAGE_GALLERY are activity-result request codes. REQUEST_CAMERA
     * and REQUEST_READ_STORAGE are permission request codes. Each pair is told apart only within
     * its own callback.
     */
    private static final int PICK_IMAGE_CAMERA = 1;
    private static final int REQUEST_CAMERA = 111;
    private static final int PICK_IMAGE_GALLERY = 2;

    private static final int REQUEST_READ_STORAGE = 112;
    private EditText et_company_name;
    private EditText et_description;
    private EditText et_phone_no;
    private EditText et_fax_no;
    private EditText et_email_address;
    private EditText et_website;
    private EditText et_address;
    private EditText et_zipcode;
    private EditText spn_category, spn_state;
    private ImageView iv_logo;
    /**
     * URI form of file_camera, handed to the camera as EXTRA_OUTPUT so the full-size photo is
     * written to that file.
     */
    private Uri uriImage = null;
    /**
     * file_camera is the raw capture or gallery file. file_camera_final is its JPEG re-encoding,
     * and it is what gets uploaded. file_camera_final stays null until a pick succeeds and is
     * reset to null after a submit or a failed re-encode.
     */
    private File file_camera_final, file_camera;
    /**
     * The listing being edited. It is read to fill the form and updated in place on a successful
     * submit.
     */
    private MyServicesHolder obj_service;
    /**
     * The listing's own ids, which the matching loops in onCreate find in the cached lists in
     * Constants to show their names.
     */
    private String state_id, category_id;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_listing);

        // Read without a null check and used straight away below, so whatever starts this activity
        // must supply the "obj" extra.
        obj_service = (MyServicesHolder) getIntent().getSerializableExtra("obj");

        et_company_name = (EditText) findViewById(R.id.et_company_name);
        et_description = (EditText) findViewById(R.id.et_description);
        et_phone_no = (EditText) findViewById(R.id.et_phone_no);
        et_fax_no = (EditText) findViewById(R.id.et_fax_no);
        et_email_address = (EditText) findViewById(R.id.et_email_address);
        et_website = (EditText) findViewById(R.id.et_website);
        et_address = (EditText) findViewById(R.id.et_address);
        et_zipcode = (EditText) findViewById(R.id.et_zipcode);

        spn_category = (EditText) findViewById(R.id.spn_category);
        spn_state = (EditText) findViewById(R.id.spn_state);

        final Button btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        iv_logo.setOnClickListener(this);

        final ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);

        final ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        // set service detail in view
        et_company_name.setText(obj_service.getCompany_name());
        // The description is treated as HTML and shown as styled text. On submit, toString() of
        // the edited field sends its plain text, without the markup.
        et_description.setText(Html.fromHtml(obj_service.getDescription()));
        et_phone_no.setText(obj_service.getService_phone());
        et_fax_no.setText(obj_service.getService_fax());
        et_email_address.setText(obj_service.getService_email());
        et_website.setText(obj_service.getService_website());
        et_address.setText(obj_service.getService_address());
        et_zipcode.setText(obj_service.getService_zipcode());

        // Shows the current small logo from its URL with a rounded transformation. fit() scales it
        // to the view's size. If loading fails, the blue button drawable is shown instead.
        Picasso.with(mContext).load(obj_service.getService_logo_small())
                .error(R.drawable.selector_button_blue)
                .transform(new RoundedTransformation(3, 10, Color.parseColor("#035c8a")))
                .fit()
                .into(iv_logo);

        // Nothing else in this class reassigns these ids, so a submit sends the listing's existing
        // category and state.
        category_id = obj_service.getService_category_id();
        state_id = obj_service.getService_state_id();
        // Linear search by id that stops at the first match. If no cached category has this id,
        // spn_category keeps whatever text the layout gives it. The state loop below works the
        // same way.
        for (int i = 0; i < Constants.list_category.size(); i++) {
            if (Constants.list_category.get(i).getCat_id().equals(obj_service.getService_category_id())) {
                spn_category.setText(Constants.list_category.get(i).getCategory());
                break;
            }
        }
        for (int i = 0; i < Constants.list_state.size(); i++) {
            if (Constants.list_state.get(i).getState_id().equals(obj_service.getService_state_id())) {
                spn_state.setText(Constants.list_state.get(i).getName());
                break;
            }
        }
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_home:
                hideKeyBoard();
                final Intent intent = new Intent(mContext, ControlTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.iv_logo:
                selectImage();
                break;

            case R.id.btn_submit:
                hideKeyBoard();
                validation();
                break;
        }
    }

    // ------- choose image from camera and gallery
    private void selectImage() {

        // The click handler below compares these labels by string, so any change to a label has to
        // be made in both places.
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int item) {
                if (options[item].equals("Take Photo")) {

                    // Runtime permissions only exist from API 23. Below that they are granted at
                    // install time, so the camera is opened straight away.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        final String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.CAMERA};
                        if (!hasPermissions(mContext, PERMISSIONS)) {
                            // The request returns at once. If the user grants both permissions,
                            // the capture continues in onRequestPermissionsResult under
                            // REQUEST_CAMERA.
                            ActivityCompat.requestPermissions(((Activity) mContext), PERMISSIONS, REQUEST_CAMERA);
                        } else {
                            // The target file is kept in a field because onActivityResult has to
                            // find it after the camera returns.
                            file_camera = Constants.create_file();
                            uriImage = Uri.fromFile(file_camera);
                            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriImage);
                            startActivityForResult(intent, PICK_IMAGE_CAMERA);
                        }
                    } else {
                        file_camera = Constants.create_file();
                        uriImage = Uri.fromFile(file_camera);
                        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriImage);
                        startActivityForResult(intent, PICK_IMAGE_CAMERA);
                    }

                } else if (options[item].equals("Choose from Gallery")) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Picking from the gallery needs only read access, so it is checked alone,
                        // unlike the two permissions the camera needs.
                        final boolean hasPermission = (ContextCompat.checkSelfPermission(mContext,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED);
                        if (!hasPermission) {
                            ActivityCompat.requestPermissions(((Activity) mContext),
                                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQUEST_READ_STORAGE);
                        } else {
                            final Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, PICK_IMAGE_GALLERY);
                        }
                    } else {
                        final Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, PICK_IMAGE_GALLERY);
                    }
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Handles the answer to both permission requests and, on a grant, resumes the flow the user
     * chose. For REQUEST_CAMERA, both WRITE_EXTERNAL_STORAGE and CAMERA must be granted.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String permissions[], @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case REQUEST_CAMERA: {
                // The length check guards the index reads. Index 0 and index 1 follow the order of
                // the PERMISSIONS array: write storage, then camera. If either is denied, the
                // toast is shown.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    file_camera = Constants.create_file();
                    uriImage = Uri.fromFile(file_camera);
                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriImage);
                    startActivityForResult(intent, PICK_IMAGE_CAMERA);
                } else {
                    Toast.makeText(
                            mContext,
                            "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }

            case REQUEST_READ_STORAGE: {
                // After a grant, this path opens an ACTION_GET_CONTENT chooser instead of the
                // ACTION_PICK used when permission was already held. Both report under
                // PICK_IMAGE_GALLERY, so onActivityResult handles them the same way.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_IMAGE_GALLERY);
                } else {
                    Toast.makeText(mContext,
                            "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "@@@  onActivityResult requestCode:" + requestCode);
        // A cancelled or failed pick leaves the shown logo and file_camera_final untouched; an
        // image that cannot be re-encoded clears file_camera_final, so it is not uploaded.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE_CAMERA) {
                // Capture image from camera
                Log.d(TAG, "@@@  PICK_IMAGE_CAMERA:" + file_camera);
                if (file_camera != null
                        && !file_camera.equals("")) {
                    try {
                        // Reuses the camera file as the source. The re-encoded JPEG is a separate
                        // file, and only that file is shown and uploaded.
                        file_camera_final = Constants.reencodeAsJpeg(file_camera);

                        Log.d(TAG, "@@@  PICK_IMAGE_CAMERA set picasso:" + file_camera);
                        // NO_CACHE in both memory and network policies makes Picasso reload from
                        // disk rather than show a cached image for the same path.
                        Picasso.with(mContext).load(file_camera_final)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .error(R.drawable.selector_button_blue)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .into(iv_logo);

                    } catch (final IOException e) {
                        file_camera_final = null;
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == PICK_IMAGE_GALLERY) {
                Log.d(TAG, "@@@  PICK_IMAGE_GALLERY:" + file_camera);
                // The gallery returns a content URI, which getRealPathFromURI turns into a file
                // path. A null or empty path leaves the previous selection and logo as they were.
                final Uri image_Uri = data.getData();

                final String img_path = Constants.getRealPathFromURI(((Activity) mContext), image_Uri);
                if (img_path != null && !img_path.equals("")) {
                    // Replaces any earlier camera file with the gallery file, so file_camera
                    // always refers to the latest pick.
                    file_camera = new File(img_path);
                    try {
                        file_camera_final = Constants.reencodeAsJpeg(file_camera);

                        Picasso.with(mContext).load(file_camera_final)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .error(R.drawable.selector_button_blue)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .into(iv_logo);
                    } catch (final IOException e) {
                        file_camera_final = null;
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // ------- check whether all given permissions are granted
    private static boolean hasPermissions(final Context context, final String... permissions) {
        // Returns true below API 23 or when context or permissions is null. Otherwise it returns
        // false at the first permission not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (final String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    // ------- click on submit update
    private void validation() {

        // The network is checked before any field, so while offline only the network alert appears
        // and the fields are not validated.
        if (Constants.isNetworkAvailable(mContext)) {
            final String user_id = new SFStore(mContext).getString("u_id", "");

            final String company_name = et_company_name.getText().toString().trim();
            final String description = et_description.getText().toString().trim();
            final String phone_no = et_phone_no.getText().toString().trim();
            final String fax_no = et_fax_no.getText().toString().trim();
            final String email = et_email_address.getText().toString().trim();
            final String website = et_website.getText().toString().trim();
            final String address = et_address.getText().toString().trim();
            final String zipcode = et_zipcode.getText().toString().trim();

            // The checks run in this order and stop at the first failure, which gets focus (where
            // there is a field) and an alert. Fax and website are not checked and may be empty.
            if (company_name.length() == 0) {
                et_company_name.requestFocus();
                Constants.alert(mContext.getString(R.string.alert),
                        mContext.getString(R.string.field_error_company_name),
                        mContext);
            } else if (description.length() == 0) {
                et_description.requestFocus();
                Constants.alert(mContext.getString(R.string.alert),
                        mContext.getString(R.string.field_error_description),
                        mContext);
            } else if (state_id.equals("-1")) {
                Constants.alert(mContext.getString(R.string.alert),
                        mContext.getString(R.string.field_error_state),
                        mContext);
            } else if (category_id.equals("-1")) {
                Constants.alert(mContext.getString(R.string.alert),
                        mContext.getString(R.string.field_error_category),
                        mContext);
            } else if (phone_no.length() < 8 || phone_no.length() > 12) {
                et_phone_no.requestFocus();
                Constants.alert(getResources().getString(R.string.alert),
                        getResources().getString(R.string.field_error_msg_valid_phone),
                        mContext);
            } else if (!Validation.checkEmail(email)) {
                et_email_address.requestFocus();
                Constants.alert(getResources().getString(R.string.alert),
                        getResources().getString(R.string.field_error_email_address),
                        mContext);
            } else if (address.length() == 0) {
                et_address.requestFocus();
                Constants.alert(mContext.getString(R.string.alert),
                        mContext.getString(R.string.field_error_address_enter),
                        mContext);
            } else if (zipcode.length() == 0) {
                et_zipcode.requestFocus();
                Constants.alert(mContext.getString(R.string.alert),
                        mContext.getString(R.string.field_error_zipcode),
                        mContext);
            } else {
                // The stored logo is replaced with the local path only when a new image was
                // picked. Otherwise the listing keeps its remote logo URL.
                if (file_camera_final != null) {
                    obj_service.setService_logo_small(file_camera_final.getAbsolutePath());
                }
                obj_service.setCompany_name(company_name);
                obj_service.setDescription(description);
                obj_service.setService_phone(phone_no);
                obj_service.setService_fax(fax_no);
                obj_service.setService_email(email);
                obj_service.setService_website(website);
                obj_service.setService_address(address);
                obj_service.setService_zipcode(zipcode);

                // A null file_camera_final here means no new logo was chosen for this update.
                Webservice.update_listing(mContext, user_id, obj_service.getService_id(), file_camera_final, company_name, description, state_id, category_id, phone_no, fax_no, email, website, address, zipcode);
                // Cleared after sending, so a later submit without a new pick does not upload the
                // same file again.
                file_camera_final = null;
            }
        } else {
            Constants.alert(mContext.getString(R.string.alert),
                    mContext.getString(R.string.field_error_network_notification),
                    mContext);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the soft keyboard before the screen goes away.
        hideKeyBoard();
        finish();
        super.onBackPressed();
    }

    private void hideKeyBoard() {
        final InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token identifies this window. HIDE_NOT_ALWAYS leaves a keyboard that
        // was shown with SHOW_FORCED open.
        im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


}
