/*
 * Row of four image buttons (collection, share, zan and comment) inflated from one layout. All
 * four share one click listener and one position tag. setCollection and setZan swap the icons of
 * those two buttons.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralsadex.recipe.R;

public class InteractionView extends LinearLayout{

	private ImageButton collection;
	private ImageButton share;
	private ImageButton zan;
	private ImageButton comment;

	public InteractionView(Context context) {
		this(context, null);
	}

	public InteractionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_interaction, this,
				true);

		collection = (ImageButton)findViewById(R.id.collection_btn);
		share = (ImageButton)findViewById(R.id.share_btn);
		zan = (ImageButton)findViewById(R.id.zan_btn);
		comment = (ImageButton)findViewById(R.id.comment_btn);
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		collection.setOnClickListener(listener);
		share.setOnClickListener(listener);
		zan.setOnClickListener(listener);
		comment.setOnClickListener(listener);
	}
	public void setPositon(int positon) {
		// The position is boxed as an Integer tag on each button, so the shared listener can read
		// which item was tapped.
		collection.setTag(positon);
		zan.setTag(positon);
		share.setTag(positon);
		comment.setTag(positon);
	}
	public void setCollection(int isCollection) {
		// Only the value 1 selects the pressed icon; 0 or any other value shows the selectable
		// one.
		if (isCollection == 1) {
			collection.setImageResource(R.drawable.tab_small_xing_pressed);
		}else {
			collection.setImageResource(R.drawable.btn_small_xin_select);
		}
	}
	public void setZan(int isZan) {
		if (isZan == 1) {
			zan.setImageResource(R.drawable.tab_small_zan_pressed);
		}else {
			zan.setImageResource(R.drawable.btn_small_zan_select);
		}
	}
}
