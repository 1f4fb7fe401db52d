/*
 * Shows the upload manager's current task list in a grid and lets the user start a new upload or
 * change the state of an existing one. Cell 0 of the grid is the "add" cell, and every later cell
 * maps to task index position - 1. The title's right button toggles the adapter's edit mode. The
 * task list is read from the shared UploadManager when the activity is created and again in
 * onNewIntent. Item clicks first require an available network, then either open
 * UploadVideoActivity or switch the tapped task between states and tell the manager to resume or
 * cancel it.
 */
package com.ralsadex.recipe.ui.activities.upload;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.ui.activities.base.TitleBaseActivity;
import com.ralsadex.recipe.ui.adapters.UploadVideoAdapter;
import com.ralsadex.recipe.uploader.UploadFile;
import com.ralsadex.recipe.uploader.UploadManager;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.List;

public class UploadVideoQueueActivity extends TitleBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Task cap checked only when the add cell is tapped: with 10 tasks, size 10 >= 10 shows the
	 * limit tip, and with 9 tasks the upload screen opens.
	 */
	private static final int MAX_UPLOAD_NUM = 10;

	private UploadVideoAdapter adapter;

	private GridView uploadGridView;

	/**
	 * Shared manager instance that supplies the task list and receives the resume and cancel calls
	 * for individual uploads.
	 */
	private UploadManager uploadManager = UploadManager.getInstance();

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		// initUI must run first because initData calls adapter.setData, and the adapter only
		// exists after initUI has created it.
		initUI();
		initData();
	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_upload_video_queue;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText(R.string.text_upload_vedio);
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	@Override
	protected int getRightLayout() {
		return R.layout.title_publish_layout;
	}

	@Override
	protected void onRightContentCreated(View rightView) {
		super.onRightContentCreated(rightView);
		ViewGroup viewGroup = (ViewGroup) rightView
				.findViewById(R.id.right_btn);
		viewGroup.setBackgroundResource(R.drawable.action_bar_selected);
		ImageButton button = (ImageButton) rightView
				.findViewById(R.id.right_view);
		button.setBackgroundResource(R.drawable.btn_delete);
		// The image button is made non-clickable so taps reach the enclosing right_btn container,
		// whose listener is handled in onClick.
		button.setClickable(false);
		viewGroup.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-reads the task list when this instance is brought back with a new intent, so tasks
		// added elsewhere appear.
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.right_btn:
			boolean edit = adapter.getEdit();
			adapter.edit(!edit);
			break;

		default:
			break;
		}
	}
	
	/**
	 * A null task list leaves whatever data the adapter already holds.
	 */
	private void initData(){
		List<UploadFile> tasks = uploadManager.getTask();
		if (tasks != null) {
			adapter.setData(tasks);
		}
	}
	
	private void initUI() {
		uploadGridView = (GridView) findViewById(R.id.upload_gridview);
		adapter = new UploadVideoAdapter(this);
		adapter.setListView(uploadGridView);
		// A transparent colour (0) as selector removes the default press highlight from grid
		// cells.
		uploadGridView.setSelector(new ColorDrawable(0));
		uploadGridView.setAdapter(adapter);
		uploadGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<UploadFile> upload = adapter.getData();
		if (upload != null) {
			// The network check comes before both adding and toggling, so offline taps only show a
			// toast.
			if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
				Toast.makeText(this, R.string.tip_net_unavailable,
						Toast.LENGTH_SHORT).show();
				return;
			}

			int size = upload.size();

			// the first cell adds a new upload
			if (position == 0) {
				if (size >= MAX_UPLOAD_NUM) {
					showTip(getString(R.string.tip_upload_num_limit));
					return;
				}

				// Edit mode is switched off before leaving for the upload screen.
				boolean edit = adapter.getEdit();
				if (edit) {
					adapter.edit(false);
				}
				UIHelper.startActivity(this, UploadVideoActivity.class);
			} else {
				// Shifts past the add cell: grid position 3 becomes task index 2, and indexes at
				// or beyond size are ignored.
				position = position - 1;
				if (position < size) {
					UploadFile uploadFile = upload.get(position);
					// Null entries and tasks in state 3 do not respond to taps.
					if (uploadFile == null
							|| uploadFile.uploadState == 3) {
						return;
					}

					switch (uploadFile.uploadState) {

					// State 1 becomes 4 and the task is resumed; the adapter is refreshed before
					// the manager call.
					case 1:
						uploadFile.uploadState = 4;
						adapter.notifyUpdate(uploadFile);
						uploadManager.resumeTask(uploadFile.uploadID);
						break;

					// State 2 becomes 1 and the task is cancelled through the manager.
					case 2:
						uploadFile.uploadState = 1;
						adapter.notifyUpdate(uploadFile);
						uploadManager.cancelTask(uploadFile.uploadID);
						break;

					default:
						break;
					}
				}
			}
		}
	}

}
