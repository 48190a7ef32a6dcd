/*
 * Creating an instance immediately shows the update dialog. Accepting it opens a non-cancelable
 * progress dialog and downloads the APK from the version's path to external storage on the shared
 * thread pool. The download thread reports whole-percent progress and one final outcome through a
 * main-looper Handler. The handler updates or dismisses the dialog and, on success, opens the
 * system package installer. A static volatile flag lets the dialog's cancel button, or any caller
 * of UserCancleDownload, stop the copy loop between reads.
 */
package com.renrorio.ynbh.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示新版本，用户同意后下载安装包（显示进度），下载完交给系统安装。
 */
public class UpdateUtil {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;
	private static final int DOWN_CANCEL = 4;
	// 用户取消下载
	private static volatile boolean interceptFlag;

	Activity activity;
	Version version;
	ProgressDialog progressDialog;
	File apkFile;

	/**
	 * Runs on the main thread, so the ProgressDialog and Toast are only touched from the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				progressDialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				progressDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				progressDialog.dismiss();
				Toast.makeText(activity, R.string.download_fail, Toast.LENGTH_SHORT).show();
				break;
			case DOWN_CANCEL:
				progressDialog.dismiss();
				break;
			}
		}
	};

	public UpdateUtil(Activity activity, Version version) {
		this.activity = activity;
		this.version = version;
		// The dialog appears as a side effect of construction, so no separate call is needed.
		showUpdateDialog();
	}

	/** 停止正在进行的下载 */
	public static void UserCancleDownload() {
		interceptFlag = true;
	}

	private void showUpdateDialog() {
		String msg = version.getVersion();
		// Release notes are added on a new line below the version only when they are non-empty.
		if (version.getContent() != null && !"".equals(version.getContent())) {
			msg = msg + "\n" + version.getContent();
		}
		new AlertDialog.Builder(activity).setTitle(R.string.version_update).setMessage(msg)
				.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk();
					}
				}).setNegativeButton(R.string.cancle, null).show();
	}

	private void downloadApk() {
		// Reset here so that a cancel left over from an earlier download does not stop this one at
		// once.
		interceptFlag = false;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(R.string.version_downing);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserCancleDownload();
					}
				});
		progressDialog.show();
		// The file is named after the URL's last path segment, e.g. a path ending in /app-2.apk
		// saves as app-2.apk at the storage root.
		apkFile = new File(Environment.getExternalStorageDirectory(),
				Uri.parse(version.getPath()).getLastPathSegment());
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				// download() blocks on the pool thread, and its return code becomes the final
				// message's what.
				handler.sendEmptyMessage(download());
			}
		});
	}

	/** 下载到 apkFile，返回 DOWN_OVER、DOWN_CANCEL 或 DOWN_FAIL */
	private int download() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(version.getPath()).openConnection();
			// This is -1 when the server sends no length, and then no progress messages are
			// posted.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			apkFile.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(apkFile);
			try {
				byte[] buf = new byte[1024];
				int count = 0;
				int progress = 0;
				int numread;
				// The flag is tested before every read, so a cancel stops the copy before the next
				// 1024-byte chunk is read.
				while (!interceptFlag && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					// Progress is posted only when the whole percent changes: with length
					// 2,000,000, after 20,480 bytes 20480 × 100 / 2,000,000 = 1, so one message
					// goes out per percent, not per chunk. The long arithmetic keeps count × 100
					// from overflowing an int.
					if (length > 0 && count * 100L / length != progress) {
						progress = (int) (count * 100L / length);
						handler.obtainMessage(DOWN_UPDATE, progress, 0).sendToTarget();
					}
				}
			} finally {
				// The finally block closes the stream and connection on normal end and on
				// IOException alike.
				fos.close();
				is.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The partial file is deleted on failure, and again on cancel below, so it is never
			// handed to the installer.
			apkFile.delete();
			return DOWN_FAIL;
		}
		// Tested after the streams are closed, because a cancel also ends the loop normally.
		if (interceptFlag) {
			apkFile.delete();
			return DOWN_CANCEL;
		}
		return DOWN_OVER;
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Lets the installer start as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
