/*
 * Shows the locally stored shopping list as an expandable list and lets the user check entries and
 * delete them. onCreateView reads the list from ShopingListProvider on a worker thread, then posts
 * message -1 so that showView runs on the handler's thread. A delete joins the checked ids into
 * one string and sends it through DeleteShopingProtocol. Only after the server reports code 0 are
 * the same ids deleted locally. The list is then reloaded, and the content listener and the
 * optional refresh listener are told.
 */
package com.ralsadex.recipe.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.db.provider.ShopingListProvider;
import com.ralsadex.recipe.entity.Shoping;
import com.ralsadex.recipe.protocol.DeleteShopingProtocol;
import com.ralsadex.recipe.ui.adapters.RecipeExpandableListAdapter;
import com.ralsadex.recipe.ui.widgets.CustomProgressDialog;
import com.ralsadex.recipe.utils.PriorityThreadFactory;

import java.util.ArrayList;
import java.util.Iterator;

public class RecipeCheckFragment extends Fragment{

	private View view;
	private ExpandableListView expandabView;
	private LinearLayout loadHintView;
	private Button deletBtn;
	private ProgressBar progressBar;
	private ShopingListProvider provider;
	private ArrayList<Shoping> shopList;
	private ContentStateNotify contentStateNotify;
	private RecipeExpandableListAdapter expandableAdapter;
	/**
	 * Edit mode flag. It is reapplied to the adapter on every showView, so a reload keeps the
	 * current mode.
	 */
	private boolean isEdite;
	private DeleteShopingProtocol deleteProtocol;
	/**
	 * Comma-joined ids of the checked items, built on each delete click. It must stay unchanged
	 * until delectCallBack runs, because the local delete reuses it.
	 */
	private String deleteIds;
	private CustomProgressDialog mCustomProgressDialog;
	
	/**
	 * Stays null when the no-argument constructor is used. delectCallBack checks for null before
	 * calling it.
	 */
	private RecipeRefreshListener refreshListener;
	
	public RecipeCheckFragment(RecipeRefreshListener listener){
		refreshListener = listener;
	}
	
