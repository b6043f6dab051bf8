/*
 * Shows the tutorial pages in a ViewPager, with a row of dot views that mirrors the selected page.
 * The page count is 4 when opened with "isFromHelp" and 5 otherwise. The same count sets both the
 * adapter size and the number of dots, and the page-change listener recolours the dots through
 * setPagin.
 */
package com.fenvedex.saaspass;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.fenvedex.saaspass.fragments.TutorialFragmentAdapter;

/**
 * Tutorial pages with a page indicator. When opened from help, the Back button
 * finishes this activity with a slide animation.
 */
public final class TutorialActivity extends BaseActivity {

    public static final String EXTRA_IS_FROM_TUTORIAL = "isFromTutorial";

    private int pageCount;
    private LinearLayout pagin;

    int counter = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.tutorial);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pagin = (LinearLayout) findViewById(R.id.pagin);
        // The fifth page exists only when the "isFromHelp" extra is missing or false.
        int PAGE_COUNT = 4;

        if (!getIntent().getBooleanExtra("isFromHelp", false))
            PAGE_COUNT = 5;


        pageCount = PAGE_COUNT;

        for (int i = 0; i < pageCount; i++) {
            View shape = new View(TutorialActivity.this);
            // Converts 20 dp to pixels and then halves it. Example at density 2.0: (int)(40.5) is
            // 40, so each dot is 20 px square with a 20 px right margin.
            float scale = getBaseContext().getResources().getDisplayMetrics().density;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) (20 * scale + 0.5f) / 2, (int) (20 * scale + 0.5f) / 2);
            params.rightMargin = (int) (20 * scale + 0.5f) / 2;
            shape.setLayoutParams(params);


            // The first dot starts selected, matching the pager's initial page 0.
            if (i == 0)
                shape.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.pager_shape_selected));
            else
                shape.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.pager_shape_unselected));

            pagin.addView(shape);
        }

        pager.setAdapter(new TutorialFragmentAdapter(
                getSupportFragmentManager(), PAGE_COUNT));

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setPagin(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Index 4 is the last page of the five-page set.
        if (getIntent().getBooleanExtra("isFromMobileNum", false)) {
            pager.setCurrentItem(4);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Assumes the dot row holds exactly pageCount children, as built in onCreate. Exactly one dot
     * shows the selected shape.
     */
    private void setPagin(int position) {
        for (int i = 0; i < pageCount; i++) {
            if (position == i) {
                pagin.getChildAt(i).setBackgroundDrawable(
                        getResources().getDrawable(
                                R.drawable.pager_shape_selected));
            } else {
                pagin.getChildAt(i).setBackgroundDrawable(
                        getResources().getDrawable(
                                R.drawable.pager_shape_unselected));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from help, this screen finishes with a left slide. super.onBackPressed still
        // runs afterwards in both cases.
        if (getIntent().getBooleanExtra("isFromHelp", false)) {
            finish();
            overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
        }
        super.onBackPressed();
    }
}
