/*
 * Message-center screen that pages messages from the server into msgCenterLists, lets the user
 * tick messages in an edit mode and delete them in one batch request, and opens the screen each
 * message points to. The list callback appends each page, moves pageOffset to the loaded count and
 * resets edit mode; the delete callback removes ticked rows locally only after the server answers
 * "0". The title button cycles editState through normal, edit and select-all, with isEdite and
 * isAllEdite following it, and updateUIEdit and updateEditBtn turn those flags into button
 * visibility.
 */
package com.ralsadex.recipe.ui.activities.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.ui.widgets.listview.TListView;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.app.AppConfig;
import com.ralsadex.recipe.entity.MsgCenterEntity;
import com.ralsadex.recipe.entity.MsgCenterResponse;
import com.ralsadex.recipe.manager.MessagesManager;
import com.ralsadex.recipe.protocol.DeleteMessage;
import com.ralsadex.recipe.protocol.MessageCenterProtocol;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuSimpleDetailActivity;
import com.ralsadex.recipe.ui.activities.girldetail.NewDetailActivity;
import com.ralsadex.recipe.ui.activities.user.UserHomePageActivity;
import com.ralsadex.recipe.ui.activities.user.UserMessageActivity;
import com.ralsadex.recipe.ui.adapters.InfoCenterAdapter;
import com.ralsadex.recipe.ui.widgets.CustomProgressDialog;
import com.ralsadex.recipe.ui.widgets.popupwindow.BaseBottomPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.YesOrNoPopupWindow;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class InformationActivity extends NetworkBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout hintBtn;
	private TextView allBtn;

	private RelativeLayout recordBtn;
	private RelativeLayout buttomBtn;
	private TListView mListView;
	private ImageButton editBtn;

	public final static int TYPE_VIDEO_SYMBOL = 3;
	public static final String VIDEO_TYPE = "2";
	public static final String PHOTO_TYPE = "3";
	private List<MsgCenterEntity> msgCenterLists = new ArrayList<MsgCenterEntity>();
	private MessageCenterProtocol mMessageCenterProtocol;
	private DeleteMessage mDeleteMessage;
	private Button deleteBtn;
	private InfoCenterAdapter mInfoCenterAdapter;
	private CustomProgressDialog mCustomProgressDialog;
	private MessagesManager mMessagesManager;

	private boolean isFirst = true;
	private int pageOffset = 0;
	private final int pageLimit = 20;
	private boolean isEdite, isAllEdite = false;
	private int editState = Constants.STATE_NORMAL;

	/**
	 * Handles every page request sent through mMessageCenterProtocol, since loadNextPage and
	 * doReload reuse the same protocol object.
	 */
	IProviderCallback<MsgCenterResponse> callback = new IProviderCallback<MsgCenterResponse>() {

		@Override
		public void onSuccess(MsgCenterResponse data) {
			if (data != null) {
				// Any arriving page drops the screen back to normal mode before the new rows are
				// added.
				isEdite = false;
				isAllEdite = false;
				editState = Constants.STATE_NORMAL;
				mInfoCenterAdapter.edit(isEdite);
				buttomBtn.setVisibility(View.GONE);
				if (data.data.size() > 0){
					msgCenterLists.addAll(data.data);
				}
				// pageOffset still holds the offset this request used, so the check asks whether
				// this page reached totalCount. Example with totalCount 45: offsets 0 and 20 give
				// 20 and 40, below 45, so loading goes on; offset 40 gives 60 and load-more is
				// switched off.
				if (pageOffset + pageLimit >= data.totalCount) {
					mListView.setCanLoadMore(false);
					mListView.setFootViewGone();
				}
				mListView.onLoadMoreComplete(true);
				// The next request starts after everything loaded so far, e.g. 20 after one full
				// page.
				pageOffset = msgCenterLists.size();
				updateUI();
				setMsgOffset();
				showContent();
				updateEditBtn();
			}

		}

		@Override
		public void onFailed(int code, String msg, Object obj) {
			showFail();
		}

		@Override
		public void onCancel() {
		}
	};

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_information;
	}

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		mListView = (TListView) findViewById(R.id.list_view);
		deleteBtn = (Button) findViewById(R.id.btn_delete);
		buttomBtn = (RelativeLayout) findViewById(R.id.buttom_layout);
		hintBtn = (LinearLayout) findViewById(R.id.hint);

		deleteBtn.setOnClickListener(this);
		// The delete button stays inert with the round_button3 look until updateUI finds at least
		// one message.
		deleteBtn.setClickable(false);
		deleteBtn.setBackgroundResource(R.drawable.round_button3);

		mInfoCenterAdapter = new InfoCenterAdapter(this);
		mCustomProgressDialog = new CustomProgressDialog(this);
		mMessagesManager = MessagesManager.getInstance();
		mMessagesManager.updateNewMessage(0);
		mListView.setAdapter(mInfoCenterAdapter);
		mListView.setSelector(R.drawable.setting_item_selector);

		// One protocol object serves every page; its limit stays 20 and only its offset field
		// changes before each send.
		mMessageCenterProtocol = new MessageCenterProtocol(StringUtils.toString(pageOffset),
				StringUtils.toString(pageLimit), callback);
		mDeleteMessage = new DeleteMessage(delMsgCallback);
		mListView.setOnItemClickListener(this);

		// Pull-to-refresh is off; further pages come only from the load-more listener, which calls
		// loadNextPage.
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
	protected void initTitle() {
		super.initTitle();
		setTitleText(R.string.text_information);
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	@Override
	protected int getRightLayout() {
		return R.layout.info_center_title_right_layout;
	}

	@Override
	protected void onRightContentCreated(View rightView) {
		super.onRightContentCreated(rightView);
		recordBtn = (RelativeLayout) rightView.findViewById(R.id.record_btn);
		allBtn = (TextView) rightView.findViewById(R.id.select_all);
		editBtn = (ImageButton) rightView.findViewById(R.id.right_view);
		recordBtn.setBackgroundResource(R.drawable.action_bar_selected);
		recordBtn.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while editing leaves edit mode and is consumed, so the screen stays open; outside
		// edit mode it behaves as usual.
		if (KeyEvent.KEYCODE_BACK == keyCode && isEdite) {
			editState = Constants.STATE_NORMAL;
			isEdite = false;
			updateUIEdit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void doReload() {
		super.doReload();
		mMessageCenterProtocol.send();
	}

	/**
	 * Sends the next page request from the current pageOffset, written as a string into the shared
	 * protocol object.
	 */
	private void loadNextPage() {
		if (mMessageCenterProtocol != null) {
			mMessageCenterProtocol.offset = StringUtils.toString(pageOffset);
			mMessageCenterProtocol.send();
		}
	}

	/**
	 * An empty list shows the hint and hides the list and delete button; otherwise the delete
	 * button is shown and made clickable. The adapter gets the list and the select-all flag either
	 * way.
	 */
	private void updateUI() {
		if (msgCenterLists == null || msgCenterLists.size() == 0 ) {
			deleteBtn.setVisibility(View.GONE);
			hintBtn.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		
		} else {
			deleteBtn.setVisibility(View.VISIBLE);
			deleteBtn.setClickable(true);
			deleteBtn.setBackgroundResource(R.drawable.round_button);
		}
		mInfoCenterAdapter.setData(msgCenterLists, isAllEdite);
	}

	/**
	 * Stores the id of the top message through AppConfig only on the first non-empty result; an
	 * empty list stores 0, including when a delete empties it later.
	 */
	private void setMsgOffset() {
		if (msgCenterLists == null || msgCenterLists.size() == 0) {
			AppConfig.getAppConfig(AppApplication.getContext()).setMessageID(0);
		} else {
			if (isFirst) {
				isFirst = false;
				AppConfig.getAppConfig(AppApplication.getContext()).setMessageID(
						msgCenterLists.get(0).id);
			}

		}
	}

	/**
	 * Drops every ticked message through the Iterator's own remove, which avoids the
	 * ConcurrentModificationException that removing inside a for-each loop would throw.
	 */
	private void updateMsg() {
		Iterator<MsgCenterEntity> it = msgCenterLists.iterator();
		while (it.hasNext()) {
			MsgCenterEntity msg = it.next();
			if (msg.isCheck) {
				it.remove();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a page request still in flight when the screen closes.
		mMessageCenterProtocol.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			doDelete(v);
			break;
		case R.id.record_btn:
			doEdit();
			updateUIEdit();
			break;
		}
	}

	/**
	 * Each tap on the title button moves one step in a cycle: normal to edit, edit to select-all,
	 * select-all back to normal. With no messages the state does not change.
	 */
	private void doEdit() {
		if (msgCenterLists == null || msgCenterLists.isEmpty())
			return;
		switch (editState) {
		case Constants.STATE_NORMAL:// 正常状态
			isEdite = true;
			isAllEdite = false;
			editState = Constants.STATE_EDIT;
			break;
		case Constants.STATE_EDIT:// 全选中
			isEdite = true;
			isAllEdite = true;
			editState = Constants.STATE_SELECT_ALL;
			break;
		case Constants.STATE_SELECT_ALL:// 全取消
			isAllEdite = false;
			isEdite = false;
			editState = Constants.STATE_NORMAL;
			break;
		}

	}

	/**
	 * Mirrors editState onto the title buttons and the adapter: select-all label in either edit
	 * state, edit icon in normal state, bottom delete bar only while isEdite is true. Returns
	 * early on an empty list, leaving updateEditBtn to hide the buttons.
	 */
	private void updateUIEdit() {
		if (msgCenterLists == null || msgCenterLists.isEmpty())
			return;
		switch (editState) {
		case Constants.STATE_NORMAL:// 正常状态
			allBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
			break;
		case Constants.STATE_EDIT:// 全选中
		case Constants.STATE_SELECT_ALL:
			allBtn.setVisibility(View.VISIBLE);
			editBtn.setVisibility(View.GONE);
			break;
		}
		mInfoCenterAdapter.edit(isEdite);
		if (isEdite) {
			buttomBtn.setVisibility(View.VISIBLE);
		} else {
			buttomBtn.setVisibility(View.GONE);
		}
		mInfoCenterAdapter.editAll(isAllEdite);
	}

	/**
	 * Asks for confirmation only if a message is ticked; the popup is skipped while the activity
	 * is finishing, and only the sure button shows progress and sends the batch.
	 */
	private void doDelete(View v) {
		if (mCustomProgressDialog != null) {
			if (!isHasDelete()) {
				showTip(R.string.tips_delete_has_not_data);
			} else {
				if (!isFinishing()) {
					YesOrNoPopupWindow dialog = new YesOrNoPopupWindow(this,
							new BaseBottomPopupWindow.OnBottomWindowClickListener() {

								@Override
								public void onClick(int what, Object... values) {
									switch (what) {
									case R.id.btn_sure:
										mCustomProgressDialog
												.setMessage(getResources()
														.getString(
																R.string.text_deleting));
										mCustomProgressDialog.show();
										submitDelMessage();
										break;
									default:
										break;
									}
								}
							});
					dialog.setTitleText(getString(R.string.delete));
					dialog.setContentText(getString(R.string.text_sure_delete));
					dialog.showAsDropDown(v);
				}
			}
		}

	}

	/**
	 * True when at least one message in msgCenterLists has isCheck set.
	 */
	private boolean isHasDelete() {
		boolean has = false;
		Iterator<MsgCenterEntity> it = msgCenterLists.iterator();
		while (it.hasNext()) {
			MsgCenterEntity msg = it.next();
			if (msg.isCheck) {
				has = true;
			}
		}

		return has;
	}

	private IProviderCallback<String> delMsgCallback = new IProviderCallback<String>() {
		@Override
		public void onSuccess(String data) {
			if (mCustomProgressDialog != null) {
				mCustomProgressDialog.dismiss();
			}
			// Only the reply "0" counts as success; any other string shows the failure tip and
			// keeps the list as it is.
			if ("0".equals(data)) {
				showTip(R.string.tips_delete_success);
				updateMsg();
				// The next page offset falls to the count left after removal, e.g. 40 loaded with
				// 3 deleted gives 37.
				pageOffset = msgCenterLists.size();
				updateUI();
				setMsgOffset();
				isEdite = false;
				mInfoCenterAdapter.edit(isEdite);
				buttomBtn.setVisibility(View.GONE);
				editState = Constants.STATE_NORMAL;
				isAllEdite= false;
				updateEditBtn();
			} else {
				showTip(R.string.tips_delete_fail);
			}
		}

		@Override
		public void onFailed(int code, String msg, Object obj) {
			// The progress dialog is closed on success, failure and cancel alike, so it does not
			// stay up after the request ends.
			if (mCustomProgressDialog != null) {
				mCustomProgressDialog.dismiss();
			}
			showTip(R.string.tips_delete_fail);
		}

		@Override
		public void onCancel() {
			if (mCustomProgressDialog != null) {
				mCustomProgressDialog.dismiss();
			}
		}
	};

	/**
	 * Joins the adapter's checked ids as a comma list: a comma goes before each id and
	 * substring(1) drops the first, so ids 5 and 9 give "5,9" in HashSet iteration order. At least
	 * one id must be checked, since an empty set leaves an empty string for substring(1).
	 */
	private String getContent() {
		HashSet<String> checkedSet = mInfoCenterAdapter.getChecked();
		StringBuffer buf = new StringBuffer();
		for (String ids : checkedSet) {
			buf.append(",");
			buf.append(ids);
		}
		return buf.toString().substring(1);
	}

	private void submitDelMessage() {
		if (mDeleteMessage != null) {
			mDeleteMessage.batch = getContent();
			mDeleteMessage.send();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Rapid repeat taps flagged by isFastDoubleClick are ignored.
		if (!UIHelper.isFastDoubleClick()) {
			// The tapped position is shifted down by one and clamped at 0, so positions 0 and 1
			// both map to the first message and position 3 maps to index 2.
			int i = position - 1;
			if (i < 0) {
				i = 0;
			}
			// In edit mode the tap is passed to the adapter's setCheck for that row and nothing
			// opens.
			if (isEdite)
				mInfoCenterAdapter.setCheck(i);
			else {
				// A message-type entry opens UserMessageActivity with the sender, whatever the
				// correlationType.
				if (msgCenterLists.get(i).type == Constants.INFOMATION_TYPE_MESSAGE) {
					Intent intent = new Intent(this, UserMessageActivity.class);
					intent.putExtra("account", msgCenterLists.get(i).fromAccount);
					intent.putExtra("name", msgCenterLists.get(i).fromNickName);
					startActivity(intent);
					return;
				}
				// Other messages open by correlationType: recipe detail, video detail or simple
				// recipe detail with correlationId and correlationName; any other type opens the
				// sender's home page.
				switch (msgCenterLists.get(i).correlationType) {
				case Constants.CORRELATION_TYPE_DETAIL:// 菜单
					UIHelper.startDetailActivity(this,
							MenuDetailActivity.class,
							StringUtils.toString(msgCenterLists.get(i).correlationId),
							msgCenterLists.get(i).correlationName);
					break;
				case Constants.CORRELATION_TYPE_VIDEO: {// 正常视频
					// The video screen gets the id as a string, correlationType "2" from
					// VIDEO_TYPE and type 3 from TYPE_VIDEO_SYMBOL.
					Intent it = new Intent(this, NewDetailActivity.class);
					it.putExtra("correlationId", String.valueOf(msgCenterLists.get(i).correlationId));
					it.putExtra("correlationType",
							VIDEO_TYPE);
					it.putExtra("detailName",
							msgCenterLists.get(i).correlationName);
					it.putExtra("type", TYPE_VIDEO_SYMBOL);
					startActivity(it);
				}
					break;
				case Constants.CORRELATION_TYPE_SIMPLE:// 图片菜谱
					UIHelper.startDetailActivity(this,
							MenuSimpleDetailActivity.class,
							StringUtils.toString(msgCenterLists.get(i).correlationId),
							msgCenterLists.get(i).correlationName);
					break;
				default:
					UIHelper.startUserHomeActivity(this,
							UserHomePageActivity.class,
							msgCenterLists.get(i).fromNickName,
							msgCenterLists.get(i).fromAccount);
					break;
				}
			}
		}
	}

	/**
	 * Same visibility rules as updateUIEdit, except that an empty list hides both title buttons;
	 * it runs after each page load and after a delete.
	 */
	public void updateEditBtn() {
		if (msgCenterLists.isEmpty()) {
			editBtn.setVisibility(View.GONE);
			allBtn.setVisibility(View.GONE);
		} else {
			switch (editState) {
			case Constants.STATE_NORMAL:// 正常状态
				allBtn.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				break;
			case Constants.STATE_EDIT:// 全选中
			case Constants.STATE_SELECT_ALL:
				allBtn.setVisibility(View.VISIBLE);
				editBtn.setVisibility(View.GONE);
				break;
			}
		}

	}

}
