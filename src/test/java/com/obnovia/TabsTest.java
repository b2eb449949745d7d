/*
 * Checks ControlTabActivity's five tabs: which fragment each tab shows, that only the selected
 * tab's indicator has the blue_dark background, the Alerts tab's empty text, and that a touch on
 * the current tab is consumed. Fragments are looked up by the current tab's tag and by the Alerts
 * string.
 */
package com.obnovia;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obnovia.fragment.AlertFragment;
import com.obnovia.fragment.EventFragment;
import com.obnovia.fragment.HomeFragment;
import com.obnovia.fragment.MoreFragment;
import com.obnovia.fragment.UrgentServicesFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TabsTest extends BaseTest {

    /**
     * Entry i is the fragment class expected for tab i, so this order must match the tab order.
     */
    private static final Class<?>[] FRAGMENTS = {HomeFragment.class, UrgentServicesFragment.class,
            EventFragment.class, AlertFragment.class, MoreFragment.class};

    /**
     * Only the selected tab's indicator is blue_dark.
     */
    private static void assertHighlighted(ControlTabActivity activity, int selected) {
        TabWidget tabs = ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget();
        assertEquals(5, tabs.getChildCount());
        int blueDark = activity.getResources().getColor(R.color.blue_dark);
        for (int i = 0; i < 5; i++) {
            Drawable background = tabs.getChildAt(i).findViewById(R.id.rel_tab).getBackground();
            // A tab counts as highlighted only when its rel_tab background is a ColorDrawable of
            // exactly blue_dark; any other drawable counts as not highlighted.
            boolean highlighted = background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == blueDark;
            assertEquals("tab " + i, i == selected, highlighted);
        }
    }

    @Test
    public void opensOnHomeAndEachPickedTabShowsItsFragmentAndIsHighlightedAlone() throws Exception {
        ControlTabActivity activity = startApp();
        TabHost host = (TabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals(0, host.getCurrentTab());
        assertHighlighted(activity, 0);

        // The order visits every tab, goes back to Home and picks tab 2 a second time, so a
        // highlight must move back and forth.
        for (int i : new int[]{2, 1, 3, 4, 0, 2}) {
            host.getTabWidget().getChildAt(i).performClick();
            waitFor(() -> true);
            assertEquals(i, host.getCurrentTab());
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
            assertTrue(FRAGMENTS[i].isInstance(shown));
            assertTrue(shown.isVisible());
            assertHighlighted(activity, i);
        }
    }

    @Test
    public void alertsTabShowsItsTitleAndEmptyLine() throws Exception {
        final ControlTabActivity activity = startApp();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.Alerts)) != null);
        // The second child of the Alerts fragment's root view is the TextView holding no_alerts.
        String shown = ((TextView) ((ViewGroup) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.Alerts)).getView()).getChildAt(1)).getText().toString();
        assertEquals(activity.getString(R.string.no_alerts), shown);
    }

    @Test
    public void aPressOnTheCurrentTabIsSwallowed() {
        ControlTabActivity activity = startApp();
        TabWidget tabs = ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget();
        // The same ACTION_DOWN is given to tab 0, the current tab, which returns true, and to tab
        // 3, which returns false.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        assertTrue(activity.onTouch(tabs.getChildAt(0), down));
        assertFalse(activity.onTouch(tabs.getChildAt(3), down));
    }
}
