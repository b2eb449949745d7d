/*
 * Shows the Home tab: a spinner of states, a list of categories and a button that opens the
 * post-code search. States are cached in Constants. setSpinnerAdapter binds them at once when
 * list_state_name already has entries; otherwise it fetches them, and Webservice calls
 * setSpinnerAdapter again once the lists are filled, which then takes the cached branch.
 * Categories are fetched on every view creation, and Webservice calls setListAdapter when they
 * arrive. The chosen state's id is kept in the static state_id.
 */
package com.obnovia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.obnovia.R;
import com.obnovia.SearchPostCodeActivity;
import com.obnovia.adapter.CategoryAdapter;
import com.obnovia.utils.Constants;
import com.obnovia.webservice.Webservice;

public class HomeFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener
{
    private final String TAG = "HomeFragment";
    private Spinner spn_state;
    private RecyclerView rv_category;
    /**
     * Empty until the spinner is bound; after that it is the id of the spinner's current state.
     * Being static, it keeps its value across fragment instances and after the view is gone.
     */
    public static String state_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        spn_state = (Spinner) view.findViewById(R.id.spn_state);

        rv_category = (RecyclerView) view.findViewById(R.id.rv_category);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        rv_category.setLayoutManager(mLinearLayoutManager);
        rv_category.setHasFixedSize(true);
        rv_category.setItemAnimator(new DefaultItemAnimator());

        ImageView iv_post_code = (ImageView) view.findViewById(R.id.iv_post_code);
        iv_post_code.setOnClickListener(this);

        // Both calls may start network requests; their answers arrive later, in whichever order
        // the backend replies.
        setSpinnerAdapter();
        listWebservice();

        return view;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Only the post-code icon registers this listener, so any other id does nothing.
        switch (id)
        {
            case R.id.iv_post_code:
                Intent i = new Intent(getActivity(), SearchPostCodeActivity.class);
                startActivity(i);
                break;
        }
    }


    /**
     * Either binds the cached states or starts the fetch whose answer calls this method again.
     */
    public void setSpinnerAdapter()
    {
        // list_state_name and list_state are filled together by Webservice.fillStates, so index i
        // names the state at index i: with names [A, B, C], spinner position 2 matches
        // list_state.get(2).
        if(Constants.list_state_name.size() > 0)
        {
            ArrayAdapter<String> adapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, Constants.list_state_name);
            adapter_state.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spn_state.setAdapter(adapter_state);
            // Setting the first state's id here means state_id has a value before any selection
            // callback arrives.
            state_id = Constants.list_state.get(0).getState_id();
            spn_state.setOnItemSelectedListener(this);
        }
        else if(Constants.isNetworkAvailable(getActivity()))
        {
            Webservice.getState_home_frg(getActivity(), this);
        }
    }


    /**
     * Unlike the Event tab, no alert is shown when the network is down; the category list just
     * stays without an adapter.
     */
    public void listWebservice()
    {
        if(Constants.isNetworkAvailable(getActivity()))
        {
            Webservice.getCategory_home_frg(getActivity(), this);
        }
    }


    /**
     * Called by Webservice after list_category has been refilled, only while the fragment is
     * added.
     */
    public void setListAdapter()
    {
        CategoryAdapter mAdapter = new CategoryAdapter(getActivity());
        rv_category.setAdapter(mAdapter);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // position comes from an adapter built on list_state_name, which runs parallel to
        // list_state, so the same index gives the state's id.
        state_id = Constants.list_state.get(position).getState_id();
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }
}
