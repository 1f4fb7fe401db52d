/*
 * Shows a paged list of the accounts followed by either the account passed in the intent or the
 * signed-in account, and lets the viewer open a profile, chat, follow or like from each row.
 * onContentCreate builds the list, the empty view and one ShowAttentionProtocol that is reused for
 * every page. onResume clears the rows and starts again from offset 0, and each load-more sends
 * the current pageOffset. The callback appends the returned entries, moves pageOffset to the
 * number of rows held and turns off load-more once totalCount is reached. The follow and like
 * buttons change the row locally and submit a request only when no account extra was given.
 */
package com.ralsadex.recipe.ui.activities.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.ui.widgets.listview.TListView;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.asynprotocol.AsynTaskManager;
import com.ralsadex.recipe.entity.AttentionEntity;
import com.ralsadex.recipe.entity.AttentionResponse;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.protocol.AttentionProtocol;
import com.ralsadex.recipe.protocol.LikeAccountProtocol;
import com.ralsadex.recipe.protocol.ShowAttentionProtocol;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.ui.widgets.TextViewDrawableSetSize;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;

public class UserFocusActivity extends NetworkBaseActivity implements AdapterView.OnItemClickListener {
	private static final String BLANK_SPACE = " ";
	/**
	 * Follow and like flags are compared against the int fields isAttention and isPraise of each
	 * entry, where any value other than 0 is shown as selected.
	 */
	private static int NOT_FOCUS = 0; // 未关注
	private static int FOCUS = 1; // 已关注
	private static int NOT_PRAISE = 0; // 未点赞
	private static int PRAISE = 1; // 已点赞
	/**
	 * Gender codes are compared as strings with AttentionEntity.gender, and any other value falls
	 * through to the unknown-gender style.
	 */
	private static String WOMAN_SYMBOL = "0"; // 性别标识：女
	private static String MAN_SYMBOL = "1"; // 性别标识：男
	private FocusAdapter mFocusAdapter;
	private TListView mListView;
	/**
	 * Holder of the row currently being bound; getView reassigns it on every call, so it is only
	 * meaningful inside a single getView.
	 */
	private ViewHolder viewHolder;
	/**
	 * Offset sent with the next page request; after each successful load it equals the number of
	 * rows in attentionList.
	 */
	private int pageOffset = 0;
	private final int pageLimit = 10;
	private ArrayList<AttentionEntity> attentionList = new ArrayList<AttentionEntity>();
	private ShowAttentionProtocol mShowAttentionProtocol;
	/**
	 * Account extra from the intent; when it is null the list is the signed-in user's own, and
	 * only then can the follow and like buttons change state.
	 */
	private String account;
	private AttentionProtocol mAttentionProtocol;
	private View emptyView;

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		account = getIntent().getStringExtra("account");
		mListView = (TListView) content.findViewById(R.id.list_view);
		RelativeLayout.LayoutParams wrapLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		
		// The empty view is added to the list's parent so that it sits beside the list, and is
		// then registered through setEmptyView, with updateUI also making it visible when no rows
		// exist.
		emptyView = LayoutInflater.from(this).inflate(R.layout.user_focus_empty_view,
				null);
		mListView.setLayoutParams(wrapLP);
		((ViewGroup) mListView.getParent()).addView(emptyView);
		
		mListView.setSelector(R.color.transparent);
		
		mFocusAdapter = new FocusAdapter();
		mListView.setAdapter(mFocusAdapter);
		mListView.setDividerHeight(0);
		// Created once with offset "0" and limit "10"; the offset field is overwritten before each
		// send, and the limit stays fixed.
		mShowAttentionProtocol = new ShowAttentionProtocol(
				StringUtils.toString(pageOffset), StringUtils.toString(pageLimit),
				callback);
		mAttentionProtocol = new AttentionProtocol(null);
		
		// An account given in the intent takes priority; otherwise the signed-in account is
		// queried.
		if (account != null) {
			mShowAttentionProtocol.account = account;
		} else {
			mShowAttentionProtocol.account = AccountManager.getInstance().getAccount();
		}
		
