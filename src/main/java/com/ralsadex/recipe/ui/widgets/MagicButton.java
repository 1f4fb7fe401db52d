/*
 * A Button that switches between two looks, each with its own background, text colour and label,
 * with the labels taken from the oneBtn and twoBtn XML attributes. hasMagic holds the current
 * state. setAttenttion sets it and changeAttenttion flips it, and both go through
 * updateUI(boolean, boolean), which applies the true or false look and can fade the button in. The
 * three-argument updateUI and setBtnText apply the same looks with a label supplied by the caller
 * and leave hasMagic unchanged.
 */
package com.ralsadex.recipe.ui.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.ralsadex.recipe.R;

/**
 * @FileName:com.ralsadex.recipe.ui.widgets.MagicButton.java 
 *
 * @Desc: 魔法按钮，在两种不同的视觉状态之间切换
 */
public class MagicButton extends Button{

    private boolean hasMagic=false;
    private Context mContext;
	private String oneBtn;
	private String twoBtn;
	
	public MagicButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MagicButton(Context context) {
		this(context,null);
	}
	
	public MagicButton(Context context, AttributeSet attrs) {
		
		// This two-argument constructor does all the setup, including the mContext that every
		// updateUI call reads.
		this(context, attrs,0);
		mContext=context;
		// The starting look matches updateUI's true branch, but its label is a fixed string
		// resource rather than oneBtn.
		setBackgroundResource(R.drawable.round_button2);
		setTextColor(mContext.getResources().getColor(R.color.main_front_color));
		setText(mContext.getResources().getString(R.string.text_cancel_attention));
		setGravity(Gravity.CENTER);
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.MagicButton);
        // TypedArray.getString returns null when the attribute is missing from the layout, so the
        // matching state would get a null label.
        oneBtn = a.getString(R.styleable.MagicButton_oneBtn);
        twoBtn = a.getString(R.styleable.MagicButton_twoBtn);
        // recycle hands the TypedArray back to the framework once both strings are read.
        a.recycle();
	}

	/**
	 * 设置按钮状态
	 * @param flag
	 */
	public void setAttenttion(boolean flag){
		hasMagic=flag;
		updateUI(flag,false);
	}
	
	/**
	 * 返回当前按钮状态
	 * @return
	 */
	public boolean getAttenttion() {
		return hasMagic;
	}
	
	/**
	 * 改变当前按钮状态
	 */
	public void changeAttenttion(boolean flag) {
		hasMagic=!hasMagic;
		if (hasMagic) {
			updateUI(true,flag);
		}else {
			updateUI(false,flag);
		}
	}
	
	/**
	 * 刷新界面
	 * @param flag
	 */
	public void updateUI(boolean flag,boolean anim){
		if (flag) {
			setBackgroundResource(R.drawable.round_button2);
			setTextColor(mContext.getResources().getColor(R.color.main_front_color));
			setText(oneBtn);
		}else {
			setBackgroundResource(R.drawable.round_button);
			setTextColor(mContext.getResources().getColor(R.color.white));
			setText(twoBtn);
		}
		if (anim) {
			// Fades the button from fully transparent to opaque over 300 ms after the new look is
			// applied.
			ObjectAnimator.ofFloat(this, "alpha", 0,1).setDuration(300).start();
		}
	}
	
	/**
	 * 刷新界面
	 * @param flag
	 */
	public void updateUI(boolean flag,boolean anim,String str){
		if (flag) {
			setBackgroundResource(R.drawable.round_button2);
			setTextColor(mContext.getResources().getColor(R.color.main_front_color));
			setText(str);
		}else {
			setBackgroundResource(R.drawable.round_button);
			setTextColor(mContext.getResources().getColor(R.color.white));
			setText(str);
		}
		if (anim) {
			ObjectAnimator.ofFloat(this, "alpha", 0,1).setDuration(300).start();
		}
	}
	
	/**
	 * The boolean is inverted: newText true gives the false look (round_button, white text). A
	 * null str leaves the button unchanged.
	 */
	public void setBtnText(boolean newText, boolean anim, String str) {
		if(str !=null ){
			updateUI(!newText,anim,str);
		}
	}
	
}
