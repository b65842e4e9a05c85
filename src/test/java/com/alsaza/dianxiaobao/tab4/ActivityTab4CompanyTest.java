/*
 * Checks the company picker against the test server: once the list holds its two companies, typing
 * 食品 must narrow it to one row, and tapping that row must finish the picker with result code 2 and
 * the company's id and title as string extras.
 */
package com.alsaza.dianxiaobao.tab4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.SearchView;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.ServerTestBase;
import com.alsaza.dianxiaobao.view.swipeRecyclerView.SwipeRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityTab4CompanyTest extends ServerTestBase {

    @Test
    public void typingNarrowsTheListAndATapReturnsTheCompany() {
        ActivityTab4Company activity = Robolectric.setupActivity(ActivityTab4Company.class);
        RecyclerView list = ((SwipeRecyclerView) activity.findViewById(R.id.swipeRecyclerView)).getRecyclerView();
        SearchView search = activity.findViewById(R.id.searchView1);

        waitFor(() -> list.getAdapter().getItemCount() == 2);
        search.setQuery("食品", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView only creates child views during layout, so without measuring and laying
        // it out here getChildAt(0) would have no row to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        list.getChildAt(0).performClick();
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("12", shadowOf(activity).getResultIntent().getStringExtra("id"));
        assertEquals("江南食品厂", shadowOf(activity).getResultIntent().getStringExtra("title"));
    }
}
