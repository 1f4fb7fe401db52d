/*
 * Lets the user pick several local pictures, grouped by folder, and hands the chosen paths back to
 * the caller. On creation it reads the screen height and the pick limit, builds the views, then
 * scans the MediaStore on a worker thread into mImageFloders and mImgs. When the worker posts to
 * mHandler, the main thread hides the progress bar, builds the grid adapter, prepends an
 * all-pictures entry and creates the folder popup. Choosing a folder swaps in a new adapter but
 * carries the current selection over. The title's action button returns the selection as the
 * "image_list" result, while the count label previews it in ImageBrowserActivity.
 */
package com.ralsadex.base.ui.image.multiphotopicker;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.base.ui.image.adapter.MyAdapter;
import com.ralsadex.base.ui.image.browser.ImageBrowserActivity;
import com.ralsadex.base.ui.image.model.ImageFloder;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.ui.activities.base.TitleBaseActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MultiPhotoPickerActivity extends TitleBaseActivity implements View.OnClickListener, ListImageDirPopupWindow.OnImageDirSelected{
	/** Picture files by name, with the extension in any case, so "A.JPG" counts too. */
	private static final FilenameFilter PICTURES = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			String name = filename.toLowerCase();
			return name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg");
		}
	};

	private ProgressBar progressBar;
	private GridView mGirdView;
	private MyAdapter mAdapter;
	/**
	 * Every picture path found, folder by folder; the worker thread fills it and the main thread
	 * reads it only after mHandler's message.
	 */
	private List<String> mImgs = new ArrayList<String>();
	/**
	 * Folder entries for the popup; after data2View, index 0 is the all-pictures entry, which has
	 * no directory.
	 */
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

	private RelativeLayout mBottomLy;

	private TextView mDirName;
	private TextView mTotalCount;
	private RelativeLayout mChooseDir;
	private int mScreenHeight;
	/**
	 * Most pictures the adapter lets the user select, taken from the "can_add_image_size" extra.
	 */
	private int availableSize;

	private ListImageDirPopupWindow mListImageDirPopupWindow;
	/**
	 * Directories already seen during the scan; set to null once the scan ends.
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;
		Intent availableSizeIntent = getIntent();
		availableSize = availableSizeIntent.getIntExtra("can_add_image_size", Constants.MAX_UPLOAD_PHOTO_NUM);
		// Order matters: availableSize must be set before initView puts it in the count label, and
		// initView must run before getImages, which shows progressBar.
		initView();
		getImages();
		initEvent();
	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_image_choose;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText(getString(R.string.text_uploload_pics));
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	@Override
	protected int getRightLayout() {
		return R.layout.title_bucket_layout;
	}

	@Override
	protected void onRightContentCreated(View rightView) {
		super.onRightContentCreated(rightView);
		TextView finishBtn = (TextView) rightView.findViewById(R.id.action);
		finishBtn.setOnClickListener(this);
	}

	/**
	 * Created with the activity on the main thread, so the scan results reach the views there; the
	 * message's what value is not checked.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			data2View();
			initListDirPopupWindw();
		}
	};

	private void data2View() {
		// With no pictures no adapter is made, so onClick finishes on any tap and the folder
		// button only shows a toast.
		if(mImgs!=null && mImgs.size()!=0){
			mAdapter = new MyAdapter(getApplicationContext(), mImgs, R.layout.grid_item, availableSize, callBack);
			mGirdView.setAdapter(mAdapter);

			ImageFloder imageFloder = new ImageFloder();
			if(mImgs!=null) {
				imageFloder.setName(getString(R.string.text_all_pics));
				imageFloder.setCount(mImgs.size());
				imageFloder.setFirstImagePath(mImgs.get(0));
			}
			// The all-pictures entry sets no directory; selected() treats a null directory as
			// meaning the whole mImgs list.
			mImageFloders.add(0, imageFloder);
		}
		else{
			Toast.makeText(getApplicationContext(), getString(R.string.text_picture_scanning_empty), Toast.LENGTH_SHORT).show();
		}
	}
	private void initListDirPopupWindw() {
		// The popup spans 70% of the screen height; a 1920 px screen gives 1344.
		mListImageDirPopupWindow = new ListImageDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (mScreenHeight*0.7),
				mImageFloders,
				LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));

		mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		mListImageDirPopupWindow.setOnImageDirSelected(this);
	}

	@Override
	public void onClick(View view) {
		// Until a scan has produced pictures and an adapter, any click here just closes the
		// screen.
		if (mAdapter == null || mImgs == null || mImgs.size() == 0) {
			finish();
			return;
		}
		switch(view.getId()){
		
		case R.id.id_total_count:
			List<String> selectList = mAdapter.getSelectList();
			// An empty selection has nothing to preview, so the tap is ignored.
			if(selectList == null || selectList.size() == 0) return;
			Intent it = new Intent(this, ImageBrowserActivity.class);
			it.putExtra("image_list", (Serializable) selectList);
			startActivity(it);
			break;
		case R.id.action:
			Intent intent = new Intent();
			// Returns the selection with RESULT_OK even when it is empty.
			intent.putExtra("image_list", (Serializable) mAdapter.getSelectList());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	private void getImages() {
		// Without mounted external storage no scan starts, so mHandler never fires and the adapter
		// and popup stay null.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(this, getString(R.string.text_no_sdcard), Toast.LENGTH_SHORT).show();
			return;
		}else {
			progressBar.setVisibility(View.VISIBLE);
			scanImages();
		}
	}
	
	private void scanImages() {  
        new Thread(new Runnable() {  
        	  
            @Override  
            public void run() {  
                  
                // Rows come from the external images table, ordered by DATE_MODIFIED with no
                // direction given, so the oldest come first.
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  
                ContentResolver contentResolver = MultiPhotoPickerActivity.this.getContentResolver();  
                String thumbnailPath = null;
                // 只查询jpeg和png的图片  
                Cursor cursor = contentResolver.query(imageUri, null,  
                        MediaStore.Images.Media.MIME_TYPE + "=? or "  
                                + MediaStore.Images.Media.MIME_TYPE + "=?",  
                        new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);  
                if(cursor != null){
                	Log.e("TAG", cursor.getCount() + "");
                	
                    while (cursor.moveToNext()) {  
                        // 获取图片的路径  
                        String path = cursor.getString(cursor  
                                .getColumnIndex(MediaStore.Images.Media.DATA));  
                        Log.e("TAG", path);
                        // 拿到第一张图片的路径  
                        if (thumbnailPath == null)  
                            thumbnailPath = path;  
                        // 获取该图片的父路径名  
                        File parentFile = new File(path).getParentFile();
                        if (parentFile == null)  
                            continue;  
                        String dirPath = parentFile.getAbsolutePath();
                        //利用一个HashSet防止多次扫描同一个文件夹（不加这个判断，图片多起来还是相当恐怖的~~）  
                        if (mDirPaths.contains(dirPath)) {  
                            continue;  
                        }  
                        mDirPaths.add(dirPath);  
                        // 初始化imageFloder  
                        ImageFloder imageFloder = new ImageFloder();  
                        imageFloder.setDir(dirPath);  
                        // The first row seen from a folder, its oldest picture by the sort order,
                        // becomes that folder's cover image.
                        imageFloder.setFirstImagePath(path);  
                          
                        // The count matches file names, so it can differ from the MediaStore rows.
                        String[] picNames = parentFile.list(PICTURES);  
                        int picSize = picNames == null ? 0 : picNames.length;  
                        imageFloder.setCount(picSize);  
                        // A folder with no file names matching PICTURES gets no entry, even though
                        // MediaStore listed an image there.
                        if(picSize != 0){
                			mImageFloders.add(imageFloder);
                        }
                    }  
                    
                    // A second pass lists each kept folder from disk, so mImgs holds every
                    // matching file, not just MediaStore's rows. Folder A with 2 files and folder
                    // B with 3 files give 5 paths, with A's paths first.
                    if(mImageFloders != null){
                		for(int i=0; i<mImageFloders.size(); i++){
                			ImageFloder floder = mImageFloders.get(i);
                			if(floder != null){
                				String floderDir = floder.getDir();
                				if(floderDir != null){
                        			File dir = new File(floderDir);

                                    List<String> imgs = Arrays.asList(dir.list(PICTURES));
                                    
                                    Iterator<String> it = imgs.iterator();
            						while(it.hasNext()){
            							String name = it.next();
            							String parentPath = dir.getAbsolutePath();
            							mImgs.add(parentPath + "/" + name);
            						}
                				}
                			} 
                		}
                	}
                    // The cursor is closed only after both passes; afterwards mDirPaths is dropped
                    // and mHandler is told the lists are ready.
                    cursor.close();
                }
                  
                // 扫描完成，辅助的HashSet也就可以释放内存了  
                mDirPaths = null;  
                  
                // 通知Handler扫描图片完成  
                mHandler.sendEmptyMessage(0x110);  
  
            }  
        }).start();

    } 
	private void initView() {

		mGirdView = (GridView) findViewById(R.id.id_gridView);
		mChooseDir = (RelativeLayout) findViewById(R.id.id_choose_dir);
		mDirName = (TextView) findViewById(R.id.id_dir_name);
		mTotalCount = (TextView) findViewById(R.id.id_total_count);

		mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		mTotalCount.setOnClickListener(this);
		// Starts the counter at zero out of the limit, so with availableSize 9 the review label is
		// followed by "(0/9)".
		mTotalCount.setText(getString(R.string.text_review) + "(0/" + availableSize + ")");
	}

	private void initEvent() {

		mChooseDir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup exists only after the scan finishes, so early taps or an empty scan
				// only show a toast.
				if(mListImageDirPopupWindow == null || mImgs == null || mImgs.size() == 0){
					Toast.makeText(getApplicationContext(), getString(R.string.text_picture_scanning_empty), Toast.LENGTH_SHORT).show();
					return;
				}else {
					mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
					mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
					//设置背景颜色变暗
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					// Dims the activity window while the popup is up; the popup's dismiss listener
					// resets this.
					lp.alpha = 0.3f;
					getWindow().setAttributes(lp);
				}
			}
		});
	}

	private MyAdapter.OnClickCallBack callBack = new MyAdapter.OnClickCallBack() {
		@Override
		public void callBack(String totalCntTxt) {
			// The adapter supplies the full counter text; null leaves the label unchanged.
			if(totalCntTxt != null) mTotalCount.setText(totalCntTxt);
		}
	};
	
	@Override
	public void selected(ImageFloder floder) {
		List<String> floderImgs = new ArrayList<String>();
		if(floder == null)return;

		// With no adapter, meaning no pictures were found, the choice is ignored and the popup
		// stays open.
		if(mAdapter != null){
			String floderDir = floder.getDir();
			if(floderDir == null) {
				// The all-pictures entry reuses mImgs itself rather than a copy.
				floderImgs = mImgs;
			}
			else {
				File dir = new File(floderDir);
				// Other folders are re-read from disk at selection time, so files added or removed
				// since the scan show up.
				List<String> imgs = Arrays.asList(dir.list(PICTURES));

				Iterator<String> it = imgs.iterator();
				while(it.hasNext()){
					String name = it.next();
					String parentPath = dir.getAbsolutePath();
					floderImgs.add(parentPath + "/" + name);
				}
			}
			// The old selection is read before the adapter is replaced and then given to the new
			// one, so picks made in other folders survive the switch.
			List<String> selectList = mAdapter.getSelectList();
			mAdapter = new MyAdapter(getApplicationContext(), floderImgs, R.layout.grid_item, availableSize, callBack);
			mGirdView.setAdapter(mAdapter);

			mDirName.setText(floder.getName());
			// Dismissing triggers the listener that restores the window alpha to 1.0.
			mListImageDirPopupWindow.dismiss();
			if(selectList != null) mAdapter.setSelectList(selectList);
		}
	}
}
