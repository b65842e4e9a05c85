/*
 * Drives the five pages of MainActivity against the test server, reaching each one by its index in
 * main.fragments: energy list, live data list, alarm list, device list and profile. Each test
 * edits the server's JSON state where needed, then starts the main screen, because the pages load
 * when they are created. Lists fill asynchronously, so the tests wait on the adapter's item count
 * before reading any row. Some tests point AppConfig.baseUrl at NOWHERE to make requests fail,
 * then point it back at the server host. Launches are read back from Robolectric's record of
 * started activities.
 */
package com.alsaza.dianxiaobao.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.ServerTestBase;
import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.tab2.ActivityTab2Detail;
import com.alsaza.dianxiaobao.tab3.ActivityTab3_Detail1;
import com.alsaza.dianxiaobao.tab3.ActivityTab3_Detail2;
import com.alsaza.dianxiaobao.tab3.ActivityTab3_Detail3;
import com.alsaza.dianxiaobao.view.zxing.CaptureActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tabs of the main screen, each in the page MainActivity gives it (user 1 has them all). */
public class TabsTest extends ServerTestBase {

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so consecutive calls
     * report successive launches in the order they happened.
     */
    private static String opened(MainActivity main) {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void energyTabShowsFormattedValuesAndDashesWithoutReadings() {
        MainActivity main = startMain();
        // Index 0 is the energy page; the three rows are the user's devices, and the next test
        // empties the list by removing every userId.
        RecyclerView list = listOf(main.fragments.get(0));
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        View first = row(list, 0);
        assertEquals("一号配电箱", text(first, R.id.tv_name));
        assertEquals("10.5kWh", text(first, R.id.tv_value1));
        // A whole value shows no decimal part: 11kWh, not 11.0kWh.
        assertEquals("11kWh", text(first, R.id.tv_value2));
        assertEquals("76.5kWh", text(first, R.id.tv_value4));
        assertEquals("330.5kWh", text(first, R.id.tv_value7));
        // The second device has no readings, so its slot shows the dash placeholder instead of a
        // number.
        assertEquals("--", text(row(list, 1), R.id.tv_value1));
        // With rows present, the empty-list view stays hidden.
        assertEquals(View.GONE, main.fragments.get(0).getView().findViewById(R.id.ll_list_null).getVisibility());
    }

    @Test
    public void energyTabShowsTheEmptyViewWithoutDevices() {
        // The change has to come before startMain, since the first load runs when the page is
        // created.
        server.state().getAsJsonArray("devices").forEach(device -> device.getAsJsonObject().remove("userId"));
        MainActivity main = startMain();
        View empty = main.fragments.get(0).getView().findViewById(R.id.ll_list_null);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void liveDataTabFillsTheSlotsSearchesAndOpensTheDetail() {
        MainActivity main = startMain();
        // Index 1 is the live data page, which fills up to fourteen labelled slots per device.
        RecyclerView list = listOf(main.fragments.get(1));
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        View first = row(list, 0);
        assertEquals("剩余电流", text(first, R.id.tv_name1));
        assertTrue(text(first, R.id.tv_value1).endsWith("mA"));
        assertEquals("C相功率因数", text(first, R.id.tv_name14));
        // The first device has readings for every slot, including the third group of values.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_type3).getVisibility());
        assertEquals("告警", text(row(list, 1), R.id.tv_status));
        // A device with no data shows the no-data text in its first slot and hides the whole first
        // group.
        assertEquals("暂无数据", text(row(list, 2), R.id.tv_value1));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.ll_type1).getVisibility());

        ((SearchView) main.fragments.get(1).getView().findViewById(R.id.searchView1)).setQuery("一号", false);
        // setQuery with submit false still filters the list as the text changes; the one match
        // then opens the detail screen with its serial number and location.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityTab2Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals("SN1001", detail.getStringExtra("serialNumber"));
        assertEquals("一号配电箱", detail.getStringExtra("devLocation"));
    }

