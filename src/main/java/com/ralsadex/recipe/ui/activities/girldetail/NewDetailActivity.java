/*
 * Shows the detail page for one photo post or video post: the owner's profile header, images or a
 * video cover, like avatars, and a paged comment list below them. Users can comment, reply,
 * delete, like, collect, report and share. onContentCreate reads correlationId, correlationType
 * and type from the intent and builds the header-plus-comments list and a reusable
 * GetCommentProtocol. doReload fetches comments and, by type, the photo or video detail, which it
 * wraps in CommonData so that the header, like, collect and share code can treat either one the
 * same way. Comment pages are appended to commentList, and pageOffset moves to the list size after
 * each page. User actions update local state and views first and then queue a protocol, so most
 * handlers need commonData to be loaded already.
 */
package com.ralsadex.recipe.ui.activities.girldetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.ralsadex.base.ui.widgets.listview.TListView;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.common.imageloader.core.assist.FailReason;
import com.ralsadex.common.imageloader.core.listener.ImageLoadingListener;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.DeviceManager;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.asynprotocol.AsynTaskManager;
import com.ralsadex.recipe.db.provider.CollectionProvider;
import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.entity.BaseResponse;
import com.ralsadex.recipe.entity.Collection;
import com.ralsadex.recipe.entity.CommentEntity;
import com.ralsadex.recipe.entity.CommentResponse;
import com.ralsadex.recipe.entity.MenuDetailLikeDataEntity;
import com.ralsadex.recipe.entity.ShowGirlDetailItem;
import com.ralsadex.recipe.entity.ShowGirlDetailObjEntity;
import com.ralsadex.recipe.entity.VideoEntityV4Response;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.protocol.CollectionProtocol;
import com.ralsadex.recipe.protocol.CommentProtocol;
import com.ralsadex.recipe.protocol.DeleteCommentProtocol;
import com.ralsadex.recipe.protocol.GetCommentProtocol;
import com.ralsadex.recipe.protocol.LikeProtocol;
import com.ralsadex.recipe.protocol.ShowGirlPictureDetailProtocol;
import com.ralsadex.recipe.protocol.VideoDetailV4Protocol;
import com.ralsadex.recipe.ui.activities.base.BaseActivity;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.activities.comment.MoreCommentActivity;
import com.ralsadex.recipe.ui.activities.search.SearchActivity;
import com.ralsadex.recipe.ui.activities.user.UserHomePageActivity;
import com.ralsadex.recipe.ui.activities.video.VideoViewPlayingActivity;
import com.ralsadex.recipe.ui.adapters.NewCommentAdapter;
import com.ralsadex.recipe.ui.adapters.ZanDetailAdapter;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.ui.widgets.TGridView;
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
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import view.PageIndicator;

/**
 * Hosts the comment list and handles its taps. Item clicks open the reply popup, and long clicks
 * open the delete window. It also receives popup window callbacks (share targets and publishing a
 * comment), button clicks and Weibo share results.
 */
