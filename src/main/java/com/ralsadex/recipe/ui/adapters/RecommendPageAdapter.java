/*
 * Supplies pages of recommended recipes to a ViewPager and builds a new RecommendView for each
 * page from the list given to setData. A list of up to three recipes gives one page. A longer list
 * reports Integer.MAX_VALUE pages so swiping never reaches an end, and instantiateItem maps each
 * position back onto groups of three with a modulo.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.recipe.entity.RecipeInfo;
import com.ralsadex.recipe.ui.widgets.RecommendView;

import java.util.List;

public class RecommendPageAdapter extends PagerAdapter {
    private Context mContext = null;

    private List<RecipeInfo> recommendList = null;

    public RecommendPageAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    public void setData(List<RecipeInfo> recommendList) {
        this.recommendList = recommendList;
    }

    @Override
    public int getCount() {
        return recommendList == null ? 0 : recommendList.size() <= 3 ? 1 : Integer.MAX_VALUE;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        RecommendView recomendView = new RecommendView(mContext);

        // Fewer than three recipes, including an empty list, are all shown together on the single
        // page.
        if (recommendList.size() < 3) {
            recomendView.setImages(recommendList);

        } else {
            // each page shows three recipes, cycling through the list
            int myPosition = position % (recommendList.size() / 3);
            recomendView.setImages(recommendList.subList(myPosition * 3, (myPosition + 1) * 3));
        }

        ((ViewPager) container).addView(recomendView, 0);

        return recomendView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
