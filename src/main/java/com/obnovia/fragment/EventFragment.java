/*
 * Shows the events list. onCreateView sets up an empty RecyclerView and, when a network is up,
 * asks the backend for events; with no network it shows an alert and the list stays empty. The
 * answer arrives later on the main thread: Webservice refills Constants.list_event and then calls
 * setListAdapter, which binds a fresh EventAdapter. Until that callback the RecyclerView has no
 * adapter at all.
 */
package com.obnovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnovia.R;
import com.obnovia.adapter.EventAdapter;
import com.obnovia.utils.Constants;
import com.obnovia.webservice.Webservice;

/**
 * The Event tab: the events from the backend, each opening its detail.
 */
public class EventFragment extends Fragment
{
    /**
     * Kept as a field because setListAdapter runs later, from the network answer, and needs the
     * list built in onCreateView.
     */
    private RecyclerView rv_event;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_event, container, false);

        rv_event = (RecyclerView) view.findViewById(R.id.rv_event);
        rv_event.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_event.setHasFixedSize(true);
        rv_event.setItemAnimator(new DefaultItemAnimator());

        // The check happens on every view creation, so each return to this tab fetches the events
        // again.
        if(Constants.isNetworkAvailable(getActivity()))
        {
            Webservice.getEvent_frg(getActivity(), this);
        }
        else
        {
            Constants.alert(getString(R.string.alert), getString(R.string.field_error_network_notification), getActivity());
        }

        return view;
    }


    /**
     * Called by Webservice only while the fragment is added, after list_event has been refilled;
     * the adapter is given no list here, only the activity.
     */
    public void setListAdapter()
    {
        rv_event.setAdapter(new EventAdapter(getActivity()));
    }
}
