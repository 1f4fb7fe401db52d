/*
 * Shows a paged list of SpecialEntity items for the special id passed in the "specialId" extra,
 * titled with the "specialName" extra. SpecialProtocol fetches pages of limit items, using the
 * number already loaded as the offset. The callback either takes the first page or appends later
 * ones, then decides whether the loading footer stays. Scrolling the footer into view and letting
 * the list settle requests the next page. Tapping a row opens MenuDetailActivity with that item's
 * id and name.
 */
package com.ralsadex.recipe.ui.activities.special;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.SpecialEntity;
import com.ralsadex.recipe.protocol.SpecialProtocol;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.ui.adapters.SpecialAdapter;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;

public class SpecialActivity extends NetworkBaseActivity implements
		AbsListView.OnScrollListener {

	/**
	 * Page size, also used by isListFooter to tell a short last page.
	 */
	private final int limit = 20;

	private View loadingView;

	private ListView foodThemeListView;
	private ArrayList<SpecialEntity> themeList;
	private SpecialAdapter mAdapter;
	private SpecialProtocol mProtocol;
	private String themeId;
	private String name;

	/**
	 * Index of the last visible row, set in onScroll. The footer counts as a row, so this equals
	 * the adapter count exactly when the footer is on screen.
	 */
	private int lastItem;
	/**
	 * Set once a page comes back empty and never cleared, so the footer stays removed from then
	 * on.
	 */
	private boolean isLoadOver = false;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_special;
	}

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);

		foodThemeListView = (ListView) findViewById(R.id.food_list);
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.list_item_loading, null);
		// Added before init() sets the adapter, because on older Android versions a ListView
		// rejects footers added after setAdapter.
		foodThemeListView.addFooterView(loadingView);
		init();
		// init must run first, since it creates mProtocol and themeList. The first request
		// therefore uses offset 0.
		mProtocol.setParams(themeId, themeList.size(), limit);
		loadRefresh();
	}

	private void init() {
		themeId = getIntent().getStringExtra("specialId");
		themeList = new ArrayList<SpecialEntity>();
		foodThemeListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				int pos = position;
				// a click on the loading footer opens the last item
				if (pos >= themeList.size()) {
					pos = themeList.size() - 1;
				}
				UIHelper.startDetailActivity(SpecialActivity.this, MenuDetailActivity.class,
						String.valueOf(themeList.get(pos).id),
						themeList.get(pos).name);
			}
		});
		foodThemeListView.setOnScrollListener(this);
		mAdapter = new SpecialAdapter(this);
		foodThemeListView.setAdapter(mAdapter);
		// callback is an instance field initialised at construction, so it is already set when
		// this runs.
		mProtocol = new SpecialProtocol(callback);
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		name = getIntent().getStringExtra("specialName");
		setTitleText(name);
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	@Override
	protected void doReload() {
		super.doReload();
		// Resends with whatever parameters were last set, so a retry repeats the failed page.
		mProtocol.send();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	IProviderCallback<ArrayList<SpecialEntity>> callback = new IProviderCallback<ArrayList<SpecialEntity>>() {

		@Override
		public void onSuccess(ArrayList<SpecialEntity> model) {
			// A null or empty page means no more data: the footer is dropped and a no-more-data
			// toast is shown.
			if (model == null || model.isEmpty()) {
				isLoadOver = true;
				isListFooter();
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.appfw_pull_to_refresh_load_more_no_data),
						Toast.LENGTH_SHORT).show();
			} else {

				// For the first page, themeList takes the returned list itself and the content
				// view replaces the loading state.
				if (themeList.isEmpty()) {
					themeList = model;

					showContent();
					mAdapter.notifyDataSetChanged();
				} else {
					themeList.addAll(model);
					isListFooter();
					mAdapter.notifyDataSetChanged();
				}
				// The adapter is handed themeList after every page. After the first page, that is
				// the same list the callback received.
				mAdapter.setData(themeList);

			}

		}

		@Override
		public void onFailed(int code, String message, Object failData) {
			// The failure view is shown only while nothing has loaded. Otherwise the loaded rows
			// stay and only a tip is shown.
			if (themeList == null || themeList.isEmpty()) {
				showFail();
			} else {
				foodThemeListView.setSelection(foodThemeListView
						.getFirstVisiblePosition());
				showTip(R.string.p2refresh_end_load_more_fail);
			}
		}

		@Override
		public void onCancel() {
		}

	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// the loading footer has come into view: load the next page
		if (lastItem == mAdapter.getCount()
				&& scrollState == SCROLL_STATE_IDLE) {
			// Example: with 20 rows, the footer sits at position 20. If firstVisibleItem is 12 and
			// 9 rows are visible, lastItem is 20, which matches the count, so offset 20 is
			// requested. Once the footer is removed, lastItem can reach at most count - 1, so no
			// further request is made.
			mProtocol.setParams(themeId, themeList.size(), limit);
			mProtocol.send();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	private void isListFooter() {

		// Example: 45 items leaves 45 % 20 = 5, a short last page, so the footer is removed. 40
		// items leaves 0, so the footer is kept and added back only if absent, which avoids a
		// duplicate.
		if (themeList.isEmpty() || themeList.size() % limit > 0 || isLoadOver) {
			foodThemeListView.removeFooterView(loadingView);

		} else {
			if (foodThemeListView.getFooterViewsCount() == 0) {
				foodThemeListView.addFooterView(loadingView);
			}
		}
	}

}
