package com.pelneza;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parent of the app's screens: the shared state, the server calls, the menus, the player bar and
 * the local sound helpers.
 */
public class Base extends ActivityGroup {
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();
	public static int userid = 0;
	public static String username = "";
	public static String strRingtoneFolder = Environment.getExternalStorageDirectory() + "/media/audio/ringtones";
	public static String strNotificationFolder = Environment.getExternalStorageDirectory() + "/media/audio/notifications";
	public static String strAlarmFolder = Environment.getExternalStorageDirectory() + "/media/audio/alarms";
	public static String strSystemRingtoneFolder = Environment.getRootDirectory() + "/media/audio/ringtones";
	public static String strSystemNotificationsFolder = Environment.getRootDirectory() + "/media/audio/notifications";
	public static String strSystemAlarmsFolder = Environment.getRootDirectory() + "/media/audio/alarms";
	public static ArrayList<HashMap<String, Object>> classListItem = new ArrayList<HashMap<String, Object>>();

	String beiso = "http://localhost:8080/";
	ListView list;
	SimpleAdapter listItemAdapter;
	View loadMoreView;
	int limit_end = 20;
	View loding;
	Handler handler = new Handler();
	String bottomMenu;
	TextView top_menu_special_TextView, top_menu_new_TextView, top_menu_hot_TextView,
			top_menu_class_TextView, top_menu_search_TextView;
	ImageButton menu_member_imageButton, top_search_imageButton, audiocontroller_Play,
			audiocontroller_Edit, audiocontroller_SetRing;
	EditText top_search_editText;
	RelativeLayout bottom_menu_layout;
	View audio_controller_layout;
	MediaPlayer mp;
	SeekBar seekBar;
	int duration;
	String ring_file_url, ring_name, tempRingtonePath;
	Runnable updatesb, start, showToast;
	SeekBar.OnSeekBarChangeListener sbLis;
	View.OnClickListener playlistener;
	ProgressDialog myDialog;
	int class_id;
	String class_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		beiso = PreferenceManager.getDefaultSharedPreferences(this).getString("server_url", beiso);
	}

	// ---- area B: server calls ----
	int login(String username, String password) { throw new UnsupportedOperationException("issue 3"); }
	int register(String username, String password, String email) { throw new UnsupportedOperationException("issue 3"); }
	int addMemberRingRecord(String type, int ring_id) { throw new UnsupportedOperationException("issue 3"); }
	int getMemberNum(String type) { throw new UnsupportedOperationException("issue 3"); }
	ArrayList<HashMap<String, Object>> getJsonRingList(String type, int start, int limit) { throw new UnsupportedOperationException("issue 3"); }
	ArrayList<HashMap<String, Object>> getRefreshJsonRingList(String ring_id) { throw new UnsupportedOperationException("issue 3"); }
	ArrayList<HashMap<String, Object>> getJsonRingClassList() { throw new UnsupportedOperationException("issue 3"); }
	ArrayList<HashMap<String, Object>> getJsonClassRingList(int class_id, int start, int limit) { throw new UnsupportedOperationException("issue 3"); }
	ArrayList<HashMap<String, Object>> getJsonRingSpecial() { throw new UnsupportedOperationException("issue 3"); }
	ArrayList<HashMap<String, Object>> getJsonRingSpecialFocus() { throw new UnsupportedOperationException("issue 3"); }
	ArrayList<HashMap<String, Object>> getJsonSpecialRingList(String special_id, int start, int limit) { throw new UnsupportedOperationException("issue 3"); }
	String[] getJsonSearchKeyword() { throw new UnsupportedOperationException("issue 3"); }
	ArrayList<HashMap<String, Object>> getJsonSearchRingList(String keyword, int start, int limit) { throw new UnsupportedOperationException("issue 3"); }
	ArrayList<HashMap<String, Object>> getJsonUserRingList(String type, int start, int limit) { throw new UnsupportedOperationException("issue 3"); }
	ArrayList<HashMap<String, Object>> getJsonUserMessageList(int start, int limit) { throw new UnsupportedOperationException("issue 3"); }
	void readMessage(String id) { throw new UnsupportedOperationException("issue 3"); }
	void deleteMessage(String id) { throw new UnsupportedOperationException("issue 3"); }
	int delCollectionRing(Integer ring_id) { throw new UnsupportedOperationException("issue 3"); }
	void addReport(Integer ring_id) { throw new UnsupportedOperationException("issue 3"); }
	void uploadFile(String path, String title, String ext, int class_id, int qx) { throw new UnsupportedOperationException("issue 3"); }
	void downloadRing(String url, String filename) { throw new UnsupportedOperationException("issue 3"); }

	// ---- area C: online screens ----
	void findAllView() { throw new UnsupportedOperationException("issue 4"); }
	void setPosition(String top, String bottom) { throw new UnsupportedOperationException("issue 4"); }
	void menu_ring_imageButtonSetOnClickListener() { throw new UnsupportedOperationException("issue 4"); }
	void menu_local_imageButtonSetOnClickListener() { throw new UnsupportedOperationException("issue 4"); }
	void menu_member_imageButtonSetOnClickListener() { throw new UnsupportedOperationException("issue 4"); }
	void menu_login_imageButtonSetOnClickListener() { throw new UnsupportedOperationException("issue 4"); }
	void top_back_imageButtonSetOnClickListener() { throw new UnsupportedOperationException("issue 4"); }
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { throw new UnsupportedOperationException("issue 4"); }
	@Override
	public boolean onContextItemSelected(MenuItem item) { throw new UnsupportedOperationException("issue 4"); }
	void audio_controller_show(HashMap<String, Object> map) { throw new UnsupportedOperationException("issue 4"); }
	void hideAudioController() { throw new UnsupportedOperationException("issue 4"); }
	void shareAudio(String title, Integer ring_id) { throw new UnsupportedOperationException("issue 4"); }

	// ---- area D: member ----
	boolean invalid(String s) { throw new UnsupportedOperationException("issue 5"); }
	boolean isLogin() { throw new UnsupportedOperationException("issue 5"); }
	void logout_imageButtonSetOnClickListener() { throw new UnsupportedOperationException("issue 5"); }

	// ---- area E: local sounds ----
	Map<String, Object> getDefaultRingtone(int type) { throw new UnsupportedOperationException("issue 6"); }
	void setDefaultRingtone(String path) { throw new UnsupportedOperationException("issue 6"); }
	void setDefaultNotification(String path) { throw new UnsupportedOperationException("issue 6"); }
	void setDefaultAlarm(String path) { throw new UnsupportedOperationException("issue 6"); }
	void setContactsRingtone(String path, List<String> ids) { throw new UnsupportedOperationException("issue 6"); }
	void setContactsRingtone(String path, List<String> checked, List<String> unchecked) { throw new UnsupportedOperationException("issue 6"); }
	void setContactsRingtone(String tempPath, String newPath, List<String> ids) { throw new UnsupportedOperationException("issue 6"); }
	void scanSdCard() { throw new UnsupportedOperationException("issue 6"); }
	void scanSdCard(String path) { throw new UnsupportedOperationException("issue 6"); }
	boolean bIfExistRingtoneFolder(String path) { throw new UnsupportedOperationException("issue 6"); }
	List<String> removeDuplicate(List<String> list) { throw new UnsupportedOperationException("issue 6"); }
	void deleteFolderFile(String path) { throw new UnsupportedOperationException("issue 6"); }
	String FormetFileSize(Long bytes) { throw new UnsupportedOperationException("issue 6"); }
	String DateLongToString(Long seconds) { throw new UnsupportedOperationException("issue 6"); }
	String getDuration(int millis) { throw new UnsupportedOperationException("issue 6"); }
	void shareAudio(String path) { throw new UnsupportedOperationException("issue 6"); }

	// ---- area F: editor ----
	void startRingdroidEditor(String path) { throw new UnsupportedOperationException("issue 7"); }
	void copyFile(File from, File to) throws IOException { throw new UnsupportedOperationException("issue 7"); }

	// ---- area G: menu, settings ----
	void initMenu() { throw new UnsupportedOperationException("issue 8"); }
	void feedback(Context context) { throw new UnsupportedOperationException("issue 8"); }
	void onAbout(Context context) { throw new UnsupportedOperationException("issue 8"); }
}
