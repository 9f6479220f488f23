/*
 * Hosts a three-page tabbed screen: a pager with swiping turned off, holding a MineFragment, a
 * CommuneFragment and a MoreFragment, driven by three clickable tab panels and a radio group. A
 * tab panel click calls setTabSelection to recolour labels and icons, then moves the pager. A page
 * change clicks the matching radio button, whose listener runs switchContent to reload that
 * fragment and set the pager again. Every path keeps the MineFragment's isInMinfragement flag true
 * only for page 0. The back key opens the home launcher instead of finishing, and resume and pause
 * are reported to MobclickAgent.
 */
package com.renredex.cxbx.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torviro.mobile.core.ScreenManager;
import com.umeng.analytics.MobclickAgent;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.TabFragmentPagerAdapter;
import com.renredex.cxbx.fragment.CommuneFragment;
import com.renredex.cxbx.fragment.MineFragment;
import com.renredex.cxbx.fragment.MoreFragment;
import com.renredex.cxbx.helper.DisplayUtils;
import com.renredex.cxbx.view.SlidingSwitchViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Kept apart from the fragments list so each page path can set its isInMinfragement flag
	 * directly.
	 */
	private MineFragment mMineFragment;

	private RadioGroup rgContainer;
	/**
	 * The order of adds in initView fixes the index used everywhere else: 0 mine, 1 commune, 2
	 * more.
	 */
	private ArrayList<Fragment> fragments;
	private TabFragmentPagerAdapter mAdapter;
	private SlidingSwitchViewPager mViewPager;

	private LinearLayout llCOntainer;
	/**
	 * These three lists follow the same index order as fragments; setTabSelection and
	 * clearSelection rely on each holding exactly three entries in that order.
	 */
	private List<View> viewTabPanels;
	private List<TextView> txtTTabs;
	private List<ImageView> imgTabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		ScreenManager.getScreenManager().addActivity(this);
		initView();
	}

	public void initView() {
		fragments = new ArrayList<Fragment>();
		mMineFragment = new MineFragment();
		fragments.add(mMineFragment);
		fragments.add(new CommuneFragment());
		fragments.add(new MoreFragment());

		mViewPager = (SlidingSwitchViewPager) findViewById(R.id.content_container);
		// With sliding off, pages change only through the tab panels, the radio group or
		// setCurrentItem calls.
		mViewPager.setSlideable(false);
		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),
				fragments);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
		// A limit of 2 with three pages keeps every fragment attached, so switching tabs does not
		// rebuild them; switchContent calls loadData to refresh content instead.
		mViewPager.setOffscreenPageLimit(2);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Clicking the radio button at pageId checks it, which runs switchContent through the
			// group listener, so the child order in rg_container must match the page order.
			@Override
			public void onPageSelected(int pageId) {
				((RadioButton) rgContainer.getChildAt(pageId)).performClick();
				setTabSelection(pageId);
				if (pageId == 0) {
					mMineFragment.isInMinfragement = true;
				} else {
					mMineFragment.isInMinfragement = false;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		rgContainer = (RadioGroup) findViewById(R.id.rg_container);
		rgContainer
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switchContent(checkedId);
					}
				});

		llCOntainer = (LinearLayout) findViewById(R.id.rg_container_2);
		// The bar height is scaled from the value 165 through DisplayUtils.getRealHeight, and each
		// tab icon below from 80 by 80, rather than set in raw pixels.
		LinearLayout.LayoutParams llCOntainerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtils.getRealHeight(this, 165));
		llCOntainer.setLayoutParams(llCOntainerParams);

		viewTabPanels = new ArrayList<View>();
		viewTabPanels.add(findViewById(R.id.mian_tabpanel_1));
		viewTabPanels.add(findViewById(R.id.mian_tabpanel_2));
		viewTabPanels.add(findViewById(R.id.mian_tabpanel_3));

		txtTTabs = new ArrayList<TextView>();
		txtTTabs.add((TextView) findViewById(R.id.mian_tab_1));
		txtTTabs.add((TextView) findViewById(R.id.mian_tab_2));
		txtTTabs.add((TextView) findViewById(R.id.mian_tab_3));

		imgTabs = new ArrayList<ImageView>();
		imgTabs.add((ImageView) findViewById(R.id.main_img_tab1));
		imgTabs.add((ImageView) findViewById(R.id.main_img_tab2));
		imgTabs.add((ImageView) findViewById(R.id.main_img_tab3));

		LinearLayout.LayoutParams imgTabsParams = new LinearLayout.LayoutParams(
				DisplayUtils.getRealWidth(this, 80),
				DisplayUtils.getRealHeight(this, 80));

		for (ImageView iv: imgTabs) {
			iv.setLayoutParams(imgTabsParams);
		}

		for (View tab : viewTabPanels) {
			tab.setOnClickListener(this);
		}

		// Marks page 0 as selected at start, which also sets isInMinfragement to true before any
		// page change has happened.
		setTabSelection(0);
		mViewPager.setCurrentItem(0);
	}

	/**
	 * Marks index as the current tab. index must be 0..2, because txtTTabs.get throws for any
	 * other value. The isInMinfragement flag is kept true only while index 0 is shown.
	 */
	private void setTabSelection(int index) {
		// Resetting every tab first leaves only the chosen one highlighted; for index 2, tabs 0
		// and 1 end gray with their plain icons.
		clearSelection();
		TextView txt = txtTTabs.get(index);
		txt.setTextColor(getResources().getColor(R.color.orange_text));
		if (index == 0) {
			imgTabs.get(0).setImageResource(R.drawable.icon_mine_select);
		} else if (index == 1) {
			imgTabs.get(1).setImageResource(R.drawable.icon_commune_select);
		} else if (index == 2) {
			imgTabs.get(2).setImageResource(R.drawable.icon_more_select);
		}
		if (index == 0) {
			mMineFragment.isInMinfragement = true;
		} else {
			mMineFragment.isInMinfragement = false;
		}
	}

	/**
	 * Icons are reset by fixed indices 0 to 2, so imgTabs must hold exactly three views.
	 */
	private void clearSelection() {
		for (int i = 0; i < txtTTabs.size(); i++) {
			TextView txt = txtTTabs.get(i);
			txt.setTextColor(getResources().getColor(R.color.main_tab_gray_text));
		}
		imgTabs.get(0).setImageResource(R.drawable.icon_mine);
		imgTabs.get(1).setImageResource(R.drawable.icon_commune);
		imgTabs.get(2).setImageResource(R.drawable.icon_more);
	}

	@Override
	public void onClick(View v) {
		// Each panel recolours the tabs and then moves the pager; when the page actually changes,
		// onPageSelected repeats the selection through the radio group.
		switch (v.getId()) {
			case R.id.mian_tabpanel_1:
				setTabSelection(0);
				mViewPager.setCurrentItem(0);
				break;
			case R.id.mian_tabpanel_2:
				setTabSelection(1);
				mViewPager.setCurrentItem(1);
				break;
			case R.id.mian_tabpanel_3:
				setTabSelection(2);
				mViewPager.setCurrentItem(2);
				break;
			default:
				break;
		}
	}

	/**
	 * Translates a radio button id into a page index, sets the mine flag, reloads the target
	 * fragment and then moves the pager. On the mine page, cached data is submitted before
	 * loadData runs. An unknown id leaves checkItem at -1, so the pager stays put but the options
	 * menu is still invalidated.
	 */
	public void switchContent(int checkedId) {
		int checkItem = -1;
		switch (checkedId) {
			case R.id.rb_mine:
				checkItem = 0;
				mMineFragment.isInMinfragement = true;
				if (fragments != null && fragments.size() > 0) {
					// With the order built in initView, index 0 holds the MineFragment, 1 the
					// CommuneFragment and 2 the MoreFragment, so each instanceof check passes.
					if (fragments.get(0) instanceof MineFragment) {
						((MineFragment) fragments.get(0)).submitCacheData();
						((MineFragment) fragments.get(0)).loadData();
					}
				}
				break;
			case R.id.rb_commune:
				checkItem = 1;
				mMineFragment.isInMinfragement = false;
				if (fragments != null && fragments.size() > 0) {
					if (fragments.get(1) instanceof CommuneFragment) {
						((CommuneFragment) fragments.get(1)).loadData();
					}
				}
				break;
			case R.id.rb_more:
				checkItem = 2;
				mMineFragment.isInMinfragement = false;
				if (fragments != null && fragments.size() > 0) {
					if (fragments.get(2) instanceof MoreFragment) {
						((MoreFragment) fragments.get(2)).loadData();
					}
				}
				break;
			default:
				break;
		}
		if (mViewPager != null && checkItem > -1) {
			mViewPager.setCurrentItem(checkItem);
		}
		invalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The home activity is resolved on every key press, even for keys other than back, which
		// go to super unchanged.
		final PackageManager pm = getPackageManager();
		Intent homeIntent = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo homeInfo = pm.resolveActivity(homeIntent, 0);
		boolean result;
		// Back key sends the user to the home launcher instead of closing the activity
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Starting the resolved home component puts the launcher in front; returning true
			// consumes the key so super never finishes this activity.
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivity(startIntent);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume to MobclickAgent; onPause reports the matching pause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
