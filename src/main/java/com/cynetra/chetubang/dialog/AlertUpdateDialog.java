/*
 * Shows an upgrade prompt built from the Update that newInstance puts into the fragment arguments.
 * The message is the update description, and the positive button opens the update URL with a VIEW
 * intent. Either button reports the choice to an optional listener: true to upgrade, false for
 * later.
 */
package com.cynetra.chetubang.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cynetra.chetubang.BaseFragment;
import com.cynetra.chetubang.entity.Update;

public class AlertUpdateDialog extends BaseFragment {
	private OnUpdateDialogListener onUpdateDialogListener;

	public static AlertUpdateDialog newInstance(Update update) {
		AlertUpdateDialog fragment = new AlertUpdateDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable("update", update);
		fragment.setArguments(bundle);
		// Because the dialog is not cancelable, back presses don't close it, and the user has to
		// press one of the two buttons.
		fragment.setCancelable(false);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Update update = (Update) getArguments().getSerializable("update");
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("升级提示");
		builder.setMessage(update.getDesc());
		builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(update.getUrl()));
				startActivity(intent);
				// The listener is told only after the VIEW intent has been started.
				if (onUpdateDialogListener != null) {
					onUpdateDialogListener.onUpdateClick(true);
				}
			}
		});
		builder.setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onUpdateDialogListener != null) {
					onUpdateDialogListener.onUpdateClick(false);
				}
			}
		});
		return builder.create();
	}

	public void setOnUpdateDialogListener(OnUpdateDialogListener onUpdateDialogListener) {
		this.onUpdateDialogListener = onUpdateDialogListener;
	}

	public interface OnUpdateDialogListener {
		public void onUpdateClick(boolean isUpdate);
	}
}
