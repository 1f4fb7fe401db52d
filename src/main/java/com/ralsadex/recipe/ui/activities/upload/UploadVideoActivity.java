/*
 * Lets the user pick or record one video, describe it, and queue it for upload. On first creation
 * the VIDEO_TYPE extra decides whether the camera or a video picker is launched. The result flows
 * through onActivityResult into updateUpload, which rejects oversize or image files. For an
 * accepted file, updateVideoUI shows its name and updateUploadFile fills the shared UploadFile on
 * a background task. That task then posts the path to mHandler, which shows the thumbnail on the
 * UI thread. The publish button checks the inputs, asks for confirmation, then hands uploadFile to
 * UploadManager and opens the upload queue screen.
 */
package com.ralsadex.recipe.ui.activities.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.base.utils.FileUtils;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.LocationEntity;
import com.ralsadex.recipe.ui.activities.base.TitleBaseActivity;
import com.ralsadex.recipe.ui.activities.location.LocationActivity;
import com.ralsadex.recipe.ui.activities.user.UserPicUtils;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.ui.widgets.popupwindow.BaseBottomPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.YesOrNoPopupWindow;
import com.ralsadex.recipe.uploader.UploadFile;
import com.ralsadex.recipe.uploader.UploadManager;
import com.ralsadex.recipe.utils.AsyncImageLoader;
import com.ralsadex.recipe.utils.UIHelper;

