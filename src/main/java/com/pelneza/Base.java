/*
 * Shared base for the app's screens, which extend this ActivityGroup. It keeps the static login
 * state and the list of open activities, and it talks to a JSON server whose address comes from
 * the server_url preference. It also wires the menus, runs a streaming player bar for online
 * rings, and edits local ringtones, contacts and media-store rows. Server methods build a query
 * path, call getJson and turn the reply into lists of HashMaps whose keys the row layouts bind to.
 * A screen must call findAllView before setPosition, the context menu or the player bar, because
 * those read the view fields it fills. The player bar's runnables share mp, seekBar and duration.
 */
package com.pelneza;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.pelneza.soundfile.CheapSoundFile;

/**
 * Parent of the app's screens: the shared state, the server calls, the menus, the player bar and
 * the local sound helpers.
 */
public class Base extends ActivityGroup {
	/**
	 * Open screens. The exit menu item finishes every one of them, and logout finishes the member
	 * screens among them. This class never adds or removes entries itself.
	 */
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();
	/**
	 * 0 means logged out, which is what isLogin tests. Every member request sends this value as
	 * the userid parameter, so logged-out calls send userid=0.
	 */
	public static int userid = 0;
	public static String username = "";
	/**
	 * The app's own folders on external storage. scanSdCard creates and scans all three, and
	 * downloadRing makes sure the ringtone folder exists before a download.
	 */
	public static String strRingtoneFolder = Environment.getExternalStorageDirectory() + "/media/audio/ringtones";
	public static String strNotificationFolder = Environment.getExternalStorageDirectory() + "/media/audio/notifications";
	public static String strAlarmFolder = Environment.getExternalStorageDirectory() + "/media/audio/alarms";
	/**
	 * Folders under the system root directory; nothing here creates them.
	 */
	public static String strSystemRingtoneFolder = Environment.getRootDirectory() + "/media/audio/ringtones";
	public static String strSystemNotificationsFolder = Environment.getRootDirectory() + "/media/audio/notifications";
	public static String strSystemAlarmsFolder = Environment.getRootDirectory() + "/media/audio/alarms";
	public static ArrayList<HashMap<String, Object>> classListItem = new ArrayList<HashMap<String, Object>>();

