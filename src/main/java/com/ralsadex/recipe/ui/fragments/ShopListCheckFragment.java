/*
 * Shows a shopping list as an expandable list with up to four groups: main food, sub food, other
 * food and bought items. loadDate reads the four lists from ShopingListProvider on a background
 * thread and posts message 0, and the handler then calls showView to rebuild the groups on the UI
 * thread. Tapping a row, or the delete button, moves items between a type list and haveBuyFood,
 * writes the bought flag locally with provider.updateById and sends it to the server through
 * UpdateShopingProtocol. addFood opens a dialog whose entries are stored as "other" food, after
 * which the list reloads.
 */
package com.ralsadex.recipe.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralsadex.base.utils.Constants;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.asynprotocol.AsynTaskManager;
import com.ralsadex.recipe.db.provider.ShopingListProvider;
import com.ralsadex.recipe.entity.FoodEntity;
import com.ralsadex.recipe.entity.Shoping;
import com.ralsadex.recipe.protocol.AddOhterFoodProtocol;
import com.ralsadex.recipe.protocol.UpdateShopingProtocol;
import com.ralsadex.recipe.ui.adapters.ShopingListExpandableAdapter;
import com.ralsadex.recipe.ui.widgets.AddFoodPopuWindow;
import com.ralsadex.recipe.ui.widgets.FoodView;
import com.ralsadex.recipe.utils.PriorityThreadFactory;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;

public class ShopListCheckFragment extends Fragment {

	private View view;

	private ExpandableListView expandabView;

	private Context myContext;

	/**
	 * Unbought items of each type; loadDate replaces these lists wholesale on its worker thread,
	 * and the click handler edits them in place.
	 */
	private ArrayList<FoodEntity> mainFood;

	private ArrayList<FoodEntity> subFood;

	private ArrayList<FoodEntity> otherFood;

	/**
	 * Bought items of every type, shown as the last group.
	 */
	private ArrayList<FoodEntity> haveBuyFood;

	/**
	 * Group list given to the adapter; showView clears and refills this same instance on each
	 * redraw.
	 */
	private ArrayList<Shoping> shopList;

	private ShopingListExpandableAdapter expandableAdapter;

	private ShopingListProvider provider;

	private RelativeLayout progressBar;

	private LinearLayout loadHintView;

	private AddOhterFoodProtocol addProtocol;

	private ShopRefreshListener refreshListener;

	private UpdateShopingProtocol updateProtocol;
	
	/**
	 * True from loadDate until the handler gets message 0; while it is set, addFood opens no
	 * dialog.
	 */
	private boolean isLoading = false;
	
