/*
 * Shows the first page of the user's saved collections, up to MAX_ITEM entries, read from
 * CollectionProvider. It sizes the ListView to fit those rows and publishes a ViewPagerEvent
 * carrying that height. Data is read on a background thread; postResult hands the result to the
 * main looper, where dataList and pageList are replaced and updateView runs. A MyUpdateEvent
 * subscription is added in initViews and removed in onDestroy, and a matching event reloads the
 * data. A footer appears when more than MAX_ITEM entries exist, and tapping it opens
 * CollectionActivity. Tapping a row opens a detail or video screen according to the entry's
 * correlationType.
 */
package com.ralsadex.recipe.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.base.utils.Constants;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.framework.util.DeviceManager;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.db.provider.CollectionProvider;
import com.ralsadex.recipe.entity.Collection;
import com.ralsadex.recipe.event.MyUpdateEvent;
import com.ralsadex.recipe.ui.activities.collection.CollectionActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuSimpleDetailActivity;
import com.ralsadex.recipe.ui.activities.user.ViewPagerEvent;
import com.ralsadex.recipe.ui.activities.video.VideoViewPlayingActivity;
import com.ralsadex.recipe.ui.adapters.UserCollectionAdapter;
import com.ralsadex.recipe.ui.fragments.base.BaseFragment;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description: 个人收藏列表fragment
 */
