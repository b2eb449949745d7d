/*
 * Lists the signed-in user's services and lets a pending one be paid through the PayPal SDK.
 * Control runs from alert_payment, which saves the chosen service in obj_service_to_pay, to
 * payWithPaypal, which starts the payment screen with request code 101. onActivityResult then
 * pulls the transaction id out of the confirmation, marks the saved service paid, sets the static
 * payment_flag and sends the ids to Webservice.transaction_detail. The list comes from the shared
 * Constants.list_service: setAdapter picks between the list and the empty label, and
 * refreshAdapter redraws an existing adapter. Both are public and are not called within this
 * class.
 */
package com.obnovia.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.SearchPostCodeActivity;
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

public class MyServicesFragment extends Fragment implements View.OnClickListener
{
    private TextView tv_no_record;
    private RecyclerView rv_my_services;
    private MyServicesAdapter mAdapter;
    /**
     * Static, so other classes can read it and it outlives this instance; it becomes 1 only after
     * a confirmation with a transaction id and a working network.
     */
    public static int payment_flag = 0;
    /**
     * Carries the service being paid from the Yes tap to the result callback, because the payment
     * screen returns only the confirmation.
     */
    MyServicesHolder obj_service_to_pay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_my_services, container, false);

        tv_no_record = (TextView) view.findViewById(R.id.tv_no_record);

        rv_my_services = (RecyclerView) view.findViewById(R.id.rv_my_services);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        rv_my_services.setLayoutManager(mLinearLayoutManager);
        // Fixed size tells the list that item changes never resize it, so it can skip a full
        // layout pass.
        rv_my_services.setHasFixedSize(true);
        rv_my_services.setItemAnimator(new DefaultItemAnimator());

        ImageView iv_post_code = (ImageView) view.findViewById(R.id.iv_post_code);
        iv_post_code.setOnClickListener(this);

        return view;
    }


    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.iv_post_code:
                Intent i = new Intent(getActivity(), SearchPostCodeActivity.class);
                startActivity(i);
                break;
        }
    }


    @Override
    public void onResume()
    {
        // Runs every time the screen comes back to the front, including after the payment screen,
        // so the login check and the loading call repeat each time.
        SFStore sfStore = new SFStore(getActivity());
        if(!sfStore.getString("u_id", "").equals(""))
        {
            webservice_get_my_services();
        }
        else
        {
            Constants.alert(getActivity().getString(R.string.alert), getActivity().getString(R.string.login_first), getActivity());
        }
        super.onResume();
    }


    private void webservice_get_my_services()
    {
        if(Constants.isNetworkAvailable(getActivity()))
        {
            SFStore sfStore = new SFStore(getActivity());
            String u_id = sfStore.getString("u_id", "");
        }
        else
        {
            Constants.alert(getActivity().getString(R.string.Alert), getActivity().getString(R.string.field_error_network_notification), getActivity());
        }
    }


    public void setAdapter()
    {
        // The adapter is built from the activity alone and gets no list, and a new one replaces
        // the old on each call; an empty list hides the list and shows the no-record label.
        if(Constants.list_service.size() > 0)
        {
            tv_no_record.setVisibility(View.GONE);
            rv_my_services.setVisibility(View.VISIBLE);
            mAdapter = new MyServicesAdapter(getActivity());
            rv_my_services.setAdapter(mAdapter);
        }
        else
        {
            tv_no_record.setVisibility(View.VISIBLE);
            rv_my_services.setVisibility(View.GONE);
        }
    }

    /**
     * Before setAdapter has created an adapter this does nothing.
     */
    public void refreshAdapter()
    {
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }


    /**
     * Asks whether to pay the pending amount for obj_service, using the same custom_alert dialog
     * setup as the other confirmation dialogs; errors while building it are printed and no dialog
     * shows.
     */
    public void alert_payment(final MyServicesHolder obj_service)
    {
        try
        {
            final Dialog myDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_alert, null);
            myDialog.setContentView(view);
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            myDialog.show();
            myDialog.setCancelable(true);
            myDialog.setCanceledOnTouchOutside(false);

            Button btn_cancel = (Button) myDialog.findViewById(R.id.btn_cancel);
            btn_cancel.setVisibility(View.VISIBLE);
            Button btn_ok = (Button) myDialog.findViewById(R.id.btn_ok);
            TextView tv_subtext = (TextView) myDialog.findViewById(R.id.tv_subtext);
            TextView tv_title = (TextView) myDialog.findViewById(R.id.tv_title);
            View view1 = myDialog.findViewById(R.id.view);
            view1.setVisibility(View.GONE);

            tv_title.setText(getResources().getString(R.string.alert));
            tv_subtext.setText(getResources().getString(R.string.pending_payment));
            btn_ok.setText(getActivity().getResources().getString(R.string.Yes));
            btn_cancel.setText(getActivity().getResources().getString(R.string.No));

            btn_ok.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Must be saved before the payment starts, because onActivityResult reads it
                    // to know which order and service were paid.
                    obj_service_to_pay = obj_service;
                    payWithPaypal(obj_service.getAmount());
                    myDialog.dismiss();
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    myDialog.dismiss();
                }
            });

            // Consume every key so the dialog can only be closed with its buttons
            myDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    return true;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /*
    * method name - payWithPaypal
    * desc - starts a PayPal sale payment for the given amount.
    * */
    private void payWithPaypal(String amount)
    {
        try
        {
            if (Constants.isNetworkAvailable(getActivity()))
            {
                // PAYMENT_INTENT_SALE takes the payment at once; the amount goes in as the
                // service's string, and the SDK config comes from PaypalTransaction.config.
                PayPalPayment thingToBuy = PaypalTransaction.getThingToBuy(PayPalPayment.PAYMENT_INTENT_SALE, amount);
                Intent intent = new Intent(getActivity(), PaymentActivity.class);
                intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PaypalTransaction.config);
                intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
                // Starting from the fragment sends the result to this fragment's onActivityResult,
                // where code 101 is matched.
                startActivityForResult(intent, 101);
            }
            else
            {
                Constants.alert(getActivity().getString(R.string.alert), getActivity().getString(R.string.field_error_network_notification), getActivity());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            super.onActivityResult(requestCode, resultCode, data);

            // Results with any other request code are ignored here.
            if (requestCode == 101)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);

                    if (confirm != null)
                    {
                        try
                        {
                            // The confirmation JSON nests the id: for {"response":{"id":"X"}},
                            // "response" is read as text and parsed again, giving transaction_id
                            // "X". Without "response" or "id", nothing happens and no alert shows.
                            String response_data = confirm.toJSONObject().toString();
                            JSONObject json_obj = new JSONObject(response_data);
                            if (json_obj.has("response"))
                            {
                                String response = json_obj.getString("response");
                                JSONObject response_obj_data = new JSONObject(response);
                                if (response_obj_data.has("id"))
                                {
                                    String transaction_id = response_obj_data.getString("id");
                                    // Only with a network are the service's payment and active
                                    // flags set to "1" and the ids sent; they are set before the
                                    // call, so the local list shows paid whatever the server
                                    // answers.
                                    if (Constants.isNetworkAvailable(getActivity()))
                                    {
                                        obj_service_to_pay.setPayment_flag("1");
                                        obj_service_to_pay.setIsActive("1");
                                        payment_flag = 1;
                                        Webservice.transaction_detail(getActivity(), obj_service_to_pay.getOrder_id(), obj_service_to_pay.getService_id(), transaction_id);
                                    }
                                    else
                                    {
                                        Constants.alert(getActivity().getString(R.string.alert), getActivity().getString(R.string.field_error_network_notification), getActivity());
                                    }
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            Constants.alert(getResources().getString(R.string.alert), getResources().getString(R.string.paypal_error), getActivity());
                        }
                    }
                }
                else if (resultCode == Activity.RESULT_CANCELED)
                {
                    Constants.alert(getResources().getString(R.string.alert), getResources().getString(R.string.paypal_aborted), getActivity());
                }
                else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID)
                {
                    Constants.alert(getResources().getString(R.string.alert), getResources().getString(R.string.paypal_error), getActivity());
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
