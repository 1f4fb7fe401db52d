/*
 * Shows a paged feed of discovery posts, filled first from the local database and then from
 * DisvoverProtocol, whose callback decides how each response is merged. It distinguishes a first
 * load (empty list), a pull-to-refresh (isDowntoRefresh) and a load-more. Likes, collections,
 * comments and comment deletions change the shown list in place, write to the local database where
 * needed, and queue protocol tasks on AsynTaskManager. The popups report back through onClick(int,
 * Object...), which relies on discoverPositon, commentPositon and shareInfo having been set by the
 * earlier click. Sharing goes to the WeChat timeline or to Weibo. Login, logout and refresh events
 * reload the feed from offset 0.
 */
package com.ralsadex.recipe.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.ui.widgets.listview.TListView;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.asynprotocol.AsynTaskManager;
import com.ralsadex.recipe.db.provider.CollectionProvider;
import com.ralsadex.recipe.db.provider.DiscoverDbProvider;
import com.ralsadex.recipe.entity.Collection;
import com.ralsadex.recipe.entity.CommentEntity;
import com.ralsadex.recipe.entity.DiscoverInfo;
import com.ralsadex.recipe.entity.DiscoverResponse;
import com.ralsadex.recipe.entity.LikeEntity;
import com.ralsadex.recipe.event.MyUpdateEvent;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.manager.MessagesManager;
import com.ralsadex.recipe.protocol.CollectionProtocol;
import com.ralsadex.recipe.protocol.CommentProtocol;
import com.ralsadex.recipe.protocol.DeleteCommentProtocol;
import com.ralsadex.recipe.protocol.DisvoverProtocol;
import com.ralsadex.recipe.protocol.HasNewDiscoverProtocol;
import com.ralsadex.recipe.protocol.LikeProtocol;
import com.ralsadex.recipe.ui.activities.base.BaseActivity;
import com.ralsadex.recipe.ui.activities.comment.MoreCommentActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuSimpleDetailActivity;
import com.ralsadex.recipe.ui.activities.user.UserHomePageActivity;
import com.ralsadex.recipe.ui.activities.video.VideoPlayerActivity;
import com.ralsadex.recipe.ui.activities.video.VideoViewPlayingActivity;
import com.ralsadex.recipe.ui.adapters.DiscoveryListAdapter;
import com.ralsadex.recipe.ui.fragments.base.NetworkBaseFragment;
import com.ralsadex.recipe.ui.widgets.popupwindow.BaseBottomPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.CommentPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.DeleteCommonWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.SharePopupWindow;
import com.ralsadex.recipe.utils.UIHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 发现界面
 */
