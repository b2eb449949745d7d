/*
 * Main tab screen that hosts five fragments: home, urgent services, events, alerts and more. Each
 * tab is added with its localized title as both the tag and the indicator text, in a fixed order
 * that gives indices 0–4. A touch listener on each indicator stops a tab from being re-selected
 * when it is already showing. onTabChanged matches the current tag against the same title strings
 * to paint the active tab dark blue and the rest with the selector background. It also sets
 * Constants.tab_change_flag to "0" on every recognised change.
 */
package com.obnovia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.obnovia.fragment.AlertFragment;
import com.obnovia.fragment.EventFragment;
import com.obnovia.fragment.HomeFragment;
import com.obnovia.fragment.MoreFragment;
import com.obnovia.fragment.UrgentServicesFragment;
import com.obnovia.utils.Constants;

public class ControlTabActivity extends FragmentActivity implements TabHost.OnTabChangeListener,
        View.OnTouchListener {

    private final String TAG = ControlTabActivity.class.getSimpleName();

    Context mContext = this;

    /**
     * The field is static, so every instance shares one reference, and each onCreate overwrites it
     * with its own TabHost.
     */
    private static FragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_tab);

        Log.d(TAG, "*********** On create");

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call, because it gives the host its fragment manager
        // and the container for the fragments.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // Add order fixes the indices (Home 0, Urgent Services 1, Events 2, Alerts 3, More 4) that
        // onTabChanged relies on. Changing the order or the title strings breaks the highlighting.
        mTabHost.addTab(
                mTabHost.newTabSpec(getResources().getString(R.string.Home)).setIndicator(
                        getTabIndicator(
                                mTabHost.getContext(),
                                getResources().getString(R.string.Home),
                                R.drawable.ic_home)), HomeFragment.class, null);
        mTabHost.addTab(
                mTabHost.newTabSpec(getResources().getString(R.string.Urgent_Services))
                        .setIndicator(getTabIndicator(mTabHost.getContext(),
                                getResources().getString(R.string.Urgent_Services),
                                R.drawable.ic_urgent_services)), UrgentServicesFragment.class,
                null);
        mTabHost.addTab(mTabHost.newTabSpec(getResources().getString(R.string.event)).setIndicator(
                getTabIndicator(mTabHost.getContext(), getResources().getString(R.string.event),
                        R.drawable.ic_event)), EventFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(getResources().getString(R.string.Alerts)).setIndicator(
                getTabIndicator(mTabHost.getContext(), getResources().getString(R.string.Alerts),
                        R.drawable.ic_alert)), AlertFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(getResources().getString(R.string.More)).setIndicator(
                getTabIndicator(mTabHost.getContext(), getResources().getString(R.string.More),
                        R.drawable.ic_more)), MoreFragment.class, null);
        mTabHost.setOnTabChangedListener(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        if (mTabHost != null) {
            // Each indicator is tagged with its index as a string ("0" to "4"), and onTouch parses
            // that tag back to compare it with the current tab.
            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                // Touch listener for custom tab
                mTabHost.getTabWidget().getChildAt(i).setOnTouchListener(this);
                mTabHost.getTabWidget().getChildAt(i).setTag("" + i);
            }
        }
        // The first tab is selected, and the loop below paints its initial highlight, because
        // onTabChanged is not called for this first selection.
        mTabHost.setCurrentTab(0);

        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            if (i == 0) {
                ((RelativeLayout) mTabHost.getTabWidget().getChildAt(i)
                        .findViewById(R.id.rel_tab)).setBackgroundResource(R.color.blue_dark);

            } else {
                ((RelativeLayout) mTabHost.getTabWidget().getChildAt(i)
                        .findViewById(R.id.rel_tab))
                        .setBackgroundResource(R.drawable.selector_blue_rectangle);
            }
        }
    }

    /**
     * Inflates custom_tab without a parent, fills in the icon and title, and returns the view as a
     * tab indicator.
     */
    private View getTabIndicator(Context context, String title, int icon) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);

        ImageView iv = (ImageView) view.findViewById(R.id.iv_tab);
        iv.setImageResource(icon);
        TextView tv = (TextView) view.findViewById(R.id.tv_text);
        view.findViewById(R.id.view_line);
        tv.setText(title);

        return view;
    }

    @Override
    public void onTabChanged(String tabId) {

        // Tags are compared with the current title strings; a tag that matches none of the five
        // leaves the backgrounds unchanged.
        if (mTabHost.getCurrentTabTag().equals(getResources().getString(R.string.Home))) {

            Constants.tab_change_flag = "0";

            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                // Example: after switching to Home, index 0 becomes dark blue and indices 1–4
                // revert to the selector background.
                if (i == 0) {
                    RelativeLayout rel_tab = ((RelativeLayout) mTabHost.getTabWidget()
                            .getChildAt(i).findViewById(R.id.rel_tab));
                    rel_tab.setBackgroundResource(R.color.blue_dark);

                } else {

                    RelativeLayout rel_tab = ((RelativeLayout) mTabHost.getTabWidget()
                            .getChildAt(i).findViewById(R.id.rel_tab));
                    rel_tab.setBackgroundResource(R.drawable.selector_blue_rectangle);
                }
            }


        } else if (mTabHost.getCurrentTabTag().equals(
                getResources().getString(R.string.Urgent_Services))) {

            Constants.tab_change_flag = "0";

            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                // Urgent Services is index 1 because it was the second tab added.
                if (i == 1) {
                    RelativeLayout rel_tab = ((RelativeLayout) mTabHost.getTabWidget()
                            .getChildAt(i).findViewById(R.id.rel_tab));
                    rel_tab.setBackgroundResource(R.color.blue_dark);

                } else {

                    RelativeLayout rel_tab = ((RelativeLayout) mTabHost.getTabWidget()
                            .getChildAt(i).findViewById(R.id.rel_tab));
                    rel_tab.setBackgroundResource(R.drawable.selector_blue_rectangle);
                }
            }

        } else if (mTabHost.getCurrentTabTag().equals(getResources().getString(R.string.event))) {

            Constants.tab_change_flag = "0";

            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                // Events sits at index 2.
                if (i == 2) {
                    RelativeLayout rel_tab = ((RelativeLayout) mTabHost.getTabWidget()
                            .getChildAt(i).findViewById(R.id.rel_tab));
                    rel_tab.setBackgroundResource(R.color.blue_dark);

                } else {

                    RelativeLayout rel_tab = ((RelativeLayout) mTabHost.getTabWidget()
                            .getChildAt(i).findViewById(R.id.rel_tab));
                    rel_tab.setBackgroundResource(R.drawable.selector_blue_rectangle);
                }
            }

        } else if (mTabHost.getCurrentTabTag().equals(getResources().getString(R.string.Alerts))) {

            Constants.tab_change_flag = "0";

            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                // Alerts sits at index 3. For example, tapping Alerts paints child 3 dark blue and
                // repaints children 0, 1, 2 and 4.
                if (i == 3) {
                    RelativeLayout rel_tab = ((RelativeLayout) mTabHost.getTabWidget()
                            .getChildAt(i).findViewById(R.id.rel_tab));
                    rel_tab.setBackgroundResource(R.color.blue_dark);

                } else {

                    RelativeLayout rel_tab = ((RelativeLayout) mTabHost.getTabWidget()
                            .getChildAt(i).findViewById(R.id.rel_tab));
                    rel_tab.setBackgroundResource(R.drawable.selector_blue_rectangle);
                }
            }
        } else if (mTabHost.getCurrentTabTag().equals(getResources().getString(R.string.More))) {

            Constants.tab_change_flag = "0";

            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
                // More is the last tab added, index 4.
                if (i == 4) {
                    RelativeLayout rel_tab = ((RelativeLayout) mTabHost.getTabWidget()
                            .getChildAt(i).findViewById(R.id.rel_tab));
                    rel_tab.setBackgroundResource(R.color.blue_dark);

                } else {

                    RelativeLayout rel_tab = ((RelativeLayout) mTabHost.getTabWidget()
                            .getChildAt(i).findViewById(R.id.rel_tab));
                    rel_tab.setBackgroundResource(R.drawable.selector_blue_rectangle);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is checked. Later events of the same gesture return false, but the
        // selection already matches, so nothing changes.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int previousTab = mTabHost.getCurrentTab();
            int currentTab = Integer.parseInt((String) v.getTag());
            // Example: with tab 2 showing, touching the indicator tagged "2" is consumed, while
            // touching "3" falls through and the TabHost switches tabs.
            if (previousTab == currentTab) {
                return true; // consumes the event, meaning the new tab will not be opened
            }
        }
        return false; // opens up the tab
    }
}
