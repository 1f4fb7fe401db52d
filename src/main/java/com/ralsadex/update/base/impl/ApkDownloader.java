/*
 * Downloads a file over HTTP into the path in URLParams, resuming from params.currentSize, and
 * reports each stage by publishing DownloadEvent objects on the default NotificationCenter.
 * download runs on the caller's thread. It checks whether the file is already complete, installs a
 * fresh ResumableContentHandler on the shared HttpClient, escapes the last URL segment and
 * fetches. The handler writes incoming bytes at the resume offset into a preallocated file and
 * updates params as it goes. cancel sets a flag and stops the client, and download then publishes
 * a cancel instead of a result.
 */
package com.ralsadex.update.base.impl;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.HostNameResolver;
import com.ralsadex.framework.network.http.ContentHandler;
import com.ralsadex.framework.network.http.HttpClient;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.util.FileUtils;
import com.ralsadex.update.base.DownloadEvent;
import com.ralsadex.update.base.URLDownloader;
import com.ralsadex.update.base.URLParams;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

public class ApkDownloader implements URLDownloader {
	private static final String TAG = "ApkDownloader";

	/**
	 * One client reused for every download; its content handler is replaced on each attempt.
	 */
	HttpClient mClient;

	/**
	 * Set by cancel and read between steps and after each chunk; reset at the end of download so
	 * the next call starts uncancelled.
	 */
	boolean mCancelled;

	/**
	 * Parameters of the current download, shared with the handler and attached to every published
	 * event; the handler updates its sizes in place.
	 */
	URLParams mParams;

	boolean mDownloading;

	public ApkDownloader() {
		mClient = new HttpClient();
	}

	/**
	 * Returns 0 on success or when the file is already complete. It returns -1 when the URL has no
	 * '/', -4 on an exception, -5 when cancelled before fetching, and otherwise whatever the
	 * client returns.
	 */
	@Override
	public int download(URLParams params) {
		mDownloading = true;
		mParams = params;

		this.onDownLoadPrepare();

		int errorCode = 0;
		File file = this.mParams.pathFile;
		// Without a file on disk any saved offsets are stale, so the download restarts from zero.
		if (!file.exists()) {
			this.mParams.currentSize = 0;
			this.mParams.totalSize = 0;
		}

		// do/while(false) lets each failed check break straight to the reporting step below.
		do {
			// Sizes say the download is complete. If the file length matches, skip fetching and
			// report success; otherwise delete the file and start over. Example: totalSize
			// 5000000, currentSize 5000000 and a file of 5000000 bytes break out with errorCode 0.
			if (this.mParams.currentSize == this.mParams.totalSize
					&& this.mParams.totalSize > 0) {
				if (file.length() == this.mParams.totalSize) {
					break;
				}
				if (file.exists()) {
					file.delete();
				}
				this.mParams.currentSize = 0;
				this.mParams.totalSize = 0;
			}

			// A new handler per attempt, so no open file or counters carry over from an earlier
			// download.
			mClient.setContentHandler(new ResumableContentHandler());

			if (this.wasCancelled()) {
				errorCode = -5;
				break;
			}

			try {
				String paramUrl = params.url;
				System.out.println("文件paramUrl:"+paramUrl);
				// Only the part after the last '/' is URL-encoded, and the '+' that encoding makes
				// of spaces becomes %20. For example, ".../my app.apk" becomes ".../my%20app.apk".
				int pos = paramUrl.lastIndexOf("/");
				if (-1 == pos) {
					errorCode = -1;
					break;
				}

				String orgName = paramUrl.substring(pos + 1);
				String encodeName = URLEncoder.encode(orgName, "UTF-8");
				String url = paramUrl.substring(0, pos + 1) + encodeName;
				url = url.replaceAll("\\+", "%20");
				url = HostNameResolver.resovleURL(url);
				// The client's return value becomes the result of download, and onComplete maps it
				// to an event.
				errorCode = mClient.fetchInternetResource(url,
						params.currentSize, -1);

			} catch (Exception e) {
				// Any exception here, including encoding or resolution failures, maps to -4.
				NLog.printStackTrace(e);
				errorCode = -4;
			}
		} while (false);

		// A cancel that arrived during fetching is reported as a cancel, whatever code the client
		// returned.
		if (this.wasCancelled()) {
			this.onDownloadCancel();
		} else {
			this.onComplete(errorCode);
		}

		// Reset so the same downloader can serve the next call.
		this.mCancelled = false;
		this.mDownloading = false;

		return errorCode;
	}

	/**
	 * Writes the response into mParams.pathFile starting at the resume offset, and keeps mParams
	 * sizes and progress events current.
	 */
	private class ResumableContentHandler implements ContentHandler {
		File mCacheFile;

		RandomAccessFile mAccessFile;

		long mCurrentLength = 0;

		long mTotalLength = 0;

		long lastUpdateTime = 0; // 上次更新文件大小的时间

