/*
 * Singleton that checks a remote service for a newer app version, offers it in a notice dialog,
 * downloads the apk to external storage and opens it in the package installer. checkAppUpdate
 * sends an UpdateProtocol request from a new background-priority thread; its callback stores the
 * result in mUpdateEntity, saves valid updates through UpdateDbProvider and publishes a
 * MyUpdateEvent. Accepting the notice opens the download dialog and starts the download thread,
 * which reports to mHandler; the handler updates that dialog and, on completion, calls installApk,
 * which checks package name and signatures before launching the installer. Declining or cancelling
 * exits the app when the entity marks a forced update. Progress, sizes, paths and the cancel flag
 * are instance fields shared between the download thread and the handler.
 */
package com.ralsadex.recipe.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.db.provider.UpdateDbProvider;
import com.ralsadex.recipe.entity.UpdateEntity;
import com.ralsadex.recipe.event.MyUpdateEvent;
import com.ralsadex.recipe.protocol.UpdateProtocol;
import com.ralsadex.recipe.ui.widgets.CustomProgressDialog;
import com.ralsadex.recipe.ui.widgets.DownloadDialog;
import com.ralsadex.recipe.ui.widgets.UpdateNoticeDialog;
import com.ralsadex.recipe.utils.PriorityThreadFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateManager {
	private static final String TAG = "UpdateManager";

	/**
	 * Message codes sent by the download thread and dispatched in mHandler.handleMessage.
	 */
	private static final int DOWN_UPDATE   = 1;
	private static final int DOWN_OVER     = 2;
	private static final int DOWN_NOSDCARD = 0;

	private UpdateDbProvider mUpdateDbProvider;	
	/**
	 * Taken from the latest checkAppUpdate call and used for dialogs, toasts and the install
	 * activity, so those need a check to have run first.
	 */
	private Context mContext;
	private Thread downLoadThread;
	/**
	 * Last known update; loaded from the database at construction, replaced or cleared by each
	 * successful check, null meaning no update is known.
	 */
	private UpdateEntity mUpdateEntity;

	private UpdateNoticeDialog mUpdateNoticeDialog;
	private CustomProgressDialog mCustomProgressDialog;
	private DownloadDialog mDownloadDialog;

	/**
	 * Set only when a checked update passes isValidUpdate; read by the download thread.
	 */
	private String apkUrl = "";
	private String savePath = "";
	/**
	 * Stays empty until external storage is found mounted; the download thread treats empty as no
	 * storage.
	 */
	private String apkFilePath = "";
	private String tmpFilePath = ""; 
	/**
	 * Formatted sizes such as "3.25MB", written by the download thread and shown by the handler as
	 * "done/total".
	 */
	private String apkFileSize;           
	private String tmpFileSize;           

	private int progress;			
	/**
	 * Read once at construction from the installed package; stays 0 if the lookup fails, so any
	 * positive remote versionCode then counts as newer.
	 */
	private int curVersionCode;           	
	// Set when the user cancels the download; stops the download loop
	private boolean interceptFlag;	

	/**
	 * The instance is created on first getUpdateManager call, guarded by class initialization.
	 */
	private static class SingleHolder {
		private static final UpdateManager _instance = new UpdateManager();
	}

	public static UpdateManager getUpdateManager() {
		return SingleHolder._instance;
	}

	private UpdateManager()  {
		this.getCurrentVersion();
		mUpdateDbProvider = new UpdateDbProvider();	
		// Loading the stored entity lets hasUpdate answer before any network check.
		this.mUpdateEntity = mUpdateDbProvider.findbyAll(); 
		this.interceptFlag = false;
	}

	/**
	 * isShowMsg only controls the progress dialog and toasts; a silent check still updates
	 * mUpdateEntity and publishes the event.
	 */
	public void checkAppUpdate(Context context,final boolean isShowMsg) {
		this.mContext = context;	

		if(!NetworkHelper.sharedHelper().isNetworkAvailable()) {
			if (isShowMsg) {
				this.showTip(mContext.getString(R.string.tip_net_unavailable));
			}
			return;
		}

		if(isShowMsg) {
			this.startProgressDialog();
		}

		PriorityThreadFactory updateFactory = new PriorityThreadFactory("updateThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		updateFactory.newThread(new Runnable(){

			@Override
			public void run() {
				try{
					UpdateProtocol update = new UpdateProtocol(new IProviderCallback<UpdateEntity>(){

						@Override
						public void onSuccess(UpdateEntity info) {
							stopProgressDialog();
							// A null result means nothing newer is offered, so the cached entity
							// is cleared and hasUpdate returns false.
							if(info == null) {
								mUpdateEntity = null;
								if (isShowMsg) {
									showTip(mContext.getString(R.string.tip_have_the_latest_version));
								}
								notifyUpdate();
							} else {
								mUpdateEntity = info;
								NLog.d(TAG, "mUpdateEntity=%s", mUpdateEntity);
								// An invalid update still replaces mUpdateEntity in memory, so
								// hasUpdate reports false for it, but it is neither saved nor
								// offered.
								if(isValidUpdate(mUpdateEntity.versionCode, curVersionCode, mUpdateEntity.downloadUrl, mUpdateEntity.updateInfo)) {
									apkUrl = mUpdateEntity.downloadUrl;
									mUpdateDbProvider.save(mUpdateEntity);
									startNoticeDialog();
								} else {
									if (isShowMsg) {
										showTip(mContext.getString(R.string.tip_have_the_latest_version));
									}
								}
								notifyUpdate();
							}
						}

						@Override
						public void  onFailed(int errorcode, String message, Object other) {
							stopProgressDialog();
							if(isShowMsg) {
								UpdateManager.this.showTip(mContext.getString(R.string.tip_have_the_latest_version));
							}
						}

						@Override
						public void onCancel(){

						}
					});
					update.send();	
				} catch (Exception e) {
					e.printStackTrace();	
				}
			}
		}).start();

	}

	public boolean hasUpdate() {
		if(mUpdateEntity == null) {
			return false;
		}
		return isValidUpdate(mUpdateEntity.versionCode, curVersionCode, mUpdateEntity.downloadUrl, mUpdateEntity.updateInfo);
	}

	/**
	 * Example: remote 12, current 11, non-empty URL and text gives true; remote 11, current 11
	 * gives false whatever the URL.
	 */
	private boolean isValidUpdate(int newVersionCode, int curVersionCode, String downloadUrl, String updateInfo) {
		boolean result = true;
		if(newVersionCode <= curVersionCode || StringUtils.isEmpty(downloadUrl) || StringUtils.isEmpty(updateInfo)) {
			result = false;
		}
		return result;
	}

	public UpdateEntity getUpdateInfo() {
		return mUpdateEntity;
	}

	/**
	 * forceUpdate == 1 closes every activity and kills this process, so declining a forced update
	 * ends the session.
	 */
	private void checkForceUpdate() {
		if(mUpdateEntity != null && mUpdateEntity.forceUpdate == 1) {
			ActivityManager.getInstance().exitAll();
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		}
	}

	private void startNoticeDialog() {
		this.mUpdateNoticeDialog = UpdateNoticeDialog.createDialog(this.mContext);
		this.mUpdateNoticeDialog.setKeyClickListener(new UpdateNoticeDialog.OnKeyClickListener(){
			@Override
			public void onKeyClickListener(int keyId) {
				UpdateManager.this.stopNoticeDialog();
				// The dialog is created before the thread starts, because mHandler drops messages
				// while mDownloadDialog is null.
				if(keyId == UpdateNoticeDialog.KEY_OK) {
					UpdateManager.this.showDownloadDialog();
					UpdateManager.this.downloadApk();
				} else {
					UpdateManager.this.checkForceUpdate();
				}
			}
		});
		this.mUpdateNoticeDialog.setDesTxt(mUpdateEntity.updateInfo);
		this.mUpdateNoticeDialog.show();
	}

	private void stopNoticeDialog() {
		if(this.mUpdateNoticeDialog != null) {
			this.mUpdateNoticeDialog.dismiss();
			this.mUpdateNoticeDialog = null;
		}
	}

	private void startProgressDialog(){
		if(this.mCustomProgressDialog == null){
			this.mCustomProgressDialog = new CustomProgressDialog(this.mContext);
		}
		this.mCustomProgressDialog.setMessage(mContext.getString(R.string.tip_check_new_version));
		mCustomProgressDialog.setKeyCancelListener(new CustomProgressDialog.OnKeyCancelListener(){

			@Override
			public void onKeyCancelListener() {

			}

		});
		this.mCustomProgressDialog.show();
	}

	private void stopProgressDialog(){
		if(this.mCustomProgressDialog != null){
			this.mCustomProgressDialog.dismiss();
			this.mCustomProgressDialog = null;
		}
	}


	private void showDownloadDialog() {
		this.mDownloadDialog = DownloadDialog.createDialog(this.mContext);
		this.mDownloadDialog.setKeyClickListener(new UpdateNoticeDialog.OnKeyClickListener(){
			@Override
			public void onKeyClickListener(int keyId) {
				// Only the cancel key sets interceptFlag, which the download loop reads after each
				// chunk; checkForceUpdate runs for every key.
				if(keyId == UpdateNoticeDialog.KEY_CANCEL) {
					UpdateManager.this.interceptFlag = true;
					UpdateManager.this.stopDownloadDialog();
				}
				UpdateManager.this.checkForceUpdate();
			}
		});
		this.mDownloadDialog.show();
	}

	private void stopDownloadDialog() {
		if(this.mDownloadDialog != null) {
			this.mDownloadDialog.dismiss();
			this.mDownloadDialog = null;
		}
	}

	private void getCurrentVersion(){
		try{

			PackageInfo info = AppApplication.getContext().getPackageManager().getPackageInfo(
					AppApplication.getContext().getPackageName(), 0);
			curVersionCode = info.versionCode;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace(System.err);
		}
	}

	private void downloadApk(){
		// A previous cancel must not stop a new download
		interceptFlag = false;
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	private void installApk(){
		File apkfile = new File(this.apkFilePath);
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedLikeInstalledApp(apkfile)) {
			NLog.i(TAG, "downloaded apk does not match the installed app");
			if (!apkfile.delete()) {
				NLog.i(TAG, "delete fail");
			}
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), type);
		mContext.startActivity(i);
	}

	/**
	 * True only when the archive parses, declares this app's package name, and its signer set
	 * equals the installed app's; comparing as sets ignores order, and any missing data gives
	 * false.
	 */
	private boolean isSignedLikeInstalledApp(File apkfile) {
		PackageManager pm = AppApplication.getContext().getPackageManager();
		String packageName = AppApplication.getContext().getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !packageName.equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void showTip(String info) {
		Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
	}

	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Messages arriving after the dialog was dismissed, for example after a cancel, are
			// ignored, so DOWN_OVER then installs nothing.
			if (mDownloadDialog == null) {
				return;
			}

			switch (msg.what) {
			case DOWN_UPDATE:
				UpdateManager.this.mDownloadDialog.setProgress(UpdateManager.this.progress);
				UpdateManager.this.mDownloadDialog.setText(UpdateManager.this.tmpFileSize + "/" + UpdateManager.this.apkFileSize);
				break;
			case DOWN_OVER:		
				UpdateManager.this.stopDownloadDialog();
				UpdateManager.this.installApk();
				break;
			case DOWN_NOSDCARD:
				UpdateManager.this.stopDownloadDialog();
				UpdateManager.this.showTip(UpdateManager.this.mContext.getString(R.string.tip_unable_download_pls_check_sdcard));
				break;
			default:
				break;
			}
		};
	};

	// Downloads the apk into a .tmp file and renames it once the stream ends
	private Runnable mdownApkRunnable = new Runnable(){
		@Override
		public void run() {
			URL url;
			HttpURLConnection conn;
			int length;
			int numread;
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				// The version name makes each release's file distinct; the .tmp name keeps an
				// unfinished download from looking like a complete apk.
				String apkName = "TCLRecipeApp_"+mUpdateEntity.versionName+".apk";
				String tmpApk = "TCLRecipeApp_"+mUpdateEntity.versionName+".tmp";
				String storageState = Environment.getExternalStorageState();      
				if(storageState.equals(Environment.MEDIA_MOUNTED)){      
					UpdateManager.this.savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Recipe/Update/";     
					File file = new File(UpdateManager.this.savePath);      
					if(!file.exists()){
						if(!file.mkdirs()) {
							NLog.i(TAG, "mkdirs fail");
						}
					}	
					UpdateManager.this.apkFilePath = UpdateManager.this.savePath + apkName;
					UpdateManager.this.tmpFilePath = UpdateManager.this.savePath + tmpApk;
				}
				
				// A path set by an earlier download is kept, so this only catches the case where
				// mounted storage has never been found.
				if(StringUtils.isEmpty(UpdateManager.this.apkFilePath)){
					UpdateManager.this.mHandler.sendEmptyMessage(DOWN_NOSDCARD);
					return;
				}	

				File apkFile = new File(UpdateManager.this.apkFilePath);
				File tmpFile = new File(UpdateManager.this.tmpFilePath);

				fos = new FileOutputStream(tmpFile);

				url = new URL(UpdateManager.this.apkUrl);
				conn = (HttpURLConnection)url.openConnection();
				conn.connect();		
				length = conn.getContentLength();	
				int count = 0;		
				is = conn.getInputStream();
				DecimalFormat formatter = new DecimalFormat("0.00");
				// Example: 3407872 bytes / 1024 / 1024 = 3.25, shown as "3.25MB".
				UpdateManager.this.apkFileSize = formatter.format(length/1024F/1024F) + "MB";
				byte[] buf = new byte[1024];		
				do{   	   		
					numread = is.read(buf);
					count += numread;
					tmpFileSize = formatter.format(count/1024F/1024F) + "MB";
					// Example: 1703936 of 3407872 bytes read gives (int)(0.5 * 100) = 50.
					UpdateManager.this.progress =(int)((float)count / length * 100);
					UpdateManager.this.mHandler.sendEmptyMessage(DOWN_UPDATE);		    	
					// read returns -1 at end of stream; DOWN_OVER is sent only if renaming .tmp to
					// .apk succeeds, so installApk finds the final file.
					if(numread <= 0) {	
						if(tmpFile.renameTo(apkFile)) {
							UpdateManager.this.mHandler.sendEmptyMessage(DOWN_OVER);
						}
						break;
					}
					fos.write(buf,0,numread);
				}while(!UpdateManager.this.interceptFlag);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try{
					fos.close();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();			
				}
			}
		}	
	};
	
	/**
	 * Tells NotificationCenter subscribers, through an UPDATE_UI event, that the update state may
	 * have changed.
	 */
	private void notifyUpdate()
	{
		MyUpdateEvent myUpdateEvent = new MyUpdateEvent();
		myUpdateEvent.updateType = MyUpdateEvent.UPDATE_UI;	
		NotificationCenter.defaultCenter().publish(myUpdateEvent);
	}
}
