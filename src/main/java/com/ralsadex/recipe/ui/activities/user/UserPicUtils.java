/*
 * Gets a photo or video for the user's profile or a post by starting the camera, the gallery, the
 * multi-photo picker or the video recorder, and also makes video thumbnails. Each constructor sets
 * a static temp file, and the camera and recorder write their output there. That file is shared by
 * every instance, so the newest instance decides where the next capture lands. The popup from
 * showFetchIconWays sends the user to one of the switchTo methods. All launches go through the
 * private startActivityForResult, so the result arrives at the fragment when one was given and at
 * the activity otherwise. The callers match results by the request codes below.
 */
package com.ralsadex.recipe.ui.activities.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralsadex.base.ui.image.multiphotopicker.MultiPhotoPickerActivity;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.app.ACContext;
import com.ralsadex.recipe.app.DirType;
import com.ralsadex.recipe.ui.widgets.popupwindow.SelectPicPopupWindow;
import com.ralsadex.recipe.utils.UIHelper;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class UserPicUtils {

    private static final String TAG = UserPicUtils.class.getSimpleName();

    public static final int HEAD_WITCH = 288;
    public static final int HEAD_HEIGHT = 288;

    /**
     * The request codes are distinct values, so a caller's onActivityResult can tell which launch
     * a result belongs to.
     */
    public static final int REQ_CODE_LOGIN = 1;
    public static final int REQ_CODE_CAMERA = 2;
    public static final int REQ_CODE_PIC = 3;
    public static final int REQUEST_CODE_CROP_IMAGE = 5;
    public static final int REQ_CODE_MULTI_PIC = 13;
    public static final int REQ_VERIFY_RESULT = 4;
    public static final int REQ_CODE_VIDEO = 6;
    public static final int REQ_RECORD_VIDEO = 7;

    /**
     * Output target handed to the camera or recorder when external storage is not mounted, in
     * place of a file Uri.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.ralsadex.recipe/");

    private static final String TEMP_PHOTO_FILE_NAME = "temp";

    /**
     * Threshold in MB for notEnoughMemory: with less free space than this, the gallery and video
     * launches show a toast and start nothing.
     */
    public static final int MinMemory = 40;

    // 弹出窗体
    SelectPicPopupWindow mPopupWindow;

    private Activity mActivity;
    /**
     * 临时文件的后缀名
     */
    private final String mSuffix;

    private Fragment fragment = null;

    /**
     * Static, so it outlives the instance that set it; callers read it back with getTempFile() or
     * getmFileTemp() once the capture result arrives.
     */
    private static File mFileTemp;

    public static synchronized File getmFileTemp() {
        return mFileTemp;
    }

    public static synchronized void setmFileTemp(File mFileTemp) {
        UserPicUtils.mFileTemp = mFileTemp;
    }

    /**
     * mSuffix must be assigned before getTempFile runs, because the file name is built from it.
     */
    public UserPicUtils(Activity context, String suffix) {
        mActivity = context;
        mSuffix = suffix;
        setmFileTemp(getTempFile(context));
    }

    public UserPicUtils(Activity context) {
        this(context, ".tmp");
    }

    /**
     * The fragment is stored only after the delegated constructor has run, so from then on
     * launches go through the fragment. The fragment must already be attached, because its
     * activity is kept for later toasts, strings and intents.
     */
    public UserPicUtils(Fragment fragment) {
        this(fragment.getActivity(), ".tmp");
        this.fragment = fragment;
    }

    /**
     * The name is built from the current time down to the millisecond field, so instances created
     * at different moments get different temp names.
     */
    public String getTempFileName() {
        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SS");
        return df.format(new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Puts the file in the app's image directory when external storage is mounted, and in the
     * internal files directory otherwise. The name is "temp", then the timestamp, then ".", then
     * the suffix. This only builds a File object; nothing is created on disk here.
     */
    public File getTempFile(Context context) {
        File tempFile = null;
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            String imageDir = ACContext.getDirectoryPath(DirType.image);
            tempFile = new File(imageDir + File.separator
                    + TEMP_PHOTO_FILE_NAME + getTempFileName()+"." + mSuffix);
        } else {
            tempFile = new File(context.getFilesDir(), TEMP_PHOTO_FILE_NAME + getTempFileName()+"." + mSuffix);
        }
        return tempFile;
    }

    public static File getTempFile() {
		return mFileTemp;
    }

    /**
     * 显示popupwindow,点击显示按钮的时候
     *
     * @param view
     */
    public void showFetchIconWays(View view){

        // 弹出自定义的菜单布局
        mPopupWindow = new SelectPicPopupWindow(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second tap that comes too quickly, so two apps cannot be launched from
                // one gesture.
                if(UIHelper.isFastDoubleClick()){
                    return;
                }
                try {
                    switch (v.getId()) {
                        case R.id.btn_take_photo:
                            switchToCameraApp();
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                            break;
                        case R.id.btn_pick_photo:
                            switchToPicApp();
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mPopupWindow.setFirstText(mActivity.getString(R.string.take_picture));
        mPopupWindow.setSecondText(mActivity.getString(R.string.select_from_album));
        mPopupWindow.showAsDropDown(view);
    }

    /**
     * 显示popupwindow,点击显示按钮的时候
     *
     * @param view
     * @param availdSize
     */
    public void showFetchIconWays(View view, final int availdSize){

        // 弹出自定义的菜单布局
        mPopupWindow = new SelectPicPopupWindow(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UIHelper.isFastDoubleClick()){
                    return;
                }
                try {
                    switch (v.getId()) {
                        case R.id.btn_take_photo:
                            switchToCameraApp();
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                            break;
                        case R.id.btn_pick_photo:
                            switchToMulPicApp(availdSize);
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mPopupWindow.setFirstText(mActivity.getString(R.string.take_picture));
        mPopupWindow.setSecondText(mActivity.getString(R.string.select_from_album));
        mPopupWindow.showAsDropDown(view);
    }

    public void switchToMulPicApp(int availdSize) {
        Intent intent = new Intent(mActivity, MultiPhotoPickerActivity.class);
        // The picker reads this extra as the number of images it may still add.
        intent.putExtra("can_add_image_size", availdSize);
        startActivityForResult(intent, REQ_CODE_MULTI_PIC);
    }

    public void switchToPicApp() {

        // The free-space check covers the data partition (see notEnoughMemory), not the place
        // where the image will end up.
        if(notEnoughMemory()) {
            CharSequence text = mActivity.getResources().getText(R.string.sd_is_full);
            Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
        }
        else {
            try {
                Intent galleryintent = new Intent();
                galleryintent.setAction(Intent.ACTION_PICK);
                galleryintent.setType("image/*");
                if (galleryintent != null) {
                    startActivityForResult(galleryintent, REQ_CODE_PIC);
                }
            } catch (ActivityNotFoundException exception) {
                NLog.e(TAG, "gallery intent can't be found!");
            }
        }
    }

    /**
     * The camera is started without the free-space check. Its output goes to the shared temp file,
     * or to CONTENT_URI when external storage is not mounted.
     */
    public void switchToCameraApp() {

        String state;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            state = Environment.getExternalStorageState();
            Uri mImageCaptureUri;
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
                // If the external storage is not mounted, use the content URI
                mImageCaptureUri = CONTENT_URI;
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQ_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "cannot take picture", e);
        }
    }

    /**
     * Starts video recording into the same output target the camera uses. It returns that Uri so
     * the caller can find the recording later. It returns null when space is low or no recorder
     * app is found.
     */
    public Uri switchToVideoRealtimeApp() {
        Uri retUri = null;
        if (notEnoughMemory()) {
            CharSequence text = mActivity.getResources().getText(R.string.sd_is_full);
            Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
        }
        else {
            try {
                Intent intent = new Intent();
                String state = Environment.getExternalStorageState();
                Uri mImageCaptureUri;
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    mImageCaptureUri = Uri.fromFile(mFileTemp);
                } else {
                    mImageCaptureUri = CONTENT_URI;
                }
                retUri = mImageCaptureUri;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                intent.putExtra("return-data", true);
                //设置视频质量 最低为0
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                //设置视频最大容量 单位字节
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 200 * 1024 * 1024);
                //设置视频录制的最长时间 单位秒
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
                startActivityForResult(intent, REQ_RECORD_VIDEO);
            } catch (ActivityNotFoundException exception) {
                NLog.e(TAG, "gallery intent can't be found!");
                retUri = null;
            }
        }
        return retUri;
    }

    public void switchToVideoApp() {

        if (notEnoughMemory()) {
            CharSequence text = mActivity.getResources().getText(R.string.sd_is_full);
            Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
        } else {
            try {
                Intent galleryintent = new Intent();
                galleryintent.setAction(Intent.ACTION_PICK);
                galleryintent.setType("video/*");
                if (galleryintent != null) {
                    startActivityForResult(galleryintent, REQ_CODE_VIDEO);
                }
            } catch (ActivityNotFoundException exception) {
                NLog.e(TAG, "gallery intent can't be found!");
            }
        }
    }

    /**
     * Free space of the data directory in whole MB. For example, 4096-byte blocks × 10,240 free
     * blocks = 41,943,040 bytes, which is 40 MB and not low. One block fewer gives 39 MB after
     * integer division, which is below 40 and returns true.
     */
    public boolean notEnoughMemory() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The product is computed in long before dividing, so large partitions do not overflow
        // before the cast.
        int availabelSize = (int) ((blockSize * availableBlocks / (1024 * 1024)));
        NLog.d(TAG, "available memory is %d MB", availabelSize);
        return (availabelSize < MinMemory) ? true : false;
    }

    // 根据视频路径和分辨率，获取视频截图
    public static Bitmap getVideoThumbnail(String filePath, int width, int height, int kind) {
        if (0 == width) {
            width = 480;
        }

        if (0 == height) {
            height = 360;
        }

        Bitmap bitmap = null;
        if (filePath == null || 0 == width || 0 == height) {
            return bitmap;
        }

        NLog.d("getVideoThumbnail", "try createVideoThumbnail" + filePath);
        bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        if (bitmap == null) {
            return bitmap;
        }

        NLog.d("getVideoThumbnail", "bitmap.getWidth:%d getHeight:%d", bitmap.getWidth(), bitmap.getHeight());
        // OPTIONS_RECYCLE_INPUT recycles the full-size frame once the scaled copy exists, so only
        // the returned bitmap is valid.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    //获取视频截图判断是否竖着拍摄. 高>宽 竖着拍的
    public static boolean isVideoPortrait(final String filePath, final int kind) {
        boolean ret = false;
        if (filePath == null) {
            return ret;
        }
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        if (bitmap != null && bitmap.getHeight() > bitmap.getWidth()) {
            ret = true;
        }

        return ret;
    }

    /**
     * Launching from the fragment, when there is one, sends the result to that fragment's
     * onActivityResult instead of the activity's.
     */
    private void startActivityForResult(Intent intent, int requestCode) {
        if (fragment == null) {
            mActivity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

}
