/*
 * Shows a confirm dialog for quitting. Confirming writes the string NODATA into the stored token
 * and nick through UserUtils and then ends the process with System.exit(0); cancelling only closes
 * the dialog.
 */
package com.peltenor.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

	private Context mcontext;

	public DialogHelper(Context mcontext) {
		this.mcontext = mcontext;
	}

	public void CreatExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		builder.setMessage("确认要退出");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserUtils.getInstance(mcontext);
				UserUtils.SetToken("NODATA");
				UserUtils.SetNick("NODATA");
				// System.exit stops the process at once, so the two setters above must run before
				// it.
				System.exit(0);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

}
