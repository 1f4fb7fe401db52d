/*
 * Shows a grid of liker avatar URLs by passing ZanDetailAdapter a cap one larger than the list, so
 * every avatar gets its own cell.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;

import java.util.List;

/**
 * Grid of liker avatar URLs with a cell for every avatar: ZanDetailAdapter with a cap it never
 * reaches, so no count cell is shown.
 */
public class ZanAdapter extends ZanDetailAdapter {

	public ZanAdapter(Context mContext) {
		super(mContext);
	}

	public void setData(List<String> zanList) {
		// For 5 URLs the cap is 6 and 5 are shown; a null list throws here.
		setData(zanList, zanList.size() + 1, zanList.size());
	}

}
