/*
 * Splash screen that loads the saved user id and name, may start AutoSetRingService, and after a
 * 500 ms countdown decides where to go. In offline mode it posts OFFLINE after one second.
 * Otherwise loadThread fetches the online ring list into RingSpecialActivity.listItem and reports
 * SUCCESS or FAILED, while a second thread reports FAILED at once without a network, or after 10
 * seconds on non-2G networks if the list is still empty. The handler turns these messages into a
 * move to RingMainActivity after an update check, or to LocalActivity.
 */
package com.pelneza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class HelloActivity extends Base {
	/**
	 * Static reference to this instance, handed to UpdateManager together with the context.
	 */
	protected static Activity helloActivity = null;
	/**
	 * Message codes for handler: loaded ring list, failed or empty load, and offline mode.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int OFFLINE = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		helloActivity = this;
		super.onCreate(savedInstanceState);
		Base.activityList.add(this);
		// 取出userInfo中的userid,username
		SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Defaults are 0 and "" when no login has been saved; LoginDialogActivity writes these
		// keys.
		Base.userid = userInfo.getInt("userid", 0);
		Base.username = userInfo.getString("username", "");

		// 设置hello.xml布局文件
		setContentView(R.layout.hello);
		// 判断是否需要自动换铃声
		if (SettingPreferenceActivity.isAutoSetRing(HelloActivity.this)) {
			// 自动换铃声
			Intent intent = new Intent();
			intent.setClass(HelloActivity.this, AutoSetRingService.class);
			// 调用Service在后台执行
			startService(intent);
		}
		// 500毫秒
		long millisInFuture = 500;
		// 每间隔100毫秒计数一次
		long countDoneInterval = 100;
		// 倒计时500毫秒倒计时
		CountDownTimer countDownTimer = new CountDownTimer(millisInFuture,
				countDoneInterval) {
			// 在进行计时的时候
			public void onTick(long millisUntilFinished) {
			}

			// 计时完毕的时候
			public void onFinish() {

				// 判断是否是离线模式
				if (SettingPreferenceActivity.isOffline(HelloActivity.this)) {
					//发送离线模式消息
					handler.sendEmptyMessageDelayed(OFFLINE, 1000);
					return;
				}
				// 正常模式
				loadThread.start();
				// Watchdog thread that runs alongside loadThread and can report failure before the
				// load finishes.
				new Thread() {
					public void run() {
						try {
							ConnectivityManager connManager = (ConnectivityManager) HelloActivity.this
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo networkInfo = connManager
									.getActiveNetworkInfo();
							// With no active or usable network, failure is reported immediately.
							if (networkInfo == null
									|| !networkInfo.isAvailable()) {
								handler.sendEmptyMessage(FAILED);
							} else {
								// 判断网络连接模式，非2G网络时最多等待10秒的载入
								switch (networkInfo.getSubtype()) {
								// On these 2G subtypes no timeout is set, so only loadThread's own
								// message moves the splash on.
								case TelephonyManager.NETWORK_TYPE_GPRS:
								case TelephonyManager.NETWORK_TYPE_CDMA:
								case TelephonyManager.NETWORK_TYPE_EDGE:
									System.out.println("2G");
									break;
								default:
									System.out.println("3G");
									// 10秒后离开动画界面
									sleep(10000);
									// 判断是否载入信息
									if (RingSpecialActivity.listItem.size() == 0) {
										// 显示连接失败
										System.out.println("第二个进程");
										handler.sendEmptyMessage(FAILED);
									}
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();

			}
		};
		countDownTimer.start();
	}

	final Thread loadThread = new Thread() {
		public void run() {
			// Gives this worker thread a message queue; loop() is never called, so it only lets
			// code that requires a Looper on the current thread run.
			Looper.prepare();
			System.out.println("第1个进程");
			// Blocking fetch; the static result is also read by the watchdog's empty check.
			RingSpecialActivity.listItem = getJsonRingSpecial();
			// An empty result reports failure at once; on 2G no watchdog would report it.
			if (RingSpecialActivity.listItem.size() > 0) {
				handler.sendEmptyMessage(SUCCESS);				
			} else {
				handler.sendEmptyMessage(FAILED);
			}			
		}
	};
	/**
	 * Created with the no-argument constructor during construction, so messages from both worker
	 * threads are handled on the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			// The splash moves on once: a later message (a late load or the watchdog) is dropped.
			if (isFinishing()) {
				return;
			}
			switch (message.what) {
			// If checkUpdate returns anything but 0, the splash neither moves on nor finishes, so
			// a later FAILED from the watchdog is still handled.
			case SUCCESS:
				// 检查更新
				UpdateManager update = new UpdateManager(HelloActivity.this,helloActivity);
				// 标记是否不需要更新
				int noUpdate = update.checkUpdate();
				// 判断是否需要更新程序
				if (noUpdate == 0) {
					Intent intent = new Intent();
					intent.setClass(HelloActivity.this, RingMainActivity.class);
					// 显示铃声管理
					HelloActivity.this.startActivity(intent);
					// 结束自己
					HelloActivity.this.finish();
				}
				break;
			case FAILED:
				Toast.makeText(HelloActivity.this, "连接服务器失败，无法显示在线资源，请检查网络。", Toast.LENGTH_LONG).show();
				// 在个过程中将会取消loadThread的载入，如果已经启动，否则不产生影响
				Intent intent = new Intent();
				intent.setClass(HelloActivity.this, LocalActivity.class);
				// 显示本地模式
				HelloActivity.this.startActivity(intent);
				// 结束自己
				HelloActivity.this.finish();
				// Interrupting only wakes calls that respond to interrupts; a load that keeps
				// running has its later message dropped by the isFinishing check.
				loadThread.interrupt();
				break;
			// In offline mode loadThread is never started, so nothing else posts here.
			case OFFLINE:
				Toast.makeText(HelloActivity.this, "离线模式", Toast.LENGTH_LONG).show();				
				Intent i=new Intent();
				i.setClass(HelloActivity.this, LocalActivity.class);
				// 显示本地模式
				HelloActivity.this.startActivity(i);
				// 结束自己
				HelloActivity.this.finish();		
				break;
			}
		}
	};
}
