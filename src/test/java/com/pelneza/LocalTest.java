/*
 * Drives the local-sound screens through Robolectric against real files under a temporary folder.
 * setUp points Base's static folder fields into that folder. sound writes a playable wav file and
 * can insert its external media row, and contact inserts contact rows whose custom ringtone is a
 * path. Each test starts an activity, then clicks views, rows or dialog items through helpers that
 * idle the main looper so posted work runs. It then checks texts, list rows, files on disk,
 * provider columns or the next started activity. Base's folders are static, so setUp must run
 * before every test for each test to see its own root.
 */
package com.pelneza;

import static org.junit.Assert.*;
import static com.pelneza.host.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.pelneza.host.Host;

import java.io.File;
import java.nio.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Local sounds: small real wav files made here, their media rows inserted through the provider. */
@RunWith(RobolectricTestRunner.class)
public class LocalTest {
	/**
	 * Gives each test a fresh root that is deleted afterwards, so files made by sound never carry
	 * over into the next test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * sys ends in a slash so the system sub-folder names can be appended. music lies outside every
	 * ring folder, so sounds there form a folder group of their own.
	 */
	String root, sys, rings, music;
	static final Uri EXT = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PEOPLE = ContactsContract.Contacts.CONTENT_URI;
	/**
	 * Index i pairs a dialog row or menu choice with the default it must set: ringtone first, then
	 * notification, then alarm.
	 */
	static final int[] TYPES = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };

	@Before
	public void setUp() {
		// Runs before the folder fields are reassigned, so Base's static paths always end up
		// pointing into this test's temporary root.
		Host.setUp();
		root = tmp.getRoot().getPath();
		sys = root + "/system/media/audio/";
		// The chained assignment keeps rings and Base.strRingtoneFolder equal, so asserts can
		// compare row paths against rings.
		rings = Base.strRingtoneFolder = root + "/sd/media/audio/ringtones";
		Base.strNotificationFolder = root + "/sd/media/audio/notifications";
		Base.strAlarmFolder = root + "/sd/media/audio/alarms";
		Base.strSystemRingtoneFolder = sys + "ringtones";
		Base.strSystemNotificationsFolder = sys + "notifications";
		Base.strSystemAlarmsFolder = sys + "alarms";
		music = root + "/sd/music";
	}

	/**
	 * This is the application's resolver, the same one the activities query, so rows inserted here
	 * are visible to the screens under test.
	 */
	static ContentResolver cr() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * keyValues alternate column name and value, and an odd count throws on keyValues[i + 1]. The
	 * result is the last segment of the new row's URI, its id as text: a row inserted as ".../5"
	 * gives "5".
	 */
	static String insert(Uri uri, String... keyValues) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < keyValues.length; i += 2) {
			v.put(keyValues[i], keyValues[i + 1]);
		}
		return cr().insert(uri, v).getLastPathSegment();
	}

	/** A half-second wav file, with an external media row when row is true. */
	static String sound(String path, boolean row) throws Exception {
		// mkdirs builds the whole missing folder chain, so tests can place sounds in folders that
		// don't exist yet; it does nothing when they do.
		new File(path).getParentFile().mkdirs();
		// 44 header bytes plus 4000 sample bytes; allocate leaves the samples zero, which is
		// silence for the format written below.
		ByteBuffer b = ByteBuffer.allocate(4044).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is the file length minus 8 (4044 - 8 = 4036). The fmt chunk is 16 bytes:
		// PCM format 1, 1 channel, 8000 Hz, 8000 bytes per second, block align 1, 8 bits. So 4000
		// data bytes play for 0.5 s.
		b.put("RIFF".getBytes()).putInt(4036).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(4000);
		Files.write(new File(path).toPath(), b.array());
		// With row false the file exists only on disk, so only screens that scan folders can find
		// it. The artist value gives searches a column to match besides the name.
		if (row) {
			insert(EXT, "_data", path, "artist", "歌手");
		}
		return path;
	}

	/**
	 * Returns the new contact's id. ring may be null or the path of a file that doesn't exist.
	 */
	static String contact(String name, String ring) {
		return insert(PEOPLE, "display_name", name, "custom_ringtone", ring);
	}

	/**
	 * Reads only the first row of the query. An empty result would make moveToFirst return false
	 * and getString throw.
	 */
	static String column(Uri uri, String column) {
		Cursor c = cr().query(uri, null, null, null, null);
		c.moveToFirst();
		String value = c.getString(c.getColumnIndex(column));
		c.close();
		return value;
	}

	static String ringOf(String id) {
		return column(Uri.withAppendedPath(PEOPLE, id), "custom_ringtone");
	}

	/**
	 * Follows the default URI of that type to its media row and returns _data, a file path
	 * directly comparable with what sound returned.
	 */
	static String defaultOf(int type) {
		return column(RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), type), "_data");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * List rows are maps, so key names a field of the adapter's data rather than a view.
	 */
	static Object at(ListView list, int row, String key) {
		return ((Map<?, ?>) list.getItemAtPosition(row)).get(key);
	}

	/**
	 * setup runs the activity up to resumed and visible. Idling afterwards runs whatever it posted
	 * while starting, so lists are filled before the test looks.
	 */
	static <T extends Activity> T start(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/**
	 * Each call removes one recorded intent, so calls must follow the order in which activities
	 * were launched.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static void click(View v, int id) {
		v.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Searches only under the activity's content view.
	 */
	static void click(Activity a, int id) {
		click(a.findViewById(android.R.id.content), id);
	}

	/**
	 * Clicks an item of the newest AlertDialog, then idles so its handler's posted work completes.
	 */
	static void item(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		ShadowLooper.idleMainLooper();
	}

	/** The file dialog of a row, from its options button. */
	static View fileDialog(ListView list, int row) {
		// getChildAt counts visible children, so row must be on screen.
		click(list.getChildAt(row), R.id.row_options_button);
		return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
	}

	/**
	 * Acts on whichever dialog was shown last, so it must directly follow the action that opened
	 * the rename dialog.
	 */
	static void rename(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.filename)).setText(name);
		click(d.findViewById(android.R.id.content), R.id.save);
	}

	static boolean ticked(ListView list, int row) {
		return ((CheckBox) list.getChildAt(row).findViewById(R.id.contactsBox)).isChecked();
	}

	@Test
	public void localHomeCountsSoundsFoldersAndInUse() throws Exception {
		// a and b sit in rings and c in music, making three sounds in two folders.
		String a = sound(rings + "/a.wav", true), c = sound(music + "/c.wav", true);
		sound(rings + "/b.wav", true);
		// Two contacts share c and one points at a missing file. The expected count of 1 shows c
		// counted once and the missing file not at all.
		contact("甲", c);
		contact("乙", c);
		contact("丙", root + "/gone.wav");
		ActivityController<LocalActivity> ctl = Robolectric.buildActivity(LocalActivity.class).setup();
		LocalActivity home = ctl.get();
		// The in-use count is filled asynchronously, so the test polls instead of reading it once.
		waitFor(() -> text(home, R.id.use_num_textView).equals("1首"));
		assertEquals("3首", text(home, R.id.all_num_textView));
		assertEquals("2个", text(home, R.id.folder_num_textView));
		home.setDefaultRingtone(a);
		home.setDefaultAlarm(c);
		// Pausing and resuming makes the screen recount. The expected 3 is the earlier 1 plus the
		// default ringtone a and the default alarm c, though c is also a contact's ring.
		ctl.pause().resume();
		waitFor(() -> text(home, R.id.use_num_textView).equals("3首"));
		int[] rows = { R.id.all_layout, R.id.folder_layout, R.id.use_layout };
		Class<?>[] screens = { RingdroidSelectActivity.class, FolderActivity.class, UseActivity.class };
		// Each row must launch its own screen; next consumes that launch before the following
		// click.
		for (int i = 0; i < 3; i++) {
			home.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
		}
	}

	@Test
	public void foldersWithCountsTheirFilesRenameAndDeleteAndRemoveDuplicate() throws Exception {
		sound(rings + "/a.wav", true);
		sound(rings + "/b.wav", true);
		sound(music + "/c.wav", true);
		// "/mnt/" is folded and case dropped; other kinds and espeak scratch files are not counted.
		for (String p : new String[] { "/mnt" + music + "/D.MP3", music + "/e.ogg", music + "/espeak-data/scratch/f.wav" }) {
			insert(EXT, "_data", p);
		}
		FolderActivity f = start(FolderActivity.class, null);
		assertEquals("文件夹分类，2个文件夹，4首铃声", text(f, R.id.top_count_TextView));
		ListView list = f.findViewById(R.id.folder_list);
		// The rings folder is listed first and music second.
		assertEquals(rings, at(list, 0, "folder_item_path"));
		assertEquals("2首", at(list, 1, "folder_item_num"));
		// removeDuplicate keeps each value at its first position: b, a, b, c, a gives b, a, c.
		assertEquals(Arrays.asList("b", "a", "c"), f.removeDuplicate(Arrays.asList("b", "a", "b", "c", "a")));
		// Opens the music folder's file list. It shows 2 files, with c first, titled without its
		// extension.
		shadowOf(list).performItemClick(1);
		FolderListActivity files = start(FolderListActivity.class, next(f));
		assertEquals("2", text(files, R.id.top_num_TextView));
		assertEquals("c", at(files.list, 0, "title"));

		// Context menu item 0 renames the folder, moving c.wav into the new sd/songs folder, and
		// the row's path follows.
		f.openContextMenu(list.getChildAt(1));
		item(0);
		rename("songs");
		assertTrue(new File(root + "/sd/songs/c.wav").exists());
		assertEquals(root + "/sd/songs", at(list, 1, "folder_item_path"));

		// A non-sound file in the folder that is about to be deleted.
		new File(rings, "notes.txt").createNewFile();
		f.openContextMenu(list.getChildAt(0));
		item(1);
		// Item 1 deletes the folder's sounds asynchronously. The folder drops out of the list and
		// the totals become one folder of two sounds, yet notes.txt survives, so only sound files
		// are removed.
		waitFor(() -> list.getCount() == 1);
		assertFalse(new File(rings, "a.wav").exists());
		assertTrue(new File(rings, "notes.txt").exists());
		assertEquals("文件夹分类，1个文件夹，2首铃声", text(f, R.id.top_count_TextView));
	}

	@Test
	public void soundsInUseAndTheContactsUsingOne() throws Exception {
		String a = sound(rings + "/a.wav", true);
		String c = sound(music + "/c.wav", true);
		// Only the first contact uses a sound; the one with a null ring adds nothing to the
		// contact count.
		String id = contact("张三", c);
		contact("李四", null);
		ActivityController<UseActivity> ctl = Robolectric.buildActivity(UseActivity.class).setup();
		UseActivity use = ctl.get();
		use.setDefaultRingtone(a);
		ctl.pause().resume();
		assertEquals("1首", text(use, R.id.use_contacts_count));
		// The ringtone row shows the file name and, separately, its folder. No default alarm was
		// set, so the alarm row shows the unknown text.
		assertEquals("a.wav", text(use, R.id.ringtone_textView));
		assertEquals(rings, text(use, R.id.ringtone_path));
		assertEquals("未知", text(use, R.id.alarm_textView));
		use.findViewById(R.id.contacts_layout).performClick();
		UseListActivity inUse = start(UseListActivity.class, next(use));
		assertEquals("正在使用的铃声:1首", text(inUse, R.id.top_count_TextView));
		// Item 0 of the in-use row's menu opens the contact picker. It passes the ids of contacts
		// already using c and c's path, so those contacts start ticked.
		click(((ListView) inUse.findViewById(R.id.use_listView)).getChildAt(0), R.id.row_options_button);
		item(0);
		Intent pick = next(inUse);
		assertEquals(ContactsActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(Arrays.asList(id), pick.getStringArrayListExtra("checked_ids"));
		assertEquals(c, pick.getStringExtra("tempRingtonePath"));
	}

	@Test
	public void chooseDefaultRingtoneNotificationAndAlarm() throws Exception {
		// s.wav exists only on disk in the system ringtone folder, yet the dialog lists it beside
		// a, giving 2 rows for every type.
		sound(sys + "ringtones/s.wav", false);
		String a = sound(rings + "/a.wav", true);
		UseActivity use = start(UseActivity.class, null);
		int[] rows = { R.id.ringtone_layout, R.id.notification_layout, R.id.alarm_layout };
		for (int i = 0; i < 3; i++) {
			use.findViewById(rows[i]).performClick();
			RingDialogActivity dialog = start(RingDialogActivity.class, next(use));
			ListView list = dialog.findViewById(R.id.ring_ListView);
			assertEquals(2, list.getCount());
			// Row 1 is a. The positive button stores it as the default of the current type and
			// finishes the dialog.
			list.getChildAt(1).performClick();
			dialog.findViewById(R.id.positive_button).performClick();
			assertTrue(dialog.isFinishing());
			assertEquals(a, defaultOf(TYPES[i]));
		}
	}

	@Test
	public void ringDialogTicksTheDefaultAndDrawingItAsksNoRedraw() throws Exception {
		String a = sound(rings + "/a.wav", true);
		// The extra keys are the ones the activity reads, and the default path given makes row 0
		// (a) the ticked one.
		RingDialogActivity dialog = start(RingDialogActivity.class,
				new Intent().putExtra("type", "ringtone").putExtra("defualtPath", a));
		ListView list = dialog.findViewById(R.id.ring_ListView);
		// A one-slot array, so the anonymous observer can change the count.
		int[] changes = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		// Drawing the ticked row must not notify the adapter; a notify from getView would make the
		// list redraw again after every draw.
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((RadioButton) row.findViewById(R.id.ringRadioButton)).isChecked());
		assertEquals(0, changes[0]);
	}

	@Test
	public void fileDialogSetsRings() throws Exception {
		String a = sound(rings + "/a.wav", true);
		ListView list = start(FolderListActivity.class, new Intent().putExtra("path", rings)).list;
		// Menu item 0 then 0 sets the default ringtone in two steps, while items 1 and 2 set
		// notification and alarm in one.
		int[][] choices = { { 0, 0 }, { 1 }, { 2 } };
		for (int i = 0; i < 3; i++) {
			click(fileDialog(list, 0), R.id.list_menu_setring);
			for (int which : choices[i]) {
				item(which);
			}
			assertEquals(a, defaultOf(TYPES[i]));
			assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		}
		Class<?>[] pickers = { ContactsActivity.class, Contacts_GroupActivity.class };
		// After item 0, items 1 and 2 open the contact and group pickers, each given a's path as
		// tempRingtonePath.
		for (int i = 0; i < 2; i++) {
			click(fileDialog(list, 0), R.id.list_menu_setring);
			item(0);
			item(i + 1);
			Intent pick = next((Activity) list.getContext());
			assertEquals(pickers[i].getName(), pick.getComponent().getClassName());
			assertEquals(a, pick.getStringExtra("tempRingtonePath"));
		}
	}

	@Test
	public void fileDialogSharesRenamesShowsPropertiesAndDeletes() throws Exception {
		String a = sound(rings + "/a.wav", true);
		FolderListActivity files = start(FolderListActivity.class, new Intent().putExtra("path", rings));
		ListView list = files.list;
		click(fileDialog(list, 0), R.id.list_menu_share);
		Intent send = next(files).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		assertEquals(Uri.parse("file://" + a), send.getParcelableExtra(Intent.EXTRA_STREAM));

		click(fileDialog(list, 0), R.id.list_menu_rename);
		// Only the name is entered; the .wav extension is kept on the renamed file.
		rename("b");
		String b = rings + "/b.wav";
		assertTrue(new File(b).exists());
		assertEquals("b", at(list, 0, "title").toString());

		click(fileDialog(list, 0), R.id.list_menu_property);
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// 4044 bytes / 1024 = 3.949, shown as 3.95K, and the half-second sound shows as 00:00.
		// Only the start of the creation time is checked.
		assertTrue(info, info.startsWith("名称：b.wav\n位置：" + b + "\n大小：3.95K\n时长：00:00\n创建时间:20"));

		click(fileDialog(list, 0), R.id.list_menu_delete);
		// Delete asks first, and nothing is removed until the positive button is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(new File(b).exists());
		assertEquals(0, list.getCount());
		assertEquals("0", text(files, R.id.top_num_TextView));
	}

	@Test
	public void localPlayerBar() throws Exception {
		String a = sound(rings + "/a.wav", true);
		FolderListActivity files = start(FolderListActivity.class, new Intent().putExtra("path", rings));
		shadowOf(files.list).performItemClick(0);
		View bar = files.findViewById(R.id.audio_controller_layout);
		// Playback starts off the main thread, so the bar appears only once the sound is ready.
		waitFor(() -> bar.getVisibility() == View.VISIBLE);
		assertTrue(files.mp.isPlaying());
		assertEquals("a", text(files, R.id.audiocontroller_MediaName));
		click(bar, R.id.audiocontroller_Play);
		assertFalse(files.mp.isPlaying());
		click(bar, R.id.audiocontroller_Play);
		assertTrue(files.mp.isPlaying());
		// Calls the listener as a user drag to 300 ms, and the player must seek there.
		shadowOf((SeekBar) files.seekBar).getOnSeekBarChangeListener().onProgressChanged(files.seekBar, 300, true);
		ShadowLooper.idleMainLooper();
		assertEquals(300, files.mp.getCurrentPosition());
		click(bar, R.id.audiocontroller_Edit);
		assertEquals(RingdroidEditActivity.class.getName(), next(files).getComponent().getClassName());
		click(bar, R.id.audiocontroller_SetRing);
		// In the bar's set-ring menu, item 2 sets the alarm in one step.
		item(2);
		assertEquals(a, defaultOf(RingtoneManager.TYPE_ALARM));
		// The bar's delete removes the file at once, empties the list and hides the bar.
		click(bar, R.id.audiocontroller_Delete);
		assertFalse(new File(a).exists());
		assertEquals(0, files.list.getCount());
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void aSecondTapWhileTheFirstSoundLoadsPlaysTheSecond() throws Exception {
		sound(rings + "/a.wav", true);
		sound(rings + "/b.wav", true);
		FolderListActivity files = start(FolderListActivity.class, new Intent().putExtra("path", rings));
		// Players throw on a call their state doesn't allow, as Android's do.
		System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
		CountDownLatch gate = new CountDownLatch(1);
		AtomicReference<Thread> first = new AtomicReference<>();
		// The first thread to ask for media info blocks on gate, holding the first sound's load
		// while the second tap happens. MediaInfo(500, 0) is a 500 ms sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			if (first.compareAndSet(null, Thread.currentThread())) {
				try {
					gate.await();
				} catch (InterruptedException e) {
				}
			}
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
		shadowOf(files.list).performItemClick(0);
		// Makes sure the first load has really begun before the second tap.
		waitFor(() -> first.get() != null);
		shadowOf(files.list).performItemClick(1);
		MediaPlayer second = files.mp;
		waitFor(second::isPlaying);
		// Releases the first load and joins its thread, then idles so its late callbacks run. The
		// second player must stay current and keep playing.
		gate.countDown();
		first.get().join();
		ShadowLooper.idleMainLooper();
		System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
		assertSame(second, files.mp);
		assertTrue(second.isPlaying());
	}

	@Test
	public void contactsPickerEarlierTicksFirstSearchCheckAllInvertAndUntickingRemovesOnlyThisFile() throws Exception {
		String a = sound(rings + "/a.wav", true), other = sound(music + "/o.wav", true);
		// zhang and wang use a and li uses another file. checked_ids lists wang then zhang, and
		// those two rows come first in that order, ticked.
		String zhang = contact("张三", a), li = contact("李四", other), wang = contact("王五", a);
		ContactsActivity pick = start(ContactsActivity.class, new Intent().putExtra("ring_type", "ringtone")
				.putExtra("tempRingtonePath", a).putStringArrayListExtra("checked_ids",
						new ArrayList<String>(Arrays.asList(wang, zhang))));
		ListView list = pick.contactsListView;
		assertEquals("王五", at(list, 0, "name"));
		assertEquals("张三", at(list, 1, "name"));
		assertTrue(ticked(list, 0) && ticked(list, 1) && !ticked(list, 2));
		// Searching narrows the list to the one matching name; clearing the text restores all
		// three.
		pick.search_contact.setText("李");
		assertEquals(1, pick.contactsListView.getCount());
		pick.search_contact.setText("");
		click(pick, R.id.checkall_button);
		assertTrue(ticked(list, 0) && ticked(list, 1) && ticked(list, 2));
		click(pick, R.id.invert_button);
		assertFalse(ticked(list, 0) || ticked(list, 1) || ticked(list, 2));
		// Only row 1 (zhang) is ticked before saving. wang, who used a and is now unticked, loses
		// the ring. li keeps the other file, so unticking clears only contacts whose ring is this
		// file.
		click(list.getChildAt(1), R.id.contactsBox);
		pick.findViewById(R.id.contacts_button).performClick();
		assertNull(ringOf(wang));
		assertEquals(a, ringOf(zhang));
		assertEquals(other, ringOf(li));
	}

	@Test
	public void groupPickerSetsTheTickedGroupsContacts() throws Exception {
		String a = sound(rings + "/a.wav", true);
		String[] groups = { "家人", "System Group: My Contacts", "同事" };
		String[] members = new String[3];
		for (int i = 0; i < 3; i++) {
			// Each contact joins one group through a GroupMembership data row whose data1 is the
			// group's id.
			insert(ContactsContract.Data.CONTENT_URI, "contact_id", members[i] = contact("人" + i, null), "mimetype",
					ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, "data1",
					insert(ContactsContract.Groups.CONTENT_URI, "title", groups[i]));
		}
		Contacts_GroupActivity pick = start(Contacts_GroupActivity.class, new Intent()
				.putExtra("ring_type", "ringtone").putExtra("tempRingtonePath", a));
		ListView list = pick.contacts_groupListView;
		// The group titled "System Group: My Contacts" is not listed, leaving two rows. Row 0's
		// group is the only one whose member gets a.
		assertEquals(2, list.getCount());
		click(list.getChildAt(0), R.id.contactsBox);
		pick.findViewById(R.id.contacts_group_button).performClick();
		assertEquals(a, ringOf(members[0]));
		assertNull(ringOf(members[1]));
		assertNull(ringOf(members[2]));
	}

	@Test
	public void groupPickerLongerThanTheScreenKeepsTicksInItsData() throws Exception {
		String a = sound(rings + "/a.wav", true);
		String[] members = new String[30];
		for (int i = 0; i < 30; i++) {
			insert(ContactsContract.Data.CONTENT_URI, "contact_id", members[i] = contact("人" + i, null), "mimetype",
					ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, "data1",
					insert(ContactsContract.Groups.CONTENT_URI, "title", "组" + i));
		}
		Intent i = new Intent().putExtra("ring_type", "ringtone").putExtra("tempRingtonePath", a);
		Contacts_GroupActivity pick = start(Contacts_GroupActivity.class, i);
		ListView list = pick.contacts_groupListView;
		// Scrolling to 20 makes the first visible child group 20. Ticking it must set member 20's
		// ring and not member 0's, so ticks live in the adapter data, not the recycled row views.
		list.setSelection(20);
		ShadowLooper.idleMainLooper();
		click(list.getChildAt(0), R.id.contactsBox);
		pick.findViewById(R.id.contacts_group_button).performClick();
		assertEquals(a, ringOf(members[20]));
		assertNull(ringOf(members[0]));
		// A fresh picker with check-all reaches member 29, whose row was never drawn.
		pick = start(Contacts_GroupActivity.class, i);
		click(pick, R.id.checkall_button);
		pick.findViewById(R.id.contacts_group_button).performClick();
		assertEquals(a, ringOf(members[29]));
	}

	@Test
	public void ringtonePickerSearchesFolderFilesAndMediaRowsAndAnswersTheChosenUri() throws Exception {
		// Bell_Clock.wav exists only on disk. tune.wav exists only as a media row, with album
		// bells. song has a file and a row.
		sound(sys + "alarms/Bell_Clock.wav", false);
		String song = sound(music + "/song.wav", true);
		insert(EXT, "_data", music + "/tune.wav", "album", "bells");
		Intent ask = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
				.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// The manifest must route the system picker action to this activity.
		assertEquals(RingtonePickerActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(ask, 0).activityInfo.name);
		RingtonePickerActivity pick = start(RingtonePickerActivity.class, ask);
		ListView list = pick.list;
		assertEquals(3, list.getCount());
		// The search ignores case and matches Bell_Clock.wav by name (its title keeps the
		// extension) and tune through its album.
		pick.search_edittext.setText("BELL");
		assertEquals(2, list.getCount());
		assertEquals("Bell_Clock.wav", at(list, 0, "title"));
		assertEquals("tune", at(list, 1, "title"));
		// A match on the artist column alone, set by sound, finds song.
		pick.search_edittext.setText("歌手");
		ShadowLooper.idleMainLooper();
		assertEquals("song", at(list, 0, "title"));
		list.getChildAt(0).performClick();
		pick.findViewById(R.id.positive_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals(Uri.parse("file://" + song), shadowOf(pick).getResultIntent()
				.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
		assertTrue(pick.isFinishing());
	}

	@Test
	public void myRingsWithItsFilter() throws Exception {
		sound(sys + "ringtones/bell.wav", false);
		sound(sys + "notifications/ding.wav", false);
		sound(rings + "/mine.wav", true);
		sound(music + "/other.wav", true);
		MyRingActivity my = start(MyRingActivity.class, null);
		// The two system sounds and mine in the user ring folder are listed, but not other in
		// music. Row 1 is ding, labelled as a system notification sound.
		assertEquals(3, my.list.getCount());
		assertEquals("系统通知铃声", at(my.list, 1, "artist"));
		((TextView) my.findViewById(R.id.search_filter)).setText("BELL");
		assertEquals(1, my.list.getCount());
		((TextView) my.findViewById(R.id.search_filter)).setText("min");
		assertEquals(1, my.list.getCount());
		assertEquals("mine", at(my.list, 0, "title"));
	}
}
