/*
 * Checks the email and password fields and, when the device is online, sends them with the stored
 * gcm id to the login webservice; each failed check shows an alert through Constants.alert. A
 * forgot-password dialog reuses the custom_alert layout with its input field shown and passes a
 * valid email and the dialog to the forgot-password webservice. The FLAG extra read in onCreate
 * decides whether going back reopens the home screen, and it is passed on to the registration
 * screen.
 */
package com.obnovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovia.utils.Constants;
import com.obnovia.utils.SFStore;
import com.obnovia.utils.Validation;
import com.obnovia.webservice.Webservice;

/**
 * Login Activity: It logs in the user to his account, shows the forgot password alert and opens the registration screen
 */
public class LoginActivity extends Activity implements View.OnClickListener{
    private final Context mContext=this;
    private final String TAG="LoginActivity";
    private EditText et_email,et_password;
    /**
     * Static, so one value is shared by every instance of this screen; each onCreate overwrites it
     * with the FLAG extra, which is null when the intent has none.
     */
    private static String flag="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // getting the data from the intent if its value is "1" back press opens the home screen
        // else it just closes this screen
        flag=getIntent().getStringExtra("FLAG");

        et_email=(EditText)findViewById(R.id.et_email);
        et_password=(EditText)findViewById(R.id.et_password);

        Button btn_login=(Button)findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        Button btn_sign_up=(Button)findViewById(R.id.btn_sign_up);
        btn_sign_up.setOnClickListener(this);

        TextView tv_forgot_pwd=(TextView)findViewById(R.id.tv_forgot_pwd);
        tv_forgot_pwd.setOnClickListener(this);

        ImageView iv_home=(ImageView)findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);
        ImageView iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // go to home screen
            case R.id.iv_home:
                Intent intent=new Intent(mContext, ControlTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            // close this screen
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_forgot_pwd:
                forgot_pwd_alert();
                break;
            // goes to registration screen
            case R.id.btn_sign_up:
                Intent i =new Intent(mContext,RegistrationActivity.class);
                i.putExtra("From", "loginScreen");
                // Passes the same flag on to the registration screen, and finish takes the login
                // screen off the back stack.
                i.putExtra("FLAG",flag);
                startActivity(i);
                finish();
                break;
            case R.id.btn_login:
                validation();
                break;
        }
    }

    /**
     * this function is used to validate the user input
     */
    private void validation() {
        // Hides the keyboard before any alert is shown; the checks stop at the first failure, in
        // the order email, non-blank password, then network, and login is called only when all of
        // them pass.
        hideKeyBoard();
        // validating email
        if(!Validation.checkEmail(et_email.getText().toString().trim())){
            // show alert to tell user to enter valid email
            et_email.requestFocus();
            Constants.alert(getResources().getString(R.string.alert), getResources().getString(R.string.field_error_email_address), mContext);
        }else if (et_password.getText().toString().trim().equals("")) {
            // show alert to tell user to enter password
            et_password.requestFocus();
            // The password only has to be non-blank after trimming, and the trimmed value is the
            // one sent.
            Constants.alert(getResources().getString(R.string.alert), getResources().getString(R.string.field_error_password_enter), mContext);
        }else if (Constants.isNetworkAvailable(mContext)) {

            // calling the login webservice when network is available
            // using the stored gcm id registered for push notifications
         SFStore mStore =new SFStore(mContext);
          // An empty string is sent when no gcm id has been saved.
          String gcm_id=mStore.getString("gcm_id","");
         Webservice.login(mContext, et_email.getText().toString().trim(),et_password.getText().toString().trim(),gcm_id);
        }else{
         // shows the alert when network connection failed
         Constants.alert(mContext.getString(R.string.alert), mContext.getString(R.string.field_error_network_notification), mContext);
        }

    }

    @Override
    public void onBackPressed() {

        // Calling equals on the literal handles a null flag; "1" reopens the home screen with
        // CLEAR_TOP, and any other value, null included, just closes this screen.
        if("1".equals(flag)){
            // open the home screen
            Intent intent=new Intent(mContext,ControlTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }else{
            // back to the previous screen
        finish();
        }
        // Runs after finish in both branches, so the keyboard is hidden and super's handling
        // applies to an activity that is already finishing.
        hideKeyBoard();
        super.onBackPressed();
    }
    /**
     * functions is used to show the forgot password alerts with custom alerts in the same class
     */
    private void forgot_pwd_alert() {
        try {
            final Dialog myDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
            ((Activity)mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.custom_alert, null);
            myDialog.setContentView(v);
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            myDialog.show();
            myDialog.setCancelable(true);
            myDialog.setCanceledOnTouchOutside(false);
            Button btn_cancel = (Button) myDialog.findViewById(R.id.btn_cancel);
            Button btn_ok = (Button) myDialog.findViewById(R.id.btn_ok);
            TextView tv_subtext = (TextView) myDialog.findViewById(R.id.tv_subtext);
            TextView tv_title = (TextView) myDialog.findViewById(R.id.tv_title);
            final EditText et_enter = (EditText) myDialog.findViewById(R.id.et_enter);

            myDialog.findViewById(R.id.view).setVisibility(View.GONE);
            // The title is hidden, so only the prompt text and the email field show above the
            // buttons.
            tv_title.setVisibility(View.GONE);

            et_enter.setVisibility(View.VISIBLE);
            et_enter.setBackgroundResource(R.drawable.selector_edit_grey);
            tv_subtext.setText(getResources().getString(R.string.forgot_pwd));


            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Unlike the login email, this value is not trimmed before it is checked and
                    // sent.
                    String email = et_enter.getText().toString();
                    // Clears any earlier error before checking again; an invalid email puts the
                    // message on the field and keeps the dialog open.
                    et_enter.setError(null);
                    if (!Validation.checkEmail(email)) {
                        // show alert to tell user to enter valid email
                        et_enter.requestFocus();
                        et_enter.setError(getResources().getString(R.string.field_error_email_address));
                    } else {
                        // validation successful then call the forgot password webservice
                        et_enter.setError(null);
                        if (Constants.isNetworkAvailable(mContext)) {
                            // OK never dismisses the dialog itself; the dialog is passed to the
                            // webservice call with the email.
                            Webservice.forgot_pwd(mContext, email, myDialog);
                        } else {
                            Constants.alert(mContext.getString(R.string.Alert), mContext.getString(R.string.field_error_network_notification), mContext);
                        }
                    }
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // hide the soft keyboard
    private void hideKeyBoard(){
        InputMethodManager im =(InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token works whichever field has focus; HIDE_NOT_ALWAYS leaves the
        // keyboard up if it was opened with an explicit force request.
        im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
