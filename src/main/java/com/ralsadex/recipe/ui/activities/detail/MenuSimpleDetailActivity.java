/*
 * Shows the detail screen of one simple recipe post, fetched by the "detailId" intent extra
 * through SimpleRecipeDetail, then renders its step images, a grid of liker avatars and a list of
 * comments from the returned SimpleDetailItem. The bottom shortcut bar toggles like and collect,
 * opens the share and comment popups, and hides while the page scrolls. Likes, comments and
 * deletions first change the in-memory SimpleDetailItem and redraw, then queue a request. Comment
 * replies depend on shared fields (isReplay, toAccount, toName, commentID, localId) that a click
 * sets and that doComment and submitComment read later. Sharing to WeChat timeline or Weibo uses
 * title, URL and picture fields copied in updateUI.
 */
package com.ralsadex.recipe.ui.activities.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.ui.image.browser.ImageBrowserActivity;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.DeviceManager;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.asynprotocol.AsynTaskManager;
import com.ralsadex.recipe.db.provider.CollectionProvider;
import com.ralsadex.recipe.entity.BaseResponse;
import com.ralsadex.recipe.entity.Collection;
import com.ralsadex.recipe.entity.CommentEntity;
import com.ralsadex.recipe.entity.MenuDetailComDataEntity;
import com.ralsadex.recipe.entity.MenuDetailLikeDataEntity;
import com.ralsadex.recipe.entity.SimpleDetailItem;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.protocol.CollectionProtocol;
import com.ralsadex.recipe.protocol.CommentProtocol;
import com.ralsadex.recipe.protocol.DeleteCommentProtocol;
import com.ralsadex.recipe.protocol.LikeProtocol;
import com.ralsadex.recipe.protocol.SimpleRecipeDetail;
import com.ralsadex.recipe.ui.activities.base.BaseActivity;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.activities.comment.MoreCommentActivity;
import com.ralsadex.recipe.ui.activities.user.UserHomePageActivity;
import com.ralsadex.recipe.ui.adapters.ZanAdapter;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.ui.widgets.TGridView;
import com.ralsadex.recipe.ui.widgets.TScrollView;
import com.ralsadex.recipe.ui.widgets.popupwindow.BaseBottomPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.CommentPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.DeleteCommonWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.MenuPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.SharePopupWindow;
import com.ralsadex.recipe.utils.UIHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;

/**
 * Acts as its own view click, long-click, scroll, bottom-popup and Weibo response listener, so
 * onClick(View) dispatches by view id while onClick(int, Object...) dispatches by popup position.
 */
