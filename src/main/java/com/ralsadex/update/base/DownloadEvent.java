/*
 * Event published for each download stage. event holds a DE_ code, params the download, and extra
 * either a progress percent or a failure cause, with -5 for a cancel.
 */
package com.ralsadex.update.base;

public class DownloadEvent {
	public int event;

	public URLParams params;
	
	public int extra;
	
	public final static int DE_PREPARE = 0;
	
	public final static int DE_START = 1;
	
	public final static int DE_PROGRESS = 2;

	public final static int DE_FAIL = 3;

	public final static int DE_COMPLETE = 4;
	
	//文件操作错误
	public final static int ERROR_FILE_IO = 100001;
}
