/*
 * Lets a logged-in user change their password. onCreate binds three password fields, a submit
 * button, and home and back icons. Submit runs validation, which checks the fields in order and
 * stops at the first failure with an alert. When every check passes, it reads the stored user id
 * and calls Webservice.password_change, but only when the network is available.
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

public class ChangePasswordActivity extends Activity implements View.OnClickListener {

    private final Context mContext = this;

    private EditText et_current_pwd, et_new_password, et_confirm_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        et_current_pwd = (EditText) findViewById(R.id.et_current_pwd);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);

        Button btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.iv_home:
                // The keyboard is closed before switching screens, so it does not stay open over
                // the tab screen.
                hideKeyBoard();
                Intent intent = new Intent(mContext, ControlTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            case R.id.btn_submit:
                validation();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    private void validation() {
        // The keyboard is hidden first, so it is already closed whether the result is an alert or
        // a request.
        hideKeyBoard();

        // Only whitespace counts as empty, because the text is trimmed before its length is
        // checked.
        if (et_current_pwd.getText().toString().trim().length() == 0) {
            et_current_pwd.requestFocus();
            Constants.alert(getResources().getString(R.string.alert),
                    getResources().getString(R.string.field_error_msg_current_password), mContext);
        } else if (et_new_password.getText().toString().trim().length() <= 1 || et_new_password.getText().toString().trim().length() >= 13) {
            // This branch is reached when the trimmed new password has 0–1 or 13+ characters, so
            // valid lengths are 2 to 12. For example, "a" fails and "ab" passes.
            et_new_password.requestFocus();
            Constants.alert(getResources().getString(R.string.alert),
                    getResources().getString(R.string.field_error_msg_valid_new_password), mContext);
        } else if (!et_new_password.getText().toString().trim()
                .equals(et_confirm_password.getText().toString().trim())) {
            // Both values are compared after trimming, so "abc " matches "abc". On a mismatch only
            // the confirm field is cleared, and the new password is kept.
            et_confirm_password.requestFocus();
            et_confirm_password.setText("");
            Constants.alert(getResources().getString(R.string.alert),
                    getResources().getString(R.string.field_error_msg_match_confirm_password), mContext);

        } else {
            SFStore sfStore = new SFStore(mContext);
            // If no "u_id" is stored, an empty string is sent as the user id.
            String u_id = sfStore.getString("u_id", "");

            if (Constants.isNetworkAvailable(mContext)) {
                // The values sent are the trimmed ones, which are the same values that passed
                // validation.
                Webservice.password_change(mContext, u_id, et_current_pwd.getText().toString()
                        .trim(), et_new_password.getText().toString().trim());
            } else {
                Constants.alert(mContext.getString(R.string.alert),
                        mContext.getString(R.string.field_error_network_notification), mContext);

            }
        }
    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard unless it was forced open. The decor view's token targets
     * this whole window, not a single field.
     */
    private void hideKeyBoard() {
        InputMethodManager im = (InputMethodManager) getApplicationContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
