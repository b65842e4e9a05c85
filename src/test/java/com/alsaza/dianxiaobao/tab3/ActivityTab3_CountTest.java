package com.alsaza.dianxiaobao.tab3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

        // the newest fault alarm, alarm 1 on data point 101, opens the accept screen with its value
        Fragment faultList = activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof AlarmCount3Fragment).findFirst().get();
        row(listOf(faultList), 0).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityTab3_Detail1.class.getName(), detail.getComponent().getClassName());
        ActivityTab3_Detail1 accept = Robolectric.buildActivity(ActivityTab3_Detail1.class, detail).setup().get();
        assertEquals("320mA", ((TextView) accept.findViewById(R.id.tv_alarmvalue)).getText().toString());
        controller.pause().stop().destroy();
    }
}
