/*
 * Runs an app self-update as a staged pipeline: a caller on the main thread starts it, and a
 * worker thread checks for a newer version, asks the user, downloads the package and launches the
 * install. The worker begins at whichever stage the current status names. A singleton holds the
 * shared state: the status, the updating and cancel flags, the cached version record kept in a
 * cache file, and the detector, confirmer or downloader in flight so cancel can reach it. Download
 * progress comes back as NotificationCenter events; a subscriber updates the record, drives the
 * notifications and saves it. Exit events end the app through a replaceable listener, and
 * init(Context) runs in the constructor before anything else.
 */
package com.ralsadex.update.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.ralsadex.framework.fs.DirectoryManager;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.framework.util.FileUtils;
import com.ralsadex.framework.util.IOUtils;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.update.BaseTracedService;
import com.ralsadex.update.DialogUpdateConfirmer;
import com.ralsadex.update.R;
import com.ralsadex.update.base.impl.ApkDownloader;
import com.ralsadex.update.base.impl.UCForceUpdateNotify;
import com.ralsadex.update.base.impl.UCNormalUpdateNotify;
import com.ralsadex.update.base.impl.UCTextTipDetector;
import com.ralsadex.update.base.impl.UCVersionDetector;
import com.ralsadex.update.dialog.ForceUpdateDialog;
import com.ralsadex.update.utils.AccountContext;
import com.ralsadex.update.utils.ContextUtils;
import com.ralsadex.update.utils.DirType;
import com.ralsadex.update.utils.ExitEvent;
import com.ralsadex.update.utils.MetaUtils;
import com.ralsadex.update.utils.ServiceContext;
import com.ralsadex.update.utils.UrlConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UpdateManager {

	private static final String TAG = "UpdateManager";
	
	/**
	 * The action values are ranked auto < manual < resume; startUpgrade compares them with mAction
	 * < action to raise the action of a run already in progress.
	 */
	public static final int ACTION_AUTO = 0;///< automatic check update
	public static final int ACTION_MANUAL = 1;///< manual check update
	public static final int ACTION_RESUME = 2;///< resume update from broken downloading
	
	/**
	 * Written as the first int of the cache file by writeStream. readStream rejects any file with
	 * a different header, and loadNewVersionInfo then deletes that file.
	 */
	private static final int UPDATE_NEW_VERSION = 2;///< the latest save data version
	/**
	 * Used two ways: as a preference key holding the pending version code, and as the suffix of
	 * the cache file name, which is appended directly to the package name.
	 */
	private static final String NEW_VERSION_CACHE = "new_version";
	
	// configuration content 
	long mLastCheckUpdateTime = 0; ///< check time
	
	/**
	 * doUpgrade enters the switch at the case matching this status and falls through every later
	 * case. The stages therefore run in the order the cases are written, not by value.
	 */
	private static final int STATUS_NONE = 0;///< do nothing. mStatus variable initialization value
	private static final int STATUS_CHECKING = 1;///< checking state.it steps to next state of confirm action
	private static final int STATUS_CONFIRMING = 2;///< confirming state.it asks the user whether to update
	private static final int STATUS_DOWNLOADING = 3;///< downloading state.it start calling downloader.
	private static final int STATUS_DOWNLOADED = 4;///< download over state.it steps to next state of install action
	
	/**
	 * Reset to null by the exit subscriber, so a later getInstance builds a fresh manager.
	 */
	private static UpdateManager instance = null;
	
	int mStatus = STATUS_NONE;///< current update status
	IVersionDetector mDetector;///< version detector reference
	URLDownloader mDownloader; ///< url downloader reference
	UpdateConfirmer mConfirmer; ///< update confirm reference
	Thread mUpdateThread; ///< update thread
	/**
	 * Filled from the cache file by init(). It is replaced after a successful check and set to
	 * null when the server reports nothing newer.
	 */
	NewVersionInfo mCachedVersionInfo; ///< cache version information
	Context mContext;
	
	/**
	 * Read by the worker thread while startUpgrade, on the caller thread, may raise it.
	 */
	volatile int mAction;
	
	/**
	* this value means the process is doing or not
	**/
	volatile boolean mUpdating;
	
	/**
	 *this value means the process need to be cancel
	 */
	volatile boolean mCancelled;
    
    /**
     * Created in init(Context). Every forced-mode prompt, progress, error and finish goes here
     * instead of to mUpdateNotify.
     */
    UCForceUpdateNotify mForceUpdateNotify;
	IUpdateNotify mUpdateNotify;
	
	/**
	 * Receives events for the download that download() starts. params.tag carries the same
	 * NewVersionInfo object doUpgrade holds, so progress written here changes that record in
	 * place.
	 */
	private Subscriber<DownloadEvent> mDownloadSubscriber = new Subscriber<DownloadEvent> ()
	{
		public void onEvent(DownloadEvent event)
		{
			NewVersionInfo versionInfo = (NewVersionInfo)event.params.tag;
			URLParams params = event.params;
			// Prepare only opens the blocking dialog for forced updates; normal mode shows nothing
			// until the start event.
			if(event.event == DownloadEvent.DE_PREPARE)
			{
				if(versionInfo.updateMode==NewVersionInfo.UPDATE_MODE_FORCE)
					mForceUpdateNotify.showForceUpdateDialog(versionInfo);
			}
			else if(event.event == DownloadEvent.DE_START)
			{
				// The total size comes from params because only the downloader knows it.
				// event.extra is the progress percentage that the notifications display.
				versionInfo.totalSize = params.totalSize;
				versionInfo.currentSize = params.currentSize;
				versionInfo.progress = event.extra;
				notifyDownloadStart(versionInfo);
				showProgressNotification(versionInfo, event.extra);
			}
			else if(event.event == DownloadEvent.DE_PROGRESS)
			{
				versionInfo.currentSize = params.currentSize;
				versionInfo.progress = event.extra;
				showProgressNotification(versionInfo, event.extra);
			}
			else
			{
				// Every event other than prepare, start or progress is treated as terminal,
				// including unrecognised ones.
				if(event.event == DownloadEvent.DE_FAIL)
				{
					int err = event.extra;
					showError(versionInfo, err);
				}
				else if(event.event == DownloadEvent.DE_COMPLETE)
				{
					versionInfo.currentSize = params.currentSize;
					versionInfo.progress = event.extra;
					showFinishNotification(versionInfo);
				}
				// Persists currentSize so a later run's createURLParams can compare it against the
				// partial file on disk.
				saveNewVersionInfo(versionInfo);
				// events reach here on the main thread after download() has returned: leave on the last one
				NotificationCenter.defaultCenter().unsubscribe(DownloadEvent.class, this);
			}
		}
	};
	
	/**
	 * Registered in init(Context), but it handles no events.
	 */
	private Subscriber<UpdateEvent> mUpdateSubscriber = new Subscriber<UpdateEvent> ()
	{
		public void onEvent(UpdateEvent event)
		{
		}
	};

	
	private Subscriber<ExitEvent> mExitSubscriber = new Subscriber<ExitEvent>()
	{
		public void onEvent(ExitEvent event)
		{
			// Only a rejected forced upgrade also stops all traced services; the normal exit after
			// a forced install skips this.
			if(event.exitCause == ExitEvent.EE_REJECT_UPGRADE)
				BaseTracedService.stopAllService();
			// The instance and this subscription are cleared before exitApp, so a listener that
			// keeps the app alive gets a fresh manager from the next getInstance.
			instance = null;
			NotificationCenter.defaultCenter().unsubscribe(ExitEvent.class, this);
			// The default listener calls exit(), which ends the process. A listener set through
			// setExitAppListener can replace that behaviour.
			configureListener.exitApp();
		}
	};

	/**
	 * Creates the instance under the class lock on the first call. Only that first context is
	 * used, reduced to its application context; contexts passed on later calls are ignored.
	 */
	public static UpdateManager getInstance(Context context)
	{
	     if(instance == null)
	      {
	         synchronized(UpdateManager.class)
	         {
	            if(instance == null)
	            {
	                instance = new UpdateManager(context);
	            }
	         }    
	       }
	    return instance;
	}

	/**
	 * construct update manager object, and load new version info in cache to mCachedVersionInfo variable.
	 */
	private UpdateManager(Context context)
	{
		// Holding the application context rather than an Activity keeps the singleton from pinning
		// a screen for the whole process lifetime.
		mContext = context.getApplicationContext();
		// Registers the subscribers, builds the confirmer and notifiers, and loads the cached
		// version last.
		init(context);
	}
	

	/**
	 * set mUpdating
	 * 
	 * @param mUpdating
	 */
   public synchronized void setmUpdating(boolean mUpdating) {
		// The lock plus the volatile field keep startUpgrade on the caller thread and doUpgrade on
		// the worker thread agreeing on whether a run is active.
		this.mUpdating = mUpdating;
	}
	/**
 * get mUpdating
 * 
 * @return mUpdating
 */
   public synchronized boolean ismUpdating() {
		return mUpdating;
	}
	/**
	 * loading cache new version info, this function should be called in constructor only.
	 */
	 private void init(){
	    // The throttle time is restored along with the cache, so the daily spacing survives a
	    // restart.
	    mLastCheckUpdateTime = PrefsUtils.loadPrefLong(mContext, "last_check_update_time", 0);
		NewVersionInfo versionInfo = new NewVersionInfo();
		// When no cache file exists, loadNewVersionInfo still returns true, so mCachedVersionInfo
		// becomes a blank record rather than null. hasNewVersion treats the blank record's zero
		// version code as no update. A record that fails validation has already had its file
		// deleted; clear() also resets the preferences.
		if(loadNewVersionInfo(versionInfo))
			mCachedVersionInfo = versionInfo;
		else
			clear();
	}
	/**
	 * set the confirm dialog caller, it will call UpdateConfirmer.confirmUpdate when version detected
	 * @param confirmer the confirm dialog caller object
	 */
	public void setUpdateConfirmer(UpdateConfirmer confirmer)
	{
		mConfirmer = confirmer;
	}
	/**
	 * set the notification body for system
	 * @param notifyer the notification body
	 */
	public void setUpdateNotify(IUpdateNotify notifyer)
	{
		mUpdateNotify = notifyer;
	}
	
	/**
	 * 是否有新版本
	 * @return 有则true,无则false
	 */
	public boolean hasNewVersion()
	{
		// Compares the cached version code with the installed one. For example, cached 12 against
		// installed 11 gives true; a cached 0 returns false at once; a failed package lookup
		// leaves false.
		boolean hasNew = false;
		if(mCachedVersionInfo != null)
		{
			int verisonCode = 0;
			if(mCachedVersionInfo!=null)
			{
				verisonCode = mCachedVersionInfo.versionCode;
				if(verisonCode==0)
				{
					return hasNew;
				}
			}
			PackageManager pm = mContext.getPackageManager();
			PackageInfo packageInfo;
			int versionCode = 0;
			try {
				packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
				versionCode = packageInfo.versionCode;
				if (verisonCode > versionCode) {
					hasNew = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				
			}
		}
		return hasNew;
	}
	
	public void setCustomerForceUpdateDialog(ForceUpdateDialog forceUpdateDialog)
	{
	    // A null dialog is ignored. mForceUpdateNotify exists because init(Context) ran in the
	    // constructor.
	    if(forceUpdateDialog!=null){
	        mForceUpdateNotify.setCustomerForceUpdateDialog(forceUpdateDialog);
	    }
	    
	}
	
	/**
	 * cancel update process
	 */
	private void cancel()
	{
		// Only the first call acts. The fields are copied to locals because the worker may null
		// mDetector or mDownloader at any moment. Only the component for the current stage is
		// cancelled; the worker then sees mCancelled at its next stage check and returns -5.
		if (!mCancelled)
		{
			int status = mStatus;
			IVersionDetector detector = mDetector;
			UpdateConfirmer confirmer = mConfirmer;
			URLDownloader downloader = mDownloader;
			mDownloader = null;
			mCancelled = true;
			if (status == STATUS_CHECKING && detector != null)
			{
				detector.cancel();
			}
			if (status == STATUS_CONFIRMING && confirmer != null)
			{
				confirmer.cancel();
			}
			if (status == STATUS_DOWNLOADING && downloader != null)
			{
				downloader.cancel();
			}
		}
	}
	
	/**
	 * clear cache version information
	 */
	public void clear()
	{
		// Resets the pending version code and the saved confirm result, then deletes the cache
		// file. With cache directory /x/cache and package com.a.b, the file is
		// /x/cache/com.a.bnew_version.
		PrefsUtils.savePrefInt(mContext, NEW_VERSION_CACHE, 0);
		PrefsUtils.savePrefBoolean(mContext, "update_confirm_result", false);
		DirectoryManager dm = (DirectoryManager)ServiceContext.getInstance().getSystemObject("dir");
		if(dm != null)
		{
			String prePath = dm.getDirPath(DirType.cache.value());
			if(TextUtils.isEmpty(prePath))
			{
				NLog.w(TAG, "not found cache directory");
			}
			else
			{
				prePath += File.separator+mContext.getPackageName()+NEW_VERSION_CACHE;
				File pathFile = new File(prePath);
				if(pathFile.exists())
				{
					pathFile.delete();
				}
			}
		}
	}
	
	protected boolean loadNewVersionInfo(NewVersionInfo outVersionInfo)
	{
		// Returns false when there is no directory manager or cache path. It returns true without
		// touching outVersionInfo when no file exists. Otherwise it reads the file and keeps it
		// only if the package name is this app's, the version code is positive, the URL is
		// non-empty and the version is above the installed one. A file that fails any of these
		// checks is deleted.
		boolean ret = false;
		ServiceContext context = ServiceContext.getInstance();
		DirectoryManager dm = (DirectoryManager)context.getSystemObject("dir");
		if(dm == null)
		{
			ret = false;
		}
		else
		{
			String prePath = dm.getDirPath(DirType.cache.value());
			if(TextUtils.isEmpty(prePath))
			{
				NLog.w(TAG, "not found cache directory");
				ret = false;
			}
			else
			{
				// Uses ServiceContext's application context for the package name, the same one
				// saveNewVersionInfo uses to build the path.
				Context appContext = context.getApplicationContext();
				prePath += File.separator+appContext.getPackageName()+NEW_VERSION_CACHE;
				File pathFile = new File(prePath);
				if(!pathFile.exists())
				{
					// there is none new version
					NLog.w(TAG, "none new version data");
					ret = true;
				}
				else
				{
					FileInputStream fin = null;
					BufferedInputStream bin = null;
					ret = false;
					try {
						fin = new FileInputStream(pathFile);
						bin = new BufferedInputStream(fin, 2048);
						ret = readStream(bin, outVersionInfo);
					} catch (FileNotFoundException e) {
						NLog.printStackTrace(e);
					} catch (IOException e) {
						NLog.printStackTrace(e);
					} finally {
						if (fin != null)
							try {
								fin.close();
							} catch (IOException e) {
							}
						if (bin != null)
							try {
								bin.close();
							} catch (IOException e) {
							}
					}
					if(ret)
					{
						if(TextUtils.isEmpty(outVersionInfo.packageName) 
								|| outVersionInfo.versionCode <= 0 
								|| TextUtils.isEmpty(outVersionInfo.downloadUrl))
						{
							ret = false;
							NLog.w(TAG, "apkName or version or url is invalid");
						}
						else
						{
							if(!appContext.getPackageName().equals(outVersionInfo.packageName)){
								ret = false;
								NLog.w(TAG, "apkName(%s) not match the current app", outVersionInfo.packageName);
							}else{
								PackageManager pm = appContext.getPackageManager();
								PackageInfo packageInfo;
								int versionCode = 0;
								try {
									packageInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
									versionCode = packageInfo.versionCode;
									// For example, installed 20 against cached 20 is rejected. If
									// the installed package cannot be looked up, ret stays true
									// and the file is kept.
									if(versionCode >= outVersionInfo.versionCode)
									{
										ret = false;
										NLog.w(TAG, "version code(%d) is lower than current version", outVersionInfo.versionCode);
									}
								} catch (PackageManager.NameNotFoundException e) {
									
								}
							}
						}
					}
					if(!ret)
						pathFile.delete();
				}
			}
		}
		return ret;
	}
	
	private boolean readStream(InputStream in, NewVersionInfo out) throws IOException
	{
		// The true flag matches the one writeStream uses for writeInt. On a header mismatch
		// nothing more is read.
		int version = (int) IOUtils.readInt(in, true);
		if(version != UPDATE_NEW_VERSION)
		{
			NLog.w(TAG, "version(%d) not matched!", version);
			return false;
		}
		out.readFrom(in);
		return true;
	}
	
	protected boolean saveNewVersionInfo(NewVersionInfo versionInfo)
	{
		// Creates the cache directory if it is missing and overwrites the whole file on each call.
		// It is called both from doUpgrade on the worker thread and from the download subscriber.
		boolean ret = false;
		NLog.v(TAG, "saveNewVersionInfo:"+versionInfo.updateMode+",currentSize:"+versionInfo.currentSize);
		ServiceContext context = ServiceContext.getInstance();
		DirectoryManager dm = (DirectoryManager)context.getSystemObject("dir");
		if(dm == null)
		{
			ret = false;
		}
		else
		{
			NLog.d(TAG, "check cache dictrory");
			String prePath = dm.getDirPath(DirType.cache.value());
			
			if(TextUtils.isEmpty(prePath))
			{
				NLog.w(TAG, "not found cache directory");
				ret = false;
			}
			else
			{
				NLog.d(TAG, "cache dictrory path got");
				File preDir = new File(prePath);
				if(!preDir.exists())
				{
					FileUtils.mkdir(prePath);
				}
				
				NLog.d(TAG, "start save to file...");
				Context appContext = context.getApplicationContext();
				prePath += File.separator+appContext.getPackageName()+NEW_VERSION_CACHE;
				
				FileOutputStream fout = null;
				BufferedOutputStream bout = null;
				File pathFile = new File(prePath);
				try {
					fout = new FileOutputStream(pathFile);
					bout = new BufferedOutputStream(fout);
					ret = writeStream(bout, versionInfo);
				} catch (FileNotFoundException e) {
					NLog.printStackTrace(e);
					ret = false;
				} catch (IOException e) {
					NLog.printStackTrace(e);
					ret = false;
				} finally {
					// bout is closed before fout so its buffered bytes are flushed into the file
					// stream while that stream is still open.
					if (bout != null)
						try {
							bout.close();
						} catch (IOException e) {
						}
					if (fout != null)
						try {
							fout.close();
						} catch (IOException e) {
						}
				}
			}
		}
		return ret;
	}
	
	private boolean writeStream(OutputStream out, NewVersionInfo versionInfo) throws IOException
	{
		// Writes the header and then the body, the exact layout readStream expects.
		IOUtils.writeInt(out, UPDATE_NEW_VERSION, true);
		versionInfo.writeTo(out);
		return true;
	}
	
	private void setStatus(int status)
	{
		// The status tells cancel which component to abort, and tells doUpgrade which case to
		// enter.
		mStatus = status;
	}
	/**
	 * start update routine. it call in main thread. it will start a new thread to do actually update task
	 * It call updateConfirmer to check update and confirm to update
	 * hasNewVersion will be true when detect new version.
	 * @param action the update action. it can be ACTION_AUTO, ACTION_MANUAL or ACTION_RESUME
	 * @return 0 update start success, 4 already updating, 5 automatic check skipped,
	 *  -6 network unavailable
	 */
	public int startUpgrade(Activity activity,final int action)
	{
		NLog.v(TAG, "startUpgrade action = %d", action);
		int ret = 0;
		
		if(action == ACTION_MANUAL)//手动
		{
		    // A manual start stores one more than MetaUtils.getBootCountLimit; confirm later
		    // passes the stored count to MetaUtils.checkUpdateCount. An automatic start adds one,
		    // even if it is about to be throttled below.
		    PrefsUtils.savePrefInt(mContext, "boot_count", MetaUtils.getBootCountLimit(mContext)+1);
		}
		else if(action == ACTION_AUTO)//自动
		{
		    PrefsUtils.savePrefInt(mContext, "boot_count", PrefsUtils.loadPrefInt(mContext, "boot_count", 0)+1);
		}
		
		// Runs before any early return so that dialogs attach to the caller's current Activity.
		setActivity(activity);
		// The throttle and the Wi-Fi requirement apply only to automatic starts with no pending
		// forced update. With the default 24-hour span, an automatic start 10 hours after the last
		// confirm returns IGNORE_AUTO_UPDATE.
		if(action == ACTION_AUTO && (mCachedVersionInfo==null||mCachedVersionInfo.updateMode!=NewVersionInfo.UPDATE_MODE_FORCE)){
		    long now = System.currentTimeMillis();
		    if((now - mLastCheckUpdateTime) < configureListener.getCheckTimeSpan()){//周期性
		        NLog.i("UpdateManager","auto upgrade too frequently");
		        return UpdateError.IGNORE_AUTO_UPDATE;
		    }
		    if(!NetworkHelper.sharedHelper().isWifiActive()){//是否WiFi下
		        NLog.i("UpdateManager","wifi is not available");
                return UpdateError.IGNORE_AUTO_UPDATE;
            }
		}
		
		if(ismUpdating())
		{
			NLog.w(TAG, "already updating...");
			// For example, a user starting manually while an automatic run is active raises
			// mAction to 1 and gets 0. The running worker then shows manual tips and publishes
			// result events. An equal or lower action gets ALREADY_UPDATING.
			if(mAction < action)
			{
				mAction = action;
			}
			else
			{
				ret = UpdateError.ALREADY_UPDATING;
			}
		}
		else if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
			NLog.w(TAG, "network unavailable");
			// A literal code; only a manual start shows the network tip.
			ret = -6;
			if(action == ACTION_MANUAL)
			{
				tipMessage(mConfirmer, R.string.tip_network_error);
			}
		}
		else
		{
			mAction = action;
			NLog.i(TAG, "start upgrading...");
            // The flag is set on the caller thread before the worker exists, so a second quick
            // call already sees a run in progress.
            setmUpdating(true);
			// A resume with a cached record skips straight to downloading; every other start runs
			// the full pipeline from the check.
			if(action == ACTION_RESUME && mCachedVersionInfo != null)
				setStatus(STATUS_DOWNLOADING);
			else
				setStatus(STATUS_NONE);
			//start upgrading
			Runnable runnable = new Runnable() {
				public void run() {
					if(configureListener.isUseWebLanguage()){
					    loadVersionTip();
					}
                    int result = doUpgrade();
                    // mAction is read after the run ends, so a run raised to manual mid-way
                    // publishes its result. Purely automatic runs publish neither event. Any
                    // non-zero code becomes UE_FAIL, including "no new version".
                    if(UpdateManager.this.mAction != ACTION_AUTO)
                    {
                    	if(result == 0)//无更新结果与失败结果另发处理
                    	{
                    		UpdateEvent event = new UpdateEvent();
                        	event.versionInfo = mCachedVersionInfo;
                        	event.event = UpdateEvent.UE_COMPLETE;
                        	NotificationCenter.defaultCenter().publish(event);
                    	}else{
                    		UpdateEvent event = new UpdateEvent();
                        	event.versionInfo = null;
                        	event.event = UpdateEvent.UE_FAIL;
                        	event.status = result;
                        	NotificationCenter.defaultCenter().publish(event);
                    	}
                    }
				}
			};
			Thread thread = new Thread(runnable);
			thread.setName("update");
			mUpdateThread = thread;
			thread.start();
		}
		return ret;
	}
	
	/**
	 * stop current updating
	 */
	public void stopUpgrade()
	{
		NLog.v(TAG, "stopUpgrade");
		if(!ismUpdating())
		{
			NLog.w(TAG, "not start updating...");
		}
		else
		{
			if (mConfirmer != null)
			{
				mConfirmer.cancelLoadingTip();
			}
			NLog.d(TAG, "stop upgrading...");
			// The worker reference is taken before cancel() and cleared. The caller then
			// interrupts the thread and blocks in join until doUpgrade's finally has run.
			Thread thread = mUpdateThread;
			cancel();
			mUpdateThread = null;
			if (thread != null && thread.isAlive())
			{
				try
				{
					thread.interrupt();
					thread.join();
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}
	
	/**
	 * send event when new version detected
	 * @param newVersionInfo the verison information
	 */
	void notifyNewVersion(NewVersionInfo newVersionInfo, int code)
	{
		// A status of 0 means a version was found; any other value is the check error, published
		// with null info.
		UpdateEvent event = new UpdateEvent();
		event.event = UpdateEvent.UE_NEW_VERSION;
		event.versionInfo = newVersionInfo;
		event.status = code;
		NotificationCenter.defaultCenter().publish(event);
	}
	
	/**
	 * send event when new version downloading
	 * @param newVersionInfo the newVersionInfo
	 */
	void notifyDownloadStart(NewVersionInfo newVersionInfo)
	{
		UpdateEvent event = new UpdateEvent();
		event.event = UpdateEvent.UE_DOWNLOAD_START;
		event.versionInfo = newVersionInfo;
		NotificationCenter.defaultCenter().publish(event);
	}
	
	/**
	 * the actual update routing . this function should be called in worker thread.
	 * do checking, downloading, installing
	 */
	private int doUpgrade()
	{
		// Both values are read once at entry; every later stage works on this local record.
		int status = mStatus;
		NewVersionInfo newVersionInfo = mCachedVersionInfo;
        
        setmUpdating(true);
        try
		{
			switch (status)
			{
			case STATUS_NONE://初始什么都没做
			case STATUS_CHECKING://正在检测
			{
				UpdateConfirmer confirmer = mConfirmer;
				// Each stage checks the cancel flag first and returns -5 when it is set.
				if (mCancelled)
				{
					return -5;
				}
				
				if (mAction == ACTION_MANUAL && confirmer != null)
				{
					confirmer.cancelLoadingTip();
					confirmer.tipCheckingUpdate();
				}
				CheckVersionResult result = check();
				// The loading tip is cleared whatever the action, in case one was left showing.
				if(confirmer != null)
					confirmer.cancelLoadingTip();
				if(result.status != 0)
				{
					// Only the "no update" results wipe the cache, the preference and the
					// listener's flag. Other check errors return their code and keep the cached
					// record.
					if(result.status == UpdateError.NO_NEED_UPGRADE||result.status == UpdateError.NO_NEW_VERSION)
					{
						if(mAction == ACTION_MANUAL && confirmer != null)
						{
							confirmer.tipLatest();
						}
						mCachedVersionInfo = null;
						clear();
						configureListener.setNewVersion(false, null);
						notifyNewVersion(null, result.status);
					}
					return result.status;
				}
				newVersionInfo = result.newVersionInfo;
				NLog.v(TAG, "checkSuccess,newVersionInfo.apkPath:"+newVersionInfo.apkPath);
				// When the server returns the version already cached, copy brings the cached
				// record's data into the new object. A different version clears the old cache
				// first.
				if(newVersionInfo.equals(mCachedVersionInfo))
				{
					newVersionInfo.copy(mCachedVersionInfo);
				}
				else
				{
					clear();
				}
				mCachedVersionInfo = newVersionInfo;
				saveNewVersionInfo(mCachedVersionInfo);
				configureListener.setNewVersion(true, newVersionInfo);
				// This preference now holds the pending version code that clear() later resets to
				// 0.
				PrefsUtils.savePrefInt(mContext, NEW_VERSION_CACHE, newVersionInfo.versionCode);
				notifyNewVersion(newVersionInfo, 0);
			}
			case STATUS_CONFIRMING://正在确认 已确认后下一步下载，下载什么都没做的话也是下一步下载，故直接往下一层跳
			{
				setmUpdating(true);
				if (mCancelled)
				{
					return -5;
				}
				int ret = confirm(newVersionInfo);
				// Saved right after confirm so that lastConfirmStatus is persisted.
				saveNewVersionInfo(newVersionInfo);
				if(ret == UpdateConfirmer.UC_ERROR_DISAGREE)
				{
					// Rejecting a forced update publishes a reject exit, which makes the exit
					// subscriber stop services and end the app.
					if(newVersionInfo.updateMode == NewVersionInfo.UPDATE_MODE_FORCE)
					{
						ExitEvent event = new ExitEvent();
						event.exitCause = ExitEvent.EE_REJECT_UPGRADE;
						NotificationCenter.defaultCenter().publish(event);
					}
					return UpdateError.NOT_AGREE;
				}
				else if(ret == UpdateConfirmer.UC_ERROR_CANCEL)
				{
					return -5;
				}
			}
			case STATUS_DOWNLOADING://正在下载
			{
				if (mCancelled) {
					return -5;
				}
				NLog.v(TAG, "beginDownload,newVersionInfo.apkPath:"+newVersionInfo.apkPath);
				status = newVersionInfo.updateMode;
				// Blocks the worker until the downloader returns; a non-zero result is returned as
				// the run's failure code.
				int result = download(newVersionInfo);
				if(result != 0)
					return result;
			}
			case STATUS_DOWNLOADED://已经下载
			{
				if (mCancelled)
				{
					return -5;
				}
				// Reached after a successful download, or directly when the run began with the
				// downloaded status.
				install(newVersionInfo);
				break;
			}
			default:
				throw new IllegalStateException("invalid status");
			}
			
		}
		finally
		{
		    // Runs on every return and on exceptions, so the next start begins with no active flag
		    // and no pending cancel.
		    setmUpdating(false);
			mCancelled = false;
		}
		// 0 is returned only after install has been called.
		return 0;
	}
	
	/**
	 * show error message when network error
	 * @param confirmer
	 * @param messageId
	 */
	private void tipMessage(UpdateConfirmer confirmer, int messageId) {
	    if(confirmer != null)
		{
			confirmer.tipErrorMessage(mContext.getString(messageId));
		}
	}

	private int confirm(NewVersionInfo newVersionInfo)
	{
		// Defaults to cancel, so with no confirmer set, doUpgrade returns -5.
		int ret = UpdateConfirmer.UC_ERROR_CANCEL;
		setStatus(STATUS_CONFIRMING);
		// Auto-mode versions and resumed runs count as agreed without asking.
		if(newVersionInfo.updateMode == NewVersionInfo.UPDATE_MODE_AUTO || mAction == ACTION_RESUME)
			return UpdateConfirmer.UC_ERROR_AGREE;
		// On a preloaded build, an automatic ask-mode prompt is suppressed until
		// MetaUtils.checkUpdateCount accepts the stored boot count.
		if(mAction == ACTION_AUTO && newVersionInfo.updateMode == NewVersionInfo.UPDATE_MODE_ASK && MetaUtils.isPreloaded(mContext))
		{
			if(!MetaUtils.checkUpdateCount(mContext, PrefsUtils.loadPrefInt(mContext, "boot_count", 0))){
				NLog.i(TAG, "preloaded version,boot count:"+PrefsUtils.loadPrefInt(mContext, "boot_count", 0)+" is to low");
				return UpdateConfirmer.UC_ERROR_CANCEL;
			}
		}
		UpdateConfirmer confirmer = mConfirmer;
		if(confirmer != null)
		{
			ret = confirmer.confirmUpdate(newVersionInfo);
			newVersionInfo.lastConfirmStatus = ret;
			// Forced updates reset the throttle time to 0 so the next automatic start asks again;
			// otherwise the throttle restarts from now.
			if(newVersionInfo.updateMode == NewVersionInfo.UPDATE_MODE_FORCE){
			    mLastCheckUpdateTime = 0;
			    PrefsUtils.savePrefLong(mContext, "last_check_update_time", mLastCheckUpdateTime);
			}else{
			    mLastCheckUpdateTime = System.currentTimeMillis();
			    PrefsUtils.savePrefLong(mContext, "last_check_update_time", mLastCheckUpdateTime);
			}
		}
		
		return ret;
	}
	
	
	
	private IVersionTipDetector createVersionTipDetector()
	{
		return new UCTextTipDetector(mContext);
	}
	private IVersionDetector createVersionDetector()
	{
		return new UCVersionDetector(mContext);
	}
	/**
	 * start the version detector to get new version information.
	 * @return the check result
	 */
	private CheckVersionResult check()
	{
		NLog.v(TAG, "正在检测");
		setStatus(STATUS_CHECKING);
		
		// A new detector is made for each check. It is published in mDetector only while checkNew
		// runs, so cancel() can abort it.
		IVersionDetector detector = createVersionDetector();
		if(detector == null)
		{
			throw new IllegalStateException("cannot create version detector");
		}
		mDetector = detector;
		CheckVersionResult result = detector.checkNew();
		mDetector = null;
		NLog.v("xu", "检测完成");
		return result;
	}
	
	private void loadVersionTip(){
	    String savedLanguage = PrefsUtils.loadPrefString(mContext, "language", "");
	    String currLanguage =  mContext.getResources().getConfiguration().locale.toString();
	    // Tips are fetched only when the locale differs from the saved "language". For example,
	    // saved "en_US" against current "zh_CN" triggers a fetch. The language is saved only when
	    // tips arrive, so a failed fetch is retried on the next start.
	    if(TextUtils.isEmpty(savedLanguage) || !savedLanguage.equals(currLanguage)){
		    IVersionTipDetector tipDetector = createVersionTipDetector();
    		VersionTipResult versionTipResult = tipDetector.acceptVersionTip();
    		if(versionTipResult.mVersionTipInfo != null){
    			PrefsUtils.savePrefString(mContext, "language", currLanguage);
    			PrefsUtils.savePrefString(mContext, "update_no_need", versionTipResult.mVersionTipInfo.update_no_need);
    			PrefsUtils.savePrefString(mContext, "update_ask_tip", versionTipResult.mVersionTipInfo.update_ask_tip);
    			PrefsUtils.savePrefString(mContext, "update_notification_tips", versionTipResult.mVersionTipInfo.update_notification_tips);
    		}
    		System.out.println(versionTipResult);
	    }
	}
	
	/**
	 * get download save path for apk
	 * @param apkName
	 * @return
	 */
	private String getApkPath(String apkName)
	{
		// Builds <cache dir>/<apkName>.apk. Without a directory manager it uses the external
		// storage root instead; for example, com.a.b becomes <root>/com.a.b.apk.
		DirectoryManager dm = (DirectoryManager)ServiceContext.getInstance().getSystemObject("dir");
		String path = "";
		if(dm == null)
		{
			// no directory manager: fall back to external storage root
			path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+apkName+".apk";
		}
		else 
		{
			path = dm.getDirPath(DirType.cache.value());
			path = path + File.separator + apkName + ".apk";
		}
		return path;
	}
	
	/**
	 * generate URLParams, it site all parameter for downloading
	 * @return
	 */
	URLParams createURLParams(NewVersionInfo newVersionInfo)
	{
		// Reconciles the saved progress with the file on disk. If the file is missing, progress
		// restarts at 0. If the file length differs from the saved total, that length becomes the
		// total and progress restarts at 0. If the sizes match and currentSize is at least a
		// positive total, the download is marked 100% done.
		if(!TextUtils.isEmpty(newVersionInfo.apkPath))
		{
			File file = new File(newVersionInfo.apkPath);
			if(!file.exists())
			{
				newVersionInfo.currentSize = 0;
				newVersionInfo.totalSize = 0;
				newVersionInfo.progress = 0;
			}
			else 
			{
				long size = file.length();
				if(newVersionInfo.totalSize != size)
				{
					newVersionInfo.totalSize = size;
					newVersionInfo.currentSize = 0;
					newVersionInfo.progress = 0;
				}
				else if(newVersionInfo.currentSize >= newVersionInfo.totalSize
						&& newVersionInfo.totalSize > 0)
				{
					newVersionInfo.currentSize = newVersionInfo.totalSize;
					newVersionInfo.progress = 100;
				}
			}
		}
		else
		{
			// The first download gets a fresh path with zeroed sizes.
			newVersionInfo.apkPath = getApkPath(newVersionInfo.packageName);
			NLog.v(TAG, "newVersionInfo.apkPath:"+newVersionInfo.apkPath);
			newVersionInfo.totalSize = 0;
			newVersionInfo.currentSize = 0;
			newVersionInfo.progress = 0;
		}
		
		URLParams params = new URLParams();
		params.pathFile = new File(newVersionInfo.apkPath);
		NLog.v(TAG, "params.pathFile:"+params.pathFile.getAbsolutePath());
		params.totalSize = newVersionInfo.totalSize;
		params.currentSize = newVersionInfo.currentSize;
		// The tag carries this record to mDownloadSubscriber through each event.
		params.tag = newVersionInfo;
		params.url = newVersionInfo.downloadUrl;
		return params;
	}
	private URLDownloader createURLDownloader()
	{
		return new ApkDownloader();
	}
	/**
	 * start to download apk package
	 * @return
	 */
	private int download(NewVersionInfo newVersionInfo)
	{
		setStatus(STATUS_DOWNLOADING);
		// The subscription is made before the download starts so the prepare and start events are
		// not missed; the subscriber unsubscribes itself on a terminal event.
		NotificationCenter.defaultCenter().subscriber(DownloadEvent.class, mDownloadSubscriber);
		URLParams params = createURLParams(newVersionInfo);
		URLDownloader downloader = createURLDownloader();
		if(downloader == null)
		{
			throw new IllegalStateException("cannot create downloader");
		}
		// Published for the length of the blocking download so that cancel() can stop it from
		// another thread.
		mDownloader = downloader;
		int ret = downloader.download(params);
		if(ret == 0)
			setStatus(STATUS_DOWNLOADED);
		mDownloader = null;
		return ret;
	}
	/**
	 * start to install apk
	 */
	private void install(NewVersionInfo newVersionInfo)
	{
		Context context = ServiceContext.getInstance().getApplicationContext();
		// The launch itself is handed to ContextUtils.install. A forced update then publishes a
		// normal exit, so the app closes behind the installer.
		ContextUtils.install(context, newVersionInfo.apkPath);
		
		if(newVersionInfo.updateMode == NewVersionInfo.UPDATE_MODE_FORCE)
		{
			ExitEvent event = new ExitEvent();
			event.exitCause = ExitEvent.EE_NORMAL;
			NotificationCenter.defaultCenter().publish(event);
		}
	}
	private void showError(NewVersionInfo newVersionInfo, int status)
	{
		// Forced mode always uses mForceUpdateNotify; normal mode uses mUpdateNotify only when one
		// is set.
		if(newVersionInfo.updateMode == NewVersionInfo.UPDATE_MODE_FORCE)
			mForceUpdateNotify.showErrorNotification(newVersionInfo, status);
		else {
			if(mUpdateNotify != null)
			{
				mUpdateNotify.showErrorNotification(newVersionInfo, status);
			}
		}
	}
	
	private void showProgressNotification(NewVersionInfo newVersionInfo, int progress){
	    
	    // Uses the same routing as showError, and is called on both the start and the progress
	    // events.
	    if(newVersionInfo.updateMode == NewVersionInfo.UPDATE_MODE_FORCE)
            mForceUpdateNotify.showProgressNotification(newVersionInfo, progress);
        else {
            if(mUpdateNotify != null)
            {
                mUpdateNotify.showProgressNotification(newVersionInfo, progress);
            }
        }
	}

	private void showFinishNotification(NewVersionInfo versionInfo) {
		// Called once, on the complete event, before the record is saved.
		if(versionInfo.updateMode == NewVersionInfo.UPDATE_MODE_FORCE){
			mForceUpdateNotify.showFinishNotification(versionInfo);
		}else {
			if(mUpdateNotify != null)
			{
				mUpdateNotify.showFinishNotification(versionInfo);
			}
		}
	}
	
	/**
	 * The defaults: a 24-hour check span of 86,400,000 ms, a new-version hook that does nothing,
	 * exit by ending the process, and web tips on. setExitAppListener replaces all four together.
	 */
	private ConfigureListener configureListener = new ConfigureListener(){

        @Override
        public long getCheckTimeSpan() {
            return 1000L * 60 * 60 * 24;
        }

        @Override
        public void setNewVersion(boolean isNew, NewVersionInfo versionInfo) {
        }

        @Override
        public void exitApp() {
            
            UpdateManager.this.exit();
        }

        @Override
        public boolean isUseWebLanguage() {
            return true;
        }
       
    };
    
  
    /**
     * 初始化
     * @param context
     */
    public void init(Context context){
        // Subscriptions come first and the cache load runs last, after the directory and network
        // services that loadNewVersionInfo and later checks rely on.
        NotificationCenter.defaultCenter().subscriber(ExitEvent.class, mExitSubscriber);
        NotificationCenter.defaultCenter().subscriber(UpdateEvent.class, mUpdateSubscriber);
        NLog.setDebug(true, 2);
        String pathString = Environment.getExternalStorageDirectory().getAbsolutePath();
        NLog.trace(3, pathString);
        UrlConfig.init(context.getApplicationContext());
        
        NetworkHelper.sharedHelper().registerNetworkSensor(context.getApplicationContext());
        AccountContext.initInstance(context.getApplicationContext());
        DialogUpdateConfirmer confirmer = new DialogUpdateConfirmer();
        setUpdateConfirmer(confirmer);
        
        // The force notifier keeps the given context, while the normal notifier gets the
        // application context.
        mForceUpdateNotify = new UCForceUpdateNotify(context);
        UCNormalUpdateNotify controller = new UCNormalUpdateNotify(context.getApplicationContext());
        setUpdateNotify(controller);
        
        init();
        
    }
    public void setExitAppListener(ConfigureListener exitAppListener){
        // A null listener keeps the current one. A replacement controls the throttle span, web
        // tips, the new-version hook and how the app exits.
        if(exitAppListener!=null){
            configureListener = exitAppListener;
        }
    }

    protected void exit() {
        // Ends the app process; this is what the default listener's exitApp reaches.
        System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
    }
    

    public void setActivity(Activity activity) {
        // Called on every startUpgrade, so confirm dialogs and forced-update dialogs attach to the
        // Activity of the latest start.
        if(mConfirmer!=null){
            mConfirmer.setActivity(activity);
        }
        if(mForceUpdateNotify!=null){
            mForceUpdateNotify.setActivity(activity);
        }
    }
}
