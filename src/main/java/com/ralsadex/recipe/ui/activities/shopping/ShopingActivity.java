/*
 * Shopping screen with two tabs in a TabViewPager: a recipe check list at index 0 and a shopping
 * list check at index 1. Add, edit and select-all controls in the title bar drive the tabs. The
 * edit field keeps a three-step mode that the click, back-key and refresh paths all read and
 * reset. A refresh listener on each fragment refreshes the other tab, which keeps both views in
 * step. The empty state reported by the recipe fragment decides whether the edit control may show
 * at all.
 */
package com.ralsadex.recipe.ui.activities.shopping;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.ui.activities.base.TitleBaseActivity;
import com.ralsadex.recipe.ui.adapters.MyFragmentPagerAdapter;
import com.ralsadex.recipe.ui.fragments.RecipeCheckFragment;
import com.ralsadex.recipe.ui.fragments.ShopListCheckFragment;
import com.ralsadex.recipe.ui.widgets.TabViewPager;

import java.util.ArrayList;

public class ShopingActivity extends TitleBaseActivity implements
		View.OnClickListener {

	private ArrayList<Fragment> fragmentList;

	private ImageButton addBtn;
	private ImageButton editBtn;
	private TextView selectAll;

	private TabViewPager myViewPager;
	private MyFragmentPagerAdapter pagerAdapter;
	/**
	 * Mode 1 is not editing, with the edit button shown. Mode 2 is editing, with select-all shown
	 * in place of the edit button. Mode 3 means every recipe is selected.
	 */
	private int edit = 1;
	/**
	 * Written only by the recipe fragment's ContentStateNotify. While true, the paths that leave
	 * edit mode keep the edit button hidden.
	 */
	private boolean contentIsEmpty = false;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_shoping;
	}

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		myViewPager = (TabViewPager) findViewById(R.id.viewPager);
		bindView();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText(R.string.shoping_list);
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	@Override
	protected int getRightLayout() {
		return R.layout.shoping_title_right_layout;
	}

	@Override
	protected void onRightContentCreated(View rightView) {
		super.onRightContentCreated(rightView);
		// These controls come from the layout returned by getRightLayout, inflated into the title
		// bar's right side.
		addBtn = (ImageButton) rightView.findViewById(R.id.add_btn);
		addBtn.setBackgroundResource(R.drawable.action_bar_selected);
		addBtn.setOnClickListener(this);
		selectAll = (TextView) rightView.findViewById(R.id.select_all);
		editBtn = (ImageButton) rightView.findViewById(R.id.edit_btn);
		editBtn.setOnClickListener(this);
		selectAll.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// In mode 2 or 3, back leaves edit mode and clears the selection instead of closing
			// the screen. Returning true consumes the key, so only mode 1 reaches super.
			if (edit != 1) {
				edit = 1;
				if (!contentIsEmpty) {
					editBtn.setVisibility(View.VISIBLE);
					selectAll.setVisibility(View.GONE);

				}
				((RecipeCheckFragment) fragmentList.get(0)).selectAll(false);
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called by the recipe fragment after it refreshes. It ends edit mode and then refreshes the
	 * shopping list tab so that tab reflects the change.
	 */
	private class RecipeListener implements RecipeCheckFragment.RecipeRefreshListener {

		@Override
		public void refresh() {
			if (!contentIsEmpty) {
				editBtn.setVisibility(View.VISIBLE);
				selectAll.setVisibility(View.GONE);
			}
			// Mode is reset to 1 even when the list is empty; both buttons then stay as notify
			// left them.
			edit = 1;
			((ShopListCheckFragment) fragmentList.get(1)).refresh();
		}

	}

	private void bindView() {
		fragmentList = new ArrayList<Fragment>();
		RecipeCheckFragment fragment = new RecipeCheckFragment(
				new RecipeListener());
		fragment.setContentStateNotify(new RecipeCheckFragment.ContentStateNotify() {

			@Override
			public void notify(boolean isEmpty) {
				// Example: the list empties while in mode 2, so both controls are hidden. If items
				// come back with mode still 2, select-all reappears rather than the edit button.
				contentIsEmpty = isEmpty;
				if (isEmpty) {
					editBtn.setVisibility(View.GONE);
					selectAll.setVisibility(View.GONE);
				} else {
					if (edit == 1) {
						editBtn.setVisibility(View.VISIBLE);
						selectAll.setVisibility(View.GONE);
					} else {
						editBtn.setVisibility(View.GONE);
						selectAll.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Order matters: every cast elsewhere assumes index 0 is the RecipeCheckFragment and index
		// 1 the ShopListCheckFragment.
		fragmentList.add(fragment);
		fragmentList.add(new ShopListCheckFragment(new ShopListener()));

		int[] titleId = { R.string.recipe_check, R.string.shoping_list_check };

		// The tab strip width is the window width minus 19dp converted to pixels.
		myViewPager.initTabs(titleId, AndroidUtil.getWindowWith(this)
				- AndroidUtil.convertDIP2PX(this, 19));
		pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentList);
		myViewPager.setAdapter(pagerAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Changes in the shopping list trigger a refresh of the recipe tab, the mirror of
	 * RecipeListener.
	 */
	private class ShopListener implements ShopListCheckFragment.ShopRefreshListener {

		@Override
		public void refresh() {
			((RecipeCheckFragment) fragmentList.get(0)).refresh();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			// Switches to the shopping list tab before calling addFood on it.
			myViewPager.setCurrentItem(1);
			((ShopListCheckFragment) fragmentList.get(1)).addFood();
			break;
		case R.id.edit_btn:
			// The edit button acts only from mode 1. It moves to mode 2, switches to the recipe
			// tab and puts that fragment into edit mode.
			if (edit == 1) {
				editBtn.setVisibility(View.GONE);
				selectAll.setVisibility(View.VISIBLE);
				edit = 2;
				myViewPager.setCurrentItem(0);
				((RecipeCheckFragment) fragmentList.get(0)).edit();
			}
			break;
		case R.id.select_all:
			// Select-all toggles. A tap in mode 2 selects everything and moves to mode 3. A tap in
			// mode 3 deselects everything and exits editing completely, back to mode 1 rather than
			// 2.
			if (edit == 2) {
				((RecipeCheckFragment) fragmentList.get(0)).selectAll(true);
				edit = 3;
			} else if (edit == 3) {
				edit = 1;
				editBtn.setVisibility(View.VISIBLE);
				selectAll.setVisibility(View.GONE);
				((RecipeCheckFragment) fragmentList.get(0)).selectAll(false);

			}
			break;
		default:
			break;
		}
	}
}