		mListView.setCanRefresh(false);
		mListView.setCanLoadMore(true);
		mListView.setEmptyView(emptyView);
		mListView.setOnLoadListener(new TListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadNextPage();
			}
		});
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_drafts;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		String perName = getIntent().getStringExtra("name");
		if (!StringUtils.isEmpty(perName)) {
			setTitleText(perName + getString(R.string.text_somebody_attention));
		} else {
			setTitleText(R.string.text_my_attention);
		}
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume discards loaded rows and restarts from offset 0, so counts and follow states
		// changed on other screens are fetched again.
		pageOffset = 0;
		mListView.setFootViewVisib();
		mListView.setCanLoadMore(true);
		if (attentionList != null) {
			attentionList.clear();
			mFocusAdapter.notifyDataSetChanged();
		}
		loadRefresh();
	}

	@Override
	protected void doReload() {
		super.doReload();
		// Retries with the offset that was in use when the request failed, because pageOffset only
		// moves forward on success.
		mShowAttentionProtocol.offset = StringUtils.toString(pageOffset);
		mShowAttentionProtocol.send();
	}

	/**
	 * 请求数据
	 */
	private void loadNextPage() {
		
		if (mShowAttentionProtocol != null) {
			mShowAttentionProtocol.offset = StringUtils.toString(pageOffset);
			mShowAttentionProtocol.send();
		}
	}

	IProviderCallback<AttentionResponse> callback = new IProviderCallback<AttentionResponse>() {
		@Override
		public void onSuccess(AttentionResponse data) {
			if (data != null) {
				if (data.data.size() > 0) {
					attentionList.addAll(data.data);
				}
				// The check uses the offset before it is advanced: with offset 0, limit 10 and
				// totalCount 8, 0 + 10 >= 8, so load-more is switched off after the first page;
				// with totalCount 25 it stays on until offset 20.
				if (pageOffset + pageLimit >= data.totalCount) {
					mListView.onLoadMoreComplete(true);
					mListView.setCanLoadMore(false);
					mListView.setFootViewGone();
				}
				// Sets the next offset to the count of rows held, for example 10 after the first
				// full page and 20 after the second.
				pageOffset = attentionList.size();
				mListView.onLoadMoreComplete(true);
				updateUI();
				showContent();
			}
		}

		@Override
		public void onFailed(int code, String msg, Object obj) {
			// Any failure shows the failure state, and the offset is left unchanged for doReload.
			showFail();
		}

		@Override
		public void onCancel() {
		}
	};

	private void updateUI() {
		if (attentionList == null || attentionList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			mFocusAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The clicked position is shifted back by one before it indexes attentionList, and a click
		// at position 0 is clamped to the first entry.
		int userIndex = position - 1;
		if(userIndex < 0){
			userIndex = 0;
		}
		UIHelper.startUserHomeActivity(this, UserHomePageActivity.class,
				attentionList.get(userIndex).nickName,
				attentionList.get(userIndex).attentionAccount);
	}

	/**
	 * Binds each AttentionEntity to a row and handles the follow, chat and like buttons of every
	 * row through this single click listener.
	 */
	class FocusAdapter extends BaseAdapter implements View.OnClickListener  {

		LayoutInflater mInflater = LayoutInflater.from(UserFocusActivity.this);
		
		@Override
		public int getCount() {
			return (attentionList == null) ? 0 : attentionList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows get a ViewHolder stored as the view's tag; recycled rows reuse it, so every
			// field below must be set on each bind.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_item_user_focus, null);
				viewHolder = new ViewHolder();
				viewHolder.userHead = (AsyncImageView) convertView.findViewById(R.id.user_headicon);
				viewHolder.userName = (TextView) convertView.findViewById(R.id.text_name);
				viewHolder.userInfo = (TextView) convertView.findViewById(R.id.user_focus_info);
				viewHolder.userLikes = (TextViewDrawableSetSize) convertView.findViewById(R.id.like_btn);
				viewHolder.userFans = (TextViewDrawableSetSize) convertView.findViewById(R.id.add_btn);
				viewHolder.userChat = (TextViewDrawableSetSize) convertView.findViewById(R.id.chat_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}	
			
			viewHolder.userHead.displayImage(attentionList.get(position).image);
			viewHolder.userName.setText(UIHelper.getName(attentionList.get(position).nickName, attentionList.get(position).attentionAccount));
			// Gender picks the badge background and icon; the unknown case has no icon and
			// prefixes a localized label to the age.
			if (WOMAN_SYMBOL.equals(attentionList.get(position).gender)) {
				viewHolder.userInfo.setBackgroundResource(R.drawable.ic_girl_bg);
				Drawable drawable = getResources().getDrawable(R.drawable.ic_girl);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				viewHolder.userInfo.setCompoundDrawables(drawable, null, null, null);
				viewHolder.userInfo.setText("" + attentionList.get(position).age);
			} else if (MAN_SYMBOL.equals(attentionList.get(position).gender)) {
				viewHolder.userInfo.setBackgroundResource(R.drawable.ic_boy_bg);			
				Drawable drawable = getResources().getDrawable(R.drawable.ic_boy);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				viewHolder.userInfo.setCompoundDrawables(drawable, null, null, null);
				viewHolder.userInfo.setText(attentionList.get(position).age);
			} else {
				viewHolder.userInfo.setBackgroundResource(R.drawable.ic_gender_bg);
				viewHolder.userInfo.setCompoundDrawables(null, null, null, null);
				viewHolder.userInfo.setText(getResources().getString(R.string.gender_unknown) + BLANK_SPACE
						+ attentionList.get(position).age);
			}
			
			// The city is appended after whatever text the gender branch set, separated by a
			// space.
			viewHolder.userInfo.setText(viewHolder.userInfo.getText().toString() + BLANK_SPACE + attentionList.get(position).city);
			viewHolder.userFans.setText("" + attentionList.get(position).fans);
			viewHolder.userLikes.setText("" + attentionList.get(position).likes);
			
			int isAtt = attentionList.get(position).isAttention;
			int isPraise = attentionList.get(position).isPraise;
			
			// The row position is stored on each button so that onClick can find the matching
			// entry after the view is recycled.
			viewHolder.userFans.setTag(position);
			viewHolder.userChat.setTag(position);
			viewHolder.userLikes.setTag(position);
			viewHolder.userFans.setOnClickListener(this);
			viewHolder.userChat.setOnClickListener(this);
			viewHolder.userLikes.setOnClickListener(this);
			if (isAtt == NOT_FOCUS) {
				viewHolder.userFans.setSelected(false);
			} else {
				viewHolder.userFans.setSelected(true);
			}
			
			if (isPraise == NOT_PRAISE) {
				viewHolder.userLikes.setSelected(false); 
			} else {
				viewHolder.userLikes.setSelected(true);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_btn:
				int position = (Integer) v.getTag();
				int isAtte = attentionList.get(position).isAttention;
				// Toggling is only allowed when viewing one's own list (no account extra);
				// otherwise the follow button does nothing.
				if (account == null) {
					if (isAtte == FOCUS) {
						// 取消关注
						attentionList.get(position).isAttention = NOT_FOCUS;
						attentionList.get(position).fans--;
						mFocusAdapter.notifyDataSetChanged();
					} else {
						// 关注
						attentionList.get(position).isAttention = FOCUS;
						attentionList.get(position).fans++;
						mFocusAdapter.notifyDataSetChanged();
					}
					// The shared AttentionProtocol is reused: action becomes "1" when the entry is
					// now followed and "0" otherwise, and the target account is overwritten before
					// each submit.
					mAttentionProtocol.action = StringUtils
							.toString((attentionList.get(position).isAttention == FOCUS)

							? FOCUS : NOT_FOCUS);
					
					mAttentionProtocol.correlationAccount = attentionList
							.get(position).attentionAccount;
					AsynTaskManager.getInstance().submitTask(mAttentionProtocol);
					
					// The tip reflects the new state after the toggle, not the state before the
					// click.
					String tip = (attentionList.get(position).isAttention != FOCUS) ? getString(R.string.text_cancel_attention_user)
							: getString(R.string.text_have_attention_user);
					
					showTip(tip);
				}
				break;
				
			case R.id.chat_btn:
				int userPosition = (Integer) v.getTag();
				Intent intent = new Intent(UserFocusActivity.this, UserMessageActivity.class);
				intent.putExtra("account", attentionList.get(userPosition).attentionAccount);
				intent.putExtra("name", attentionList.get(userPosition).nickName);
				startActivity(intent);
				break;
				
			case R.id.like_btn:
				int positionLike = (Integer) v.getTag();
				int isPraise = attentionList.get(positionLike).isPraise;
				if (account == null) {
					if (isPraise == PRAISE) {
						attentionList.get(positionLike).isPraise = NOT_PRAISE;
						attentionList.get(positionLike).likes--;
						mFocusAdapter.notifyDataSetChanged();
					} else {
						attentionList.get(positionLike).isPraise = PRAISE;
						attentionList.get(positionLike).likes++;
						mFocusAdapter.notifyDataSetChanged();
					}
					
					// A new like request is built for each click, carrying the target account, the
					// signed-in account and the new praise state.
					LikeAccountProtocol likeAccountProtocol = new LikeAccountProtocol(
							attentionList.get(positionLike).attentionAccount,
							AccountManager.getInstance().getAccount(),
							attentionList.get(positionLike).isPraise == PRAISE ?
									PRAISE : NOT_PRAISE);
					
					AsynTaskManager.getInstance().submitTask(likeAccountProtocol);
					String tip = (attentionList.get(positionLike).isPraise == FOCUS) ?
							getString(R.string.text_praised) : getString(R.string.text_cancel_praise);
					showTip(tip);
				}
				break;
			}
		}
	}
	
	static class ViewHolder {
		AsyncImageView userHead;
		TextView userName;
		TextView userInfo;
		TextViewDrawableSetSize userLikes;
		TextViewDrawableSetSize userFans;
		TextViewDrawableSetSize userChat;
	}
}
