/*
 * Covers the alarm count screen: totals for all alarms, warnings and faults in three tab headers,
 * over a ViewPager of three paged lists. The first test checks the totals, tab switching and
 * opening a fault alarm. The second grows the alarm list to force paging, makes one load-more fail
 * and retries it. It then fires the screen's reload broadcasts under a working and a failing
 * address and closes the screen before the answers arrive.
 */
package com.alsaza.dianxiaobao.tab3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.ServerTestBase;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class ActivityTab3_CountTest extends ServerTestBase {

    @Test
    public void showsTheTotalsAndPagesTheThreeLists() {
        startMain();
        ActivityController<ActivityTab3_Count> controller = Robolectric.buildActivity(ActivityTab3_Count.class).setup();
        ActivityTab3_Count activity = controller.get();
        TextView all = activity.findViewById(R.id.tv_tab1);
        TextView warnings = activity.findViewById(R.id.tv_tab2);
        TextView faults = activity.findViewById(R.id.tv_tab3);
        // The server state holds four alarms: two warnings and two faults.
        waitFor(() -> all.getText().toString().equals("4") && warnings.getText().toString().equals("2")
                && faults.getText().toString().equals("2"));

        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Tapping a tab header moves the pager to that tab's index.
        activity.findViewById(R.id.rl_tab2).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.rl_tab3).performClick();
        assertEquals(2, pager.getCurrentItem());

        // the newest fault alarm, alarm 1 on data point 101, opens the accept screen with its value
        Fragment faultList = activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof AlarmCount3Fragment).findFirst().get();
        // The fault list's first row opens the accept screen.
        row(listOf(faultList), 0).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityTab3_Detail1.class.getName(), detail.getComponent().getClassName());
        // Building the accept screen from the very intent that was started shows that value and
        // unit reach it: 320 plus mA.
        ActivityTab3_Detail1 accept = Robolectric.buildActivity(ActivityTab3_Detail1.class, detail).setup().get();
        assertEquals("320mA", ((TextView) accept.findViewById(R.id.tv_alarmvalue)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void theListsAskForAFailedPageAgainAndDropAnswersAfterClosing() {
        JsonArray alarms = server.state().getAsJsonArray("alarms");
        // Twenty-eight copies alternate between the first two alarms, giving 30 alarms and
        // fourteen more of each of the two kinds: 16 warnings and 16 faults.
        for (int i = 0; i < 28; i++) {
            JsonObject alarm = alarms.get(i % 2).getAsJsonObject().deepCopy();
            alarm.addProperty("alarmId", "10" + i);
            alarms.add(alarm);
        }
        startMain();
        ActivityController<ActivityTab3_Count> controller = Robolectric.buildActivity(ActivityTab3_Count.class).setup();
        ActivityTab3_Count activity = controller.get();
        // Expected sizes once every page is loaded: 30 takes two pages of 15, and 16 takes a page
        // of 15 plus one more.
        Map<Class<?>, Integer> totals = new HashMap<>();
        totals.put(AlarmListFragment.class, 30);
        totals.put(AlarmCount2Fragment.class, 16);
        totals.put(AlarmCount3Fragment.class, 16);
        for (Class<?> type : totals.keySet()) {
            RecyclerView list = listOf(activity.getSupportFragmentManager().getFragments().stream()
                    .filter(type::isInstance).findFirst().get());
            waitFor(() -> list.getAdapter().getItemCount() == 15);
            // Clearing the toasts ensures that a toast from an earlier list cannot satisfy the
            // wait below.
            ShadowToast.reset();
            AppConfig.baseUrl = NOWHERE;
            // Scrolling to the end with the unreachable address makes the second page fail.
            list.scrollBy(0, 100000);
            waitFor(() -> "服务异常,请稍后重试!".equals(ShadowToast.getTextOfLatestToast()));
            AppConfig.baseUrl = "http://" + host + "/api/";
            // Scrolling up and down again crosses the end a second time; reaching the full total
            // proves the failed page was asked for once more.
            list.scrollBy(0, -100000);
            list.scrollBy(0, 100000);
            waitFor(() -> list.getAdapter().getItemCount() == totals.get(type));
        }

        // reloads whose answers or failures arrive after the screen has closed
        for (String baseUrl : new String[]{"http://" + host + "/api/", NOWHERE}) {
            AppConfig.baseUrl = baseUrl;
            // Every registered receiver for a tab3_count action is called directly, so all three
            // lists start a reload under the current address.
            for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                String action = wrapper.getIntentFilter().getAction(0);
                if (action.startsWith("action.tab3_count")) {
                    wrapper.getBroadcastReceiver().onReceive(activity, new Intent(action));
                }
            }
        }
        // The screen is destroyed while those reloads are pending, and settle gives their answers
        // or failures time to come back afterwards.
        controller.pause().stop().destroy();
        settle(500);
    }
}
