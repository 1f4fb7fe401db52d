/*
 * A rounded image that serves as a picture-picking slot. Until an image is chosen, it shows an
 * upload icon with a grey hint line drawn near its bottom edge. mUri holds the chosen image's path
 * or URL; isShow and getImageUri read it, and onDraw paints the hint only while isShow is false. A
 * press turns the border grey, and lifting or cancelling turns it back to white.
 */
package com.ralsadex.recipe.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.base.utils.FileUtils;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.common.widget.RoundedImageView;
import com.ralsadex.recipe.R;

/**
 * @FileName:com.ralsadex.recipe.ui.widgets.RoundTextImage.java 
 *
 * @Desc:
 * 带文字的圆形图片
 */
public class RoundTextImage extends RoundedImageView{

    /**
     * Pixel values filled in by init from dp and sp sizes.
     */
    int paddingBottom=0;
    int textSize;
    String defaultTxt = "";
    String mUri;
	
	 public RoundTextImage(Context context) {
        super(context);
        // mContext is set before init because setImageUri(Uri) later casts it to an Activity.
        mContext=context;
        init();
    }
    public RoundTextImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        init();
    }

    public RoundTextImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
        init();
    }
    
    private static final int BORDER_COLOR = Color.parseColor("#d0d0d0");
    
    Context mContext ;
    private void init() {
    	// Converts an 8 dp bottom gap and 12 sp text to device pixels, so the hint keeps the same
    	// look at any screen density.
    	paddingBottom =AndroidUtil.dip2px(getContext(), 8);
    	defaultTxt =getContext().getResources().getString(R.string.choose_pic);
    	textSize =AndroidUtil.sp2px(getContext(), 12);
    	
    	// The placeholder icon is set through the superclass; setImageUri replaces it once a real
    	// image is chosen.
    	super.setImageResource(R.drawable.ic_shangchuantupian);
    	this.setCornerRadius(10);
    	this.setBorderWidth(1);
    	this.setBorderColor(Color.parseColor("#ffffff"));
    }
    
    /**
     * 获取图片地址
     * @return
     */
    public String getImageUri(){
    	// Callers get an empty string rather than null when no image has been chosen.
    	return mUri ==null?"":mUri;
    }
    
    /**
     * 是否已存在图片
     * @return
     */
    public boolean isShow(){
    	// True only when mUri is non-null and non-empty; this alone controls whether onDraw paints
    	// the hint.
    	return mUri ==null?false:!TextUtils.isEmpty(mUri.toString());
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isShow()) {
			Paint paint = new Paint();
			paint.setTextSize(textSize);
			paint.setColor(Color.parseColor("#96A0AA"));
			int textX = 0;
			// The text is centred horizontally: on a 200 px wide view with text 60 px wide, x =
			// (200-60)/2 = 70. The baseline sits paddingBottom above the bottom edge.
			textX = (int) ((this.getWidth() - paint.measureText(defaultTxt)) / 2);
			canvas.drawText(defaultTxt, textX, this.getHeight() - paddingBottom, paint);
		}
	}
	 
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBorderColor(BORDER_COLOR);
			break;
		case MotionEvent.ACTION_UP:
			setBorderColor(Color.parseColor("#ffffff"));
			break;
		case MotionEvent.ACTION_CANCEL:
			setBorderColor(Color.parseColor("#ffffff"));
			break;
		case MotionEvent.ACTION_OUTSIDE:
			setBorderColor(Color.parseColor("#ffffff"));
		}
		// The event is always passed on, so the border change is only visual and clicks still
		// work.
		return super.dispatchTouchEvent(event);
	}
	
	public void setImageUri(Uri uri,String url) {
		// The url argument is stored as mUri while uri is what gets displayed. uri must be
		// non-null because its toString is called.
		mUri = url;
		if (!TextUtils.isEmpty(uri.toString())) {
			ImageLoader.getInstance().displayImage(uri.toString(),this);
		}
	}
	
	public void setImageUri(Uri uri) {
		// mContext must be an Activity or this cast throws. The resolved absolute path becomes
		// mUri.
		mUri = FileUtils.getAbsoluteImagePath((Activity) mContext, uri);
		if (!TextUtils.isEmpty(uri.toString())) {
			ImageLoader.getInstance().displayImage(uri.toString(),this);
		}
	}
	
}