public class MenuSimpleDetailActivity extends NetworkBaseActivity
        implements View.OnClickListener, TScrollView.OnScrollListener, BaseBottomPopupWindow.OnBottomWindowClickListener, IWeiboHandler.Response, View.OnLongClickListener{

	private String 				TAG = "MenuSimpleDetailActivity";
	private TextView 			publishTitle;
	private LinearLayout 		stepsLayout;
	private LinearLayout 		connmentLayout;
	private TextView 			userName;
	private AsyncImageView 		userHead;
	private String 				id;
	private String 				titleName;
	private LinearLayout 		shortCutLayout;
	private RelativeLayout		menuBtn;
	private ImageButton 		collectBtn, shareBtn, zanBtn, commentBtn;
	private SimpleRecipeDetail mMenuDetailProtocol;
	private SimpleDetailItem 	mMenuDetailItem;
	private AsynTaskManager mAsynTaskManager;
	private AccountManager 		mAccountManager;
	private CollectionProtocol  collectionProtocol;
	private TGridView 			zanGridView;
	private TextView 			tvZanMore;
	private ZanAdapter 			mZanAdapter;
	/**
	 * Items per grid row; used only by getGridViewHight to turn a like count into a row count.
	 */
	private static int 		NUM_COLUMNS = 6;
	private TextView 			tvComment;
	private RelativeLayout 		praiseLayout, commentFrameLayout, emptyView;
	/**
	 * When the shown list or the server total exceeds this, updateComment appends a "more" row
	 * that opens MoreCommentActivity.
	 */
	private static final int 	MAX_COMMENT_NUM = 5;
	private TScrollView	 		mTScrollView;
	private CollectionProvider 	collectionProvider;
	private CommentPopupWindow 	mCommentPopupWindow;
	private SharePopupWindow 	mSharePopupWindow;
	private MenuPopupWindow 	mPopupWindow;
	private DeleteCommonWindow  mDeleteCommonWindow;
	/**
	 * Reply target. The comment button sets it to the post author with commentID 0; tapping a
	 * comment row sets it to that comment; doComment and submitComment read it when the popup
	 * reports "publish".
	 */
	private boolean 			isReplay;
	private String 				toName;
	private String 				toAccount;
	private int 				commentID;
	/**
	 * Set by doComment to a fresh UUID and then read by submitComment, so the locally added entity
	 * and the request carry the same id and a later delete can match it before the server id is
	 * known.
	 */
	private String				localId;
	private IWXAPI 				wxApi;
	
	private IWeiboShareAPI 	mWeiboShareAPI = null;
	private String 			shareTitle;
	private String 			shareDescription;
	private String 			shareUrl;
	private String 			sharePic;
	
	
	/**
	 * Seeded from the server's integer flags in onSuccess, flipped locally on click before any
	 * request is sent, and drawn by updateShortCut.
	 */
	private boolean 			isLike = false;
	private boolean 			isCollect = false;
	
	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		// Used for the detail request and as the like and comment correlationId; delete,
		// collection and report use mMenuDetailItem.obj.id instead.
		id = getIntent().getStringExtra("detailId");
			
		//findViews
		publishTitle = (TextView) findViewById(R.id.tv_publish_title);
		userHead 	 = (AsyncImageView) findViewById(R.id.user_headicon);
		userName 	 = (TextView) findViewById(R.id.tv_user_name);
		stepsLayout  = (LinearLayout) findViewById(R.id.ll_steps);
		connmentLayout 	  = (LinearLayout) findViewById(R.id.ll_content);
		shortCutLayout = (LinearLayout) findViewById(R.id.shortcut_control_layout);
		
		tvComment = (TextView) findViewById(R.id.tv_comment);
		praiseLayout = (RelativeLayout) findViewById(R.id.ll_praise);
		commentFrameLayout = (RelativeLayout) findViewById(R.id.comment_rl_layout);
		emptyView = (RelativeLayout) findViewById(R.id.detail_kong);
		zanGridView = (TGridView) findViewById(R.id.zan_head);
		tvZanMore = (TextView) findViewById(R.id.ll_more);
		mTScrollView = (TScrollView) findViewById(R.id.scroll_view_id);

		// A transparent selector so tapping an avatar shows no highlight.
		zanGridView.setSelector(new ColorDrawable(0));
		mTScrollView.setOnScrollListener(this);
		collectBtn = (ImageButton) findViewById(R.id.collection_btn);
		shareBtn   = (ImageButton) findViewById(R.id.share_btn);
		zanBtn	   = (ImageButton) findViewById(R.id.zan_btn);
		commentBtn = (ImageButton) findViewById(R.id.comment_btn);
		mSharePopupWindow = new SharePopupWindow(this,this);
		mCommentPopupWindow = new CommentPopupWindow(this,this);
		
		//Init variables.
		mMenuDetailProtocol = new SimpleRecipeDetail(StringUtils.getString(this.id), callback);
		collectionProtocol = new CollectionProtocol();
		collectBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		zanBtn.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		userHead.setOnClickListener(this);
		mZanAdapter = new ZanAdapter(this);
		collectionProvider = new CollectionProvider(MenuSimpleDetailActivity.this);
		zanGridView.setAdapter(mZanAdapter);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// Delivers a Weibo share result if this launch intent carries one; onNewIntent does the
		// same for later intents.
		mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		mAsynTaskManager = AsynTaskManager.getInstance();
		mAccountManager = AccountManager.getInstance();
		loadRefresh();
	}
	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_simple_detail;
	}
	@Override
	protected void initTitle() {
		super.initTitle();
		titleName = getIntent().getStringExtra("detailName");
		setTitleText(StringUtils.getString(titleName));
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}
	
	@Override
	protected int getRightLayout() {
		return R.layout.title_menu_layout;
	}
	
	@Override
	protected void onRightContentCreated(View right) {
		super.onRightContentCreated(right);
		menuBtn = (RelativeLayout) right.findViewById(R.id.right_btn);
		menuBtn.setBackgroundResource(R.drawable.action_bar_selected);
		menuBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on each resume so the keyboard stays hidden when returning from the comment
		// popup or another screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void doReload() {
		super.doReload();
		mMenuDetailProtocol.send();
	}

	/**
	 * A null result switches to the empty view and hides the scroll content and shortcut bar; a
	 * non-null one is stored and rendered. showContent runs in both cases, and any failure goes to
	 * showFail.
	 */
	IProviderCallback<SimpleDetailItem> callback = new IProviderCallback<SimpleDetailItem>() {

		@Override
		public void onSuccess(SimpleDetailItem obj) {
			if (obj == null) {
				emptyView.setVisibility(View.VISIBLE);
				mTScrollView.setVisibility(View.GONE);
				shortCutLayout.setVisibility(View.GONE);
				showContent();
				return;
			}
			mMenuDetailItem = obj;
			// Any non-zero flag counts as true, e.g. isLike 1 gives a liked state and 0 an unliked
			// one.
			isLike = (mMenuDetailItem.isLike != 0);
			isCollect = (mMenuDetailItem.isCollect != 0);
			updateUI();
			updateShortCut();
			showContent();
		}

		@Override
		public void onFailed(int reasoncode, String resonmsg, Object extString) {
			showFail();
		}

		@Override
		public void onCancel() {
			
		}
		
	};

	/**
	 * Requires obj, which initSteps relies on. Share fields are copied first so the share methods
	 * have data. updateUIFrame runs last because it reads the visibility that updateLike and
	 * updateComment set.
	 */
	private void updateUI() {
		if (this.mMenuDetailItem == null || this.mMenuDetailItem.obj == null) {
			return;
		}
		this.shareUrl = this.mMenuDetailItem.shareUrl;
		this.shareTitle = this.mMenuDetailItem.obj.name;
		this.shareDescription = this.mMenuDetailItem.obj.description;
		this.sharePic = this.mMenuDetailItem.obj.img;
		userHead.displayImage(mMenuDetailItem.obj.image);
		publishTitle.setText(mMenuDetailItem.obj.name);
		userName.setText(UIHelper.getName(this.mMenuDetailItem.obj.nickName, this.mMenuDetailItem.obj.account));
		// isLogin is checked first so getAccount is compared only for a logged-in user; the menu
		// button is hidden when that user wrote the post.
		if (mAccountManager.isLogin() && mAccountManager.getAccount().equals(mMenuDetailItem.obj.account)) {
			menuBtn.setVisibility(View.GONE);
		}
		initSteps();
		updateLike();
		updateComment();
		updateUIFrame();
	}

	/**
	 * Hides the praise section for an empty like list; otherwise builds the avatar URL list,
	 * skipping null entries, sizes the grid and hands the URLs to the adapter. Called again after
	 * each like toggle.
	 */
	private void updateLike() {
		if (mMenuDetailItem == null || mMenuDetailItem.like == null) {
			return;
		}
		int size = mMenuDetailItem.like.size();
		if (size == 0) {
			praiseLayout.setVisibility(View.GONE);
		} else {
			praiseLayout.setVisibility(View.VISIBLE);
			commentFrameLayout.setVisibility(View.VISIBLE);
			ArrayList<String> urlList = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				MenuDetailLikeDataEntity data = mMenuDetailItem.like.get(i);
				if (data != null) {
					urlList.add(data.image);
				}
			}

			// The label appears when either the local list or the server total passes 16, but is
			// formatted with the local list size, e.g. 20 loaded likes gives text built from 20.
			if (size > 16 || this.mMenuDetailItem.likeTotalCount > 16) {
				tvZanMore.setText(String.format(getString(R.string.text_more_zan), size));
				tvZanMore.setVisibility(View.VISIBLE);
			}
			// The grid height is set here from the like count rather than left to the layout.
			ViewGroup.LayoutParams param = zanGridView.getLayoutParams();
			param.height = getGridViewHight(size);
			zanGridView.setLayoutParams(param);
			zanGridView.setOnItemClickListener(gridViewItemListener);
			mZanAdapter.setData(urlList);
			mZanAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adds one inflated row per comma-separated URL in obj.img; rows are appended to stepsLayout
	 * without clearing it first.
	 */
	private void initSteps() {
		if (this.mMenuDetailItem == null) {
			return;
		}
		final String[] imgs = this.mMenuDetailItem.obj.img.split(",");
		if (imgs == null || imgs.length == 0) {
			return;
		}
		for (int j = 0; j < imgs.length; j++) {
			LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.
					menu_details_simple_tab_step_item, null);
			AsyncImageView stepimg = (AsyncImageView) item.findViewById(R.id.iv_stepimg);
			String stepImgUrl = imgs[j];
			stepimg.displayImage(stepImgUrl);
			// The index travels in the view tag, so the click handler opens the image browser at
			// that position over the full URL array.
			stepimg.setTag(j);
			stepimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					UIHelper.startImageActivity(MenuSimpleDetailActivity.this, ImageBrowserActivity.class, position, Arrays.asList(imgs));
				}
			});
			stepsLayout.addView(item);
		}
	}

	/**
	 * Rounds up to whole rows with at least one row, times the per-row height. With 6 columns: 13
	 * likes gives 13/6 = 2 plus remainder 1, so 3 rows; 12 gives 2 rows; 0 gives 0 rows, raised to
	 * 1.
	 */
	private int getGridViewHight(int num) {
		int rows = num / NUM_COLUMNS;
		int a = num % NUM_COLUMNS;
		if ( a> 0) {
			rows += 1;
		}
		if (rows <= 0) {
			rows =  1;
		}
		return rows * this.getResources().getDimensionPixelSize(R.dimen.detail_zan_frame_height);
	}

	/**
	 * Removes and rebuilds every comment row on each call, so it is called again after any add or
	 * delete. An empty list hides the frame, the list and the heading.
	 */
	private void updateComment() {
		if (this.mMenuDetailItem == null || this.mMenuDetailItem.comment == null) {
			return;
		}
		int size = this.mMenuDetailItem.comment.size();
		if (size == 0) {
			commentFrameLayout.setVisibility(View.GONE);
			connmentLayout.setVisibility(View.GONE);
			tvComment.setVisibility(View.GONE);
		} else {
			commentFrameLayout.setVisibility(View.VISIBLE);
			connmentLayout.setVisibility(View.VISIBLE);
			tvComment.setVisibility(View.VISIBLE);
			connmentLayout.removeAllViews();
			LayoutInflater inflater = getLayoutInflater();
			for (int i = 0; i < size; i++) {
				RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.menu_detail_conment_item, null);
				LinearLayout message = (LinearLayout) item.findViewById(R.id.message_item);
				TextView describation = (TextView) item.findViewById(R.id.tv_describation);
				ImageView conmentMark = (ImageView) item.findViewById(R.id.iv_conment);
				int parentId = this.mMenuDetailItem.comment.get(i).parentCommentId;
				String toName = UIHelper.getName(this.mMenuDetailItem.comment.get(i).toNickName, this.mMenuDetailItem.comment.get(i).toAccount);
				String nickName = UIHelper.getName(this.mMenuDetailItem.comment.get(i).nickName, this.mMenuDetailItem.comment.get(i).account);
				String reply = this.getString(R.string.reply);
				// A top-level comment shows "nick:content" and highlights the name plus colon;
				// with a 4-character nickname the range is 0 to 5.
				if (parentId == 0) {
					String strCommentContent  = nickName + ":" + this.mMenuDetailItem.comment.get(i).content;
					describation.setText(strCommentContent);
					UIHelper.highlight(describation, 0, nickName.length() + 1, -1, -1, getResources().getColor(R.color.blue_dark));
				} else {
					//for example :a reply  b: balabala
					String strCommentContent = nickName + reply + toName + ":" + mMenuDetailItem.comment.get(i).content;
					describation.setText(strCommentContent);
					UIHelper.highlight(describation, 0, nickName.length(), nickName.length() + reply.length(),
							nickName.length() + reply.length() + toName.length(), getResources().getColor(R.color.blue_dark));

				}
				
				// Only the first row shows the comment icon; the rest get a transparent background
				// so the text stays aligned.
				if(i == 0){
					conmentMark.setBackgroundResource(R.drawable.ic_pinglun);
				}else{
					conmentMark.setBackgroundResource(R.color.transparent);
				}
				// The tag is the row's index into mMenuDetailItem.comment, read back by onClick
				// and onLongClick; rebuilding all rows each time keeps the tags matched to the
				// list.
				message.setTag(i);
				message.setOnClickListener(this);
				message.setOnLongClickListener(this);
				connmentLayout.addView(item);
			}
			if (size > MAX_COMMENT_NUM || mMenuDetailItem.commentTotalCount > MAX_COMMENT_NUM) {
				RelativeLayout item_more = (RelativeLayout) inflater.inflate(R.layout.menu_detail_conment_item3, null);
				TextView describation = (TextView) item_more.findViewById(R.id.tv_more);
				describation.setOnClickListener(this);
				connmentLayout.addView(item_more);
			}
			// Applies the same rule as updateUIFrame: the frame and heading stay only if comments
			// or praise are visible.
			if (this.connmentLayout.getVisibility() == View.GONE 
					&& this.praiseLayout.getVisibility() == View.GONE) {
				this.commentFrameLayout.setVisibility(View.GONE);
				this.tvComment.setVisibility(View.GONE);
			} else {
				this.commentFrameLayout.setVisibility(View.VISIBLE);
				this.tvComment.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Maps a grid position to the like list and opens that liker's home page; the bound check
	 * drops taps on positions past the list.
	 */
	private AdapterView.OnItemClickListener gridViewItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			if(mMenuDetailItem != null && mMenuDetailItem.obj != null) {
				if(position < mMenuDetailItem.like.size()){
					UIHelper.startUserHomeActivity(
					        MenuSimpleDetailActivity.this,
							UserHomePageActivity.class,
					        UIHelper.getName(mMenuDetailItem.like.get(position).nickName,mMenuDetailItem.like.get(position).account),
					        mMenuDetailItem.like.get(position).account);
				}
			}
		}
	};

    /**
     * The collect, share, like and comment buttons all require login; without it accontSDKLogin
     * runs with userLoginCallBack, which finishes this screen on success.
     */
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_headicon:
			if(this.mMenuDetailItem == null || this.mMenuDetailItem.obj == null) {
				return;
			}
			UIHelper.startUserHomeActivity(this, UserHomePageActivity.class,
										   UIHelper.getName(this.mMenuDetailItem.obj.nickName,this.mMenuDetailItem.obj.account),
										   this.mMenuDetailItem.obj.account);
			break;
		case R.id.collection_btn:
			if (!mAccountManager.isLogin()) {
				accontSDKLogin(userLoginCallBack);
			} else {
				// The flag is flipped before collection runs, because collection picks insert or
				// delete from the new value.
				isCollect = (isCollect) ? false : true;
				updateShortCut();
				collection();
				MobclickAgent.onEvent(this, "simple_collection_btn_Statistic");
			}
			break;
		case R.id.share_btn:
			if (!mAccountManager.isLogin()) {
				accontSDKLogin(userLoginCallBack);
			} else {
				shortCutHide();
				if (mSharePopupWindow != null) {
					mSharePopupWindow.showAsDropDown(getSubContentView());
				}
				MobclickAgent.onEvent(this, "simple_share_btn_Statistic");
			}
			break;
		case R.id.zan_btn:
			if (!mAccountManager.isLogin()) {
				accontSDKLogin(userLoginCallBack);
			} else {
				// Order matters: flip the flag, change the local like list in doLike, redraw the
				// grid, frame and shortcut icons, then submitLike sends the action read from the
				// same flag.
				isLike = (isLike) ? false : true;
				if (isLike) {
					this.showTip(this.getString(R.string.text_praised));
				} else {
					this.showTip(this.getString(R.string.text_cancel_praise));
				}
				this.doLike(isLike);
				updateLike();
				updateUIFrame();
				updateShortCut();
				submitLike();
				MobclickAgent.onEvent(this, "simple_like_btn_Statistic");
			}
			break;
		case R.id.comment_btn:
			if (!mAccountManager.isLogin()) {
				accontSDKLogin(userLoginCallBack);
			} else {
				// Targets the post author with commentID 0 and isReplay false, so doComment builds
				// a top-level comment with parentCommentId 0.
				this.toAccount = this.mMenuDetailItem.obj.account;
				this.commentID = 0;
				this.isReplay = false;
				shortCutHide();
				if (mSharePopupWindow != null) {
					mCommentPopupWindow.setHint(getResources().getString(R.string.text_input_comment));
					mCommentPopupWindow.showAsDropDown(getSubContentView());
				}
				MobclickAgent.onEvent(this, "simple_comment_btn_Statistic");
			}
			break;
		case R.id.tv_more:
			UIHelper.startCorrelationActivity(this, MoreCommentActivity.class,
					this.mMenuDetailItem.obj.id, Constants.CORRELATION_TYPE_SIMPLE);
			break;
		case R.id.message_item:
			// Makes the tapped comment the reply target; its id becomes the parentCommentId.
			// Tapping one's own comment does nothing.
			int positon = (Integer) v.getTag();
			this.toAccount = this.mMenuDetailItem.comment.get(positon).account;
			this.toName = this.mMenuDetailItem.comment.get(positon).nickName;
			this.commentID = this.mMenuDetailItem.comment.get(positon).id;
			String name = UIHelper.getName(this.toName, this.toAccount);
			if (!this.mAccountManager.getAccount().equals(this.toAccount)){
				this.isReplay = true;
				if (mCommentPopupWindow != null) {
					mCommentPopupWindow.setHint(getResources().getString(R.string.reply) + name + ":");
					mCommentPopupWindow.showAsDropDown(v);
				}
			}
			break;
		// Builds a new MenuPopupWindow on each tap. Its btn_sure opens the report screen for a
		// logged-in user; the popup is dismissed afterwards unless a return exits first.
		case R.id.right_btn:
			if (this.mMenuDetailItem == null) {
				return;
			}
			mPopupWindow = new MenuPopupWindow(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						switch (v.getId()) {
						case R.id.btn_sure:
							if (MenuSimpleDetailActivity.this.mMenuDetailItem != null) {
								if (!MenuSimpleDetailActivity.this.mAccountManager.isLogin()) {
									MenuSimpleDetailActivity.this.accontSDKLogin(MenuSimpleDetailActivity.this.userLoginCallBack);
									return;
								} else {
									UIHelper.startReportActivity(MenuSimpleDetailActivity.this,
										MenuSimpleDetailActivity.this.mMenuDetailItem.obj.id, Constants.CORRELATION_TYPE_SIMPLE);
								}
							} else {
								return;
							}
							break;
						}
						if (MenuSimpleDetailActivity.this.mPopupWindow != null) {
							MenuSimpleDetailActivity.this.mPopupWindow.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mPopupWindow.showAsDropDown(v);
			break;
		// Opens the report screen for this post, or prompts login first.
		case R.id.report_btn:
			if (!mAccountManager.isLogin()) {
				accontSDKLogin(userLoginCallBack);
			} else {
				UIHelper.startReportActivity(this, this.mMenuDetailItem.obj.id, Constants.CORRELATION_TYPE_SIMPLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only the post author or the comment's author gets the delete popup. Returning true consumes
	 * the long press; all other cases return false.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.message_item:
			int positon = (Integer) v.getTag();
			String accountDiscussor = this.mMenuDetailItem.obj.account;
			String accountCommenter = this.mMenuDetailItem.comment.get(positon).account;
			if (this.mAccountManager.getAccount().equals(accountDiscussor)
					|| this.mAccountManager.getAccount().equals(accountCommenter)) {
				// Captured for the popup callback. A comment added by doComment gets no id in this
				// class, so deleteComment falls back to localId when id is 0.
				final int id = this.mMenuDetailItem.comment.get(positon).id;
				final String localId = this.mMenuDetailItem.comment.get(positon).localId;
				mDeleteCommonWindow = new DeleteCommonWindow(this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.delete_common:
							// Removes the comment locally, queues the server delete, then rebuilds
							// the list and frame.
							deleteComment(id, localId);
							submitDelete(id, localId);
							updateComment();
							updateUIFrame();
							break;
						default:
							break;
						}
						if (mDeleteCommonWindow != null) {
							mDeleteCommonWindow.dismiss();
						}
					}
				});
				mDeleteCommonWindow.showAsDropDown(v);
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Liking appends an entity for the current account with its avatar and time; unliking removes
	 * entries whose account equals the current account.
	 */
	private void doLike(boolean isLike) {
		if (this.mMenuDetailItem == null || this.mMenuDetailItem.like == null) {
			return;
		}
		if (isLike) {
			MenuDetailLikeDataEntity entity = new MenuDetailLikeDataEntity();
			entity.account = this.mAccountManager.getAccount();
			entity.createTime = System.currentTimeMillis();
			entity.image = this.mAccountManager.getImage();
			entity.correlationId = this.mMenuDetailItem.obj.id;
			this.mMenuDetailItem.like.add(entity);
		} else {
			String account = this.mAccountManager.getAccount();
			for (int i = 0; i < this.mMenuDetailItem.like.size(); i++) {
				if (this.mMenuDetailItem.like.get(i).account.equals(account)) {
					this.mMenuDetailItem.like.remove(i);
				}
			}
		}
	}

	/**
	 * Hides the comment frame and heading only when both the comment list and the praise section
	 * are GONE.
	 */
	private void updateUIFrame() {
		if (this.connmentLayout.getVisibility() == View.GONE 
				&& this.praiseLayout.getVisibility() == View.GONE) {
			this.commentFrameLayout.setVisibility(View.GONE);
			this.tvComment.setVisibility(View.GONE);
		} else {
			this.commentFrameLayout.setVisibility(View.VISIBLE);
			this.tvComment.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True only when the item, obj, like list and comment list are all non-null.
	 */
	private boolean isVaildData() {
		return (this.mMenuDetailItem == null || this.mMenuDetailItem.obj == null
				|| this.mMenuDetailItem.like == null || this.mMenuDetailItem.comment == null) ? false : true;
	}

	/**
	 * Builds the entity that submitComment appends after the server accepts the post; returns null
	 * when isVaildData fails. A reply also records the target account, name and parent id.
	 */
	private MenuDetailComDataEntity doComment(String info) {
		MenuDetailComDataEntity entity = null;
		if (!isVaildData()) {
			return entity;
		}
		entity = new MenuDetailComDataEntity();
		this.localId = UUID.randomUUID().toString();
		entity.content = info;
		entity.createTime = System.currentTimeMillis();
		entity.image = this.mAccountManager.getImage();
		entity.localId = this.localId;
		entity.correlationId = this.mMenuDetailItem.obj.id;
		if (!this.isReplay) {
			entity.nickName = this.mAccountManager.getNickName();
			entity.account = this.mAccountManager.getAccount();
			entity.parentCommentId = 0;
		} else {
			entity.nickName = this.mAccountManager.getNickName();
			entity.account = this.mAccountManager.getAccount();
			entity.toAccount = this.toAccount;
			entity.toNickName = this.toName;
			entity.parentCommentId = this.commentID;
		}
		return entity;
	}

	/**
	 * Action 1 likes and 0 unlikes, taken from isLike after the toggle. CORRELATION_TYPE_SIMPLE is
	 * the same value sent by the comment, delete, collection and report requests here.
	 */
	private void submitLike() {
		LikeProtocol like = new LikeProtocol();
		like.action = (isLike) ? 1 : 0;
		// Uses the intent's id, not obj.id. The task is queued through AsynTaskManager with no
		// result handler attached here.
		like.correlationId = this.id;
		like.correlationType = Constants.CORRELATION_TYPE_SIMPLE;
        this.mAsynTaskManager.submitTask(like);
	}
	
	/**
	 * Sends the comment with the current reply target and localId. On success, code 0 appends
	 * localEntity and redraws; any other code shows the server message; a failure shows a
	 * publish-failed tip.
	 */
	private void submitComment(String info, final MenuDetailComDataEntity localEntity) {
		if (info == null) {
			return;
		}
		CommentProtocol comment = new CommentProtocol(new IProviderCallback<BaseResponse>() {
			@Override
			public void onSuccess(BaseResponse obj) {
				if (obj.code == 0) {
					showTip(getString(R.string.text_publish_success));
					mMenuDetailItem.comment.add(localEntity);
					updateComment();
					updateUIFrame();
				} else {
					showTip(obj.msg);
				}
			}

			@Override
			public void onFailed(int reasoncode, String resonmsg,
					Object extString) {
				showTip(R.string.tips_publish_fail);
			}

			@Override
			public void onCancel() {
			}
		});
		CommentEntity entity = new CommentEntity();
		entity.content = info;
		entity.correlationId = this.id;
		entity.localId = this.localId;
		entity.toAccount = this.toAccount;
		entity.parentCommentId = this.commentID;
		comment.entity = entity;
		comment.correlationType = Constants.CORRELATION_TYPE_SIMPLE;
		comment.send();
	}
	
	/**
	 * Uses the iterator's remove so the list can shrink while it is walked. An id of 0 matches by
	 * non-null localId; any other id matches comment.id.
	 */
	private void deleteComment(int id, String localId) {
		if (!isVaildData()) {
			return;
		}
		Iterator<MenuDetailComDataEntity> it = this.mMenuDetailItem.comment.iterator();
		while (it.hasNext()) {
			MenuDetailComDataEntity comment = it.next();
			if (id == 0) {
				if (comment.localId != null && comment.localId.equals(localId)) {
					it.remove();
				}
			} else {
				if (comment.id == id) {
					it.remove();
				}
			}
		}
	}
	
	/**
	 * Sends both id and localId so the request can name a comment that has no server id yet.
	 */
	private void submitDelete(int id, String localId) {
		DeleteCommentProtocol deletComment = new DeleteCommentProtocol();
		deletComment.id = id;
		deletComment.localId = localId;
		deletComment.correlationType = Constants.CORRELATION_TYPE_SIMPLE;
		deletComment.correlationId =this.mMenuDetailItem.obj.id;
		AsynTaskManager.getInstance().submitTask(deletComment);
	}

	/**
	 * Runs only for a logged-in user, so a logged-out user always sees the default like and
	 * collect icons.
	 */
	private void updateShortCut() {
		if (this.mAccountManager.isLogin()) {
			if (isLike) {
				this.zanBtn.setImageResource(R.drawable.tab_zan_pressed);
			} else {
				this.zanBtn.setImageResource(R.drawable.btn_zan_select);
			}
			if (isCollect) {
				this.collectBtn.setImageResource(R.drawable.tab_xing_pressed);
			} else {
				this.collectBtn.setImageResource(R.drawable.btn_xin_select);
			}
		}
	}
	
	/**
	 * Writes or deletes the local collection record at once, then queues the shared
	 * collectionProtocol with action 1 or 0. The batch key joins id and type with "*", e.g. id 42
	 * gives "42*" followed by the type.
	 */
	private void collection() {
		Collection collection = new Collection();
		collection.correlationId = this.mMenuDetailItem.obj.id;
		collection.correlationType = Constants.CORRELATION_TYPE_SIMPLE;
		collection.name = this.mMenuDetailItem.obj.name;
		collection.image = this.mMenuDetailItem.obj.img;
		if (isCollect) {
			collectionProtocol.action = 1;
			collectionProvider.insert(collection);
			this.showTip(getString(R.string.text_collected));
		} else {
			collectionProtocol.action = 0;
			collectionProvider.deleteById(collection.correlationId, collection.correlationType);
			this.showTip(getString(R.string.text_cancel_collected));
		}
		collectionProtocol.batch = collection.correlationId + "*" + collection.correlationType;
		AsynTaskManager.getInstance().submitTask(collectionProtocol);
	}

	 /**
	  * On successful login the screen finishes; a failed login leaves it as is.
	  */
	 private BaseActivity.OnUserLoginListener userLoginCallBack = new BaseActivity.OnUserLoginListener() {

		@Override
		public void onLoginSuccess() {
			MenuSimpleDetailActivity.this.finish();
		}

		@Override
		public void onLoginFailed() {
		}
	 };

	/**
	 * The bar hides while the page scrolls and returns when scrolling ends.
	 */
	@Override
	public void onScroll() {
		shortCutHide();
	}

	@Override
	public void onScrollFinished() {
		shortCutShow();
	}

	private void shortCutShow() {
		// Acts only when GONE, so repeated scroll callbacks do not restart the slide-in animation.
		if(shortCutLayout != null && shortCutLayout.getVisibility() == View.GONE){
			shortCutLayout.setVisibility(View.VISIBLE);
			shortCutLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
		}
	}
	

	private void shortCutHide() {
		// Acts only when VISIBLE, so the slide-out animation plays once per hide.
		if(shortCutLayout != null && shortCutLayout.getVisibility() == View.VISIBLE){
			shortCutLayout.setVisibility(View.GONE);
			shortCutLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
		}
	}

	/**
	 * Position 2 carries an action string in params[0]: "weichat" or "weibo" shares, and "publish"
	 * carries the comment text in params[1]. Position 1 brings the shortcut bar back.
	 */
	@Override
	public void onClick(int pos, Object... params) {
		switch (pos) {
		case 2:
			shortCutHide();
			String text = null;
			text  = (String)params[0];
			if(text == null)
				return;
			if("weichat".equals(text)){
				showWxFriendsUI();
			}else if("weibo".equals(text)){
				showSinaWeiboUI();
			}else if ("publish".equals(text)) {
				String info = (String) params[1];
				MenuDetailComDataEntity localEntity = doComment(info);
				submitComment(info, localEntity);
			}
			break;
		case 1:
			shortCutShow();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stops with a tip if WeChat is missing or reports an API level below the constant; otherwise
	 * posts the share page to the timeline scene with a thumbnail, using the current time as the
	 * transaction id.
	 */
	public void showWxFriendsUI(){
		if(!wxApi.isWXAppInstalled()){
			showTip(getString(R.string.msg_toast_share_success_weichat_no_install));
			return;
		}else if(wxApi.getWXAppSupportAPI() < Constants.MIN_WEI_CHAT_SUPPORTED_VERSION){
			showTip(getString(R.string.msg_toast_share_success_weichat_no_support));
			return;
		}
		wxApi.registerApp("YOUR_WX_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = StringUtils.getShareUrl(this,StringUtils.getString(shareUrl), this.mMenuDetailItem.obj.id);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = StringUtils.getString(shareTitle);
		msg.description = StringUtils.getString(shareDescription);
		Bitmap thumb = getThumbBmp();
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	/**
	 * Decodes the cached copy of sharePic from the ImageLoader disc cache and scales it to the
	 * thumbnail size. Any exception, such as a missing cache file, falls back to the app icon at
	 * the same size.
	 */
	private Bitmap getThumbBmp(){
		Bitmap bmp = null, thumb = null;
		boolean isSuccess = true;
		try{
			NLog.d(TAG, "sharePic:%s", sharePic);
			File file = ImageLoader.getInstance().getDiscCache().get(StringUtils.getString(sharePic));
			InputStream is = new FileInputStream(file);
			bmp = BitmapFactory.decodeStream(is);
			thumb = Bitmap.createScaledBitmap(bmp, Constants.THUMB_ICON_WIDTH, Constants.THUMB_ICON_HIGHT, true);
			// The full-size bitmap is recycled once the scaled copy exists; only the thumbnail is
			// returned.
			bmp.recycle();
		} catch(Exception e){
			NLog.d(TAG, "exception:", e.toString());
			isSuccess = false;
		}
		//获取失败时获取该应用的icon。
		if(!isSuccess){
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_icon);
			thumb = Bitmap.createScaledBitmap(bmp, Constants.THUMB_ICON_WIDTH, Constants.THUMB_ICON_HIGHT, true);
		}
		return thumb;
	}
	
	/**
	 * Not installed and too old an API show the same tip; otherwise registers and shares text and
	 * image.
	 */
	public void showSinaWeiboUI(){
		if(!mWeiboShareAPI.isWeiboAppInstalled()){
			showTip(getString(R.string.weibosdk_not_support_api_hint));
			return;
		}else if(mWeiboShareAPI.getWeiboAppSupportAPI() < Constants.MIN_SINA_WEBO_SUPPORTED_VERSION){
			showTip(getString(R.string.weibosdk_not_support_api_hint));
			return;
		}
		mWeiboShareAPI.registerApp();
		// Text, image and webpage are flagged on, but sendMultiMessage reads only the text and
		// image flags.
		sendMessage(true, true, true, false, false, false);
	}
	
	/**
	 * Checks API support again before building the message; without support a short toast is
	 * shown.
	 */
	private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
			boolean hasMusic, boolean hasVideo, boolean hasVoice) {
		
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			if (supportApi >= Constants.MIN_SINA_WEBO_SUPPORTED_VERSION ) {
				sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
			} else {
				NLog.e(TAG, "Share single message inferface is not implements!");
			}
		} else {
			Toast.makeText(this, R.string.weibosdk_not_support_api_hint, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
			boolean hasMusic, boolean hasVideo, boolean hasVoice) {
		
		// Text comes from getSharedText and the image from getThumbBmp, so both need updateUI to
		// have set the share fields.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		if (hasImage) {
			weiboMessage.imageObject = getImageObj();
		}
		
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(request);
	}
	
	/**
	 * The returned text is the webpage template filled with the share title and share URL; the two
	 * earlier values of text are replaced by that final format.
	 */
	private String getSharedText() {
		int formatId = R.string.weibosdk_share_text_template;
		String text = getString(formatId);
		formatId = R.string.weibosdk_share_text_template;
		text = getString(R.string.weibosdk_share_text_template);
		formatId = R.string.weibosdk_share_webpage_template;
		String format = getString(formatId);
		 text = String.format(format, StringUtils.getString(shareTitle), StringUtils.getShareUrl(this,StringUtils.getString(shareUrl), this.mMenuDetailItem.obj.id));
		return text;
	}
	
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = getSharedText();
		return textObject;
	}
	
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(getThumbBmp());
		return imageObject;
	}
	
	// 从自己应用跳转到微博以后 然后回调回来代码处理就是这个。
	@Override
	public void onResponse(com.sina.weibo.sdk.api.share.BaseResponse baseResp) {
		NLog.d(TAG, "WB_resp_errCode:%d", baseResp.errCode);
		// Code 0 toasts success, 1 cancelled, and 2 a failure with the SDK message; any response,
		// including other codes, then finishes the screen.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, R.string.msg_toast_share_success, Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, R.string.msg_toast_share_canceled, Toast.LENGTH_LONG).show();
			break;
		case 2:
				Toast.makeText(this,
						getString(R.string.msg_toast_share_failed) + "Error Message: " + baseResp.errMsg,
						Toast.LENGTH_LONG).show();
			break;
		}
		this.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Results arriving on a later intent reach onResponse the same way as the launch intent in
		// onContentCreate.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
}
