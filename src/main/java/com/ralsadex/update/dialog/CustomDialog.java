/*
 * Base for update-prompt dialogs that report the user's choice to a
 * DialogInterface.OnClickListener and then close. Subclasses call excuteUpdateEvent or
 * cancelUpdateEvent. Both post the dismissal to a ButtonHandler bound to the Looper of the
 * constructing thread, so the close runs after any messages already queued there.
 */
package com.ralsadex.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.ralsadex.update.R;

import java.lang.ref.WeakReference;

public abstract class CustomDialog extends Dialog implements View.OnClickListener {
	protected Window mWindow = getWindow();
	Handler mHandler;
	DialogInterface.OnClickListener listener;

	public CustomDialog(Context context,
			DialogInterface.OnClickListener listener) {
		super(context, R.style.AlertDialogTheme);
		mHandler = new ButtonHandler(this, listener);
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * The positive click goes through the handler, and the dismiss message is queued behind it, so
	 * the listener sees BUTTON_POSITIVE before the dialog is dismissed.
	 */
	protected void excuteUpdateEvent() {
		mHandler.sendEmptyMessage(DialogInterface.BUTTON_POSITIVE);
		mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, this).sendToTarget();

	}

	/**
	 * Unlike the positive path, the negative callback runs synchronously here; only the dismissal
	 * is posted.
	 */
	protected void cancelUpdateEvent() {
		if (listener != null) {
			listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
		}
		mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, this).sendToTarget();

	}

	private static class ButtonHandler extends Handler {
		// Button clicks have Message.what as the BUTTON{1,2,3} constant
		private static final int MSG_DISMISS_DIALOG = 1;

		/**
		 * Held weakly so a pending message does not keep the dialog reachable; get() can then
		 * return null, and the listener receives that null.
		 */
		private WeakReference<DialogInterface> mDialog;
		DialogInterface.OnClickListener listener;

		public ButtonHandler(DialogInterface dialog,
				DialogInterface.OnClickListener listener) {
			mDialog = new WeakReference<DialogInterface>(dialog);
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Neutral clicks are reported as negative
			case DialogInterface.BUTTON_NEUTRAL:
			case DialogInterface.BUTTON_NEGATIVE:
				if (listener != null)
					listener.onClick(mDialog.get(), DialogInterface.BUTTON_NEGATIVE);
				break;

			case DialogInterface.BUTTON_POSITIVE:
				if (listener != null)
					listener.onClick(mDialog.get(), DialogInterface.BUTTON_POSITIVE);
				break;

			case MSG_DISMISS_DIALOG:
				((DialogInterface) msg.obj).dismiss();
			}
		}
	}

}
