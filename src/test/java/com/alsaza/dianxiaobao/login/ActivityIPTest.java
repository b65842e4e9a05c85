/*
 * Checks the server address screen: the saved entry is trimmed, stored under IP and turned into
 * the base URL, a toast confirms it, and the screen closes.
 */
package com.alsaza.dianxiaobao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alsaza.dianxiaobao.AppTestBase;
import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ActivityIPTest extends AppTestBase {

    @Test
    public void savingStoresTheIpAndRebuildsTheBaseUrl() {
        ActivityIP activity = Robolectric.setupActivity(ActivityIP.class);
        EditText input = activity.findViewById(R.id.editText1);
        // The field opens already filled with the current address.
        assertEquals("server.example", input.getText().toString());

        // The surrounding spaces check that the entry is trimmed before it is saved.
        input.setText(" 127.0.0.1:8099 ");
        activity.findViewById(R.id.tv_save).performClick();

        assertEquals("127.0.0.1:8099", prefs().getString("IP", ""));
        assertEquals("http://127.0.0.1:8099/api/", AppConfig.baseUrl);
        assertEquals("配置成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
