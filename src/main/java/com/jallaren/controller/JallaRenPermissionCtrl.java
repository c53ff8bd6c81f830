/*
 * Single instance that asks for WRITE_EXTERNAL_STORAGE. When the permission is already granted it
 * answers agreed at once. Otherwise a dialog shows the caller's explanation: Cancel answers
 * refused without asking, and OK stores the status as pending and requests the permission.
 * onRequestPermissionsResult, reached through JallaRenSDKImp, answers the pending status once and
 * clears it.
 */
package com.jallaren.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Process;

import com.jallaren.interfaces.JallaRenPermissionStatus;

/**
 * Asks for the storage permission after showing why; the answer comes back through
 * onRequestPermissionsResult.
 */
public class JallaRenPermissionCtrl {
	/**
	 * Marks this class's requests, so results for other requests are ignored.
	 */
	private static final int STORAGE_REQUEST_CODE = 0x4a53;
	private static JallaRenPermissionCtrl ctrl;
	/**
	 * Holds one status only; a second OK before the system answers replaces the first.
	 */
	private JallaRenPermissionStatus pending;

	public static JallaRenPermissionCtrl instance() {
		if (ctrl == null) ctrl = new JallaRenPermissionCtrl();
		return ctrl;
	}

	public void requestStoragePermission(final Activity activity, String explain, final JallaRenPermissionStatus status) {
		// Checks this process's own pid and uid, so an earlier grant skips the dialog.
		if (activity.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
			status.agreed();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(explain);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stored before requesting, so the result callback can find it.
				pending = status;
				activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				status.refused();
			}
		});
		builder.show();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Nothing pending means the answer was already delivered or no OK was pressed.
		if (requestCode != STORAGE_REQUEST_CODE || pending == null) return;
		JallaRenPermissionStatus status = pending;
		// Cleared before answering, so a status that asks again from agreed or refused keeps its
		// new pending entry.
		pending = null;
		// An empty grantResults, as when the request is interrupted, counts as refused.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			status.agreed();
		} else {
			status.refused();
		}
	}
}
