/*
 * Runs a full-screen guide of three image pages with a row of grey dots and a red indicator that
 * slides along them as the pages scroll. The type extra picks the mode. Type 0 hides the back
 * arrow and shows the start button on the last page; that button saves isStudyGuide and opens
 * login. Any other type hides the start button and keeps a back arrow that just closes the guide.
 * The dot spacing is measured once after layout and then drives the indicator's left margin during
 * scrolling.
 */
package com.alsaza.dianxiaobao.welcome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.application.DianXiaoBaoApplication;
import com.alsaza.dianxiaobao.login.ActivityLogin;

import java.util.ArrayList;

public class ActivityGuide extends AppCompatActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private ImageView backButton;
    private LinearLayout dotContainer;
    private Button startButton;
    private ImageView redIndicator;
    /**
     * Page images in order. One page and one dot are built per entry, so the page count and the
     * dot count always match.
     */
    private int[] guideImages = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};
    private ArrayList<ImageView> pageViews;
    /**
     * Points at the most recently created guide; onCreate sets it.
     */
    public static ActivityGuide instance = null;
    /**
     * Pixel distance between neighbouring dots. It stays zero until the first layout pass measures
     * it, so scrolling before then leaves the indicator at the left.
     */
    private int dotSpacing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so the title bar removal and
        // the full-screen flag come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        instance = this;
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        dotContainer = (LinearLayout) findViewById(R.id.ll_container);
        redIndicator = (ImageView) findViewById(R.id.iv_red);
        startButton = (Button) findViewById(R.id.start_btn);
        startButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        String type = getIntent().getStringExtra("type");
        if ("0".equals(type)) {
            backButton.setVisibility(View.GONE);
        } else {
            startButton.setVisibility(View.GONE);
        }

        pageViews = new ArrayList<ImageView>();
        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(guideImages[i]);
            pageViews.add(imageView);

            ImageView dot = new ImageView(this);
            dot.setImageResource(R.drawable.guide_shape_gray);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every dot after the first gets a 20 px left margin, which sets the gap the indicator
            // later travels.
            if (i > 0) {//从a点距离
                layoutParams.leftMargin = 20;
            }
            dot.setLayoutParams(layoutParams);
            dotContainer.addView(dot);
        }

        final GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // Dot positions are known only after layout, so the spacing is read in a global layout
        // listener rather than here.
        redIndicator.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first, so the measurement runs once and not on every later
                        // layout.
                        redIndicator.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // Needs at least two dots. For example, if dot 0 sits at 0 and is 20 px
                        // wide, dot 1 starts after the 20 px margin at 40, so the spacing is 40.
                        dotSpacing = dotContainer.getChildAt(1).getLeft() - dotContainer.getChildAt(0).getLeft();
                        System.out.println("距离：" + dotSpacing);
                    }
                });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 页面滑动事件,此方法会在屏幕滚动过程中不断被调用。
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Converts scroll progress to pixels. With spacing 40, halfway from page 1 to page
                // 2 (position 1, offset 0.5) gives 20, so the margin becomes 1*40 + 20 = 60.
                int positionOffsetPx = (int) (positionOffset * dotSpacing);
                //原本离a点坐标，当前需要离a多远
                int leftMargin = position * dotSpacing + positionOffsetPx;
                // The cast requires the indicator's parent in the layout to be a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) redIndicator.getLayoutParams();
                layoutParams.leftMargin = leftMargin;
                redIndicator.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                System.out.println("position:" + position);
                // On the last page the start button shows unless type is "1"; every other page
                // hides it.
                if (position == pageViews.size() - 1) {
                    if ("1".equals(getIntent().getStringExtra("type"))) {
                        startButton.setVisibility(View.GONE);
                    } else {
                        startButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    startButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                System.out.println("state:" + state);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            // Saves the flag that makes the splash screen skip the guide on later launches, then
            // opens login with item 1. This activity is not finished here.
            SharedPreferences.Editor editor = DianXiaoBaoApplication.getInstance().getPreferences().edit();
            editor.putBoolean("isStudyGuide", true);
            editor.commit();
            Intent intent = new Intent(ActivityGuide.this, ActivityLogin.class);
            intent.putExtra("item", "1");
            startActivity(intent);
        } else if (v == backButton) {
            finish();
        }
    }

    /**
     * Serves the pre-built ImageViews directly, so each page view is its own key object. That is
     * why isViewFromObject is an identity check and destroyItem detaches the same view.
     */
    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = pageViews.get(position);
            // Each view is added on instantiate and removed on destroy, so a page can be attached
            // again when it is scrolled back into range.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