    @Test
    public void energyValuesKeepTheirPointUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        // The German locale formats decimals with a comma, so a 10.5kWh result proves the
        // formatting does not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity main = startMain();
            RecyclerView list = listOf(main.fragments.get(0));
            waitFor(() -> list.getAdapter().getItemCount() == 3);
            assertEquals("10.5kWh", text(row(list, 0), R.id.tv_value1));
        } finally {
            // The default locale is restored in finally so that later tests in the same JVM still
            // see the original one.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void liveDataTabLosesNoPageAndNoSearchWhileARequestIsPending() {
        JsonArray devices = server.state().getAsJsonArray("devices");
        // Seventeen copies of the third device with distinct serials give 20 devices: a first page
        // of 15 and a second page of 5.
        for (int i = 0; i < 17; i++) {
            JsonObject device = devices.get(2).getAsJsonObject().deepCopy();
            device.addProperty("serialNumber", "SN50" + i);
            device.addProperty("devLocation", "配电箱" + i);
            devices.add(device);
        }
        MainActivity main = startMain();
        DeviceDataFragment fragment = (DeviceDataFragment) main.fragments.get(1);
        RecyclerView list = listOf(fragment);
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        // scrolling down to the list's end asks for the next page
        Runnable loadMore = () -> {
            // Scrolling up first ensures the down scroll really moves, so the end of the list is
            // crossed again even when the list is already at the bottom.
            list.scrollBy(0, -100000);
            list.scrollBy(0, 100000);
        };

        // a load-more while a reload is pending: the reload replaces the list, then page 2 follows
        fragment.refresh();
        loadMore.run();
        // A final count of 20, rather than 15 or 35, shows that the reload replaced the list once
        // and page 2 was appended after it.
        waitFor(() -> list.getAdapter().getItemCount() == 20);

        // a failed load-more asks for the same page next time
        fragment.refresh();
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        // With the unreachable address the load-more fails and shows the service-error toast.
        AppConfig.baseUrl = NOWHERE;
        loadMore.run();
        waitFor(() -> "服务异常,请稍后重试!".equals(ShadowToast.getTextOfLatestToast()));
        AppConfig.baseUrl = "http://" + host + "/api/";
        loadMore.run();
        // Reaching 20 after the retry means the failure left the page number alone; if it had
        // moved on, the retry would ask for a page past the end.
        waitFor(() -> list.getAdapter().getItemCount() == 20);

        // the text typed while a search is pending is searched for when it ends
        SearchView search = fragment.getView().findViewById(R.id.searchView1);
        search.setQuery("一号", false);
        search.setQuery("仓库", false);
        // Two queries are set back to back, and the list must end on the match for the second one.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && text(row(list, 0), R.id.tv_name).equals("仓库电表"));
    }

    @Test
    public void answersArrivingAfterTheMainScreenClosedAreDropped() {
        // There are two rounds, one where the late answers succeed and one where they fail. Each
        // round first loads the device list from the live server before switching the address.
        for (String baseUrl : new String[]{"http://" + host + "/api/", NOWHERE}) {
            AppConfig.baseUrl = "http://" + host + "/api/";
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            waitFor(() -> listOf(main.fragments.get(3)).getAdapter().getItemCount() == 3);
            AppConfig.baseUrl = baseUrl;
            // The first three pages are refreshed and the device list is searched, and the screen
            // is destroyed before any of those answers can arrive.
            for (int i = 0; i < 3; i++) {
                ((HomeFragment) main.fragments.get(i)).refresh();
            }
            ((SearchView) main.fragments.get(3).getView().findViewById(R.id.searchView1)).setQuery("仓库", false);
            controller.pause().stop().destroy();
            // The test has no assertions; it fails only if handling an answer after destroy
            // throws.
            settle(500);
        }
    }

    @Test
    public void alarmTabListsTheAlarmsCountsTheOpenOnesAndOpensTheirScreens() {
        MainActivity main = startMain();
        // Index 2 is the alarm list, which holds four alarms.
        RecyclerView list = listOf(main.fragments.get(2));
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("剩余电流超限", text(row(list, 0), R.id.tv_content));
        TextView count = main.findViewById(R.id.tv_num);
        // The badge on the main screen counts three of those alarms.
        assertEquals("3", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());

        // Rows 1 to 3 open the three alarm screens in turn: Detail1, Detail2, Detail3.
        row(list, 1).performClick();
        assertEquals(ActivityTab3_Detail1.class.getName(), opened(main));
        row(list, 2).performClick();
        assertEquals(ActivityTab3_Detail2.class.getName(), opened(main));
        row(list, 3).performClick();
        assertEquals(ActivityTab3_Detail3.class.getName(), opened(main));
    }

    @Test
    public void deviceListTabSearchesScansAndReloadsAfterARegistration() {
        MainActivity main = startMain();
        RecyclerView list = listOf(main.fragments.get(3));
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        ((SearchView) main.fragments.get(3).getView().findViewById(R.id.searchView1)).setQuery("仓库", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("仓库电表", text(row(list, 0), R.id.tv_name));

        // The scan icon on the device page opens the QR capture screen.
        main.fragments.get(3).getView().findViewById(R.id.iv_capture).performClick();
        assertEquals(CaptureActivity.class.getName(), opened(main));

        // Giving SN2002 to user 1 and renaming it stands for a new registration, which the list
        // should pick up on the next load.
        for (JsonElement device : server.state().getAsJsonArray("devices")) {
            if (device.getAsJsonObject().get("serialNumber").getAsString().equals("SN2002")) {
                device.getAsJsonObject().addProperty("userId", "1");
                device.getAsJsonObject().addProperty("devLocation", "新仓库");
            }
        }
        // The tab4_list broadcast is sent with the app's view-change permission, and the device
        // list reloads to two rows.
        main.sendBroadcast(new Intent("action.tab4_list"), "com.alsaza.dianxiaobao.permission.RECV_VIEW_CHANGE");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void mineTabShowsTheProfileAndChecksForUpdates() {
        // commit writes the preferences synchronously, so the profile page reads these values when
        // it is created.
        prefs().edit().putString("userTypeName", "运维人员").putString("orgName", "华东电气安全中心").commit();
        MainActivity main = startMain();
        View mine = main.fragments.get(4).getView();
        assertEquals("张伟", text(mine, R.id.tv_name));
        assertEquals("运维人员", text(mine, R.id.tv_type));
        assertEquals("华东电气安全中心", text(mine, R.id.tv_company));
        // The version shown is the installed app's 1.0.0.
        assertEquals("1.0.0", text(mine, R.id.tv_version));

        mine.findViewById(R.id.ll_valueService).performClick();
        assertEquals("该功能未开放!", ShadowToast.getTextOfLatestToast());
        // Starting the screen runs an update check that stores the server's latest version in
        // APPVersion. It matches the installed version, so the tap reports that the app is up to
        // date.
        waitFor(() -> prefs().getString("APPVersion", "").equals("1.0.0"));
        mine.findViewById(R.id.ll_upload).performClick();
        assertEquals("已是最新版本!", ShadowToast.getTextOfLatestToast());

        // The tap reads APPVersion synchronously, because the dialog is read right away. A newer
        // stored version makes it offer a download dialog naming that version.
        prefs().edit().putString("APPVersion", "1.0.1").commit();
        mine.findViewById(R.id.ll_upload).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("有最新的版本1.0.1,是否要下载更新？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
