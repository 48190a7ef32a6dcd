/*
 * Shows the customprogressdialog layout in the CustomProgressDialog style; touching outside does
 * not close it.
 */
package com.renrorio.ynbh.view;

import android.app.Dialog;
import android.content.Context;

import com.renrorio.ynbh.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.customprogressdialog);
		setCanceledOnTouchOutside(false);
	}
}
