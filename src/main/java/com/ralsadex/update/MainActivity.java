/*
 * Demo activity that drives UpdateManager. On creation it starts an automatic upgrade check. A
 * click installs a DialogUpdateConfirmer subclass whose confirm dialog is MyDialog while its other
 * hooks keep the defaults, then starts a manual check. onStop stops the upgrade.
 */
package com.ralsadex.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.ralsadex.update.base.NewVersionInfo;
import com.ralsadex.update.base.UpdateManager;
import com.ralsadex.update.dialog.CustomDialog;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UpdateManager.getInstance(this).startUpgrade(this, UpdateManager.ACTION_AUTO);
    }


    @Override
    public void onClick(View v) {

        // A new confirmer is built on every click and replaces the previous one through
        // setUpdateConfirmer.
        DialogUpdateConfirmer dialogUpdateConfirmer  = new DialogUpdateConfirmer(){
            @Override
            public CustomDialog getCustomDialog(NewVersionInfo version, Context context, DialogInterface.OnClickListener listener) {
                // The dialog is shown here because showConfirmDialog only attaches its dismiss
                // listener to a custom dialog; returning it non-null skips the default dialog.
                CustomDialog dialog = new MyDialog(context, listener);
                if (dialog != null && !dialog.isShowing()) {
                    if (context != null) {
                        dialog.show();
                    }
                }
                return dialog;
            }

            @Override
            protected Dialog getCustomLoadingDialog(Context context) {
                return super.getCustomLoadingDialog(context);
            }

            @Override
            protected Dialog getCustomTipDialog(Context context, String message) {
                return super.getCustomTipDialog(context, message);
            }

            @Override
            protected Dialog getCustomLatestDialog(Context context) {
                return super.getCustomLatestDialog(context);
            }

        };
        // Set before startUpgrade so the manual check uses this confirmer.
        UpdateManager.getInstance(this).setUpdateConfirmer(dialogUpdateConfirmer);
        UpdateManager.getInstance(this).startUpgrade(this, UpdateManager.ACTION_MANUAL);
    }

    @Override
    protected void onStop() {
        // Stops any running upgrade whenever the activity leaves the foreground.
        UpdateManager.getInstance(this).stopUpgrade();
        super.onStop();
    }

}
