/*
 * Shows one service passed in through the launching intent: its text fields, a logo loaded with
 * Picasso, and a map marker placed once the map is ready. The phone and website labels are tap
 * targets that dial the number or open a browser. Payment goes from a Yes/No dialog to PayPal's
 * PaymentActivity, and the result comes back through onActivityResult under request code 101.
 * There, a confirmed transaction id is sent to the webservice together with the service's order
 * and service ids. The service object read in onCreate is shared state used by the map setup, the
 * payment amount and the result handling.
 */
package com.obnovia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovia.model.MyServicesHolder;
import com.obnovia.utils.Constants;
import com.obnovia.utils.PaypalTransaction;
import com.obnovia.utils.RoundedTransformation;
import com.obnovia.webservice.Webservice;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Emergency Detail Screen: It shows the detail of the selected service
 * It shows the company name, address, phone no., fax, email, and website
 * and in google maps it shows the location of services
 */
public class EmergencyDetailActivity extends Activity implements View.OnClickListener,OnMapReadyCallback {

    /**
     * Holds the map only after onMapReady assigns it; setUpMap is reached only from that callback,
     * so it always sees a map here.
     */
    private GoogleMap googleMap;
    /**
     * Assigned once in onCreate from the "obj" extra and read later by the map callback, the
     * payment dialog and the PayPal result, so every path assumes the launching intent carried a
     * MyServicesHolder under that key.
     */
    private MyServicesHolder obj_service;
    private final String TAG="EmergencyDetailActivity";
    /**
     * The activity itself, kept as a Context for dialogs, Picasso, intents and the webservice
     * calls that need this screen.
     */
    private final Context mContext=this;
    private Button btn_payment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_details);

        // object of the selected service to get its details data
         obj_service=(MyServicesHolder) getIntent().getSerializableExtra("obj");

        // The map is delivered through the onMapReady callback rather than returned here;
        // obj_service is already assigned above, so setUpMap can read it when the callback runs.
        MapFragment my_fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapView);
        my_fragment.getMapAsync(this);

        // home button
        ImageView iv_home=(ImageView)findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);
        // back button
        ImageView iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        // payment button
        Button btn_payment=(Button)findViewById(R.id.btn_payment);
        btn_payment.setOnClickListener(this);
        // the logo of the service
        ImageView iv_logo=(ImageView)findViewById(R.id.iv_logo);

        TextView tv_company=(TextView)findViewById(R.id.tv_company);
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        TextView tv_address=(TextView)findViewById(R.id.tv_address);
        TextView tv_phone=(TextView)findViewById(R.id.tv_phone);
        TextView tv_fax=(TextView)findViewById(R.id.tv_fax);
        TextView tv_email=(TextView)findViewById(R.id.tv_email);
        TextView tv_website=(TextView)findViewById(R.id.tv_website);

        // setting the data to the textViews
        tv_address.setText(obj_service.getService_address());
        tv_phone.setText(obj_service.getService_phone());
        tv_fax.setText(obj_service.getService_fax());
        tv_email.setText(obj_service.getService_email());
        tv_website.setText(obj_service.getService_website());
        tv_title.setText(obj_service.getService_title());
        tv_company.setText(obj_service.getCompany_name());


        if(obj_service.getPayment_flag().equals("0")){
            btn_payment.setVisibility(View.GONE);
        }else{
              btn_payment.setVisibility(View.GONE);
        }

        // setting the logo of the selected service with the help of picasso library
        Picasso.with(mContext)
                .load(obj_service.getService_logo_big())
                .error( R.drawable.selector_button_blue)
                .transform(new RoundedTransformation(3, 10, Color.parseColor("#035c8a")))
                .fit()
                .into(iv_logo);

        // phone no. of the selected service if user click on this it call the user
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d(TAG,"@@@ tv_phone:"+tv_phone.getText().toString().trim());

                // Blank or whitespace-only text is ignored; otherwise the trimmed number is passed
                // to Constants.makeCall with this activity as context.
                if(!tv_phone.getText().toString().trim().equals("")) {
                    // making a call to the service
                     Constants.makeCall(tv_phone.getText().toString().trim(), mContext);
                }
            }
        });

        // website of the selected service when user click on the link of the company it opens in the device browser
        tv_website.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Empty text does nothing; a parse or start failure inside the try is only printed
                // and the tap has no visible effect.
                if(!tv_website.getText().toString().trim().equals("")) {

                    try {
                        Uri webpage = Uri.parse(tv_website.getText().toString().trim());

                        if (!tv_website.getText().toString().trim().startsWith("http://") && !tv_website.getText().toString().trim().startsWith("https://")) {
                            webpage = Uri.parse("http://" + tv_website.getText().toString().trim());
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        // The intent starts only when some installed activity can handle
                        // ACTION_VIEW for this Uri; otherwise the tap quietly does nothing.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }



    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

            // setUpMap needs both the map and obj_service, so it runs only from this callback and
            // never from onCreate.
            setUpMap();
    }

    /**
     * function to load map in the screen
     */
    private void setUpMap() {
        // Uses normal tiles with the traffic, indoor and buildings layers switched on, and shows
        // the on-screen zoom buttons.
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setTrafficEnabled(true);
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_post_code);

        // The coordinates arrive as strings; the marker and camera move happen only when both are
        // non-empty, and otherwise the map stays at its default view.
        if(!obj_service.getLatitude().equals("") && !obj_service.getLongitude().equals("")) {
            double lat = Double.parseDouble(obj_service.getLatitude());
            double longitude = Double.parseDouble(obj_service.getLongitude());

            // Anchor 0.5, 0.5 puts the centre of the icon, not its bottom edge, on the coordinate;
            // the info window shows the service title with the address as its snippet.
            googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, longitude)).anchor(0.5f, 0.5f)
                    .title(obj_service.getService_title()).snippet(obj_service.getService_address())
                    .icon(icon));

            // Zooming Googles map to pin particular location of the service on it
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(lat, longitude)).zoom(15).build();

            // Animates the camera to zoom level 15, centred on the same point as the marker.
            googleMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // for home button click it open home screen
            case R.id.iv_home:
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing ControlTabActivity in this task
                // and removes the activities above it, and finish also removes this screen.
                Intent intent=new Intent(mContext, ControlTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            // for back button close the current screen
            case R.id.iv_back:
                // Goes through onBackPressed so the back icon and the hardware Back key close the
                // screen in the same way.
                onBackPressed();
                break;
            case R.id.btn_payment:
                // Opens the Yes/No confirmation; PayPal starts only if the user taps Yes.
                alert_payment();

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Calls finish without calling super; either way the activity closes and nothing else
        // runs.
        finish();
    }

    /**********************PayPal Payment Integration*********************/

    public void alert_payment() {
        // All of the dialog setup is inside this try, so an inflation or view lookup failure is
        // printed and no dialog appears.
        try {
            final Dialog myDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // requestWindowFeature has to be called before setContentView, as it is here, or the
            // framework rejects it.
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.custom_alert, null);
            myDialog.setContentView(v);
            // Transparent, so only the custom_alert layout's own background shows.
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // The buttons and texts are looked up after show, from the content view set above.
            myDialog.show();
            myDialog.setCancelable(true);
            // Touching outside does not close the dialog, and the key listener below consumes
            // keys, so only the two buttons dismiss it.
            myDialog.setCanceledOnTouchOutside(false);

            Button btn_cancel = (Button) myDialog.findViewById(R.id.btn_cancel);
            // custom_alert is also used for single-button alerts that hide the cancel button, so
            // this dialog makes it visible explicitly.
            btn_cancel.setVisibility(View.VISIBLE);
            Button btn_ok = (Button) myDialog.findViewById(R.id.btn_ok);
            TextView tv_subtext = (TextView) myDialog.findViewById(R.id.tv_subtext);
            TextView tv_title = (TextView) myDialog.findViewById(R.id.tv_title);

            myDialog.findViewById(R.id.view).setVisibility(View.GONE);
            tv_title.setText(getResources().getString(R.string.alert));

            tv_subtext.setText(getResources().getString(R.string.pending_payment));


            btn_ok.setText(mContext.getResources().getString(R.string.Yes));
            btn_cancel.setText(mContext.getResources().getString(R.string.No));


            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The service's amount string is used as it stands for the PayPal payment; the
                    // dialog is dismissed after PaymentActivity is launched.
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
            // Returning true for every key consumes all key events sent to the dialog, including
            // Back.
            myDialog.setOnKeyListener(new Dialog.OnKeyListener() {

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
     * function is called when user confirms the payment alert on this screen
     * it starts the PayPal payment screen for the amount of the selected service
     */
    private void payWithPaypal(String amount) {
        try {
            // The network is checked before PayPal is launched; when offline the user only gets an
            // alert and no payment starts.
            if (Constants.isNetworkAvailable(mContext)) {
                // PaypalTransaction builds a sale payment for the amount, and its shared config is
                // passed under PayPal's configuration extra next to the payment.
                PayPalPayment thingToBuy = PaypalTransaction.getThingToBuy(PayPalPayment.PAYMENT_INTENT_SALE, amount);
                Intent intent = new Intent(mContext, PaymentActivity.class);
                intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PaypalTransaction.config);
                intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
                // Request code 101 is the value onActivityResult checks to recognise the PayPal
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
                    // A RESULT_OK with no confirmation extra gives null here and is ignored with
                    // no alert.
                    PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                    if (confirm != null) {
                        try {
                            //Getting the payment details
                            String response_data = confirm.toJSONObject().toString();

                            // The confirmation's JSON is parsed, then its "response" value is read
                            // as a string and parsed again as its own object to reach the
                            // transaction "id"; if either key is missing, nothing is reported.
                            JSONObject json_obj = new JSONObject(response_data);
                            if (json_obj.has("response")) {
                                String response = json_obj.getString("response");
                                JSONObject response_obj_data = new JSONObject(response);

                                if (response_obj_data.has("id")) {
                                    // sending the transaction id of the payment to the webservice
                                    String transaction_id = response_obj_data.getString("id");
                                    // The network is checked again here because the PayPal screen
                                    // may have run for some time since payWithPaypal.
                                    if (Constants.isNetworkAvailable(mContext)) {
                                        // The in-memory flags change only when the report is about
                                        // to be sent; for example, online, a service with
                                        // payment_flag "0" becomes payment_flag "1" and isActive
                                        // "1", while offline both stay unchanged and only an alert
                                        // appears.
                                        obj_service.setPayment_flag("1");
                                        obj_service.setIsActive("1");

                                      // Reports this screen's order id and service id with the
                                      // PayPal transaction id.
                                      Webservice.transaction_detail(mContext,obj_service.getOrder_id(),obj_service.getService_id(),transaction_id);

                                    } else {
                                        Constants.alert(mContext.getString(R.string.alert), mContext.getString(R.string.field_error_network_notification), mContext);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed confirmation JSON ends here with the generic PayPal error
                            // alert, and the transaction is not reported.
                            Constants.alert(getResources().getString(R.string.alert), getResources().getString(R.string.paypal_error), mContext);
                            Log.e("TAG", "an extremely unlikely failure occurred: ", e);
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // The user left the PayPal screen without paying.
                    Constants.alert(getResources().getString(R.string.alert), getResources().getString(R.string.paypal_aborted), mContext);
                } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                    // PayPal rejected the configuration or payment extras passed in payWithPaypal.
                    Constants.alert(getResources().getString(R.string.alert), getResources().getString(R.string.paypal_error), mContext);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * functions to show an alert whose OK button sends the transaction details to the webservice.
     * @param p_str_title is the title of the alert
     * @param p_str_sub_title is the subtext of the alert
     * @param p_context is the context of the current activity
     * @param transaction_id is the id of the PayPal transaction
     */
    public void alert(String p_str_title, String p_str_sub_title, Context p_context,final String transaction_id) {
        try {
            // Built the same way as the payment dialog, but with the caller's context, which must
            // be an Activity because of the window cast on the next line.
            final Dialog myDialog = new Dialog(p_context, android.R.style.Theme_Dialog);
            ((Activity)p_context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) p_context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.custom_alert, null);
            myDialog.setContentView(v);
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            myDialog.show();
            myDialog.setCancelable(true);
            myDialog.setCanceledOnTouchOutside(false);
            Button btn_cancel = (Button) myDialog.findViewById(R.id.btn_cancel);
            // This variant hides cancel and keeps only the OK button.
            btn_cancel.setVisibility(View.GONE);
            Button btn_ok = (Button) myDialog.findViewById(R.id.btn_ok);
            TextView tv_subtext = (TextView) myDialog.findViewById(R.id.tv_subtext);
            TextView tv_title = (TextView) myDialog.findViewById(R.id.tv_title);
            View view = myDialog.findViewById(R.id.view);
            View view1 = myDialog.findViewById(R.id.view1);
            View view2 = myDialog.findViewById(R.id.view2);
            view.setVisibility(View.GONE);
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            // An empty title or subtitle leaves the layout's default text in place.
            if (!p_str_title.equals("")) {
                tv_title.setText(p_str_title);
            }
            if (!p_str_sub_title.equals("")) {
                tv_subtext.setText(p_str_sub_title);
            }

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The network is checked when OK is tapped, not when the dialog opens; the
                    // dialog closes in both cases, so when offline the transaction is not sent
                    // from here.
                    if (Constants.isNetworkAvailable(mContext)) {

                        // Sends the same report as onActivityResult, with obj_service's order and
                        // service ids and the transaction id given to this method.
                        Webservice.transaction_detail(mContext,obj_service.getOrder_id(),obj_service.getService_id(),transaction_id);
                    } else {
                        Constants.alert(mContext.getString(R.string.alert), mContext.getString(R.string.field_error_network_notification), mContext);
                    }
                    myDialog.dismiss();
                }
            });

            myDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    // Consumes every key, Back included, so OK is the only way to close this
                    // dialog.
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
