/*
 * Collects a business listing (company details, a state and a category picked from spinners fed by
 * the shared Constants lists, and an optional logo from the camera or gallery) and sends it with
 * Webservice.submit_listing after checking the fields in a fixed order. The logo is re-encoded to
 * JPEG on arrival, kept in file_camera_final, and cleared after each submit. Payment runs in
 * order: alert_payment's Yes button stores listing_id and order_id and starts the PayPal
 * PaymentActivity. onActivityResult then takes the transaction id from the confirmation and calls
 * Webservice.transaction_detail with those stored ids. alert can repeat that same call with a
 * known transaction id.
 */
package com.obnovia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovia.utils.Constants;
import com.obnovia.utils.PaypalTransaction;
import com.obnovia.utils.SFStore;
import com.obnovia.utils.Validation;
import com.obnovia.webservice.Webservice;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so every button and image in the layout goes through the single
 * onClick switch on the view id.
 */
public class SubmitListingActivity extends Activity implements View.OnClickListener {

	/**
	 * Set when the object is built, before onCreate. Elsewhere it is used as the Context and cast
	 * back to Activity for permission requests and getRealPathFromURI.
	 */
	private Context mContext = this;
	private final String TAG = SubmitListingActivity.class.getSimpleName();
	private EditText et_company_name, et_description, et_phone_no, et_fax_no,
			et_email_address, et_website, et_address, et_zipcode;
	private CheckBox cb_i_have_read;
	private Spinner spn_category, spn_state;
	private ImageView iv_logo;
	/**
	 * state_id and category_id come from the Constants lists at the selected spinner position, and
	 * validation rejects "-1", which they hold until the lists arrive. cat_type and cat_urgent are
	 * set only by the category spinner callback. order_id and listing_id are set only when the
	 * user agrees in alert_payment.
	 */
	private String state_id = "-1", category_id = "-1", order_id,listing_id,cat_type,cat_urgent;

	/**
	 * The PICK_IMAGE codes and REQUEST_CODE_PAYMENT tell the branches of onActivityResult apart,
	 * so they must stay distinct. The REQUEST codes are used only by onRequestPermissionsResult.
	 */
	private static final int PICK_IMAGE_CAMERA = 1;
	private static final int PICK_IMAGE_GALLERY = 2;

	private static final int REQUEST_CAMERA = 111;
	private static final int REQUEST_READ_STORAGE = 112;

	private static final int REQUEST_CODE_PAYMENT = 101;

	/**
	 * file_camera is the raw source, either the camera's output file or the gallery file's path.
	 * file_camera_final is its JPEG copy that goes to submit_listing; null means no logo is sent.
	 */
	private File file_camera, file_camera_final;