public class DiscoveryFragment extends NetworkBaseFragment implements
		BaseBottomPopupWindow.OnBottomWindowClickListener, IWeiboHandler.Response,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Log tag passed to NLog in sendMessage and onResponse.
	 */
	private String TAG = "DiscoveryFragment";
	private DiscoveryListAdapter mAdapter;
	private TListView listView;
	/**
	 * Backing list handed to the adapter through setData. It is replaced as a whole on the first
	 * load and on refresh, and appended to on load-more.
	 */
	private List<DiscoverInfo> dataList;
	private LinearLayout loadHintView;
	private DisvoverProtocol disvoverProtocol;
	/**
	 * Post chosen by the last share button click. The WeChat and Weibo builders and getThumbBmp
	 * read it, so it must be set before the share popup reports a choice.
	 */
	private DiscoverInfo shareInfo;
	private SharePopupWindow mSharePopupWindow;
	//社区评论对话框
	private CommentPopupWindow mCommentPopupWindow;

	// 微信api注册
	private IWXAPI wxApi;
	//微博api注册
	private IWeiboShareAPI  mWeiboShareAPI = null;

	/**
	 * Server-reported total. A value of 0 makes load-more request anyway and makes the success
	 * handler show the hint view.
	 */
	private int totalCount;// 总数
	private DiscoverDbProvider discoverProvider;
	private CollectionProvider collectionProvider;
	private AccountManager mAccountManager;
	private CollectionProtocol collectionProtocol;

	// 请求的首页数量
	private static final int limit = 30;
	//是否是下拉刷新
	private boolean isDowntoRefresh = false;
	//评论框的焦点
	private int commentPositon = -1;
	/**
	 * Recreated on each long press that is allowed to delete, so it only ever refers to the latest
	 * popup.
	 */
	private DeleteCommonWindow mPopupWindow;
	/**
	 * Created only when loadData finds cached rows, carrying the id of the first cached post.
	 */
	private HasNewDiscoverProtocol hasNewDiscoverProtocol;

	/**
	 * Single callback for every DisvoverProtocol request. The mode is inferred from whether the
	 * list is empty and from isDowntoRefresh, not from the request itself.
	 */
	IProviderCallback<DiscoverResponse> callback = new IProviderCallback<DiscoverResponse>() {

		@Override
		public void onSuccess(DiscoverResponse response) {
			// Both indicators are completed in every mode, so whichever of refresh or load-more is
			// showing stops.
			listView.onRefreshComplete();
			listView.onLoadMoreComplete(true);
			// An empty list means nothing is shown yet. A null response then shows the failure
			// view and returns before any visibility change below.
			if (dataList.isEmpty()) {
				if (response == null) {
					showFail();
					return;
				} else {
					// Takes the response list as the new reference, or an empty list when data is
					// null. The adapter receives it further down.
					dataList = response.data != null ? response.data : new ArrayList<DiscoverInfo>();
					totalCount = response.totalCount;
					showContent();
				}
			} else if (response != null) {
				totalCount = response.totalCount;
				// The flag is consumed here, so later successes count as load-more. A refresh with
				// no items clears the list, and the branch below then shows the hint view.
				if (isDowntoRefresh) {
					isDowntoRefresh = false;
					if (response.data != null && !response.data.isEmpty()) {
						dataList = response.data;
					}else{
						dataList.clear();
					}
				} else {
					// Load-more appends the page as received. Items already in the list are not
					// checked for.
					if (response.data != null && !response.data.isEmpty()) {
						dataList.addAll(response.data);
					}
				}
			}
			// Example: totalCount 75 with 30 items gives 75>30 and 75>30, so the footer shows and
			// auto-load stays on. At 75 items, 75>75 fails and the footer hides. A totalCount of
			// 30 or less always hides it.
			if (totalCount != 0 && dataList != null && !dataList.isEmpty()) {
				listView.setVisibility(View.VISIBLE);
				loadHintView.setVisibility(View.GONE);
				if (totalCount > limit && totalCount > dataList.size()) {
					listView.setFootViewVisib();
					listView.setAutoLoadMore(true);
				} else {
					listView.setFootViewGone();
					listView.setAutoLoadMore(false);
				}
				//跟新最新的推荐信息id
				MessagesManager.getInstance().setNewDiscoverID(dataList.get(0).id);
				mAdapter.setData(dataList);
				mAdapter.notifyDataSetChanged();
				// Publishes NEW_DISCOVER_LEAVE after every successful non-empty display.
				notifyDiscoveryLeaveEvent();
			} else {
				// A zero total or an empty list shows the hint view. Its click reaches
				// myListener's R.id.hint case and calls loadRefresh.
				listView.setVisibility(View.GONE);
				loadHintView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFailed(int code, String msg, Object obj) {
			listView.onRefreshComplete();
			listView.onLoadMoreComplete(false);
			if (dataList.isEmpty()) {
				showFail();
			} else {
				if(isDowntoRefresh){
					isDowntoRefresh = false;
				}else{
					// Example: with 30 items shown, this reads up to 30 cached rows starting at
					// offset 30 and appends them.
					dataList.addAll(discoverProvider.findAll(dataList.size(),
						limit));
					mAdapter.setData(dataList);
					mAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onCancel() {

		}

	};

	/**
	 * 监听
	 */
	private Subscriber<MyUpdateEvent> mSubscriber = new Subscriber<MyUpdateEvent>() {
		// All three event types take the same path: refresh mode, offset 0 and a new request, so
		// the next success replaces the whole list.
		@Override
		public void onEvent(MyUpdateEvent event) {
			if (event.updateType == MyUpdateEvent.LOGIN_SUCCESS) {
				isDowntoRefresh = true;
				disvoverProtocol.offset = 0;
				disvoverProtocol.send();
			}else if (event.updateType == MyUpdateEvent.LOGOUT_SUCCESS) {
				isDowntoRefresh = true;
				disvoverProtocol.offset = 0;
				disvoverProtocol.send();
			}else if (event.updateType == MyUpdateEvent.REFRESH_DISCOVER) {
				isDowntoRefresh = true;
				disvoverProtocol.offset = 0;
				disvoverProtocol.send();
			}
		}
	};

	/**
	 * Layout the base fragment inflates as this fragment's content.
	 */
	@Override
	protected int getSubContentLayout() {
		return R.layout.discovery_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Both popups receive this fragment as their listener, so their results arrive in onClick(int,
	 * Object...).
	 */
	@Override
	protected void findViewByIds(View parent) {
		super.findViewByIds(parent);
		listView = (TListView) parent.findViewById(R.id.discovery_list);
		listView.setCanRefresh(true);
		mSharePopupWindow = new SharePopupWindow(getActivity(),this);
		mCommentPopupWindow = new CommentPopupWindow(getActivity(),this);
		loadHintView = (LinearLayout) parent.findViewById(R.id.hint);
		loadHintView.setOnClickListener(new myListener());
		// myListener casts every tag to Integer. The hint view therefore needs an Integer tag even
		// though its case never uses it as an index.
		loadHintView.setTag(-1);
	}

	/**
	 * Order matters: dataList, the adapter and disvoverProtocol must exist before the listeners,
	 * the subscriber and loadData can trigger a send.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		dataList = new ArrayList<DiscoverInfo>();
		mAdapter = new DiscoveryListAdapter(getActivity(), new myListener(),this,this);
		listView.setAdapter(mAdapter);
		collectionProtocol = new CollectionProtocol();
		collectionProvider = new CollectionProvider(getActivity());
		discoverProvider = new DiscoverDbProvider(getActivity());
		mAccountManager = AccountManager.getInstance();
		disvoverProtocol = new DisvoverProtocol(callback, getActivity());
		disvoverProtocol.limit = limit;
		listView.setOnRefreshListener(new TListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// When offline, only the spinner is stopped, and the list and offset stay as they
				// are.
				if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
					isDowntoRefresh = true;
					disvoverProtocol.offset = 0;
					disvoverProtocol.send();
				} else {
					listView.onRefreshComplete();
				}
			}
		});
		listView.setOnLoadListener(new TListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				listView.setFootViewVisib();
				if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
					listView.onLoadMoreComplete(false);
				} else {
					// Example: totalCount 45 with 45 items ends paging. Otherwise the offset is
					// the number already held, so 30 items request the page starting at 30.
					if(totalCount != 0 && totalCount <= dataList.size()) {
						listView.onLoadMoreComplete(true);
						listView.setFootViewGone();
					}else{
						disvoverProtocol.offset = dataList.size();
						disvoverProtocol.send();
					}
				}
			}
		});
		// Only creates the WeChat API object. registerApp is called just before each timeline
		// share.
		wxApi = WXAPIFactory.createWXAPI(getActivity(),
				"YOUR_WX_APP_ID", false);
		// 创建微博分享接口对象
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), "YOUR_WEIBO_APP_KEY");
		// Passes the hosting activity's intent so that a Weibo result delivered to it reaches
		// onResponse.
		mWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(), this);

		// Paired with the unsubscribe in onDestroy, so events stop once the fragment is destroyed.
		NotificationCenter.defaultCenter().subscriber(MyUpdateEvent.class, mSubscriber);

		loadData(0);
	}

	/**
	 * Reads a page from the database into dataList. Cached rows are shown at once and trigger
	 * HasNewDiscoverProtocol with the first row's id. An empty cache goes straight to loadRefresh.
	 */
	private void loadData(int offset) {
		dataList = discoverProvider.findAll(offset, limit);
		if (dataList != null && !dataList.isEmpty()) {
			showContent();
			mAdapter.setData(dataList);
			mAdapter.notifyDataSetChanged();
			//增加的网络校验的过程
			hasNewDiscoverProtocol = new HasNewDiscoverProtocol();
			hasNewDiscoverProtocol.id = dataList.get(0).id;
			hasNewDiscoverProtocol.send();
		} else {
			loadRefresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.defaultCenter().unsubscribe(MyUpdateEvent.class,mSubscriber);
	}

	@Override
	protected void doReload() {
		super.doReload();
		disvoverProtocol.send();
	}

	@Override
	protected void showTip(String resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 取消收藏或收藏
	 */
	private void collection(int positon) {
		// Toggles: isCollect 1 means un-collect, and any other value means collect. Type 0 maps to
		// recipeId, types 1 and 2 to the post id, and type 3 to videoId. Other types leave
		// correlationId and correlationType unset.
		DiscoverInfo info = dataList.get(positon);
		boolean isCollect = info.isCollect != 1;
		Collection collection = new Collection();
		if (info.type == 0) {
			collection.correlationId = String.valueOf(info.recipeId);
			collection.correlationType = Constants.CORRELATION_TYPE_DETAIL;
		} else if (info.type == 1 || info.type == 2) {
			collection.correlationId = String.valueOf(info.id);
			collection.correlationType = Constants.CORRELATION_TYPE_SIMPLE;
		} else if(info.type == 3){
			collection.correlationId = String.valueOf(info.videoId);
			collection.correlationType = Constants.CORRELATION_TYPE_VIDEO;
		}
		collection.name = info.name;
		collection.image = info.img;
		// The local collection table changes immediately, and the server request is only queued,
		// so the two can differ until it runs.
		if (isCollect) {
			collectionProtocol.action = 1;
			collectionProvider.insert(collection);
			showTip(getString(R.string.text_collected));
		} else {
			collectionProtocol.action = 0;
			collectionProvider.deleteById(collection.correlationId, collection.correlationType);
			showTip(getString(R.string.text_cancel_collected));
		}
		// Batch is "id*type". For example, recipeId 42 gives "42*" followed by the
		// CORRELATION_TYPE_DETAIL value.
		collectionProtocol.batch = collection.correlationId + "*"
				+ collection.correlationType;
		AsynTaskManager.getInstance().submitTask(collectionProtocol);
		// The flag on the shown item flips after the task is queued, and the adapter redraws from
		// it.
		dataList.get(positon).isCollect = isCollect ? 1 : 0;
		mAdapter.setData(dataList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 点赞或取消点赞
	 */
	private void like(int positon) {
		// Optimistic toggle: the shown like list and the flag change before the request is queued.
		// Correlation id and type follow the same type mapping as collection.
		DiscoverInfo info = dataList.get(positon);
		boolean isLike = info.isLike != 1;
		dataList.get(positon).isLike = isLike ? 1 : 0;
		LikeProtocol like = new LikeProtocol(getActivity());
		if(!isLike){
			// Un-liking removes only the first entry whose account equals the current account.
			Iterator<LikeEntity> iterator = dataList.get(positon).like.iterator();
			while (iterator.hasNext()) {
				LikeEntity ilike = iterator.next();
				if(ilike.account.equals(AccountManager.getInstance().getAccount())){
					iterator.remove();
					break;
				}
			}
			showTip(R.string.text_cancel_praise);
		}else{
			// A new like gets a random localId and is attached to the protocol. An un-like sends
			// no entity.
			LikeEntity likeEntity = new LikeEntity();
			likeEntity.account = mAccountManager.getAccount();
			likeEntity.correlationId = String.valueOf(info.id);
			likeEntity.image = mAccountManager.getImage();
			likeEntity.localId = UUID.randomUUID().toString();
			if(dataList.get(positon).like == null){
				dataList.get(positon).like = new ArrayList<LikeEntity>();
			}
			dataList.get(positon).like.add(likeEntity);
			like.entity = likeEntity;
			showTip(R.string.text_praised);
		}
		mAdapter.setData(dataList);
		mAdapter.notifyDataSetChanged();
		// Action 1 is like and 0 is un-like, derived from the toggled value.
		like.action = isLike ? 1 : 0;
		if (info.type == 0) {
			like.correlationId = String.valueOf(info.recipeId);
			like.correlationType = Constants.CORRELATION_TYPE_DETAIL;
		} else if (info.type == 1 || info.type == 2) {
			like.correlationId = String.valueOf(info.id);
			like.correlationType = Constants.CORRELATION_TYPE_SIMPLE;
		} else if(info.type == 3){
			like.correlationId = String.valueOf(info.videoId);
			like.correlationType = Constants.CORRELATION_TYPE_VIDEO;
		}
		AsynTaskManager.getInstance().submitTask(like);
	}

	/**
	 * Index of the post a comment, reply or delete targets, or -1 for none. It is set by the
	 * comment button, item click and long click, and reset to -1 after use or on popup dismissal.
	 */
	private int discoverPositon = -1;

	/**
	 * Receives popup events. For WHAT_EVENT_CLICK, obj[0] is the share type and, for "publish",
	 * obj[1] is the comment text.
	 */
	@Override
	public void onClick(int what,Object ...obj) {
		switch (what){
			// 取消
			case SharePopupWindow.WHAT_WINDOW_DISMISS:
				discoverPositon = -1;
				commentPositon = -1;
				break;
			// 分享或发表
			case SharePopupWindow.WHAT_EVENT_CLICK:{
				// A null share type falls through with no action.
				String share_type = (String)obj[0];
				if(null != share_type){
					if("weichat".equals(share_type)){
						showWxFriendsUI();
					}else if("weibo".equals(share_type)){
						showSinaWeiboUI();
					}else if("publish".equals(share_type)){
						String comment = (String)obj[1];
						showTip(getString(R.string.text_publish_success));
						comment(comment);
					}
				}
				break;
			}
		}
	}

	/**
	 * 评论
	 *
	 * @param content
	 */
	private void comment(String content) {
		// Empty text clears both targets and returns. An out-of-range post index, such as -1 after
		// a dismissal, returns without clearing anything.
		if (StringUtils.isEmpty(content)) {
			discoverPositon = -1;
			commentPositon = -1;
			return;
		}
		if(discoverPositon < 0 || discoverPositon >= dataList.size()){
			return;
		}
		DiscoverInfo discoverInfo = dataList.get(discoverPositon);
		// 评论的配置
		CommentEntity entity = new CommentEntity();
		entity.content = content.trim();
		entity.account = mAccountManager.getAccount();
		entity.createTime = System.currentTimeMillis();
		entity.image = mAccountManager.getImage();
		entity.nickName = mAccountManager.getNickName();
		entity.localId = UUID.randomUUID().toString();
		CommentProtocol commentProtocol = new CommentProtocol(getActivity());
		// Types 1 and 2 both map to the post id with CORRELATION_TYPE_SIMPLE. Any other type
		// leaves the correlation fields unset.
		if (discoverInfo.type == 0) {
			commentProtocol.correlationType = Constants.CORRELATION_TYPE_DETAIL;
			entity.correlationId = String.valueOf(discoverInfo.recipeId);
		} else if (discoverInfo.type == 1) {
			commentProtocol.correlationType = Constants.CORRELATION_TYPE_SIMPLE;
			entity.correlationId = String.valueOf(discoverInfo.id);
		} else if (discoverInfo.type == 3) {
			commentProtocol.correlationType = Constants.CORRELATION_TYPE_VIDEO;
			entity.correlationId = String.valueOf(discoverInfo.videoId);
		} else if (discoverInfo.type == 2) {
			commentProtocol.correlationType = Constants.CORRELATION_TYPE_SIMPLE;
			entity.correlationId = String.valueOf(discoverInfo.id);
		}
		commentProtocol.entity = entity;
		// A post with no comment list gets a new one, and the comment is addressed to the post's
		// author even if commentPositon points at a comment.
		if (dataList.get(discoverPositon).comment == null) {
			dataList.get(discoverPositon).comment = new ArrayList<CommentEntity>();
			entity.toAccount = discoverInfo.account;
			entity.toNickName = discoverInfo.nickName;
			dataList.get(discoverPositon).comment.add(entity);
		} else {
			// commentPositon -1 means a top-level comment to the post's author. Any other value
			// replies to that comment, taking its id as parent and its author as recipient.
			if (commentPositon == -1) {
				entity.toAccount = discoverInfo.account;
				entity.toNickName = discoverInfo.nickName;
				dataList.get(discoverPositon).comment.add(entity);
			} else {
				// With an empty comment list, the reply is not added locally, but the request
				// below is still queued and the count is still incremented.
				if (!(discoverInfo.comment == null || discoverInfo.comment.size() == 0)) {
					entity.parentCommentId = discoverInfo.comment.get(commentPositon).id;
					entity.toAccount = discoverInfo.comment.get(commentPositon).account;
					entity.toNickName = discoverInfo.comment.get(commentPositon).nickName;
					dataList.get(discoverPositon).comment.add(entity);
				}
			}
		}
		AsynTaskManager.getInstance().submitTask(commentProtocol);
		// The shown count grows by one on every call that reaches this point.
		dataList.get(discoverPositon).commentTotalCount = discoverInfo.commentTotalCount + 1;
		mAdapter.setData(dataList);
		mAdapter.notifyDataSetChanged();
		// Resets the targets so that a later popup result cannot reuse this post or comment.
		discoverPositon = -1;
		commentPositon = -1;
	}

	// 分享到微信朋友圈
	public void showWxFriendsUI() {
		// The share is aborted with a tip if WeChat is missing or its supported API is below
		// MIN_WEI_CHAT_SUPPORTED_VERSION.
		if (!wxApi.isWXAppInstalled()) {
			showTip(getString(R.string.msg_toast_share_success_weichat_no_install));
			return;
		}

		// 判断 wx 最低版本是否支持分享到朋友圈
		if (wxApi.getWXAppSupportAPI() < Constants.MIN_WEI_CHAT_SUPPORTED_VERSION) {
			showTip(getString(R.string.msg_toast_share_success_weichat_no_support));
			return;
		}

		wxApi.registerApp("YOUR_WX_APP_ID");

		WXWebpageObject webpage = new WXWebpageObject();
		// The share URL uses recipeId for type 0 posts and the post id for every other type,
		// together with the post's share field.
		webpage.webpageUrl = StringUtils.getShareUrl(getActivity(),StringUtils.getString(shareInfo.share),shareInfo.type  == 0 ? shareInfo.recipeId : String.valueOf(shareInfo.id));
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = StringUtils.getString(shareInfo.name);
		msg.description = StringUtils.getString(shareInfo.description);
		msg.setThumbImage(getThumbBmp());

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id of the request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Targets the WeChat timeline scene rather than a single chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		wxApi.sendReq(req);
	}

    /**
     * 显示到新浪微博
     */
    public void showSinaWeiboUI() {
        // 1. 检查微博客户端是否安装以及版本是否支持
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			// A missing Weibo client and an older client that is not supported show the same hint.
			showTip(getString(R.string.weibosdk_not_support_api_hint));
            return;
        } else if (mWeiboShareAPI.getWeiboAppSupportAPI() < Constants.MIN_SINA_WEBO_SUPPORTED_VERSION) {
			showTip(getString(R.string.weibosdk_not_support_api_hint));
			return;
        }

        // 2. 注册第三方应用到微博客户端中
        mWeiboShareAPI.registerApp();
        // 3. 发送分享消息
        sendMessage(true,true,true,false,false,false);
    }

	/**
	 * 解析图片
	 * @return
	 */
	private Bitmap getThumbBmp(){
		// Uses the first entry of the comma-separated img, so "a.jpg,b.jpg" looks up "a.jpg" in
		// the ImageLoader disc cache, then decodes and scales it to the thumbnail size.
		Bitmap thumb =null;
		boolean isSuccess = true;
		if (!StringUtils.isEmpty(shareInfo.img)) {
			try {
				File file = ImageLoader.getInstance().getDiscCache().get(StringUtils.getString(shareInfo.img.split(",")[0]));
				InputStream in = new FileInputStream(file);
				Bitmap bmp = BitmapFactory.decodeStream(in);
				thumb = Bitmap.createScaledBitmap(bmp, Constants.THUMB_ICON_WIDTH, Constants.THUMB_ICON_HIGHT, true);
				// Only the scaled copy is returned, so the full-size decode is recycled at once.
				bmp.recycle();
			} catch (Exception e) {
					// Any exception, such as a file missing from the cache or a failed decode,
					// sends the method to the app-icon fallback.
					isSuccess = false;
			}
		}
		// 没有图片或解析失败时使用应用图标
		if(!isSuccess || thumb == null){
			// Runs when there is no image, when decoding failed, or when no thumbnail was
			// produced, so the method always returns a scaled bitmap.
			Bitmap tmp =BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_icon);
			thumb = Bitmap.createScaledBitmap(tmp, Constants.THUMB_ICON_WIDTH, Constants.THUMB_ICON_HIGHT, true);
		}
		return thumb;
	}

	/**
     *
     * @param hasText 分享的内容是否有文本
     * @param hasImage 分享的内容是否有图片
     * @param hasWebpage 分享的内容是否有网页
     * @param hasMusic 分享的内容是否有音乐
     * @param hasVideo 分享的内容是否有视频
     * @param hasVoice 分享的内容是否有声音
     */
    private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
            boolean hasMusic, boolean hasVideo, boolean hasVoice) {

        // Sends a request only when the client reports support and its API level is at least
        // MIN_SINA_WEBO_SUPPORTED_VERSION. Otherwise it only logs or shows a toast.
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
            if (supportApi >= Constants.MIN_SINA_WEBO_SUPPORTED_VERSION) {
               	sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
            } else {
            	NLog.e(TAG, "Share single message inferface is not implements!");
                
            }
        } else {
            Toast.makeText(getActivity(), R.string.weibosdk_not_support_api_hint, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     *
     * @param hasText 分享的内容是否有文本
     * @param hasImage 分享的内容是否有图片
     * @param hasWebpage 分享的内容是否有网页
     * @param hasMusic 分享的内容是否有音乐
     * @param hasVideo 分享的内容是否有视频
     * @param hasVoice 分享的内容是否有声音
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
            boolean hasMusic, boolean hasVideo, boolean hasVoice) {


        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Text and image are set on every call. The has* flags are passed in but not read here.
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

		// The outcome comes back through handleWeiboResponse into onResponse.
		mWeiboShareAPI.sendRequest(request);
    }

    /**
     * 获取分享的文本。
     *
     * @return 分享的文本
     */
    private String getSharedText() {
		// The returned text comes from the webpage template, filled with the post name and the
		// same share URL that the WeChat path builds.
		int formatId = R.string.weibosdk_share_text_template;
		String format = getString(formatId);
        String format2 = getString(R.string.weibosdk_share_text_template);
        String format1 = getString(R.string.weibosdk_share_webpage_template);
        String text = String.format(format1,StringUtils.getString(shareInfo.name),
				StringUtils.getShareUrl(getActivity(),StringUtils.getString(shareInfo.share),shareInfo.type  == 0 ? shareInfo.recipeId : String.valueOf(shareInfo.id)));
        return text;
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = getSharedText();
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
		// The image is the same thumbnail used for WeChat, including its app-icon fallback.
		imageObject.setImageObject(getThumbBmp());

        return imageObject;
    }

	/**
	 * 接收微客户端博请求的数据。
	 * 当微博客户端唤起当前应用并进行分享时，该方法被回调。
	 *
	 * @param baseResp
	 *            微博请求数据对象
	 * @see {@link IWeiboShareAPI#handleWeiboResponse}
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 show the success, cancel and failure toasts. Any other code is only
		// logged.
		NLog.d(TAG, "WB_resp_errCode:%d",baseResp.errCode);
		switch (baseResp.errCode) {
			// 成功
			case 0:
				Toast.makeText(getActivity(), R.string.msg_toast_share_success, Toast.LENGTH_LONG).show();
				break;
			// 取消
			case 1:
				Toast.makeText(getActivity(), R.string.msg_toast_share_canceled, Toast.LENGTH_LONG).show();
				break;
			// 失败
			case 2:
				Toast.makeText(getActivity(),
						getString(R.string.msg_toast_share_failed) + "Error Message: " + baseResp.errMsg,
						Toast.LENGTH_LONG).show();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		   // A tap on a row of a post's inner comment list. A user who is not logged in gets the
		   // login prompt instead.
		   if(!mAccountManager.isLogin()){
               ((BaseActivity)getActivity()).accontSDKLogin(null);
           }else{
			   // The list's tag holds the post index and position is the comment index. Both stay
			   // set even when no popup opens.
			   discoverPositon = (Integer) parent.getTag();
			   commentPositon = position;
			   CommentEntity commentEntity = dataList.get(discoverPositon).comment.get(commentPositon);
			   // Only comments by other accounts open the reply popup. Its hint uses the nickname,
			   // or the account when the nickname is empty.
			   if (!commentEntity.account.equals(mAccountManager.getAccount())) {
				   if (mCommentPopupWindow != null) {
					   mCommentPopupWindow.setHint(getString(R.string.reply) + (StringUtils.isEmpty(commentEntity.nickName) ? commentEntity.account : commentEntity.nickName));
					   mCommentPopupWindow.setTitle(R.string.reply);
					   mCommentPopupWindow.showAsDropDown(view);
				   }
			   }
           }
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
        // A long press on a comment row offers deletion when the current user owns the post or the
        // comment. The result is always false.
        if(!mAccountManager.isLogin()){
            ((BaseActivity)getActivity()).accontSDKLogin(null);
        }else{
			// Same tag contract as onItemClick: the list's tag is the post index, and position is
			// the comment index.
			discoverPositon = (Integer) parent.getTag();
			commentPositon = position;
			CommentEntity commentEntity = dataList.get(discoverPositon).comment.get(commentPositon);
			if(dataList.get(discoverPositon).account.equals(mAccountManager.getAccount()) || commentEntity.account.equals(mAccountManager.getAccount())){
				mPopupWindow = new DeleteCommonWindow(getActivity(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							switch (v.getId()) {
								case R.id.delete_common:
									deleteComment();
									break;
								default:
									break;
							}
							// Any click inside the popup dismisses it. Exceptions are printed
							// rather than thrown.
							if (mPopupWindow != null) {
								mPopupWindow.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				mPopupWindow.showAsDropDown(view);
			}
        }
		return false;
	}

	/**
	 * 删除评论
	 */
	private  void deleteComment(){
		// Relies on the post and comment indices stored by the long press. The server delete is
		// queued, and the database row and the shown entry are removed at once.
		DiscoverInfo discoverInfo = dataList.get(discoverPositon);
		DeleteCommentProtocol deletComment = new DeleteCommentProtocol();
		deletComment.id = discoverInfo.comment.get(commentPositon).id;
		deletComment.localId = discoverInfo.comment.get(commentPositon).localId;
		// Type 0 maps to recipeId with correlation type 1, type 3 to videoId with 2, and every
		// other type to the post id with 3.
		if(discoverInfo.type == 0){
			deletComment.correlationId = String.valueOf(discoverInfo.recipeId);
			deletComment.correlationType = Constants.CORRELATION_TYPE_DETAIL;
		}else if(discoverInfo.type == 3){
			deletComment.correlationId = String.valueOf(discoverInfo.videoId);
			deletComment.correlationType = Constants.CORRELATION_TYPE_VIDEO;
		}else{
			deletComment.correlationId = String.valueOf(discoverInfo.id);
			deletComment.correlationType = Constants.CORRELATION_TYPE_SIMPLE;
		}
		AsynTaskManager.getInstance().submitTask(deletComment);
		// The local row is matched by both the server id and the localId.
		discoverProvider.deletCommont(deletComment.id,deletComment.localId);
		// commentPositon is an int, so this removes by index and not by object.
		dataList.get(discoverPositon).comment.remove(commentPositon);
		mAdapter.setData(dataList);
		mAdapter.notifyDataSetChanged();
		discoverPositon = -1;
		commentPositon = -1;
	}

	/**
	 * 发送发现界面数据已更新的事件
	 */
	private void notifyDiscoveryLeaveEvent() {
		// Tells subscribers that a non-empty discovery list was displayed.
		MyUpdateEvent event = new MyUpdateEvent();
		event.updateType = MyUpdateEvent.NEW_DISCOVER_LEAVE;
		NotificationCenter.defaultCenter().publish(event);
	}


	/**
	 * Shared click handler for the hint view and the adapter's row buttons. Each view's tag
	 * carries the post index.
	 */
	class myListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A second click within the fast-double-click window is ignored.
			if (UIHelper.isFastDoubleClick()) {
				return;
			}
			// Every tag must be an Integer. The hint's -1 is never used as an index because its
			// case only calls loadRefresh.
			int positon = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.collection_btn:
			    if(!mAccountManager.isLogin()){
                    ((BaseActivity)getActivity()).accontSDKLogin(null);
                }else{
					collection(positon);
                }
				break;
			case R.id.zan_btn:
               if(!mAccountManager.isLogin()){
                   ((BaseActivity)getActivity()).accontSDKLogin(null);
               }else{
				   like(positon);
               }
				break;
			// The description opens VideoViewPlayingActivity for type 3, while the headline opens
			// VideoPlayerActivity.
			case R.id.recipe_description:
				DiscoverInfo discover = dataList.get(positon);
				if (discover.type == 0) {
					UIHelper.startDetailActivity(getActivity(), MenuDetailActivity.class, discover.recipeId, discover.name);
				} else if (discover.type == 1) {
					UIHelper.startDetailActivity(getActivity(), MenuSimpleDetailActivity.class, String.valueOf(discover.id),discover.name);
				} else if(discover.type == 3){
					Intent intent = new Intent(getActivity(), VideoViewPlayingActivity.class);
					intent.putExtra("video_id",String.valueOf(discover.videoId));
					getActivity().startActivity(intent);
				} else if (discover.type == 2) {
					UIHelper.startDetailActivity(getActivity(), MenuSimpleDetailActivity.class,String.valueOf(discover.id),discover.name);
				}
				break;
			case R.id.headLine:
				DiscoverInfo discover_type = dataList.get(positon);
				if (discover_type.type == 0) {
					UIHelper.startDetailActivity(getActivity(), MenuDetailActivity.class, discover_type.recipeId, discover_type.name);
				} else if (discover_type.type == 1 || discover_type.type == 2) {
					UIHelper.startDetailActivity(getActivity(), MenuSimpleDetailActivity.class,String.valueOf(discover_type.id),discover_type.name);
				} else if(discover_type.type == 3){
					Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
					intent.putExtra("video_id", String.valueOf(discover_type.videoId));
					getActivity().startActivity(intent);
				}
				break;
			case R.id.share_btn:
				if(!mAccountManager.isLogin()){
					((BaseActivity)getActivity()).accontSDKLogin(null);
				}else{
					// The share target is stored before the popup opens, and the popup's result
					// later reads it.
					shareInfo = dataList.get(positon);
					// Video posts show a tip instead of the share popup.
					if(shareInfo.type == 3){
						showTip(getString(R.string.msg_toast_share_no_support_video));
					}else{
						if (mSharePopupWindow != null) {
							mSharePopupWindow.showAsDropDown(getSubContentView());
						}
					}
				}
				break;
			case R.id.check_detail_recipe:
				discover = dataList.get(positon);
				// Opens the recipe detail by recipeId, with recipeName as the title rather than
				// the post name.
				UIHelper.startDetailActivity(getActivity(), MenuDetailActivity.class, discover.recipeId, discover.recipeName);
				break;
			case R.id.hint:
				loadRefresh();
				break;
			case R.id.comment_btn:
               if(!mAccountManager.isLogin()){
                   ((BaseActivity)getActivity()).accontSDKLogin(null);
               }else{
				// Targets this post with commentPositon -1, so comment() posts a top-level comment
				// to its author.
				discoverPositon = positon;
				commentPositon = -1;
				   if (mCommentPopupWindow != null) {
					   mCommentPopupWindow.setTitle(R.string.text_comment);
					   mCommentPopupWindow.setHint(R.string.text_input_comment);
					   mCommentPopupWindow.showAsDropDown(v);
				   }
               }
				break;
			case R.id.tv_more:
				discover = dataList.get(positon);
				// Uses the same type-to-correlation mapping as deleteComment.
				if(discover.type == 0){
					UIHelper.startCorrelationActivity(getActivity(), MoreCommentActivity.class, String.valueOf(dataList.get(positon).recipeId),Constants.CORRELATION_TYPE_DETAIL);
				}else if(discover.type == 3){
					UIHelper.startCorrelationActivity(getActivity(), MoreCommentActivity.class, String.valueOf(dataList.get(positon).videoId),Constants.CORRELATION_TYPE_VIDEO);
				}else{
					UIHelper.startCorrelationActivity(getActivity(), MoreCommentActivity.class, String.valueOf(dataList.get(positon).id),Constants.CORRELATION_TYPE_SIMPLE);
				}
				break;
			case R.id.head_img:
				// The avatar and the user name both open the post author's home page.
				UIHelper.startUserHomeActivity(getActivity(), UserHomePageActivity.class,dataList.get(positon).nickName,dataList.get(positon).account);
				break;
			case R.id.user_name:
				UIHelper.startUserHomeActivity(getActivity(), UserHomePageActivity.class,dataList.get(positon).nickName,dataList.get(positon).account);
				break;
			}
		}
	}


}
