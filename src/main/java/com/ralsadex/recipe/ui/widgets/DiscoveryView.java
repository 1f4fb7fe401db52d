/*
 * Grid of up to six images in two rows whose clicks open either a video player or a full-screen
 * image browser. setImages takes thumbnail urls and decides which slots show an image and which
 * are blanked. setOriginalImages supplies the full urls used for a lone image and passed to the
 * browser. setType and setId decide what a click opens, and clearCatch resets the urls and puts a
 * placeholder in every slot.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsadex.base.ui.image.browser.ImageBrowserActivity;
import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.ui.activities.video.VideoViewPlayingActivity;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.Arrays;

public class DiscoveryView extends LinearLayout implements View.OnClickListener {

	private AsyncImageView imageOne;
	private AsyncImageView imageTwo;
	private AsyncImageView imageThree;
	private AsyncImageView imageFour;
	private AsyncImageView imageFive;
	private AsyncImageView imageSex;
	/**
	 * Full-size urls from setOriginalImages; clicks open the browser only when this array is
	 * non-empty.
	 */
	private String[] urls;
	/**
	 * Thumbnail urls from setImages, never more than six.
	 */
	private String[] thumbUrls;
	private LinearLayout lineOne;
	private LinearLayout lineTwo;
	private int id;
	private int type;

	public DiscoveryView(Context context) {
		this(context, null);
	}

	public DiscoveryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_discovery, this,
				true);

		imageOne = (AsyncImageView) findViewById(R.id.discovery_img_one);
		imageOne.setOnClickListener(this);
		imageTwo = (AsyncImageView) findViewById(R.id.discovery_img_two);
		imageTwo.setOnClickListener(this);
		imageThree = (AsyncImageView) findViewById(R.id.discovery_img_three);
		imageThree.setOnClickListener(this);
		imageFour = (AsyncImageView) findViewById(R.id.discovery_img_four);
		imageFour.setOnClickListener(this);
		imageFive = (AsyncImageView) findViewById(R.id.discovery_img_five);
		imageFive.setOnClickListener(this);
		imageSex = (AsyncImageView) findViewById(R.id.discovery_img_sex);
		imageSex.setOnClickListener(this);
		lineOne = (LinearLayout) findViewById(R.id.line_one);
		lineTwo = (LinearLayout) findViewById(R.id.line_two);
	}
	
	public void setOriginalImages(String[] urls){
	    this.urls = urls.clone();
	}

	public void setImages(String[] images) {
        // Null or empty input clears the thumbnails but leaves the slots showing whatever they
        // showed before.
        if (images == null || images.length == 0) {
            thumbUrls = null;
            return;
        }
        // Only the first six are kept; for example, nine urls fill all six slots with the first
        // six.
        if (images.length > 6) {
            thumbUrls = new String[] { images[0], images[1], images[2],
                    images[3], images[4], images[5] };
        } else {
            thumbUrls = images.clone();
        }
		// The first row gets AndroidUtil.dip2px of 200 for a lone image and of 100 otherwise, so
		// it is twice as tall for one image.
		LayoutParams params = (LayoutParams) lineOne.getLayoutParams();
		if (thumbUrls.length == 1) {
			params.height = AndroidUtil.dip2px(getContext(), 200f);
			lineOne.setLayoutParams(params);
		} else {
			params.height = AndroidUtil.dip2px(getContext(), 100f);
			lineOne.setLayoutParams(params);
		}
		switch (thumbUrls.length) {
        case 1:
			imageOne.setVisibility(View.VISIBLE);
            // A lone image uses the full url when one is known and otherwise the thumbnail.
            if(urls!=null  && urls.length != 0){
                imageOne.displayImage(urls[0]);
            }else{
                imageOne.displayImage(thumbUrls[0]);
            }
			imageTwo.setVisibility(View.GONE);
			imageThree.setVisibility(View.GONE);
			lineTwo.setVisibility(View.GONE);
			break;
        case 2:
			imageOne.setVisibility(View.VISIBLE);
			imageOne.displayImage(thumbUrls[0]);
			imageTwo.setVisibility(View.VISIBLE);
			imageTwo.displayImage(thumbUrls[1]);
			imageThree.setVisibility(View.VISIBLE);
			// With two images, the third slot stays visible with no drawable, and the second row
			// is hidden.
			imageThree.setImageDrawable(null);
			lineTwo.setVisibility(View.GONE);
			break;
        case 3:
			imageOne.setVisibility(View.VISIBLE);
			imageOne.displayImage(thumbUrls[0]);
			imageTwo.setVisibility(View.VISIBLE);
			imageTwo.displayImage(thumbUrls[1]);
			imageThree.setVisibility(View.VISIBLE);
			imageThree.displayImage(thumbUrls[2]);
			lineTwo.setVisibility(View.GONE);
			break;
        // Four images go two per row: thumbnails 0 and 1 fill the first two slots, and 2 and 3
        // fill the fourth and fifth. The third and sixth slots are emptied.
        case 4:
			lineTwo.setVisibility(View.VISIBLE);
			imageOne.setVisibility(View.VISIBLE);
			imageOne.displayImage(thumbUrls[0]);
			imageTwo.setVisibility(View.VISIBLE);
			imageTwo.displayImage(thumbUrls[1]);
			imageThree.setVisibility(View.VISIBLE);
			imageThree.setImageDrawable(null);
			imageFour.setVisibility(View.VISIBLE);
			imageFour.displayImage(thumbUrls[2]);
			imageFive.setVisibility(View.VISIBLE);
			imageFive.displayImage(thumbUrls[3]);
			imageSex.setImageDrawable(null);
			break;
		case 5:
			lineTwo.setVisibility(View.VISIBLE);
			imageOne.setVisibility(View.VISIBLE);
			imageOne.displayImage(thumbUrls[0]);
			imageTwo.setVisibility(View.VISIBLE);
			imageTwo.displayImage(thumbUrls[1]);
			imageThree.setVisibility(View.VISIBLE);
			imageThree.displayImage(thumbUrls[2]);
			imageFour.setVisibility(View.VISIBLE);
			imageFour.displayImage(thumbUrls[3]);
			imageFive.setVisibility(View.VISIBLE);
			imageFive.displayImage(thumbUrls[4]);
			imageSex.setImageDrawable(null);
			break;
		case 6:
			lineTwo.setVisibility(View.VISIBLE);
			imageOne.setVisibility(View.VISIBLE);
			imageOne.displayImage(thumbUrls[0]);
			imageTwo.setVisibility(View.VISIBLE);
			imageTwo.displayImage(thumbUrls[1]);
			imageThree.setVisibility(View.VISIBLE);
			imageThree.displayImage(thumbUrls[2]);
			imageFour.setVisibility(View.VISIBLE);
			imageFour.displayImage(thumbUrls[3]);
			imageFive.setVisibility(View.VISIBLE);
			imageFive.displayImage(thumbUrls[4]);
			imageSex.setVisibility(View.VISIBLE);
			imageSex.displayImage(thumbUrls[5]);
			break;
		default:
			break;
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Overrides View.setId without calling super. The number is stored only for the video extra,
	 * and the view's own id does not change.
	 */
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void onClick(View v) {
		// UIHelper.isFastDoubleClick filters out rapid repeat taps.
		if(!UIHelper.isFastDoubleClick()) {
			// Type 3 opens the video player and sends id as the string extra "video_id"; any other
			// type goes to the image browser.
			if (type == 3) {
				Intent intent = new Intent(getContext(),
						VideoViewPlayingActivity.class);
				intent.putExtra("video_id", String.valueOf(id));
				getContext().startActivity(intent);
			} else {
				// Each image's tag must be a number in text form. UIHelper.startImageActivity
				// receives that position together with the full url list.
				int position = Integer.parseInt(v.getTag().toString());
                if(urls==null || urls.length == 0){
                    return ;
                }
				// With 2 or 4 urls, tag 2 (the cleared slot) is ignored. With 4 urls, tags 3 and 4
				// map to positions 2 and 3; for example, the fourth slot opens the third url.
				if((urls.length > position || (urls.length == 4 && position == 4))&&!((urls.length==2||urls.length==4)&&position==2)){
				    if(urls.length == 4 && position >= 3){
				        position = position - 1;
				    }
					UIHelper.startImageActivity(getContext(),
							ImageBrowserActivity.class, position, Arrays.asList(urls));
				}
			}
		}
	}
	/**
	 * Clears both url arrays and puts the court_four drawable in all six slots. Visibilities stay
	 * as they were until the next setImages call.
	 */
	public void clearCatch(){
	    urls = null;
	    thumbUrls = null;
	    imageOne.setImageDrawable(getResources().getDrawable(R.drawable.court_four));
	    imageTwo.setImageDrawable(getResources().getDrawable(R.drawable.court_four));
	    imageThree.setImageDrawable(getResources().getDrawable(R.drawable.court_four));
	    imageFour.setImageDrawable(getResources().getDrawable(R.drawable.court_four));
	    imageFive.setImageDrawable(getResources().getDrawable(R.drawable.court_four));
	    imageSex.setImageDrawable(getResources().getDrawable(R.drawable.court_four));
	}
}
