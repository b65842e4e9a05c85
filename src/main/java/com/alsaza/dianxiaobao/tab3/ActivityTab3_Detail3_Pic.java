/*
 * Shows the close pictures of an alarm as swipeable, zoomable pages. initViews splits the
 * "closePicUrl" extra into URLs and adds one gray dot per URL to indicatorContainer. It gives the
 * ViewPager an adapter that creates a ZoomImageView for each page and loads it through the shared
 * Volley ImageLoader. After layout, the spacing between the first two dots is stored in pageWidth,
 * and onPageScrolled uses it to slide the red indicator dot along with the pages. When there are
 * no URLs, the empty-picture layout is shown.
 */
package com.alsaza.dianxiaobao.tab3;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.http.VolleyManager;
import com.alsaza.dianxiaobao.view.zoomImage.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public class ActivityTab3_Detail3_Pic extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout menuLayout;
    private RelativeLayout emptyLayout;
    private ViewPager viewPager;
    private LinearLayout indicatorContainer;
    private List<String> imageUrls;
    private ImageView indicatorView;
    /**
     * Pixel distance from one dot to the next. It stays 0 until it is measured, and while it is 0
     * the red dot stays at the left.
     */
    private int pageWidth = 0;
    /**
     * One slot per URL, filled as pages are created, so that destroyItem can find the view for a
     * position.
     */
    private ZoomImageView[] imageViews;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab3_detail3_pic);
        initViews();
    }

    private void initViews() {
        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        menuLayout.setOnClickListener(this);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_null_pic);

        imageLoader = VolleyManager.getImageLoader();
        imageUrls = new ArrayList<>();
        // URLs are read only if the extra contains "http" somewhere. The string is then split on
        // commas, so two URLs joined by a comma give two pages; any other string leaves the list
        // empty.
        if (getIntent().getStringExtra("closePicUrl").indexOf("http") != -1) {
            String[] imageStr = getIntent().getStringExtra("closePicUrl").split(",");
            for (int i = 0; i < imageStr.length; i++) {
                imageUrls.add(imageStr[i]);
            }
        }

        imageViews = new ZoomImageView[imageUrls.size()];
        if (imageUrls.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        indicatorContainer = (LinearLayout) findViewById(R.id.ll_container);
        indicatorView = (ImageView) findViewById(R.id.iv_red);
        // Each dot after the first gets a 20 px left margin, so the spacing between dots is the
        // dot width plus 20.
        for (int i = 0; i < imageViews.length; i++) {
            ImageView view = new ImageView(this);
            view.setImageResource(R.drawable.guide_shape_gray);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            if (i > 0) {
                params.leftMargin = 20;
            }

            view.setLayoutParams(params);
            indicatorContainer.addView(view);
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ZoomImageView imageView = new ZoomImageView(getApplicationContext());
                imageView.setImageUrl(imageUrls.get(position), imageLoader);
                container.addView(imageView);
                // Storing the view by position lets destroyItem remove that same view when the
                // pager drops the page.
                imageViews[position] = imageView;
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(imageViews[position]);
            }

            @Override
            public int getCount() {
                return imageViews.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so comparing identity
                // is enough.
                return view == object;
            }
        });

        // Measure the distance between two indicator dots once they are laid out
        indicatorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The spacing needs two dots. With fewer than two URLs nothing is measured, the
                // listener stays registered, and pageWidth stays 0.
                if (imageUrls.size() > 1) {
                    indicatorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The left edge of dot 1 minus the left edge of dot 0; a 10 px dot gives 10 +
                    // 20 = 30.
                    pageWidth = indicatorContainer.getChildAt(1).getLeft() - indicatorContainer.getChildAt(0).getLeft();
                    System.out.println("距离：" + pageWidth);
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position is the page at the left and positionOffset is the fraction scrolled
                // past it. With pageWidth 30, position 1 and offset 0.5, the dot sits at 15 + 30 =
                // 45 px.
                int pageOffset = (int) (pageWidth * positionOffset);
                int leftMargin = pageOffset + pageWidth * position;

                // The cast requires the red dot's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
                params.leftMargin = leftMargin;
                indicatorView.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                System.out.println("position:" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                System.out.println("state:" + state);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == menuLayout) {
            this.finish();
        }
    }
}
