/*
 * Lists the entries of the shared static list Constants.list_service as rows showing title,
 * address, phone, fax, email, website and company name, and opens EmergencyDetailActivity for the
 * tapped entry. Nothing is copied: the count and every bind read the shared list directly, so it
 * must be filled before the RecyclerView lays out and the adapter notified whenever it changes.
 * The tapped entry travels whole in the intent extra "obj", so the detail screen has to read that
 * key, and the entry type must be one Intent.putExtra accepts.
 */
package com.obnovia.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovia.EmergencyDetailActivity;
import com.obnovia.R;
import com.obnovia.utils.Constants;

public class EmergencyContactAdapter extends RecyclerView.Adapter<EmergencyContactAdapter.ViewWrapper> {
    private final Context mContext;

    public EmergencyContactAdapter(Context c) {
        mContext = c;
    }

    @Override
    public EmergencyContactAdapter.ViewWrapper onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is inflated without a parent, so the RecyclerView attaches it and
        // supplies its layout parameters.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_emergency_contact, null);
        return new EmergencyContactAdapter.ViewWrapper(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final EmergencyContactAdapter.ViewWrapper holder, int position) {
        // Every field takes the entry at the holder's adapter position. The seven setText calls
        // overwrite all visible text, so nothing from an earlier use of a recycled row stays
        // shown.
        holder.getName().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_title());
        holder.getAddress().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_address());
        holder.getPhone().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_phone());
        holder.getFax().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_fax());
        holder.getEmail().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_email());
        holder.getWebsite().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_website());
        holder.getCompany().setText(Constants.list_service.get(holder.getAdapterPosition()).getCompany_name());

        // Bound afresh on each bind. The position is read at tap time rather than captured, so a
        // row that has moved since binding still opens the entry it displays.
        holder.getRelative().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(mContext, EmergencyDetailActivity.class);
                // Passes the entry object itself rather than its fields, so the detail screen gets
                // every property without another lookup.
                i.putExtra("obj", Constants.list_service.get(holder.getAdapterPosition()));
                mContext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return Constants.list_service.size();
    }

    /**
     * Row holder that keeps the inflated root and resolves each child view lazily. Every getter
     * runs findViewById only while its field is null, so the lookup happens once per holder and
     * later binds reuse the stored view.
     */
    class ViewWrapper extends RecyclerView.ViewHolder {
        final View v_base;
        RelativeLayout rel_main;
        /**
         * Each field stays null until its getter first runs.
         */
        TextView tv_name, tv_address, tv_phone, tv_fax, tv_email, tv_website, tv_company;

        public ViewWrapper(View base) {
            super(base);
            this.v_base = base;
        }

        RelativeLayout getRelative() {
            if (rel_main == null) {
                rel_main = (RelativeLayout) v_base.findViewById(R.id.rel_main);
            }
            return rel_main;
        }

        TextView getCompany() {
            if (tv_company == null) {
                tv_company = (TextView) v_base.findViewById(R.id.tv_company);
            }
            return tv_company;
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
}