	/**
	 * 列表事件监听
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Repeated taps in quick succession are dropped so that one item is not toggled twice.
			if (UIHelper.isFastDoubleClick()) {
				return;
			}

			switch (v.getId()) {
			case R.id.btn_delete:

				// ids collects the local ids and foodId the server ids, joined by commas in the
				// same order, e.g. "4,9" and "120,133".
				String ids = null;
				String foodId = null;
				for (FoodEntity f : haveBuyFood) {
					f.isBought = 0;
					if (ids == null) {
						ids = f.localId;
						foodId = f.id;
					} else {
						ids += "," + f.localId;
						foodId += "," + f.id;
					}
					// Each bought item is reset to unbought and goes back to the list for its
					// type; an item whose type matches none of the three is only cleared from
					// haveBuyFood.
					if (Constants.MAIN_FOOD.equals(f.type)) {
						if (mainFood == null || mainFood.isEmpty()) {
							mainFood = new ArrayList<FoodEntity>();
							mainFood.add(f);
						} else {
							mainFood.add(f);
						}
					} else if (Constants.SUB_FOOD.equals(f.type)) {
						if (subFood == null || subFood.isEmpty()) {
							subFood = new ArrayList<FoodEntity>();
							subFood.add(f);
						} else {
							subFood.add(f);
						}
					} else if (Constants.OTHER.equals(f.type)) {
						if (otherFood == null || otherFood.isEmpty()) {
							otherFood = new ArrayList<FoodEntity>();
							otherFood.add(f);
						} else {
							otherFood.add(f);
						}
					}
				}
				// Runs only if at least one item was collected; it writes 0 for all of them,
				// empties the bought group and sends the same change to the server.
				if (!StringUtils.isEmpty(ids)) {
					provider.updateById(ids, 0);
					haveBuyFood.clear();
					showView();
					sumitUpdate(foodId, 0);
				}
				break;
			case R.id.btn_child:

				// The tag is "group:child", e.g. "1:3", which is row 3 of the second visible
				// group; any other shape is ignored.
				String poisonTag = (String) v.getTag();
				String[] poisons = poisonTag.split(":");
				if (poisons.length == 2) {
					int p = Integer.parseInt(poisons[0]);
					int c = Integer.parseInt(poisons[1]);

					// Because showView skips empty groups, p counts only visible groups: with
					// mainFood empty, the sub food group is 0.
					FoodEntity fe = shopList.get(p).getFoodList().get(c);
					fe.isBought = fe.isBought == 1 ? 0 : 1;
					if (fe.isBought == 1) {
						// 当前项目为选中
						if (haveBuyFood == null || haveBuyFood.isEmpty()) {
							haveBuyFood = new ArrayList<FoodEntity>();
							haveBuyFood.add(fe);
						} else {
							haveBuyFood.add(fe);
						}
						if (Constants.MAIN_FOOD.equals(fe.type)) {
							// c is also used as the index into the type list, so the rows of group
							// p must follow the order of that list.
							mainFood.remove(c);
						} else if (Constants.SUB_FOOD.equals(fe.type)) {
							subFood.remove(c);
						} else if (Constants.OTHER.equals(fe.type)) {
							otherFood.remove(c);
						}
					} else {
						// 取消选中
						if (Constants.MAIN_FOOD.equals(fe.type)) {
							if (mainFood == null || mainFood.isEmpty()) {
								mainFood = new ArrayList<FoodEntity>();
								mainFood.add(fe);
							} else {
								mainFood.add(fe);
							}
						} else if (Constants.SUB_FOOD.equals(fe.type)) {
							if (subFood == null || subFood.isEmpty()) {
								subFood = new ArrayList<FoodEntity>();
								subFood.add(fe);
							} else {
								subFood.add(fe);
							}
						} else if (Constants.OTHER.equals(fe.type)) {
							if (otherFood == null || otherFood.isEmpty()) {
								otherFood = new ArrayList<FoodEntity>();
								otherFood.add(fe);
							} else {
								otherFood.add(fe);
							}
						}
						// Removes by the child index c, so the bought group's rows must follow the
						// order of haveBuyFood.
						haveBuyFood.remove(c);
					}

					// The local flag is written first, the view is redrawn from the updated lists,
					// and then the change is sent to the server.
					provider.updateById(fe.localId, fe.isBought);

					showView();
					
					sumitUpdate(fe.id, fe.isBought);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs showView on the looper of the thread that builds the fragment, which must be the UI
	 * thread because showView touches views. Message 0 means the background load has finished; it
	 * is dropped once the fragment has left its activity, as showView then cannot read resources.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isLoading = false;
				if (isAdded())
					showView();
				break;
			}
		};
	};

	/**
	 * The listener is told after food is added in addFood. The framework re-creates fragments
	 * through the no-argument constructor, which leaves it null.
	 */
	public ShopListCheckFragment(ShopRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}
	
