/*
 * Loads an image from a content URI, downsamples it against the screen size, rotates or mirrors
 * it, and shows it in a crop view. The cropped result is then saved as the account's head image.
 * launchFrom packs the extras: the URI, the MediaStore orientation, a ratio of 1, a temp file and
 * a 288dp crop width. onContentCreate starts a worker thread that reads EXIF data from the file to
 * override the rotation, then decodes the bitmap through initBitmap. The worker posts a message so
 * the handler sets the drawable on the main thread, or cancels when decoding failed. The crop
 * button saves the crop and returns its path with RESULT_OK.
 */
package com.ralsadex.recipe.ui.activities.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.DeviceManager;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.ui.activities.base.TitleBaseActivity;
import com.ralsadex.recipe.ui.widgets.CropImageView;

import java.io.File;
import java.io.InputStream;

public class CropImageUIActivity extends TitleBaseActivity {

	public static final int INIT_BITMAP_FINISH = 0;
	public static final boolean NEED_REVERSE = false;
	public Bitmap mBitmap;
	public static final String TAG = "CropImageUI";
	Context mContext = this;
	private float mRatioX2Y = 1;
	private Uri mOriginImageUri;
	private CropImageView mImageView;
	private int mRotateDegree = 0;
	private boolean mNeedReverse = NEED_REVERSE;
	/**
	 * Ratio of image pixels to screen pixels above which getOptions adds extra downsampling.
	 */
	public static final int PIXEL_LIMIT = 4;
	private int mCropRectWidth;
	private int mCropRectHeight;
	private File mOriginFile;

