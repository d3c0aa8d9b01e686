package com.pelneza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelneza.host.Host;
import com.pelneza.soundfile.CheapSoundFile;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import net.micode.soundrecorder.SoundRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Editor, all local audio, background sounds, tags, recorder: sound files are written here. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	String root, music, down;

	@Before
	public void setUp() {
		Host.setUp();
		// on external storage, as the app's folders are: their media rows are external ones
		root = Environment.getExternalStorageDirectory() + "/t" + System.nanoTime();
		Base.strRingtoneFolder = root + "/sd/media/audio/ringtones";
		Base.strNotificationFolder = root + "/sd/media/audio/notifications";
		Base.strAlarmFolder = root + "/sd/media/audio/alarms";
		RingdroidEditActivity.strMusicFolder = root + "/sd/media/audio/music";
		music = root + "/sd/music";
		down = root + "/sd/download";
	}

	/** mp3 (MPEG-1 layer III, 128 kbps, 44.1 kHz, mono: 417-byte frames), wav (8 kHz 16-bit, 1024
	 * samples a frame) or amr (12.2 kbit/s frames of 32 bytes); frame i carries i in its body. */
	static byte[] sound(String ext, int frames) {
		int size = ext.equals("mp3") ? 417 : ext.equals("wav") ? 2048 : 32;
		int head = ext.equals("mp3") ? 0 : ext.equals("wav") ? 44 : 6;
		ByteBuffer b = ByteBuffer.allocate(head + frames * size).order(ByteOrder.LITTLE_ENDIAN);
		if (ext.equals("wav")) {
			b.put("RIFF".getBytes()).putInt(36 + frames * size).put("WAVEfmt ".getBytes()).putInt(16)
					.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
					.putShort((short) 16).put("data".getBytes()).putInt(frames * size);
		} else if (ext.equals("amr")) {
			b.put("#!AMR\n".getBytes());
		}
		for (int i = 0; i < frames; i++) {
			int at = head + i * size;
			if (ext.equals("mp3")) {
				b.put(at, (byte) 0xff).put(at + 1, (byte) 0xfb).put(at + 2, (byte) 0x90).put(at + 3, (byte) 0xc0);
			} else if (ext.equals("amr")) {
				b.put(at, (byte) 0x3c);
			}
			b.put(at + 30, (byte) i);
		}
		return b.array();
	}

	String file(String dir, String name, int frames, String artist) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), sound(name.substring(name.length() - 3), frames));
		ContentValues v = new ContentValues();
		v.put("_data", f.getPath());
		v.put("artist", artist);
		v.put("is_music", 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
		return f.getPath();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	static String text(Object v, int id) {
		View view = v instanceof Activity ? ((Activity) v).findViewById(id) : ((Dialog) v).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	static void click(Object v, int id) {
		View view = v instanceof Activity ? ((Activity) v).findViewById(id) : ((Dialog) v).findViewById(id);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.media_select_list);
	}

	/** The editor that was asked for, started as Android would. */
	static RingdroidEditActivity editor(Intent asked) throws Exception {
		assertEquals(RingdroidEditActivity.class.getName(), asked.getComponent().getClassName());
		RingdroidEditActivity e = start(RingdroidEditActivity.class, asked);
		waitFor(() -> e.mSoundFile != null);
		return e;
	}

	/** Saves the selection as type (0 ringtone .. 3 music); returns the new file's media row. */
	static Cursor save(RingdroidEditActivity e, String name, int type) throws Exception {
		click(e, R.id.save);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.filename)).setText(name);
		((Spinner) d.findViewById(R.id.ringtone_type)).setSelection(type);
		int toasts = ShadowToast.shownToastCount();
		click(d, R.id.save);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		String[] folders = { Base.strRingtoneFolder, Base.strNotificationFolder, Base.strAlarmFolder, RingdroidEditActivity.strMusicFolder };
		String ext = e.mFilename.substring(e.mFilename.length() - 4);
		String path = new File(folders[type], name + ext).getPath();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Audio.Media.getContentUriForPath(path), null, "_data=?", new String[] { path }, null);
		assertTrue(c.moveToFirst());
		String[] flags = { "is_ringtone", "is_notification", "is_alarm", "is_music" };
		for (int i = 0; i < 4; i++) {
			assertEquals(i == type ? 1 : 0, c.getInt(c.getColumnIndex(flags[i])));
		}
		return c;
	}

	/** Frames the file holds, each given by the index its body carries. */
	static int[] frames(String path) throws Exception {
		String ext = path.substring(path.length() - 3);
		int size = ext.equals("mp3") ? 417 : ext.equals("wav") ? 2048 : 32;
		int head = ext.equals("mp3") ? 0 : ext.equals("wav") ? 44 : 6;
		byte[] data = Files.readAllBytes(new File(path).toPath());
		int[] marks = new int[CheapSoundFile.create(path).getNumFrames()];
		assertEquals(head + marks.length * size, data.length);
		for (int i = 0; i < marks.length; i++) {
			marks[i] = data[head + i * size + 30] & 0xff;
		}
		return marks;
	}

	@Test
	public void allAudioFilterSiftAndShowAll() throws Exception {
		file(music, "a.mp3", 10, "张三");
		file(music, "b.wav", 10, "李四");
		file(music, "c.ogg", 0, "张三");
		file(down, "d.amr", 10, "张三");
		RingdroidSelectActivity a = start(RingdroidSelectActivity.class, new Intent());
		assertEquals(3, list(a).getCount());
		((EditText) a.findViewById(R.id.search_filter)).setText("张三");
		assertEquals(2, list(a).getCount());
		((EditText) a.findViewById(R.id.search_filter)).setText("");

		// sift: rows are the folders, sorted; untick music
		click(a, R.id.sift);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) d.findViewById(R.id.sift_ListView);
		assertEquals(down.toLowerCase(), ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.sift_path)).getText());
		((CheckBox) rows.getAdapter().getView(1, null, rows).findViewById(R.id.siftBox)).performClick();
		click(d, R.id.sift_over_button);
		assertEquals(down.toLowerCase() + "/", paths());
		assertEquals(1, list(a).getCount());
		assertEquals("d", ((java.util.Map) list(a).getItemAtPosition(0)).get("title"));
		// invert: music only, then none, then all
		click(a, R.id.sift);
		click(ShadowDialog.getLatestDialog(), R.id.sift_invert_button);
		click(ShadowDialog.getLatestDialog(), R.id.sift_over_button);
		assertEquals(music.toLowerCase() + "/", paths());
		assertEquals(2, list(a).getCount());
		click(a, R.id.sift);
		((CheckBox) ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sift_ListView)).getAdapter()
				.getView(1, null, null).findViewById(R.id.siftBox)).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.sift_over_button);
		assertEquals("no", paths());
		assertEquals(0, list(a).getCount());
		click(a, R.id.sift);
		click(ShadowDialog.getLatestDialog(), R.id.sift_checkall_button);
		click(ShadowDialog.getLatestDialog(), R.id.sift_over_button);
		assertEquals("", paths());
		assertEquals(3, list(a).getCount());

		// show all: the ogg too
		a.onOptionsItemSelected(new RoboMenuItem(RingdroidSelectActivity.CMD_SHOW_ALL));
		assertEquals(4, list(a).getCount());
	}

	String paths() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("sift_paths", 0).getString("paths", null);
	}

	@Test
	public void editFromFileDialogPlaySelectionSaveRingtoneMakeDefault() throws Exception {
		String src = file(music, "歌.mp3", 200, "张三"); // 200 frames of 26.1 ms
		RingdroidSelectActivity a = start(RingdroidSelectActivity.class, new Intent());
		list(a).getChildAt(0).findViewById(R.id.row_options_button).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.list_menu_edit);
		RingdroidEditActivity e = editor(shadowOf(a).getNextStartedActivity());
		assertEquals("歌", text(e, R.id.editor_top_title_textView));
		assertEquals("张三", text(e, R.id.editor_top_artist_textView));
		assertEquals("5.2", text(e, R.id.endtext));
		click(e, R.id.startjia);
		click(e, R.id.startjia);
		click(e, R.id.startjian);
		click(e, R.id.endjian);
		click(e, R.id.endjian);
		assertEquals("0.5", text(e, R.id.starttext));
		assertEquals("4.2", text(e, R.id.endtext));

		click(e, R.id.play);
		MediaPlayer p = e.mPlayer;
		assertTrue(p.isPlaying());
		assertTrue(Math.abs(p.getCurrentPosition() - 500) < 60);
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(p.isPlaying());
		assertTrue(Math.abs(p.getCurrentPosition() - e.mEnd * 1000) < 60);

		Cursor row = save(e, "新铃声", 0);
		String saved = row.getString(row.getColumnIndex("_data"));
		int[] marks = frames(saved); // frames 19 (0.5 s) to 161 (4.22 s)
		assertEquals(143, marks.length);
		assertEquals(19, marks[0]);
		assertEquals(161, marks[142]);
		assertEquals("张三", row.getString(row.getColumnIndex("artist")));
		click(ShadowDialog.getLatestDialog(), R.id.button_make_default);
		Uri def = RingtoneManager.getActualDefaultRingtoneUri(e, RingtoneManager.TYPE_RINGTONE);
		assertEquals(row.getLong(row.getColumnIndex("_id")), Long.parseLong(def.getLastPathSegment()));
		assertTrue(e.isFinishing());
	}

	@Test
	public void editFromPlayerBarSaveNotificationDoNothing() throws Exception {
		file(music, "b.wav", 40, "李四");
		RingdroidSelectActivity a = start(RingdroidSelectActivity.class, new Intent());
		shadowOf(list(a)).performItemClick(0);
		waitFor(() -> a.mp != null && a.mp.isPlaying());
		click(a, R.id.audiocontroller_Edit);
		RingdroidEditActivity e = editor(shadowOf(a).getNextStartedActivity());
		click(e, R.id.endjian);
		Cursor row = save(e, "提示", 1);
		assertEquals(36, frames(row.getString(row.getColumnIndex("_data"))).length);
		Dialog after = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, after.findViewById(R.id.button_choose_contact).getVisibility());
		click(after, R.id.button_do_nothing);
		assertTrue(e.isFinishing());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(e, RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void editAfterDownloadContactsGroupAlarmMusic() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] amr = sound("amr", 150);
		server.createContext("/ring.amr", x -> {
			x.sendResponseHeaders(200, amr.length);
			x.getResponseBody().write(amr);
			x.close();
		});
		server.start();
		new File(Base.strRingtoneFolder).mkdirs();
		Intent download = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
				.putExtra("path", "http://127.0.0.1:" + server.getAddress().getPort() + "/ring.amr").putExtra("name", "下载.amr");
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		server.stop(0);
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		RingdroidEditActivity e = editor(asked);
		assertEquals("3.0", text(e, R.id.endtext));
		assertEquals(View.GONE, e.findViewById(R.id.edit_id3_imageButton).getVisibility());
		save(e, "联系人", 0);
		click(ShadowDialog.getLatestDialog(), R.id.button_choose_contact);
		Intent contacts = shadowOf(e).getNextStartedActivity();
		assertEquals(ContactsActivity.class.getName(), contacts.getComponent().getClassName());
		assertEquals(Base.strRingtoneFolder + "/下载.amr", contacts.getStringExtra("tempRingtonePath"));
		assertEquals(Base.strRingtoneFolder + "/联系人.amr", contacts.getStringExtra("newRingtonePath"));

		e = editor(asked);
		save(e, "群组", 0);
		click(ShadowDialog.getLatestDialog(), R.id.button_choose_contact_group);
		Intent group = shadowOf(e).getNextStartedActivity();
		assertEquals(Contacts_GroupActivity.class.getName(), group.getComponent().getClassName());
		assertEquals(Base.strRingtoneFolder + "/群组.amr", group.getStringExtra("newRingtonePath"));

		e = editor(asked);
		save(e, "闹钟", 2);
		click(ShadowDialog.getLatestDialog(), R.id.button_make_default);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(e, RingtoneManager.TYPE_ALARM));

		e = editor(asked);
		save(e, "音乐", 3);
		assertTrue(e.isFinishing());
	}

	@Test
	public void backgroundSoundsPlayStopAndAdd() throws Exception {
		String src = file(music, "a.mp3", 40, "张三");
		file(down, "掌声.wav", 20, "");
		RingdroidEditActivity e = editor(new Intent(Intent.ACTION_EDIT, Uri.parse(src)).setClass(RuntimeEnvironment.getApplication(), RingdroidEditActivity.class));
		click(e, R.id.bgSoundButton);
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		assertEquals(9, grid.getCount());
		grid.performItemClick(null, 8, 0);
		LinearLayout rows = (LinearLayout) e.findViewById(R.id.bgsoundLayout);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("傻瓜", ((TextView) rows.getChildAt(0)).getText());
		rows.getChildAt(0).performClick();
		waitFor(() -> rows.getChildCount() == 0);

		click(e, R.id.bgSoundButton);
		click(ShadowDialog.getLatestDialog(), R.id.add_bgsound);
		BgSoundListActivity l = start(BgSoundListActivity.class, shadowOf(e).getNextStartedActivity());
		ListView files = (ListView) l.findViewById(R.id.listView);
		assertEquals(2, files.getCount());
		((EditText) l.findViewById(R.id.search_edittext)).setText("掌");
		ShadowLooper.idleMainLooper();
		assertEquals(1, files.getCount());
		((CheckBox) files.getChildAt(0).findViewById(R.id.ringCheckBox)).performClick();
		click(l, R.id.finish_button);
		assertTrue(l.isFinishing());
		click(e, R.id.bgSoundButton);
		grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		assertEquals(10, grid.getCount());
		grid.performItemClick(null, 9, 0);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("掌声", ((TextView) rows.getChildAt(0)).getText());
	}

	@Test
	public void editId3TagsAndReadThemBack() throws Exception {
		String src = file(music, "a.mp3", 40, "张三");
		RingdroidEditActivity e = editor(new Intent(Intent.ACTION_EDIT, Uri.parse(src)).setClass(RuntimeEnvironment.getApplication(), RingdroidEditActivity.class));
		click(e, R.id.edit_id3_imageButton);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("", text(d, R.id.titleEditText));
		((EditText) d.findViewById(R.id.titleEditText)).setText("新标题");
		((EditText) d.findViewById(R.id.albumEditText)).setText("专辑");
		((EditText) d.findViewById(R.id.artistEditText)).setText("歌手");
		click(d, R.id.save);
		assertFalse(d.isShowing());
		assertEquals("新标题", text(e, R.id.editor_top_title_textView));
		click(e, R.id.edit_id3_imageButton);
		d = ShadowDialog.getLatestDialog();
		assertEquals("新标题", text(d, R.id.titleEditText));
		assertEquals("专辑", text(d, R.id.albumEditText));
		assertEquals("歌手", text(d, R.id.artistEditText));
		assertEquals(40, CheapSoundFile.create(src).getNumFrames());
	}

	@Test
	public void recordPlayBackAndSaveUnderTypedName() throws Exception {
		RingdroidSelectActivity a = start(RingdroidSelectActivity.class, new Intent());
		click(a, R.id.record);
		SoundRecorder r = start(SoundRecorder.class, shadowOf(a).getNextStartedActivity());
		click(r, R.id.recordButton);
		MediaRecorder recorder = ReflectionHelpers.getField(r, "mRecorder");
		// The host's MediaRecorder writes nothing: write what the device's AMR-NB recorder would.
		String out = shadowOf(recorder).getOutputPath();
		Files.write(new File(out).toPath(), sound("amr", 100));
		click(r, R.id.stopButton);
		click(r, R.id.playButton);
		MediaPlayer p = ReflectionHelpers.getField(r, "mPlayer");
		assertTrue(p.isPlaying());
		assertEquals(2000, p.getDuration());

		click(r, R.id.saveButton);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(Base.strRingtoneFolder, text(d, R.id.filedir));
		((EditText) d.findViewById(R.id.filename)).setText("");
		click(d, R.id.save);
		assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.filename)).setText("我的录音");
		click(d, R.id.save);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Arrays.equals(sound("amr", 100), Files.readAllBytes(new File(Base.strRingtoneFolder, "我的录音.amr").toPath())));
	}

	@Test
	public void cheapSoundFileWritesARangeOfEachKind() throws Exception {
		for (String ext : CheapSoundFile.getSupportedExtensions()) {
			File f = new File(root, "s." + ext);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), sound(ext, 30));
			CheapSoundFile s = CheapSoundFile.create(f.getPath());
			assertEquals(ext, 30, s.getNumFrames());
			File part = new File(root, "part." + ext);
			s.writeFile(part, 5, 12);
			int[] marks = frames(part.getPath());
			assertEquals(ext, 12, marks.length);
			assertEquals(ext, 5, marks[0]);
			assertEquals(ext, 16, marks[11]);
			// what a player reads of the new file: 12 frames' time
			assertEquals(ext, (int) (s.framesToSeconds(12) * 1000), com.pelneza.host.AudioInfo.duration(part.getPath()), 1);
		}
		File ogg = new File(root, "x.ogg");
		ogg.createNewFile();
		assertNull(CheapSoundFile.create(ogg.getPath()));
	}
}
