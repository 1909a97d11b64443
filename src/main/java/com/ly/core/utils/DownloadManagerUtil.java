/*
 * Enqueues an APK download with Android's DownloadManager and polls its row every 500 ms through
 * ThreadUtil, passing a 0 to 100 progress value and the download id to the listener. Polling ends
 * by itself once the download succeeds, fails or its row is gone; clearCurrentTask ends it early
 * and removes the download.
 */
package com.ly.core.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class DownloadManagerUtil {
	public interface DownLoadListener {
		void onCallBack(int progress, long currentID);
	}

	private static final long POLL_INTERVAL_MS = 500;

	private final Context context;
	private final DownloadManager downloadManager;
	private final DownLoadListener listener;
	/**
	 * Only the poller of the latest download call is kept, and clearCurrentTask removes that one.
	 */
	private Runnable poller;

	public DownloadManagerUtil(Context context, DownLoadListener listener) {
		this.context = context;
		this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		this.listener = listener;
	}

	public static String getApkDownPath(Context context) {
		// Files land in the app's external Downloads folder, e.g. package com.ly.game is saved
		// there as com.ly.game.apk.
		return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
	}

	public long download(String appName, String desc, String packageName, String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
				.setTitle(appName)
				.setDescription(desc)
				.setDestinationUri(Uri.fromFile(new File(getApkDownPath(context) + packageName + ".apk")));
		final long id = downloadManager.enqueue(request);
		poller = new Runnable() {
			@Override
			public void run() {
				if (poll(id))
					ThreadUtil.postDelayed(this, POLL_INTERVAL_MS);
			}
		};
		ThreadUtil.postDelayed(poller, POLL_INTERVAL_MS);
		return id;
	}

	// Hands the download's progress to the listener; false once it succeeded, failed or is gone.
	private boolean poll(long id) {
		try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id))) {
			// A missing row ends polling, as after remove.
			if (cursor == null || !cursor.moveToFirst())
				return false;
			int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
			// A failed download ends polling without any listener call.
			if (status == DownloadManager.STATUS_FAILED)
				return false;
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				listener.onCallBack(100, id);
				return false;
			}
			// E.g. 50 of 200 bytes gives 25; 199 of 200 gives 99 after integer division, and an
			// unknown total, which is not above 0, gives 0.
			long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			long done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			// 100 stands for a finished download only.
			listener.onCallBack(total > 0 ? (int) Math.min(99, done * 100 / total) : 0, id);
			return true;
		}
	}

	public void clearCurrentTask(long id) {
		ThreadUtil.getHandler().removeCallbacks(poller);
		downloadManager.remove(id);
	}
}
