/*
 * Non-cancelable, full-width message dialog with a title, an optional icon, tip text and one
 * confirm button that closes it. showDialog stores the title, icon and tip in AlertParams, and
 * show() triggers onCreate. There, installContent inflates the layout, and setupViews binds the
 * views and writes the stored values into them. Later calls to setTitle, setNewestTip and setIcon
 * update the bound views directly.
 */
package com.ralsadex.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.update.R;

import java.lang.ref.WeakReference;

public class DefaultNewestDialog extends Dialog {
	Window mWindow = getWindow();
	AlertParams mAlertParams = new AlertParams(getContext(), this, mWindow);

	public DefaultNewestDialog(Context context) {
		super(context, R.style.AlertDialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back key and outside taps do nothing, so the confirm button is the user's way to
		// close the dialog.
		setCancelable(false);
		// Must run first, because its FEATURE_NO_TITLE request is only accepted before content is
		// set.
		mAlertParams.installContent();
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Text ids of 0 or less give null text; res is the icon id and is passed on as it is.
	 */
	public static Dialog showDialog(Context context, int res, int titleId,
			int newestTipId) {
		CharSequence title = null;
		CharSequence newestTip = null;
		if (titleId > 0) {
			title = context.getText(titleId);
		}
		if (newestTipId > 0) {
			newestTip = context.getText(newestTipId);
		}

		return showDialog(context, res, title, newestTip);
	}

	/**
	 * The values are stored before show(), and the onCreate that show() runs applies them. Since
	 * the setters also update views that are already bound, calling them after show() works too.
	 */
	public static Dialog showDialog(Context context, int res,
			CharSequence title, CharSequence newestTip) {
		DefaultNewestDialog dialog = new DefaultNewestDialog(context);
		dialog.mAlertParams.setTitle(title);
		dialog.mAlertParams.setIcon(res);
		dialog.mAlertParams.setNewestTip(newestTip);
		if (dialog != null && !dialog.isShowing() && context != null) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * Returns true if the view or any descendant, searched depth-first from the last child,
	 * reports itself as a text editor.
	 */
	static boolean canTextInput(View v) {
		if (v.onCheckIsTextEditor()) {
			return true;
		}

		if (v instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) v;
			int i = vg.getChildCount();
			while (i > 0) {
				i--;
				v = vg.getChildAt(i);
				if (canTextInput(v)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Before the dialog is created the text is stored, and setupViews applies it.
	 */
	public void setMessage(String message) {
		mAlertParams.setNewestTip(message);
	}

	/**
	 * Stores content values and the views they go into, so setters called before onCreate take
	 * effect when setupViews binds the views.
	 */
	class AlertParams implements View.OnClickListener {
		public CharSequence mTitle;
		View mGapView;
		public CharSequence mMessage;
		/**
		 * 0 means no resource icon, and setupViews then tries mIcon or hides the icon.
		 */
		public int mIconId = 0;
		public Drawable mIcon;
		public View mCustomTitleView;
		public CharSequence mVersionDesc;
		public CharSequence mPositiveButtonText;
		public CharSequence mNegativeButtonText;
		public View mView;
		public int mViewSpacingLeft;
		public int mViewSpacingTop;
		public int mViewSpacingRight;
		public int mViewSpacingBottom;
		public boolean mViewSpacingSpecified;
		public CharSequence[] mItems;
		public ListAdapter mAdapter;
		public DialogInterface.OnClickListener mOnClickListener;
		public boolean mCancelable;
		public DialogInterface.OnCancelListener mOnCancelListener;
		public DialogInterface.OnKeyListener mOnKeyListener;
		public ListView mListView;
		Context mContext;
		DialogInterface mDialogInterface;
		Window mWindow;
		TextView mTitleView, mMessageView;
		ImageView mIconView;
		Message mButtonPositiveMessage, mButtonNegativeMessage;
		Handler mHandler;
		ProgressBar mProgressBar;
		RelativeLayout mDownloadErrorTip;
		TextView mDownProgressDesc;
		ImageView mBtnRetry;

		public AlertParams(Context context, DialogInterface dialog,
				Window window) {
			mContext = context;
			mDialogInterface = dialog;
			mHandler = new ButtonHandler(dialog);
			mWindow = window;
		}

		public void setTitle(CharSequence title) {
			mTitle = title;
			if (mTitleView != null) {
				mTitleView.setText(title);
			}
		}

		/**
		 * The tip is kept in mMessage, which setupViews applies once mMessageView is bound.
		 */
		public void setNewestTip(CharSequence tip) {
			mMessage = tip;
			if (mMessageView != null) {
				mMessageView.setText(tip);
			}
		}

		public void setCustomTitle(View customTitleView) {
			mCustomTitleView = customTitleView;
		}

		public void setView(View view) {
			mView = view;
			mViewSpacingSpecified = false;
		}

		/**
		 * A positive id shows the image and the gap view; zero or a negative id hides both. Before
		 * setupViews binds mIconView, the id is only stored.
		 */
		public void setIcon(int resId) {
			mIconId = resId;
			if (mIconView != null) {
				if (mIconId > 0) {
					mIconView.setImageResource(mIconId);
					mGapView.setVisibility(View.VISIBLE);
				} else if (mIconId <= 0) {
					mIconView.setVisibility(View.GONE);
					mGapView.setVisibility(View.GONE);
				}
			}
		}

		public void setIcon(Drawable icon) {
			mIcon = icon;
			if ((mIconView != null) && (mIcon != null)) {
				mIconView.setImageDrawable(icon);
				mGapView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * The feature request must precede setContentView, and setupViews can only find views
		 * after it. The input-method flag is set unless a custom view contains a text editor.
		 */
		public void installContent() {
			mWindow.requestFeature(Window.FEATURE_NO_TITLE);
			if (mView == null || !canTextInput(mView)) {
				mWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
			mWindow.setContentView(R.layout.dialog_newest);
			setupViews();
		}

		/**
		 * Message and title are set even when null, which TextView shows as empty text.
		 */
		private void setupViews() {
			mMessageView = (TextView) mWindow.findViewById(R.id.tv_message);
			mMessageView.setText(mMessage);
			mTitleView = (TextView) mWindow.findViewById(R.id.dialog_title_text);
			mTitleView.setText(mTitle);
			TextView btnConfirm = (TextView) mWindow.findViewById(R.id.btn_confirm);
			btnConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					// Calls the outer Dialog's dismiss directly, not through ButtonHandler.
					dismiss();
				}
			});
			mIconView = (ImageView) mWindow.findViewById(R.id.dialog_title_icon);
			// Looked up through the dialog rather than mWindow, but both search the same window's
			// view hierarchy.
			View gapView = mGapView = DefaultNewestDialog.this.findViewById(R.id.dialog_title_gap);
			// Show the icon from a resource id or a drawable, otherwise hide it
			if (mIconId > 0) {
				mIconView.setImageResource(mIconId);
				gapView.setVisibility(View.VISIBLE);
			} else if (mIcon != null) {
				mIconView.setImageDrawable(mIcon);
				gapView.setVisibility(View.VISIBLE);
			} else if (mIconId == 0) {
				gapView.setVisibility(View.GONE);
				mIconView.setVisibility(View.GONE);
			}
		}

		/**
		 * With no message but a listener, this builds one carrying the listener for ButtonHandler.
		 * Only BUTTON_POSITIVE and BUTTON_NEGATIVE are accepted; any other value throws.
		 */
		public void setButton(int whichButton, CharSequence text,
				DialogInterface.OnClickListener listener, Message msg) {
			if (msg == null && listener != null) {
				msg = mHandler.obtainMessage(whichButton, listener);
			}
			switch (whichButton) {

			case DialogInterface.BUTTON_NEGATIVE:
				mNegativeButtonText = text;
				mButtonNegativeMessage = msg;
				break;

			case DialogInterface.BUTTON_POSITIVE:
				mPositiveButtonText = text;
				mButtonPositiveMessage = msg;
				break;

			default:
				throw new IllegalArgumentException("Button does not exist");
			}
		}

		@Override
		public void onClick(View v) {
			mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG,
					mDialogInterface).sendToTarget();
		}
	}

	/**
	 * Each button message carries its listener in obj and passes the real button constant.
	 * MSG_DISMISS_DIALOG is 1, which differs from the negative BUTTON_* values.
	 */
	private static final class ButtonHandler extends Handler {
		// Button clicks have Message.what as the BUTTON{1,2,3} constant
		private static final int MSG_DISMISS_DIALOG = 1;

		private WeakReference<DialogInterface> mDialog;

		public ButtonHandler(DialogInterface dialog) {
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEUTRAL:
			case DialogInterface.BUTTON_NEGATIVE:
				if (msg.obj != null) {
					((DialogInterface.OnClickListener) (msg.obj)).onClick(
							mDialog.get(), msg.what);
				}
				break;

			case MSG_DISMISS_DIALOG:
				((DialogInterface) msg.obj).dismiss();
			}
		}
	}
}
