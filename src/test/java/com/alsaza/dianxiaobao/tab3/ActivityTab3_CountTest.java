package com.alsaza.dianxiaobao.tab3;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ActivityTab3_CountTest extends ServerTestBase {

    @Test
    public void showsTheTotalsAndPagesTheThreeLists() {
        startMain();
        ActivityController<ActivityTab3_Count> controller = Robolectric.buildActivity(ActivityTab3_Count.class).setup();
        ActivityTab3_Count activity = controller.get();
        TextView all = activity.findViewById(R.id.tv_tab1);
        TextView warnings = activity.findViewById(R.id.tv_tab2);
        TextView faults = activity.findViewById(R.id.tv_tab3);
        waitFor(() -> all.getText().toString().equals("4") && warnings.getText().toString().equals("2")
                && faults.getText().toString().equals("2"));

        ViewPager pager = activity.findViewById(R.id.viewPager);
        activity.findViewById(R.id.rl_tab2).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.rl_tab3).performClick();
        assertEquals(2, pager.getCurrentItem());
        controller.pause().stop().destroy();
    }
}
