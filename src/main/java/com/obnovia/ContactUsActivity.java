/*
 * Shows contact information in a WebView. onCreate binds the WebView and the home and back icons,
 * then requests the contact data through Webservice.contact when a network is available, or shows
 * an alert otherwise. setText enables JavaScript and renders whatever HTML string it is given.
 * This class never calls setText, so the fetched content must be delivered to it from elsewhere.
 */
package com.obnovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovia.utils.Constants;
import com.obnovia.webservice.Webservice;

public class ContactUsActivity extends Activity implements View.OnClickListener {

    private final Context mContext = this;
    private final String TAG = ContactUsActivity.class.getSimpleName();

    private TextView tv_email, tv_phone, tv_fax, tv_address;
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        // The WebView is bound to the layout id tv_contact.
        web_view = (WebView) findViewById(R.id.tv_contact);

        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        // The fetch runs after web_view is assigned, so a later setText call has a view to load
        // into.
        webservice_contact(); // fetching contact us information
    }

    public void setText(String message) {
        // enable javascript
        web_view.getSettings().setJavaScriptEnabled(true);
        // Empty base and history URLs; the message is treated as UTF-8 HTML markup.
        web_view.loadDataWithBaseURL("", message, "text/html", "UTF-8", "");
    }

    // webservice call: contact us
    private void webservice_contact() {
        // When offline the page stays empty and only an alert is shown.
        if (Constants.isNetworkAvailable(mContext)) {
            Webservice.contact(mContext);
        } else {
            Constants.alert(mContext.getString(R.string.Alert),
                    mContext.getString(R.string.field_error_network_notification), mContext);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.iv_home:
                // CLEAR_TOP reuses an existing tab screen in the back stack, and finish() removes
                // this screen from it.
                Intent intent = new Intent(mContext, ControlTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();

    }
}
