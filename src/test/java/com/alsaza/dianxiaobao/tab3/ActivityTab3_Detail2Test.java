/*
 * Tests the close screen for accepted alarm 3. A photo is picked through ACTION_PICK and uploaded,
 * and a note is typed. Closing then sets the alarm to ALARMSTATUS4 with the note and the photo
 * URL, and sends the tab3_count3 broadcast. An empty note is rejected on the screen itself, and
 * the alarm is left unchanged.
 */
package com.alsaza.dianxiaobao.tab3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.ServerTestBase;
import com.alsaza.dianxiaobao.entity.ImageEntity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ActivityTab3_Detail2Test extends ServerTestBase {

    private ActivityTab3_Detail2 open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTab3_Detail2.class)
                .putExtra("alarmId", "3").putExtra("alarmStatusName", "已受理").putExtra("companyName", "华东电气有限公司")
                .putExtra("devLocation", "一号配电箱").putExtra("alarmTime", "2026-12-15 08:00:00").putExtra("alarmContent", "线缆温度过高")
                .putExtra("receiveUser", "张伟").putExtra("alarmMeetTime", "2026-12-15 08:20:00")
                .putExtra("vpaasDevDataId", "115").putExtra("alarmValue", "90").putExtra("dataUnit", "℃");
        return Robolectric.buildActivity(ActivityTab3_Detail2.class, intent).setup().get();
    }

    @Test
    public void closingWithAPhotoAndANoteClosesTheAlarm() throws Exception {
        ActivityTab3_Detail2 activity = open();
        GridView grid = activity.findViewById(R.id.gridView);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // A real 64 by 48 JPEG is written to the cache, so the screen has an actual file to decode
        // and upload.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picked);

        // Tapping the first grid cell asks for a picture with ACTION_PICK and waits for the
        // result.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick result is delivered with the file's URI, as a gallery would return it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The grid now has two cells, with the picked image at position 0.
        assertEquals(2, grid.getAdapter().getCount());
        // The image entity is marked as uploaded only once the upload has answered.
        waitFor(() -> ((ImageEntity) grid.getAdapter().getItem(0)).isUploaded());

        ((EditText) activity.findViewById(R.id.et_note)).setText("已更换线缆");
        activity.findViewById(R.id.btn_close).performClick();
        waitFor(activity::isFinishing);
        assertEquals("ALARMSTATUS4", alarm("3").get("alarmStatus").getAsString());
        assertEquals("已更换线缆", alarm("3").get("alarmNote").getAsString());
        // The stored URL is the one the server gave for the upload, the first upload in this
        // state, 1.jpg.
        assertEquals("http://" + host + "/upload/1.jpg", alarm("3").get("closePicUrl").getAsString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "action.tab3_count3".equals(i.getAction())));
    }

    @Test
    public void anEmptyNoteIsRefused() {
        ActivityTab3_Detail2 activity = open();
        // With no note typed, the close is refused before any request: a toast appears, the screen
        // stays open and the status stays ALARMSTATUS2.
        activity.findViewById(R.id.btn_close).performClick();
        assertEquals("处理说明不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("ALARMSTATUS2", alarm("3").get("alarmStatus").getAsString());
    }
}
