package com.alsaza.dianxiaobao.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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
        assertEquals(5, main.fragments.size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_tab1).getVisibility());

        logIn("2", "lina", "654321");
        main = startMain();
        assertEquals(3, main.fragments.size());
        assertTrue(main.fragments.get(0) instanceof AlarmListFragment);
        assertEquals(View.GONE, main.findViewById(R.id.rl_tab1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_tab2).getVisibility());
        main.findViewById(R.id.rl_tab5).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        main.findViewById(R.id.rl_tab4).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void pushAliasAndTagComeFromTheUserId() {
        startMain();
        assertEquals("1", JPushInterface.getAlias());
        assertEquals(Collections.singleton("message1"), JPushInterface.getTags());
    }

    @Test
    public void anOlderAppVersionShowsTheUpdateDialog() {
        server.state().getAsJsonObject("appVersion").addProperty("version", "1.0.1");
        startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("有最新的版本1.0.1,是否要下载更新？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("1.0.1", prefs().getString("APPVersion", ""));
    }
}
