/*
 * Drives the sound-editing screens through their views under Robolectric, using sound files built
 * in memory and registered in the MediaStore. sound() builds each kind so that frame i carries i
 * at byte 30, so frames() can tell which source frames a cut file holds and check its exact
 * length. Helpers start activities, click and type, and idle the main looper after each step so
 * posted work has run, while waitFor from Host polls for work that finishes off the main thread.
 * Each test writes into its own folder under external storage and points the app's save folders
 * there.
 */
package com.pelneza;

import static org.junit.Assert.*;
import static com.pelneza.host.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.media.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.*;

import com.pelneza.database.*;
import com.pelneza.host.*;
import com.pelneza.soundfile.CheapSoundFile;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.*;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.micode.soundrecorder.SoundRecorder;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Editor, all local audio, background sounds, tags, recorder: sound files are written here. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	String root, music, down;

	@Before
	public void setUp() {
		Host.setUp();
		// on external storage, as the app's folders are
		root = Environment.getExternalStorageDirectory() + "/t" + System.nanoTime();
		// The app's save folders are moved under root; save() rebuilds the expected path from
		// these same folders.
		Base.strRingtoneFolder = root + "/media/audio/ringtones";
		Base.strNotificationFolder = root + "/media/audio/notifications";
		Base.strAlarmFolder = root + "/media/audio/alarms";
		RingdroidEditActivity.strMusicFolder = root + "/media/audio/music";
		music = root + "/music";
		down = root + "/download";
	}

	/** mp3 (layer III, 128 kbps, 44.1 kHz), wav (8 kHz 16-bit) or amr (12.2 kbit/s); frame i holds i at byte 30. */
	static byte[] sound(String ext, int frames) {
		int size = size(ext), head = head(ext);
		// The buffer is exactly head + frames × size, which is the length frames() asserts.
		ByteBuffer b = ByteBuffer.allocate(head + frames * size).order(ByteOrder.LITTLE_ENDIAN);
		if (ext.equals("wav")) {
			// A 44-byte PCM header: RIFF size 36 + data, a 16-byte fmt of mono 8000 Hz, 16000
			// bytes per second, block align 2 and 16 bits, then the data chunk.
			b.put("RIFF".getBytes()).putInt(36 + frames * size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
					.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
					.put("data".getBytes()).putInt(frames * size);
		} else if (ext.equals("amr")) {
			b.put("#!AMR\n".getBytes());
		}
		for (int i = 0; i < frames; i++) {
			int at = head + i * size;
			if (ext.equals("mp3")) {
				// The same four header bytes start every mp3 frame, written little-endian so they
				// land in the file lowest byte first.
				b.putInt(at, 0xc090fbff);
			} else if (ext.equals("amr")) {
				// readAmr reads 0x3c as frame type 7, which gives 1 + 31 = 32 bytes, the size
				// size() uses.
				b.put(at, (byte) 0x3c);
			}
			// The mark sits past every kind's frame header; it is a single byte, so marks stay
			// exact only below 256 frames, and the tests use at most 200.
			b.put(at + 30, (byte) i);
		}
		return b.array();
	}

	static int size(String ext) {
		// Takes either an extension or a path: 417 is the mp3 frame length for 128 kbps at 44.1
		// kHz, 2048 is 1024 samples × block align 2, and 32 is the amr frame above.
		return ext.endsWith("mp3") ? 417 : ext.endsWith("wav") ? 2048 : 32;
	}

	static int head(String ext) {
		// The bytes before the first frame: none for mp3, the 44-byte wav header, and the 6-byte
		// amr magic.
		return ext.endsWith("mp3") ? 0 : ext.endsWith("wav") ? 44 : 6;
	}

	/** The frame marks of a file made by sound(), checking its length. */
	static int[] frames(String path) throws Exception {
		byte[] data = Files.readAllBytes(new File(path).toPath());
		int size = size(path), head = head(path);
		// The count comes from parsing with CheapSoundFile, and the length check proves the file
		// holds nothing but header and frames; 12 wav frames must total 44 + 24576 bytes.
		int[] marks = new int[CheapSoundFile.create(path).getNumFrames()];
		assertEquals(head + marks.length * size, data.length);
		for (int i = 0; i < marks.length; i++) {
			marks[i] = data[head + i * size + 30] & 0xff;
		}
		return marks;
	}

	String file(String dir, String name, int frames, String artist) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		// The last three letters of the name choose the kind; for an unsupported kind such as ogg
		// the bytes are zeros, and with 0 frames the file is just a 6-byte buffer of zeros.
		Files.write(f.toPath(), sound(name.substring(name.length() - 3), frames));
		ContentValues v = new ContentValues();
		v.put("_data", f.getPath());
		v.put("artist", artist);
		// Only _data and artist are given, so the screens learn of the file from this MediaStore
		// row.
		app().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
		return f.getPath();
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup runs the activity through create, start and resume; idling then runs what those
		// posted.
		T a = Robolectric.buildActivity(c, i).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	static View v(Object in, int id) {
		return in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
	}

	static String text(Object in, int id) {
		return ((TextView) v(in, id)).getText().toString();
	}

	static void type(Object in, int id, String s) {
		((EditText) v(in, id)).setText(s);
		ShadowLooper.idleMainLooper();
	}

	static void click(Object in, int id) {
		v(in, id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.media_select_list);
	}

	static Intent edit(String path) {
		return new Intent(Intent.ACTION_EDIT, Uri.parse(path)).setClass(app(), RingdroidEditActivity.class);
	}

	/** The editor that was asked for, started as Android would. */
	static RingdroidEditActivity editor(Intent asked) throws Exception {
		// The intent must name the editor before it is started; the sound loads off the main
		// thread, so the helper waits for mSoundFile.
		assertEquals(RingdroidEditActivity.class.getName(), asked.getComponent().getClassName());
		RingdroidEditActivity e = start(RingdroidEditActivity.class, asked);
		waitFor(() -> e.mSoundFile != null);
		return e;
	}

	/** Saves the selection as type (0 ringtone .. 3 music): the file in the type's folder, its row's flag. */
	Cursor save(RingdroidEditActivity e, String name, int type) throws Exception {
		click(e, R.id.save);
		Dialog d = dialog();
		type(d, R.id.filename, name);
		((Spinner) v(d, R.id.ringtone_type)).setSelection(type);
		int toasts = ShadowToast.shownToastCount();
		click(d, R.id.save);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		String[] folders = { "ringtones", "notifications", "alarms", "music" };
		String path = root + "/media/audio/" + folders[type] + "/" + name + e.mFilename.substring(e.mFilename.length() - 4);
		Cursor c = app().getContentResolver().query(
				Media.getContentUriForPath(path), null, "_data=?", new String[] { path }, null);
		assertTrue(c.moveToFirst());
		String[] flags = { "is_ringtone", "is_notification", "is_alarm", "is_music" };
		for (int i = 0; i < 4; i++) {
			assertEquals(i == type ? 1 : 0, c.getInt(c.getColumnIndex(flags[i])));
		}
		return c;
	}

	/** Saves, then takes the after-save choice given: what that starts. */
	Intent saveAndChoose(RingdroidEditActivity e, String name, int type, int choice) throws Exception {
		save(e, name, type);
		// choice is the id of a button in the dialog shown after saving; every choice finishes the
		// editor.
		click(dialog(), choice);
		assertTrue(e.isFinishing());
		return shadowOf(e).getNextStartedActivity();
	}

	String paths() {
		// Null means the sift was never confirmed, which differs from "" for all folders ticked.
		return app().getSharedPreferences("sift_paths", 0).getString("paths", null);
	}

	/** Opens the sift, ticks / unticks the rows given, presses the button given (0: none), then done. */
	static void sift(Activity a, int button, int... rows) {
		click(a, R.id.sift);
		ListView l = (ListView) v(dialog(), R.id.sift_ListView);
		for (int row : rows) {
			// Every row starts ticked when the setting is unset, so clicking a row's box here
			// unticks it and a second click would tick it again.
			l.getAdapter().getView(row, null, l).findViewById(R.id.siftBox).performClick();
		}
		if (button != 0) {
			click(dialog(), button);
		}
		click(dialog(), R.id.sift_over_button);
	}

	@Test
	public void allAudioFilterSiftAndShowAll() throws Exception {
		file(music, "a.mp3", 10, "张三");
		file(music, "b.wav", 10, "李四");
		file(music, "c.ogg", 0, "张三");
		file(down, "d.amr", 10, "张三");
		RingdroidSelectActivity a = start(RingdroidSelectActivity.class, new Intent());
		// Three of the four files are listed; c.ogg appears only with show-all.
		assertEquals(3, list(a).getCount());
		type(a, R.id.search_filter, "张三");
		// a.mp3 and d.amr have the searched artist; c.ogg is still left out.
		assertEquals(2, list(a).getCount());
		type(a, R.id.search_filter, "");
		// the sift's rows are the folders, sorted: download, music
		sift(a, 0, 1);
		assertEquals(down.toLowerCase() + "/", paths());
		assertEquals("d", ((Map) list(a).getItemAtPosition(0)).get("title"));
		assertEquals(1, list(a).getCount());
		// Inverting ticks music and unticks download.
		sift(a, R.id.sift_invert_button);
		assertEquals(music.toLowerCase() + "/", paths());
		assertEquals(2, list(a).getCount());
		// Unticking music leaves nothing ticked, which is stored as "no" and empties the list.
		sift(a, 0, 1);
		assertEquals("no", paths());
		assertEquals(0, list(a).getCount());
		// With all folders ticked the value goes back to "".
		sift(a, R.id.sift_checkall_button);
		assertEquals("", paths());
		assertEquals(3, list(a).getCount());
		// show all: the ogg too
		shadowOf(a).clickMenuItem(RingdroidSelectActivity.CMD_SHOW_ALL);
		assertEquals(4, list(a).getCount());
	}

	@Test
	public void editFromFileDialogPlaySelectionSaveRingtoneMakeDefault() throws Exception {
		// 200 frames × 1152 / 44100 = 5.22 s, shown as "5.2".
		file(music, "歌.mp3", 200, "张三"); // 200 frames of 26.1 ms
		RingdroidSelectActivity a = start(RingdroidSelectActivity.class, new Intent());
		list(a).getChildAt(0).findViewById(R.id.row_options_button).performClick();
		click(dialog(), R.id.list_menu_edit);
		RingdroidEditActivity e = editor(shadowOf(a).getNextStartedActivity());
		assertEquals("歌", text(e, R.id.editor_top_title_textView));
		assertEquals("张三", text(e, R.id.editor_top_artist_textView));
		assertEquals("5.2", text(e, R.id.endtext));
		// The start moves up a net one step and the end down two, which the asserts below show as
		// 0.5 s steps.
		for (int id : new int[] { R.id.startjia, R.id.startjia, R.id.startjian, R.id.endjian, R.id.endjian }) {
			click(e, id);
		}
		assertEquals("0.5", text(e, R.id.starttext));
		assertEquals("4.2", text(e, R.id.endtext));

		click(e, R.id.play);
		MediaPlayer p = e.mPlayer;
		assertTrue(p.isPlaying());
		// Playback begins at the selection start and, after five seconds of idling, stops at mEnd.
		assertEquals(500, p.getCurrentPosition(), 60);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertFalse(p.isPlaying());
		assertEquals(e.mEnd * 1000, p.getCurrentPosition(), 60);

		Cursor row = save(e, "新铃声", 0);
		// secondsToFrames maps 0.5 s to 19 and 4.22 s to 162, an end position, so 143 frames are
		// written.
		int[] marks = frames(row.getString(row.getColumnIndex("_data"))); // frames 19 (0.5 s) to 161 (4.22 s)
		assertEquals(143, marks.length);
		assertEquals(19, marks[0]);
		assertEquals(161, marks[142]);
		click(dialog(), R.id.button_make_default);
		Uri def = RingtoneManager.getActualDefaultRingtoneUri(e, RingtoneManager.TYPE_RINGTONE);
		assertEquals(row.getString(row.getColumnIndex("_id")), def.getLastPathSegment());
	}

	@Test
	public void editFromPlayerBarSaveNotificationDoNothing() throws Exception {
		file(music, "b.wav", 40, "李四");
		RingdroidSelectActivity a = start(RingdroidSelectActivity.class, new Intent());
		// A row click plays the file and shows the controller panel, which offers an edit button.
		shadowOf(list(a)).performItemClick(0);
		waitFor(() -> a.mp != null && a.mp.isPlaying());
		click(a, R.id.audiocontroller_Edit);
		RingdroidEditActivity e = editor(shadowOf(a).getNextStartedActivity());
		click(e, R.id.endjian);
		Cursor row = save(e, "提示", 1);
		// 40 wav frames × 1024 / 8000 = 5.12 s.
		assertEquals(36, frames(row.getString(row.getColumnIndex("_data"))).length); // 4.62 s of 5.12
		// After a notification save the contact choice is hidden.
		assertEquals(View.GONE, v(dialog(), R.id.button_choose_contact).getVisibility());
		click(dialog(), R.id.button_do_nothing);
		assertTrue(e.isFinishing());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(e, RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void editAfterDownloadContactsGroupAlarmMusic() throws Exception {
		// Port 0 lets the system pick a free port; 150 amr frames of 20 ms give the 3.0 s checked
		// below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] amr = sound("amr", 150);
		server.createContext("/ring.amr", x -> {
			x.sendResponseHeaders(200, amr.length);
			x.getResponseBody().write(amr);
			x.close();
		});
		server.start();
		new File(Base.strRingtoneFolder).mkdirs();
		// The service is given a file name and URL, then the test waits until the download has
		// started the editor.
		Robolectric.buildService(DownloadService.class, new Intent().putExtra("name", "下载.amr").putExtra("path",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/ring.amr")).create().startCommand(0, 1);
		ShadowApplication app = shadowOf(app());
		waitFor(() -> app.peekNextStartedActivity() != null);
		server.stop(0);
		Intent asked = app.getNextStartedActivity();
		// Each save with a choice finishes its editor, so the same intent starts a new one each
		// time.
		RingdroidEditActivity e = editor(asked);
		assertEquals("3.0", text(e, R.id.endtext));
		Intent next = saveAndChoose(e, "联系人", 0, R.id.button_choose_contact);
		assertEquals(ContactsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Base.strRingtoneFolder + "/下载.amr", next.getStringExtra("tempRingtonePath"));
		assertEquals(Base.strRingtoneFolder + "/联系人.amr", next.getStringExtra("newRingtonePath"));

		next = saveAndChoose(editor(asked), "群组", 0, R.id.button_choose_contact_group);
		assertEquals(Contacts_GroupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Base.strRingtoneFolder + "/群组.amr", next.getStringExtra("newRingtonePath"));

		saveAndChoose(editor(asked), "闹钟", 2, R.id.button_make_default);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(e, RingtoneManager.TYPE_ALARM));

		e = editor(asked);
		// A music save finishes the editor with no choice to make.
		save(e, "音乐", 3);
		assertTrue(e.isFinishing());
	}

	@Test
	public void backgroundSoundsPlayStopAndAdd() throws Exception {
		String src = file(music, "a.mp3", 40, "张三");
		file(down, "掌声.wav", 20, "");
		RingdroidEditActivity e = editor(edit(src));
		click(e, R.id.bgSoundButton);
		GridView grid = (GridView) v(dialog(), R.id.gridview);
		// Nine built-in sounds are offered; picking index 8 adds a row, and clicking that row
		// removes it.
		assertEquals(9, grid.getCount());
		grid.performItemClick(null, 8, 0);
		LinearLayout rows = (LinearLayout) e.findViewById(R.id.bgsoundLayout);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("傻瓜", ((TextView) rows.getChildAt(0)).getText());
		rows.getChildAt(0).performClick();
		waitFor(() -> rows.getChildCount() == 0);

		click(e, R.id.bgSoundButton);
		click(dialog(), R.id.add_bgsound);
		BgSoundListActivity l = start(BgSoundListActivity.class, shadowOf(e).getNextStartedActivity());
		ListView files = (ListView) l.findViewById(R.id.listView);
		// Both registered files are offered: a.mp3 and 掌声.wav.
		assertEquals(2, files.getCount());
		type(l, R.id.search_edittext, "掌");
		assertEquals(1, files.getCount());
		files.getChildAt(0).findViewById(R.id.ringCheckBox).performClick();
		click(l, R.id.finish_button);
		assertTrue(l.isFinishing());
		click(e, R.id.bgSoundButton);
		grid = (GridView) v(dialog(), R.id.gridview);
		// The added sound becomes a tenth grid entry.
		assertEquals(10, grid.getCount());
		grid.performItemClick(null, 9, 0);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("掌声", ((TextView) rows.getChildAt(0)).getText());
	}

	@Test
	public void editId3TagsAndReadThemBack() throws Exception {
		String src = file(music, "a.mp3", 40, "张三");
		RingdroidEditActivity e = editor(edit(src));
		click(e, R.id.edit_id3_imageButton);
		Dialog d = dialog();
		// The synthetic mp3 has no ID3 tag, so the title field starts empty.
		assertEquals("", text(d, R.id.titleEditText));
		type(d, R.id.titleEditText, "新标题");
		type(d, R.id.albumEditText, "专辑");
		type(d, R.id.artistEditText, "歌手");
		click(d, R.id.save);
		assertFalse(d.isShowing());
		assertEquals("新标题", text(e, R.id.editor_top_title_textView));
		click(e, R.id.edit_id3_imageButton);
		assertEquals("新标题", text(dialog(), R.id.titleEditText));
		assertEquals("专辑", text(dialog(), R.id.albumEditText));
		assertEquals("歌手", text(dialog(), R.id.artistEditText));
		// Editing tags leaves all 40 frames in place.
		assertEquals(40, CheapSoundFile.create(src).getNumFrames()); // the sound is untouched
	}

	@Test
	public void failedId3SaveKeepsTheDialogAndTheShownTags() throws Exception {
		String src = file(music, "a.mp3", 40, "张三");
		RingdroidEditActivity e = editor(edit(src));
		click(e, R.id.edit_id3_imageButton);
		Dialog d = dialog();
		type(d, R.id.titleEditText, "新标题");
		// Deleting the file makes the save fail; a second press must fail the same way and leave
		// the dialog open.
		new File(src).delete(); // gone while the dialog is open: the save fails
		click(d, R.id.save);
		click(d, R.id.save);
		assertTrue(d.isShowing());
		assertNotEquals("新标题", text(e, R.id.editor_top_title_textView));
	}

	@Test
	public void eachTableHelperRemakesOnlyItsOwnTable() {
		BgsoundDatabase sounds = new BgsoundDatabase(app());
		SearchHistoryDatabase history = new SearchHistoryDatabase(app());
		sounds.insert("掌声", "/x.wav", "1");
		sounds.delall();
		// delall still leaves the nine rows the sound grid shows.
		assertEquals(9, sounds.select().getCount());
		history.insert("老歌");
		history.deleteTable();
		history.insert("新歌");
		history.onUpgrade(history.getWritableDatabase(), 1, 2);
		// onUpgrade empties the history, which was remade by deleteTable, while the sounds table
		// keeps its nine rows.
		assertEquals(0, history.select().getCount());
		history.insert("老歌");
		assertEquals(1, history.select().getCount());
		assertEquals(9, sounds.select().getCount());
	}

	@Test
	public void cutAfterId3EditHoldsTheRightFrames() throws Exception {
		RingdroidEditActivity e = editor(edit(file(music, "a.mp3", 40, "张三")));
		CheapSoundFile before = e.mSoundFile;
		click(e, R.id.edit_id3_imageButton);
		type(dialog(), R.id.titleEditText, "新标题");
		click(dialog(), R.id.save);
		// writeFile copies by the offsets found when the file was parsed, so the cut must wait for
		// the editor to reload the sound after the tag save changed the file.
		waitFor(() -> e.mSoundFile != before);
		Cursor row = save(e, "标签后", 0);
		int[] marks = frames(row.getString(row.getColumnIndex("_data")));
		assertEquals(40, marks.length);
		assertEquals(0, marks[0]);
		assertEquals(39, marks[39]);
	}

	@Test
	public void recordPlayBackAndSaveUnderTypedName() throws Exception {
		RingdroidSelectActivity a = start(RingdroidSelectActivity.class, new Intent());
		click(a, R.id.record);
		SoundRecorder r = start(SoundRecorder.class, shadowOf(a).getNextStartedActivity());
		click(r, R.id.recordButton);
		// The host's MediaRecorder writes nothing: write what the device's AMR-NB recorder would.
		MediaRecorder recorder = ReflectionHelpers.getField(r, "mRecorder");
		Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), sound("amr", 100));
		click(r, R.id.stopButton);
		click(r, R.id.playButton);
		MediaPlayer p = ReflectionHelpers.getField(r, "mPlayer");
		assertTrue(p.isPlaying());
		// 100 amr frames × 20 ms = 2000 ms.
		assertEquals(2000, p.getDuration());

		click(r, R.id.saveButton);
		Dialog d = dialog();
		// An empty name is refused with a toast and the dialog stays open.
		type(d, R.id.filename, "");
		click(d, R.id.save);
		assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		type(d, R.id.filename, "我的录音");
		click(d, R.id.save);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The saved file holds exactly the recorded bytes.
		assertArrayEquals(sound("amr", 100), Files.readAllBytes(new File(Base.strRingtoneFolder, "我的录音.amr").toPath()));
	}

	@Test
	public void cheapSoundFileWritesARangeOfEachKind() throws Exception {
		new File(root).mkdirs();
		for (String ext : CheapSoundFile.getSupportedExtensions()) {
			File f = new File(root, "s." + ext);
			Files.write(f.toPath(), sound(ext, 30));
			CheapSoundFile s = CheapSoundFile.create(f.getPath());
			assertEquals(ext, 30, s.getNumFrames());
			File part = new File(root, "part." + ext);
			// Frames 5 to 16 are copied, so the marks must run from 5 to 16.
			s.writeFile(part, 5, 12);
			int[] marks = frames(part.getPath());
			assertEquals(ext, 12, marks.length);
			assertEquals(ext, 5, marks[0]);
			assertEquals(ext, 16, marks[11]);
			// what a player reads of the new file: 12 frames' time
			assertEquals(ext, s.framesToSeconds(12) * 1000, AudioInfo.duration(part.getPath()), 1);
		}
		// an Info header in the first mp3 frame (after a mono frame's side information) is no sound
		byte[] info = sound("mp3", 30);
		// Offset 21 is the 4-byte header plus the 17 bytes of mono MPEG 1 side information, where
		// readMp3 looks for the tag.
		System.arraycopy("Info".getBytes(), 0, info, 21, 4);
		File mp3 = new File(root, "info.mp3");
		Files.write(mp3.toPath(), info);
		CheapSoundFile s = CheapSoundFile.create(mp3.getPath());
		// The Info frame is dropped, so frame 0 of the parsed file is the one marked 1, and a cut
		// of three frames holds marks 1, 2 and 3.
		assertEquals(29, s.getNumFrames());
		s.writeFile(new File(root, "cut.mp3"), 0, 3);
		assertArrayEquals(new int[] { 1, 2, 3 }, frames(root + "/cut.mp3"));
		File ogg = new File(root, "x.ogg");
		ogg.createNewFile();
		// An ogg name gives null even for an empty file, since the kind is chosen by extension.
		assertNull(CheapSoundFile.create(ogg.getPath()));
	}
}
