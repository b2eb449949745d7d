/*
 * Lets a signed-in user send a support message with a subject and a comment. Submitting requires
 * both fields to be non-blank after trimming and the network to be available. The stored user id
 * and the trimmed texts are then passed to Webservice.support. The home icon returns to
 * ControlTabActivity, and the back icon closes this screen.
 */
package com.obnovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obnovia.utils.Constants;
import com.obnovia.utils.SFStore;
import com.obnovia.webservice.Webservice;

public class SupportActivity extends Activity implements View.OnClickListener {

    private final String TAG = SupportActivity.class.getSimpleName();
    /**
     * The activity itself, used as the context for intents, alerts and the preference store.
     */
    private final Context mContext = this;

    private EditText et_subject, et_comment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        et_subject = (EditText) findViewById(R.id.et_subject);
        et_comment = (EditText) findViewById(R.id.et_comment);

        final ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);

        final ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        final Button btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);


    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.iv_home:
                final Intent intent = new Intent(mContext, ControlTabActivity.class);
                // With CLEAR_TOP, if ControlTabActivity is already in the task, the activities
                // above it (this one included) are finished and it is brought to the front instead
                // of being stacked again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                // Trimming means a whitespace-only subject counts as empty. The subject is checked
                // before the comment, so only the first failing field gets focus and an alert.
                if (et_subject.getText().toString().trim().length() == 0) {
                    et_subject.requestFocus();
                    Constants.alert(getResources().getString(R.string.Alert),
                            getResources().getString(R.string.field_error_subject), mContext);
                } else if (et_comment.getText().toString().trim().length() == 0) {
                    et_comment.requestFocus();
                    Constants.alert(getResources().getString(R.string.Alert),
                            getResources().getString(R.string.comment), mContext);
                } else {
                    if (Constants.isNetworkAvailable(mContext)) {
                        // The user id comes from the "u_id" preference and falls back to an empty
                        // string when nothing is stored.
                        final String user_id = new SFStore(mContext).getString("u_id", "");
                        Webservice.support(mContext, user_id, et_subject.getText().toString().trim(), et_comment.getText().toString().trim());
                    } else {
                        Constants.alert(mContext.getString(R.string.alert),
                                mContext.getString(R.string.field_error_network_notification), mContext);
                    }
                }

                break;
        }

    }

    @Override
    public void onBackPressed() {
        // The iv_back case also comes here, so the icon and the system back key close the screen
        // the same way.
        finish();
        super.onBackPressed();
    }

}