public class NewDetailActivity extends NetworkBaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		BaseBottomPopupWindow.OnBottomWindowClickListener,
		AdapterView.OnItemLongClickListener, IWeiboHandler.Response {

	private static final String TAG = "NewDetailActivity";

	/**
	 * Values of the "type" intent extra: doReload fetches photo detail for PHOTO, video detail for
	 * VIDEO, and no detail for any other value.
	 */
	public static final int PHOTO = 1;
	public static final int VIDEO = 3;
	/**
	 * Gender codes compared with the account's gender string in bindCommonData to pick the age
	 * badge style.
	 */
	public static final String GRIL = "0";
	public static final String BOY = "1";
	public static final String UNKOWN = "2";

	/**
	 * Created in onContentCreate and used only by showWxFriendsUI.
	 */
	private IWXAPI wxApi;
	private IWeiboShareAPI mWeiboShareAPI;
	private CollectionProvider collectionProvider;

	private ImageButton shareBtn, zanBtn, commentBtn, collectBtn;

	private ImageView mLocationImg;
	private TextView mReport;

	private MenuPopupWindow mPopupWindow;
	private SharePopupWindow mSharePopupWindow;

	private DeleteCommonWindow mDeleteCommonWindow;
	private CommentPopupWindow mCommentPopupWindow;

	private View mListviewHeader;
	private NewCommentAdapter mCommentAdapter;
	private ZanDetailAdapter mZanAdapter;
	/**
	 * One request object is reused for every comment page; loadNextPage only rewrites its offset
	 * before sending it again.
	 */
	private GetCommentProtocol mShowCommentProtocol;

	private TListView mListView;
	/**
	 * Raw detail response, either a ShowGirlDetailItem or a VideoEntityV4Response.
	 * gridViewItemListener checks its runtime type to reach the matching like list.
	 */
	private Object mDetailItem;
	private CommentResponse mCommentResponse;

	/**
	 * correlationID and correlationType identify the item for every protocol here.
	 * correlationAccount comes from the comment response and lets the item's owner delete any
	 * comment.
	 */
	private String correlationID;
	private String correlationType;
	private String correlationAccount;
	/**
	 * Set to a fresh UUID by doComment and copied into the request by submitComment, so doComment
	 * must run first.
	 */
	private String localId;
	/**
	 * Current reply target. Item clicks and long clicks set it from the tapped comment; the
	 * comment button resets it to the item owner with commentID 0.
	 */
	private String toAccount, toName;
	private int commentID;
	private boolean isReplay;
	private AsynTaskManager mAsynTaskManager;

	/**
	 * Built only when a detail request succeeds, and null before that. Click handlers, sharing and
	 * like/collect code all read it.
	 */
	private CommonData commonData;

	/**
	 * Avatars per grid row, used by getGridViewHight to turn a like count into rows.
	 */
	private final static int NUM_COLUMNS = 6;
	/**
	 * Most avatars copied into the list by bindLikeHeaders, and also the limit passed to
	 * ZanDetailAdapter.
	 */
	public final static int MAX_ZAN = 6;

	/**
	 * Page size sent with each comment request, and also used in the callback to detect the last
	 * page.
	 */
	private final int pageLimit = 10;
	private View praiseLayout;
	/**
	 * Holds every loaded page plus comments posted or deleted locally. pageOffset is set to its
	 * size after each page arrives.
	 */
	private ArrayList<CommentEntity> commentList = new ArrayList<>();
	private int pageOffset = 0;

	/**
	 * Set by a long press. onItemLongClick returns false and does not consume the event, so the
	 * click that follows is seen here and skipped once instead of opening the reply popup.
	 */
	private Boolean isLongClick = false;
	private TextView tvZanMore;
	private TGridView zanGridView;
	private int type;
	/**
	 * Running counter used by test(CommentResponse) to number generated comments across calls.
	 */
	public int count = 0;

	/**
	 * fill the list with test data
	 */
	public void test(CommentResponse data) {
		// Replaces any server data with 20 generated comments and a total of 100, so that several
		// load-more pages would be needed.
		data.data = new ArrayList<CommentEntity>();
		data.totalCount = 100;
		for (int i =0 ;i<20;i++) {
			CommentEntity entity = new CommentEntity();
			entity.content = "this is comment "+count++;
			entity.image = "http://pic.example/recipe/headIcon/81d28e4d-e470-48d1-9aa2-65ce79317ec7.jpg";
			entity.nickName = "Tester";
			data.data.add(entity);
		}
	}

	/**
	 * Shared callback for every comment page request. It appends the page, decides whether more
	 * pages remain, and refreshes the list.
	 */
	IProviderCallback<CommentResponse> callback = new IProviderCallback<CommentResponse>() {
		@Override
		public void onSuccess(CommentResponse data) {
			// A null response or a null comment list is ignored: the list, the offset and the
			// load-more state stay unchanged.
			if (data == null || data.data == null) {
				return;
			}
			mCommentResponse = data;
			correlationAccount = data.correlationAccount;
			if (data.data.size() > 0) {
				commentList.addAll(data.data);
			}
			// Uses the offset from before this page was added. For example, with totalCount 25,
			// pages at offsets 0 and 10 continue; at offset 20, 20 + 10 >= 25, so load-more is
			// turned off and the footer hidden.
			if ((pageOffset + pageLimit) >= data.totalCount) {
				mListView.setCanLoadMore(false);
				mListView.setFootViewGone();
			}
			mListView.onLoadMoreComplete(true);
			// The next request starts after every entry now in the list, including comments added
			// locally.
			pageOffset = commentList.size();
			updateUI();
		}

		// Failures and cancellations change nothing, so the list keeps what it already has.
		@Override
		public void onFailed(int code, String msg, Object obj) {

		}

		@Override
		public void onCancel() {

		}

	};

	/**
	 * Reads the item identity, builds the list with its header and footer, creates the popups and
	 * share APIs, and starts the first load. Saved state overrides the intent's ids, but type
	 * always comes from the intent.
	 */
	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);

		correlationID = getIntent().getStringExtra("correlationId");
		correlationType = getIntent().getStringExtra("correlationType");
		type = getIntent().getIntExtra("type", 0);

		if (savedInstanceState != null) {
			correlationID = savedInstanceState.getString("correlationID");
			correlationType = savedInstanceState.getString("correlationType");
		}

		mListviewHeader = LayoutInflater.from(content.getContext()).inflate(
				R.layout.list_header_content_detail_info, null);

		mListView = (TListView) findViewById(R.id.comment_more);
		// The info header is added before setAdapter, so it sits above the comments and shifts
		// their list positions.
		mListView.addHeaderView(mListviewHeader);

		mCommentAdapter = new NewCommentAdapter(this);
		mCommentPopupWindow = new CommentPopupWindow(this, this);
		mDeleteCommonWindow = new DeleteCommonWindow(this, this);
		mSharePopupWindow = new SharePopupWindow(this, this);
		mListView.setAdapter(mCommentAdapter);
		mListView.setSelector(R.drawable.setting_item_selector);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// The first request uses offset "0". Later pages reuse this object with a new offset.
		mShowCommentProtocol = new GetCommentProtocol(correlationID,
				StringUtils.toString(0),
				StringUtils.toString(pageLimit),
				correlationType, callback);
		{
			mListView.setCanRefresh(false);
			mListView.setCanLoadMore(true, R.layout.list_footer_cus);
			mListView.setOnLoadListener(new TListView.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					loadNextPage();
				}
			});
		}
		// Starts loading while the bottom buttons are looked up afterwards in this same method.
		loadRefresh();

		collectBtn = (ImageButton) findViewById(R.id.collection_btn);
		collectBtn.setOnClickListener(this);
		shareBtn = (ImageButton) findViewById(R.id.share_btn);
		shareBtn.setOnClickListener(this);
		zanBtn = (ImageButton) findViewById(R.id.zan_btn);
		zanBtn.setOnClickListener(this);
		commentBtn = (ImageButton) findViewById(R.id.comment_btn);
		commentBtn.setOnClickListener(this);

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// If this activity was opened by Weibo returning a share result, the result is routed to
		// onResponse.
		mWeiboShareAPI.handleWeiboResponse(getIntent(), this);

		mAsynTaskManager = AsynTaskManager.getInstance();
		mAccountManager = AccountManager.getInstance();
		collectionProvider = new CollectionProvider(this);

		mLocationImg = (ImageView) findViewById(R.id.recipe_img_location);
		mReport = (TextView) findViewById(R.id.recipe_txt_report);
		mReport.setOnClickListener(this);
	}

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_detail_comment;
	}

	@Override
	protected void initTitle() {
		super.initTitle();

		String titleName = getIntent().getStringExtra("detailName");

		setTitleText(StringUtils.getString(titleName));
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	/**
	 * Stores the two ids that onContentCreate reads back when the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("correlationID", correlationID);
		outState.putString("correlationType", correlationType);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Prepares a reply to the tapped comment. No popup opens for the user's own comments or for a
	 * click that follows a long press.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View v, int position,
			long id) {
		// Two rows come before the first comment, so position 2 maps to commentList index 0. Taps
		// on the header rows return early.
		int realPos = position - 2;
		if (realPos < 0) {
			return;
		}

		NewCommentAdapter.ViewHolder tag = (NewCommentAdapter.ViewHolder) v
				.getTag();

		// The reply goes to the comment's author, and the comment's own id becomes the parent for
		// the reply.
		toAccount = commentList.get(realPos).account;
		account = commentList.get(realPos).toAccount;
		toName = commentList.get(realPos).nickName;
		commentID = commentList.get(realPos).id;
		String name = UIHelper.getName(toName, toAccount);

		// Tapping one's own comment only clears the long-press flag.
		if(mAccountManager.getAccount().equals(toAccount)){
			isLongClick = false;
		}else if(isLongClick){
			isLongClick = false;
		}else{
			if (mCommentPopupWindow != null) {
				mCommentPopupWindow.setHint(getResources()
						.getString(R.string.reply) + name + ":");
				mCommentPopupWindow.showAsDropDown(v);
			}
		}
	}

	/**
	 * Offers deletion when the current user owns the item (correlationAccount) or wrote the
	 * comment; anyone else gets no window.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
								   long onid) {
		int realPos = position - 2;
		if (realPos < 0) {
			return false;
		}

		isLongClick = true;
		NewCommentAdapter.ViewHolder tag = (NewCommentAdapter.ViewHolder) v
				.getTag();
		toAccount = commentList.get(realPos).account;
		account = commentList.get(realPos).toAccount;
		toName = commentList.get(realPos).nickName;
		commentID = commentList.get(realPos).id;
		// The id and localId are captured as finals, so the delete button acts on this comment
		// even if the fields change before it is pressed.
		final int id = commentID;
		final String localId = commentList.get(realPos).localId;

		if (mAccountManager.getAccount().equals(correlationAccount)
				|| mAccountManager.getAccount().equals(toAccount)) {
			// A new window is created for each long press, replacing the one built in
			// onContentCreate.
			mDeleteCommonWindow = new DeleteCommonWindow(this,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
								case R.id.delete_common:
									// Removes the comment locally first, then queues the server
									// delete, then redraws. The list shrinks immediately whatever
									// the server does.
									deleteComment(id, localId);
									submitDelete(id, localId);
									updateUI();
									break;
								default:
									break;
							}
							isLongClick = false;
							if (mDeleteCommonWindow != null) {
								mDeleteCommonWindow.dismiss();
							}
						}
					});
			mDeleteCommonWindow.showAsDropDown(v);
		}
		return false;
	}

	/**
	 * Re-sends the comment request with the offset it currently holds, then fetches the detail
	 * that matches type.
	 */
	@Override
	protected void doReload() {
		super.doReload();
		mShowCommentProtocol.send();

		if (type == PHOTO) {
			ShowGirlPictureDetailProtocol protocol = new ShowGirlPictureDetailProtocol(correlationID, new IProviderCallback<ShowGirlDetailItem>() {

				@Override
				public void onSuccess(ShowGirlDetailItem obj) {
					// commonData must be assigned before binding, because bindCommonData reads it
					// rather than the argument.
					mDetailItem = obj;
					commonData = new CommonData(obj);
					bindPhotoHeader(obj);
					showContent();
				}

				@Override
				public void onFailed(int code, String msg, Object obj) {
					// Failure and cancellation both switch the page to its failed state.
					showFail();
				}

				@Override
				public void onCancel() {
					showFail();
				}

			});
			protocol.send();
		} else if (type == VIDEO) {
			VideoDetailV4Protocol protocol = new VideoDetailV4Protocol(correlationID, new IProviderCallback<VideoEntityV4Response>() {

				@Override
				public void onSuccess(VideoEntityV4Response obj) {
					mDetailItem = obj;
					commonData = new CommonData(obj);
					bindVideoHeader(obj);
					showContent();
				}

				@Override
				public void onFailed(int code, String msg, Object obj) {
					showFail();
				}

				@Override
				public void onCancel() {
					showFail();
				}
			});
			protocol.send();
		}
	}

	/**
	 * fill a video test data
	 */
	private void test(VideoEntityV4Response obj) {
		// Builds one data entry with an account and 10 likes, matching the shape bindVideoHeader
		// reads.
		obj.data = new ArrayList<>();
		VideoEntityV4Response.DataEntity.ObjEntity data = new VideoEntityV4Response.DataEntity.ObjEntity();
		data.picUrl = "http://dl.example/swift/v1/sample_container/20150706/19/02/56/JvulaheRRj.jpg";
		data.name = "Sexy";
		data.id = "123";
		data.description = " kkajdifakjdfikjkajfkaskfkasjfkaskfkasfj";
		VideoEntityV4Response.DataEntity de = new VideoEntityV4Response.DataEntity();
		de.obj = data;
		obj.data.add(de);
		obj.account = new AccountEntity();
		obj.account.nickName = "Tester";
		obj.account.account = "12313123";
		obj.account.age = "13";
		obj.account.city = "shenzhen";
		obj.account.signature = "fuck fuck";
		obj.account.attention = 34;
		obj.account.emotion = "single";
		obj.account.gender = "FE";
		obj.account.fans = 343;
		obj.account.image = "http://pic.example/recipe/headIcon/81d28e4d-e470-48d1-9aa2-65ce79317ec7.jpg";
		obj.data.get(0).like = new ArrayList<>();
		List<MenuDetailLikeDataEntity> likes = obj.data.get(0).like;
		for (int i=0 ;i<10;i++) {
			MenuDetailLikeDataEntity like = new MenuDetailLikeDataEntity();
			like.image = "http://pic.example/recipe/headIcon/81d28e4d-e470-48d1-9aa2-65ce79317ec7.jpg";
			likes.add(like);
		}
	}

	/**
	 * fill a fake photo test data
	 */
	private void test(ShowGirlDetailItem obj) {
		obj.obj = new ShowGirlDetailObjEntity();
		ShowGirlDetailObjEntity entity = obj.obj;
		entity.description = "顺地人有的人 在夺工载载栽栽栽载 中";
		entity.gender = "Boy";
		entity.type = 1;
		entity.image = "http://pic.example/recipe/headIcon/81d28e4d-e470-48d1-9aa2-65ce79317ec7.jpg";
		entity.nickName = "Tester";
		entity.signature = "I am the Best!!!!";
		entity.age = "18";
		entity.city = "深圳";
		entity.attention = 10086;
		entity.fans = 101;
		// Five comma-separated image addresses, the format bindPicturs splits into pager pages.
		entity.img = "http://dl.example/swift/v1/sample_container/20150706/19/02/56/JvulaheRRj.jpg,http://dl.example/swift/v1/sample_container/20150706/19/02/56/JvulaheRRj.jpg,http://dl.example/swift/v1/sample_container/20150706/19/02/56/JvulaheRRj.jpg,http://dl.example/swift/v1/sample_container/20150706/19/02/56/JvulaheRRj.jpg,http://dl.example/swift/v1/sample_container/20150706/19/02/56/JvulaheRRj.jpg";
		obj.like = new ArrayList<>();
		obj.likeTotalCount = 1024;
		ArrayList<MenuDetailLikeDataEntity> likes = obj.like;
		for (int i=0 ;i<10;i++) {
			MenuDetailLikeDataEntity like = new MenuDetailLikeDataEntity();
			like.image = "http://pic.example/recipe/headIcon/81d28e4d-e470-48d1-9aa2-65ce79317ec7.jpg";
			likes.add(like);
		}
	}

	/**
	 * bind common entity part of data in current page for header view.
	 */
	private void bindCommonData(){
		// detail.image, nickName and other fields are read directly, so commonData.account must be
		// non-null here.
		final AccountEntity detail = commonData.account;
		AsyncImageView iconView = ((AsyncImageView) mListviewHeader
				.findViewById(R.id.ic_face));
		iconView.displayImage(detail.image);
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						AppApplication.getContext(),
						UserHomePageActivity.class);
				intent.putExtra("account",detail.account);
				startActivity(intent);
			}
		});
		TextView nickNameView = (TextView) mListviewHeader
				.findViewById(R.id.nickname);
		nickNameView.setText(detail.nickName);
		TextView ageView = (TextView) mListviewHeader
				.findViewById(R.id.age);
		ageView.setText(" " + detail.age
				+ " " + detail.city);
		// The location text is looked up in the activity layout, not the list header.
		TextView txtAddress = (TextView) findViewById(R.id.recipe_txt_location);
		txtAddress.setText(commonData.address);
		// An empty address hides the pin icon; INVISIBLE keeps its space in the layout.
		if(commonData.address.equals("")) {
			mLocationImg.setVisibility(View.INVISIBLE);
		} else {
			mLocationImg.setVisibility(View.VISIBLE);
		}

		// "1" and "0" get a boy or girl badge with an icon. "2" replaces the age with the
		// unknown-gender text. Any other value keeps the default look.
		if (BOY.equals(detail.gender)) {
			ageView.setBackgroundResource(R.drawable.ic_boy_bg);
			ageView.setPadding(ageView.getPaddingLeft(), 0,
					ageView.getPaddingRight(), 0);
			ageView.setCompoundDrawablesWithIntrinsicBounds(
					AppApplication.getContext().getResources().getDrawable(R.drawable.ic_boy),
					null, null, null);
		} else if (GRIL.equals(detail.gender)) {
			ageView.setBackgroundResource(R.drawable.ic_girl_bg);
			ageView.setPadding(ageView.getPaddingLeft(), 0,
					ageView.getPaddingRight(), 0);
			ageView.setCompoundDrawablesWithIntrinsicBounds(
					AppApplication.getContext().getResources()
							.getDrawable(R.drawable.ic_girl), null, null, null);
		} else if (UNKOWN.equals(detail.gender)) {
			ageView.setText(getResources().getText(R.string.gender_unknown)
					+ " " + detail.city);
			ageView.setBackgroundResource(R.drawable.ic_gender_bg);
			ageView.setPadding(ageView.getPaddingLeft(), 0,
					ageView.getPaddingRight(), 0);
		}
		TextView signatureView = (TextView) mListviewHeader
				.findViewById(R.id.signature_txt);
		signatureView.setText(detail.signature);
		TextView loveView = (TextView) mListviewHeader
				.findViewById(R.id.love_num);
		String countFormat = getResources().getString(R.string.follow);
		// The follow and fans strings are format patterns filled with the numeric counts.
		String countText = String.format(countFormat, detail.attention);
		loveView.setText(countText);
		TextView fansView = (TextView) mListviewHeader
				.findViewById(R.id.fans_num);
		countFormat = getResources().getString(R.string.fans);
		countText = String.format(countFormat, detail.fans);
		fansView.setText(countText);

		// Button states are refreshed from the loaded like and collect flags before the like
		// avatars are bound.
		updateShortCut();

		bindLikeHeaders(commonData.like, commonData.likeTotalCount);
	}

	/**
	 * bind photo data in header.
	 */
	private void bindPhotoHeader(ShowGirlDetailItem obj) {
		// Photo mode hides the video cover and the play icon and shows the image pager.
		if (obj != null) {
			final ShowGirlDetailObjEntity detail = obj.obj;
			bindCommonData();
			TextView desc = ((TextView) mListviewHeader
					.findViewById(R.id.recipe_description));
			desc.setText(detail.description);

			ImageView videoView = ((ImageView) mListviewHeader
					.findViewById(R.id.video_view));
			ImageView coverView = ((ImageView) mListviewHeader.findViewById(R.id.playerIv));
			videoView.setVisibility(View.GONE);
			coverView.setVisibility(View.GONE);
			ViewPager viewPager = (ViewPager) mListviewHeader
					.findViewById(R.id.pics);
			viewPager.setVisibility(View.VISIBLE);

			bindPicturs(detail, viewPager, mListviewHeader);
		}
	}

	/**
	 * bind like list data in header
	 */
	private void bindLikeHeaders(List<MenuDetailLikeDataEntity> like, int likeTotalCount) {
		if (like != null) {
			int size = like.size();
			praiseLayout = mListviewHeader
					.findViewById(R.id.ll_praise);
			praiseLayout.setVisibility(View.VISIBLE);
			ArrayList<String> list = new ArrayList<String>();
			// Null entries are skipped, so the list can hold fewer than min(size, MAX_ZAN) images.
			for (int i = 0; (i < size) && (i < MAX_ZAN); i++) {
				MenuDetailLikeDataEntity data = like.get(i);
				if (data != null)
					list.add(data.image);
			}
			tvZanMore = (TextView) mListviewHeader
					.findViewById(R.id.ll_more);
			zanGridView = (TGridView) mListviewHeader
					.findViewById(R.id.zan_head);
			ViewGroup.LayoutParams params = zanGridView
					.getLayoutParams();
			params.height = getGridViewHight(size);
			zanGridView.setLayoutParams(params);
			// Grid taps are resolved through mDetailItem in gridViewItemListener.
			zanGridView
					.setOnItemClickListener(gridViewItemListener);
			mZanAdapter = new ZanDetailAdapter(
					getApplicationContext());
			zanGridView.setAdapter(mZanAdapter);
			mZanAdapter.setData(list, MAX_ZAN, likeTotalCount);
			mZanAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rounds up: 13 avatars give 2 full rows plus a remainder of 1, so 3 rows; 6 give exactly 1; 0
	 * still gives 1 row.
	 */
	private int getGridViewHight(int column) {
		int height = column / NUM_COLUMNS;
		int mod = column % NUM_COLUMNS;
		if (mod > 0) {
			height++;
		}
		if (height <= 0) {
			height = 1;
		}
		// Each row is detail_zan_frame_height in pixels, so the height is rows times that value.
		height = height
				* getResources().getDimensionPixelSize(
								R.dimen.detail_zan_frame_height);
		return height;
	}

	/**
	 * bind video data in header.
	 */
	private void bindVideoHeader(final VideoEntityV4Response obj) {
		// Video mode always reads the first data entry for the description, cover image and id.
		if (obj != null) {
			bindCommonData();
			TextView desc = ((TextView) mListviewHeader
					.findViewById(R.id.recipe_description));
			desc.setText(obj.data.get(0).obj.description);

			final ImageView videoView = ((ImageView) mListviewHeader
					.findViewById(R.id.video_view));
			ImageView coverView = ((ImageView) mListviewHeader.findViewById(R.id.playerIv));

			((ViewPager) mListviewHeader.findViewById(R.id.pics)).setVisibility(View.GONE);
			coverView.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.VISIBLE);

			NLog.d(TAG, "video pic:"+obj.data.get(0).obj.picUrl);

			// The cover is loaded asynchronously and set only when loading completes; on failure
			// the view keeps whatever it showed before.
			ImageLoader.getInstance().loadImage(obj.data.get(0).obj.picUrl, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					NLog.d(TAG, "loading onLoadingStarted");
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					NLog.d(TAG, "loading onLoadingFailed");
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					NLog.d(TAG, "loading complete");
					videoView.setImageBitmap(loadedImage);
					videoView.setBackgroundResource(android.R.color.black);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
			// Tapping the cover opens the player with the first entry's id.
			videoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(NewDetailActivity.this, VideoViewPlayingActivity.class);
					it.putExtra("video_id", obj.data.get(0).obj.id);
					startActivity(it);
				}
			});
		}
	}

	/**
	 * Turns detail.img into a pager: "a,b,c" becomes 3 pages and, since there is more than one, 3
	 * indicator markers.
	 */
	private void bindPicturs(final ShowGirlDetailObjEntity detail, ViewPager viewPager, View headerView) {
		final String[] urls = detail.img.split(",");
		// Views are cached by position, so a page that is swiped away and back keeps its loaded
		// image instead of being rebuilt.
		final AsyncImageView[] imgsViews = new AsyncImageView[urls.length];
		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tap sends the full image list and the tapped page's index (read from the
				// view tag) to the browser.
				ArrayList<String> array = new ArrayList<String>(urls.length);
				final int position = (Integer) v.getTag(R.id.selected_tag);
				for (String url : urls) {
					array.add(url);
				}

				Intent it = new Intent(AppApplication.getContext(), ImageBrowserActivity.class);
				it.putExtra("image_list", array);
				it.putExtra("current_img_position", position);

				startActivity(it);
			}
		};
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so identity comparison
				// is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The view is created and its image requested only the first time a position is
				// instantiated.
				AsyncImageView v = imgsViews[position];
				if (v == null) {
					v = new AsyncImageView(NewDetailActivity.this);
					v.displayImage(urls[position]);
					v.setOnClickListener(clickListener);
					v.setTag(R.id.selected_tag, Integer.valueOf(position));
					imgsViews[position] = v;
				}
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
									Object object) {
				// The view is detached but stays in the cache for the next instantiateItem call.
				container.removeView(imgsViews[position]);
			}
		});

		final PageIndicator pageIndicator = (PageIndicator) headerView
				.findViewById(R.id.pageIndicator);
		// A single image shows no indicator and gets no page-change listener.
		if (urls.length > 1) {
			ArrayList<PageIndicator.PageMarkerResources> markers = new ArrayList<PageIndicator.PageMarkerResources>();
			for (int i = 0; i < urls.length; i++) {
				markers.add(getPageIndicatorMarker());
			}
			pageIndicator.addMarkers(markers, true);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset,
										   int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Keeps the highlighted marker in step with the visible page.
					if (pageIndicator != null) {
						pageIndicator.setActiveMarker(position);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			pageIndicator.setVisibility(View.VISIBLE);
		} else {
			pageIndicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Marker drawables for the active and the inactive state of each page dot.
	 */
	protected PageIndicator.PageMarkerResources getPageIndicatorMarker() {
		return new PageIndicator.PageMarkerResources(
				R.drawable.ic_pageindicator_blue_current,
				R.drawable.ic_pageindicator_blue_default);
	}

	/**
	 * Called by the list's load-more listener. After a first page of 10 comments, pageOffset is
	 * 10, so the request is sent with offset "10".
	 */
	private void loadNextPage() {
		if (mShowCommentProtocol != null) {
			mShowCommentProtocol.offset = StringUtils.toString(pageOffset);
			mShowCommentProtocol.send();
		}
	}

	/**
	 * update comment list ui
	 */
	private void updateUI() {
		// The header's "buttom" view works as the no-comments hint.
		View nocomment = mListviewHeader.findViewById(R.id.buttom);
		// With no comments the empty hint is shown; the adapter is updated either way.
		if (commentList == null || commentList.size() == 0) {
			nocomment.setVisibility(View.VISIBLE);
		} else {
			nocomment.setVisibility(View.GONE);
		}
		mCommentAdapter.setData(commentList);
		mCommentAdapter.notifyDataSetChanged();
	}

	/**
	 * Comments posted in this session come from doComment, which never sets id, so they keep id 0
	 * and are matched by localId; all others match by server id. Every match is removed.
	 */
	private void deleteComment(int id, String localId) {
		if (commentList == null || commentList.size() == 0) {
			return;
		}
		// Removing through the iterator lets entries be dropped during the loop without a
		// ConcurrentModificationException.
		Iterator<CommentEntity> it = commentList.iterator();
		while (it.hasNext()) {
			CommentEntity comment = it.next();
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
	 * Queues the delete with both the server id and the localId, plus the item's ids. No callback
	 * is attached, so the local removal stands either way.
	 */
	private void submitDelete(int id, String localId) {
		DeleteCommentProtocol deletComment = new DeleteCommentProtocol();
		deletComment.id = id;
		deletComment.localId = localId;
		// correlationType is kept as a string and converted for the protocol.
		deletComment.correlationType = StringUtils.toInt(correlationType);
		deletComment.correlationId = correlationID;
		AsynTaskManager.getInstance().submitTask(deletComment);
	}

	/**
	 * Callback from the popup windows. For what 2, values[0] is the chosen key, and "publish" also
	 * carries the typed text in values[1]. Other codes do nothing.
	 */
	@Override
	public void onClick(int what, Object... values) {
		switch (what) {
			case 2:
				String key = (String) values[0];
				if (key != null) {
					if ("weichat".equals(key)) {
						showWxFriendsUI();
					} else if ("weibo".equals(key)) {
						showSinaWeiboUI();
					} else if ("publish".equals(key)) {
						String comment = (String) values[1];
						// doComment runs first because it generates the localId that submitComment
						// copies into the request.
						CommentEntity entity = doComment(comment);
						submitComment(comment, entity);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Checks that the app is installed and supports the API, then shares the item's web page with
	 * title, description and thumbnail. WXSceneTimeline posts it to the timeline rather than a
	 * chat.
	 */
	public void showWxFriendsUI() {
		if (!wxApi.isWXAppInstalled()) {
			showTip(getString(R.string.msg_toast_share_success_weichat_no_install));
		} else if (wxApi.getWXAppSupportAPI() < Constants.MIN_WEI_CHAT_SUPPORTED_VERSION) {
			showTip(getString(R.string.msg_toast_share_success_weichat_no_support));
		} else {
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = StringUtils.getShareUrl(this,
					StringUtils.getString(commonData.shareUrl), commonData.id);

			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = StringUtils.getString(commonData.name);
			msg.description = StringUtils.getString(commonData.desc);

			msg.setThumbImage(getThumbBmp());

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time serves as a transaction id for this request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		}
	}

	/**
	 * Uses the disk-cached copy of commonData.img as the thumbnail, scaled to the thumb constants.
	 * Any exception, including a missing cache file or a failed decode that leaves bmp null, falls
	 * back to the app icon at the same size.
	 */
	private Bitmap getThumbBmp() {
		Bitmap thumb = null;
		boolean isSuccess = true;
		try {
			NLog.d(TAG, "sharePic:%s", commonData.img);
			File file = ImageLoader.getInstance().getDiscCache()
					.get(StringUtils.getString(commonData.img));
			InputStream in = new FileInputStream(file);
			Bitmap bmp = BitmapFactory.decodeStream(in);
			thumb = Bitmap.createScaledBitmap(bmp, Constants.THUMB_ICON_WIDTH, Constants.THUMB_ICON_HIGHT, true);
			// The full-size decode is released once the scaled copy exists.
			bmp.recycle();
		} catch (Exception e) {
			NLog.d(TAG, "exception:", e.toString());
			isSuccess = false;
		}

		if (!isSuccess) {
			Bitmap tmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_app_icon);
			thumb = Bitmap.createScaledBitmap(tmp, Constants.THUMB_ICON_WIDTH, Constants.THUMB_ICON_HIGHT, true);
		}
		return thumb;
	}

	/**
	 * Applies the same install and version checks as WeChat sharing, registers the app, and then
	 * sends text, image and webpage flags.
	 */
	public void showSinaWeiboUI() {

		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			showTip(getString(R.string.weibosdk_not_support_api_hint));
		} else if (mWeiboShareAPI.getWeiboAppSupportAPI() < Constants.MIN_SINA_WEBO_SUPPORTED_VERSION) {
			showTip(getString(R.string.weibosdk_not_support_api_hint));
		} else {
			mWeiboShareAPI.registerApp();
			sendMessage(true, true, true, false, false, false);
		}
	}

	/**
	 * Checks the API again before handing over to the multi-message sender; an unsupported install
	 * only gets a toast.
	 */
	private void sendMessage(boolean hasText, boolean hasImage,
							 boolean hasWebpage, boolean hasMusic, boolean hasVideo,
							 boolean hasVoice) {
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			if (mWeiboShareAPI.getWeiboAppSupportAPI() >= Constants.MIN_SINA_WEBO_SUPPORTED_VERSION) {
				sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic,
						hasVideo, hasVoice);
			} else {
				NLog.e(TAG,
						"Share single message inferface is not implements!");
			}
		} else {
			Toast.makeText(this, R.string.weibosdk_not_support_api_hint,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The request carries the share text and the thumbnail image, with a timestamp as its
	 * transaction id.
	 */
	private void sendMultiMessage(boolean hasText, boolean hasImage,
								  boolean hasWebpage, boolean hasMusic, boolean hasVideo,
								  boolean hasVoice) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj();
		weiboMessage.imageObject = getImageObj();
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * The returned text always comes from the webpage template, filled with the item name and its
	 * share link.
	 */
	private String getSharedText() {
		String text;
		int formatId = R.string.weibosdk_share_text_template;
		String format = getString(formatId);

		format = getString(R.string.weibosdk_share_text_template);

		format = getString(R.string.weibosdk_share_webpage_template);
		text = String.format(format, StringUtils.getString(commonData.name),
				StringUtils.getShareUrl(this,
						StringUtils.getString(commonData.shareUrl), commonData.id));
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

	/**
	 * A Weibo result can arrive as a new intent on this running activity; it is passed on to
	 * onResponse.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * Set from the toAccount of a clicked or long-pressed comment.
	 */
	private String account;

	/**
	 * Builds the comment as it will appear locally, with the user's avatar, name, time and reply
	 * target. A null comment returns null and leaves localId unchanged.
	 */
	private CommentEntity doComment(String comment) {
		CommentEntity entity = null;
		if (comment == null) {
			return entity;
		} else {
			entity = new CommentEntity();
			localId = UUID.randomUUID().toString();
			entity.content = comment;
			entity.createTime = System.currentTimeMillis();
			entity.image = mAccountManager.getImage();
			entity.correlationId = correlationID;
			entity.nickName = mAccountManager.getNickName();
			entity.account = mAccountManager.getAccount();
			entity.toAccount = toAccount;
			entity.toNickName = toName;
			entity.parentCommentId = commentID;
			entity.localId = localId;
		}
		return entity;
	}

	/**
	 * Sends a lean request entity with content, ids, localId and target, but on success shows the
	 * richer entitylocal from doComment. A null content sends nothing.
	 */
	private void submitComment(String content, final CommentEntity entitylocal) {
		if (content == null) {
			return;
		} else {
			CommentProtocol comment = new CommentProtocol(
					new IProviderCallback<BaseResponse>() {
						@Override
						public void onSuccess(BaseResponse obj) {
							// Code 0 means the server accepted the comment, so the local copy is
							// appended at the end of the list; any other code shows the server's
							// message.
							if (obj.code == 0) {
								showTip(getString(R.string.text_publish_success));
								commentList.add(entitylocal);
								updateUI();
							} else {
								showTip(obj.msg);
							}
						}

						@Override
						public void onFailed(int code, String msg, Object obj) {
							// On a request failure only a tip is shown, and nothing is added to
							// the list.
							showTip(R.string.tips_publish_fail);
						}

						@Override
						public void onCancel() {

						}
					});
			CommentEntity entity = new CommentEntity();
			entity.content = content;
			entity.correlationId = correlationID;
			entity.localId = localId;
			entity.toAccount = toAccount;
			entity.parentCommentId = commentID;

			comment.entity = entity;
			comment.correlationType = StringUtils.toInt(correlationType);
			comment.send();
		}
	}

	@Override
	protected int getRightLayout() {
		return R.layout.title_right_button;
	}

	/**
	 * The title bar's right button is routed to onClick, where right_btn starts a search.
	 */
	@Override
	protected void onRightContentCreated(View rightView) {
		super.onRightContentCreated(rightView);
		View photoBtn = rightView.findViewById(R.id.right_btn);
		photoBtn.setOnClickListener(this);
	}

	/**
	 * Every case except the head icon, more-comments and right button requires login. Without it,
	 * the login flow starts, and userLoginCallBack closes this page on success. Most cases
	 * dereference commonData, so they expect the detail to have loaded.
	 */
	@Override
	public void onClick(View v) {
		final CommonData mMenuDetailItem = commonData;
		switch (v.getId()) {
			case R.id.user_headicon:
				if (mMenuDetailItem != null && mMenuDetailItem.account != null) {
					UIHelper.startUserHomeActivity(this,
							UserHomePageActivity.class, UIHelper.getName(
									mMenuDetailItem.account.nickName,
									mMenuDetailItem.account.account),
							mMenuDetailItem.account.account);
				}
				break;
			case R.id.collection_btn:
				if (!mAccountManager.isLogin()) {
					accontSDKLogin(userLoginCallBack);
					return;
				}
				// The flag is flipped before collection() runs, because collection() decides
				// between add and remove from the new value.
				commonData.isCollected = !commonData.isCollected;
				updateShortCut();
				collection();
				MobclickAgent.onEvent(this, "simple_collection_btn_Statistic");
				break;
			case R.id.share_btn:
				if (!mAccountManager.isLogin()) {
					accontSDKLogin(userLoginCallBack);
					return;
				}
				if (mSharePopupWindow != null) {
					mSharePopupWindow.showAsDropDown(getSubContentView());
				}
				MobclickAgent.onEvent(this, "simple_share_btn_Statistic");
				break;
			case R.id.zan_btn:
				if (!mAccountManager.isLogin()) {
					accontSDKLogin(userLoginCallBack);
					return;
				}
				// The like flag is flipped first; the avatar list, the count and the request all
				// follow its new value. For example, likeTotalCount 1024 becomes 1025 on like and
				// 1023 on unlike.
				commonData.islike = !commonData.islike;
				if (commonData.islike) {
					showTip(getString(R.string.text_praised));
				} else {
					showTip(getString(R.string.text_cancel_praise));
				}
				doLike(commonData.islike);
				List<MenuDetailLikeDataEntity> like = mMenuDetailItem.like;
				int i;
				if (commonData.islike) {
					i = mMenuDetailItem.likeTotalCount + 1;
					mMenuDetailItem.likeTotalCount = i;
				} else {
					i = mMenuDetailItem.likeTotalCount - 1;
					mMenuDetailItem.likeTotalCount = i;
				}
				updateLike(like, i);
				updateShortCut();
				submitLike();
				MobclickAgent.onEvent(this, "simple_like_btn_Statistic");
				break;
			case R.id.comment_btn:
				if (!mAccountManager.isLogin()) {
					accontSDKLogin(userLoginCallBack);
					return;
				}
				// A top-level comment targets the item owner with parent id 0.
				toAccount = mMenuDetailItem.account.account;

				commentID = 0;
				isReplay = false;
				if (mSharePopupWindow != null) {
					mCommentPopupWindow.setHint(getResources().getString(
							R.string.text_input_comment));
					mCommentPopupWindow.showAsDropDown(getSubContentView());
				}
				MobclickAgent.onEvent(this, "simple_comment_btn_Statistic");
				break;
			case R.id.recipe_txt_report:
				if (!mAccountManager.isLogin()) {
					accontSDKLogin(userLoginCallBack);
					return;
				}
				// The report type constant follows the page type; other types start no report.
				if (type == PHOTO) {
					UIHelper.startReportActivity(this, mMenuDetailItem.id, Constants.CORRELATION_TYPE_SIMPLE);
				} else if (type == VIDEO) {
					UIHelper.startReportActivity(this, mMenuDetailItem.id, Constants.CORRELATION_TYPE_VIDEO);
				}
				break;
			case R.id.tv_more:
				// Opens the full comment list for this item's id.
				UIHelper.startCorrelationActivity(this,
						MoreCommentActivity.class, mMenuDetailItem.id, 3);
				break;
			case R.id.right_btn:
				if (mMenuDetailItem != null) {
					UIHelper.startSearchActivity(this, SearchActivity.class,
							Constants.SEARCH_TYPE_INGREDIENTS, mMenuDetailItem.name);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shows pressed icons for a liked or collected item. When logged out, the buttons are left
	 * unchanged.
	 */
	private void updateShortCut() {

		if (mAccountManager.isLogin()) {
			if (commonData.islike) {
				zanBtn.setImageResource(R.drawable.tab_zan_pressed);
			} else {
				zanBtn.setImageResource(R.drawable.btn_zan_select);
			}
			if (commonData.isCollected) {
				collectBtn.setImageResource(R.drawable.tab_xing_pressed);
			} else {
				collectBtn.setImageResource(R.drawable.btn_xin_select);
			}
		}
	}

	/**
	 * Updates the local collection store at once, then queues the server call. Action 1 adds and 0
	 * removes, and batch is "id*type", for example "123*3".
	 */
	private void collection() {
		CommonData mMenuDetailItem = commonData;
		final Collection collection = new Collection();

		collection.correlationId = correlationID;
		// correlationType must be a numeric string, or parseInt throws.
		collection.correlationType = Integer.parseInt(correlationType);
		collection.name = mMenuDetailItem.name;
		collection.image = mMenuDetailItem.img;

		if (commonData.isCollected) {
			collectionProtocol.action = 1;
			collectionProvider.insert(collection);
			showTip(getString(R.string.text_collected));
		} else {
			collectionProtocol.action = 0;
			collectionProvider.deleteById(collection.correlationId,
					collection.correlationType);
			showTip(getString(R.string.text_cancel_collected));
		}

		collectionProtocol.batch = collection.correlationId
				+ "*" + collection.correlationType;

		AsynTaskManager.getInstance().submitTask(collectionProtocol);
	}

	/**
	 * A single protocol instance is reused, and its action and batch are overwritten on every
	 * toggle.
	 */
	private CollectionProtocol collectionProtocol = new CollectionProtocol();

	/**
	 * Shows a toast for result codes 0 (success), 1 (cancelled) and 2 (failed, with the error
	 * text). After any result the page is closed.
	 */
	@Override
	public void onResponse(com.sina.weibo.sdk.api.share.BaseResponse baseResp) {
		switch (baseResp.errCode) {
			case 0:
				Toast.makeText(this, R.string.msg_toast_share_success,
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(this, R.string.msg_toast_share_canceled,
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(this,
						getString(R.string.msg_toast_share_failed)
								+ "Error Message: " + baseResp.errMsg,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
		}

		finish();
	}

	/**
	 * Opens the profile of the liker tapped in the avatar grid. The grid position indexes the like
	 * list of whichever response type mDetailItem holds.
	 */
	private AdapterView.OnItemClickListener gridViewItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (mDetailItem instanceof ShowGirlDetailItem) {
				ShowGirlDetailItem mMenuDetailItem = (ShowGirlDetailItem) mDetailItem;
				UIHelper.startUserHomeActivity(
						NewDetailActivity.this,
						UserHomePageActivity.class,
						UIHelper.getName(
								mMenuDetailItem.like.get(position).nickName,
								mMenuDetailItem.like.get(position).account),
						mMenuDetailItem.like.get(position).account);
			} else if (mDetailItem instanceof VideoEntityV4Response) {
				VideoEntityV4Response mMenuDetailItem = (VideoEntityV4Response) mDetailItem;
				UIHelper.startUserHomeActivity(
						NewDetailActivity.this,
						UserHomePageActivity.class,
						UIHelper.getName(mMenuDetailItem.data.get(0).like
										.get(position).nickName,
								mMenuDetailItem.data.get(0).like.get(position).account),
						mMenuDetailItem.data.get(0).like.get(position).account);
			}
		}
	};

	/**
	 * Liking appends an entry for the current user; unliking removes entries whose account matches
	 * the current user. A null list is left alone.
	 */
	private void doLike(boolean islike) {
		List<MenuDetailLikeDataEntity> like = commonData.like;
		if (like != null) {
			if (islike) {
				final MenuDetailLikeDataEntity entity = new MenuDetailLikeDataEntity();
				entity.account = mAccountManager.getAccount();
				entity.createTime = System.currentTimeMillis();
				entity.image = mAccountManager.getImage();
				entity.correlationId = correlationID;
				like.add(entity);
			} else {
				String account = mAccountManager.getAccount();
				for (int i = 0; i < like.size(); i++) {
					if (like.get(i).account.equals(account)) {
						like.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Rebinds the avatar grid after a like toggle. Unlike bindLikeHeaders, it passes every avatar
	 * and leaves the MAX_ZAN limit to the adapter. It reuses the views and adapter created there.
	 */
	private void updateLike(List<MenuDetailLikeDataEntity> like, int likeTotalCount) {
		if (like != null) {
			int size = like.size();
			praiseLayout.setVisibility(View.VISIBLE);
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				MenuDetailLikeDataEntity data = like.get(i);
				if (data != null)
					list.add(data.image);
			}

			ViewGroup.LayoutParams params = zanGridView.getLayoutParams();
			params.height = getGridViewHight(size);
			zanGridView.setLayoutParams(params);
			zanGridView
					.setOnItemClickListener(gridViewItemListener);
			mZanAdapter.setData(list, MAX_ZAN, likeTotalCount);
			mZanAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends the already-flipped islike flag: 1 to like, 0 to unlike. correlationType must parse as
	 * an integer.
	 */
	private void submitLike() {
		LikeProtocol like = new LikeProtocol();
		like.action = commonData.islike ? 1 : 0;
		like.correlationId = correlationID;
		like.correlationType = Integer.parseInt(correlationType);
		mAsynTaskManager.submitTask(like);
	}

	/**
	 * After a successful login started from a gated action, this page closes; a failed login
	 * leaves it open.
	 */
	private BaseActivity.OnUserLoginListener userLoginCallBack = new BaseActivity.OnUserLoginListener() {
		@Override
		public void onLoginSuccess() {
			finish();
		}

		@Override
		public void onLoginFailed() {
		}
	};


}
