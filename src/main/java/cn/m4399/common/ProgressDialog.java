/*
 * Non-cancelable progress dialog whose content, a progress bar and a message text, is inflated
 * from a layout resource. setMessage always stores the text, and onCreate copies it into the view
 * once the view exists. Calls made after creation update the view directly.
 */
package cn.m4399.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.recharge.util.ResUtils;

public class ProgressDialog extends Dialog {
	private CharSequence message;
	private TextView messageView;

	/**
	 * Both constructors use the same dialog style resource.
	 */
	public ProgressDialog(Context context) {
		super(context, ResUtils.getStyleId("m4399RecProgressDialogStyle"));
	}

	public ProgressDialog(Context context, CharSequence message) {
		super(context, ResUtils.getStyleId("m4399RecProgressDialogStyle"));
		this.message = message;
		// messageView is still null here, so this call only stores the text for onCreate.
		setMessage(this.message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View contentView = LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId("m4399_progress_dialog"), null);
		ProgressBar progressBar = (ProgressBar) contentView.findViewById(ResUtils.getViewId("pgd_progress"));
		messageView = (TextView) contentView.findViewById(ResUtils.getViewId("pgd_message"));
		setContentView(contentView);
		// Runs on every creation, so it overrides any earlier setCancelable(true).
		setCancelable(false);
		if (null != this.message) {
			setMessage(this.message);
		}
		super.onCreate(savedInstanceState);
	}

	public void setMessage(CharSequence message) {
		if (null != messageView) {
			messageView.setText(message);
		}
		this.message = message;
	}

	/**
	 * The message is stored first; show triggers onCreate, which puts the message into the view.
	 * The dialog is returned so that the caller can dismiss it.
	 */
	public static ProgressDialog showWithMessage(Context context,
			CharSequence message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
