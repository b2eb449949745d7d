/*
 * Shows the user's profile from the preference store and sends changes to the first name, last
 * name and phone number through Webservice.update_profile. The email is shown but cannot be edited
 * and is not sent. On submit, the keyboard is hidden, the fields are checked in order, and only
 * then is the network checked. A separate button opens ChangePasswordActivity, and the home icon
 * returns to ControlTabActivity and closes this screen.
 */
package com.obnovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obnovia.utils.Constants;
import com.obnovia.utils.SFStore;
import com.obnovia.webservice.Webservice;

public class UpdateProfileActivity extends Activity implements View.OnClickListener {

    private final String TAG = UpdateProfileActivity.class.getSimpleName();
    private final Context mContext = this;

    private EditText et_f_name, et_l_name, et_email, et_mobile_no, et_c_password, et_password;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        et_f_name = (EditText) findViewById(R.id.et_f_name);
        et_l_name = (EditText) findViewById(R.id.et_l_name);
        et_mobile_no = (EditText) findViewById(R.id.et_mobile_no);
        et_email = (EditText) findViewById(R.id.et_email);
        // Disabled, so the email is display-only; validation never reads it.
        et_email.setEnabled(false);

        final Button btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        final Button btn_change_password = (Button) findViewById(R.id.btn_change_password);
        btn_change_password.setOnClickListener(this);

        final ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);

        final ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        setProfileInfo();
    }

    // ------- set profile data
    private void setProfileInfo() {
        // Each value comes from its preference key and falls back to an empty string, so a missing
        // value shows an empty field.
        final SFStore store = new SFStore(mContext);

        et_f_name.setText(store.getString("f_name", ""));
        et_l_name.setText(store.getString("l_name", ""));
        et_mobile_no.setText(store.getString("phone_no", ""));
        et_email.setText(store.getString("email_id", ""));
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
                // CLEAR_TOP brings an existing ControlTabActivity forward and finishes the
                // activities above it, and finish() also closes this screen explicitly.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_submit:
                validation();
                break;
            case R.id.btn_change_password:
                // Opened on top without finishing, so going back from the password screen returns
                // here.
                final Intent i = new Intent(mContext, ChangePasswordActivity.class);
                startActivity(i);
                break;
        }

    }

    // ------- click on submit
    private void validation() {
        // Runs on every submit, before any check, so the keyboard is closed whether or not an
        // alert follows.
        hideKeyBoard();
        final String f_name = et_f_name.getText().toString().trim();
        final String l_name = et_l_name.getText().toString().trim();
        final String phone = et_mobile_no.getText().toString().trim();

        // Comparing the trimmed text with "" means a name made only of spaces is rejected.
        if (f_name.equals("")) {
            et_f_name.requestFocus();
            Constants.alert(getResources().getString(R.string.alert),
                    getResources().getString(R.string.field_error_first_name),
                    mContext);
        } else if (l_name.equals("")) {
            et_l_name.requestFocus();
            Constants.alert(getResources().getString(R.string.alert),
                    getResources().getString(R.string.field_error_last_name),
                    mContext);
        } else if (phone.length() < 8 || phone.length() > 12) {
            et_mobile_no.requestFocus();
            Constants.alert(getResources().getString(R.string.alert),
                    getResources().getString(R.string.field_error_msg_valid_phone),
                    mContext);
        } else {
            // The network is checked only after all fields pass, so offline users still see field
            // errors first.
            if (Constants.isNetworkAvailable(mContext)) {
                final String user_id = new SFStore(mContext).getString("u_id", "");
                // The user id comes from the "u_id" preference, or an empty string if it is
                // missing. The email is not part of this update.
                Webservice.update_profile(mContext, user_id, f_name, l_name, phone);
            } else {
                Constants.alert(mContext.getString(R.string.alert),
                        mContext.getString(R.string.field_error_network_notification),
                        mContext);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Shared by the back icon and the system back key; both close this screen.
        finish();
        super.onBackPressed();
    }

    private void hideKeyBoard() {
        final InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token to close the keyboard for this window.
        // HIDE_NOT_ALWAYS keeps it open if it was shown with SHOW_FORCED.
        im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
