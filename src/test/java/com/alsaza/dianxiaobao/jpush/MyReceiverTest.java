/*
 * Feeds JPush broadcast intents straight into MyReceiver and checks what they trigger. A received
 * notification must send the list and count refresh broadcasts. An opened notification must start
 * ActivityJPush, which then loads the alarm from the server and hands off to the alarm detail
 * screen.
 */
package com.alsaza.dianxiaobao.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alsaza.dianxiaobao.ServerTestBase;
import com.alsaza.dianxiaobao.tab3.ActivityTab3_Detail2;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyReceiverTest extends ServerTestBase {

    @Test
    public void aReceivedNotificationRefreshesTheLists() {
        Intent notification = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7).putExtra("cn.jpush.android.EXTRA", "{\"alarmId\":\"1\"}");
        new MyReceiver().onReceive(RuntimeEnvironment.getApplication(), notification);
        List<String> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).collect(Collectors.toList());
        // containsAll allows other broadcasts and any order; the failure message lists what was
        // actually sent.
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList("action.tab3_list", "action.tab3_count1",
                "action.tab3_count2", "action.tab3_count3", "action.tab2_list")));
    }

    @Test
    public void anOpenedNotificationOpensTheAlarmsScreen() {
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", "{\"alarmId\":\"3\"}");
        new MyReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);
        Intent jpush = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityJPush.class.getName(), jpush.getComponent().getClassName());
        // The alarm id must be carried over from the notification's JSON extra.
        assertEquals("3", jpush.getStringExtra("alarmId"));

        ActivityJPush activity = Robolectric.buildActivity(ActivityJPush.class, jpush).setup().get();
        // Runs the looper until ActivityJPush finishes, and only then reads the activity it
        // started.
        waitFor(activity::isFinishing);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityTab3_Detail2.class.getName(), detail.getComponent().getClassName());
        // Both extras must match alarm 3 in the server data: the receiving user's real name and
        // the device data id.
        assertEquals("张伟", detail.getStringExtra("receiveUser"));
        assertEquals("115", detail.getStringExtra("vpaasDevDataId"));
    }
}
