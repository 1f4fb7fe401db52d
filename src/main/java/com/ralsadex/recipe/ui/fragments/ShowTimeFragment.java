/*
 * Shows a paged timeline of photo, video and advertise entries in a pull-to-refresh list, and
 * opens a detail or advertise screen when an entry is tapped. Refresh and load-more both go
 * through AddItemToContainer, which sends a ShareTimeProtocol request whose offset is 20 times
 * currentPage. protocolListener handles the reply: it puts the first page at the top, with the
 * first banner inserted as the second item, appends later pages, and then advances currentPage. A
 * "REFRESH_PAGE" notification, subscribed from onCreate until onDestroy, triggers a refresh five
 * seconds later. Scrolling up or down shows or hides the bar of the hosting MainTabActivity.
 */
package com.ralsadex.recipe.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.entity.ShareTimeAdvertiseItem;
import com.ralsadex.recipe.entity.ShareTimeV4Response;
import com.ralsadex.recipe.entity.ShareTimelineV4Item;
import com.ralsadex.recipe.listeners.ListViewScrollStateListener;
import com.ralsadex.recipe.listeners.QuickReturnXMCListViewOnScrollListener;
import com.ralsadex.recipe.protocol.ShareTimeProtocol;
import com.ralsadex.recipe.ui.activities.MainTabActivity;
import com.ralsadex.recipe.ui.activities.girldetail.NewDetailActivity;
import com.ralsadex.recipe.ui.activities.girldetail.ShowAdvertiseActivity;
import com.ralsadex.recipe.ui.adapters.ShowTimeAdpater;
import com.ralsadex.recipe.ui.fragments.base.NetworkBaseFragment;
import com.ralsadex.recipe.utils.OnEventHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import view.XMCListView;