		@Override
		public boolean prepare(long curpos, long total) {
			NLog.v(TAG, "prepare total = %d, curpos = %d", total, curpos);
			// Responses of 204800 bytes (200 KB) or less are refused, so nothing is written for
			// them.
			if (total <= 200 * 1024) {
				return false;
			}
			String path = mParams.pathFile.getAbsolutePath();
			mCacheFile = new File(path);
			// The file is preallocated to the full total length. An existing file of a different
			// length is replaced, which also throws away any earlier partial data.
			if (!mCacheFile.exists()) {
				try {
					FileUtils.createEmptyFile(mCacheFile.getAbsolutePath(),
							total);
				} catch (Exception e) {
					NLog.printStackTrace(e);
					ApkDownloader.this.onDownloadFileError();
					return false;
				}
			} else if (mCacheFile.length() != total) {
				mCacheFile.delete();
				try {
					FileUtils.createEmptyFile(mCacheFile.getAbsolutePath(),
							total);
				} catch (Exception e) {
					NLog.printStackTrace(e);
					ApkDownloader.this.onDownloadFileError();
					return false;
				}
			}

			// Writing starts at curpos, so bytes already on disk before that offset are kept.
			try {
				mAccessFile = new RandomAccessFile(mCacheFile, "rw");
				mAccessFile.seek(curpos);
			} catch (IOException e) {
				NLog.printStackTrace(e);
				ApkDownloader.this.onDownloadFileError();
				return false;
			}

			// From here on the reported sizes come from the response and override what the caller
			// passed in.
			mCurrentLength = curpos;
			mTotalLength = total;
			mParams.totalSize = mTotalLength;
			mParams.currentSize = mCurrentLength;
			ApkDownloader.this.onDownloadStart();

			return true;
		}

		/**
		 * Writes each chunk at the current position and advances currentSize; it returns false on
		 * a write error or after a cancel.
		 */
		@Override
		public boolean handle(byte[] datas, int start, int length) {
			if (mAccessFile != null && length > 0) {
				try {
					mAccessFile.write(datas, start, length);
				} catch (IOException e) {
					ApkDownloader.this.onDownloadFileError();
					return false;
				}

				mCurrentLength += length;
				mParams.currentSize = mCurrentLength;
				// Percent of total, e.g. 1500000 of 3000000 bytes gives 50. mAccessFile is only
				// set after prepare saw a total above 204800, so the divisor is never zero here.
				int progress = (int) (mCurrentLength * 100 / mTotalLength);
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastUpdateTime >= 1000) { // 每1秒更新一次文件大小
					// Throttled to one event per second, so the last percentages may never be
					// published; completion is reported separately by download.
					ApkDownloader.this.onDownloadProgress(progress);
					lastUpdateTime = currentTime;
				}

				// Checked after writing, so a cancel takes effect at the next chunk boundary.
				if (ApkDownloader.this.wasCancelled()) {
					return false;
				}
			}

			return true;
		}

		@Override
		public void complete(int cause, int length) {
			NLog.v(TAG, "complete cause = %d, length = %d", cause, length);
			if (mAccessFile != null) {
				try {
					mAccessFile.close();
				} catch (IOException e) {
					NLog.printStackTrace(e);
				}
				mAccessFile = null;
				NLog.d(TAG, "cache file path: %s ", mCacheFile.getName());
				mCacheFile = null;
			}
		}
	}

	/**
	 * Flags cancellation and stops the client; download sees the flag at its next check and
	 * reports a cancel.
	 */
	@Override
	public void cancel() {
		mCancelled = true;
		mClient.cancel();
	}

	/**
	 * -5 reports a cancel, 0 reports completion, and any other code reports a failure carrying
	 * that code.
	 */
	private void onComplete(int cause) {
		NLog.v(TAG, "onComplete cause = %d", cause);
		if (cause == -5) {
			this.onDownloadCancel();
		} else if (cause == 0) {
			this.onDownloadOver();
		} else {
			this.onDownloadError(cause);
		}
	}

	/**
	 * The start event carries the resume percent; for example, resuming at 1000000 of 4000000
	 * bytes sends 25.
	 */
	void onDownloadStart() {
		int progress = 0;
		if (mParams.totalSize > 0) {
			progress = (int) (mParams.currentSize * 100 / mParams.totalSize);
		}
		this.notifyDownloadEvent(DownloadEvent.DE_START, progress);
	}

	void onDownLoadPrepare() {
		this.notifyDownloadEvent(DownloadEvent.DE_PREPARE, 0);
	}

	/**
	 * A cancel is published as DE_FAIL with extra -5, the same code download returns for a cancel
	 * before fetching.
	 */
	void onDownloadCancel() {
		this.notifyDownloadEvent(DownloadEvent.DE_FAIL, -5);
	}

	void onDownloadProgress(int progress) {
		this.notifyDownloadEvent(DownloadEvent.DE_PROGRESS, progress);
	}

	void onDownloadError(int cause) {
		this.notifyDownloadEvent(DownloadEvent.DE_FAIL, cause);
	}

	/**
	 * File errors carry ERROR_FILE_IO, kept apart from the codes download returns.
	 */
	void onDownloadFileError() {
		this.onDownloadError(DownloadEvent.ERROR_FILE_IO);
	}

	void onDownloadOver() {
		this.notifyDownloadEvent(DownloadEvent.DE_COMPLETE, 0);
	}

	/**
	 * Every event shares the same mutable mParams, so listeners see its current sizes rather than
	 * a snapshot.
	 */
	private void notifyDownloadEvent(int deVal, int extra) {
		DownloadEvent de = new DownloadEvent();
		de.event = deVal;
		de.params = mParams;
		de.extra = extra;
		NotificationCenter.defaultCenter().publish(de);
	}

	private boolean wasCancelled() {
		return mCancelled;
	}

}
