/*
 * A full-screen dialog that pages through image URIs and zooms its first page out of a thumbnail
 * ImageView. The constructor copies the thumbnail's drawable into mAnimImage and builds the pager
 * and title bar in initView. initAnimData then records the thumbnail's screen bounds and waits for
 * mAnimImage's first draw to compute the scale and offsets, which runEnterAnimation animates back
 * to identity. The adapter hands out mAnimImage for the first page it creates and
 * ImageLoader-filled PhotoViews for the rest. Back dismisses the dialog; the top-right button
 * dismisses it and passes the current page's URI to the listener.
 */
package com.ralsadex.recipe.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.ralsadex.base.ui.photoview.HackyViewPager;
import com.ralsadex.base.ui.photoview.PhotoView;
import com.ralsadex.base.ui.widgets.indicators.CirclePageIndicator;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.recipe.R;

import java.util.ArrayList;

/**
 * @FileName: com.ralsadex.recipe.ui.widgets.PhotoViewDialog.java
 */
public class PhotoViewDialog extends Dialog implements View.OnClickListener{
	/**
	 * Base length of the enter animation in milliseconds, multiplied by sAnimatorScale.
	 */
	private static final int ANIM_DURATION = 500;
	
	private static final Interpolator sDecelerator = new DecelerateInterpolator();
    private static final Interpolator sAccelerator = new AccelerateInterpolator();
    
    /**
     * Multiplier on ANIM_DURATION; at 1 the enter animation runs for 500 ms.
     */
    private static float sAnimatorScale = 1;
	
	ArrayList<String> mUriStrings = new ArrayList<String>();

	int thumbnailTop;
    int thumbnailLeft;
    int thumbnailWidth;
    int thumbnailHeight;
    int mOriginalOrientation;

    int mLeftDelta;
    int mTopDelta;
    
    float mScaleX, mScaleY;
    
    /**
     * One view both shows the thumbnail's image as a pager page and carries the enter animation.
     */
    PhotoView mAnimImage;
    
    CirclePageIndicator mIndicator;
    
    public interface OnTopRightClickListener{
    	public void onTopRightClick(String photoUri);
    }
    
    private OnTopRightClickListener mClickListener;
    
    private Context mContext = null;
    
    HackyViewPager mViewPager;
    
	public PhotoViewDialog(
			Context context,
			ArrayList<String> uriStrings,
			ImageView animView,
			OnTopRightClickListener clickListener
			) {
		super(context,R.style.PhotoViewDialog);
		mContext = context;
		mClickListener = clickListener;
		mUriStrings = uriStrings;
		setCanceledOnTouchOutside(true);
		
		mAnimImage = new PhotoView(mContext);
		// Reusing the thumbnail's drawable lets the first page show an image at once, with no load
		// to wait for.
		mAnimImage.setImageDrawable(animView.getDrawable());
		
		initView();
		initAnimData(animView);
	}
    
	private void initView() {
		setContentView(R.layout.activity_photoviewer);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		
		// A null list becomes empty, so getCount returns 0 instead of throwing.
		if (mUriStrings == null) {
			mUriStrings = new ArrayList<String>();
		}
		// A single image needs no page indicator.
		if (mUriStrings.size() <= 1) {
			mIndicator.setVisibility(View.GONE);
		}
		
		mViewPager = (HackyViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new SamplePagerAdapter());
		mIndicator.setViewPager(mViewPager);
        
        findViewById(R.id.title_back).setOnClickListener(this);
        // A GONE view gets no clicks, so the stub_right_title branch in onClick only runs when a
        // listener exists.
        if (mClickListener == null) {
        	findViewById(R.id.stub_right_title).setVisibility(View.GONE);
		}
        findViewById(R.id.stub_right_title).setOnClickListener(this);
	}
    
