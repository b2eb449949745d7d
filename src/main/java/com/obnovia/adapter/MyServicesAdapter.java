/*
 * Shows the user's own service listings from the shared static list Constants.list_service as
 * RecyclerView rows, and sends row actions elsewhere. onBindViewHolder fills each row and sets its
 * click listeners: edit opens UpdateListingActivity, the row or its view-more icon opens
 * EmergencyDetailActivity, payment asks MyServicesActivity to show its payment prompt, and delete
 * opens a confirmation dialog built in alert_delete. ViewWrapper finds each child view on first
 * use and keeps it. The list is read directly at bind and click time, so whoever changes
 * Constants.list_service must also notify this adapter.
 */
package com.obnovia.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovia.EmergencyDetailActivity;
import com.obnovia.MyServicesActivity;
import com.obnovia.R;
import com.obnovia.UpdateListingActivity;
import com.obnovia.utils.Constants;
import com.obnovia.utils.SFStore;
import com.obnovia.webservice.Webservice;

/**
 * Holds only the context; row data always comes from Constants.list_service, never from a copy.
 */
public class MyServicesAdapter extends RecyclerView.Adapter<MyServicesAdapter.ViewWrapper> {
    private final Context mContext;

    /**
     * The context must be an Activity for delete to work, since alert_delete casts it; payment
     * only reacts when it is a MyServicesActivity.
     */
    public MyServicesAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public ViewWrapper onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_services, null);
        return new ViewWrapper(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final ViewWrapper holder, int position) {

        // Each field is read through getAdapterPosition() rather than the position argument, so
        // the row shows the item at the holder's current adapter position.
        holder.getName().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_title());
        holder.getAddress().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_address());
        holder.getPhone().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_phone());
        holder.getFax().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_fax());
        holder.getEmail().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_email());
        holder.getWebsite().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_website());
        // All three branches set visibility explicitly because holders are recycled; without the
        // GONE case a row whose value is neither "1" nor "0" would keep the icon of the row it was
        // last bound to.
        if (Constants.list_service.get(holder.getAdapterPosition()).getIsActive().equals("1")) {
            holder.getIsActive().setVisibility(View.VISIBLE);
            holder.getIsActive().setImageResource(R.drawable.selector_circle_blue);
        } else if (Constants.list_service.get(holder.getAdapterPosition()).getIsActive().equals("0")) {
            holder.getIsActive().setVisibility(View.VISIBLE);
            holder.getIsActive().setImageResource(R.drawable.selector_circle_grey);
        } else {
            holder.getIsActive().setVisibility(View.GONE);
        }
        // An empty expiry string hides the whole expiry block; any other text is shown as is, with
        // no date parsing.
        if (!Constants.list_service.get(holder.getAdapterPosition()).getExp_date().equals("")) {
            holder.getRelExpired().setVisibility(View.VISIBLE);
            holder.getExpiredValue().setText(Constants.list_service.get(holder.getAdapterPosition()).getExp_date());
        } else {
            holder.getRelExpired().setVisibility(View.GONE);
        }

        holder.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is resolved when the icon is tapped, not when the row was bound, so
                // a row that has moved since binding still deletes its current item.
                alert_delete(mContext, Constants.list_service.get(holder.getAdapterPosition()).getService_id(), holder.getAdapterPosition());

            }
        });
        // The payment button is visible only for payment_flag "0"; every other value hides it.
        if (Constants.list_service.get(holder.getAdapterPosition()).getPayment_flag().equals("0")) {
            holder.getPayment().setVisibility(View.VISIBLE);
        } else {
            holder.getPayment().setVisibility(View.GONE);
        }


        holder.getPayment().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check makes payment a no-op when the adapter runs under any other context
                // type.
                if (mContext instanceof MyServicesActivity) {
                    ((MyServicesActivity) mContext).alert_payment(Constants.list_service.get(holder.getAdapterPosition()));
                }
            }
        });
        holder.getEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "@@@ getEdit onclick:" + holder.getAdapterPosition());
                Intent i = new Intent(mContext, UpdateListingActivity.class);
                // The whole service object is passed under key "obj", so its class must be
                // Serializable or Parcelable for putExtra to accept it.
                i.putExtra("obj", Constants.list_service.get(holder.getAdapterPosition()));
                mContext.startActivity(i);
            }
        });

        // Tapping the row and tapping the view-more icon lead to the same detail screen with the
        // same extra.
        holder.getRelative().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "@@@ getRelative onclick:" + holder.getAdapterPosition());
                Intent i = new Intent(mContext, EmergencyDetailActivity.class);
                i.putExtra("obj", Constants.list_service.get(holder.getAdapterPosition()));
                mContext.startActivity(i);
            }
        });

        holder.getViewMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "@@@ getRelative onclick:" + holder.getAdapterPosition());
                Intent i = new Intent(mContext, EmergencyDetailActivity.class);
                i.putExtra("obj", Constants.list_service.get(holder.getAdapterPosition()));
                mContext.startActivity(i);
            }
        });

    }


    @Override
    public int getItemCount() {
        // The count is the live size of the static list, so adding or removing items there without
        // a notify call leaves RecyclerView out of step.
        return Constants.list_service.size();
    }

    /**
     * Each getter runs findViewById only while its field is still null; after that the cached view
     * is returned, so rebinding a recycled holder costs no further lookups.
     */
    class ViewWrapper extends RecyclerView.ViewHolder {
        final View v_base;
        TextView tv_address, tv_phone, tv_fax, tv_email, tv_website, tv_name, tv_expired_Value;
        RelativeLayout rel_expired, rel_main;
        Button btn_payment;
        ImageView iv_delete, iv_edit, iv_active, iv_favourite, iv_view_more;


        public ViewWrapper(View base) {
            super(base);
            v_base = base;
        }

        RelativeLayout getRelative() {
            if (rel_main == null) {
                rel_main = (RelativeLayout) v_base.findViewById(R.id.rel_main);
            }
            return rel_main;
        }

        RelativeLayout getRelExpired() {
            if (rel_expired == null) {
                rel_expired = (RelativeLayout) v_base.findViewById(R.id.rel_expired);
            }
            return rel_expired;
        }

        ImageView getIsActive() {
            if (iv_active == null) {
                iv_active = (ImageView) v_base.findViewById(R.id.iv_active);
            }
            return iv_active;
        }

        ImageView getDelete() {
            if (iv_delete == null) {
                iv_delete = (ImageView) v_base.findViewById(R.id.iv_delete);
            }
            return iv_delete;
        }

        ImageView getEdit() {
            if (iv_edit == null) {
                iv_edit = (ImageView) v_base.findViewById(R.id.iv_edit);
            }
            return iv_edit;
        }

        ImageView getFavourite() {
            if (iv_favourite == null) {
                iv_favourite = (ImageView) v_base.findViewById(R.id.iv_favourite);
            }
            return iv_favourite;
        }

        ImageView getViewMore() {
            if (iv_view_more == null) {
                iv_view_more = (ImageView) v_base.findViewById(R.id.iv_view_more);
            }
            return iv_view_more;
        }

        TextView getExpiredValue() {
            if (tv_expired_Value == null) {
                tv_expired_Value = (TextView) v_base.findViewById(R.id.tv_expired_Value);
            }
            return tv_expired_Value;
        }

        TextView getName() {
            if (tv_name == null) {
                tv_name = (TextView) v_base.findViewById(R.id.tv_name);
            }
            return tv_name;
        }

        TextView getAddress() {
            if (tv_address == null) {
                tv_address = (TextView) v_base.findViewById(R.id.tv_address);
            }
            return tv_address;
        }

        TextView getPhone() {
            if (tv_phone == null) {
                tv_phone = (TextView) v_base.findViewById(R.id.tv_phone);
            }
            return tv_phone;
        }


        Button getPayment() {
            if (btn_payment == null) {
                btn_payment = (Button) v_base.findViewById(R.id.btn_payment);
            }
            return btn_payment;
        }

        TextView getFax() {
            if (tv_fax == null) {
                tv_fax = (TextView) v_base.findViewById(R.id.tv_fax);
            }
            return tv_fax;
        }

        TextView getEmail() {
            if (tv_email == null) {
                tv_email = (TextView) v_base.findViewById(R.id.tv_email);
            }
            return tv_email;
        }

        TextView getWebsite() {
            if (tv_website == null) {
                tv_website = (TextView) v_base.findViewById(R.id.tv_website);
            }
            return tv_website;
        }

    }

    /**
     * Builds and shows a Yes/No confirmation; Yes sends the delete request for rec_id, No only
     * closes the dialog. Any exception while building it is caught and printed, so a failure here
     * shows no dialog rather than crashing.
     */
    private void alert_delete(final Context mContext, final String rec_id, final int pos) {
        try {
            final Dialog myDialog = new Dialog(mContext, android.R.style.Theme_Dialog);
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.custom_alert, null);
            myDialog.setContentView(view);
            // Transparent, so only the inflated custom_alert layout is drawn.
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // WRAP_CONTENT sizes the window to the custom_alert layout instead of the theme's
            // default width.
            myDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            myDialog.show();
            myDialog.setCancelable(true);
            myDialog.setCanceledOnTouchOutside(false);
            Button btn_cancel = (Button) myDialog.findViewById(R.id.btn_cancel);
            // The cancel button is made visible explicitly because custom_alert is shared with
            // single-button alerts.
            btn_cancel.setVisibility(View.VISIBLE);
            Button btn_ok = (Button) myDialog.findViewById(R.id.btn_ok);
            TextView tv_subtext = (TextView) myDialog.findViewById(R.id.tv_subtext);
            TextView tv_title = (TextView) myDialog.findViewById(R.id.tv_title);
            // The divider with id "view" is hidden in this two-button form.
            myDialog.findViewById(R.id.view).setVisibility(View.GONE);
            tv_title.setText(mContext.getResources().getString(R.string.delete));
            tv_subtext.setText(mContext.getResources().getString(R.string.want_delete));

            btn_ok.setText(mContext.getResources().getString(R.string.Yes));
            btn_cancel.setText(mContext.getResources().getString(R.string.No));

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Connectivity is checked at the moment Yes is tapped; when offline the dialog
                    // stays open and a separate network alert is shown.
                    if (Constants.isNetworkAvailable(mContext)) {
                        SFStore st = new SFStore(mContext);
                        // The user id is read from SFStore key "u_id", falling back to an empty
                        // string when it was never stored.
                        String user_id = st.getString("u_id", "");
                        // The open dialog and row position are handed to the web service call;
                        // this handler never dismisses the dialog itself.
                        Webservice.deleteMyService(mContext, user_id, rec_id, myDialog, pos);
                    } else
                        Constants.alert(mContext.getString(R.string.Alert), mContext.getString(R.string.field_error_network_notification), mContext);
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    myDialog.dismiss();
                }
            });
            // Swallow all key events so the dialog can't be dismissed with hardware keys
            myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
