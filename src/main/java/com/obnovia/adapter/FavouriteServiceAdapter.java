/*
 * Shows the entries of the shared static list Constants.list_service as rows with title, address,
 * phone, fax, email and website. EmergencyContactAdapter reads the same list, so any change to it
 * shows in both adapters once each is notified. There is no local copy: the count and every bind
 * read the shared list directly, so it must be filled before the RecyclerView lays out.
 */
package com.obnovia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.utils.Constants;

public class FavouriteServiceAdapter extends RecyclerView.Adapter<FavouriteServiceAdapter.ViewWrapper> {
    private final Context mContext;

    public FavouriteServiceAdapter(Context c) {
        mContext = c;
    }

    @Override
    public FavouriteServiceAdapter.ViewWrapper onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view, so the RecyclerView attaches the row and supplies its
        // layout parameters.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_favourite, null);
        return new FavouriteServiceAdapter.ViewWrapper(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final FavouriteServiceAdapter.ViewWrapper holder, int position) {
        // Each field comes from the entry at the holder's adapter position read during the bind.
        // All six texts are set on every bind, so a recycled row keeps none of the previous
        // entry's values.
        holder.getName().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_title());
        holder.getAddress().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_address());
        holder.getPhone().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_phone());
        holder.getFax().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_fax());
        holder.getEmail().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_email());
        holder.getWebsite().setText(Constants.list_service.get(holder.getAdapterPosition()).getService_website());

        // The favourite icon gets a new listener on every bind of the row.
        holder.getFavourite().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public int getItemCount() {
        // The shared list's current size. It has to match what the list held when the adapter was
        // last notified, or binding can read a position that no longer exists.
        return Constants.list_service.size();
    }

    /**
     * Row holder that finds each child view the first time its getter runs and returns the cached
     * view afterwards, so rebinding a recycled row skips the lookups.
     */
    class ViewWrapper extends RecyclerView.ViewHolder {
        final View v_base;
        ImageView iv_favourite;
        /**
         * These stay null until the matching getter first runs.
         */
        TextView tv_name, tv_address, tv_phone, tv_fax, tv_email, tv_website;

        public ViewWrapper(View base) {
            super(base);
            this.v_base = base;
        }

        ImageView getFavourite() {
            if (iv_favourite == null) {
                iv_favourite = (ImageView) v_base.findViewById(R.id.iv_favourite);
            }
            return iv_favourite;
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
