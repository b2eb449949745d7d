/*
 * Shows each entry of the shared static list Constants.list_category as a row holding the category
 * name, and starts a home-services request for that category when the row is tapped. The adapter
 * keeps no copy of the data: getItemCount and onBindViewHolder both read the shared list, so the
 * list must be filled before the RecyclerView lays out and the adapter notified after it changes.
 */
package com.obnovia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.fragment.HomeFragment;
import com.obnovia.utils.Constants;
import com.obnovia.webservice.Webservice;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewWrapper> {
    private final Context mContext;

    public CategoryAdapter(Context c) {
        mContext = c;
    }

    @Override
    public CategoryAdapter.ViewWrapper onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_category, null);
        return new ViewWrapper(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final ViewWrapper holder, int position) {
        // The holder's adapter position is used instead of the position argument, so the text
        // matches the row's current place in the list.
        holder.getCategoryName().setText(Constants.list_category.get(holder.getAdapterPosition()).getCategory());
        // A new listener replaces the old one on every bind; it looks the position up again when
        // tapped, so a recycled row sends the category it now shows.
        holder.getRelative().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checked on each tap, so a connection lost after the list loaded shows the alert
                // instead of sending a request.
                if (Constants.isNetworkAvailable(mContext)) {
                    //Use webservice to call api
                    Webservice.getHomeServices(mContext, HomeFragment.state_id, Constants.list_category.get(holder.getAdapterPosition()).getCat_id(), Constants.list_category.get(holder.getAdapterPosition()).getCategory());
                } else {
                    Constants.alert(mContext.getString(R.string.alert), mContext.getString(R.string.field_error_network_notification), mContext);
                }


            }
        });

    }

    @Override
    public int getItemCount() {
        return Constants.list_category.size();
    }

    /**
     * Holder that looks each child view up once, on the first getter call, and returns the cached
     * view on later binds of the recycled row.
     */
    class ViewWrapper extends RecyclerView.ViewHolder {
        RelativeLayout rel_main;
        final View v_base;
        TextView tv_Category;

        public ViewWrapper(View base) {
            super(base);
            this.v_base = base;
        }

        TextView getCategoryName() {
            if (tv_Category == null) {
                tv_Category = (TextView) v_base.findViewById(R.id.tv_Category);
            }
            return tv_Category;
        }

        RelativeLayout getRelative() {
            if (rel_main == null) {
                rel_main = (RelativeLayout) v_base.findViewById(R.id.rel_main);
            }
            return rel_main;
        }
    }
}
