/*
 * Shows a paged list of comments attached to one item, identified by a correlation id and type,
 * and lets the user reply to or delete them. Pages come from one reused GetCommentProtocol. After
 * each successful response its offset moves to the current list size, and the results are appended
 * to commentList, which the adapter renders. Replies and deletions change commentList first, then
 * refresh the list, then go to AsynTaskManager as background tasks. A row tap sets the reply
 * target fields (toAccount, toName, commentID), and the popup's publish event later reads them.
 */
package com.ralsadex.recipe.ui.activities.comment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.ui.widgets.listview.TListView;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.asynprotocol.AsynTaskManager;
import com.ralsadex.recipe.entity.CommentEntity;
import com.ralsadex.recipe.entity.CommentResponse;
import com.ralsadex.recipe.protocol.CommentProtocol;
import com.ralsadex.recipe.protocol.DeleteCommentProtocol;
import com.ralsadex.recipe.protocol.GetCommentProtocol;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.adapters.CommentAdapter;
import com.ralsadex.recipe.ui.widgets.popupwindow.BaseBottomPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.CommentPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.DeleteCommonWindow;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * 更多评论页面
 */
public class MoreCommentActivity extends NetworkBaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener,BaseBottomPopupWindow.OnBottomWindowClickListener,AdapterView.OnItemLongClickListener{

