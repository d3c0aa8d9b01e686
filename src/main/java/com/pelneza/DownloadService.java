/*
 * Runs one download per start command and shows its progress in a status-bar notification.
 * onStartCommand builds a custom-layout notification from the intent's "name" and "path" extras,
 * and download() starts a worker thread that copies the URL's content into a file under
 * Base.strRingtoneFolder. The worker never touches the views. It posts what codes to MyHandler,
 * which runs on the thread that called onStartCommand, Android's main thread. The handler redraws
 * the progress, and at the end it cancels the notification, opens the editor or shows a failure
 * toast, and calls stopSelf. download_precent is shared between the worker and the handler.
 */
package com.pelneza;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends Service {

	/**
	 * Last percentage reported to the handler. The worker raises it in steps of at least 5, case 3
	 * draws it, and case 2 resets it to 0 so the next start begins from zero.
	 */
	private int download_precent = 0;
	private NotificationManager nm;
	private Notification notification;
	String filename;
	/**
	 * Fixed id, so each notify replaces the one notification and cancel removes it.
	 */
	private int notificationId = 1234;
	private MyHandler myHandler;
	private RemoteViews views;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle bundle = intent.getExtras();

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;

		filename = bundle.getString("name");
		notification.tickerText = filename + " 文件下载";
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;

		views = new RemoteViews(getPackageName(), R.layout.download);

		notification.contentView = views;

		myHandler = new MyHandler();
		// Queued on the same thread, so it is handled only after onStartCommand returns. Case 3
		// ignores obj and draws download_precent, which is 0 at this point.
		Message message = myHandler.obtainMessage(3, 0);
		myHandler.sendMessage(message);

		// download only starts the thread and returns at once, so this catch sees only failures in
		// starting it, never download errors.
		try {
			download(bundle.getString("path"), filename);
		} catch (Exception e) {
			e.printStackTrace();
		}

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(), 0);

		notification.setLatestEventInfo(this, "", "", contentIntent);
		nm.notify(notificationId, notification);
		// Not sticky: a download cut off by the process being killed is not resumed, and a sticky
		// restart would come with a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void download(final String strPath, final String filename)
			throws Exception {
		new Thread() {
			@Override
			public void run() {
				// 获得文件转化为byte流
				try {
					// Only network URLs are fetched; for any other path the thread ends without
					// sending a message.
					if (URLUtil.isNetworkUrl(strPath)) {
						URL myURL = new URL(strPath);
						URLConnection conn = myURL.openConnection();
						conn.connect();
						// Total size in bytes, used below as the divisor for the percentage.
						int length = conn.getContentLength();
						InputStream is = conn.getInputStream();
						if (is == null) {
							throw new RuntimeException("stream is null");
						}
						// 把数据存入路径+文件名
						File ringFile = new File(Base.strRingtoneFolder,
								filename);
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(ringFile);
							byte buf[] = new byte[256];
							long count = 0;
							do {
								int numread = is.read(buf);
								// read returns -1 at end of stream; the loop also stops on 0.
								if (numread <= 0) {
									break;
								}
								fos.write(buf, 0, numread);
								count += numread;
								// Example: length 10000 and count 512 gives 5, which is 5 above 0,
								// so a redraw is sent. The next one waits until the value reaches
								// 10. This caps the messages at one per 5 points.
								int precent = (int) (((double) count / length) * 100);
								if ((precent - download_precent) >= 5) {
									download_precent = precent;
									Message message = myHandler.obtainMessage(3,
											precent);
									myHandler.sendMessage(message);
								}
							} while (true);
						} finally {
							// Each close has its own try, so a failing input close still lets the
							// output close run. Close errors are logged, not thrown, so they never
							// replace an exception from the copy loop.
							try {
								is.close();
							} catch (Exception ex) {
								Log.e("", "error: " + ex.getMessage(), ex);
							}
							try {
								if (fos != null) {
									fos.close();
								}
							} catch (Exception ex) {
								Log.e("", "error: " + ex.getMessage(), ex);
							}
						}

						// What 2 carries the saved file's absolute path to the handler; a failed
						// download sends it with no path.
						Message message = myHandler.obtainMessage(2,
								ringFile.getAbsolutePath());
						myHandler.sendMessage(message);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// Sends what 2 with no obj, so the handler cancels the notification, shows the
					// failure toast and stops the service.
					myHandler.sendEmptyMessage(2);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();

	}

	/**
	 * Message codes: 0 toasts obj, 2 ends the download with obj as the file path (none when it
	 * failed), 3 redraws the progress, 4 removes the notification.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg == null)
				return;

			switch (msg.what) {
			case 2:
				download_precent = 0;
				nm.cancel(notificationId);
				if (msg.obj != null) {
					startRingdroidEditor(msg.obj.toString());
				} else {
					Toast.makeText(getApplicationContext(), filename + " 下载失败",
							Toast.LENGTH_SHORT).show();
				}
				stopSelf();
				break;
			case 0:
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				views.setTextViewText(R.download_id.title, filename + " 正在下载");
				views.setTextViewText(R.download_id.Process, "已下载"
						+ download_precent + "%");
				views.setProgressBar(R.download_id.ProgressBar, 100,
						download_precent, false);
				// The custom views are reassigned before each notify, so they show even after
				// setLatestEventInfo in onStartCommand has set its own content.
				notification.contentView = views;
				nm.notify(notificationId, notification);
				break;
			case 4:
				nm.cancel(notificationId);
				break;
			}
		}

		/**
		 * Finishes any running editor held in RingdroidEditActivity.activity, then starts a fresh
		 * one on the file. NEW_TASK is required because the start comes from a service context,
		 * not an activity.
		 */
		public void startRingdroidEditor(String path) {
			if (RingdroidEditActivity.activity != null) {
				RingdroidEditActivity.activity.finish();
			}

			Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(path));
			intent.putExtra("was_get_content_intent", true);

			intent.setClassName("com.pelneza",
					"com.pelneza.RingdroidEditActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