	/**
	 * 静态方法启动Activity
	 * 
	 * @param activity
	 * @param uri
	 */
	public static void launchFrom(Activity activity, Uri uri) {
		// The 288dp width becomes the crop rectangle width in pixels, and ratio 1.0 makes the
		// rectangle square.
		Intent intent = new Intent(activity, CropImageUIActivity.class);
		intent.putExtra("uri", uri);
		intent.putExtra("rotateDegree", getOrientation(activity, uri));
		intent.putExtra("ratioX2Y", 1.0f);
		UserPicUtils utils = new UserPicUtils(activity);
		intent.putExtra("file", utils.getTempFile(activity));
		intent.putExtra("width", DeviceManager.dip2px(activity, 288.0f));
		activity.startActivityForResult(intent, UserPicUtils.REQUEST_CODE_CROP_IMAGE);
	}
	/**
	 * Same extras as the Activity variant, but the result is delivered to the fragment's
	 * onActivityResult.
	 */
	public static void launchFrom(Fragment fragment, Uri uri) {
		Intent intent = new Intent(fragment.getActivity(), CropImageUIActivity.class);
		intent.putExtra("uri", uri);
		intent.putExtra("rotateDegree", getOrientation(fragment.getActivity(), uri));
		intent.putExtra("ratioX2Y", 1.0f);
		UserPicUtils utils = new UserPicUtils(fragment.getActivity());
		intent.putExtra("file", utils.getTempFile(fragment.getActivity()));
		intent.putExtra("width", DeviceManager.dip2px(fragment.getActivity(), 288.0f));
		fragment.startActivityForResult(intent, UserPicUtils.REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Only the three rotate cases and horizontal flip change state; any other tag, or a read
	 * error, keeps the rotation passed in the intent.
	 */
	private void initRotationDegree() {

		try {
			ExifInterface exifInterface = new ExifInterface(
					mOriginFile.getAbsolutePath());
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			NLog.i(TAG, "exifInterface orientation = %d\t", orientation);

			switch (orientation) {
			default:
				break;

			case ExifInterface.ORIENTATION_ROTATE_90: {
				mRotateDegree = 90;
				break;
			}

			case ExifInterface.ORIENTATION_ROTATE_180: {
				mRotateDegree = 180;
				break;
			}

			case ExifInterface.ORIENTATION_ROTATE_270: {
				mRotateDegree = 270;
				break;
			}

			// Mirroring has effect only when the rotation is 0, because rotateOrReverse applies
			// either the rotation or the mirror, never both.
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: {
				mNeedReverse = !NEED_REVERSE;
				break;
			}
			}
		} catch (Exception e) {
			NLog.printStackTrace(e);
		}
	}

	private Bitmap initBitmap() {

		Bitmap bmp = null;
		try {
			// Rotated images decode at twice the sample size, since rotation creates a second full
			// bitmap.
			if (mRotateDegree == 0) {
				bmp = decodeStream(mOriginImageUri, getOptions(1));
			} else {
				bmp = decodeStream(mOriginImageUri, getOptions(2));
			}

			NLog.v(TAG, "origin Bitmap width = %d, height = %d", bmp.getWidth(),
					bmp.getHeight());
			return rotateOrReverse(bmp, mRotateDegree, mNeedReverse);

		} catch (OutOfMemoryError ee) {
			NLog.printStackTrace(new Exception(ee));
			try {
				bmp = decodeStream(mOriginImageUri, getOptions(2));
				return rotateOrReverse(bmp, mRotateDegree, mNeedReverse);
			} catch (OutOfMemoryError e) {
				NLog.printStackTrace(new Exception(ee));
				finish();
			} catch (Throwable th) {
				finish();
			}
		} catch (Throwable t) {

			NLog.printStackTrace(new Exception(t));
		}
		return null;

	}

	private BitmapFactory.Options getOptions(int sampleSize) {
		// A bounds-only pass reads the image size without allocating pixels, and errors from that
		// pass are ignored.
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		final BitmapFactory.Options optionsCompute = new BitmapFactory.Options();
		optionsCompute.inJustDecodeBounds = true;
		try {
			decodeStream(mOriginImageUri, optionsCompute);
		} catch (Throwable e) {
		}

		// t is image pixels over screen pixels, for example 8000x6000 on 1080x1920 gives about
		// 23.15; 23.15/4 = 5.79, sqrt is 2.41, so sampleSize 1 yields inSampleSize 2.
		float t = 1.0f * optionsCompute.outWidth * optionsCompute.outHeight
				/ AndroidUtil.getWindowWith(this)
				/ AndroidUtil.getWindowHeight(this);

		if (t > PIXEL_LIMIT) {

			NLog.i(TAG, " t = %f", t);
			opt.inSampleSize = (int) (Math.sqrt(t / PIXEL_LIMIT) * sampleSize);
		} else {
			opt.inSampleSize = sampleSize;
		}
		NLog.i(TAG, " opt.inSampleSize = %d", opt.inSampleSize);
		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inDither = false;
		opt.inInputShareable = true;

		return opt;

	}

	private Bitmap decodeStream(Uri uri, BitmapFactory.Options opt)
			throws Throwable {
		// Each call opens a new stream, so the bounds pass and the real decode both read from the
		// start of the content.
		InputStream is = this.getContentResolver().openInputStream(uri);
		Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
		if (is != null)
			is.close();
		return bm;
	}

	/**
	 * Rotates around the centre with filtering, or mirrors when degrees is 0; when a new bitmap is
	 * produced the input is recycled, so callers must use only the return value. An out-of-memory
	 * error returns the unchanged input.
	 */
	public static Bitmap rotateOrReverse(Bitmap b, int degrees,
			boolean needReverse) {
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) b.getWidth() / 2,
					(float) b.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), m, true);
				if (b != b2) {
					b.recycle();
					b = b2;
				}
			} catch (OutOfMemoryError ex) {
			}
		} else {
			if (needReverse && b != null) {
				Matrix m = new Matrix();
				m.postScale(-1, 1); // 镜像水平翻转
				try {
					Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
							b.getHeight(), m, true);
					if (b != b2) {
						b.recycle();
						b = b2;
					}
				} catch (OutOfMemoryError ex) {
				}
			}
		}
		return b;
	}

	@Override
	protected void initTitle() {
		enableBack(true);
		setTitleText(R.string.photo);
		setTitleIcon(R.drawable.btn_back_selector);
	}

	@Override
	protected int getRightLayout() {
		return R.layout.title_right_crop;
	}

	@Override
	protected void onRightContentCreated(View rightView) {
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				crop();
			}
		});
	}

	/**
	 * A null crop does nothing, and a failed save shows a toast and stays open. On success the
	 * path is returned in the "imagePath" extra.
	 */
	private void crop() {
		Bitmap bmp = mImageView.getCropImage();
		if (bmp != null) {
			String path = AccountManager.getInstance().getHeadImagePath(this);
			if(!UserHeadImageProcess.saveImage(bmp, path)){
				//处理错误
				Toast.makeText(this, R.string.photo_save_fail, 2000).show();
			}else{
				Intent intent = new Intent(this, UserCenterActivity.class);
				intent.putExtra("imagePath", path);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {

		mOriginImageUri = getIntent().getParcelableExtra("uri");
		// A ratio of 0 is replaced by 1 to avoid division by zero: width 864 with ratio 1 gives
		// height 864, and ratio 1.5 gives 576.
		mRatioX2Y = getIntent().getFloatExtra("ratioX2Y", 1.0f);
		if (mRatioX2Y == 0) {
			mRatioX2Y = 1.0f;
		}
		mRotateDegree = getIntent().getIntExtra("rotateDegree", 0);
		mImageView = (CropImageView) findViewById(R.id.cropImg);
		// When no file extra is passed, EXIF reading is skipped and the intent's rotation is used.
		mOriginFile = (File) getIntent().getSerializableExtra("file");
		mCropRectWidth = getIntent().getIntExtra("width",
				DeviceManager.getScreenWidth(this));
		mCropRectHeight = (int) (mCropRectWidth / mRatioX2Y);

		if (mOriginImageUri != null) {
			// Decoding runs off the main thread; the bitmap is handed back through mBitmap and the
			// handler message.
			new Thread() {

				@Override
				public void run() {
					if (mOriginFile != null)
						initRotationDegree();
					mBitmap = initBitmap();
					mHandler.sendEmptyMessage(INIT_BITMAP_FINISH);
				}

			}.start();
		} else {
			// Without a source URI there is nothing to crop, so the activity closes at once.
			finish();
		}

	}

	/**
	 * Created with the activity on the main thread, so handleMessage can touch the crop view.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_BITMAP_FINISH:
				if (mBitmap != null) {
					Drawable d = new BitmapDrawable(getResources(), mBitmap);
					mImageView.setDrawable(d, mCropRectWidth, mCropRectHeight);
				} else {

					setResult(RESULT_CANCELED);
					finish();
				}
				break;
			}

		}

	};

	@Override
	protected int getContentLayout() {
		return R.layout.activity_crop_image;
	}

	/**
	 * Reads the MediaStore ORIENTATION column for the URI. An empty cursor returns 0; any
	 * exception, such as a URI without that column, is logged and also yields 0.
	 */
	public static int getOrientation(Context context, Uri photoUri) {
		/* query the MediaStore for the image file's orientation */
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(photoUri,
					new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
					null, null, null);
			if (cursor.getCount() <= 0) {
				return 0;
			}

			cursor.moveToFirst();
			return cursor.getInt(0);
		} catch (Exception e) {
			NLog.printStackTrace(e);
		} finally {

			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return 0;
	}

}
