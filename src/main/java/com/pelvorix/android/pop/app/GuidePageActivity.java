/*
 * Runs an intro pager of three pages built in code, with a row of disabled checkboxes as page
 * dots. A colour gradient animates across the pages and a background image scrolls in parallax.
 * onCreate calls initDots, which also builds the pages and colour stops, before initViews, because
 * initViews reads pages, dotBoxes and colorStops. Scroll callbacks drive updateAnimation and
 * scrollPages, and page selection moves the checked dot. The start button stores KEY_GUIDE_PAGE
 * and reports the checkbox state. It enables file notifications when the third page's box is
 * ticked, then opens FileExplorerActivity. A configuration change rebuilds the pages and pager but
 * keeps the tick and the page, and back presses are ignored.
 */
package com.pelvorix.android.pop.app;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ColorAnimationView;
import com.file.es.explorer.cleaner.manager.R;
import com.permission.runtime.PermissionCallback;
import com.permission.runtime.PermissionChecker;
import com.permission.runtime.PermissionManager;

import app.common.GuideSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuidePageActivity extends BaseActivity {

    /**
     * Page views in display order; the adapter adds and removes these same instances instead of
     * inflating new ones.
     */
    private List<View> pages;
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    /**
     * One dot per page, in page order; selectedDot is the index of the one currently checked.
     */
    private List<CheckBox> dotBoxes;
    private int selectedDot;
    /**
     * Background scroll range divided by pager scroll range, set after layout; until then it is 0,
     * so scrollPages keeps the image at x 0.
     */
    private float scaleFactor;
    private int pageWidth;

    private ColorAnimationView animationView;
    private ColorAnimationView.ColorStop[] colorStops;

    private ImageView bgImage;
    private HorizontalScrollView scrollView;

    private CheckBox agreeCheckBox;
    /**
     * Last selected page, restored after a configuration change rebuilds the pager.
     */
    private int currentPage;

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_guide_page);

        // Must come first: it creates pages, dotBoxes and colorStops, which initViews uses.
        initDots();

        initViews();

        reportGuideShown();
    }

    private void initViews() {
        animationView = (ColorAnimationView) findViewById(R.id.color_animation_view);
        scrollView = (HorizontalScrollView) findViewById(R.id.large_image_view);
        bgImage = (ImageView) findViewById(R.id.bg_img);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps every page attached whichever one is shown.
        viewPager.setOffscreenPageLimit(2);
        dotLayout = (LinearLayout) findViewById(R.id.lin_dot);

        viewPager.setPageTransformer(true, new ParallaxTransformer());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page view itself is the adapter's key, which isViewFromObject compares by
                // identity.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Each scroll frame advances the colour gradient and the background parallax
                // together.
                updateAnimation(position, positionOffset);
                scrollPages(position, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                selectDot(position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });

        int dotSize = getResources().getDimensionPixelSize(R.dimen.dp_6);
        int dotMargin = getResources().getDimensionPixelSize(R.dimen.spread_inside);
        // initViews also runs after configuration changes with the same dot boxes still attached
        // here; re-adding a view that already has a parent throws IllegalStateException.
        dotLayout.removeAllViews();
        for (CheckBox b : dotBoxes) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.rightMargin = dotMargin;
            dotLayout.addView(b, params);
        }


        animationView.setColorStops(colorStops);

        Button start = (Button) findViewById(R.id.guide_page_start_btn);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide flag is stored whether or not the box is ticked.
                AppSettings2.getInstance().putBoolean("KEY_GUIDE_PAGE", true);
                reportGuideClick(agreeCheckBox.isChecked());
                if (agreeCheckBox.isChecked()) {
                    GuideSettings.getInstance().setFileNotifyEnabled(true);
                } else {
                    onAgreeUnchecked();
                }
                startFileExplorer();
            }
        });

        // Widths are read in a posted runnable because they are 0 before layout. Example: page
        // 1080 px, 3 pages gives 3240 and a pager range of 2160; an image 2000 px wide has range
        // 920, so scaleFactor is about 0.426.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                pageWidth = viewPager.getWidth();
                float largeWidth = pageWidth * pages.size();

                float bgImgWidth = bgImage.getWidth();

                float pagerScrollRange = largeWidth - pageWidth;
                float imageScrollRange = bgImgWidth - pageWidth;

                scaleFactor = imageScrollRange / pagerScrollRange;
            }
        });
    }

    /**
     * Rebuilds pages and agreeCheckBox from scratch; the third page alone uses the checkbox
     * layout, and its box starts in the given state.
     */
    private void createPages(boolean fileNotifyChecked) {

        pages = new ArrayList<>();

        View autoBackupPage = LayoutInflater.from(this).inflate(R.layout.guide_page_item, null);
        TextView autoBackupTitle = autoBackupPage.findViewById(R.id.guide_page_item_txt_title);
        autoBackupTitle.setText(R.string.auto_backup_txt);
        TextView autoBackupMsg = autoBackupPage.findViewById(R.id.guide_page_item_txt_msg);
        autoBackupMsg.setText(R.string.auto_backup_guide_msg);
        ImageView autoBackupImg = autoBackupPage.findViewById(R.id.guide_page_item_img);
        // Only this page sets an image; the others keep whatever the layout shows.
        autoBackupImg.setImageResource(R.drawable.guide_page_autobackup_img);
        pages.add(autoBackupPage);


        View page1 = LayoutInflater.from(this).inflate(R.layout.guide_page_item, null);
        TextView title1 = page1.findViewById(R.id.guide_page_item_txt_title);
        title1.setText(R.string.guide_page_01_title);
        TextView msg1 = page1.findViewById(R.id.guide_page_item_txt_msg);
        msg1.setText(R.string.guide_page_01_msg);
        pages.add(page1);


        View page2 = LayoutInflater.from(this).inflate(R.layout.guide_page_item_checkbox, null);
        TextView title2 = page2.findViewById(R.id.guide_page_item_txt_title);
        title2.setText(R.string.guide_page_02_title);
        TextView msg2 = page2.findViewById(R.id.guide_page_item_txt_msg);
        msg2.setText(R.string.guide_page_02_msg);
        TextView guideTxtCB = page2.findViewById(R.id.guide_page_item_txt_checkbox);
        guideTxtCB.setText(R.string.guide_page_02_checkbox);
        agreeCheckBox = page2.findViewById(R.id.guide_page_item_checkbox);
        // Ticked before the listener is attached, so restoring a tick after rotation does not
        // start a new permission request.
        agreeCheckBox.setChecked(fileNotifyChecked);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Ticking the box without overlay permission starts a SYSTEM_ALERT_WINDOW
                    // request. A denial unticks it, which runs this listener again with false and
                    // does nothing. A grant leaves it ticked.
                    if (!PermissionChecker.hasOverlayPermission(GuidePageActivity.this)) {
                        PermissionManager.PermissionBuilder
                                .with(GuidePageActivity.this)
                                .permission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                                .start(new PermissionCallback() {
                                    @Override
                                    public void onDenied() {
                                        // runtime reject
                                        agreeCheckBox.setChecked(false);
                                    }

                                    @Override
                                    public void onGranted() {

                                    }
                                });
                    }
                }
            }
        });
        pages.add(page2);

    }

    private void onAgreeUnchecked() {
    }

    private void initDots() {

        // The agreement box starts unticked on first display.
        createPages(false);

        dotBoxes = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            CheckBox dot = new CheckBox(this);
            dot.setEnabled(false);
            dot.setBackgroundResource(R.drawable.guide_page_dot_selector);
            dotBoxes.add(dot);
        }

        // Matches selectedDot's initial 0, so the first selectDot call unchecks the right dot.
        dotBoxes.get(0).setChecked(true);

        colorStops = new ColorAnimationView.ColorStop[pages.size()];
        // One row of start and end colours per page, indexed by page number, so each page needs
        // its own row or the loop throws ArrayIndexOutOfBoundsException.
        String[][] colors = {{"#e3f4ff", "#cbeeff"}, {"#cbeeff", "#e8f7ee"}, {"#e8f7ee", "#fff4e0"}};
        for (int i = 0; i < pages.size(); i++) {
            ColorAnimationView.ColorStop colorStop = new ColorAnimationView.ColorStop();
            colorStop.startColor = Color.parseColor(colors[i][0]);
            colorStop.endColor = Color.parseColor(colors[i][1]);
            colorStops[i] = colorStop;
        }

    }

    private void selectDot(int position) {
        dotBoxes.get(selectedDot).setChecked(false);
        dotBoxes.get(position).setChecked(true);
        selectedDot = position;
    }

    private void updateAnimation(int position, float positionOffset) {
        int pageCount = pages.size() - 1;
        if (pageCount != 0) {
            // Maps overall scroll position onto the gradient: with 3 pages the divisor is 2, and
            // page 1 half scrolled gives 1.5 / 2, or 75% of MAX_PROGRESS. With a single page the
            // divisor would be zero, so that case is skipped.
            animationView.setProgress((int) ((position + positionOffset) / pageCount * ColorAnimationView.MAX_PROGRESS));
        }
    }

    private void scrollPages(int position, int positionOffsetPixels) {
        // Absolute pager offset in pixels, scaled by scaleFactor and slowed by 3. Example: page
        // 1080, position 1, offset 540 gives 1620 × 0.426 / 3 ≈ 230 px of background scroll.
        float realScrollWidth = position * pageWidth + positionOffsetPixels;
        float scrollX = realScrollWidth * scaleFactor / 3;
        scrollView.scrollTo((int) scrollX, scrollView.getScrollY());
    }

    private void startFileExplorer() {
        Intent i = new Intent(this, FileExplorerActivity.class);
        i.putExtra("splash", "show_app");
        startActivity(i);
        // Finishing removes the guide from the back stack, so leaving the explorer does not return
        // here.
        finish();
    }

    /**
     * Any failure while building or recording the event is printed and dropped, so reporting never
     * stops the guide.
     */
    private void reportGuideShown() {
        try {
            JSONObject params = new JSONObject();
            params.put("event", "show");
            params.put("feature", "file_notify");
            StatisticsManager.getInstance().recordJsonEvent("scene_guide_show", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportGuideClick(boolean openNotification) {
        try {
            JSONObject params = new JSONObject();
            params.put("event", "click");
            params.put("new_file_checkbox", openNotification);
            StatisticsManager.getInstance().recordJsonEvent("scene_guide_click", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty so back presses do nothing; the start button is the only way out.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Rebuilds the pages and pager after a rotation or similar change without reinflating the
     * layout, so dotLayout and the existing dots are reused. Page width changes, so scaleFactor is
     * recomputed once the new layout is done.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean fileNotifyChecked = false;
        // Keeps the current tick so the rebuilt third page shows the same state.
        if (agreeCheckBox != null) {
            fileNotifyChecked = agreeCheckBox.isChecked();
        }
        createPages(fileNotifyChecked);
        initViews();
        viewPager.setCurrentItem(currentPage);
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                pageWidth = viewPager.getWidth();
                float largeWidth = pageWidth * pages.size();

                float bgImgWidth = bgImage.getWidth();

                float pagerScrollRange = largeWidth - pageWidth;
                float imageScrollRange = bgImgWidth - pageWidth;

                scaleFactor = imageScrollRange / pagerScrollRange;
            }
        });
    }

    /**
     * Slides every non-image child of a visible page by 1.5 page widths per unit of position, so
     * text moves faster than the page while images move with it. Example: position 0.5 on a 1080
     * px page shifts text by 810 px. Pages fully off screen (beyond ±1) are left as they are.
     */
    private class ParallaxTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                return;
            }

            float distance = page.getWidth() * 1.5f;
            // Page roots are cast to ViewGroup, so each page layout's root must be one.
            ViewGroup pageView = (ViewGroup) page;
            for (int i = 0; i < pageView.getChildCount(); i++) {
                View pageChild = pageView.getChildAt(i);
                if (pageChild == null || pageChild instanceof ImageView) {
                    continue;
                }

                pageChild.setTranslationX(distance * position);
            }
        }
    }
}