public class CollectionFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Log tag used when loadData catches an exception.
	 */
	private static String TAG = "CollectionFragment";
	/**
	 * footer item height
	 */
	private static final int FOODER_HEITHT = 40;
	/**
	 * item height, dip unit.
	 */
	private static final int ITEM_HEIGHT = 190;
	/**
	 * item devier height
	 */
	private static final int ITEM_DIVIDER_HEIGHT = 2;
	/**
	 * item padding top
	 */
	private static final int ITEM_PEDDING = 50;
	/**
	 * item bottom
	 */
	private static final int ITEM_PEDDING_BOTTOM = 10;
	/**
	 * MAX ITEM count.
	 */
	private static final int MAX_ITEM = 5;
	/**
	 * DB page offset.
	 */
	private static final int pageOffset = 0;
	
	/**
	 * listView
	 */
	private ListView collectionList;
	/**
	 * hint view.
	 */
	private LinearLayout hint;
	/**
	 * all data list.
	 */
	private List<Collection> dataList = null;
	/**
	 * page data list.
	 */
	private List<Collection> pageList = new ArrayList<Collection>();

	/**
	 * mAdapter
	 */
	private UserCollectionAdapter mAdapter;
	/**
	 * dbProvider.
	 */
	private CollectionProvider dbProvider;
	
	/**
	 * footer view
	 */
	private View mfooterView;

	/**
	 * footer liner.
	 */
	private LinearLayout footerItem;

	/**
	 * footer textview
	 */
	private TextView loadMore;

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_collection;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.defaultCenter().unsubscribe(MyUpdateEvent.class,
				mSubscriber);
	}

	@Override
	protected void findViewByIds(View parent) {
		super.findViewByIds(parent);
		collectionList = (ListView) parent.findViewById(R.id.collection_list);
		hint = (LinearLayout) parent.findViewById(R.id.hint);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// The footer is inflated without a parent and added before setAdapter, an order the
		// ListView requires on older platform versions.
		mfooterView = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_item_load_more, null);
		footerItem = (LinearLayout) mfooterView.findViewById(R.id.footer_item);
		loadMore = (TextView) mfooterView.findViewById(R.id.load_more);
		dbProvider = new CollectionProvider(getActivity());
		mAdapter = new UserCollectionAdapter(getActivity());
		collectionList.addFooterView(mfooterView);
		collectionList.setAdapter(mAdapter);
		collectionList.setOnItemClickListener(this);
		footerItem.setOnClickListener(this);
		// This is placeholder footer text; updateView replaces it with the load-more text when
		// more than MAX_ITEM entries exist.
		loadMore.setText(getString(R.string.p2refresh_doing_end_refresh));
		// The database read runs off the main thread. loadData posts its result to the main looper,
		// and the lists and views are touched only from there.
		new Thread(new Runnable() {

			@Override
			public void run() {
                loadData();
			}
		}).start();
		NotificationCenter.defaultCenter().subscriber(MyUpdateEvent.class,
                mSubscriber);
	}

	/**
	 * update view.
	 */
	private void updateView() {
		// pageList is created with the field and only cleared and refilled afterwards, so in
		// practice this branch turns on its size.
		if (pageList != null && pageList.size() != 0) {
			hint.setVisibility(View.GONE);
			collectionList.setVisibility(View.VISIBLE);
			// The footer depends on the total count, not on the page: with 7 saved entries the
			// page shows 5 rows and the footer is visible. dataList is non-null here because a
			// non-empty page implies a non-empty full list.
			if (dataList.size() > MAX_ITEM) {
				footerItem.setVisibility(View.VISIBLE);
				loadMore.setText(getString(R.string.appfw_pull_to_refresh_load_more));
			} else {
				footerItem.setVisibility(View.GONE);
			}
			// The adapter gets the same pageList object that postResult later clears and refills
			// in place.
			mAdapter.setData(pageList);
			measureLayout();
			notifyUpdate();
		} else {
			showHint();
			notifyUpdate();
		}
	}

	private void measureLayout() {
		if (pageList != null && pageList.size() != 0) {
			ViewGroup.LayoutParams params = collectionList.getLayoutParams();
			// The list gets a fixed pixel height computed from its rows rather than wrapping its
			// content.
			params.height = getHeight();
			collectionList.setLayoutParams(params);
		}
	}

	/**
	 * LISTVIEW height.
	 * 
	 * @return
	 */
	private int getHeight() {
		// Traced in dp: each row counts as 190 plus itemSize*2, multiplied by itemSize. For 3 rows
		// that is 3*196=588, plus 10 bottom padding, giving 598. For 1 row it is 192+50+10=252.
		// Each term is converted with dip2px separately, so pixel rounding applies per term.
		int sumHeight = 0;
		if (pageList != null && pageList.size() != 0) {
			int itemSize = pageList.size();
			int itemSumHiehgt = DeviceManager.dip2px(getActivity(), ITEM_HEIGHT)
					+ DeviceManager.dip2px(getActivity(), itemSize
							* ITEM_DIVIDER_HEIGHT);
			int sumItemHeight = itemSize * itemSumHiehgt;
			if (itemSize == 1) {
				sumItemHeight += DeviceManager.dip2px(getActivity(), ITEM_PEDDING);
			}

			sumHeight = sumItemHeight
					+ DeviceManager.dip2px(getActivity(), ITEM_PEDDING_BOTTOM);

			// The footer height is added under the same condition that makes the footer visible in
			// updateView.
			if (dataList.size() > MAX_ITEM) {
				sumHeight += DeviceManager.dip2px(getActivity(), FOODER_HEITHT);
			}
		}

		return sumHeight;
	}

	private void showHint() {
		hint.setVisibility(View.VISIBLE);
		collectionList.setVisibility(View.GONE);
		footerItem.setVisibility(View.GONE);
	}

	/**
	 * notify viewPage layout size changed.
	 */
	private void notifyUpdate() {
		ViewPagerEvent key = new ViewPagerEvent();
		key.type = 0;
		if (pageList != null && pageList.size() != 0) {
			key.height = getHeight();
			NotificationCenter.defaultCenter().publish(key);
		} else {
			// An empty list reports a fixed height from the dimension resource instead of a
			// computed one.
			key.height = (int) getActivity().getResources().getDimension(
					R.dimen.myworks_viewpage_empty_height);
			NotificationCenter.defaultCenter().publish(key);
		}
	}

	private void loadData() {
		// Runs on a worker thread and touches no views; findAll may return null, which is handled
		// by the else branch.
		final List<Collection> allList = dbProvider.findAll();
		final List<Collection> newPage = new ArrayList<Collection>();
		if (allList != null && allList.size() != 0) {
			int pageCount = 0;
			try {
				pageCount = allList.size();
				// The page is the first entries from offset 0: 3 saved entries give a page of 3,
				// and 8 give a page of 5.
				if (allList.size() >= MAX_ITEM) {
					pageCount = MAX_ITEM;
				}

				List<Collection> collectList = allList.subList(pageOffset,
						pageOffset + pageCount);
				if (collectList != null) {
					// The page is built apart and replaces pageList on the main thread.
					newPage.addAll(collectList);
					postResult(allList, newPage);
				}
			} catch (Exception e) {
				// On an exception nothing is posted, so the lists and views keep their previous
				// state.
				NLog.d(TAG, "Exception:%s", e.toString());
			}
		} else {
			// A null or empty result still posts an empty page, so updateView shows the hint; that
			// branch never reads dataList, which may be null.
			postResult(allList, newPage);
		}
	}

	private void postResult(final List<Collection> all, final List<Collection> page) {
		// Both lists are replaced before updateView runs, and all of it happens on the main
		// thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				dataList = all;
				pageList.clear();
				pageList.addAll(page);
				updateView();
			}
		});
	}

	/**
	 * Bound to the main looper, so posts from any worker thread run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Subscriber<MyUpdateEvent> mSubscriber = new Subscriber<MyUpdateEvent>() {

		@Override
		public void onEvent(final MyUpdateEvent event) {
			// Only updateType 9 triggers a reload. loadData replaces both lists on the main thread.
			if (event != null && event.updateType == MyUpdateEvent.UPDATE_FRAGEMENT_COLLECTION) {
				// Each matching event starts a new worker thread for the database read.
				new Thread(new Runnable() {

					@Override
					public void run() {
						loadData();
					}
				}).start();
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Because the page is a prefix of dataList from offset 0, a row position maps to the same
		// entry in dataList.
		Collection collection = dataList.get(position);
		if (collection.correlationType == Constants.CORRELATION_TYPE_DETAIL) {
			UIHelper.startDetailActivity(getActivity(),
					MenuDetailActivity.class, collection.correlationId,
					collection.name);
		} else if (collection.correlationType == Constants.CORRELATION_TYPE_SIMPLE) {
			UIHelper.startDetailActivity(getActivity(),
					MenuSimpleDetailActivity.class, collection.correlationId,
					collection.name);
		} else if (collection.correlationType == Constants.CORRELATION_TYPE_VIDEO) {
			// A video entry opens the player with its id as video_id; other correlation types fall
			// through and do nothing.
			Intent intent = new Intent(getActivity(),
					VideoViewPlayingActivity.class);
			intent.putExtra("video_id", collection.correlationId);
			startActivity(intent);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The footer row has its own click listener, so it opens the full collection screen
		// instead of going through onItemClick.
		case R.id.footer_item:
			UIHelper.startActivity(getActivity(), CollectionActivity.class);
			break;
		default:
			break;
		}
	}
}
