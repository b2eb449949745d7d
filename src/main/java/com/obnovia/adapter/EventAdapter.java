/*
 * Shows the entries of the shared static list Constants.list_event as rows with title, short
 * description, time and date, and opens EventDetailActivity for the tapped event. Both the item
 * count and binding read the shared list directly, so it must be loaded before display and the
 * adapter notified after any change. The event is handed over whole in the intent extra
 * "EventObject", the key the detail screen has to read, and its type must be one Intent.putExtra
 * accepts.
 */
package com.obnovia.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovia.EventDetailActivity;
import com.obnovia.R;
import com.obnovia.utils.Constants;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewWrapper> {
    private final Context mContext;

    public EventAdapter(Context c) {
        mContext = c;
    }

    @Override
    public EventAdapter.ViewWrapper onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_event, null);
        return new EventAdapter.ViewWrapper(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final EventAdapter.ViewWrapper holder, int position) {
        // The bind sets only the four text fields, each taken from the entry at the holder's
        // current adapter position. Every bind overwrites all four, so a recycled row shows only
        // the new event's text.
        holder.getEventTitle().setText(Constants.list_event.get(holder.getAdapterPosition()).getEvent_title());
        holder.getEventDesc().setText(Constants.list_event.get(holder.getAdapterPosition()).getEvent_short_desc());
        holder.getEventTime().setText(Constants.list_event.get(holder.getAdapterPosition()).getEvent_time());
        holder.getEventDate().setText(Constants.list_event.get(holder.getAdapterPosition()).getEvent_date());

        // A fresh listener is set on every bind. It reads the position again when tapped, so it
        // follows the row's current place in the list instead of the place it had when bound.
        holder.getRelative().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(mContext, EventDetailActivity.class);
                // The whole event object goes into the extra, so the detail screen needs no second
                // lookup.
                i.putExtra("EventObject", Constants.list_event.get(holder.getAdapterPosition()));
                mContext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return Constants.list_event.size();
    }

    /**
     * Holder that caches the row's child views. Each getter calls findViewById only while its
     * field is still null, so one lookup serves every later bind of the recycled row.
     */
    class ViewWrapper extends RecyclerView.ViewHolder {
        final View v_base;
        RelativeLayout rel_main;
        ImageView iv_event;
        /**
         * All view fields stay null until their getter runs for the first time.
         */
        TextView tv_event_title, tv_event_desc, tv_event_time, tv_event_date;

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

        ImageView getEventImage() {
            if (iv_event == null) {
                iv_event = (ImageView) v_base.findViewById(R.id.iv_event);
            }
            return iv_event;
        }

        TextView getEventTitle() {
            if (tv_event_title == null) {
                tv_event_title = (TextView) v_base.findViewById(R.id.tv_event_title);
            }
            return tv_event_title;
        }

        TextView getEventDesc() {
            if (tv_event_desc == null) {
                tv_event_desc = (TextView) v_base.findViewById(R.id.tv_event_desc);
            }
            return tv_event_desc;
        }

        TextView getEventTime() {
            if (tv_event_time == null) {
                tv_event_time = (TextView) v_base.findViewById(R.id.tv_event_time);
            }
            return tv_event_time;
        }

        TextView getEventDate() {
            if (tv_event_date == null) {
                tv_event_date = (TextView) v_base.findViewById(R.id.tv_event_date);
            }
            return tv_event_date;
        }
    }

}
