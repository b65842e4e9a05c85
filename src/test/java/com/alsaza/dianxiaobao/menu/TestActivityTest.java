/*
 * Checks TestActivity's scroll-linked toolbar: the list is padded by the toolbar's 50dp height,
 * and the toolbar's translationY follows each scroll delta, kept between minus that height and
 * zero.
 */
package com.alsaza.dianxiaobao.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alsaza.dianxiaobao.AppTestBase;
import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.util.DisplayUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TestActivityTest extends AppTestBase {

    @Test
    public void toolbarSlidesAwayWithTheListAndComesBack() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View toolbar = activity.findViewById(R.id.toolbarContainer);
        // The 50dp height in pixels; a top padding of that size puts the first row below the
        // toolbar.
        int height = DisplayUtil.dpToPx(activity, 50f);
        assertEquals(height, list.getPaddingTop());

        list.scrollBy(0, 20);
        list.scrollBy(0, 5);
        // Two steps of 20 and 5 pixels move the toolbar up by exactly their sum, 25.
        assertEquals(-25f, toolbar.getTranslationY(), 0.01f);
        // a last step past the toolbar's height leaves it fully hidden, not one step behind
        list.scrollBy(0, height - 30);
        list.scrollBy(0, 30);
        assertEquals(-height, toolbar.getTranslationY(), 0.01f);

        // A smooth scroll runs as an animation, so the main looper is idled for three seconds to
        // let it finish.
        list.smoothScrollBy(0, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(list.computeVerticalScrollOffset() > height);
        assertEquals(-height, toolbar.getTranslationY(), 0.01f);

        // Scrolling back by the whole current offset returns the list to the top, and the toolbar
        // to zero.
        list.smoothScrollBy(0, -list.computeVerticalScrollOffset());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0f, toolbar.getTranslationY(), 0.01f);
    }
}
