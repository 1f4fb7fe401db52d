/*
 * Non-cancelable, full-width dialog shown while a mandatory download runs. AlertParams stores
 * title and icon values set before creation. In onCreate, installContent inflates the layout,
 * binds the title, icon, progress bar, progress text, error tip and retry icon, and writes the
 * stored values into them. After that, setDownloadProgress, setVersionInfo and notifyDownloadFail
 * change the bound views directly, so they need onCreate to have run. Tapping the retry icon calls
 * the inherited retry, which asks the update service to resume.
 */
package com.ralsadex.update.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.update.R;
import com.ralsadex.update.base.NewVersionInfo;

import java.lang.ref.WeakReference;

public class DefaultForceUpdateDialog extends ForceUpdateDialog {
	/**
	 * Field initializers run after the Dialog constructor returns, so getWindow() already yields
	 * the dialog's window; AlertParams keeps it to inflate and look up views.
	 */
	Window mWindow = getWindow();
	AlertParams mAlertParams = new AlertParams(getContext(), this, mWindow);

	public DefaultForceUpdateDialog(Context context) {
		super(context,R.style.AlertDialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back key and outside taps cannot close this dialog; it goes away only when code
		// dismisses it.
		setCancelable(false);
		// installContent has to run before setContentView-dependent work, because the
		// FEATURE_NO_TITLE request it makes is only accepted before content is set.
		mAlertParams.installContent();
		Window dialogWindow = getWindow();
		// MATCH_PARENT width stretches the dialog across the screen within the theme's insets, and
		// the height follows the content.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);
	}

	/**
	 * A resource id of 0 or less leaves the matching text null instead of calling getText, so 0
	 * means no title or no button text.
	 */
	public static Dialog showDialog(Context context, 
			int titleId, int resIconId, CharSequence message,
			String desc, int positiveRes, int negativeRes) {
		CharSequence title = null;
		CharSequence positiveText = null;
		CharSequence negativeText = null;
		if (titleId > 0) {
			title = context.getText(titleId);
		}
		if (positiveRes > 0) {
			positiveText = context.getText(positiveRes);
		}
		if (negativeRes > 0) {
			negativeText = context.getText(negativeRes);
		}

		return showDialog(context, title, resIconId, message, desc,
				positiveText, negativeText);
	}

	/**
	 * Title and icon are stored in AlertParams now and reach the views when show() triggers
	 * onCreate.
	 */
	public static Dialog showDialog(Context context,
			CharSequence title, int resIconId, CharSequence message,
			String desc, CharSequence positive, CharSequence negative) {
		DefaultForceUpdateDialog dialog = new DefaultForceUpdateDialog(context);
		dialog.mAlertParams.setTitle(title);
		dialog.mAlertParams.setIcon(resIconId);
		if (dialog != null && !dialog.isShowing() && context != null) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * Depth-first search that returns true if the view or any descendant reports itself as a text
	 * editor, checking children from last to first. For example, a layout holding a TextView and
	 * then an EditText returns true on the first child checked, the EditText.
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

	@Override
	public void setTitle(int titleId) {
		// The id is resolved to text at once; the title view is updated now only if AlertParams
		// has already bound it.
		mAlertParams.setTitle(getContext().getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		mAlertParams.setTitle(title);
	}

	public void setTitleIcon(int resId) {
		mAlertParams.setIcon(resId);
	}

	private void setDownLoadDesc(String description) {
		mAlertParams.mDownProgressDesc.setText(description);
	}

	/**
	 * The value goes unchanged to both the bar and the text, so 42 gives the downloading string
	 * followed by "(42%)". It relies on views bound in onCreate.
	 */
	@Override
	public void setDownloadProgress(int progress) {
		mAlertParams.mProgressBar.setProgress(progress);
		setDownLoadDesc(getContext().getString(
				R.string.notification_downloading) + "(" + progress + "%)");
	}

	@Override
	public void setVersionInfo(NewVersionInfo newVersionInfo) {
		mAlertParams.mDownloadErrorTip.setVisibility(View.GONE);
		ApplicationInfo info = getContext().getApplicationInfo();
		setTitleIcon(info.icon);
	}

	@Override
	public void notifyDownloadFail(NewVersionInfo versionInfo) {
		mAlertParams.mDownloadErrorTip.setVisibility(View.VISIBLE);
	}

	/**
	 * Holds content values and the views they go into. Each setter stores its value and also
	 * pushes it to the view if that view is already bound, so it works both before and after
	 * installContent.
	 */
	class AlertParams implements View.OnClickListener {
		public CharSequence mTitle;
		View mGapView;
		public CharSequence mMessage;
		/**
		 * 0 means no resource icon, and setupTitles then falls back to mIcon or hides the icon.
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
		TextView mTitleView;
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

		public void setCustomTitle(View customTitleView) {
			mCustomTitleView = customTitleView;
		}

		public void setView(View view) {
			mView = view;
			mViewSpacingSpecified = false;
		}

		/**
		 * A positive id shows the image and the gap view; zero or a negative id hides both. Before
		 * setupTitles binds mIconView, the id is only stored.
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
		 * Order matters here: the feature request must precede setContentView, and views can only
		 * be found after it. FLAG_ALT_FOCUSABLE_IM is set unless a custom view holds a text
		 * editor, so a dialog with nothing to type into does not interact with the input method.
		 */
		public void installContent() {
			mWindow.requestFeature(Window.FEATURE_NO_TITLE);
			if (mView == null || !canTextInput(mView)) {
				mWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
			mWindow.setContentView(R.layout.dialog_default_force_update);
			setupViews();
		}

		private View findViewById(int id) {
			return mWindow.findViewById(id);
		}

		/**
		 * Binds the progress area before the title area.
		 */
		private void setupViews() {
			setupContent();
			LinearLayout topPanel = (LinearLayout) findViewById(R.id.dialog_top_panel);
			boolean hasTitle = setupTitles(topPanel);
			if (hasTitle && mMessage==null && mView==null) {
			}
		}

		/**
		 * setDownloadProgress and notifyDownloadFail use these fields, so they stay unusable until
		 * this lookup has run in onCreate.
		 */
		private void setupContent() {
			ProgressBar progressBar = (ProgressBar) mWindow
					.findViewById(R.id.progress);
			this.mProgressBar = progressBar;
			TextView downProgressDesc = (TextView) mWindow
					.findViewById(R.id.tv_download_desc);
			this.mDownProgressDesc = downProgressDesc;
			this.mDownloadErrorTip = (RelativeLayout) mWindow
					.findViewById(R.id.download_error_tip);
			mBtnRetry = (ImageView) mWindow.findViewById(R.id.iv_refresh);

			mBtnRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					// Reaches the outer instance's inherited retry, which starts UpdateService
					// with the resume action.
					retry();
				}
			});
		}

		/**
		 * With no message but a listener, this builds a message whose what is the button constant
		 * and whose obj is the listener, for ButtonHandler to deliver later. Only BUTTON_POSITIVE
		 * and BUTTON_NEGATIVE are accepted; any other value, BUTTON_NEUTRAL included, throws.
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

		/**
		 * Returns false only when there is no custom title and mTitle is null or empty; the whole
		 * top panel is then hidden. A custom title view is inserted at index 0 and replaces the
		 * standard template.
		 */
		private boolean setupTitles(LinearLayout topPanel) {
			boolean hasTitle = true;
			if (mCustomTitleView != null) {
				// Add the custom title view directly to the topPanel layout
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				topPanel.addView(mCustomTitleView, 0, lp);
				// Hide the title template
				View titleTemplate = mWindow
						.findViewById(R.id.dialog_title_template);
				titleTemplate.setVisibility(View.GONE);
			} else {
				// Check if we need to display title;
				final boolean hasTextTitle = TextUtils.isEmpty(mTitle) ? false : true;
				ImageView iconView = (ImageView) mWindow
						.findViewById(R.id.dialog_title_icon);
				View gapView = findViewById(R.id.dialog_title_gap);
				// Kept so later setIcon calls can change these views directly.
				this.mIconView = iconView;
				this.mGapView = gapView;
				if (hasTextTitle) {
					// Display the title, icon
					TextView titleView = (TextView) mWindow
							.findViewById(R.id.dialog_title_text);
					// mTitleView is bound only in this branch. On a dialog created without a
					// title, a later setTitle therefore updates mTitle alone, and the panel stays
					// hidden.
					this.mTitleView = titleView;
					titleView.setText(mTitle);
					/*
					 * 判断是否设置icon 1.>0 mIconId已经设置 2.>0 mIcon已经设置 3
					 * 都没有 隐藏iconView
					 */
					if (mIconId > 0) {
						iconView.setImageResource(mIconId);
						gapView.setVisibility(View.VISIBLE);
					} else if (mIcon != null) {
						iconView.setImageDrawable(mIcon);
						gapView.setVisibility(View.VISIBLE);
					} else if (mIconId == 0) {
						gapView.setVisibility(View.GONE);
						iconView.setVisibility(View.GONE);
					}
				} else {
					// Hide the title template
					View titleTemplate = mWindow
							.findViewById(R.id.dialog_title_template);
					titleTemplate.setVisibility(View.GONE);
					iconView.setVisibility(View.GONE);
					topPanel.setVisibility(View.GONE);
					hasTitle = false;
				}
			}

			return hasTitle;
		}

		@Override
		public void onClick(View v) {
			mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG,
					mDialogInterface).sendToTarget();
		}
	}

	/**
	 * Unlike the CustomDialog handler, each button message carries its own listener in obj and
	 * passes the real button constant, so a neutral click stays neutral. MSG_DISMISS_DIALOG is 1,
	 * which cannot clash with the negative BUTTON_* values -1, -2 and -3.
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
