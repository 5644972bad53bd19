/*
 * Keeps at most one ProgressDialog in a static field, shared by every screen that shows a loading
 * state.
 */
package com.ralvotix.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Holds one loading dialog at a time: a new one replaces the one showing.
 */
public class DialogHelper {
	private static ProgressDialog dialog;

	public static void loadingDialog(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener listener) {
		// The previous dialog is dismissed first, so two screens never leave two dialogs on top of
		// each other.
		removeLoadingDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(listener);
		dialog.show();
	}

	public static void removeLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so repeated calls do nothing.
		dialog = null;
	}
}