	public ShopListCheckFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity serves as the context for the provider, the adapter and the dialog.
		myContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_shoplist_check, container,
				false);

		// The provider, adapter, empty group list and update protocol are all created before
		// findView and loadDate, because the click handler and showView use them.
		provider = new ShopingListProvider(myContext);

		expandableAdapter = new ShopingListExpandableAdapter(myContext, listener);
		shopList = new ArrayList<Shoping>();
		updateProtocol = new UpdateShopingProtocol();
		
		findView();
		expandableAdapter.setData(shopList);
		expandabView.setAdapter(expandableAdapter);
		// The list stays hidden until showView decides between showing it and showing the hint.
		expandabView.setVisibility(View.GONE);
		loadDate();
		return view;
	}

	private void findView() {
		expandabView = (ExpandableListView) view.findViewById(R.id.list);
		progressBar = (RelativeLayout) view.findViewById(R.id.progress);
		// Taps on the progress overlay go to the default branch and do nothing, but because the
		// overlay is clickable it takes taps over the area it covers.
		progressBar.setOnClickListener(listener);
		loadHintView = (LinearLayout) view.findViewById(R.id.hint);
	}

	public void loadDate() {
		progressBar.setVisibility(View.VISIBLE);
		isLoading = true;
		// The thread assigns all four list fields and then posts message 0, so the handler's
		// showView sees the new lists.
		new PriorityThreadFactory("ShopListCheck", 10).newThread(new Runnable() {

			@Override
			public void run() {
				mainFood = provider.findByType(Constants.MAIN_FOOD);
				subFood = provider.findByType(Constants.SUB_FOOD);
				otherFood = provider.findByType(Constants.OTHER);
				haveBuyFood = provider.findHaveBuy();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Needs the fragment to be attached, because group titles come from getResources. Groups are
	 * added in a fixed order and only when their list has items; an empty result hides the list
	 * and shows the hint instead.
	 */
	public void showView() {
		shopList.clear();
		if (mainFood != null && !mainFood.isEmpty()) {
			shopList.add(new Shoping(Constants.MAIN_FOOD, getResources().getString(
					R.string.main_food), mainFood));
		}
		if (subFood != null && !subFood.isEmpty()) {
			shopList.add(new Shoping(Constants.SUB_FOOD, getResources().getString(
					R.string.sub_food), subFood));
		}
		if (otherFood != null && !otherFood.isEmpty()) {
			shopList.add(new Shoping(Constants.OTHER, getResources().getString(
					R.string.other), otherFood));
		}
		if (haveBuyFood != null && !haveBuyFood.isEmpty()) {
			shopList.add(new Shoping(Constants.HAVE_BUY, getResources().getString(
					R.string.have_buy), haveBuyFood));
		}

		progressBar.setVisibility(View.GONE);
		if (shopList.isEmpty()) {
			expandabView.setVisibility(View.GONE);
			loadHintView.setVisibility(View.VISIBLE);
		} else {
			expandabView.setVisibility(View.VISIBLE);
			loadHintView.setVisibility(View.GONE);
			expandableAdapter.setData(shopList);
			expandableAdapter.notifyDataSetChanged();
		}
	}

	public void addFood() {
		// Does nothing during a reload, because loadDate is about to replace the lists.
		if (!isLoading) {
			addProtocol = new AddOhterFoodProtocol();
			View dialogView = LayoutInflater.from(myContext).inflate(
					R.layout.add_food_dialog, null);
			final AddFoodPopuWindow dialog = new AddFoodPopuWindow(myContext,
					dialogView);
			dialog.showAtLocation(view, Gravity.CENTER, 0, 0);

			final LinearLayout linearLayout = (LinearLayout) dialogView
					.findViewById(R.id.lin_addfood_dialog);

			Button subit = (Button) dialogView.findViewById(R.id.btn_submit);
			subit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hintKbTwo(v);
					FoodView fv;
					int count = linearLayout.getChildCount();
					String[] ft;
					FoodEntity food;
					// This local list hides the field of the same name and holds only the new
					// entries from the dialog.
					ArrayList<FoodEntity> otherFood = new ArrayList<FoodEntity>();
					for (int i = 0; i < count; i++) {
						fv = (FoodView) linearLayout.getChildAt(i);
						// The first element is taken as the item name and the second as the
						// dosage; a row with an empty name is skipped.
						ft = fv.getText();
						if (StringUtils.isNotEmpty(ft[0])) {
							food = new FoodEntity();
							food.item = ft[0];
							food.dosage = ft[1];
							if (StringUtils.isEmpty(food.dosage)) {
								food.dosage = getActivity().getString(
										R.string.shoping_shiliang);
							}
							food.type = Constants.OTHER;
							food.recipeName = getResources().getString(
									R.string.other);
							// New entries are typed as other food, with recipe id "-1" and the
							// "other" title as recipe name; an empty dosage gets the
							// shoping_shiliang string.
							food.recipeId = "-1";
							otherFood.add(food);
						}
					}
					// At least one named row is needed; otherwise the dialog stays open and a
					// toast asks for input.
					if (otherFood != null && !otherFood.isEmpty()) {
						dialog.dismiss();
						addProtocol.otherFood = otherFood;
						AsynTaskManager.getInstance().submitTask(addProtocol);
						// The insert is called before loadDate starts the reload thread.
						provider.insert(otherFood);
						loadDate();
						if (refreshListener != null) {
							refreshListener.refresh();
						}
					} else {
						Toast.makeText(getActivity(), R.string.add_food_toast,
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			Button add = (Button) dialogView.findViewById(R.id.btn_addfood);
			add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each new entry row is inserted at the top of the dialog.
					linearLayout.addView(new FoodView(myContext), 0);
				}
			});

			ImageButton close = (ImageButton) dialogView
					.findViewById(R.id.btn_closed);
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hintKbTwo(v);
					dialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Entry point for other screens to reload this list from the provider.
	 */
	public void refresh() {
		loadDate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param view
	 */
	private void hintKbTwo(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the tapped view; with HIDE_NOT_ALWAYS, a keyboard that the user
		// opened explicitly stays visible.
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 提交更新请求
	 * 
	 * @param ids
	 * @param isBuy
	 */
	private void sumitUpdate(String ids, int isBuy) {
		if (!StringUtils.isEmpty(ids)) {
			StringBuilder bd = new StringBuilder();
			// Appends the flag to each id. For ids "12,15" and isBuy 0, replaceAll gives "12*0,15"
			// and the final append gives "12*0,15*0".
			bd.append(ids.replaceAll(",", "*" + isBuy + ","));
			bd.append("*" + isBuy);

			updateProtocol.batch = bd.toString();
			// The same protocol instance is reused, so each call overwrites batch before the task
			// is submitted.
			AsynTaskManager.getInstance().submitTask(updateProtocol);
		}
	}

	/**
	 * Implemented by the creator of this fragment, so that it can reload its own view after food
	 * is added here.
	 */
	public interface ShopRefreshListener {
		/**
		 * 刷新列表
		 */
		public void refresh();
	}
}
