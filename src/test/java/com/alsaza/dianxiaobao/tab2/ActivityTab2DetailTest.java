/*
 * Opens the live detail screen for SN1001 and follows what it draws in its WebView. Each chart is
 * loaded as a javascript:createChart URL whose arguments are a label array, a value array and a
 * quantity label. Tapping a slot button selects another quantity and reloads the chart with that
 * quantity's history.
 */
package com.alsaza.dianxiaobao.tab2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityTab2DetailTest extends ServerTestBase {

    @Test
    public void showsTheReadingsAndChartsTheSelectedOnesHistory() {
        // The same two extras that the live data page passes when a row is tapped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTab2Detail.class)
                .putExtra("serialNumber", "SN1001").putExtra("devLocation", "一号配电箱");
        ActivityTab2Detail activity = Robolectric.buildActivity(ActivityTab2Detail.class, intent).setup().get();
        WebView chart = activity.findViewById(R.id.webView1);

        // String.valueOf turns a still-null URL into "null", so the condition can be tested before
        // the first load.
        waitFor(() -> String.valueOf(shadowOf(chart).getLastLoadedUrl()).startsWith("javascript:createChart("));
        String url = shadowOf(chart).getLastLoadedUrl();
        assertTrue(url, url.endsWith(",\"电流\");"));
        // The text between the first "],[" and the last "]" is the value array. For
        // createChart(["a","b"],[1,2],"x") that is "1,2", two values; the first chart must hold
        // ten.
        assertEquals(10, url.substring(url.indexOf("],[") + 3, url.lastIndexOf("]")).split(",").length);
        int[] slots = {R.id.ll_button1, R.id.ll_button2, R.id.ll_button3, R.id.ll_button4, R.id.ll_button5,
                R.id.ll_button6, R.id.ll_button7, R.id.ll_button8, R.id.ll_button9};
        // SN1001 has data for all nine slots, so every slot button is visible.
        for (int slot : slots) {
            assertEquals(View.VISIBLE, activity.findViewById(slot).getVisibility());
        }
        assertEquals("剩余电流", ((TextView) activity.findViewById(R.id.tv_name1)).getText().toString());
        assertEquals("线缆温度", ((TextView) activity.findViewById(R.id.tv_name2)).getText().toString());
        assertEquals("A相温度", ((TextView) activity.findViewById(R.id.tv_name4)).getText().toString());
        assertEquals("A相功率因数", ((TextView) activity.findViewById(R.id.tv_name5)).getText().toString());
        assertEquals("C相功率因数", ((TextView) activity.findViewById(R.id.tv_name9)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_value1)).getText().toString().endsWith("mA"));

        // energy history comes from getDataValueHistory
        activity.findViewById(R.id.ll_button3).performClick();
        waitFor(() -> shadowOf(chart).getLastLoadedUrl().endsWith(",\"电能\");"));
        // The fourth button switches the chart to the temperature history.
        activity.findViewById(R.id.ll_button4).performClick();
        waitFor(() -> shadowOf(chart).getLastLoadedUrl().endsWith(",\"温度\");"));

        // a second tap before the first history arrives: the chart still gets one label per value
        activity.findViewById(R.id.ll_button5).performClick();
        activity.findViewById(R.id.ll_button5).performClick();
        waitFor(() -> shadowOf(chart).getLastLoadedUrl().endsWith(",\"功率因数\");"));
        // settle lets the second answer arrive too, so the URL read next is the final one.
        settle(500);
        url = shadowOf(chart).getLastLoadedUrl();
        // The prefix and the trailing label argument are cut off, and the rest is split at "],[".
        // For ["t1","t2"],[1,2] that gives ["t1","t2" and 1,2], with two items each.
        String[] series = url.substring("javascript:createChart(".length(), url.lastIndexOf(",\"")).split("\\],\\[");
        assertEquals(url, 2, series.length);
        // The first series starts with a quoted string, so it is the label array and the order was
        // kept.
        assertTrue(url, series[0].startsWith("[\""));
        assertEquals(url, series[0].split(",").length, series[1].split(",").length);
    }
}
