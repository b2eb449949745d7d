/*
 * Searches records by post code. The search icon trims the entered code, rejects an empty one, and
 * calls Webservice.searchByPostCode when the network is up. setAdapter shows the results through
 * EmergencyContactAdapter when Constants.list_service has entries, and the no-record text
 * otherwise.
 */
package com.obnovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovia.adapter.EmergencyContactAdapter;
import com.obnovia.utils.Constants;
import com.obnovia.webservice.Webservice;

public class SearchPostCodeActivity extends Activity implements View.OnClickListener {
    private final Context mContext = this;
    private String TAG = "SearchPostCodeActivity";
    private EditText et_post_code;
    private TextView tv_no_record;
    private RecyclerView rv_search_postal_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvitiy_search_postcode);

        tv_no_record = (TextView)findViewById(R.id.tv_no_record);
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        et_post_code = (EditText) findViewById(R.id.et_post_code);

        ImageView iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        rv_search_postal_record = (RecyclerView)findViewById(R.id.rv_search_postal_record);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        rv_search_postal_record.setLayoutManager(mLinearLayoutManager);
        // Tells the RecyclerView that adapter changes won't change its own size, so layout can
        // skip re-measuring it.
        rv_search_postal_record.setHasFixedSize(true);
        rv_search_postal_record.setItemAnimator(new DefaultItemAnimator());
    }


    /**
     * Public, so it can be called from outside this class; each call creates a new adapter.
     */
    public void setAdapter(){
        // Reads the same shared Constants.list_service that MyServicesActivity uses, so it shows
        // whatever that list holds when it is called.
        if(Constants.list_service.size() > 0){
            rv_search_postal_record.setVisibility(View.VISIBLE);
            tv_no_record.setVisibility(View.GONE);
            EmergencyContactAdapter mAdapter = new EmergencyContactAdapter(mContext);
            rv_search_postal_record.setAdapter(mAdapter);
        } else {
            rv_search_postal_record.setVisibility(View.GONE);
            tv_no_record.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id)
        {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_home:
                Intent intent = new Intent(mContext, ControlTabActivity.class);
                // CLEAR_TOP brings back an existing ControlTabActivity and removes the activities
                // above it; finish also ends this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_search:
                // The keyboard is hidden before the check, so it does not cover the alert.
                hideKeyBoard();
                String post_code = et_post_code.getText().toString().trim();
                // Trimming first means a code made only of spaces counts as empty and is rejected
                // without a request.
                if(post_code.length() == 0){
                    Constants.alert(getResources().getString(R.string.alert),getResources().getString(R.string.field_error_post_code),mContext);
                } else {
                    if (Constants.isNetworkAvailable(mContext)) {
                        Webservice.searchByPostCode(mContext, post_code);
                    } else {
                        Constants.alert(mContext.getString(R.string.alert), mContext.getString(R.string.field_error_network_notification), mContext);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden first so it does not stay open over the screen below.
        hideKeyBoard();
        finish();
        super.onBackPressed();
    }

    private void hideKeyBoard() { // close the keyboard
        InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(getWindow().getDecorView()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
