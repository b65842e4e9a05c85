/*
 * Walks through the three registration screens against the test server, whose JSON state the tests
 * read and edit directly. Step one looks a serial number up and branches into the device screen,
 * an error toast or a countdown dialog; step two validates area, install location and company in
 * that order and forwards the choices plus the GPS fix as string extras; step three submits the
 * chosen data points after a confirmation dialog. Helpers build each screen with the extras the
 * previous one would pass, so each step is tested on its own.
 */
package com.alsaza.dianxiaobao.tab4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.ServerTestBase;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.view.swipeRecyclerView.SwipeRecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends ServerTestBase {

    /**
     * Opens the serial-number screen, enters the number and presses the register button; the
     * lookup answer comes later, so callers wait for its effect.
     */
    private ActivityTab4Register lookUp(String serialNumber) {
        ActivityTab4Register activity = Robolectric.setupActivity(ActivityTab4Register.class);
        ((EditText) activity.findViewById(R.id.et_number)).setText(serialNumber);
        activity.findViewById(R.id.btn_register).performClick();
        return activity;
    }

    @Test
    public void step1LooksTheSerialNumberUp() {
        ActivityTab4Register activity = lookUp("SN2001");
        // A known number (SN2001) finishes this screen and opens the device-info screen with the
        // model number taken from the server.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityTab4DevInfo.class.getName(), next.getComponent().getClassName());
        assertEquals("DXB-100", next.getStringExtra("modelNumber"));

        activity = lookUp("SN9999");
        waitFor(() -> "设备不存在！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // SN1001 instead opens a dialog whose positive button counts down, starting from the label
        // 知道了(5s).
        activity = lookUp("SN1001");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("知道了(5s)"));
    }

    /**
     * Builds the device-info screen with the two extras step one passes: serial number and model
     * number.
     */
    private ActivityTab4DevInfo devInfo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTab4DevInfo.class)
                .putExtra("serialNumber", "SN2001").putExtra("modelNumber", "DXB-100");
        return Robolectric.buildActivity(ActivityTab4DevInfo.class, intent).setup().get();
    }

    /**
     * Clicks the named entry in the area dialog's list, comparing the adapter's items as strings;
     * no view is passed and the position doubles as the id. A missing name throws AssertionError,
     * so the test fails naming it rather than clicking a wrong row.
     */
    private void pick(Dialog dialog, String name) {
        ListView list = dialog.findViewById(R.id.lv_area);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void step2ChecksTheFieldsAndPassesTheChoicesOn() {
        // The LocationClient stub swallows a SecurityException or an unknown provider and then
        // delivers no fix, so the permission and an enabled GPS provider must be set before
        // start() is called.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DianXiaoBaoApplication.getInstance().locationClient.start();
        // A province with an empty children array is added to the first area's children in the
        // server state, to cover choosing an entry that has no cities.
        JsonObject province = new JsonObject();
        province.addProperty("areaId", 71);
        province.addProperty("areaName", "台湾省");
        province.add("children", new JsonArray());
        server.state().getAsJsonArray("areas").get(0).getAsJsonObject().getAsJsonArray("children").add(province);
        ActivityTab4DevInfo activity = devInfo();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.16);
        // Sent once the screen is set up; the lat and lng extras checked at the end must carry
        // exactly these values, 30.25 and 120.16.
        shadowOf(locationManager).simulateLocation(fix);

        // With nothing chosen yet, the area check comes before the location and company checks
        // tested below.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择所属区域！", ShadowToast.getTextOfLatestToast());

        // The area list loads from the server, so the tap is repeated inside the condition and
        // each try opens a new dialog until the latest one lists three entries.
        waitFor(() -> {
            activity.findViewById(R.id.ll_org).performClick();
            return ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_area)).getAdapter().getCount() == 3;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The same dialog serves every level: picking a province lists its cities, a city lists
        // its districts, and the chosen names are joined with dots in tv_org.
        pick(dialog, "浙江省");
        pick(dialog, "杭州市");
        pick(dialog, "西湖区");
        assertEquals("浙江省.杭州市.西湖区", ((TextView) activity.findViewById(R.id.tv_org)).getText().toString());
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("安装位置不能为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_location)).setText("三号配电箱");
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择所属企业！", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ll_company).performClick();
        // The company picker is built from the intent the screen started for a result; Robolectric
        // neither runs it nor returns its result on its own, so the result is read from the built
        // picker and handed back with receiveResult.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        ActivityTab4Company companies = Robolectric.buildActivity(ActivityTab4Company.class, picker.intent).setup().get();
        RecyclerView list = ((SwipeRecyclerView) companies.findViewById(R.id.swipeRecyclerView)).getRecyclerView();
        waitFor(() -> list.getChildCount() == 2);
        // The first row is 华东电气有限公司, whose id 11 becomes comId below.
        list.getChildAt(0).performClick();
        shadowOf(activity).receiveResult(picker.intent, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
        assertEquals("华东电气有限公司", ((TextView) activity.findViewById(R.id.tv_company)).getText().toString());

        activity.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityTab4Data.class.getName(), next.getComponent().getClassName());
        assertEquals("SN2001", next.getStringExtra("serialNumber"));
        assertEquals("三号配电箱", next.getStringExtra("devLocation"));
        // The three picks map to the server ids 33, 3301 and 330106; the coordinates travel as
        // strings.
        assertEquals("11", next.getStringExtra("comId"));
        assertEquals("33", next.getStringExtra("comProvince"));
        assertEquals("3301", next.getStringExtra("comCity"));
        assertEquals("330106", next.getStringExtra("comDistrict"));
        assertEquals("30.25", next.getStringExtra("lat"));
        assertEquals("120.16", next.getStringExtra("lng"));

        // a province without cities chosen afterwards leaves no city or district behind
        activity.findViewById(R.id.ll_org).performClick();
        // With no cities under it, picking this province ends the choice at the first level.
        pick(ShadowDialog.getLatestDialog(), "台湾省");
        assertEquals("台湾省", ((TextView) activity.findViewById(R.id.tv_org)).getText().toString());
        activity.findViewById(R.id.btn_next).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals("71", next.getStringExtra("comProvince"));
        assertEquals("", next.getStringExtra("comCity"));
        assertEquals("", next.getStringExtra("comDistrict"));
    }

    private ActivityTab4Data dataPoints(String serialNumber) {
        devInfo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTab4Data.class)
                .putExtra("serialNumber", serialNumber).putExtra("lat", "30.25").putExtra("lng", "120.16")
                .putExtra("devLocation", "三号配电箱").putExtra("comId", "11").putExtra("comProvince", "33")
                .putExtra("comCity", "3301").putExtra("comDistrict", "330106");
        return Robolectric.buildActivity(ActivityTab4Data.class, intent).setup().get();
    }

    /**
     * Asserts that the latest dialog is the submit confirmation before pressing its positive
     * button, so a different dialog cannot be confirmed by mistake, then waits for it to close.
     */
    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认已正确选择数据点?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * Finds a device in the server state by serial number with a linear scan; it returns null when
     * absent, so a chained get then throws instead of failing an assertion.
     */
    private JsonObject device(String serialNumber) {
        for (JsonElement device : server.state().getAsJsonArray("devices")) {
            if (device.getAsJsonObject().get("serialNumber").getAsString().equals(serialNumber)) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void step3SubmitsTheCheckedDataPoints() {
        ActivityTab4Data activity = dataPoints("SN2001");
        TextView last = activity.findViewById(R.id.tv_value14);
        waitFor(() -> last.getText().length() > 0);
        // Toggling the second check changes the submitted selection; the server must then hold
        // exactly the six ids asserted below and userId 1.
        activity.findViewById(R.id.ll_check2).performClick();
        activity.findViewById(R.id.btn_register).performClick();
        confirm();
        waitFor(activity::isFinishing);
        assertEquals("设备注册成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", device("SN2001").get("userId").getAsString());
        assertEquals("501,502,507,508,509,510", device("SN2001").get("dataIds").getAsString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "action.tab4_list".equals(i.getAction())));
    }

    @Test
    public void aRefusedRegistrationCountsDownUntilTheDialogCloses() {
        ActivityTab4Data activity = dataPoints("SN2001");
        TextView last = activity.findViewById(R.id.tv_value14);
        waitFor(() -> last.getText().length() > 0);
        // Giving the device another user in the server state between loading and submitting makes
        // the server refuse the registration.
        device("SN2001").addProperty("userId", "2"); // registered meanwhile
        activity.findViewById(R.id.btn_register).performClick();
        confirm();
        waitFor(() -> "该设备注册失败！".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Waiting for the 4 s label proves the countdown is running before the button is clicked.
        waitFor(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("知道了(4s)"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the countdown stops with the dialog
        settle(1500);
        assertFalse(dialog.isShowing());
        assertEquals("知道了(4s)", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void aDeviceWithFewerDataPointsIsRefused() {
        // SN2002 has fewer data points than the screen takes; text in tv_value3 is the sign its
        // points have loaded.
        ActivityTab4Data activity = dataPoints("SN2002");
        TextView third = activity.findViewById(R.id.tv_value3);
        waitFor(() -> third.getText().length() > 0);
        activity.findViewById(R.id.btn_register).performClick();
        confirm();
        // The toast is checked with no wait once the confirmation has closed, and the device must
        // still lack a userId, so nothing was registered.
        assertEquals("数据点异常！", ShadowToast.getTextOfLatestToast());
        assertFalse(device("SN2002").has("userId"));
    }
}
