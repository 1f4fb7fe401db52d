/*
 * A row of three image slots, inflated from view_recommend, that show recipe pictures and open a
 * recipe's detail screen when one is tapped. setImages loads each of the first three RecipeInfo
 * entries into a slot and stores the entry as that slot's tag. onClick reads the tag back to build
 * the Intent, so the tag is the only link between a picture and its recipe.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.RecipeInfo;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;

import java.util.List;

/**
 * @FileName: com.ralsadex.recipe.ui.widgets.RecommendView.java
 */
public class RecommendView extends LinearLayout implements View.OnClickListener{

    private AsyncImageView imageOne;
    private AsyncImageView imageTwo;
    private AsyncImageView imageThree;

    public RecommendView(Context context) {
        this(context, null);
    }

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_recommend, this, true);
        imageOne = (AsyncImageView) findViewById(R.id.recommend_img_one);
        imageOne.setOnClickListener(this);
        imageTwo = (AsyncImageView) findViewById(R.id.recommend_img_two);
        imageTwo.setOnClickListener(this);
        imageThree = (AsyncImageView) findViewById(R.id.recommend_img_three);
        imageThree.setOnClickListener(this);
    }

    /**
     * Entries past index 2 are ignored. A shorter list leaves the remaining slots with their
     * earlier image and tag; for example, a two-entry list fills only slots one and two.
     */
    public void setImages(List<RecipeInfo> courtInfoList) {
        for (int i = 0; i < courtInfoList.size(); i++) {
            RecipeInfo foodCourtInfo = courtInfoList.get(i);
            switch (i) {
                case 0:
                    imageOne.displayImage(foodCourtInfo.getPic());
                    imageOne.setTag(foodCourtInfo);
                    break;
                case 1:
                    imageTwo.displayImage(foodCourtInfo.getPic());
                    imageTwo.setTag(foodCourtInfo);
                    break;
                case 2:
                    imageThree.displayImage(foodCourtInfo.getPic());
                    imageThree.setTag(foodCourtInfo);
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        RecipeInfo foodCourtInfo = (RecipeInfo) v.getTag();
        // A slot that has never been given a tag does nothing when tapped.
        if (foodCourtInfo != null) {
            // The detail screen receives the recipe's related id and name under the keys detailId
            // and detailName, and is started from this view's context.
            Intent it = new Intent(getContext(), MenuDetailActivity.class);
            it.putExtra("detailId", foodCourtInfo.getRelatedId());
            it.putExtra("detailName", foodCourtInfo.getName());
            getContext().startActivity(it);
        }
    }
}
