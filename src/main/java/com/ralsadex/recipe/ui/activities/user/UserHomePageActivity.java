/*
 * Shows another user's profile page: a header with avatar, name, an age and gender badge, follow
 * and fan counts, and hobby, city, job and emotion fields, above a list of that user's published
 * works loaded 20 at a time. One reused GetOtherAccountInfoProtocol feeds the shared callback.
 * Each success appends works to workList, moves pageOffset to the list size and redraws the header
 * through updateUI. Clicks need a logged-in account. Like and follow toggles change the local
 * state and counts at once, then send their requests. The chat and fans entries open other
 * screens.
 */
package com.ralsadex.recipe.ui.activities.user;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.ui.widgets.listview.TListView;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.asynprotocol.AsynTaskManager;
import com.ralsadex.recipe.entity.PublishWorkEntity;
import com.ralsadex.recipe.entity.UserHomeEntity;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.protocol.AttentionProtocol;
import com.ralsadex.recipe.protocol.GetOtherAccountInfoProtocol;
import com.ralsadex.recipe.protocol.LikeAccountProtocol;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.adapters.UserHomePageAdapter;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;

/**
 * 用户首页
 *
 */
public class UserHomePageActivity extends NetworkBaseActivity implements View.OnClickListener {
	/**
	 * Gender codes compared with getGender() in updateUI; "2" or an empty gender gets the unknown
	 * badge.
	 */
	public static final String BOY = "1";// 男
	
	public static final String GRIL = "0";// 女
	
	public static final String UNKOWN = "2";// 不明

	private AsyncImageView userheadIcon;
	
	private TextView userName;
	
	private TextView userSignature;
	
	private ImageView attentionBtn;
	
	private ImageView messageBtn;

	private ImageView likeBtn;

	private TextView ageView;
	
	private TextView fansNumTxt;
	
	private TextView attentionNumTxt;
	
	private TextView likenum;
	
	private TextView hobby;
	private TextView city;
	private TextView job;
	private TextView  emotion;

	// 是否已关注
	private boolean isAttation = false;
	
	private boolean isPraise;
	
	/**
	 * Local like count, changed by one on each like click without waiting for the server.
	 */
	private int likes;
	
	/**
	 * The viewed user's account from the "account" extra; sent in the info and like requests and
	 * passed to the fans screen.
	 */
	private String account;
	
	/**
	 * Starts as the "name" extra and is replaced by the UIHelper.getName result once data arrives.
	 */
	private String nickName;// 昵称
	
	private UserHomeEntity mUserHomeEntity;
	
	private GetOtherAccountInfoProtocol mGetOtherAccountInfoProtocol;
	
	private AttentionProtocol mAttentionProtocol;// 关注
	
	/**
	 * Accumulates works across every page; the adapter is handed this same list after each load.
	 */
	private ArrayList<PublishWorkEntity> workList = new ArrayList<PublishWorkEntity>();

	private TListView mListView;

	private View headView;

	private UserHomePageAdapter mUserHomePageAdapter;
	
	/**
	 * Number of works received so far, sent as the offset of the next page request.
	 */
	private int pageOffset = 0;

	private final int pageLimit = 20;

