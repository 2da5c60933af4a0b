package com.calmeria.medical.utils;

import android.app.Dialog;
import android.content.Context;

import com.calmeria.medical.R;

/**
 * The spinner with "loading" text shown while a request runs.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		// The content is set here, so the dialog can be shown as soon as it is made.
		super(context, R.style.loading_dialog);
		setContentView(R.layout.dialog);
	}
}
