/*
 * Compares the installed versionCode with the version the server reports and, when the server's is
 * higher, shows a three-button dialog. checkUpdate reads a JSON object from server_url +
 * "version", and its "url" is kept in updateUrl for the download button. Every button ends in
 * goOn, which moves on to RingMainActivity only when an activity was supplied. A return value of 1
 * means the dialog now owns navigation; 0 means the caller should carry on itself.
 */
package com.pelneza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import java.net.URL;

/** Asks the server for the newest version and offers the update. */
public class UpdateManager {
	private Context context;
	/** 启动界面：选择之后进入铃声主界面 */
	private Activity activity;
	/**
	 * Set by checkUpdate before the dialog is shown and read later by the positive button's
	 * handler.
	 */
	private String updateUrl;

	public UpdateManager(Context context) {
		this(context, null);
	}

	public UpdateManager(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	/** 有新版本时显示更新对话框并返回1，否则返回0 */
	public int checkUpdate() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// 选过“不再提示”后，启动时不再检查
		if (activity != null && preferences.getBoolean("update_never", false)) {
			return 0;
		}
		int serverVersion;
		try {
			String beiso = preferences.getString("server_url", "http://localhost:8080/");
			// A failure here, such as an I/O error, bad JSON, a missing "version" or "url" key or
			// an unknown package, falls into the catch and returns 0, as if no update existed.
			JSONObject json = new JSONObject(Base.readString(new URL(beiso + "version").openStream()));
			serverVersion = json.getInt("version");
			updateUrl = json.getString("url");
			if (serverVersion <= context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		// The dialog cannot be cancelled, so one of the three buttons always runs and goOn is
		// always reached.
		new AlertDialog.Builder(activity != null ? activity : context)
				.setTitle(R.string.server_title)
				.setMessage(R.string.server_prompt)
				.setCancelable(false)
				.setPositiveButton(R.string.server_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
						// NEW_TASK is added because context may not be an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						goOn();
					}
				})
				.setNeutralButton(R.string.server_later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goOn();
					}
				})
				.setNegativeButton(R.string.server_never, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The flag goes into the default preferences that the check above reads on
						// the next start.
						preferences.edit().putBoolean("update_never", true).commit();
						goOn();
					}
				}).show();
		return 1;
	}

	/** 从启动界面来的，进入铃声主界面 */
	private void goOn() {
		if (activity != null) {
			Intent intent = new Intent();
			intent.setClass(activity, RingMainActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
