/*
 * Runs the first-run guide. initView inflates the four PAGES layouts into a ViewPager through
 * ViewsPagerAdapter and adds one dot per page to the dot row. onPageSelected keeps the dots and
 * the finish button in step with the shown page. The button stores isFirst as false, forwards the
 * activity's own launch intent to MainActivity, and then finishes, so Back does not return here.
 */
package com.prisatix.caoying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.prisatix.caoying.R;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.view.ViewsPagerAdapter;

/**
 * The first-run guide: four pages with a dot each; the button on the last page ends the first run
 * and opens MainActivity.
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private static final int[] PAGES = { R.layout.guide_view_1, R.layout.guide_view_2,
			R.layout.guide_view_3, R.layout.guide_view_4 };
	/**
	 * Filled by initView with one entry per PAGES entry; onPageSelected indexes dots by page
	 * position, so both arrays must keep PAGES' length.
	 */
	private final View[] pages = new View[PAGES.length];
	private final View[] dots = new View[PAGES.length];
	private View button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
	}

	@Override
	protected void initView() {
		LinearLayout dotLayout = getView(R.id.ac_guide_linearDot);
		for (int i = 0; i < PAGES.length; i++) {
			// Inflated without a parent, since ViewsPagerAdapter adds each page to the pager
			// itself.
			pages[i] = getLayoutInflater().inflate(PAGES[i], null);
			// Inflated against dotLayout only for its layout params, then added by hand so that
			// dots[i] keeps the reference.
			dots[i] = getLayoutInflater().inflate(R.layout.guide_dot, dotLayout, false);
			dotLayout.addView(dots[i]);
		}
		ViewPager viewPager = getView(R.id.ac_guide_viewpager);
		viewPager.setAdapter(new ViewsPagerAdapter(pages));
		viewPager.setOnPageChangeListener(this);
		button = getView(R.id.ac_guide_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.setting.writeSetting("isFirst", false);
				// The incoming intent goes on, so a push's extras reach MainActivity.
				Intent intent = getIntent();
				intent.setClass(GuideActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Called by hand so the first dot is selected and the button hidden before any swipe; it
		// must run after button is assigned, because onPageSelected uses it.
		onPageSelected(0);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setSelected(i == position);
		}
		// With four pages, only position 3 shows the button.
		button.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
