package com.pelneza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelneza.host.Host;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Local sounds: sound files are small real wav files, their media rows go in through the provider. */
@RunWith(RobolectricTestRunner.class)
public class LocalTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	String root, sys, music;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		root = tmp.getRoot().getPath();
		sys = root + "/system/media/audio/";
		Base.strRingtoneFolder = root + "/sd/media/audio/ringtones";
		Base.strNotificationFolder = root + "/sd/media/audio/notifications";
		Base.strAlarmFolder = root + "/sd/media/audio/alarms";
		Base.strSystemRingtoneFolder = sys + "ringtones";
		Base.strSystemNotificationsFolder = sys + "notifications";
		Base.strSystemAlarmsFolder = sys + "alarms";
		music = root + "/sd/music";
	}

	/** A half-second wav file; with a media row unless internal is null. */
	String sound(String dir, String name, Boolean internal) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		ByteBuffer b = ByteBuffer.allocate(4044).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(4036).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(4000);
		Files.write(f.toPath(), b.array());
		if (internal != null) {
			ContentValues v = new ContentValues();
			v.put("_data", f.getPath());
			v.put("artist", "歌手");
			RuntimeEnvironment.getApplication().getContentResolver().insert(internal
					? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
		}
		return f.getPath();
	}

	String contact(String name, String ring) {
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		v.put("custom_ringtone", ring);
		return RuntimeEnvironment.getApplication().getContentResolver()
				.insert(ContactsContract.Contacts.CONTENT_URI, v).getLastPathSegment();
	}

	String ringOf(String id) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id), null, null, null, null);
		c.moveToFirst();
		String ring = c.getString(c.getColumnIndex("custom_ringtone"));
		c.close();
		return ring;
	}

	/** The file of the default sound of that RingtoneManager type. */
	String defaultOf(int type) {
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), type);
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		c.moveToFirst();
		String path = c.getString(c.getColumnIndex("_data"));
		c.close();
		return path;
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Long-press menu of a row: clicks the item at index. */
	static void contextItem(Activity a, ListView list, int row, int index) {
		a.openContextMenu(list.getChildAt(row));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		ShadowLooper.idleMainLooper();
	}

	/** The file dialog of a row, opened from its options button. */
	static Dialog fileDialog(ListView list, int row) {
		list.getChildAt(row).findViewById(R.id.row_options_button).performClick();
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void item(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		ShadowLooper.idleMainLooper();
	}

	Intent folderIntent(String folder) {
		return new Intent().putExtra("path", folder);
	}

	@Test
	public void localHomeShowsItsThreeCounts() throws Exception {
		String a = sound(Base.strRingtoneFolder, "a.wav", false);
		sound(Base.strRingtoneFolder, "b.wav", false);
		contact("张三", sound(music, "c.wav", false));
		ActivityController<LocalActivity> ctl = Robolectric.buildActivity(LocalActivity.class).setup();
		LocalActivity home = ctl.get();
		home.setDefaultRingtone(a);
		ctl.pause().resume();
		waitFor(() -> text(home, R.id.use_num_textView).equals("2首"));
		assertEquals("3首", text(home, R.id.all_num_textView));
		assertEquals("2个", text(home, R.id.folder_num_textView));
		int[] rows = { R.id.all_layout, R.id.folder_layout, R.id.use_layout };
		Class<?>[] screens = { RingdroidSelectActivity.class, FolderActivity.class, UseActivity.class };
		for (int i = 0; i < 3; i++) {
			home.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
		}
	}

	@Test
	public void foldersWithCountsTheirFilesAndRename() throws Exception {
		sound(Base.strRingtoneFolder, "a.wav", false);
		sound(Base.strRingtoneFolder, "b.wav", false);
		sound(music, "c.wav", false);
		FolderActivity f = start(FolderActivity.class, null);
		assertEquals("文件夹分类，2个文件夹，3首铃声", text(f, R.id.top_count_TextView));
		ListView list = f.findViewById(R.id.folder_list);
		assertEquals(Base.strRingtoneFolder, ((Map<?, ?>) list.getItemAtPosition(0)).get("folder_item_path"));
		assertEquals("2首", ((Map<?, ?>) list.getItemAtPosition(0)).get("folder_item_num"));
		shadowOf(list).performItemClick(1);
		Intent open = next(f);
		assertEquals(music, open.getStringExtra("path"));
		FolderListActivity files = start(FolderListActivity.class, open);
		assertEquals("1", text(files, R.id.top_num_TextView));
		assertEquals("c", ((Map<?, ?>) ((ListView) files.findViewById(R.id.folder_list)).getItemAtPosition(0)).get("title"));

		contextItem(f, list, 1, 0);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.filename)).setText("songs");
		click(rename, R.id.save);
		assertTrue(new File(root + "/sd/songs/c.wav").exists());
		assertEquals(root + "/sd/songs", ((Map<?, ?>) list.getItemAtPosition(1)).get("folder_item_path"));
	}

	@Test
	public void deleteAFoldersSounds() throws Exception {
		String a = sound(Base.strRingtoneFolder, "a.wav", false);
		String c = sound(music, "c.wav", false);
		new File(music, "notes.txt").createNewFile();
		FolderActivity f = start(FolderActivity.class, null);
		ListView list = f.findViewById(R.id.folder_list);
		contextItem(f, list, 1, 1);
		waitFor(() -> list.getCount() == 1);
		assertFalse(new File(c).exists());
		assertTrue(new File(music, "notes.txt").exists());
		assertTrue(new File(a).exists());
		assertEquals("文件夹分类，1个文件夹，1首铃声", text(f, R.id.top_count_TextView));
	}

	@Test
	public void soundsInUseAndTheContactsUsingOne() throws Exception {
		String a = sound(Base.strRingtoneFolder, "a.wav", false);
		String c = sound(music, "c.wav", false);
		String id = contact("张三", c);
		contact("李四", null);
		ActivityController<UseActivity> ctl = Robolectric.buildActivity(UseActivity.class).setup();
		UseActivity use = ctl.get();
		use.setDefaultRingtone(a);
		ctl.pause().resume();
		assertEquals("1首", text(use, R.id.use_contacts_count));
		assertEquals("a.wav", text(use, R.id.ringtone_textView));
		assertEquals(Base.strRingtoneFolder, text(use, R.id.ringtone_path));
		assertEquals("未知", text(use, R.id.alarm_textView));
		use.findViewById(R.id.contacts_layout).performClick();
		UseListActivity inUse = start(UseListActivity.class, next(use));
		assertEquals("正在使用的铃声:1首", text(inUse, R.id.top_count_TextView));
		ListView list = inUse.findViewById(R.id.use_listView);
		list.getChildAt(0).findViewById(R.id.row_options_button).performClick();
		item(0);
		Intent pick = next(inUse);
		assertEquals(ContactsActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(Arrays.asList(id), pick.getStringArrayListExtra("checked_ids"));
		assertEquals(c, pick.getStringExtra("tempRingtonePath"));
	}

	@Test
	public void chooseDefaultRingtoneNotificationAndAlarm() throws Exception {
		sound(sys + "ringtones", "s.wav", null);
		String a = sound(Base.strRingtoneFolder, "a.wav", false);
		UseActivity use = start(UseActivity.class, null);
		int[] rows = { R.id.ringtone_layout, R.id.notification_layout, R.id.alarm_layout };
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int i = 0; i < 3; i++) {
			use.findViewById(rows[i]).performClick();
			RingDialogActivity dialog = start(RingDialogActivity.class, next(use));
			ListView list = dialog.findViewById(R.id.ring_ListView);
			assertEquals(2, list.getCount());
			list.getChildAt(1).performClick();
			dialog.findViewById(R.id.positive_button).performClick();
			assertTrue(dialog.isFinishing());
			assertEquals(a, defaultOf(types[i]));
		}
	}

	@Test
	public void fileDialogSetsRings() throws Exception {
		String a = sound(Base.strRingtoneFolder, "a.wav", false);
		FolderListActivity files = start(FolderListActivity.class, folderIntent(Base.strRingtoneFolder));
		ListView list = files.findViewById(R.id.folder_list);
		assertEquals("a", ((TextView) fileDialog(list, 0).findViewById(R.id.title_TextView)).getText().toString());
		int[][] choices = { { 0, 0 }, { 1 }, { 2 } };
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int i = 0; i < 3; i++) {
			click(fileDialog(list, 0), R.id.list_menu_setring);
			for (int which : choices[i]) {
				item(which);
			}
			assertEquals(a, defaultOf(types[i]));
			assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		}
		Class<?>[] pickers = { ContactsActivity.class, Contacts_GroupActivity.class };
		for (int i = 0; i < 2; i++) {
			click(fileDialog(list, 0), R.id.list_menu_setring);
			item(0);
			item(i + 1);
			Intent pick = next(files);
			assertEquals(pickers[i].getName(), pick.getComponent().getClassName());
			assertEquals(a, pick.getStringExtra("tempRingtonePath"));
		}
	}

	@Test
	public void fileDialogSharesRenamesShowsPropertiesAndDeletes() throws Exception {
		String a = sound(Base.strRingtoneFolder, "a.wav", false);
		FolderListActivity files = start(FolderListActivity.class, folderIntent(Base.strRingtoneFolder));
		ListView list = files.findViewById(R.id.folder_list);
		click(fileDialog(list, 0), R.id.list_menu_share);
		Intent send = next(files).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		assertEquals(Uri.parse("file://" + a), send.getParcelableExtra(Intent.EXTRA_STREAM));

		click(fileDialog(list, 0), R.id.list_menu_rename);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.filename)).setText("b");
		click(rename, R.id.save);
		String b = Base.strRingtoneFolder + "/b.wav";
		assertTrue(new File(b).exists());
		assertEquals("b", ((Map<?, ?>) list.getItemAtPosition(0)).get("title").toString());

		click(fileDialog(list, 0), R.id.list_menu_property);
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(info, info.contains("名称：b.wav\n位置：" + b + "\n大小：3.95K\n时长：00:00\n创建时间:20"));

		click(fileDialog(list, 0), R.id.list_menu_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(new File(b).exists());
		assertEquals(0, list.getCount());
		assertEquals("0", text(files, R.id.top_num_TextView));
	}

	@Test
	public void localPlayerBar() throws Exception {
		String a = sound(Base.strRingtoneFolder, "a.wav", false);
		FolderListActivity files = start(FolderListActivity.class, folderIntent(Base.strRingtoneFolder));
		ListView list = files.findViewById(R.id.folder_list);
		shadowOf(list).performItemClick(0);
		waitFor(() -> files.findViewById(R.id.audio_controller_layout).getVisibility() == View.VISIBLE);
		assertTrue(files.mp.isPlaying());
		assertEquals("a", text(files, R.id.audiocontroller_MediaName));
		files.findViewById(R.id.audiocontroller_Play).performClick();
		assertFalse(files.mp.isPlaying());
		files.findViewById(R.id.audiocontroller_Play).performClick();
		assertTrue(files.mp.isPlaying());
		shadowOf((SeekBar) files.findViewById(R.id.audiocontroller_SeekBar)).getOnSeekBarChangeListener()
				.onProgressChanged(files.seekBar, 300, true);
		ShadowLooper.idleMainLooper();
		assertEquals(300, files.mp.getCurrentPosition());
		files.findViewById(R.id.audiocontroller_Edit).performClick();
		assertEquals(RingdroidEditActivity.class.getName(), next(files).getComponent().getClassName());
		files.findViewById(R.id.audiocontroller_SetRing).performClick();
		item(2);
		assertEquals(a, defaultOf(RingtoneManager.TYPE_ALARM));
		files.findViewById(R.id.audiocontroller_Delete).performClick();
		assertFalse(new File(a).exists());
		assertEquals(0, list.getCount());
		assertEquals(View.GONE, files.findViewById(R.id.audio_controller_layout).getVisibility());
	}

	static void tick(ListView list, int row) {
		list.getChildAt(row).findViewById(R.id.contactsBox).performClick();
	}

	static boolean ticked(ListView list, int row) {
		return ((CheckBox) list.getChildAt(row).findViewById(R.id.contactsBox)).isChecked();
	}

	@Test
	public void contactsPickerSearchesChecksAllInvertsAndSets() throws Exception {
		String a = sound(Base.strRingtoneFolder, "a.wav", false);
		String zhang = contact("张三", null), li = contact("李四", null), wang = contact("王五", null);
		ContactsActivity pick = start(ContactsActivity.class, new Intent().putExtra("ring_type", "ringtone")
				.putExtra("tempRingtonePath", a));
		ListView list = pick.findViewById(R.id.contactsListView);
		EditText search = pick.findViewById(R.id.search_contact);
		search.setText("李");
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getCount());
		search.setText("");
		ShadowLooper.idleMainLooper();
		assertEquals(3, list.getCount());
		pick.findViewById(R.id.checkall_button).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ticked(list, 0) && ticked(list, 1) && ticked(list, 2));
		pick.findViewById(R.id.invert_button).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ticked(list, 0) || ticked(list, 1) || ticked(list, 2));
		tick(list, 1);
		pick.findViewById(R.id.contacts_button).performClick();
		assertTrue(pick.isFinishing());
		assertEquals(a, ringOf(li));
		assertNull(ringOf(zhang));
		assertNull(ringOf(wang));
	}

	@Test
	public void contactsPickerListsEarlierTicksFirstAndUntickingRemoves() throws Exception {
		String a = sound(Base.strRingtoneFolder, "a.wav", false);
		String zhang = contact("张三", a), li = contact("李四", null), wang = contact("王五", a);
		ContactsActivity pick = start(ContactsActivity.class, new Intent().putExtra("ring_type", "ringtone")
				.putExtra("tempRingtonePath", a).putStringArrayListExtra("checked_ids",
						new ArrayList<String>(Arrays.asList(wang, zhang))));
		ListView list = pick.findViewById(R.id.contactsListView);
		assertEquals("王五", ((Map<?, ?>) list.getItemAtPosition(0)).get("name"));
		assertEquals("张三", ((Map<?, ?>) list.getItemAtPosition(1)).get("name"));
		assertTrue(ticked(list, 0) && ticked(list, 1) && !ticked(list, 2));
		tick(list, 0);
		pick.findViewById(R.id.contacts_button).performClick();
		assertNull(ringOf(wang));
		assertEquals(a, ringOf(zhang));
		assertNull(ringOf(li));
	}

	@Test
	public void groupPickerSetsTheTickedGroupsContacts() throws Exception {
		String a = sound(Base.strRingtoneFolder, "a.wav", false);
		String[] groups = { "家人", "System Group: My Contacts", "同事" };
		String[] members = { contact("张三", null), contact("李四", null), contact("王五", null) };
		for (int i = 0; i < 3; i++) {
			ContentValues g = new ContentValues();
			g.put("title", groups[i]);
			String group = RuntimeEnvironment.getApplication().getContentResolver()
					.insert(ContactsContract.Groups.CONTENT_URI, g).getLastPathSegment();
			ContentValues m = new ContentValues();
			m.put("contact_id", members[i]);
			m.put("mimetype", ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
			m.put("data1", group);
			RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, m);
		}
		Contacts_GroupActivity pick = start(Contacts_GroupActivity.class, new Intent()
				.putExtra("ring_type", "ringtone").putExtra("tempRingtonePath", a));
		ListView list = pick.findViewById(R.id.contacts_groupListView);
		assertEquals(2, list.getCount());
		pick.findViewById(R.id.checkall_button).performClick();
		assertTrue(ticked(list, 0) && ticked(list, 1));
		pick.findViewById(R.id.invert_button).performClick();
		assertFalse(ticked(list, 0) || ticked(list, 1));
		tick(list, 0);
		pick.findViewById(R.id.contacts_group_button).performClick();
		assertTrue(pick.isFinishing());
		assertEquals(a, ringOf(members[0]));
		assertNull(ringOf(members[1]));
		assertNull(ringOf(members[2]));
	}

	@Test
	public void ringtonePickerAnswersWithTheChosenFilesUri() throws Exception {
		sound(sys + "ringtones", "bell.wav", null);
		String song = sound(music, "song.wav", false);
		Intent ask = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
				.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		assertEquals(RingtonePickerActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(ask, 0).activityInfo.name);
		RingtonePickerActivity pick = start(RingtonePickerActivity.class, ask);
		ListView list = pick.findViewById(R.id.ring_ListView);
		assertEquals(2, list.getCount());
		list.getChildAt(1).performClick();
		pick.findViewById(R.id.positive_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals(Uri.parse("file://" + song), shadowOf(pick).getResultIntent()
				.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
		assertTrue(pick.isFinishing());
	}

	@Test
	public void myRingsWithItsFilter() throws Exception {
		sound(sys + "ringtones", "bell.wav", null);
		sound(sys + "notifications", "ding.wav", null);
		sound(Base.strRingtoneFolder, "mine.wav", false);
		sound(music, "other.wav", false);
		MyRingActivity rings = start(MyRingActivity.class, null);
		ListView list = rings.findViewById(R.id.myRingListView);
		assertEquals(3, list.getCount());
		assertEquals("系统通知铃声", ((Map<?, ?>) list.getItemAtPosition(1)).get("artist"));
		((TextView) rings.findViewById(R.id.search_filter)).setText("BELL");
		assertEquals(1, list.getCount());
		((TextView) rings.findViewById(R.id.search_filter)).setText("min");
		assertEquals("mine", ((Map<?, ?>) list.getItemAtPosition(0)).get("title"));
		assertEquals(1, list.getCount());
	}

	void row(String path) {
		ContentValues v = new ContentValues();
		v.put("_data", path);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
	}

	@Test
	public void folderCountsFoldMntAndCaseAndSkipOtherFilesAndRemoveDuplicateKeepsFirstOrder() throws Exception {
		row("/mnt/sdcard/Music/x.mp3");
		row("/sdcard/music/y.wav");
		row("/sdcard/music/z.ogg");
		row("/sdcard/espeak-data/scratch/w.wav");
		row("/sdcard/ring/r.amr");
		FolderActivity f = start(FolderActivity.class, null);
		assertEquals("文件夹分类，2个文件夹，3首铃声", text(f, R.id.top_count_TextView));
		ListView list = f.findViewById(R.id.folder_list);
		assertEquals("/sdcard/music", ((Map<?, ?>) list.getItemAtPosition(0)).get("folder_item_path"));
		assertEquals("2首", ((Map<?, ?>) list.getItemAtPosition(0)).get("folder_item_num"));
		assertEquals(Arrays.asList("b", "a", "c"), f.removeDuplicate(Arrays.asList("b", "a", "b", "c", "a")));
	}

	@Test
	public void contactsRingtoneRules() throws Exception {
		String a = sound(Base.strRingtoneFolder, "a.wav", false);
		String other = sound(music, "o.wav", false);
		String had = contact("甲", a), kept = contact("乙", other), gets = contact("丙", null);
		Local local = start(FolderActivity.class, null);
		local.setContactsRingtone(a, Arrays.asList(gets), Arrays.asList(had, kept));
		assertNull(ringOf(had));
		assertEquals(other, ringOf(kept));
		assertEquals(a, ringOf(gets));
		local.setContactsRingtone(a, other, Arrays.asList(had));
		assertEquals(other, ringOf(had));
	}

	@Test
	public void inUseCountsEachContactsFileOnceAndEachDefaultSet() throws Exception {
		String a = sound(Base.strRingtoneFolder, "a.wav", false);
		String c = sound(music, "c.wav", false);
		contact("甲", c);
		contact("乙", c);
		contact("丙", root + "/gone.wav");
		ActivityController<LocalActivity> ctl = Robolectric.buildActivity(LocalActivity.class).setup();
		LocalActivity home = ctl.get();
		waitFor(() -> text(home, R.id.use_num_textView).equals("1首"));
		home.setDefaultNotification(a);
		home.setDefaultAlarm(c);
		ctl.pause().resume();
		waitFor(() -> text(home, R.id.use_num_textView).equals("3首"));
	}

	@Test
	public void pickerSearchesFolderFileNamesAndMediaRowsTitleArtistAlbum() throws Exception {
		sound(sys + "alarms", "Bell_Clock.wav", null);
		sound(sys + "notifications", "ding.wav", null);
		sound(music, "song.wav", false);
		ContentValues v = new ContentValues();
		v.put("_data", music + "/tune.wav");
		v.put("album", "bells");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
		RingtonePickerActivity pick = start(RingtonePickerActivity.class, new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
				.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE));
		ListView list = pick.findViewById(R.id.ring_ListView);
		assertEquals(4, list.getCount());
		EditText search = pick.findViewById(R.id.search_edittext);
		search.setText("BELL");
		assertEquals(2, list.getCount());
		assertEquals("Bell_Clock.wav", ((Map<?, ?>) list.getItemAtPosition(0)).get("title"));
		assertEquals("tune", ((Map<?, ?>) list.getItemAtPosition(1)).get("title"));
		search.setText("歌手");
		assertEquals(1, list.getCount());
		assertEquals("song", ((Map<?, ?>) list.getItemAtPosition(0)).get("title"));
	}
}
