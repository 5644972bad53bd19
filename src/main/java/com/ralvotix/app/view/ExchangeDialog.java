/*
 * Builds a dialog with no window title from a fixed layout: Builder collects the texts and
 * listeners, and create inflates the layout, fills the title and message views and wires each
 * button to its DialogInterface listener.
 */
package com.ralvotix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralvotix.app.R;

/**
 * A small confirm dialog: title, message and two buttons, each calling its listener with the dialog.
 */
public class ExchangeDialog extends Dialog {

	public ExchangeDialog(Context context) {
		super(context);
	}

	/**
	 * Holds values until create; each setter returns the builder for chaining, and a repeated
	 * setter call replaces the earlier value.
	 */
	public static class Builder {
		private Context mContext;
		private String mTitle, mMessage, mPositiveText, mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener, mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		/**
		 * Each call builds a new dialog from the current values, so one builder can create several
		 * dialogs.
		 */
		public ExchangeDialog create() {
			final ExchangeDialog dialog = new ExchangeDialog(mContext);
			// The window feature must be requested before setContentView, since Android throws
			// once content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_exchange);
			((TextView) dialog.findViewById(R.id.tv_dialog_title)).setText(mTitle);
			((TextView) dialog.findViewById(R.id.tv_dialog_message)).setText(mMessage);
			Button positive = (Button) dialog.findViewById(R.id.btn_dialog_positive);
			positive.setText(mPositiveText);
			// A click does not dismiss the dialog; the listener receives the dialog and must
			// dismiss it itself.
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The anonymous class reads the builder's field when the click happens, so the
					// listener in use is the one set last before that click.
					mPositiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			Button negative = (Button) dialog.findViewById(R.id.btn_dialog_negative);
			negative.setText(mNegativeText);
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// BUTTON_NEGATIVE lets a single listener shared by both buttons tell which one
					// fired.
					mNegativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			return dialog;
		}
	}
}
