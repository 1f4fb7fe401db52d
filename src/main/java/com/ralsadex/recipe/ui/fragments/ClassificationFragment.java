/*
 * Shows food categories in a grid and opens a category screen with the tapped entry's id and name.
 * The list comes from the local classification database when it holds rows, and otherwise from the
 * network through ClassificationProtocol. That protocol's callback stores the fetched list and
 * saves it to the database for later loads. doReload chooses between the two sources. hasCache has
 * the side effect of filling mFoodTypeList, and showContent then hands that field to the adapter.
 * The search bar starts a fuzzy search, but only when the network is available and the text is not
 * empty.
 */
package com.ralsadex.recipe.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.db.provider.ClassificationDbProvider;
import com.ralsadex.recipe.entity.FoodType;
import com.ralsadex.recipe.protocol.ClassificationProtocol;
import com.ralsadex.recipe.ui.activities.classification.HotTypeActivity;
import com.ralsadex.recipe.ui.activities.search.SearchActivity;
import com.ralsadex.recipe.ui.adapters.ClassificationAdapter;
import com.ralsadex.recipe.ui.fragments.base.NetworkBaseFragment;
import com.ralsadex.recipe.ui.widgets.SearchBar;
import com.ralsadex.recipe.ui.widgets.TGridView;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类fragment
 */
public class ClassificationFragment extends NetworkBaseFragment implements
		SearchBar.OnSearchKeyListener {
	private TGridView classificationGridView;
	private SearchBar mSearchBar;
	private List<FoodType> mFoodTypeList;
	private ClassificationAdapter mClassificationAdapter;
	private ClassificationProtocol mClassificationProtocol;
	private ClassificationDbProvider mClassificationDbProvider;

	@Override
	protected void initViews() {
		// initViews uses classificationGridView, which is looked up in findViewByIds, so that
		// lookup has to have run before this point.
		super.initViews();

		// The database provider and the protocol are created before loadRefresh so that both
		// sources exist when a load starts.
		mClassificationDbProvider = new ClassificationDbProvider();

		mClassificationProtocol = new ClassificationProtocol(callback);
		// mFoodTypeList is still null here; the adapter receives real data later through setData
		// in showContent.
		mClassificationAdapter = new ClassificationAdapter(getActivity(),
				mFoodTypeList);

		classificationGridView.setAdapter(mClassificationAdapter);
		// A transparent selector hides the default highlight drawn behind a pressed grid cell.
		classificationGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		classificationGridView.setOnItemClickListener(itemListener);

		loadRefresh();

	}

	/**
	 * Network result handler; on success the fetched list replaces mFoodTypeList, is shown, and is
	 * then saved so a later hasCache finds it.
	 */
	IProviderCallback<ArrayList<FoodType>> callback = new IProviderCallback<ArrayList<FoodType>>() {

		@Override
		public void onSuccess(ArrayList<FoodType> foodTypeList) {
			// The field must be assigned before showContent, because showContent passes
			// mFoodTypeList to the adapter.
			mFoodTypeList = foodTypeList;
			showContent();

			mClassificationDbProvider.save(foodTypeList);
		}

		@Override
		public void onFailed(int errcode, String message, Object remark) {
			showFail();
		}

		@Override
		public void onCancel() {

		}
	};

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), HotTypeActivity.class);
			// The grid position indexes mFoodTypeList directly, which holds because the adapter
			// was given this same list in showContent.
			intent.putExtra("id", mFoodTypeList.get(position).getId());
			intent.putExtra("name", mFoodTypeList.get(position).getCategory());
			startActivity(intent);

		}

	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void findViewByIds(View parent) {
		super.findViewByIds(parent);
		classificationGridView = (TGridView) parent
				.findViewById(R.id.classification_gridview);
		mSearchBar = (SearchBar) parent.findViewById(R.id.search_bar);
		mSearchBar.setSearchKeyListener(this);
	}

	@Override
	protected int getSubContentLayout() {
		return R.layout.classification_fragment;
	}

	/**
	 * 获取数据成功后 刷新
	 */
	@Override
	protected void showContent() {
		super.showContent();

		mClassificationAdapter.setData(mFoodTypeList);
		mClassificationAdapter.notifyDataSetChanged();
	}

	@Override
	protected void doReload() {

		// A non-empty database result is shown without any request; only an empty or null result
		// triggers a network fetch.
		if (hasCache()) {
			showContent();
		} else {
			mClassificationProtocol.send();
		}
	}

	@Override
	protected boolean hasCache() {
		// mFoodTypeList is overwritten even when the result is null or empty and the method
		// returns false.
		mFoodTypeList = mClassificationDbProvider.findbyAll();
		return mFoodTypeList != null && mFoodTypeList.size() != 0;
	}

	@Override
	public void onKey(String searchText) {
		// Without a network connection only a tip is shown and the search is not started.
		if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
			showTip(getString(R.string.tip_net_unavailable));
			return;
		}
		
		if (!TextUtils.isEmpty(searchText)) {
			UIHelper.startSearchActivity(getActivity(),
                SearchActivity.class, Constants.SEARCH_TYPE_FUZZY, searchText);
		}

	}
	
}
