/*
 * Adds delete and a hand-back to the inherited browser. deleteCurrent edits mImageList and
 * refreshes the pager. back, reached from the back key and the title's left button, sends the list
 * on only when something was deleted.
 */
package com.ralsadex.base.ui.image.browser;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.ui.activities.upload.PhotographActivity;

import java.util.ArrayList;

/**
 * The photo post's picture browser, with the title bar's right button deleting the picture shown.
 * When pictures were deleted, leaving hands the remaining list back to PhotographActivity through
 * onNewIntent: "image_list" with the pictures left and "image_delete" set, so the list replaces
 * the old one.
 */
public class EditImageBrowserActivity extends ImageBrowserActivity {

	private boolean mDeleted = false;

	@Override
	protected void onTitleContentCreated(View titleView) {
		super.onTitleContentCreated(titleView);
		View deleteBtn = titleView.findViewById(R.id.title_right);
		deleteBtn.setVisibility(View.VISIBLE);
		deleteBtn.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is taken over so that deletions are handed back rather than lost to a plain finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left:
				back();
				break;
			case R.id.title_right:
				deleteCurrent();
				break;
			default:
				break;
		}
	}

	/**
	 * Removes the picture shown; deleting the last one leaves at once.
	 */
	private void deleteCurrent() {
		int position = mViewPager.getCurrentItem();
		if (position >= mImageList.size()) {
			return;
		}
		mImageList.remove(position);
		mDeleted = true;
		if (mImageList.isEmpty()) {
			back();
			return;
		}
		// The pager keeps its index where it can, and deleting the last page moves it back one;
		// for example, index 2 of 3 becomes index 1 and shows "2/2".
		mPagerAdapter.notifyDataSetChanged();
		publishPosition(mViewPager.getCurrentItem());
	}

	private void back() {
		if (mDeleted) {
			Intent intent = new Intent(this, PhotographActivity.class);
			// With these flags the existing PhotographActivity comes to the front and gets the
			// intent in onNewIntent, instead of a new one being created.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Copied into an ArrayList because putExtra needs a Serializable value.
			intent.putExtra("image_list", new ArrayList<String>(mImageList));
			intent.putExtra("image_delete", 1);
			startActivity(intent);
		}
		finish();
	}
}
