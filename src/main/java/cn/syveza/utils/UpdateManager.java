/*
 * checkUpdateInfo shows a non-cancellable DownloadDialog and picks update.apk in the app's
 * external files directory, or in its cache directory. It then starts a thread that streams apkUrl
 * into that file. The thread writes only the shared total and count and posts codes to mHandler,
 * which runs on the main looper, so all later dialog updates happen there. On completion the
 * dialog closes and the installer opens; on any error a toast reports the failure.
 */
package cn.syveza.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.syveza.view.DownloadDialog;
import cn.syveza.winnerc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * Downloads the apk at apkUrl while a DownloadDialog shows the progress, then hands the file to
 * the package installer.
 */
public class UpdateManager {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private Context mContext;
	private String apkUrl;
	private File apkFile;
	private DownloadDialog downloadDialog;
	/**
	 * Written by the download thread and read on the main thread by handleMessage; total is -1
	 * when the server sends no length.
	 */
	private volatile int total;
	private volatile int count;
	private DecimalFormat mb = new DecimalFormat("0.00");

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// The long multiply keeps count * 100 from overflowing for files over about 21
				// million bytes; for total 20,971,520 and count 5,242,880 this gives 25, shown as
				// 25% and "5.00M" of "20.00M".
				int progress = total > 0 ? (int) (count * 100L / total) : 0;
				downloadDialog.getmProgress().setProgress(progress);
				downloadDialog.getPercentage().setText(progress + "%");
				downloadDialog.getSize().setText(mb.format(count / 1048576.0) + "M");
				downloadDialog.getBiggest().setText(mb.format(total / 1048576.0) + "M");
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				CustomToast.showToast(mContext, "下载失败，请稍后重试");
				break;
			}
		}
	};

	public UpdateManager(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
	}

	/** Shows the progress dialog and starts the download. */
	public void checkUpdateInfo() {
		downloadDialog = new DownloadDialog(mContext, R.style.blend_theme_dialog);
		downloadDialog.setCancelable(false);
		downloadDialog.setCanceledOnTouchOutside(false);
		// The dialog's views exist only once it is shown.
		downloadDialog.show();
		downloadDialog.getmProgress().setMax(100);
		// getExternalFilesDir gives null when external storage is not available, hence the cache
		// directory fallback.
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = mContext.getCacheDir();
		}
		apkFile = new File(dir, "update.apk");
		new Thread(downApkRunnable).start();
	}

	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				total = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[4096];
				int len;
				count = 0;
				int shown = -1;
				try {
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						count += len;
						// One update per whole percent (or per 4 KB when the size is unknown).
						int progress = total > 0 ? (int) (count * 100L / total) : count;
						if (progress != shown) {
							shown = progress;
							mHandler.sendEmptyMessage(DOWN_UPDATE);
						}
					}
				} finally {
					fos.close();
					is.close();
				}
				// Sent only after both streams are closed in the finally block, so the installer
				// opens a complete file.
				mHandler.sendEmptyMessage(DOWN_OVER);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}
		}
	};

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