	/**
	 * Base address of the server. Every request appends a path such as "rings?type=..." directly
	 * to it, so the value must end with a slash. onCreate and feedback replace it with the
	 * server_url setting when one is saved.
	 */
	String beiso = "http://localhost:8080/";
	ListView list;
	SimpleAdapter listItemAdapter;
	View loadMoreView;
	int limit_end = 20;
	View loding;
	/**
	 * Bound to the looper of the thread that constructs the object, which is the UI thread for an
	 * activity. Worker threads post their toasts and player updates through it.
	 */
	Handler handler = new Handler();
	String bottomMenu = "ring";
	TextView top_menu_special_TextView, top_menu_new_TextView, top_menu_hot_TextView,
			top_menu_class_TextView, top_menu_search_TextView;
	ImageButton menu_member_imageButton, top_search_imageButton, audiocontroller_Play,
			audiocontroller_Edit, audiocontroller_SetRing;
	EditText top_search_editText;
	RelativeLayout bottom_menu_layout;
	View audio_controller_layout;
	/**
	 * Player of the current online preview, or null when none is loaded. Every runnable and
	 * listener of the player bar checks it before use.
	 */
	MediaPlayer mp;
	SeekBar seekBar;
	/**
	 * Written by the worker thread once prepare finishes, then read by the start runnable as the
	 * seek bar's maximum in milliseconds.
	 */
	int duration;
	/**
	 * ring_file_url is the address of the ring now loaded, so a second request for the same ring
	 * is ignored; it is reset to null when preparing fails.
	 */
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
		// Runs before any subclass makes a request, so every call goes to the configured server
		// rather than the default one.
		beiso = PreferenceManager.getDefaultSharedPreferences(this).getString("server_url", beiso);
	}

	// ---- 服务器 ----
	// 访问服务器 beiso + path，返回应答的文本；连不上服务器时返回""
	String getJson(String path) {
		// Blocks for the whole exchange, so it must not run on the UI thread. An HTTP error status
		// also makes getInputStream throw, so it too ends in "". Callers then fail to parse "":
		// getJsonInt gives 0 and the list methods give empty lists.
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(beiso + path).openConnection();
			// Each timeout is 10 seconds, so an unreachable server fails after about 10 seconds of
			// connecting instead of hanging.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			return readString(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	static String readString(InputStream is) throws IOException {
		// Collects every byte first and decodes once at the end. A multi-byte UTF-8 character
		// split across two 1024-byte reads still decodes intact. The stream is closed here, so
		// callers must not reuse it.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = is.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		is.close();
		return out.toString("UTF-8");
	}

	// 服务器应答中的一个整数，连不上服务器时为0
	int getJsonInt(String path, String key) {
		try {
			// Any failure gives 0: an empty reply, a body that is not a JSON object, or a missing
			// key. That is why login and register use 0 for failure and status replies use 1 for
			// success.
			return new JSONObject(getJson(path)).getInt(key);
		} catch (JSONException e) {
			return 0;
		}
	}

	String enc(String s) {
		try {
			// Form encoding in UTF-8, so "a b@c" becomes "a+b%40c" and a value can't break the
			// query string. UTF-8 is always supported, so the fallback is not reached in practice.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	// 服务器上的图片，取不到时为null
	Bitmap getBitmap(String path) {
		try {
			// Needs no connection object because only the body is read. decodeStream gives null
			// for data it can't decode, so callers get null for a bad image as well as for a
			// network failure.
			InputStream is = new URL(beiso + path).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 铃声文件类型的图标
	int getExtImage(String ext) {
		// Compares exactly, so "MP3", an unknown type and an empty string all fall through to the
		// mp3 icon.
		if (ext.equals("wav")) {
			return R.drawable.wav;
		} else if (ext.equals("amr")) {
			return R.drawable.amr;
		} else if (ext.equals("m4a")) {
			return R.drawable.m4a;
		} else if (ext.equals("ogg")) {
			return R.drawable.ogg;
		} else if (ext.equals("mid")) {
			return R.drawable.mid;
		} else if (ext.equals("wma")) {
			return R.drawable.wma;
		}
		return R.drawable.mp3;
	}

	// 服务器返回的铃声列表，连不上服务器时为空
	ArrayList<HashMap<String, Object>> getJsonRings(String path) {
		// Each value is kept as a String except list_item_img, which is a drawable id. A reply
		// that is not a JSON array gives an empty list. An element missing one of the seven fields
		// stops parsing there, and the rows already read are kept.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray array = new JSONArray(getJson(path));
			for (int i = 0; i < array.length(); i++) {
				JSONObject ring = array.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ring_id", ring.getString("id"));
				map.put("list_item_title", ring.getString("title"));
				map.put("list_item_url", ring.getString("url"));
				map.put("list_item_ext", ring.getString("ext"));
				map.put("list_item_size", ring.getString("size"));
				map.put("list_item_views", ring.getString("views"));
				map.put("list_item_class", ring.getString("class"));
				map.put("list_item_img", getExtImage(ring.getString("ext")));
				listItem.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	int login(String username, String password) {
		// Gives the server's userid, or 0 on failure. It does not store the id in the static
		// userid; the caller does that.
		return getJsonInt("login?username=" + enc(username) + "&password=" + enc(password), "userid");
	}

	int register(String username, String password, String email) {
		return getJsonInt("register?username=" + enc(username) + "&password=" + enc(password) + "&email="
				+ enc(email), "userid");
	}

	int addMemberRingRecord(String type, int ring_id) {
		// Records an action such as "collection" for the logged-in user. The collection button
		// treats status 1 as success.
		return getJsonInt("member/record?userid=" + userid + "&type=" + enc(type) + "&ring_id=" + ring_id, "status");
	}

	int getMemberNum(String type) {
		return getJsonInt("member/num?userid=" + userid + "&type=" + enc(type), "num");
	}

	ArrayList<HashMap<String, Object>> getJsonRingList(String type, int start, int limit) {
		// start is the offset of the first row and limit the number of rows. A screen showing rows
		// 0 to 19 asks for start=20, limit=20 for the next page.
		return getJsonRings("rings?type=" + enc(type) + "&start=" + start + "&limit=" + limit);
	}

	ArrayList<HashMap<String, Object>> getRefreshJsonRingList(String ring_id) {
		return getJsonRings("rings/refresh?ring_id=" + enc(ring_id));
	}

	ArrayList<HashMap<String, Object>> getJsonRingClassList() {
		// Parsing works as in getJsonRings: a bad element ends the loop and the rows before it are
		// kept. Every row gets the same music icon.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray array = new JSONArray(getJson("classes"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject ringClass = array.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("list_item_class_id", ringClass.getString("id"));
				map.put("list_item_name", ringClass.getString("name"));
				map.put("list_item_count", ringClass.getString("count"));
				map.put("list_item_img", R.drawable.ic_music);
				listItem.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	ArrayList<HashMap<String, Object>> getJsonClassRingList(int class_id, int start, int limit) {
		return getJsonRings("class/rings?class_id=" + class_id + "&start=" + start + "&limit=" + limit);
	}

	ArrayList<HashMap<String, Object>> getJsonRingSpecial() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			// Fetches each thumbnail with its own blocking request while parsing, so the call
			// takes one request per special. A thumbnail that fails to load leaves null under
			// "thumb".
			JSONArray array = new JSONArray(getJson("specials"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject special = array.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", special.getString("id"));
				map.put("title", special.getString("title"));
				map.put("info", special.getString("info"));
				map.put("thumb", getBitmap(special.getString("thumb")));
				listItem.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	ArrayList<HashMap<String, Object>> getJsonRingSpecialFocus() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			// Banners are stored under the key "mbbanner", not "banner". As with thumbnails, a
			// failed image leaves null.
			JSONArray array = new JSONArray(getJson("specials/focus"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject special = array.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", special.getString("id"));
				map.put("title", special.getString("title"));
				map.put("mbbanner", getBitmap(special.getString("banner")));
				listItem.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	ArrayList<HashMap<String, Object>> getJsonSpecialRingList(String special_id, int start, int limit) {
		return getJsonRings("special/rings?special_id=" + enc(special_id) + "&start=" + start + "&limit=" + limit);
	}

	String[] getJsonSearchKeyword() {
		// Unlike the list methods, any parse failure discards every keyword already read and gives
		// an empty array.
		try {
			JSONArray array = new JSONArray(getJson("keywords"));
			String[] keywords = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				keywords[i] = array.getString(i);
			}
			return keywords;
		} catch (JSONException e) {
			e.printStackTrace();
			return new String[0];
		}
	}

	ArrayList<HashMap<String, Object>> getJsonSearchRingList(String keyword, int start, int limit) {
		return getJsonRings("search?keyword=" + enc(keyword) + "&start=" + start + "&limit=" + limit);
	}

	ArrayList<HashMap<String, Object>> getJsonUserRingList(String type, int start, int limit) {
		// Needs a logged-in userid. With userid 0 the server is asked for the rings of user 0.
		return getJsonRings("member/rings?userid=" + userid + "&type=" + enc(type) + "&start=" + start + "&limit="
				+ limit);
	}

	ArrayList<HashMap<String, Object>> getJsonUserMessageList(int start, int limit) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			// Paged like the ring lists. Each row keeps the raw status string next to the icon
			// chosen from it.
			JSONArray array = new JSONArray(getJson("member/messages?userid=" + userid + "&start=" + start
					+ "&limit=" + limit));
			for (int i = 0; i < array.length(); i++) {
				JSONObject message = array.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("messageid", message.getString("id"));
				map.put("list_item_title", message.getString("title"));
				map.put("content", message.getString("content"));
				map.put("sender", message.getString("sender"));
				map.put("send_time", message.getString("send_time"));
				map.put("status", message.getString("status"));
				// 未读、已读的图标
				map.put("list_item_img", message.getString("status").equals("1") ? R.drawable.ic_msg_unread
						: R.drawable.ic_msg_read);
				listItem.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	void readMessage(String id) {
		// The server's reply is ignored, so a failure here is silent.
		getJson("member/readmessage?userid=" + userid + "&id=" + enc(id));
	}

	void deleteMessage(String id) {
		getJson("member/deletemessage?userid=" + userid + "&id=" + enc(id));
	}

	int delCollectionRing(Integer ring_id) {
		// Gives the server's status, or 0 when the call fails.
		return getJsonInt("member/delcollection?userid=" + userid + "&ring_id=" + ring_id, "status");
	}

	// 举报：填写原因后发给服务器
	void addReport(final Integer ring_id) {
		// Inflated here and kept final so the button's listener can read the text typed into this
		// same view.
		final View view = LayoutInflater.from(this).inflate(R.layout.report, null);
		new AlertDialog.Builder(this).setTitle("举报铃声").setView(view)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String reason = ((EditText) view.findViewById(R.id.reportEditText)).getText()
								.toString();
						// The request goes to a new thread because getJsonInt blocks on the
						// network. The reason was read on the UI thread before the thread starts,
						// and the result comes back through handler because a toast must be shown
						// on the UI thread.
						new Thread() {
							public void run() {
								final int status = getJsonInt("report?userid=" + userid + "&ring_id=" + ring_id
										+ "&reason=" + enc(reason), "status");
								handler.post(new Runnable() {
									public void run() {
										Toast.makeText(Base.this, status == 1 ? "举报成功，感谢您的反馈" : "举报失败",
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						}.start();
					}
				}).setNegativeButton("取消", null).show();
	}

	// 上传铃声：文件与标题、分类、权限(qx 477公开，580私有)一起提交
	void uploadFile(final String path, final String title, final String ext, final int class_id, final int qx) {
		new Thread() {
			public void run() {
				// The timestamp makes the boundary unlikely to occur inside the file bytes or the
				// text fields.
				String boundary = "----pelneza" + System.currentTimeMillis();
				int status = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(beiso + "upload").openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					// Each pair becomes one text part, for example "--B\r\nContent-Disposition:
					// form-data; name=\"title\"\r\n\r\nMy ring\r\n".
					String[][] fields = { { "userid", "" + userid }, { "title", title }, { "ext", ext },
							{ "class_id", "" + class_id }, { "qx", "" + qx } };
					StringBuilder head = new StringBuilder();
					for (String[] field : fields) {
						head.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0]
								+ "\"\r\n\r\n" + field[1] + "\r\n");
					}
					// Header of the file part, which is sent as raw bytes under the file's own
					// name. The file content follows it directly.
					head.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
							+ new File(path).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					// Opening the output stream starts the POST. The headers set above must come
					// before this call.
					OutputStream out = conn.getOutputStream();
					out.write(head.toString().getBytes("UTF-8"));
					FileInputStream in = new FileInputStream(path);
					byte[] buf = new byte[1024];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					in.close();
					// The closing boundary ends in "--", which marks the end of the body. The
					// response is read only after the output is closed.
					out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
					out.close();
					// status stays 0 if any step throws, including a reply without a status field,
					// so the toast reports failure for anything other than 1.
					status = new JSONObject(readString(conn.getInputStream())).getInt("status");
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final int result = status;
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(Base.this, result == 1 ? "上传成功" : "上传失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	// 下载：DownloadService下载url（带上会员id，服务器记下这次下载）存为filename
	void downloadRing(String url, String filename) {
		// DownloadService saves into the app's ringtone folder, which the online screens never make
		bIfExistRingtoneFolder(strRingtoneFolder);
		Intent intent = new Intent(this, DownloadService.class);
		// The user id is joined with '?', so url must not already hold a query of its own.
		intent.putExtra("path", url + "?userid=" + userid);
		intent.putExtra("name", filename);
		startService(intent);
	}

	// ---- 在线铃声：菜单、播放条 ----
	{
		// 刷新进度条
		updatesb = new Runnable() {
			public void run() {
				// Schedules itself again every 500 ms while mp exists, so it stops on its own once
				// mp becomes null. Pausing removes it from handler, because mp stays non-null
				// while paused.
				if (mp != null) {
					seekBar.setProgress(mp.getCurrentPosition());
					handler.postDelayed(updatesb, 500);
				}
			}
		};
		// 显示播放条
		start = new Runnable() {
			public void run() {
				// Runs on the UI thread after the worker thread has prepared and started the
				// player. It swaps the bottom menu for the player bar and shows the pause icon,
				// since playback has already begun.
				TextView audiocontroller_MediaName = (TextView) findViewById(R.id.audiocontroller_MediaName);
				audiocontroller_MediaName.setText(ring_name);
				seekBar.setMax(duration);
				seekBar.setOnSeekBarChangeListener(sbLis);
				audiocontroller_Play.setOnClickListener(playlistener);
				audiocontroller_Play.setBackgroundResource(R.drawable.audiocontroller_pause_selector);
				bottom_menu_layout.setVisibility(View.GONE);
				audio_controller_layout.setVisibility(View.VISIBLE);
				// Removes the callback before posting it, so only one chain of updates runs even
				// when a new ring replaces the old one.
				handler.removeCallbacks(updatesb);
				handler.post(updatesb);
			}
		};
		showToast = new Runnable() {
			public void run() {
				Toast.makeText(Base.this, "播放失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		};
		// 进度条拖拽
		sbLis = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// onProgressChanged also fires for updatesb's setProgress calls. Checking fromUser
				// keeps those calls from seeking the player back to where it already is.
				if (fromUser && mp != null) {
					mp.seekTo(progress);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		// 暂停/播放
		playlistener = new View.OnClickListener() {
			public void onClick(View v) {
				// The icon shows the action a tap will take next: play while paused, pause while
				// playing.
				if (mp == null) {
					return;
				}
				if (mp.isPlaying()) {
					mp.pause();
					handler.removeCallbacks(updatesb);
					v.setBackgroundResource(R.drawable.audiocontroller_play_selector);
				} else {
					mp.start();
					handler.post(updatesb);
					v.setBackgroundResource(R.drawable.audiocontroller_pause_selector);
				}
			}
		};
	}

	void findAllView() {
		// findViewById gives null for views the screen's layout lacks. setPosition checks for
		// that, while the player bar code expects its views to be present.
		list = (ListView) findViewById(R.id.ListView01);
		loding = findViewById(R.id.loding);
		top_menu_special_TextView = (TextView) findViewById(R.id.top_menu_special_TextView);
		top_menu_new_TextView = (TextView) findViewById(R.id.top_menu_new_TextView);
		top_menu_hot_TextView = (TextView) findViewById(R.id.top_menu_hot_TextView);
		top_menu_class_TextView = (TextView) findViewById(R.id.top_menu_class_TextView);
		top_menu_search_TextView = (TextView) findViewById(R.id.top_menu_search_TextView);
		menu_member_imageButton = (ImageButton) findViewById(R.id.menu_member_imageButton);
		top_search_imageButton = (ImageButton) findViewById(R.id.top_search_imageButton);
		top_search_editText = (EditText) findViewById(R.id.top_search_editText);
		bottom_menu_layout = (RelativeLayout) findViewById(R.id.bottom_menu_layout);
		audio_controller_layout = findViewById(R.id.audio_controller_layout);
		audiocontroller_Play = (ImageButton) findViewById(R.id.audiocontroller_Play);
		audiocontroller_Edit = (ImageButton) findViewById(R.id.audiocontroller_Edit);
		audiocontroller_SetRing = (ImageButton) findViewById(R.id.audiocontroller_SetRing);
		seekBar = (SeekBar) findViewById(R.id.audiocontroller_SeekBar);
	}

	/** top: special, new, hot, class, search or ""; bottom: ring, local (edit), member or "". */
	void setPosition(String top, String bottom) {
		// Marks the named top tab as pressed and resets the other tabs. For example,
		// setPosition("hot", "edit") presses the hot tab and the local button, because "edit"
		// counts as local. An empty string presses nothing.
		TextView[] tops = { top_menu_special_TextView, top_menu_new_TextView, top_menu_hot_TextView,
				top_menu_class_TextView, top_menu_search_TextView };
		String[] topNames = { "special", "new", "hot", "class", "search" };
		for (int i = 0; i < tops.length; i++) {
			if (tops[i] == null) {
				continue;
			}
			if (topNames[i].equals(top)) {
				tops[i].setTextAppearance(this, R.style.TopMenuPressed);
				tops[i].setBackgroundResource(R.drawable.top_menu_bg_pressed);
			} else {
				tops[i].setTextAppearance(this, R.style.TopMenuNormal);
				tops[i].setBackgroundResource(0);
			}
		}
		View ring = findViewById(R.id.menu_ring_imageButton);
		View local = findViewById(R.id.menu_local_imageButton);
		if (ring != null) {
			ring.setBackgroundResource("ring".equals(bottom) ? R.drawable.menu_ring_pressed : R.drawable.menu_ring_normal);
		}
		if (local != null) {
			local.setBackgroundResource("local".equals(bottom) || "edit".equals(bottom) ? R.drawable.menu_local_pressed
					: R.drawable.menu_local_normal);
		}
		if (menu_member_imageButton != null) {
			menu_member_imageButton.setBackgroundResource("member".equals(bottom) ? R.drawable.menu_member_pressed
					: R.drawable.menu_member_normal);
		}
	}

	private void startOnClick(int id, final Class<?> cls) {
		// Does nothing when the layout has no such button, so screens can call the menu setters
		// whatever their layout holds.
		View button = findViewById(id);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Base.this, cls);
					startActivity(intent);
				}
			});
		}
	}

	// 在线铃声
	void menu_ring_imageButtonSetOnClickListener() {
		startOnClick(R.id.menu_ring_imageButton, RingMainActivity.class);
	}

	// 本地铃声
	void menu_local_imageButtonSetOnClickListener() {
		startOnClick(R.id.menu_local_imageButton, LocalActivity.class);
	}

	// 会员中心，未登录时先登录
	void menu_member_imageButtonSetOnClickListener() {
		// Looks up the button again so this works even when findAllView was not called. isLogin is
		// tested at click time, so logging in later changes where the button leads.
		menu_member_imageButton = (ImageButton) findViewById(R.id.menu_member_imageButton);
		if (menu_member_imageButton != null) {
			menu_member_imageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Base.this, isLogin() ? MemberMainActivity.class : LoginDialogActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	void menu_login_imageButtonSetOnClickListener() {
		startOnClick(R.id.menu_login_imageButton, LoginDialogActivity.class);
	}

	void top_back_imageButtonSetOnClickListener() {
		View top_back_imageButton = findViewById(R.id.top_back_imageButton);
		if (top_back_imageButton != null) {
			top_back_imageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	// 在线铃声的行菜单
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// 专题、加载更多等没有铃声的行不加铃声菜单
		Object row = ((AdapterView<?>) v).getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		if (!(row instanceof Map) || !((Map<?, ?>) row).containsKey("list_item_url")) {
			return;
		}
		// These item ids are the cases matched in onContextItemSelected, so an id changed here
		// must change there too.
		menu.add(0, 0, 0, R.string.context_menu_audition);
		menu.add(0, 2, 0, R.string.context_menu_download);
		menu.add(0, 7, 0, R.string.context_menu_share);
		menu.add(0, 10, 0, R.string.context_menu_report);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) list.getItemAtPosition(menuInfo.position);
		String path = map.get("list_item_url").toString();
		String title = map.get("list_item_title").toString();
		String ext = map.get("list_item_ext").toString();
		Integer ring_id = Integer.valueOf(map.get("ring_id").toString());
		switch (item.getItemId()) {
		case 0:// 试听：有播放条的页面自己播放，否则交给主界面
			if (audio_controller_layout != null) {
				audio_controller_show(map);
			} else {
				// A screen without its own player bar hands the row to a receiver by broadcasting
				// the action "play".
				Intent intent = new Intent("play");
				intent.putExtra("map", map);
				sendBroadcast(intent);
			}
			return true;
		case 2:// 下载
			// The saved file is named from the row, so a ring titled "Bell" with ext "mp3" is
			// stored as "Bell.mp3".
			downloadRing(beiso + path, title + "." + ext);
			return true;
		case 7:// 分享
			shareAudio(title, ring_id);
			return true;
		case 10:// 举报
			addReport(ring_id);
			return true;
		}
		// Other ids are not handled here and report false.
		return false;
	}

	// 播放条：试听服务器上的铃声
	void audio_controller_show(HashMap<String, Object> map) {
		// 加载更多等没有铃声的行不播放
		if (map == null) {
			return;
		}
		final String url = beiso + map.get("list_item_url").toString();
		final String title = map.get("list_item_title").toString();
		final String filename = title + "." + map.get("list_item_ext").toString();
		final int ring_id = Integer.valueOf(map.get("ring_id").toString());
		// A repeated tap on the ring already loaded leaves it playing instead of restarting it.
		if (url.equals(ring_file_url)) {
			return;
		}
		ring_file_url = url;
		ring_name = title;
		// The previous player is stopped and released before the new one is made, so only one
		// stream plays. The bar stays hidden until start shows it again.
		if (mp != null) {
			handler.removeCallbacks(updatesb);
			mp.release();
			mp = null;
			hideAudioController();
		}
		// The local player lets the callbacks refer to this exact player even after mp is
		// replaced. The mp == player checks keep a late failure from clearing a newer ring's
		// player.
		final MediaPlayer player = new MediaPlayer();
		mp = player;
		// prepare blocks while the stream is buffered, so loading runs off the UI thread. Only the
		// UI steps are posted to handler.
		new Thread() {
			public void run() {
				try {
					player.setDataSource(url);
					player.prepare();
					player.setLooping(true);
					duration = player.getDuration();
					player.start();
					handler.post(start);
					player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						public boolean onError(MediaPlayer mp2, int what, int extra) {
							handler.removeCallbacks(updatesb);
							player.release();
							if (mp == player) {
								mp = null;
							}
							handler.post(showToast);
							return false;
						}
					});
				} catch (Exception e) {
					// Any exception, including a bad address in setDataSource, releases the
					// player. Clearing ring_file_url lets a later tap on the same ring try again.
					handler.removeCallbacks(updatesb);
					player.release();
					if (mp == player) {
						mp = null;
						ring_file_url = null;
					}
					handler.post(showToast);
					e.printStackTrace();
				}
			}
		}.start();
		// 在线铃声：显示收藏，隐藏本地的编辑、删除
		ImageButton audiocontroller_Collection = (ImageButton) findViewById(R.id.audiocontroller_Collection);
		((View) audiocontroller_Collection.getParent()).setVisibility(View.VISIBLE);
		((View) audiocontroller_Edit.getParent()).setVisibility(View.GONE);
		((View) findViewById(R.id.audiocontroller_Delete).getParent()).setVisibility(View.GONE);
		// Any result other than 1 shows the already-collected toast, including 0 when the server
		// can't be reached. A logged-out user is sent to the login dialog, with the pending action
		// and ring id passed as extras.
		audiocontroller_Collection.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isLogin()) {
					if (addMemberRingRecord("collection", ring_id) == 1) {
						Toast.makeText(Base.this, "收藏成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(Base.this, "您已收藏过了", Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(Base.this, LoginDialogActivity.class);
					intent.putExtra("type", "collection");
					intent.putExtra("ring_id", ring_id);
					startActivity(intent);
				}
			}
		});
		// 下载后打开编辑器设为铃声
		audiocontroller_SetRing.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downloadRing(url, filename);
			}
		});
	}

	void hideAudioController() {
		// The reverse of what start does: the player bar is hidden and the bottom menu shown
		// again.
		audio_controller_layout.setVisibility(View.GONE);
		bottom_menu_layout.setVisibility(View.VISIBLE);
	}

	// 分享铃声的名称和地址（地址取自列表里这首铃声的行）
	void shareAudio(String title, Integer ring_id) {
		// The shared address is beiso plus the matching row's URL, and just beiso when no loaded
		// row has this ring_id. Ids are compared as strings because the rows store ring_id as a
		// String.
		String url = beiso;
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof Map && ring_id.toString().equals(String.valueOf(((Map<?, ?>) row).get("ring_id")))) {
				url = beiso + ((Map<?, ?>) row).get("list_item_url");
				break;
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享铃声");
		intent.putExtra(Intent.EXTRA_TEXT, "我在铃声管家发现了好听的铃声《" + title + "》：" + url);
		startActivity(Intent.createChooser(intent, "分享铃声"));
	}

	// ---- 会员 ----
	// 含有字母、数字和@._-以外的字符即为非法
	boolean invalid(String s) {
		// An empty string passes because of the *, and "a b" fails because of the space.
		return !s.matches("[A-Za-z0-9@._-]*");
	}

	boolean isLogin() {
		// Any positive id counts as logged in; login and register give 0 on failure.
		return userid > 0;
	}

	// 注销：清除本地保存的用户信息，关闭会员中心的界面
	void logout_imageButtonSetOnClickListener() {
		ImageButton logout_imageButton = (ImageButton) findViewById(R.id.logout_imageButton);
		logout_imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the saved login as well as the static fields, so nothing saved under
				// userInfo is left after logout. Any of the three member screens still in
				// activityList is finished, including this one if it is among them.
				getSharedPreferences("userInfo", MODE_PRIVATE).edit().clear().commit();
				userid = 0;
				username = "";
				for (Activity activity : activityList) {
					if (activity instanceof MemberMainActivity || activity instanceof MemberRingListActivity
							|| activity instanceof MemberMessageListActivity) {
						activity.finish();
					}
				}
			}
		});
	}

	// ---- 本地铃声 ----
	/**
	 * type 1 ringtone, 2 notification, 4 alarm (RingtoneManager's TYPE_*). The map holds "title"
	 * and "path" of the current default's media row, and is empty when there is none.
	 */
	Map<String, Object> getDefaultRingtone(int type) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The query reads only the media row's title and file path. A URI with no row behind it
		// leaves the map empty, as does a null cursor.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this, type);
		if (uri != null) {
			Cursor cursor = getContentResolver().query(uri, new String[] {
					MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					map.put("title", cursor.getString(0));
					map.put("path", cursor.getString(1));
				}
				cursor.close();
			}
		}
		return map;
	}
	void setDefaultRingtone(String path) {
		// The flag argument only matters when getMediaUri inserts a new row. A file that already
		// has a row is set as the default without changing its flags.
		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE,
				getMediaUri(path, MediaStore.Audio.Media.IS_RINGTONE));
	}
	void setDefaultNotification(String path) {
		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION,
				getMediaUri(path, MediaStore.Audio.Media.IS_NOTIFICATION));
	}
	void setDefaultAlarm(String path) {
		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM,
				getMediaUri(path, MediaStore.Audio.Media.IS_ALARM));
	}
	/**
	 * The file's media row, as SetringPreferenceActivity finds it: an existing row is reused
	 * unchanged, otherwise one is inserted with the given is_* flag set.
	 */
	Uri getMediaUri(String path, String flag) {
		File file = new File(path);
		// getContentUriForPath picks the internal or external audio table from the path, and the
		// lookup and any insert then use that table.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		// Matches the exact absolute path, so the same file reached through another mount path
		// counts as a different row.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Audio.Media._ID },
				MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() }, null);
		Uri newUri;
		if (cursor.moveToFirst()) {
			newUri = ContentUris.withAppendedId(uri, cursor.getLong(0));
		} else {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, file.getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			// The chosen flag is written after the four false values so it overrides them. flag
			// must be one of those column names.
			values.put(flag, true);
			newUri = getContentResolver().insert(uri, values);
		}
		cursor.close();
		return newUri;
	}
	/**
	 * custom_ringtone holds the file's path: useRingList and UseListActivity match it as the end
	 * of a media row's _data.
	 */
	void setContactsRingtone(String path, List<String> ids) {
		// Each contact is updated on its own. An id with no contact changes nothing, and an empty
		// list does nothing.
		for (String id : ids) {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, path);
			getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
					ContactsContract.Contacts._ID + "=?", new String[] { id });
		}
	}
	/** The unchecked contacts lose the ringtone only when it is this file. */
	void setContactsRingtone(String path, List<String> checked, List<String> unchecked) {
		setContactsRingtone(path, checked);
		for (String id : unchecked) {
			ContentValues values = new ContentValues();
			values.putNull(ContactsContract.Contacts.CUSTOM_RINGTONE);
			// The pattern drops "/mnt/" so either form of the path matches. For example,
			// "/mnt/sdcard/a.mp3" gives "%/sdcard/a.mp3", which matches both "/sdcard/a.mp3" and
			// "/mnt/sdcard/a.mp3".
			getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
					ContactsContract.Contacts._ID + "=? and " + ContactsContract.Contacts.CUSTOM_RINGTONE
							+ " like ?", new String[] { id, "%" + path.replace("/mnt/", "/") });
		}
	}
	/** tempPath is the file the editor cut newPath from; the contacts get the saved newPath. */
	void setContactsRingtone(String tempPath, String newPath, List<String> ids) {
		setContactsRingtone(newPath, ids);
	}
	/** Makes the app's three folders and asks the media scanner to scan them. */
	void scanSdCard() {
		// Each folder is created before its scan request, so the scanner is never sent a path that
		// doesn't exist.
		String[] folders = { strRingtoneFolder, strNotificationFolder, strAlarmFolder };
		for (String folder : folders) {
			bIfExistRingtoneFolder(folder);
			scanSdCard(folder);
		}
	}
	void scanSdCard(String path) {
		// Asks the system media scanner to scan the folder, which lets new files in it get media
		// rows that the ringtone and contact helpers can find.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}
	/**
	 * The result tells whether the folder exists after the attempt. It is true when the folder was
	 * already there, and a failed mkdirs shows only as false.
	 */
	boolean bIfExistRingtoneFolder(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.exists();
	}
	/** Distinct values, each kept where it first appears: [b, a, b] gives [b, a]. */
	List<String> removeDuplicate(List<String> list) {
		return new ArrayList<String>(new LinkedHashSet<String>(list));
	}
	/**
	 * path is a folder as getFolderList gives it (lowercased, "/mnt/" folded), so the files are
	 * found through their media rows, "/mnt/" folded the same way (LIKE ignores case, and the
	 * path's wildcards are escaped): the supported audio files directly in the folder are deleted
	 * with their rows.
	 */
	void deleteFolderFile(String path) {
		// Backslashes are escaped first so the escapes added for % and _ are not doubled. For
		// example, "/sdcard/my_ring" becomes "/sdcard/my\_ring/%".
		String folder = path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "/%";
		// SQL expression that drops "/mnt/" from each stored path, so the comparison sees rows
		// stored in either form.
		String folded = "replace(" + MediaStore.Audio.Media.DATA + ", '/mnt/', '/')";
		Uri[] uris = { MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };
		for (Uri uri : uris) {
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DATA }, folded + " like ? escape '\\' and "
					+ folded + " not like ? escape '\\'", new String[] { folder, folder + "/%" }, null);
			while (cursor.moveToNext()) {
				String data = cursor.getString(1);
				for (String extension : CheapSoundFile.getSupportedExtensions()) {
					// Lowercasing lets "A.MP3" match the extension "mp3". The file is deleted
					// before its row, and the row is deleted even if the file was already gone.
					if (data.toLowerCase().endsWith("." + extension)) {
						new File(data).delete();
						getContentResolver().delete(ContentUris.withAppendedId(uri, cursor.getLong(0)), null, null);
					}
				}
			}
			cursor.close();
		}
	}
	/** 500 gives "500B", 2048 gives "2.00K", 3145728 gives "3.00M". */
	String FormetFileSize(Long bytes) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Each unit is used below the next power of 1024. 1048575 stays in K and prints as
		// "1024.00K", because 1048575 / 1024 rounds up at two places.
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1048576) {
			return df.format((double) bytes / 1024) + "K";
		} else if (bytes < 1073741824) {
			return df.format((double) bytes / 1048576) + "M";
		}
		return df.format((double) bytes / 1073741824) + "G";
	}
	/** seconds since 1970 as "yyyy-MM-dd HH:mm:ss" in the phone's time zone. */
	String DateLongToString(Long seconds) {
		// Multiplies by 1000 because Date takes milliseconds; the format uses the phone's default
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}
	/** 65000 gives "01:05". */
	String getDuration(int millis) {
		// Integer division drops the leftover milliseconds, so 65999 also gives "01:05". Minutes
		// are not capped at 59, so 3600000 gives "60:00".
		int seconds = millis / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
	void shareAudio(String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("audio/*");
		// The stream is a file URI built from the raw path, so path must be absolute for the
		// receiving app to open it.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
		startActivity(Intent.createChooser(intent, "分享铃声"));
	}

	// ---- 铃声编辑 ----
	/** Opens the editor on the file, as DownloadService does, finishing an editor already open. */
	void startRingdroidEditor(String path) {
		// Only one editor is kept open: the one reachable through RingdroidEditActivity.activity
		// is finished before the new one starts.
		if (RingdroidEditActivity.activity != null) {
			RingdroidEditActivity.activity.finish();
		}
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(path));
		intent.putExtra("was_get_content_intent", true);
		intent.setClassName("com.pelneza", "com.pelneza.RingdroidEditActivity");
		startActivity(intent);
	}

	/**
	 * Copies in 4096-byte chunks and overwrites any existing target. Once both streams are open,
	 * they are closed in finally even when a read or write throws.
	 */
	void copyFile(File from, File to) throws IOException {
		FileInputStream in = new FileInputStream(from);
		FileOutputStream out = new FileOutputStream(to);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	// ---- 菜单、设置 ----
	AlertDialog menuDialog;

	/**
	 * Prepares the grid menu (layout gridview_menu) that the MENU key shows: setting, feedback,
	 * check update, about, exit.
	 */
	void initMenu() {
		// Grid positions follow the order of the images and texts arrays, and the switch below
		// uses the same positions. Reordering the arrays means reordering the cases.
		View menuView = View.inflate(this, R.layout.gridview_menu, null);
		GridView menuGrid = (GridView) menuView.findViewById(R.id.gridview);
		int[] images = { R.drawable.menu_setting, R.drawable.menu_feedback, R.drawable.menu_checkupdate,
				R.drawable.menu_about, R.drawable.menu_quit };
		int[] texts = { R.string.menu_item_setting, R.string.menu_item_feedback, R.string.menu_item_update,
				R.string.menu_item_about, R.string.menu_item_exit };
		ArrayList<HashMap<String, Object>> menuItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < images.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", images[i]);
			map.put("itemText", getString(texts[i]));
			menuItem.add(map);
		}
		menuGrid.setAdapter(new SimpleAdapter(this, menuItem, R.layout.item_menu,
				new String[] { "itemImage", "itemText" }, new int[] { R.id.item_image, R.id.item_text }));
		menuDialog = new AlertDialog.Builder(this).setView(menuView).create();
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed first, so the dialog is not left over the screen or dialog the chosen
				// item opens.
				menuDialog.dismiss();
				switch (position) {
				case 0:
					// 设置
					startActivity(new Intent(Base.this, SettingPreferenceActivity.class));
					break;
				case 1:
					// 意见反馈
					feedback(Base.this);
					break;
				case 2:
					// 检查更新
					if (new UpdateManager(Base.this).checkUpdate() == 0)
						Toast.makeText(Base.this, "当前已是最新版本", Toast.LENGTH_LONG).show();
					break;
				case 3:
					// 关于
					onAbout(Base.this);
					break;
				case 4:
					// 退出：结束所有界面
					for (int i = 0; i < activityList.size(); i++) {
						if (null != activityList.get(i))
							activityList.get(i).finish();
					}
					break;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// MENU 键显示 initMenu 准备好的菜单
		if (keyCode == KeyEvent.KEYCODE_MENU && menuDialog != null) {
			menuDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Feedback dialog (layout report); the text goes to the server off the UI thread. Works on a
	 * new Base(): the server address comes from the setting and the dialog and toast use context.
	 */
	void feedback(final Context context) {
		// Read here because a Base made with new has never run onCreate, and its beiso would still
		// hold the default.
		beiso = PreferenceManager.getDefaultSharedPreferences(context).getString("server_url", beiso);
		final View view = LayoutInflater.from(context).inflate(R.layout.report, null);
		new AlertDialog.Builder(context).setTitle(R.string.menu_item_feedback).setView(view)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String content = ((EditText) view.findViewById(R.id.reportEditText)).getText()
								.toString();
						// Runs on a new thread because getJsonInt blocks. The toast is posted back
						// through handler using the given context.
						new Thread() {
							public void run() {
								final int status = getJsonInt("feedback?userid=" + userid + "&content=" + enc(content),
										"status");
								handler.post(new Runnable() {
									public void run() {
										Toast.makeText(context, status == 1 ? "反馈成功，谢谢您的意见" : "反馈失败",
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						}.start();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 关于对话框 */
	void onAbout(Context context) {
		// The dialog is built on the given context, so it can be shown from any screen.
		new AlertDialog.Builder(context).setTitle(R.string.about_title).setMessage(R.string.about_text)
				.setPositiveButton("确定", null).show();
	}
}
