/*
 * Extends ShadowViewGroup, so TabHost keeps the view-group shadow's behaviour, and the nested
 * RealTabSpec does the same for TabHost.TabSpec.
 */
package com.obnovia;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs to itself; these empty shadows give TabHost its
 * real code back, so the TabWidget holds the real indicators.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
