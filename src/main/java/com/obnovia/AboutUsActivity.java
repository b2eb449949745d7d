/*
 * Shows an about page inside a WebView. On creation, the screen wires its home and back icons and
 * then asks Webservice.about for the content, or shows a network alert when there is no
 * connection. setText loads an HTML string into the WebView with JavaScript enabled. Nothing in
 * this class calls setText, so the fetched page has to be handed to it from outside.
 */
package com.obnovia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obnovia.utils.Constants;
import com.obnovia.webservice.Webservice;

public class AboutUsActivity extends Activity implements View.OnClickListener {

    private final Context mContext = this;
    private String TAG = AboutUsActivity.class.getSimpleName();

    private WebView web_about_us;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        // The WebView is looked up before the fetch starts, so setText already has a view when the
        // content arrives.
        web_about_us = (WebView) findViewById(R.id.web_about_us);
        // fetch content
        webservice_about();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setText(String message) {
        // enable javascript
        web_about_us.getSettings().setJavaScriptEnabled(true);
        // The base URL and history URL are empty strings, and the message is rendered as UTF-8
        // HTML rather than as a web address.
        web_about_us
                .loadDataWithBaseURL("", message, "text/html", "UTF-8", "");
    }

    // webservice call: About
    private void webservice_about() {
        // No request is sent while offline; the user only sees the alert, and the WebView stays
        // blank.
        if (Constants.isNetworkAvailable(mContext)) {
            Webservice.about(mContext);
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
                Intent intent = new Intent(mContext, ControlTabActivity.class);
                // CLEAR_TOP drops any activities stacked above an existing tab screen, and
                // finish() ends this one, so Back does not return here.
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
