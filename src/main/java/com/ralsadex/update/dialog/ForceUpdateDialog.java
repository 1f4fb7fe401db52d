/*
 * Abstract base for forced-update dialogs. Subclasses show download progress, version info and
 * failure, and retry asks UpdateService to resume downloading.
 */
package com.ralsadex.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.update.UpdateService;
import com.ralsadex.update.base.NewVersionInfo;

public abstract class ForceUpdateDialog extends Dialog {

    public ForceUpdateDialog(Context context) {
        super(context);
    }

    public ForceUpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public abstract void setDownloadProgress(int percent);

    public abstract void setVersionInfo(NewVersionInfo newVersionInfo);

    public abstract void notifyDownloadFail(NewVersionInfo newVersionInfo);

    /**
     * Sends an explicit Intent with the resume action; startService delivers it to the service,
     * starting the service first if it is not running.
     */
    protected void retry() {
        Intent resumeIntent = new Intent(getContext(), UpdateService.class);
        resumeIntent.setAction("com.ralsadex.account.intent.resume_download");
        getContext().startService(resumeIntent);
    }
}
