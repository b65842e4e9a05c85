/*
 * Shows a toolbar that slides away as a RecyclerView of device rows scrolls and snaps back into
 * place when scrolling stops. onCreate sets the layout, finds the toolbar container, computes the
 * toolbar height and only then builds the list, because the list's top padding and the scroll
 * listener both need that height. The anonymous ToolbarScrollListener turns its offset and
 * show/hide callbacks into translations of the container.
 */
package com.alsaza.dianxiaobao.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.entity.ItemDeviceData;
import com.alsaza.dianxiaobao.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends AppCompatActivity{

    private LinearLayout toolbarContainer;
    private int toolbarHeight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        toolbarContainer = (LinearLayout)findViewById(R.id.toolbarContainer);
        computeToolbarHeight();
        initRecyclerView();
    }

    private void computeToolbarHeight() {
        // A 50 dp height converted to pixels; it is used for the list's top padding and as the
        // hidden translation.
        toolbarHeight = DisplayUtil.dpToPx(this,50.0F);
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Top padding equal to the toolbar height keeps the first row from starting under the
        // toolbar that covers the list.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), toolbarHeight ,
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        List<ItemDeviceData> list = new ArrayList<ItemDeviceData>();
        // A single empty ItemDeviceData instance is added seven times, so the list shows seven
        // rows backed by the same object.
        ItemDeviceData data = new ItemDeviceData();
        list.add(data);
        list.add(data);
        list.add(data);
        list.add(data);
        list.add(data);
        list.add(data);
        list.add(data);
        recyclerView.setAdapter(new DeviceAdapter(this,list));
        recyclerView.addOnScrollListener(new ToolbarScrollListener(this,toolbarHeight) {

            @Override
            public void onToolbarOffset(int offset) {
                // The offset runs from 0 to toolbarHeight, so the toolbar moves up by that many
                // pixels, e.g. offset 20 gives translationY -20.
                toolbarContainer.setTranslationY(-offset);
            }

            @Override
            public void onToolbarShow() {
                // Showing eases out from the current position to 0, while hiding below speeds up
                // toward -toolbarHeight.
                toolbarContainer.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator(2))
                        .start();
            }

            @Override
            public void onToolbarHide() {
                toolbarContainer.animate()
                        .translationY(-toolbarHeight)
                        .setInterpolator(new AccelerateInterpolator(2))
                        .start();
            }
        });
    }
}
