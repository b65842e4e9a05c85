/*
 * Alarm statistics screen. A ViewPager shows five fragments, where pages 3 and 4 are second
 * instances of the types on pages 0 and 1, and three header tabs select pages. When a swipe
 * settles on page 0 or page 4, the pager jumps without animation to the matching inner page, so
 * swiping wraps around. onPageSelected keeps the tab backgrounds in step with the page, and
 * leaving the screen asks the home fragment to refresh.
 */
package com.alsaza.dianxiaobao.tab3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.menu.HomeFragment;
import com.alsaza.dianxiaobao.menu.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警统计
 * 1.采用Toolbar组件实现标题栏
 * 2.标题栏返回键实现
 *
 */
public class ActivityTab3_Count extends AppCompatActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
    private Toolbar toolbar;

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private RelativeLayout tab1;
    private RelativeLayout tab2;
    private RelativeLayout tab3;

    /**
     * Order matters: the index mapping in updateTabStyle, onClick and onPageScrollStateChanged
     * assumes List, Count2, Count3, List, Count2 at indices 0 to 4.
     */
    private List<Fragment> fragments = new ArrayList<>();

    //当前是第几页
    private int currentPage = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab3_count);
        initViews();
    }

    private void initViews(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager)findViewById(R.id.viewPager);

        fragments.add(new AlarmListFragment());
        fragments.add(new AlarmCount2Fragment());
        fragments.add(new AlarmCount3Fragment());

        fragments.add(new AlarmListFragment());
        fragments.add(new AlarmCount2Fragment());

         // Returns the prebuilt instances, so each page keeps the same fragment object.
         pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // A limit of 6 covers every other page of the five, so all fragments stay created while
        // the screen is open.
        viewPager.setOffscreenPageLimit(6);


        tab1 = (RelativeLayout)findViewById(R.id.rl_tab1);
        tab2 = (RelativeLayout)findViewById(R.id.rl_tab2);
        tab3 = (RelativeLayout)findViewById(R.id.rl_tab3);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == tab1){
            // Tab 1 opens page 3, the second List page; it is not an end page, so no jump follows,
            // and pages 0 and 3 both highlight tab 1.
            viewPager.setCurrentItem(3,false);
        }else if(v == tab2){
            viewPager.setCurrentItem(1,false);
        }else if(v == tab3){
            viewPager.setCurrentItem(2,false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored for onPageScrollStateChanged, which decides the wrap-around jump once scrolling
        // stops.
        currentPage = position;
        updateTabStyle(position);
    }

    /**
     * Pages 0 and 3 map to tab 1, pages 1 and 4 to tab 2, and page 2 to tab 3; any other position
     * leaves the styles unchanged.
     */
    private void updateTabStyle(int position) {
        switch (position) {
            case 0:
            case 3:
                resetTabStyles();
                tab1.setBackgroundResource(R.drawable.tab3_count_round1);
                break;
            case 1:
            case 4:
                resetTabStyles();
                tab2.setBackgroundResource(R.drawable.tab3_count_button1);
                break;
            case 2:
                resetTabStyles();
                tab3.setBackgroundResource(R.drawable.tab3_count_button1);
                break;
        }
    }

    /**
     * All tabs get their unselected drawables before one is highlighted.
     */
    private void resetTabStyles() {
        tab1.setBackgroundResource(R.drawable.tab3_count_round2);
        tab2.setBackgroundResource(R.drawable.tab3_count_button2);
        tab3.setBackgroundResource(R.drawable.tab3_count_button2);
    }

    /**
     * With five pages, settling on page 0 jumps to page 3 and settling on page 4 jumps to page 1;
     * each target shows the same fragment type and tab highlight as the page it replaces.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        //滑动停止后，首尾页跳转到对应的重复页，实现循环切换
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (currentPage == 0) {
                viewPager.setCurrentItem(fragments.size() - 2, false);
            } else if (currentPage == fragments.size() - 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    /**
     * Requires entry 0 of MainActivity.instance.fragments to be a HomeFragment; any other type
     * fails the cast with ClassCastException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ((HomeFragment)MainActivity.instance.fragments.get(0)).refresh();
    }

}
