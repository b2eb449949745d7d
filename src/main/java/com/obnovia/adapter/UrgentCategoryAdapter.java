/*
 * Lists urgent-service categories from the shared static list Constants.list_urgent_category as
 * RecyclerView rows. Tapping a row, when a network is available, asks Webservice.getHomeServices
 * for services of that category within the state held in UrgentServicesFragment.state_id; offline,
 * it shows an alert instead. ViewWrapper looks up the name label and row container once and caches
 * them.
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
import com.obnovia.fragment.UrgentServicesFragment;
import com.obnovia.utils.Constants;
import com.obnovia.webservice.Webservice;

public class UrgentCategoryAdapter extends RecyclerView.Adapter<UrgentCategoryAdapter.ViewWrapper> {
    private final Context mContext;

    public UrgentCategoryAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewWrapper onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_category, null);
        return new ViewWrapper(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final ViewWrapper holder, int position) {
        holder.getCategoryName().setText(Constants.list_urgent_category.get(holder.getAdapterPosition()).getCategory());

        holder.getRelative().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.isNetworkAvailable(mContext)) {
                    // The category id and name are read at tap time through getAdapterPosition(),
                    // and state_id is read from the fragment's static field at that moment, so the
                    // request uses whatever state is selected when the user taps.
                    Webservice.getHomeServices(mContext, UrgentServicesFragment.state_id, Constants.list_urgent_category.get(holder.getAdapterPosition()).getCat_id(), Constants.list_urgent_category.get(holder.getAdapterPosition()).getCategory());
                } else
                    Constants.alert(mContext.getString(R.string.alert), mContext.getString(R.string.field_error_network_notification), mContext);

            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the static list directly; changing that list requires notifying this
        // adapter.
        return Constants.list_urgent_category.size();
    }

    /**
     * Both getters call findViewById only on first use and then reuse the cached view for every
     * later bind of this holder.
     */
    class ViewWrapper extends RecyclerView.ViewHolder {
        final View v_base;
        TextView tv_Category;
        RelativeLayout rel_main;

        public ViewWrapper(View base) {
            super(base);
            v_base = base;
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