	private void initAnimData(View iv) {
    	int[] screenLocation = new int[2];
        iv.getLocationOnScreen(screenLocation);
        thumbnailTop = screenLocation[1];
        thumbnailLeft = screenLocation[0];
        thumbnailWidth = iv.getWidth();
        thumbnailHeight = iv.getHeight();

        // Saved so runExitAnimation can tell whether the screen was rotated while the dialog was
        // open.
        mOriginalOrientation = mContext.getResources().getConfiguration().orientation;

        final ViewTreeObserver observer = mAnimImage.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removing the listener at once makes the measuring and the animation run on the
                // first draw pass only.
                mAnimImage.getViewTreeObserver().removeOnPreDrawListener(this);

                // Figure out where the thumbnail and full size versions are, relative
                // to the screen and each other
                int[] screenLocation = new int[2];
                mAnimImage.getLocationOnScreen(screenLocation);
                final float fullWidth = mAnimImage.getWidth();
				final float fullHeight = mAnimImage.getHeight();

                // Scale factors to make the large version the same size as the thumbnail
                mScaleX = (float) thumbnailWidth / mAnimImage.getWidth();
                mScaleY = (float) thumbnailHeight / mAnimImage.getHeight();

                // Offsets that move the scaled-down image onto the thumbnail's position
                mLeftDelta = (int) (thumbnailLeft -
                        (screenLocation[0] + fullWidth/2) + mScaleX * fullWidth/2);
                mTopDelta = (int) (thumbnailTop -
                		(screenLocation[1] + fullHeight/2) + mScaleY * fullHeight/2);

                // Run animation to restore standin downloaded image to its natural size
                runEnterAnimation();

                // Returning true lets this frame draw with the animation already started.
                return true;
            }
        });
	}
	
	class SamplePagerAdapter extends PagerAdapter {

		boolean first = true;
        @Override
        public int getCount() {
            return mUriStrings.size();
        }

		@Override
        public View instantiateItem(ViewGroup container, int position) {
        	View photoView;
        	// The first page the pager asks for, whatever its position, gets mAnimImage. Every
        	// later page gets a new PhotoView that ImageLoader fills from the URI at that
        	// position.
        	if (first) {
        		first = false;
        		photoView = mAnimImage;
				container.addView(photoView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			}else {
				photoView = new PhotoView(container.getContext());
				ImageLoader.getInstance().displayImage(mUriStrings.get(position), (PhotoView) photoView);
				container.addView(photoView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			}
        	
            return photoView;
        }

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			System.out.println("destroyItem:"+position);
			container.removeView((View) object);
		}

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as its key
            // object.
            return view == object;
        }

    }
	
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stub_right_title:
			// The dialog is dismissed first; the listener then gets the URI of the page that was
			// showing.
			this.dismiss();
			mClickListener.onTopRightClick(mUriStrings.get(mViewPager.getCurrentItem()));
			break;
		case R.id.title_back:
			this.dismiss();
			break;
		}
	}
	
	/**
	 * The enter animation scales and moves the picture in from its previous
	 * thumbnail size/location.
	 */
	public void runEnterAnimation() {
		// With sAnimatorScale 1 this is 500 ms.
		final long duration = (long) (ANIM_DURATION * sAnimatorScale);

            // Four animators with the same duration and decelerating curve run together, taking
            // scale from the thumbnail ratio to 1 and translation from the computed deltas to 0.
            ObjectAnimator anim;
            anim = ObjectAnimator.ofFloat(mAnimImage, "scaleX", mScaleX,
            		1f);
            anim.setInterpolator(sDecelerator);
            anim.setDuration(duration).start();
            anim = ObjectAnimator.ofFloat(mAnimImage, "scaleY", mScaleY
            		,1f);
            anim.setInterpolator(sDecelerator);
            anim.setDuration(duration).start();
            anim = ObjectAnimator.ofFloat(mAnimImage, "translationX", mLeftDelta, 0);
            anim.setInterpolator(sDecelerator);
            anim.setDuration(duration).start();
            anim = ObjectAnimator.ofFloat(mAnimImage, "translationY", mTopDelta, 0);
            anim.setInterpolator(sDecelerator);
            anim.setDuration(duration).start();
	}
	
	/**
	 * Prepares the exit: if the orientation has changed, the pivot is moved to
	 * the image center and the offsets are reset.
	 */
	public void runExitAnimation(final Runnable endAction) {
		// After a rotation the saved thumbnail offsets no longer describe the screen, so the image
		// is pivoted on its centre and not moved.
		if (mContext.getResources().getConfiguration().orientation != mOriginalOrientation) {
            // Not in the original orientation: pivot on the center, no offset
        	mAnimImage.setPivotX(mAnimImage.getWidth() / 2.0F);
        	mAnimImage.setPivotY(mAnimImage.getHeight() / 2.0F);
            mLeftDelta = 0;
            mTopDelta = 0;
        }

    }
}
