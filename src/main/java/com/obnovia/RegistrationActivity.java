/*
 * Collects a new user's name, phone, email and password, checks them in a fixed order, and sends
 * Webservice.registration when every check passes and the network is up. Two intent extras steer
 * navigation: "FLAG" is passed on to LoginActivity, and a "From" of "loginScreen" makes Back
 * reopen the login screen.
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
import android.widget.TextView;

import com.obnovia.utils.Constants;
import com.obnovia.utils.Validation;
import com.obnovia.webservice.Webservice;

public class RegistrationActivity extends Activity implements View.OnClickListener {
    private final String TAG = "RegistrationActivity";
    private final Context mContext = this;
    private EditText et_f_name, et_l_name, et_mobile_no, et_email, et_password, et_c_password;
    /**
     * Both values come from the launching intent. from is read in onBackPressed, and flag is
     * handed on to LoginActivity unchanged.
     */
    private String from, flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regsitration);

        et_f_name = (EditText)findViewById(R.id.et_f_name);
        et_l_name = (EditText)findViewById(R.id.et_l_name);
        et_mobile_no = (EditText)findViewById(R.id.et_mobile_no);
        et_email = (EditText)findViewById(R.id.et_email);
        et_password = (EditText)findViewById(R.id.et_password);
        et_c_password = (EditText)findViewById(R.id.et_c_password);

        from = getIntent().getStringExtra("From");
        flag = getIntent().getStringExtra("FLAG");

        Button btn_submit = (Button)findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        TextView tv_Already_member = (TextView)findViewById(R.id.tv_Already_member);
        tv_Already_member.setOnClickListener(this);
        ImageView iv_home = (ImageView)findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);
        ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id)
        {
            case R.id.iv_home:
                hideKeyBoard();
                Intent intent = new Intent(mContext, ControlTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing here means Back from the home tab does not return to this form.
                finish();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                validation();
                break;
            case R.id.tv_Already_member:
                Intent i = new Intent(mContext, LoginActivity.class);
                i.putExtra("FLAG", flag);
                startActivity(i);
                // Switching to login finishes this screen, so the two forms do not pile up on the
                // back stack.
                finish();
                break;
        }
    }

    /**
     * The checks stop at the first failure; that field gets focus and its own alert. The request
     * is sent only when every check passes.
     */
    private void validation() {
        hideKeyBoard();
        String f_name = et_f_name.getText().toString().trim();
        String l_name = et_l_name.getText().toString().trim();
        String phone = et_mobile_no.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        // This form does not collect an address, so an empty string is sent, and the last two
        // arguments are empty as well.
        String address = "";
        if (f_name.equals("")) {
            et_f_name.requestFocus();
            Constants.alert(getResources().getString(R.string.alert), getResources().getString(R.string.field_error_first_name), mContext);
        } else if (l_name.equals("")) {
            et_l_name.requestFocus();
            Constants.alert(getResources().getString(R.string.alert), getResources().getString(R.string.field_error_last_name), mContext);
        } else if(!(phone.length() >= 8 && phone.length() <= 12)){
            et_mobile_no.requestFocus();
            Constants.alert(getResources().getString(R.string.alert), getResources().getString(R.string.field_error_msg_valid_phone), mContext);
        } else if(!Validation.checkEmail(et_email.getText().toString().trim())){
            et_email.requestFocus();
            Constants.alert(getResources().getString(R.string.alert), getResources().getString(R.string.field_error_email_address), mContext);
        } else if (!(password.length() > 1 && password.length() < 13)){
            et_password.requestFocus();
            Constants.alert(getResources().getString(R.string.alert), getResources().getString(R.string.field_error_msg_valid_password), mContext);
        } else if (!(password.equals(et_c_password.getText().toString().trim()))) {
            et_c_password.requestFocus();
            // On a mismatch only the confirmation field is cleared, so the user retypes it to
            // match the password they kept.
            et_c_password.setText("");
            Constants.alert(getResources().getString(R.string.alert), getResources().getString(R.string.field_error_msg_match_confirm_password), mContext);
        } else {
            if (Constants.isNetworkAvailable(mContext)) {
                // password is already trimmed, so this trim changes nothing.
                Webservice.registration(mContext, f_name, l_name, email, password.trim(), phone, address, "", "");
            } else{
                Constants.alert(mContext.getString(R.string.alert),mContext.getString(R.string.field_error_network_notification),mContext);
            }
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyBoard();
        // Coming from the login screen, Back reopens LoginActivity with the same FLAG; from
        // anywhere else it just closes this screen.
        if(from.equals("loginScreen")) {
            Intent i = new Intent(mContext, LoginActivity.class);
            i.putExtra("FLAG", flag);
            startActivity(i);
            finish();
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void hideKeyBoard() { // close the keyboard
        InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(getWindow().getDecorView()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
