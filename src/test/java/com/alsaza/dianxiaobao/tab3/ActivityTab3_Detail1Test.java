/*
 * Tests the accept screen for an alarm not yet accepted. open fills the intent with the alarm's
 * details and varies only the alarm id and the data point id. Accepting alarm 1 updates the server
 * state and closes the screen. Alarm 3 is already accepted, so accepting it again brings up a
 * dialog and leaves the screen open.
 */
package com.alsaza.dianxiaobao.tab3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ActivityTab3_Detail1Test extends ServerTestBase {

    private ActivityTab3_Detail1 open(String alarmId, String dataId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTab3_Detail1.class)
                .putExtra("alarmId", alarmId).putExtra("alarmStatusName", "未受理").putExtra("companyName", "华东电气有限公司")
                .putExtra("devLocation", "一号配电箱").putExtra("alarmTime", "2026-12-15 08:00:00")
                .putExtra("alarmContent", "剩余电流超限").putExtra("alarmValue", "320").putExtra("dataUnit", "mA")
                .putExtra("vpaasDevDataId", dataId);
        return Robolectric.buildActivity(ActivityTab3_Detail1.class, intent).setup().get();
    }

    @Test
    public void acceptingShowsTheLiveValueMovesTheAlarmOnAndFinishes() {
        ActivityTab3_Detail1 activity = open("1", "101");
        TextView value = activity.findViewById(R.id.tv_value);
        // The live value is fetched for the data point given in the intent and is shown with its
        // unit.
        waitFor(() -> value.getText().toString().endsWith("mA"));
        assertEquals("320mA", ((TextView) activity.findViewById(R.id.tv_alarmvalue)).getText().toString());

        // After the accept, alarm 1 moves to ALARMSTATUS2 under the current user, and the
        // tab3_list broadcast tells the lists to reload.
        activity.findViewById(R.id.btn_pic).performClick();
        waitFor(activity::isFinishing);
        assertEquals("ALARMSTATUS2", alarm("1").get("alarmStatus").getAsString());
        assertEquals("张伟", alarm("1").get("receiveUser").getAsString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "action.tab3_list".equals(i.getAction())));
    }

    @Test
    public void aRefusedAcceptShowsTheCountdownDialog() {
        // Alarm 3 is already at ALARMSTATUS2 in the server state, so the accept is refused.
        ActivityTab3_Detail1 activity = open("3", "115");
        activity.findViewById(R.id.btn_pic).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm button shows a countdown, starting at five seconds.
        waitFor(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals("知道了(5s)"));
        assertEquals("ALARMSTATUS2", alarm("3").get("alarmStatus").getAsString());
        assertTrue(!activity.isFinishing());
    }
}