public class UploadVideoActivity extends TitleBaseActivity implements
		View.OnClickListener {

	private static final String TAG = "UploadVideoActivity";
	private RelativeLayout uploadVideoDefaultBtn;
	private RelativeLayout uploadVideoBtn;
	private AsyncImageView videoThum;
	private TextView videoName;

	private UploadManager uploadManager;
	private UploadFile uploadFile;
	/**
	 * Holds the target of a real-time recording until its result arrives, for camera apps that
	 * return no data Intent.
	 */
	private Uri recordVideoUri;
	/**
	 * Filled from the placeholder button's size after its first layout and used as the thumbnail
	 * size; it is zero until then.
	 */
	private int videoThumWith;
	private int videoThumHeight;
	/**
	 * Written by the background task and read on the UI thread once mHandler receives the message.
	 */
	private Bitmap thumBitmap;

	private TextView desTxtView;
	private TextView nameTxtView;
	private TextView locationTx;
	private ImageView locationImg;
	private LocationEntity location;
	private LinearLayout locationLayout;
	private Uri mFileUri;
	private String path;
	/**
	 * A limit of 200 × 1024 × 1024 = 209,715,200, compared against the value from
	 * FileUtils.getFileSize.
	 */
	private final static float MAX_UPLOAD_SIZE = 200L * 1024 * 1024;
	/**
	 * The two values accepted in the VIDEO_TYPE extra.
	 */
	private final static int REAL_TIME = 0;
	private final static int EXIST_VIDEO = 1;

	/**
	 * Created while the activity is being constructed on the UI thread, so updateVideoThumb runs
	 * there. The message's obj is the video path.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String path = (String) msg.obj;
			if (path != null) {
				updateVideoThumb();
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Guarded so that a recreated activity does not launch the camera or picker a second time.
		if (savedInstanceState == null) {
			int type = getIntent().getIntExtra("VIDEO_TYPE", REAL_TIME);
			if (type == REAL_TIME) {
				// Keeps the target Uri so REQ_RECORD_VIDEO can use it when the result carries no
				// data.
				recordVideoUri = new UserPicUtils(this, "mp4")
						.switchToVideoRealtimeApp();
			} else if (type == EXIST_VIDEO) {
				// No Uri is kept here, so the REQ_CODE_VIDEO result must carry its own data.
				new UserPicUtils(this, "mp4").switchToVideoApp();
			}
		}
	}

	public static void startActivityForRealTimeRecord(Context context) {
		Intent mIntent = new Intent(context, UploadVideoActivity.class);
		mIntent.putExtra("VIDEO_TYPE", REAL_TIME);
		context.startActivity(mIntent);
	}

	public static void startActivityForVideoFile(Context context) {

		Intent mIntent = new Intent(context, UploadVideoActivity.class);
		mIntent.putExtra("VIDEO_TYPE", EXIST_VIDEO);
		context.startActivity(mIntent);
	}

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View container) {
		desTxtView = (TextView) container.findViewById(R.id.upload_video_describe);
		nameTxtView = (TextView) container.findViewById(R.id.upload_video_name);
		uploadVideoDefaultBtn = (RelativeLayout) findViewById(R.id.upload_video_default);
		uploadVideoBtn = (RelativeLayout) findViewById(R.id.upload_video);
		videoThum = (AsyncImageView) findViewById(R.id.video_thumb);
		videoName = (TextView) findViewById(R.id.video_name);
		locationTx = (TextView) container.findViewById(R.id.location_tx);
		locationImg = (ImageView) container.findViewById(R.id.location_img);
		locationLayout = (LinearLayout) container
				.findViewById(R.id.location_lin);

		uploadVideoDefaultBtn.setOnClickListener(this);
		uploadVideoBtn.setOnClickListener(this);
		locationLayout.setOnClickListener(this);

		// Called after the views are looked up, because it reads uploadVideoDefaultBtn.
		initData();
	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_upload_video;
	}

	@Override
	protected int getRightLayout() {
		return R.layout.title_publish_layout;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText(R.string.text_upload_vedio);
		setTitleIcon(R.drawable.btn_back_selector);
		enableBack(true);
	}

	@Override
	protected void onRightContentCreated(View rightView) {
		super.onRightContentCreated(rightView);
		ViewGroup rightContent = (ViewGroup) rightView
				.findViewById(R.id.right_btn);
		rightContent.setBackgroundResource(R.drawable.action_bar_selected);
		ImageButton rightBtn = (ImageButton) rightView
				.findViewById(R.id.right_view);
		rightBtn.setBackgroundResource(R.drawable.btn_release);
		rightBtn.setOnClickListener(this);
	}

	private void initData() {
		uploadManager = UploadManager.getInstance();
		uploadFile = new UploadFile();

		ViewTreeObserver observer = uploadVideoDefaultBtn
				.getViewTreeObserver();
		// The listener removes itself on its first call, so the size is captured once. Before API
		// 16 only the older method name exists.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < 16) {
					uploadVideoDefaultBtn.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				} else {
					uploadVideoDefaultBtn.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				}
				videoThumWith = uploadVideoDefaultBtn.getWidth();
				videoThumHeight = uploadVideoDefaultBtn.getHeight();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK closes this screen, except one from the location
		// screen, which is ignored.
		if (resultCode != RESULT_OK) {
			if (requestCode != Constants.REQ_CODE_LOCATION) {
				finish();
			}
		} else {
			Uri uri = null;
			switch (requestCode) {
			case UserPicUtils.REQ_CODE_VIDEO:
				if (data != null) {
					uri = data.getData();
					updateUpload(uri);
				}
				break;
			// A result with data wins over the stored Uri. The stored Uri is cleared in both
			// branches, so a later result cannot reuse it.
			case UserPicUtils.REQ_RECORD_VIDEO:
				if (data != null) {
					recordVideoUri = null;
					uri = data.getData();
					updateUpload(uri);
				} else {
					if (recordVideoUri != null) {
						updateUpload(recordVideoUri);
						recordVideoUri = null;
					}
				}
				break;
			// A null data Intent clears the chosen location and returns early, skipping the super
			// call below.
			case Constants.REQ_CODE_LOCATION:
				if (data != null) {
					location = (LocationEntity) data
							.getSerializableExtra("location");
					locationTx.setText(location.getCity() + "."
							+ location.getName());
					locationImg
							.setBackgroundResource(R.drawable.ic_diliweizhicai);
				} else {
					location = null;
					locationTx.setText(R.string.location);
					locationImg
							.setBackgroundResource(R.drawable.ic_diliweizhi);
					return;
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The file is announced to the media scanner first, then resolved to a path. If the path does
	 * not exist, nothing else happens. A file over the limit, or of an image type, resets mFileUri
	 * and path, so onClick treats the screen as having no video.
	 */
	private void updateUpload(Uri data) {
		if (data != null) {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					data));

			mFileUri = data;
			path = FileUtils.getAbsoluteImagePath(this, mFileUri);
			if (FileUtils.checkFilePathExists(path)) {
				float fileSize = FileUtils.getFileSize(path);
				String type = FileUtils.getFileType(path);
				NLog.d(TAG, "fileSize %d" + fileSize);
				if (fileSize > MAX_UPLOAD_SIZE) {
					showTip(getString(R.string.tip_upload_limit));
					mFileUri = null;
					path = null;
				} else if (FileUtils.isImage(type)) {
					showTip(getString(R.string.tip_please_choose_video_resource));
					mFileUri = null;
					path = null;
				} else {
					updateVideoUI(path);
					updateUploadFile(path);
				}
			}
		}

	}

	/**
	 * Runs off the UI thread through AsyncImageLoader. It names the file, sets its size and path,
	 * takes a task ID from UploadManager, and sets rotation to 90 for portrait video and 0
	 * otherwise.
	 */
	private void updateUploadFile(final String path) {
		NLog.d(TAG, "updateUploadfile" + path);
		AsyncImageLoader task = new AsyncImageLoader(this);
		task.execute(new Runnable() {
			public void run() {
				NLog.d(TAG, "updateUploadfile run");
				if (uploadFile != null) {
					uploadFile.name = FileUtils.getFileName(path);
					uploadFile.totalSize = FileUtils.getFileLength(path);
					uploadFile.videoPath = path;
					uploadFile.uploadState = 4;
					uploadFile.uploadID = uploadManager.getTaskID();
					uploadFile.rotation = (UserPicUtils.isVideoPortrait(path,
							1)) ? 90 : 0;
					NLog.d(TAG,
							"当前视频是横屏：%s 旋转角度:%d",
							UserPicUtils.isVideoPortrait(path,
									1),
							uploadFile.rotation);
				}
				// Retry up to 3 times until a thumbnail is obtained
				for (int index = 0; thumBitmap == null && index < 3; index++) {
					thumBitmap = UserPicUtils.getVideoThumbnail(path,
							videoThumWith, videoThumHeight,
							1);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				NLog.d(TAG, "updateUploadfile run getVideoThumbnail"
						+ String.valueOf(thumBitmap));
				// Hands control back to the UI thread; a non-null path makes the handler apply the
				// thumbnail.
				Message msg = new Message();
				msg.obj = path;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Swaps the empty placeholder for the selected-video view.
	 */
	private void updateVideoUI(String path) {
		uploadVideoDefaultBtn.setVisibility(View.GONE);
		uploadVideoBtn.setVisibility(View.VISIBLE);
		String name = FileUtils.getFileName(path);
		if (name != null) {
			videoName.setText(name);
		}
	}

	private void updateVideoThumb() {
		if (thumBitmap != null) {
			videoThum.setImageBitmap(thumBitmap);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that UIHelper treats as a fast double click are ignored entirely.
		if (!UIHelper.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.upload_video_default:
			case R.id.upload_video:
				// An empty path means no video has been accepted, so a tap records a new one and
				// keeps its target Uri. Otherwise the tap opens the chosen video in a viewer app.
				if (TextUtils.isEmpty(path)) {
					recordVideoUri = new UserPicUtils(this)
							.switchToVideoRealtimeApp();
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(mFileUri, "video/*");
					startActivity(intent);
				}
				break;
			case R.id.location_lin:
				Intent intent = new Intent(this, LocationActivity.class);
				// Passes the current location, possibly null, so the location screen can start
				// from it. The answer is handled under REQ_CODE_LOCATION.
				intent.putExtra("location", location);
				startActivityForResult(intent,
						Constants.REQ_CODE_LOCATION);
				break;
			case R.id.right_view:
				// Checks run in this order: video chosen, name, description, network. Missing
				// Wi-Fi only shows a tip and continues, while a missing login starts the login
				// flow and stops.
				if (uploadFile == null || uploadFile.name == null) {
					showTip(getString(R.string.tip_please_choose_video_resource));
					break;
				}
				if (StringUtils.isEmpty(nameTxtView.getText().toString())) {
					showTip(getString(R.string.tips_publish_name_invalid));
					break;
				}
				if (StringUtils.isEmpty(desTxtView.getText().toString())) {
					showTip(getString(R.string.tips_publish_describe_invalid));
					break;
				}

				if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
					showTip(getString(R.string.tip_net_unavailable));
					break;
				}
				if (!NetworkHelper.sharedHelper().isWifiActive()) {
					showTip(getString(R.string.upload_connect_wifi));
				}
				if (!mAccountManager.isLogin()) {
					accontSDKLogin(null);
					break;
				}
				// The dialog is not shown while the activity is finishing, since it needs a live
				// window.
				if (!isFinishing()) {
					YesOrNoPopupWindow dialog = new YesOrNoPopupWindow(this,
							new BaseBottomPopupWindow.OnBottomWindowClickListener() {

								@Override
								public void onClick(int what, Object... values) {
									switch (what) {
									case R.id.btn_sure:
										if (location != null) {
											uploadFile.loaction = location
													.getCity()
													+ "."
													+ location.getName();
										}
										uploadFile.describation = desTxtView
												.getText().toString();

										// Keeps the original extension and replaces the base name
										// with the typed one, so "clip.mp4" with the name "Soup"
										// becomes "Soup.mp4". A name with no dot, or whose only
										// dot is at index 0, gets no extension.
										String postfix = "";
										int index = uploadFile.name
												.lastIndexOf(".");
										if (index > 0) {
											postfix = uploadFile.name
													.substring(index);
										}
										uploadFile.name = nameTxtView.getText()
												.toString() + postfix;
										// The upload is started before the queue screen opens and
										// this screen closes.
										uploadManager.startUpload(uploadFile,
												false);
										UIHelper.startActivity(
												UploadVideoActivity.this,
												UploadVideoQueueActivity.class);
										finish();
										break;
									default:
										break;
									}
								}
							});
					dialog.setTitleText(getString(R.string.text_publish));
					dialog.setContentText(getString(R.string.text_sure_upload_recipe));
					dialog.showAsDropDown(v);
				}
				break;
			default:
				break;
			}
		}
	}
}