	/**
	 * File URI handed to the camera as EXTRA_OUTPUT so the full-size photo is written to
	 * file_camera.
	 */
	private Uri uriImage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_listing);

		et_company_name = (EditText) findViewById(R.id.et_company_name);
		et_description = (EditText) findViewById(R.id.et_description);
		et_phone_no = (EditText) findViewById(R.id.et_phone_no);
		et_fax_no = (EditText) findViewById(R.id.et_fax_no);
		et_email_address = (EditText) findViewById(R.id.et_email_address);
		et_website = (EditText) findViewById(R.id.et_website);
		et_address = (EditText) findViewById(R.id.et_address);
		et_zipcode = (EditText) findViewById(R.id.et_zipcode);
		TextView tv_i_have_read = (TextView) findViewById(R.id.tv_i_have_read);
		// Renders the label in two colours; the second part is the link text, and clicking the
		// view opens the terms URL in onClick.
		tv_i_have_read.setText(Html
				.fromHtml("<font color=\"#000000\">I have read & agree to the </font><font color=\"#195086\">Terms &amp; Conditions</font>"));
		tv_i_have_read.setOnClickListener(this);

		cb_i_have_read = (CheckBox) findViewById(R.id.cb_i_have_read);

		spn_category = (Spinner) findViewById(R.id.spn_category);
		spn_state = (Spinner) findViewById(R.id.spn_state);

		// Adapters are filled before the listeners below are attached. If a cached list is empty,
		// the ids stay "-1" until the web service fills the list and a selection arrives.
		setSpinnerAdapter();
		setListAdapter();

		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_logo.setOnClickListener(this);

		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_home.setOnClickListener(this);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		spn_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes list_submit_state, while the adapter shows
				// list_submit_state_name. Both lists must keep the same order and size, or the wrong
				// id is picked.
				if (Constants.list_submit_state.size() > 0) {
					state_id = Constants.list_submit_state.get(position).getState_id();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spn_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Same pairing as states: list_submit_category must line up with
				// list_submit_category_name. getFreepaid feeds cat_type for submit_listing. getUrgent
				// decides whether a website is required.
				if (Constants.list_submit_category.size() > 0) {
					category_id = Constants.list_submit_category.get(position)
							.getCat_id();
					
					cat_type = Constants.list_submit_category.get(position).getFreepaid();
					cat_urgent = Constants.list_submit_category.get(position).getUrgent();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		switch (id) {

		case R.id.iv_back:
			// Delegates to onBackPressed so the back icon also hides the keyboard before
			// finishing.
			onBackPressed();
			break;

		case R.id.iv_home:
			hideKeyBoard();
			Intent i = new Intent(mContext, ControlTabActivity.class);
			// With CLEAR_TOP, if ControlTabActivity is already in the task, the activities above
			// it, this one included, are closed instead of a new copy being stacked.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;

		case R.id.iv_logo:
			selectImage();
			break;

		case R.id.btn_submit:
			// The keyboard is hidden first so the validation alerts are not covered by it.
			hideKeyBoard();
			validation();
			break;

		case R.id.tv_i_have_read:

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(Constants.terms_condition_url));
			startActivity(browserIntent);

			break;
		}

	}

	/**
	 * Dispatches on the text of the tapped option, so the labels in options and the equals checks
	 * below must stay identical.
	 */
	private void selectImage() {
		final CharSequence[] options = { "Take Photo", "Choose from Gallery",
				"Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Add Photo!");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (options[item].equals("Take Photo")) {

					// From API 23 the camera path needs both storage write and camera at run time.
					// When either is missing they are requested together, and
					// onRequestPermissionsResult repeats the capture launch once both are granted.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

						String[] PERMISSIONS = {
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.CAMERA };
						if (!hasPermissions(mContext, PERMISSIONS)) {
							ActivityCompat.requestPermissions(
									(Activity) mContext, PERMISSIONS,
									REQUEST_CAMERA);
						} else {
							file_camera = Constants.create_file();
							uriImage = Uri.fromFile(file_camera);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// Because EXTRA_OUTPUT is set, the result is read from file_camera in
							// onActivityResult, not from the returned intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uriImage);
							startActivityForResult(intent, PICK_IMAGE_CAMERA);
						}
					} else {

						// Below API 23 the permissions are granted at install, so the capture
						// starts directly.
						file_camera = Constants.create_file();
						uriImage = Uri.fromFile(file_camera);
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uriImage);
						startActivityForResult(intent, PICK_IMAGE_CAMERA);

					}

				} else if (options[item].equals("Choose from Gallery")) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

						// The gallery path needs only storage read.
						boolean hasPermission = (ContextCompat
								.checkSelfPermission(mContext,
										Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
						if (!hasPermission) {
							ActivityCompat
									.requestPermissions(
											(Activity) mContext,
											new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
											REQUEST_READ_STORAGE);
						} else {

							// ACTION_PICK on the external images collection returns a content URI
							// in the result data, which onActivityResult turns into a file path.
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, PICK_IMAGE_GALLERY);
						}
					} else {

						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, PICK_IMAGE_GALLERY);

					}
				} else if (options[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		case REQUEST_CAMERA:
			// Both results are checked by index in the order requested, write storage then camera.
			// An empty array from a cancelled prompt, or either denial, falls to the toast.
			if (grantResults.length > 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				file_camera = Constants.create_file();
				uriImage = Uri.fromFile(file_camera);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uriImage);
				startActivityForResult(intent, PICK_IMAGE_CAMERA);
			} else {
				Toast.makeText(
						mContext,
						"The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",
						Toast.LENGTH_LONG).show();
			}
			break;

		case REQUEST_READ_STORAGE:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(
						Intent.createChooser(intent, "Complete action using"),
						PICK_IMAGE_GALLERY);
			} else {
				Toast.makeText(
						mContext,
						"The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Result codes other than OK, CANCELED and RESULT_EXTRAS_INVALID are ignored, as is an OK
		// result without a confirmation.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				PaymentConfirmation confirm = data
						.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
				if (confirm != null) {
					try {

						// The confirmation is serialised and parsed again, then the text of its
						// "response" member is parsed a second time. For {"response":{"id":"T1"}},
						// "T1" becomes the transaction id. A missing "response" or "id" ends the
						// branch silently.
						String response_data = confirm.toJSONObject()
								.toString();

						JSONObject json_obj = new JSONObject(response_data);

						if (json_obj.has("response")) {

							String response = json_obj.getString("response");
							Log.d("TAG", "response : " + response);

							JSONObject response_obj_data = new JSONObject(
									response);
							if (response_obj_data.has("id")) {
								String transaction_id = response_obj_data
										.getString("id");

								Log.d("TAG", "transaction id :" + transaction_id);

								// order_id and listing_id come from alert_payment's Yes handler,
								// the only place payWithPaypal is started in this class.
								if (Constants.isNetworkAvailable(mContext)) {

									Webservice
											.transaction_detail(mContext, order_id,listing_id,
													transaction_id);

								} else {
									Constants.alert(mContext
											.getString(R.string.alert),
											mContext.getString(R.string.field_error_network_notification),mContext);
								}
							}

						}

					} catch (JSONException e) {
						// A JSONException from any of the parses shows the PayPal error alert
						// instead of calling the web service.
						Constants.alert(getResources().getString(R.string.alert),
								getResources().getString(R.string.paypal_error),mContext);
						Log.e("TAG", "an extremely unlikely failure occurred: ",
								e);
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Constants.alert(getResources().getString(R.string.alert),
						getResources().getString(R.string.paypal_aborted),mContext);
			} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				Constants.alert(getResources().getString(R.string.alert),
						getResources().getString(R.string.paypal_error),mContext);
			}
		}

		else if (requestCode == PICK_IMAGE_CAMERA) {
			if (resultCode == RESULT_OK) {
				// The re-encoded copy replaces any earlier logo. If re-encoding throws,
				// file_camera_final becomes null and the listing goes out without a logo.
				if (file_camera != null && !file_camera.equals("")) {
					try {

						file_camera_final = Constants.reencodeAsJpeg(file_camera);

						// Memory and network caching are both turned off so the view is decoded
						// from the file's current contents rather than a cached bitmap. The error
						// drawable shows if loading fails.
						Picasso.with(mContext).load(file_camera_final)
								.memoryPolicy(MemoryPolicy.NO_CACHE)
								.error(R.drawable.selector_button_blue)
								.networkPolicy(NetworkPolicy.NO_CACHE)
								.into(iv_logo);

					} catch (IOException e) {
						file_camera_final = null;
						e.printStackTrace();
					}

				}
			}
		} else if (requestCode == PICK_IMAGE_GALLERY) {
			if (resultCode == RESULT_OK) {

				// The content URI is resolved to a filesystem path. When that yields null or an
				// empty string, nothing changes and any earlier logo stays selected.
				Uri image_Uri = data.getData();

				String img_path = Constants.getRealPathFromURI(
						(Activity) mContext, image_Uri);

				if (img_path != null && !img_path.equals("")) {
					// file_camera is reused for the gallery source so it always holds the latest
					// picked image, whichever path supplied it.
					file_camera = new File(img_path);

					try {

						file_camera_final = Constants.reencodeAsJpeg(file_camera);

						Picasso.with(mContext).load(file_camera_final)
								.memoryPolicy(MemoryPolicy.NO_CACHE)
								.error(R.drawable.selector_button_blue)
								.networkPolicy(NetworkPolicy.NO_CACHE)
								.into(iv_logo);

					} catch (IOException e) {
						file_camera_final = null;
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Returns true below API 23, or when context or permissions is null. Otherwise it stops at the
	 * first permission not granted; with storage granted and camera denied it returns false on the
	 * second.
	 */
	private static boolean hasPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null
				&& permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * When the cached names are present, they are bound and the first id is preselected. Otherwise
	 * nothing is bound here, state_id stays "-1", and Webservice.getState is called only if the
	 * network is up.
	 */
	public void setSpinnerAdapter() {

		if (Constants.list_submit_state_name.size() > 0) {

			ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
					mContext, R.layout.spinner_item_black,
					Constants.list_submit_state_name);
			adapter_state
					.setDropDownViewResource(R.layout.spinner_dropdown_item);
			spn_state.setAdapter(adapter_state);

			// Position 0 is the spinner's default item, so the id matches what is shown even
			// before any selection callback runs.
			state_id = Constants.list_submit_state.get(0).getState_id();
		} else {
			if (Constants.isNetworkAvailable(mContext)) {

				Webservice.getState(mContext);
			}
		}
	}

	/**
	 * Same pattern as setSpinnerAdapter for categories. cat_type and cat_urgent are not set here;
	 * only the spinner callback sets them.
	 */
	public void setListAdapter() {

		if (Constants.list_submit_category_name.size() > 0) {

			ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
					mContext, R.layout.spinner_item_black,
					Constants.list_submit_category_name);
			adapter_state
					.setDropDownViewResource(R.layout.spinner_dropdown_item);
			spn_category.setAdapter(adapter_state);

			category_id = Constants.list_submit_category.get(0).getCat_id();
		} else {
			if (Constants.isNetworkAvailable(mContext)) {

				Webservice.getCategory(mContext);
			}
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which focuses the field where one
	 * exists and shows an alert. Only when every check passes is the listing sent. Offline,
	 * nothing is checked.
	 */
	private void validation() {

		if (Constants.isNetworkAvailable(mContext)) {

			SFStore sfstore = new SFStore(mContext);
			// The stored user id is read with "" as its default and passed on unchanged.
			String user_id = sfstore.getString("u_id", "");
			String company_name = et_company_name.getText().toString().trim();
			String description = et_description.getText().toString().trim();

			String phone_no = et_phone_no.getText().toString().trim();
			// Fax is never checked, and website only for categories whose urgent flag is "1".
			String fax_no = et_fax_no.getText().toString().trim();

			String email = et_email_address.getText().toString().trim();
			String website = et_website.getText().toString().trim();
			String address = et_address.getText().toString().trim();
			String zip_code = et_zipcode.getText().toString().trim();

			if (company_name.length() == 0) {
				et_company_name.requestFocus();
				Constants.alert(mContext.getString(R.string.alert),
						mContext.getString(R.string.field_error_company_name),mContext);
			} else if (description.length() == 0) {
				et_description.requestFocus();
				Constants.alert(mContext.getString(R.string.alert),
						mContext.getString(R.string.field_error_description),mContext);
			} else if (state_id.equals("-1")) {

				Constants.alert(mContext.getString(R.string.alert),
						mContext.getString(R.string.field_error_state),mContext);
			}

			else if (category_id.equals("-1")) {
				Constants.alert(mContext.getString(R.string.alert),
						mContext.getString(R.string.field_error_category),mContext);
			}

			else if (phone_no.length() < 8 || phone_no.length() > 12) {
				et_phone_no.requestFocus();
				Constants.alert(getResources().getString(R.string.alert),
						getResources()
								.getString(R.string.field_error_msg_valid_phone),mContext);
			}

			else if (!Validation.checkEmail(email)) {
				et_email_address.requestFocus();
				Constants.alert(getResources().getString(R.string.alert),
						getResources()
								.getString(R.string.field_error_email_address),mContext);
			}

			else if ((cat_urgent.equals("1")) && !Patterns.WEB_URL.matcher(website).matches()) {
				et_website.requestFocus();
				Constants.alert(mContext.getString(R.string.alert),
						mContext.getString(R.string.field_error_website_address),mContext);
			}

			else if (address.length() == 0) {
				et_address.requestFocus();
				Constants.alert(mContext.getString(R.string.alert),
						mContext.getString(R.string.field_error_address_enter),mContext);
			} else if (zip_code.length() == 0) {
				et_zipcode.requestFocus();
				Constants.alert(mContext.getString(R.string.alert),
						mContext.getString(R.string.field_error_zipcode),mContext);
			}

			else if (!cb_i_have_read.isChecked()) {

				Constants.alert(mContext.getString(R.string.alert),
						mContext.getString(R.string.field_error_accept_terms_and_conditions),mContext);
			} else {

				// file_camera_final is null when no image was picked or the re-encode failed, and
				// cat_type is the category's free/paid value.
				Webservice.submit_listing(mContext, user_id, file_camera_final,
						company_name, description, state_id, category_id,
						phone_no, fax_no, email, website, address, zip_code,cat_type);

				// Cleared so a later submit sends no logo unless a new image is picked.
				file_camera_final = null;
			}

		} else {
			Constants.alert(mContext.getString(R.string.alert),
					mContext.getString(R.string.field_error_network_notification),mContext);
		}

	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden before the window goes so it does not linger over the previous
		// screen.
		hideKeyBoard();
		finish();
		super.onBackPressed();
	}

	private void hideKeyBoard() {
		InputMethodManager im = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's token works whichever field has focus. HIDE_NOT_ALWAYS leaves a
		// keyboard that was forced open explicitly.
		im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	
	/**
	 * Yes stores the two numbers as strings for the payment result, then starts payment for
	 * amount. No closes the activity only when subTitle equals the paid-category question exactly;
	 * any other text just closes the dialog.
	 */
	public void alert_payment(final String subTitle, final String amount,final int listingNumber,final int orderNumber) {

		try {

			final Dialog myDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
			((Activity) mContext).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			final LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.custom_alert, null);
			myDialog.setContentView(view);
			// A transparent window background lets the custom_alert layout draw its own shape.
			myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			final Window window = myDialog.getWindow();
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			// Display Dialog
			myDialog.show();
			myDialog.setCancelable(true);
			// Touches outside are ignored. Together with the key listener, which consumes every
			// key including back, the buttons are the only way to close the dialog.
			myDialog.setCanceledOnTouchOutside(false);
			Button btn_cancel = (Button) myDialog.findViewById(R.id.btn_cancel);
			btn_cancel.setVisibility(View.VISIBLE);
			Button btn_ok = (Button) myDialog.findViewById(R.id.btn_ok);
			TextView tv_subtext = (TextView) myDialog
					.findViewById(R.id.tv_subtext);
			TextView tv_title = (TextView) myDialog.findViewById(R.id.tv_title);
			View view_line = myDialog.findViewById(R.id.view);
			view_line.setVisibility(View.GONE);
			tv_title.setText(getResources().getString(R.string.alert));
			tv_subtext.setText(subTitle);
			btn_ok.setText(mContext.getResources().getString(R.string.Yes));
			btn_cancel.setText(mContext.getResources().getString(R.string.No));

			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					listing_id = String.valueOf(listingNumber);
					
					order_id = String.valueOf(orderNumber);
					
					payWithPaypal(amount);
					myDialog.dismiss();				
					
				}
			});

			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// String equality with a fixed sentence, so this branch depends on the caller
					// passing exactly that text.
					if(subTitle.equals("This category is paid. Do u want to proceed for payment?")){
						finish();
						myDialog.dismiss();
					}					
					myDialog.dismiss();
					
				}

			});

			// Hard Keyboard Event Listener
			myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					return true;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Builds a sale payment for amount and starts PaymentActivity with the shared configuration.
	 * The result comes back in onActivityResult under REQUEST_CODE_PAYMENT. Offline, only an alert
	 * is shown, and any exception is printed and swallowed.
	 */
	private void payWithPaypal(String amount) {
		try {

			if (Constants.isNetworkAvailable(mContext)) {
				
				PayPalPayment thingToBuy = PaypalTransaction.getThingToBuy(PayPalPayment.PAYMENT_INTENT_SALE,amount);

				Intent intent = new Intent(mContext,PaymentActivity.class);
				intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,PaypalTransaction.config);
				intent.putExtra(PaymentActivity.EXTRA_PAYMENT,thingToBuy);

				startActivityForResult(intent, REQUEST_CODE_PAYMENT);

			} else {
				Constants.alert(mContext.getString(R.string.alert),
						mContext.getString(R.string.field_error_network_notification),mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Single-button dialog whose OK repeats transaction_detail with the given transaction_id and
	 * the stored order_id and listing_id. The dialog is built on the context passed in, while the
	 * network check and call use mContext.
	 */
	public void alert(String title, final String subTitle,
			final Context context,final String transaction_id) {

		try {
			final Dialog myDialog = new Dialog(context, android.R.style.Theme_Dialog);
			((Activity) context).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.custom_alert, null);
			myDialog.setContentView(view);
			myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			final Window window = myDialog.getWindow();
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			// Display Dialog
			myDialog.show();
			myDialog.setCancelable(true);
			myDialog.setCanceledOnTouchOutside(false);
			Button btn_cancel = (Button) myDialog.findViewById(R.id.btn_cancel);
			// Cancel is hidden, so OK is the only control that closes this dialog.
			btn_cancel.setVisibility(View.GONE);
			Button btn_ok = (Button) myDialog.findViewById(R.id.btn_ok);
			final TextView tv_subtext = (TextView) myDialog
					.findViewById(R.id.tv_subtext);
			TextView tv_title = (TextView) myDialog.findViewById(R.id.tv_title);
			View view_line = myDialog.findViewById(R.id.view);
			View view1 = myDialog.findViewById(R.id.view1);

			View view2 = myDialog.findViewById(R.id.view2);

			view_line.setVisibility(View.GONE);
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);

			// An empty title or subTitle keeps the text already in the layout.
			if (!title.equals("")) {
				tv_title.setText(title);
			}
			if (!subTitle.equals("")) {
				tv_subtext.setText(subTitle);
			}

			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Network is checked again at tap time. The dialog closes either way, so an
					// offline tap shows the network alert and leaves no retry button.
					if (Constants.isNetworkAvailable(mContext)) {

						Webservice
								.transaction_detail(mContext, order_id,listing_id,
										transaction_id);

					} else {
						Constants.alert(mContext
								.getString(R.string.alert),
								mContext.getString(R.string.field_error_network_notification),mContext);
					}
					myDialog.dismiss();
				}
			});

			// Hard Keyboard Event Listener
			myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					return true;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
