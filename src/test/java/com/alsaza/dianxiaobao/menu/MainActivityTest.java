/*
 * Checks MainActivity against the local backend's data: the tabs follow the user's module
 * permissions, the live data tab reloads its page, the push alias and tag are set, and the update
 * dialog appears.
 */
package com.alsaza.dianxiaobao.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.ServerTestBase;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void theTabsFollowTheUsersModulesAndATapShowsItsPage() {
        MainActivity main = startMain();
        // User 1's permissions yield all five pages and a visible first tab.
        assertEquals(5, main.fragments.size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_tab1).getVisibility());

        logIn("2", "lina", "654321");
        // A new MainActivity picks up the permissions of the user just logged in.
        main = startMain();
        // User 2 has only AlarmModule and DeviceModule, giving three pages with the alarm list
        // first and the first two tabs hidden.
        assertEquals(3, main.fragments.size());
        assertTrue(main.fragments.get(0) instanceof AlarmListFragment);
        assertEquals(View.GONE, main.findViewById(R.id.rl_tab1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_tab2).getVisibility());
        main.findViewById(R.id.rl_tab5).performClick();
        // Page indexes follow the pages present, not the tab numbers: tab 5 shows page 2 and tab 4
        // shows page 1.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        main.findViewById(R.id.rl_tab4).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void withoutTheEnergyModuleTheLiveDataTabReloadsItsOwnPage() {
        prefs().edit().putString("permssion", "MonitorModule,AlarmModule").commit();
        MainActivity main = startMain();
        RecyclerView list = listOf(main.fragments.get(0));
        // Waits for the three devices in the server data to be listed.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The server state changes after the first load, so the new name can only appear through a
        // reload.
        server.state().getAsJsonArray("devices").get(0).getAsJsonObject().addProperty("devLocation", "新配电箱");
        main.findViewById(R.id.rl_tab2).performClick();
        waitFor(() -> text(row(list, 0), R.id.tv_name).equals("新配电箱"));
    }

    @Test
    public void pushAliasAndTagComeFromTheUserId() {
        startMain();
        // The alias is the user id, and the single tag is message followed by that id.
        assertEquals("1", JPushInterface.getAlias());
        assertEquals(Collections.singleton("message1"), JPushInterface.getTags());
    }

    @Test
    public void anOlderAppVersionShowsTheUpdateDialog() {
        // A server version newer than the app's own brings up the dialog, and the version is also
        // stored under APPVersion.
        server.state().getAsJsonObject("appVersion").addProperty("version", "1.0.1");
        startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("有最新的版本1.0.1,是否要下载更新？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("1.0.1", prefs().getString("APPVersion", ""));
    }
}
