/*
 * Lists the signed-in user's services and lets them pay a pending one through PayPal. Each
 * onResume reads the stored "u_id" and, when it is set and the network is up, requests the list
 * with Webservice.getServices. setAdapter shows either the RecyclerView or the no-record text,
 * depending on Constants.list_service, and refreshAdapter redraws an adapter that already exists.
 * alert_payment asks Yes/No; Yes stores the chosen service and opens PayPal's PaymentActivity with
 * request code 101. onActivityResult takes the transaction id from the confirmation JSON, marks
 * the stored service paid and active, sets payment_flag and sends the details with
 * Webservice.transaction_detail.
 */
package com.obnovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovia.adapter.MyServicesAdapter;
import com.obnovia.model.MyServicesHolder;
import com.obnovia.utils.Constants;
import com.obnovia.utils.PaypalTransaction;
import com.obnovia.utils.SFStore;
import com.obnovia.webservice.Webservice;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.json.JSONException;
import org.json.JSONObject;

public class MyServicesActivity extends Activity implements View.OnClickListener {
    private Context mContext = this;
    private MyServicesAdapter mAdapter;
    private RecyclerView rv_my_services;
    private TextView tv_no_record;
    /**
     * The service the user agreed to pay for. It is set just before the PayPal screen opens and
     * read back in onActivityResult, so it must stay set for the whole round trip.
     */
    MyServicesHolder obj_service_to_pay;
    /**
     * Static, so the value 1 written after a confirmed payment outlives this activity instance;
     * this class only writes it.
     */
    public static int payment_flag = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_services);

        tv_no_record = (TextView)findViewById(R.id.tv_no_record);
        rv_my_services = (RecyclerView)findViewById(R.id.rv_my_services);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        rv_my_services.setLayoutManager(mLinearLayoutManager);
        // Tells the RecyclerView that adapter changes won't change its own size, so layout can
        // skip re-measuring it.
        rv_my_services.setHasFixedSize(true);
        rv_my_services.setItemAnimator(new DefaultItemAnimator());

        ImageView iv_home = (ImageView)findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);
        ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    private void hideKeyBoard() { // close the keyboard
        InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(getWindow().getDecorView()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id)
        {
            case R.id.iv_home:
                hideKeyBoard();
                Intent intent = new Intent(mContext, ControlTabActivity.class);
                // CLEAR_TOP returns to an existing ControlTabActivity in the task and removes the
                // activities stacked above it, instead of opening a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
    @Override
    public void onResume() {
        // Read again on every resume, so the list is fetched again each time the screen comes
        // back, for example after the PayPal screen closes.
        String user_id = new SFStore(mContext).getString("u_id", "");
        // An empty id, which is also the default when no "u_id" was stored, means nobody is signed
        // in; only an alert is shown and no request is made.
        if(!user_id.equals("")){
            webservice_get_my_services();
        } else {
            Constants.alert(mContext.getString(R.string.alert), mContext.getString(R.string.login_first), mContext);
        }
        super.onResume();
    }
    private void webservice_get_my_services() {
        // Without a connection the user sees the network alert and the current list stays as it
        // is.
        if(Constants.isNetworkAvailable(mContext)){
            String user_id = new SFStore(mContext).getString("u_id", "");
            Webservice.getServices(mContext, user_id);
        } else {
            Constants.alert(mContext.getString(R.string.Alert), mContext.getString(R.string.field_error_network_notification), mContext);
        }
    }

    /**
     * Public, so it can be called from outside this class once Constants.list_service is filled;
     * each call builds a new adapter and replaces the earlier one.
     */
    public void setAdapter() {
        // When the shared list is empty, the RecyclerView is hidden, tv_no_record is shown and
        // mAdapter keeps its previous value.
        if(Constants.list_service.size() > 0){
            tv_no_record.setVisibility(View.GONE);
            rv_my_services.setVisibility(View.VISIBLE);
            mAdapter = new MyServicesAdapter(mContext);
            rv_my_services.setAdapter(mAdapter);
        } else {
            tv_no_record.setVisibility(View.VISIBLE);
            rv_my_services.setVisibility(View.GONE);
        }

    }
    public void refreshAdapter(){
        // Does nothing until setAdapter has created an adapter at least once.
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }
    public void alert_payment(final MyServicesHolder obj_service) {
        try {
            final Dialog myDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_alert, null);
            myDialog.setContentView(view);
            // Transparent, so the custom_alert layout supplies the whole visible shape.
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            myDialog.show();
            // Cancelable is set to true, but touches outside are ignored and the key listener
            // below consumes every key, so only Yes or No close the dialog.
            myDialog.setCancelable(true);
            myDialog.setCanceledOnTouchOutside(false);
            Button btn_cancel = (Button) myDialog.findViewById(R.id.btn_cancel);
            btn_cancel.setVisibility(View.VISIBLE);
            Button btn_ok = (Button) myDialog.findViewById(R.id.btn_ok);
            final TextView tv_subtext = (TextView) myDialog.findViewById(R.id.tv_subtext);
            final TextView tv_title = (TextView) myDialog.findViewById(R.id.tv_title);
            myDialog.findViewById(R.id.view).setVisibility(View.GONE);
            tv_title.setText(getResources().getString(R.string.alert));
            tv_subtext.setText(getResources().getString(R.string.pending_payment));
            btn_ok.setText(mContext.getResources().getString(R.string.Yes));
            btn_cancel.setText(mContext.getResources().getString(R.string.No));

            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Stored before PayPal is launched, so onActivityResult knows which order and
                    // service the returned transaction belongs to.
                    obj_service_to_pay = obj_service;
                    // The amount string goes straight to PaypalTransaction.getThingToBuy; it is
                    // not parsed or checked here.
                    payWithPaypal(obj_service.getAmount());
                    myDialog.dismiss();
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    myDialog.dismiss();
                }
            });

            myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Returning true marks every key event as handled, which stops Back from
                    // cancelling the dialog.
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void payWithPaypal(String amount) {
        try {
            if (Constants.isNetworkAvailable(mContext)) {
                // Builds a sale-type payment for the given amount. The shared
                // PaypalTransaction.config goes with the intent so PaymentActivity has its PayPal
                // configuration.
                PayPalPayment thingToBuy = PaypalTransaction.getThingToBuy(PayPalPayment.PAYMENT_INTENT_SALE, amount);
                Intent intent = new Intent(mContext, PaymentActivity.class);
                intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PaypalTransaction.config);
                intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
                // 101 is the request code that onActivityResult checks to recognise this payment's
                // result.
                startActivityForResult(intent, 101);
            } else {
                Constants.alert(mContext.getString(R.string.alert), mContext.getString(R.string.field_error_network_notification), mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 101) {
                if (resultCode == Activity.RESULT_OK) {
                    PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                    if (confirm != null) {
                        try {
                            // The confirmation is turned into JSON text and parsed. getString
                            // returns "response" as text whether it holds a string or a nested
                            // object, so it is parsed a second time to reach "id". For example,
                            // {"response":{"id":"X1"}} gives the transaction id X1.
                            String response_data = confirm.toJSONObject().toString();
                            JSONObject json_obj = new JSONObject(response_data);
                            if (json_obj.has("response")) {
                                String response = json_obj.getString("response");
                                Log.d("TAG", "response: " + response);
                                JSONObject response_obj_data = new JSONObject(response);
                                // If either "response" or "id" is missing, nothing further happens
                                // and no message is shown.
                                if (response_obj_data.has("id")) {
                                    String transaction_id = response_obj_data.getString("id");
                                    Log.d("TAG", "transaction id :" + transaction_id);
                                    // The local service object is marked paid ("1") and active
                                    // before the request is sent; without a connection the alert
                                    // is shown and the object is left unchanged.
                                    if (Constants.isNetworkAvailable(mContext)) {
                                        obj_service_to_pay.setPayment_flag("1");
                                        obj_service_to_pay.setIsActive("1");
                                        payment_flag = 1;
                                        // transaction details api
                                        Webservice.transaction_detail(mContext, obj_service_to_pay.getOrder_id(), obj_service_to_pay.getService_id(), transaction_id);
                                    } else {
                                        Constants.alert(mContext.getString(R.string.alert), mContext.getString(R.string.field_error_network_notification), mContext);
                                    }
                                }
                            }
                        } catch (final JSONException e) {
                            Constants.alert(getResources().getString(R.string.alert),
                                    getResources().getString(R.string.paypal_error), mContext);
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Constants.alert(getResources().getString(R.string.alert),
                            getResources().getString(R.string.paypal_aborted), mContext);
                } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                    Constants.alert(getResources().getString(R.string.alert),
                            getResources().getString(R.string.paypal_error), mContext);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