	/**
	 * Holds the server pages plus comments added locally; the adapter renders it and both row
	 * handlers index into it.
	 */
	private ArrayList<CommentEntity> commentList = new ArrayList<CommentEntity>();
	private TListView mListView;
	private String correlationID;
	private String correlationType;
	private String correlationAccount;
	private String toAccount;
	private String toName;
	/**
	 * Set by doComment and read by submitComment, so the local comment and the submitted one share
	 * the same localId only when they run in that order.
	 */
	private String localId;
	/**
	 * Id of the last tapped comment, sent as parentCommentId of a reply; it stays 0 until a row is
	 * tapped.
	 */
	private int commentID;
	private CommentPopupWindow mCommentPopupWindow; //评论弹出框
	private DeleteCommonWindow mDeleteCommonWindow; //删除弹出框（通用）
	private CommentAdapter mCommentAdapter;
	private GetCommentProtocol mShowCommentProtocol;
	/**
	 * Reset after each successful page to commentList.size(); for example, after 10 loaded rows
	 * the next request starts at offset 10.
	 */
	private int pageOffset = 0;  //默认加载第一页
	private final int pageLimit = 10; //每页数量

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		correlationID = getIntent().getStringExtra("correlationId");
		correlationType = getIntent().getStringExtra("correlationType");
		// After recreation the saved values replace the intent extras.
		if (savedInstanceState != null) {
			correlationID = savedInstanceState.getString("correlationID");
			correlationType = savedInstanceState.getString("correlationType");
		}
		mListView = (TListView) findViewById(R.id.comment_more);
		mCommentAdapter = new CommentAdapter(this);
		mCommentPopupWindow = new CommentPopupWindow(this,this);
		mDeleteCommonWindow = new DeleteCommonWindow(this,this);
		mListView.setAdapter(mCommentAdapter);
		mListView.setSelector(R.drawable.setting_item_selector);
        mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// Built once with offset 0 and limit 10; later pages only change its offset field before
		// resending.
		mShowCommentProtocol = new GetCommentProtocol(correlationID,
				StringUtils.toString(pageOffset), StringUtils.toString(pageLimit),
				correlationType, callback);
		mListView.setCanRefresh(false);
		mListView.setCanLoadMore(true);
		mListView.setOnLoadListener(new TListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadNextPage();
			}
		});
		loadRefresh();

	}

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_more_comment;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText(R.string.text_comment);
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("correlationID", correlationID);
		outState.putString("correlationType", correlationType);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		// List positions are one ahead of commentList indexes; position 0 is clamped to the first
		// comment.
		int p = position-1;
		if(p < 0){
			p=0;
		}
		toAccount = commentList.get(p).account;
		toName = commentList.get(p).nickName;
		commentID = commentList.get(p).id;
		String name = UIHelper.getName(toName, toAccount);
		// The reply popup opens only for comments written by another account.
		if(!mAccountManager.getAccount().equals(toAccount) && mCommentPopupWindow != null){
			mCommentPopupWindow.setHint(getResources().getString(R.string.reply)
					+(name)+":");
			mCommentPopupWindow.showAsDropDown(v);
		}
	}
	@Override
	public void onClick(View v){
	}
	@Override
	public void onClick(int what, Object... values) {
		switch (what) {
		// A click event expects values[0] to be "publish" and values[1] to be the comment text.
		case CommentPopupWindow.WHAT_EVENT_CLICK:
			String content = (String) values[0];
			if(content != null && "publish".equals(content)){
				String comment = (String) values[1];
				// Order matters: doComment adds the local entry and creates localId, updateUI
				// shows it at once, and submitComment reuses that localId. The success tip appears
				// before any server reply.
				showTip(getString(R.string.text_publish_success));
				doComment(comment);
				updateUI();
				submitComment(comment);
			}
			break;
		default:
			break;
		}
	}

	IProviderCallback<CommentResponse> callback = new IProviderCallback<CommentResponse>() {

		@Override
		public void onSuccess(CommentResponse data) {
			Log.d("TAG", "response in "+MoreCommentActivity.class.getSimpleName());
			// A null response or null data list is ignored, leaving the list and view state
			// unchanged.
			if(data != null && data.data != null){
				correlationAccount = data.correlationAccount;
				if(data.data.size()>0){
					commentList.addAll(data.data);
				}
				// Uses the offset of the page just requested; for example, offset 0 + limit 10 >=
				// totalCount 8 disables further loading and hides the footer.
				if(pageOffset + pageLimit >= data.totalCount){
					mListView.setCanLoadMore(false);
					mListView.setFootViewGone();
				}
				mListView.onLoadMoreComplete(true);
				// Counts every entry in commentList, including comments added locally since the
				// last page.
				pageOffset = commentList.size();
				updateUI();
				showContent();
			}
		}

		@Override
		public void onFailed(int code, String msg, Object ext) {
			showFail();
		}

		@Override
		public void onCancel() {
		}
	};
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long onid) {
		int p =position-1;
		if(p < 0){
			p =0;
		}
		final int id = commentList.get(p).id;
		String account = commentList.get(p).account;
		final String localId = commentList.get(p).localId;
		// Deleting is offered to the owner of the commented item (correlationAccount from the last
		// page) or to the comment's author.
		if(mAccountManager.getAccount().equals(correlationAccount) ||
				mAccountManager.getAccount().equals(account)){
			// A new window is made on each long press so its listener captures this row's id and
			// localId.
			mDeleteCommonWindow = new DeleteCommonWindow(this,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch(v.getId()){
					case R.id.delete_common:
						// The row is removed locally and shown gone before the delete request is
						// queued.
						deleteComment(id,localId);
						submitDelete(id,localId);
						updateUI();
						break;
					default:
						break;
					}
					if(mDeleteCommonWindow != null){
						mDeleteCommonWindow.dismiss();
					}
				}
			});
			mDeleteCommonWindow.showAsDropDown(v);
		}
		// Returns false, so the long press is not reported as consumed.
		return false;
	}

	@Override
	protected void doReload() {
		super.doReload();
		// Resends with whatever offset the protocol currently holds.
		mShowCommentProtocol.send();
	}

	/**
	 * 加载下一页数据
	 */
	private void loadNextPage(){
		// 获取评论列表
		if (mShowCommentProtocol != null) {
			mShowCommentProtocol.offset = StringUtils.toString(pageOffset);
			mShowCommentProtocol.send();
		}
	}

	/**
	 * 刷新UI
	 */
    private void updateUI(){
		if(commentList != null){
			mCommentAdapter.setData(commentList);
			mCommentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除评论
	 */
	private void deleteComment(int id, String localId){
		if(commentList == null || commentList.size() == 0){
			return;
		}
		Iterator<CommentEntity> iterator = commentList.iterator();
		while(iterator.hasNext()){
			CommentEntity comment = iterator.next();
			// Comments added locally keep the default id 0, so they are matched by localId
			// instead; every matching entry is removed.
			if(id == 0){
				if(comment.localId != null && comment.localId.equals(localId)){
					iterator.remove();
				}
			}else{
				if(comment.id == id){
					iterator.remove();
				}
			}
		}
	}

	/**
	 * 提交删除
	 */
	private void submitDelete(int id, String localId) {
		DeleteCommentProtocol deletComment = new DeleteCommentProtocol();
		deletComment.id = id;
		deletComment.localId = localId;
		// The stored type string is converted to an int for the request.
		deletComment.correlationType = StringUtils.toInt(correlationType);
		deletComment.correlationId = correlationID;
		AsynTaskManager.getInstance().submitTask(deletComment);
	}

	/**
	 * 添加评论
	 */
	private void doComment(String content) {
		if(content != null){
			CommentEntity entity = new CommentEntity();
			// Each new comment gets a fresh random id, kept in the field for submitComment.
			localId = UUID.randomUUID().toString();
			entity.content = content;
			entity.createTime = System.currentTimeMillis();
			entity.image = mAccountManager.getImage();
			entity.correlationId = correlationID;
			entity.nickName = mAccountManager.getNickName();
			entity.account = mAccountManager.getAccount();
			entity.toAccount = toAccount;
			entity.toNickName = toName;
			entity.parentCommentId = commentID;
			entity.localId = localId;
			commentList.add(entity);
		}
	}

	/**
	 * 提交评论
	 */
	private void submitComment(String content){
		if(content != null){
			CommentProtocol comment = new CommentProtocol();
			// A separate entity is sent, holding only the content, correlation id, localId, reply
			// target and parent id; author details are not set on it.
			CommentEntity entity =new CommentEntity();
			entity.content = content;
			entity.correlationId = correlationID;
			entity.localId = localId;
			entity.toAccount = toAccount;
			entity.parentCommentId = commentID;
			comment.entity =entity;
			comment.correlationType = StringUtils.toInt(correlationType);
			AsynTaskManager.getInstance().submitTask(comment);
		}
	}
}