public class ShowTimeFragment extends NetworkBaseFragment implements
		XMCListView.IXListViewListener {

	/**
	 * Pattern for the "last refreshed" label, formatted with Locale.CHINA in onSuccess.
	 */
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	private static final String TAG = "ShowTimeFragment";
	/**
	 * Values for the correlationType extra sent to the opened screen, chosen by the item's type
	 * code below.
	 */
	public static final String PHOTO_TYPE = "3";
	public static final String VIDEO_TYPE = "2";
	public static final String ADVERTISE_TYPE = "";
	/**
	 * Codes compared with ShareTimelineV4Item.type to choose what a tap opens; ADVERTISE is also
	 * set on the banner row built in onSuccess.
	 */
	public static final int PHOTO = 1;
	public static final int VIDEO = 3;
	public static final int ADVERTISE = 4;
	private ShowTimeAdpater mAdapter;
	private XMCListView mAdapterView;
	MyTopicSubscriber topicSubscriber = new MyTopicSubscriber();
	private QuickReturnXMCListViewOnScrollListener mScrollListener;
	/**
	 * Number of successful replies since the last refresh; 0 means the next reply is the first
	 * page, which decides both the request offset and top-versus-append placement.
	 */
	private int currentPage = 0;
	private Activity mActivity;
	/**
	 * First banner of the latest first page; an advertise tap reads its redirect URL and name, and
	 * is ignored while this is null.
	 */
	private ShareTimeAdvertiseItem mShareTimeAdvertiseItem;

	@Override
	protected int getSubContentLayout() {
		return R.layout.fragment_showtime;
	}

	@Override
	protected void findViewByIds(View view) {
		super.findViewByIds(view);
		mAdapterView = (XMCListView) view.findViewById(R.id.list);
		// A fully transparent selector, so pressed rows get no highlight.
		mAdapterView.setSelector(new ColorDrawable(0));
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setPullRefreshEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapter = new ShowTimeAdpater(mAdapterView.getContext(), mAdapterView);
		mAdapterView.setAdapter(mAdapter);
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				try {
					MobclickAgent.onEvent(getActivity(),
							OnEventHelper.getEventRadioPhotoStatistic(position));
					// The adapter stores a ViewHolder carrying the shown item in each row's tag;
					// any exception on the way, such as a missing tag, is caught and printed
					// below.
					ShowTimeAdpater.ViewHolder itemHolder = (ShowTimeAdpater.ViewHolder) view.getTag();
					Intent intent = null;
					ShareTimelineV4Item item = itemHolder.item;
					if (item.type == PHOTO) {
						intent = new Intent(AppApplication.getContext(),
								NewDetailActivity.class);
						intent.putExtra("correlationId",
								String.valueOf(item.id));
						intent.putExtra("correlationType",
								PHOTO_TYPE);
						intent.putExtra("SHARE", item.share);
						intent.putExtra("detailName", item.name);
					} else if (item.type == VIDEO) {
						intent = new Intent(AppApplication.getContext(),
								NewDetailActivity.class);
						intent.putExtra("correlationId",
								String.valueOf(item.videoId));
						intent.putExtra("correlationType",
								VIDEO_TYPE);
						intent.putExtra("SHARE", item.share);
						intent.putExtra("detailName", item.name);
				    }else {
				    	// Unknown types, and advertise rows tapped before any banner has arrived,
				    	// open nothing.
				    	if(item.type != ADVERTISE || mShareTimeAdvertiseItem==null)
				    		return;
				    	intent = new Intent(AppApplication.getContext(), ShowAdvertiseActivity.class);
						intent.putExtra("detailAdvertiseUrl", mShareTimeAdvertiseItem.redirectUrl);
						intent.putExtra("detailName", mShareTimeAdvertiseItem.bannerName);
						intent.putExtra("correlationId", String.valueOf(item.id));
						intent.putExtra("correlationType", ADVERTISE_TYPE);
				    }
					NLog.d(TAG, "position=%d id= %d, type=%d", position, item.id, item.type);
					// Added in every branch, so the opened screen can tell photo, video and
					// advertise apart.
					intent.putExtra("type", item.type);
					getActivity().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Reports scroll direction to scrollStateListener, which toggles the tab bar.
		mScrollListener = new QuickReturnXMCListViewOnScrollListener();
		mScrollListener.setScrollStateListener(this.scrollStateListener);
		mAdapterView.setXMCOnScrollListener(mScrollListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationCenter.defaultCenter().subscriber("REFRESH_PAGE",
				topicSubscriber);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.defaultCenter().unsubscribe("REFRESH_PAGE",
				topicSubscriber);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Only the first load shows the progress screen; showContent or showFail in
		// protocolListener replaces it.
		showProgress();
		onRefresh();
	}
	
	@Override
	protected void doReload() {
		super.doReload();
		onRefresh();
	}


	private class MyTopicSubscriber implements TopicSubscriber {
		@Override
		public void onEvent(String s, Object o) {
			NLog.d(TAG, "on event" + Thread.currentThread().getName());
			// refresh the list a few seconds after the notification arrives
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onRefresh();
				}
			}, 5000);
		}
	}
	/**
	 * Static, so it is created with the Looper of the thread that first loads this class and is
	 * shared by every instance; delayed refreshes run on that thread.
	 */
	private static final Handler handler = new Handler();

	@Override
	public void onLoadMore() {
		// Uses currentPage as advanced by the last success, e.g. after the first page it is 1, so
		// offset 20 is requested.
		AddItemToContainer(currentPage, 1);
		MobclickAgent.onEvent(getActivity(), "show_time_load_more");
	}

	@Override
	public void onRefresh() {
		// Resetting to 0 requests offset 0 and makes the reply replace the top of the list.
		currentPage = 0;
		NLog.d(TAG, "onRefresh");
		AddItemToContainer(currentPage, 1);
		MobclickAgent.onEvent(getActivity(), "show_time_refresh");
	}
	private void AddItemToContainer(int pageindex, int pageSize) {
		ShareTimeProtocol protocol = new ShareTimeProtocol(protocolListener);
		// Offset advances 20 entries per page, e.g. page index 2 gives offset 40; the same 20 is
		// the threshold onSuccess uses to detect the last page.
		protocol.offset = Integer.parseInt("20") * pageindex;
		NLog.d(TAG, "send page " + protocol.offset);
		protocol.send();
	}

	private IProviderCallback<ShareTimeV4Response> protocolListener = new IProviderCallback<ShareTimeV4Response>() {
		@Override
		public void onFailed(int reqId, String msg, Object errorObj) {
			NLog.d(TAG, "onFailed" + currentPage);
			mAdapterView.stopLoadMore();
			mAdapterView.stopRefresh();
			// Only a failure before any page has loaded switches to the fail screen; later
			// failures just stop the spinners.
			if(currentPage < 1){
				showFail();
			}
		}

		@Override
		public void onCancel() {
			mAdapterView.stopLoadMore();
			mAdapterView.stopRefresh();
		}

		@Override
		public void onSuccess(ShareTimeV4Response obj) {
			NLog.d(TAG, "onSuccess" + currentPage);
			showContent();
			mAdapterView.stopLoadMore();
			String nowTime = new SimpleDateFormat(DATE_FORMAT_STR,
					Locale.CHINA).format(new Date());
			mAdapterView.setRefreshTime(nowTime);
			mAdapterView.stopRefresh();
			if (obj != null && obj.code == 0) {
				if (obj.data != null) {
					// An empty page disables load-more and returns before currentPage++, so the
					// page index does not advance.
					if (obj.data.isEmpty()) {
						mAdapterView.setPullLoadEnable(false);
						return;
					} else {
						if (currentPage == 0) {
							mAdapterView.setPullLoadEnable(true);
							// The banner row is inserted at index 1, which is valid because data
							// is non-empty here; e.g. 20 entries become 21 with the ad second.
							if(obj.bannerList!=null && obj.bannerList.size()>0){
								mShareTimeAdvertiseItem = obj.bannerList.get(0);
								ShareTimelineV4Item advertiseItem = new ShareTimelineV4Item();
								advertiseItem.type = ADVERTISE; //for advertise image view
								advertiseItem.thumbnail=mShareTimeAdvertiseItem.picUrl;
								obj.data.add(1, advertiseItem);
							}
							mAdapter.addItemTop(obj.data);
						} else {
							mAdapter.addItemLast(obj.data);
						}
						mAdapter.notifyDataSetChanged();
						// Fewer than 20 entries marks the last page; the count includes an
						// inserted banner, so 19 entries plus a banner still leave load-more on.
						if (obj.data.size() < Integer
								.parseInt("20")) {
							mAdapterView.setPullLoadEnable(false);
						}
					}
				}
			}
			// Reached also when the code is non-zero or data is null, so the page index advances
			// even without new rows.
			currentPage++;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	/**
	 * Casts the attached activity to MainTabActivity, so this fragment must be hosted by one.
	 */
	private ListViewScrollStateListener scrollStateListener = new ListViewScrollStateListener() {
		@Override
		public void onScrollStateUp() {
			((MainTabActivity)mActivity).showBar();
		}

		@Override
		public void onScrollStateDown() {
			((MainTabActivity)mActivity).hideBar();
		}
	};

}
