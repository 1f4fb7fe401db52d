/*
 * Builds and reads the dynamic rows of a recipe upload form: ingredient rows (a label, two text
 * fields and a delete control) and step rows (a round image, a hint-numbered text field and a
 * delete button). Rows are inflated into a caller-supplied container and slide in from the right,
 * except the first row. Removal animates the row out and then detaches it through the shared
 * Handler. The get methods copy row contents into caller lists in row order, and the set methods
 * rebuild rows from those lists.
 */
package com.ralsadex.recipe.ui.activities.upload;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.ui.widgets.RoundTextImage;

import java.io.File;
import java.util.ArrayList;

public class UploadDetailViewHelper {
	
	/**
	 * Used for inflation, resources and the window width that sets how far rows slide.
	 */
	Context mContext;
	/**
	 * Runs the delayed removals, so it must be tied to the UI thread's looper.
	 */
	Handler mHandler;
	/**
	 * A fixed hint color applied to ingredient fields here and, through setHintColor, to any
	 * EditText in a tree.
	 */
	public final static int mDefaultHintColor = Color.parseColor("#c2c2c2");
	
	public UploadDetailViewHelper(Context _Context,Handler handler){
		this.mContext = _Context;
		this.mHandler = handler;
	}
	
	/**
	 * An empty or null name marks a user-added row: its label is hidden and child 3 becomes a
	 * delete control that removes the whole row. A non-empty name makes a default row whose label
	 * shows the name and whose delete control is hidden.
	 */
	public void addNewIngredientsLayout(ViewGroup viewGroup,String name){
		ViewGroup vIngredients = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.linear_add_food_ingredients,null);
		if(TextUtils.isEmpty(name)){      //name 为空则为添加的
			vIngredients.getChildAt(0).setVisibility(View.INVISIBLE);
			vIngredients.getChildAt(3).setVisibility(View.VISIBLE);
			vIngredients.getChildAt(3).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeLayout((View) v.getParent());
				}
			});
		}else{ //默认的item
			vIngredients.getChildAt(3).setVisibility(View.INVISIBLE);
			((TextView) vIngredients.getChildAt(0)).setText(name);
		}
		((TextView)vIngredients.getChildAt(1)).setHintTextColor(mDefaultHintColor);
		((TextView)vIngredients.getChildAt(2)).setHintTextColor(mDefaultHintColor);
		viewGroup.addView(vIngredients);
		// The count is read after adding, so a count of 1 means this is the container's first row,
		// and that row is not animated.
		if(viewGroup.getChildCount() != 1){  //第一个item没有动画
			doInAnim(vIngredients);
		}
	}
	
	
	/**
	 * The same listener handles both the step image and the delete button, so it must tell them
	 * apart by view id.
	 */
	public void addNewStepsLayout(ViewGroup viewGroup,View.OnClickListener lis){
        ViewGroup vSteps = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.linear_add_production_steps,null);
		String format = mContext.getResources().getString(R.string.food_steps_num);
		// The step number is the row count before adding plus one, so with two rows present the
		// new hint is formatted with "3".
		String string = String.format(format,""+(viewGroup.getChildCount()+1));
        ((TextView)vSteps.findViewById(R.id.production_step_edittext)).setHint(string);;
        vSteps.findViewById(R.id.production_step_roundTI).setOnClickListener(lis);
        vSteps.findViewById(R.id.delete_btn).setOnClickListener(lis);
		// Only the first row hides child 2, so it cannot be deleted.
		if(viewGroup.getChildCount() == 0){ //第一个item没有删除按钮
			vSteps.getChildAt(2).setVisibility(View.GONE);
		}
		viewGroup.addView(vSteps);
		
		if(viewGroup.getChildCount() != 1){
			doInAnim(vSteps);
		}
	}
	
	/**
	 * 获取菜谱配料
	 * @param ingredients			container
	 * @param ingredientsNames		container's children TextView1 text
	 * @param ingredientsValues		container's children TextView2 text
	 */
	public void getIngredientsValue(ViewGroup ingredients,ArrayList<String> ingredientsNames,ArrayList<String> ingredientsValues){
		for (int i = 0; i < ingredients.getChildCount(); i++) {
			ViewGroup vImage = (ViewGroup) ingredients.getChildAt(i);
			ingredientsNames.add(((TextView)vImage.getChildAt(1)).getText().toString());
			ingredientsValues.add(((TextView)vImage.getChildAt(2)).getText().toString());
		}
	}
	
	/**
	 * 获取菜谱的步骤   包括图片  与 描述
	 * @param steps			container
	 * @param imageUris		container's children's圆角图片 uri
	 * @param descriptions	container's children's EditText text
	 */
	public void getStepsValue(ViewGroup steps,ArrayList<String> imageUris,ArrayList<String> descriptions){
		for (int i = 0; i < steps.getChildCount(); i++) {
			ViewGroup vImage = (ViewGroup) steps.getChildAt(i);
			// A URI is only collected when child 0 is a RoundTextImage, so imageUris can be
			// shorter than descriptions.
			if(vImage.getChildAt(0) instanceof RoundTextImage)
				imageUris.add(((RoundTextImage)vImage.getChildAt(0)).getImageUri());
			descriptions.add(((TextView)vImage.findViewById(R.id.production_step_edittext)).getText().toString());
		}
	}
	/**
	 * The container is expected to hold one row already, since only size minus one rows are added,
	 * and both lists must have at least as many entries as the container has rows.
	 */
	public void setIngredientsValue(ViewGroup ingredients,ArrayList<String> ingredientsNames,ArrayList<String> ingredientsValues){
		for (int i = 1; i < ingredientsNames.size(); i++) {
			addNewIngredientsLayout(ingredients, null);
		}
		for (int i = 0; i < ingredients.getChildCount(); i++) {
			ViewGroup vImage = (ViewGroup) ingredients.getChildAt(i);
			((TextView)vImage.getChildAt(1)).setText(ingredientsNames.get(i));
			((TextView)vImage.getChildAt(2)).setText(ingredientsValues.get(i));
		}
	}
	/**
	 * 在当前view中为步骤设置uris和description
	 * @param steps			container
	 * @param imageUris		container's children's圆角图片 uri
	 * @param descriptions	container's children's EditText text
	 * @param lis			finish for圆角图片 ,delete_btn onClick Listener
	 */
	public void setStepsValue(ViewGroup steps,ArrayList<String> imageUris,ArrayList<String> descriptions,View.OnClickListener lis){
		// Like setIngredientsValue, this assumes one row already exists; each entry of imageUris
		// is a file path, and descriptions must be at least as long.
		for (int i = 1; i < imageUris.size(); i++) {
			addNewStepsLayout(steps, lis);
		}

		for (int i = 0; i < steps.getChildCount(); i++) {
			ViewGroup vImage = (ViewGroup) steps.getChildAt(i);
			((RoundTextImage)vImage.getChildAt(0)).setImageUri(Uri.fromFile(new File(imageUris.get(i))));
			((TextView)vImage.findViewById(R.id.production_step_edittext)).setText(descriptions.get(i));
		}
	}
	/**
	 * 获取所有步骤 的图片 Uri
	 * @param steps
	 * @return
	 */
	public ArrayList<String> getAllStepsUri(ViewGroup steps){
		ArrayList<String> Uris = new ArrayList<String>();
		for (int i = 0; i < steps.getChildCount(); i++) {
			View vImage = steps.getChildAt(i);
			RoundTextImage roundTextImage = ((RoundTextImage)vImage.findViewById(R.id.production_step_roundTI));
			// A row without that id is skipped, so the result can have fewer entries than there
			// are rows.
			if(roundTextImage != null)
				Uris.add(roundTextImage.getImageUri());
		}
		return Uris;
	}
	/**
	 * 步骤的删除  通过删除按钮的点击
	 * 移除步骤view后重新设置各步骤的提示文字
	 */
	public void removeStepByImage(View view){
		// The clicked view sits directly inside the step row, so its parent is the row that is
		// removed.
		final View v = (View)view.getParent();
		ObjectAnimator.ofFloat(v, "alpha", 1f,0.3f).setDuration(400).start();
		ObjectAnimator.ofFloat(v, "translationX", 0f,AndroidUtil.getWindowWith(mContext)).setDuration(400).start();//右移出去
		// Removal runs after 300 ms, before the 400 ms slide-out ends. Every remaining row is then
		// renumbered: removing step 2 of 3 leaves hints formatted with "1" and "2".
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewGroup steps = (ViewGroup) v.getParent();
				steps.removeView(v);
				for (int i = 0; i < steps.getChildCount(); i++) {
					String format = mContext.getResources().getString(R.string.food_steps_num);
					String string = String.format(format, ""+(i+1));
					((TextView)steps.getChildAt(i).findViewById(R.id.production_step_edittext)).setHint(string);
				}
			}
		}, 300);
	}
	
	/**
	 * Unlike removeStepByImage, this takes the row itself and does not renumber anything
	 * afterwards.
	 */
	public void removeLayout(final View v){
		ObjectAnimator.ofFloat(v, "alpha", 1f,0.3f).setDuration(400).start();
		ObjectAnimator.ofFloat(v, "translationX", 0f,AndroidUtil.getWindowWith(mContext)).setDuration(400).start();//右移出去
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewGroup ingredients = (ViewGroup) v.getParent();
				ingredients.removeView(v);
			}
		}, 300);
	}
	
	/**
	 * Slides the row in from one window width to the right while fading it from 0.3 to full
	 * opacity over 300 ms.
	 */
	private void doInAnim(View targer){
		ObjectAnimator.ofFloat(targer, "alpha", 0.3f,1f).setDuration(300).start();
		ObjectAnimator.ofFloat(targer, "translationX", AndroidUtil.getWindowWith(mContext),0f).setDuration(300).start();
	}
	
	/**
	 * Walks the tree depth-first, recursing into every ViewGroup and coloring each EditText leaf.
	 */
	public static void setHintColor(ViewGroup parent){
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if(child instanceof ViewGroup){
				setHintColor((ViewGroup)child);
			}else if(child instanceof EditText){
				((EditText)child).setHintTextColor(mDefaultHintColor);
			}
		}
	}
}