	private AsynTaskManager mAsynTaskManager;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_home_page;
	}

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		mListView = (TListView) content.findViewById(R.id.shwo_work);
		account = getIntent().getStringExtra("account");

		mUserHomePageAdapter = new UserHomePageAdapter(this);
		headView = LayoutInflater.from(this).inflate(R.layout.list_item_user_home_header, null);
		userheadIcon=(AsyncImageView) headView.findViewById(R.id.ic_face);
		userName=(TextView) headView.findViewById(R.id.nickname);
		userSignature=(TextView) headView.findViewById(R.id.signature_txt);
		attentionBtn=(ImageView) headView.findViewById(R.id.add_btn);
		messageBtn=(ImageView) headView.findViewById(R.id.chat_btn);
		likeBtn=(ImageView) headView.findViewById(R.id.like_btn);
		likenum=(TextView) headView.findViewById(R.id.like_num);
		ageView = (TextView) headView.findViewById(R.id.age);
		attentionNumTxt = (TextView) headView.findViewById(R.id.love_num);
		fansNumTxt = (TextView) headView.findViewById(R.id.fans_num);
		hobby=(TextView) headView.findViewById(R.id.hobby);
		city=(TextView) headView.findViewById(R.id.city);
		job=(TextView) headView.findViewById(R.id.user_home_job);
		emotion=(TextView) headView.findViewById(R.id.user_home_emotion);
		// The outer add_fans, add_like and add_chat containers and the inner buttons share
		// onClick; each pair is handled by one case.
		headView.findViewById(R.id.add_fans).setOnClickListener(this);
		headView.findViewById(R.id.add_like).setOnClickListener(this);
		headView.findViewById(R.id.add_chat).setOnClickListener(this);
		attentionNumTxt.setOnClickListener(this);
		messageBtn.setOnClickListener(this);
		likeBtn.setOnClickListener(this);
		fansNumTxt.setOnClickListener(this);
		attentionBtn.setOnClickListener(this);
		// Passing false as the last argument makes the header row not selectable.
		mListView.addHeaderView(headView,null,false);
		mListView.setAdapter(mUserHomePageAdapter);
		// A transparent selector, so tapping a row shows no highlight.
		mListView.setSelector(new ColorDrawable(0));
		
		// 获取他人用户信息
		mGetOtherAccountInfoProtocol = new GetOtherAccountInfoProtocol(StringUtils.getString(account),
				StringUtils.toString(pageOffset),
				StringUtils.toString(pageLimit), callback);
		
	
		// Created without a callback; submitAttation fills in action and correlationAccount before
		// each send.
		mAttentionProtocol = new AttentionProtocol(null);
		mAccountManager =  AccountManager.getInstance();
		// Pull-to-refresh is off; reaching the end of the list calls loadNextPage.
		mListView.setCanRefresh(false);
		mListView.setCanLoadMore(true);
		mListView.setOnLoadListener(new TListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				
				loadNextPage();
			}
		});
	
		
        // 数据初始化
        loadRefresh();
	}

	protected void initTitle() {
		super.initTitle();
		String name = getIntent().getStringExtra("name");
		nickName = name;
		// An empty name becomes "" so the title format never shows it.
		if (StringUtils.isEmpty(name)) {
			name = "";
		}
		setTitleText(String.format(getString(R.string.text_personal_home_page), name));
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
		mAsynTaskManager = AsynTaskManager.getInstance();
	}

	@Override
	protected void doReload() {
		super.doReload();
		// Resends the same protocol with whatever offset it currently holds.
		mGetOtherAccountInfoProtocol.send();
	}

	/**
	 * Serves both the first load and every load-more request.
	 */
	IProviderCallback<UserHomeEntity> callback = new IProviderCallback<UserHomeEntity>() {

		@Override
		public void onSuccess(UserHomeEntity data) {
			// A null result shows the failure view even during load-more.
			if (data == null) {
				showFail();
			} else {
				mUserHomeEntity = data;
				isAttation = mUserHomeEntity.correlationAccount.isAttention
						== 1 ? true : false;// 是否关注
				
				if (mUserHomeEntity.works != null && mUserHomeEntity.works.size() > 0) {
					workList.addAll(mUserHomeEntity.works);
				}
				// Uses the offset from before this page. For a total of 45: offset 0 gives 20 <
				// 45, and loading continues; offset 40 gives 60 >= 45, so load-more is turned off
				// and the footer is hidden.
				if(pageOffset + pageLimit >= mUserHomeEntity.totalCount){
					mListView.setCanLoadMore(false);
					mListView.setFootViewGone();
				}
				mListView.onLoadMoreComplete(true);
				// Because the offset follows the real list size, a page shorter than 20 items is
				// not skipped past.
				pageOffset = workList.size();
				mUserHomePageAdapter.setData(workList);
				updateUI();
				showContent();
			}
		}

		@Override
		public void onFailed(int type, String errorMsg, Object data) {
			// After the first page, a failure only ends the load-more spinner and keeps the shown
			// content; on the first page it shows the failure view.
			if (pageOffset > 0) {
				mListView.onLoadMoreComplete(false);
				return;
			}
			showFail();
		}

		@Override
		public void onCancel() {

		}
	};
	
	
	private void loadNextPage() {
		mGetOtherAccountInfoProtocol.offset = StringUtils.toString(pageOffset);
		mGetOtherAccountInfoProtocol.send();
	}

	/**
	 * Redraws the whole header from mUserHomeEntity; runs after each load and after a follow
	 * toggle.
	 */
	private void updateUI() {
		// Nothing is drawn unless the account is present.
		if (mUserHomeEntity == null || mUserHomeEntity.correlationAccount == null) {
			return;
		}
		
		
		userheadIcon.displayImage(mUserHomeEntity.correlationAccount.image);

		String nick = UIHelper.getName(mUserHomeEntity.correlationAccount.nickName,
				mUserHomeEntity.correlationAccount.attentionAccount);
		// A null name leaves the previous nickname and title in place.
		if (nick != null) {
			nickName = nick;
			userName.setText(nick);
			setTitleText(String.format(getString(R.string.text_personal_home_page), nick));
		}

		ageView.setText(String.valueOf((mUserHomeEntity.correlationAccount.getAge())));
		// A gender value matching none of the branches keeps the plain age text and the existing
		// background.
		if (BOY.equals(mUserHomeEntity.correlationAccount.getGender())) {
			ageView.setBackgroundResource(R.drawable.ic_boy_bg);
			ageView.setPadding(ageView.getPaddingLeft(), 0, ageView.getPaddingRight(), 0);
			ageView.setCompoundDrawablesWithIntrinsicBounds(
					AppApplication.getContext().getResources().getDrawable(R.drawable.ic_boy), null, null, null);
		} else if (GRIL.equals(mUserHomeEntity.correlationAccount.getGender())) {
			ageView.setBackgroundResource(R.drawable.ic_girl_bg);
			ageView.setPadding(ageView.getPaddingLeft(), 0, ageView.getPaddingRight(), 0);
			ageView.setCompoundDrawablesWithIntrinsicBounds(
					AppApplication.getContext().getResources().getDrawable(R.drawable.ic_girl), null, null, null);
		} else if (UNKOWN.equals(mUserHomeEntity.correlationAccount.getGender())||TextUtils.isEmpty(mUserHomeEntity.correlationAccount.getGender())) {
			// The unknown case replaces the age text with the label followed by the age, for
			// example "<label> 25".
			ageView.setText(getResources().getText(R.string.gender_unknown)+" "+mUserHomeEntity.correlationAccount.getAge());
			ageView.setBackgroundResource(R.drawable.ic_gender_bg);
			ageView.setPadding(ageView.getPaddingLeft(), 0, ageView.getPaddingRight(), 0);
		}

		userSignature.setText(mUserHomeEntity.correlationAccount.signature);
		attentionNumTxt.setText(mUserHomeEntity.correlationAccount.attention);
		fansNumTxt.setText(mUserHomeEntity.correlationAccount.fans);
		String account = AccountManager.getInstance().getAccount();
		// On the user's own profile the header toolbar and split line are hidden.
		if (account != null && account.equals(mUserHomeEntity.correlationAccount.attentionAccount)) {
			headView.findViewById(R.id.toolbar).setVisibility(View.GONE);
			headView.findViewById(R.id.split_line).setVisibility(View.GONE);
		}
		
		// Reloads likes and isPraise from the entity on every call. onClick changes only these
		// fields and not the entity, so a later updateUI, such as the one after a follow toggle,
		// shows the entity's values again.
		likes=mUserHomeEntity.correlationAccount.getLikes();
		isPraise=(mUserHomeEntity.correlationAccount.getIsPraise()==1)?true:false;
        // isAttation is not re-read here, so after a follow click the button shows the locally
        // flipped value.
        if(isAttation){
        	attentionBtn.setSelected(true);
        }
        else{
        	attentionBtn.setSelected(false);
        }
         
         setlikes(likes);
         
         hobby.setText(mUserHomeEntity.correlationAccount.getHobby());
      
		 // An empty city, job or emotion hides its view; nothing here makes it visible again.
		 if(!TextUtils.isEmpty(mUserHomeEntity.correlationAccount.getCity())) {
		 	city.setText(mUserHomeEntity.correlationAccount.getCity());
		 }
		 else {
			 city.setVisibility(View.GONE);
		 }
		if(!TextUtils.isEmpty(mUserHomeEntity.correlationAccount.getJob())) {
			job.setText(mUserHomeEntity.correlationAccount.getJob());
		}
		else {
			job.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(mUserHomeEntity.correlationAccount.getEmotion())) {
			emotion.setText(mUserHomeEntity.correlationAccount.getEmotion());
		}
		else {
			emotion.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the like button's selected state from isPraise and shows count as text.
	 */
	private void setlikes(int count) {
		 if(isPraise){
	        	likeBtn.setSelected(true);
	        }
	        else{
	        	likeBtn.setSelected(false);
	        }
         likenum.setText(String.valueOf(count));
		
	}

	@Override
	public void onClick(View v) {
		// Without a login, any click only starts the login flow.
		if(!mAccountManager.isLogin())
		{
			 accontSDKLogin(null);
			return;
		}
		Intent intent;
		switch (v.getId()) {
		case R.id.add_like:
		case R.id.like_btn:
			// With likes 5 and not yet liked, the count becomes 6, isPraise becomes true and the
			// request carries 1.
			if(isPraise){
				likes--;
			}
			else
			{
				likes++;
			}
			isPraise =isPraise?false:true;
			setlikes(likes);
			// Takes the viewed account, the current user's account and 1 or 0. The displayed count
			// was already changed before this request is submitted.
			LikeAccountProtocol likeAccountProtocol = new LikeAccountProtocol(account, AccountManager.getInstance().getAccount(),isPraise?1:0);
			mAsynTaskManager.submitTask(likeAccountProtocol);
			break;
		case R.id.chat_btn:
		case R.id.add_chat:
			intent = new Intent(UserHomePageActivity.this, UserMessageActivity.class);
			intent.putExtra("account", mUserHomeEntity.correlationAccount.attentionAccount);
			intent.putExtra("name", mUserHomeEntity.correlationAccount.nickName);
			startActivity(intent);
             break;
		case R.id.add_fans:
		case R.id.add_btn:
			// Order matters: the flag is flipped first so submitAttation sends the new action,
			// doAttation adjusts the fan string, and updateUI then draws both.
			isAttation = isAttation ? false : true;
			submitAttation();
			doAttation();
			updateUI();
			showTip(isAttation ? getString(R.string.text_have_attention_user)
					: getString(R.string.text_cancel_attention_user));
			break;
		case R.id.fans_num:
                intent=new Intent(UserHomePageActivity.this,UserFansActivity.class);
				intent.putExtra("name", nickName);
				intent.putExtra("account", account);
				startActivity(intent);
			break;
		
		default:
			break;
		}
	}

	/**
	 * Fans are stored as a string. Following turns "12" into "13"; unfollowing at "0" stays "0",
	 * never negative.
	 */
	private void doAttation() {
		if (mUserHomeEntity == null || mUserHomeEntity.correlationAccount == null) {
			return;
		}

		int fansNum = StringUtils.toInt(mUserHomeEntity.correlationAccount.fans);

		if (isAttation) {
			fansNum++;
		} else {
			if (fansNum <= 0) {
				fansNum = 0;
			} else {
				fansNum--;
			}
		}
		mUserHomeEntity.correlationAccount.fans = StringUtils.getString(fansNum);
	}

	private void submitAttation() {

		if (mUserHomeEntity == null || mUserHomeEntity.correlationAccount == null) {
			return;
		}
		// Action "1" follows and "0" unfollows, matching the flag that was just flipped.
		mAttentionProtocol.action = StringUtils.toString(isAttation ? 1 : 0);
		mAttentionProtocol.correlationAccount = mUserHomeEntity.correlationAccount.attentionAccount;
		mAttentionProtocol.send();

	}

}
