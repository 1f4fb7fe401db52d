/*
 * Fragment that renders a list as plain child views stacked in a vertical LinearLayout instead of
 * a scrolling list view. Its type is set through instantiate and kept across recreation via saved
 * instance state. Only the mywork type loads data, reading the current account's works from
 * MyWorksProvider into MyWorksAdapter. After building the views it reports a height to a static
 * listener shared by all instances, passing 0 when the empty view is showing.
 */
package com.ralsadex.recipe.ui.activities.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.db.provider.MyWorksProvider;
import com.ralsadex.recipe.entity.MyWorksEntity;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.ui.adapters.MyWorksAdapter;
import com.ralsadex.recipe.ui.fragments.base.BaseFragment;

import java.util.List;

public class FoodCourtInfoListFragment extends BaseFragment {
	/**
	 * collection has no branch in initViews, so that type builds no rows.
	 */
	public static enum FragmentType {
		/**
		 * 收藏
		 */
		collection,
		mywork;
	};

	FragmentType mType;
	LinearLayout mLayout;

	

	public FoodCourtInfoListFragment() {
	}

	public interface OnCreateListener {
		public void onCreateCallback(int height);
	}

	/**
	 * Static, so one listener serves every instance; initViews reads this field directly rather
	 * than through the synchronized getter.
	 */
	public static OnCreateListener createListener;

	public static synchronized OnCreateListener getCreateListener() {
		return createListener;
	}

	public static synchronized void setCreateListener(
			OnCreateListener createListener) {
		FoodCourtInfoListFragment.createListener = createListener;
	}

	/**
	 * The type is set on the field, not in arguments, so after recreation it only comes back from
	 * the state saved in onSaveInstanceState.
	 */
	public static FoodCourtInfoListFragment instantiate(
			FragmentType type) {
		FoodCourtInfoListFragment foodCourtInfoListFragment = new FoodCourtInfoListFragment();
		foodCourtInfoListFragment.mType = type;
		return foodCourtInfoListFragment;
	}

	@Override
	protected View getLayoutView() {
		mLayout = new LinearLayout(getActivity());
		mLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mLayout.setOrientation(LinearLayout.VERTICAL);
		return mLayout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restores the type only when it was not already set by instantiate.
		if (mType == null && savedInstanceState != null)
			mType = (FragmentType) savedInstanceState
					.getSerializable(FragmentType.class.getSimpleName());
		System.out.println("FoodCourtInfoListFragment" + mType);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(FragmentType.class.getSimpleName(), mType);
		System.out.println("onSaveInstanceState" + mType);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initViews() {
		switch (mType) {
		case mywork:
			MyWorksProvider provider = new MyWorksProvider(AccountManager
					.getInstance().getAccount());
			List<MyWorksEntity> worksEntities = provider.findAll();
			MyWorksAdapter worksAdapter = new MyWorksAdapter(getActivity());
			worksAdapter.setData(worksEntities);
			setAdapter(worksAdapter);
			break;

		default:
			break;
		}
		// Reports 0 when the empty view is visible, otherwise the layout's current height.
		if (createListener != null){
			if(mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE){
				createListener.onCreateCallback(0);
			}else
				createListener.onCreateCallback(mLayout.getHeight());
		}
	}

	/**
	 * Clears old rows first so repeated calls do not duplicate them. Every row is created at once
	 * with a null convertView and parent; an empty adapter shows the empty view instead.
	 */
	public void setAdapter(BaseAdapter adapter) {
		mLayout.removeAllViews();
		if (adapter.getCount() > 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				mLayout.addView(adapter.getView(i, null, null));
			}
		} else
			showEmpty();
	}

	View mEmptyView;

	/**
	 * The empty view is inflated once and reused. It is detached from any previous parent first,
	 * since a view that still has a parent cannot be added again.
	 */
	public void showEmpty() {
		if (mEmptyView == null)
			mEmptyView = LayoutInflater.from(getActivity()).inflate(
					R.layout.works_empty, null);
		if (mEmptyView.getParent() != null)
			((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
		mLayout.addView(mEmptyView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mEmptyView.setVisibility(View.VISIBLE);
	}
}
