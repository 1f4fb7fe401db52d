/*
 * Shows the signed-in user's works in a list and lets them be opened or deleted in bulk.
 * GetMyWorksProtocol fills myWorks, and updateUI pushes that list into the adapter and toggles the
 * empty hint. The title-bar button steps editState through normal, edit and select-all, and each
 * step updates the adapter checkboxes and the delete bar. Deleting sends the checked ids in one
 * request through DeleteMyWorksProtocol. On success the activity leaves edit mode, publishes a
 * MyUpdateEvent and reloads the list from the first page.
 */
package com.ralsadex.recipe.ui.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.MyWorksEntity;
import com.ralsadex.recipe.event.MyUpdateEvent;
import com.ralsadex.recipe.protocol.DeleteMyWorksProtocol;
import com.ralsadex.recipe.protocol.GetMyWorksProtocol;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuSimpleDetailActivity;
import com.ralsadex.recipe.ui.activities.video.VideoViewPlayingActivity;
import com.ralsadex.recipe.ui.adapters.UserMyWorksAdapter;
import com.ralsadex.recipe.ui.widgets.CustomProgressDialog;
import com.ralsadex.recipe.ui.widgets.popupwindow.BaseBottomPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.YesOrNoPopupWindow;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class UserWorksActivity extends NetworkBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int WHAT_DATA_OK = 0;

	private ListView myWorksList;

	/**
	 * isEdite is true in the edit and select-all states. It makes the adapter show checkboxes and
	 * makes item taps toggle a check instead of opening the work.
	 */
	private boolean isEdite;
	private boolean isAllEdite = false;
	// 0:编辑，1：全选，2：取消全选 默认为编辑
	private int editState = Constants.STATE_NORMAL;
	private Button deleteBtn;
	private RelativeLayout deleteveiw;
	private ImageButton editBtn;
	private TextView allBtn;
	private RelativeLayout recordBtn;
	private UserMyWorksAdapter myWorksAdapter;
	private DeleteMyWorksProtocol mDeleteMyWorksProtocol;
	private CustomProgressDialog mCustomProgressDialog;
	private List<MyWorksEntity> myWorks = new ArrayList<MyWorksEntity>();
	private GetMyWorksProtocol myWorksProtocol;
	private LinearLayout hint ;


	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {

		super.onContentCreate(savedInstanceState, content);
		myWorksList = (ListView) findViewById(R.id.myworks_list);
		deleteveiw = (RelativeLayout) findViewById(R.id.buttom_layout);
		deleteBtn = (Button) findViewById(R.id.btn_delete);
		hint = (LinearLayout) findViewById(R.id.hint);
		// delMsgCallback is a field initializer, so it is already set when this runs.
		mDeleteMyWorksProtocol = new DeleteMyWorksProtocol(delMsgCallback);
		myWorksAdapter = new UserMyWorksAdapter(this);
		mCustomProgressDialog = new CustomProgressDialog(this);
		myWorksList.setAdapter(myWorksAdapter);
		myWorksList.setOnItemClickListener(this);
		deleteBtn.setOnClickListener(this);
		
		myWorksProtocol = new GetMyWorksProtocol(new IProviderCallback<ArrayList<MyWorksEntity>>() {
			
			@Override
			public void onSuccess(ArrayList<MyWorksEntity> works) {
				// Results are appended, so doReload must clear the list before fetching again or
				// entries would be duplicated.
				myWorks.addAll(works);
				updateUI();
			}
			
			@Override
			public void onFailed(int code, String error, Object attach) {
				// A failed load shows the failure view only when nothing has been loaded; a list
				// that is already shown stays.
				if(myWorks.isEmpty()){
					showFail();
				}
			}
			
			@Override
			public void onCancel() {
			}
		});
		
		showProgress();
		myWorksProtocol.send();
	}
	
	@Override
	protected void doReload() {
		super.doReload();
		myWorks.clear();
		myWorksProtocol.offset = 0 ;
		myWorksProtocol.send();
	}

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_user_works;
	}

	@Override
	protected int getRightLayout() {
		return R.layout.info_center_title_right_layout;
	}

	@Override
	protected void onRightContentCreated(View contentView) {
		super.onRightContentCreated(contentView);

		recordBtn = (RelativeLayout) contentView.findViewById(R.id.record_btn);
		allBtn = (TextView) contentView.findViewById(R.id.select_all);
		editBtn = (ImageButton) contentView.findViewById(R.id.right_view);
		recordBtn.setBackgroundResource(R.drawable.action_bar_selected);
		recordBtn.setOnClickListener(this);		
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText(R.string.user_center_main);
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	IProviderCallback<String> delMsgCallback = new IProviderCallback<String>() {

		@Override
		public void onSuccess(String data) {
			if (null != mCustomProgressDialog) {
				mCustomProgressDialog.dismiss();
			}

			// The server reply "0" means success; any other string is shown as a failed delete.
			if ("0".equals(data)) {
				showTip(R.string.tips_delete_success);//提示内容
				// Leaves edit mode fully (flags, adapter, delete bar and button state) before
				// reloading, so the new list comes up in normal mode.
				isEdite = false;
				myWorksAdapter.edit(isEdite);
				deleteveiw.setVisibility(View.GONE);
				editState = Constants.STATE_NORMAL;
				isAllEdite = false;
				notifyUpdate();
				updateEditBtn();
				showProgress();
				doReload();			
			} else {
				showTip(R.string.tips_delete_fail);
			}
		}

		@Override
		public void onFailed(int code, String error, Object attach) {
			if (null != mCustomProgressDialog) {
				mCustomProgressDialog.dismiss();
			}
			showTip(R.string.tips_delete_fail);
		}
		
		@Override
		public void onCancel() {
			if (null != mCustomProgressDialog) {
				mCustomProgressDialog.dismiss();
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the delete request is cancelled here, so a pending delete callback will not touch
		// views of a destroyed activity.
		mDeleteMyWorksProtocol.cancel();
	}


	/**
	 * Messages with WHAT_DATA_OK refresh the list and the buttons on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_DATA_OK:
				updateUI();
				updateEditBtn();
				break;
			}
		}

	};

	/**
	 * For an empty list, it hides the list and the delete bar and shows the hint. In either case
	 * it hands the current list to the adapter and reveals the content view.
	 */
	private void updateUI() {
		if (myWorks == null || myWorks.isEmpty()) {
			myWorksList.setVisibility(View.GONE);
			hint.setVisibility(View.VISIBLE);
			deleteveiw.setVisibility(View.GONE);
		}else{
			hint.setVisibility(View.GONE);
			myWorksAdapter.setData(myWorks);
			myWorksAdapter.notifyDataSetChanged();
		}	
		updateEditBtn();
		myWorksAdapter.setData(myWorks);
		myWorksAdapter.notifyDataSetChanged();
		showContent();
	}

	/**
	 * Removes checked entries through the iterator, which avoids a ConcurrentModificationException
	 * during the loop.
	 */
	private void updateMyWorks() {
		Iterator<MyWorksEntity> iter = myWorks.iterator();
		MyWorksEntity work;
		while (iter.hasNext()) {
			work = iter.next();
			if (work.isCheck) {
				iter.remove();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			doDelete(v);
			break;

		// The state is advanced first, and then the views are updated to match it.
		case R.id.record_btn:
			doEdit();
			updateUIEdit();
			break;

		default:
			break;
		}

	}

	/**
	 * Each tap moves the state one step: normal goes to edit, edit goes to select-all, and
	 * select-all goes back to normal. So three taps from normal open edit mode, check everything,
	 * then leave edit mode. Nothing changes while the list is empty.
	 */
	private void doEdit() {

		if (myWorks == null || myWorks.isEmpty()) {
			return;
		}
		switch (editState) {
		case Constants.STATE_NORMAL:
			isEdite = true;
			isAllEdite = false;
			editState = Constants.STATE_EDIT;
			break;
		case Constants.STATE_EDIT:
			// 全选
			isEdite = true;
			isAllEdite = true;
			editState = Constants.STATE_SELECT_ALL;

			break;
		case Constants.STATE_SELECT_ALL:
			// 取消全选：
			isAllEdite = false;
			isEdite = false;
			editState = Constants.STATE_NORMAL;

			break;

		default:
			break;
		}
	}

	/**
	 * Maps editState to the buttons (select-all text in edit and select-all states, edit icon in
	 * normal state). It then tells the adapter whether to show checkboxes and whether all are
	 * checked.
	 */
	private void updateUIEdit() {

		if (myWorks == null || myWorks.isEmpty()) {
			return;
		}
		switch (editState) {
		case Constants.STATE_NORMAL:
			allBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
			break;
		case Constants.STATE_EDIT:
		case Constants.STATE_SELECT_ALL:
			allBtn.setVisibility(View.VISIBLE);
			editBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		myWorksAdapter.edit(isEdite);
		if (isEdite) {
			deleteveiw.setVisibility(View.VISIBLE);
		} else {
			deleteveiw.setVisibility(View.GONE);
		}
		myWorksAdapter.editAll(isAllEdite);

	}

	/**
	 * Shows a confirmation popup only when at least one work is checked. Confirming shows the
	 * progress dialog and sends the delete.
	 */
	private void doDelete(View v) {

		if (null == mCustomProgressDialog) {
			return;
		}

		if (!isHasDelete()) {
			showTip(R.string.tips_delete_has_not_data);
			return;
		} else {

			if (!(UserWorksActivity.this.isFinishing())&& !(UserWorksActivity.this.isFinishing())) {
				//弹出框提示是否删除
				YesOrNoPopupWindow dialog = new YesOrNoPopupWindow(UserWorksActivity.this, new BaseBottomPopupWindow.OnBottomWindowClickListener() {

							@Override
							public void onClick(int what, Object... resultData) {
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

	/**
	 * Reads the isCheck flags on the entities, while the ids actually sent come from the adapter's
	 * checked set in getContent.
	 */
	private boolean isHasDelete() {

		boolean bRet = false;
		Iterator<MyWorksEntity> iter = myWorks.iterator();
		MyWorksEntity work;
		while (iter.hasNext()) {
			work = iter.next();
			if (work.isCheck) {
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Prefixes each id with a comma and then drops the first character. For example, {"12", "34"}
	 * becomes ",12,34" and then "12,34". The order follows HashSet iteration, not list order.
	 */
	private String getContent() {
		HashSet<String> checkedSet = myWorksAdapter.getChecked();
		StringBuffer buf = new StringBuffer();
		for (String ids : checkedSet) {
			buf.append(",");
			buf.append(ids);
		}

		return buf.toString().substring(1);
	}

	private void submitDelMessage() {

		if (mDeleteMyWorksProtocol != null) {
			mDeleteMyWorksProtocol.batch = getContent();
			mDeleteMyWorksProtocol.send();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		if(UIHelper.isFastDoubleClick()){
			return;
		}else{
			// In edit mode a tap only toggles the item's check. Otherwise work.type picks the
			// screen: 0 opens the full recipe detail by recipeId, 1 and 2 open the simple detail
			// by id, and 3 plays the video by videoId. Other types do nothing.
			if (isEdite) {
				myWorksAdapter.setCheck(position);
			} else {
				MyWorksEntity work = myWorks.get(position);
				switch (work.type) {
				case 0:
					UIHelper.startDetailActivity(this,
					        MenuDetailActivity.class, work.recipeId,
							work.name);
					break;
				case 1:
				case 2:
					UIHelper.startDetailActivity(this,
							MenuSimpleDetailActivity.class,
							work.id, work.description);
					break;
				case 3:
					Intent intent = new Intent(UserWorksActivity.this, VideoViewPlayingActivity.class);
					intent.putExtra("video_id", work.videoId);
					startActivity(intent);
					break;
				}
			}
		}
	}

	/**
	 * Publishes an update event so that subscribers showing this user's works can refresh after a
	 * delete.
	 */
	private void notifyUpdate(){
		MyUpdateEvent noti = new MyUpdateEvent();
		noti.updateType = MyUpdateEvent.UPDATE_FRAGEMENT_MYWORKS;
		NotificationCenter.defaultCenter().publish(noti);

	}
	
	/**
	 * Hides both title-bar buttons when the list is empty. Otherwise it shows the same edit or
	 * select-all choice as updateUIEdit.
	 */
	private void updateEditBtn(){
		if(myWorks.isEmpty()){
			editBtn.setVisibility(View.GONE);
			allBtn.setVisibility(View.GONE);
		}else{
			switch (editState) {
			case Constants.STATE_NORMAL:
				allBtn.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				break;
			case Constants.STATE_EDIT:
			case Constants.STATE_SELECT_ALL:
				allBtn.setVisibility(View.VISIBLE);
				editBtn.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
}
