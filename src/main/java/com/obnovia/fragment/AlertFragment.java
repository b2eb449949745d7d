/*
 * Shows the Alerts tab by inflating a fixed layout; nothing is loaded or bound, so everything it
 * displays comes from fragment_alert.
 */
package com.obnovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnovia.R;

/**
 * The Alerts tab: its title and an empty-state line.
 */
public class AlertFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; adding it here as well would fail.
        return inflater.inflate(R.layout.fragment_alert, container, false);
    }
}