	/**
	 * Android uses this constructor when it recreates the fragment, so refreshListener is unset in
	 * that case.
	 */
	public RecipeCheckFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_recipe_check, container, false);
		findView();
		provider = new ShopingListProvider(getActivity());
		// The adapter gets myHandler and can post the message codes that myHandler handles.
		expandableAdapter = new RecipeExpandableListAdapter(getActivity(),myHandler);
		deleteProtocol = new DeleteShopingProtocol(delectCallBack);
		mCustomProgressDialog = new CustomProgressDialog(getActivity());
		mCustomProgressDialog.setMessage(getResources().getString(R.string.text_deleting));
		// The progress bar shows and the list stays hidden until the load finishes and showView
		// swaps them.
		progressBar.setVisibility(View.VISIBLE);
		expandabView.setVisibility(View.GONE);
		new PriorityThreadFactory("ShopListCheck",10).newThread(
				new Runnable() {
					
					@Override
					public void run() {
						shopList = provider.findAll();
						// contentNotify runs on this worker thread here, so the listener is called
						// off the main thread on the first load.
						contentNotify();
						// Passes control back through myHandler so the views are updated on the
						// handler's thread, not on this loader thread.
						myHandler.sendEmptyMessage(-1);
					}
				}
		).start();
		
		return view;
	}
	
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 hides the delete button, -1 means the first load is done, and any
			// other value shows the delete button.
			if(msg.what == 0){
				deletBtn.setVisibility(View.GONE);
			}else if (msg.what == -1){
				showView();
			}else{
				deletBtn.setVisibility(View.VISIBLE);
			}
		};
	};
	
	/**
	 * Reports whether the list is empty. It needs shopList to be non-null before it is called.
	 */
	private void contentNotify(){
		if(contentStateNotify != null){
			contentStateNotify.notify(shopList.isEmpty());
		}
	}
	
	private void findView(){
		expandabView = (ExpandableListView) view.findViewById(R.id.list);
		loadHintView = (LinearLayout) view.findViewById(R.id.hint);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		deletBtn = (Button) view.findViewById(R.id.btn_delete);
		deletBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Takes the adapter's list because the checked state lives on the adapter's
				// entries.
				shopList = expandableAdapter.getShopList();
				deleteIds = null;
				Iterator<Shoping> iterator = shopList.iterator();
				while(iterator.hasNext()){
					Shoping shoping = iterator.next();
					if(shoping.isChecked()){
						// The first checked id starts the string and each later one is added after
						// a comma, so ids 3 and 7 give "3,7".
						if(deleteIds != null){
							deleteIds = deleteIds+","+shoping.getId();
						}else{
							deleteIds = shoping.getId();
						}
					}
				}
				mCustomProgressDialog.show();
				deleteProtocol.batch = deleteIds;
				deleteProtocol.send();
			}
		});
	}
	
	public void setContentStateNotify(ContentStateNotify notify){
		contentStateNotify = notify;
	}
	
	private void showView(){
		progressBar.setVisibility(View.GONE);
		if(shopList == null || shopList.isEmpty()){
			expandabView.setVisibility(View.GONE);
			loadHintView.setVisibility(View.VISIBLE);
		}else{
			expandabView.setVisibility(View.VISIBLE);
			loadHintView.setVisibility(View.GONE);
			// The adapter is re-set on every call, so a reload after a delete replaces the shown
			// groups.
			expandableAdapter.setShopList(shopList);
			expandabView.setAdapter(expandableAdapter);
			expandableAdapter.setIsEdit(isEdite);
		}
	}
	
	/**
	 * Toggles edit mode. It does nothing while the list is empty. Leaving edit mode also hides the
	 * delete button.
	 */
	public void edit(){
		if(shopList == null || shopList.isEmpty()){
			return;
		}
		isEdite = !isEdite;
		expandableAdapter.setIsEdit(isEdite);
		if(!isEdite){
			deletBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Selecting all also turns edit mode on and shows the delete button, and deselecting turns
	 * both off. It does nothing while the list is empty.
	 */
	public void selectAll(boolean isSelect){
		if(shopList == null || shopList.isEmpty()){
			return;
		}
		expandableAdapter.setIsSelectAll(isSelect);
		if(isSelect){
			isEdite = true;
			deletBtn.setVisibility(View.VISIBLE);
		}else{
			isEdite = false;
			deletBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**购物清单里已删除数据处理*/
	public void refresh(){
		shopList = provider.findAll();
		contentNotify();
		showView();
	}
	
	/*==================================删除购物清单的数据回调===============================================*/
	IProviderCallback<Integer> delectCallBack = new IProviderCallback<Integer>() {
		@Override
		public void onSuccess(Integer code) {
			mCustomProgressDialog.dismiss();
			// Only code 0 counts as success. Any other code leaves the local data untouched and
			// shows the failure tip.
			if(code == 0){
				provider.delete(deleteIds);
				isEdite = false;
				deletBtn.setVisibility(View.GONE);
				// Checks are cleared before the reload so that no stale selection is carried into
				// the new list.
				expandableAdapter.clearChecked();
				shopList = provider.findAll();
				contentNotify();
				showView();
				if(refreshListener != null){
					refreshListener.refresh();
				}
				showTip(R.string.delet_sucess);
			}else{
				showTip(R.string.delet_fail);
			}
		}
		
		@Override
		public void onFailed(int code, String msg, Object obj) {
			// A network failure only dismisses the dialog and shows a tip. Nothing is deleted
			// locally and edit mode is kept.
			mCustomProgressDialog.dismiss();
			showTip(R.string.delet_fail);
		}
		@Override
		public void onCancel() {

		}
	};
	/*==================================删除购物清单的数据回调===============================================*/
	
	public static interface ContentStateNotify{
		public void notify(boolean isEmpty);
	}
	
	protected void showTip(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}
	
	public static interface RecipeRefreshListener{
		public void refresh();
	}
	
}
