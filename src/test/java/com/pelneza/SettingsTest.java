/*
 * Robolectric tests that drive the settings screen, the grid menu, the weekday and date ringtone
 * screens and the auto-set service. They read the results back from shared preferences, started
 * intents, dialogs and toasts, the system default ringtone and the feedback the local server
 * received. Each test starts from Host.setUp and a fresh server, and writes the preferences it
 * needs through prefs before it builds the activity or service that reads them. Sounds are real
 * wav files in a temporary folder, registered as media rows, so ringtone URIs and titles resolve.
 * Tests that depend on time fake the wall-clock time by shifting the default time zone with at,
 * and tearDown undoes that.
 */
package com.pelneza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.*;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.*;

import com.pelneza.host.Host;

import java.io.File;
import java.nio.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Settings, the weekday and date ringtone screens and the auto-set service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Holds the wav files; JUnit creates it before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	/**
	 * JUnit builds a new instance per test, so this holds the zone in force before any at() call;
	 * tearDown puts it back because TimeZone.setDefault is JVM-wide and would leak into later
	 * tests.
	 */
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		// Host.setUp must run before any activity starts; startServer replaces the server, so
		// serverFeedback sees only this test's feedback, and points server_url at the new one.
		Host.setUp();
		Host.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Sets the default time zone so that now is 00:minute of the given weekday (Calendar's numbering). */
	Calendar at(int minute, int dayOfWeek) {
		long now = System.currentTimeMillis();
		// Works in UTC: takes today's date at 00:minute, then steps one day at a time until the
		// weekday matches; the zone offset is the gap between that instant and now, so the current
		// instant reads as that wall time in the new default zone.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, 0);
		// Calendar is lenient, so minute -1 rolls back to 23:59 of the previous day and the
		// weekday loop runs from that date: at(-1, MONDAY) gives Monday 23:59.
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		while (c.get(Calendar.DAY_OF_WEEK) != dayOfWeek)
			c.add(Calendar.DATE, 1);
		// The offset is above minus one day (today is already the weekday and the time has passed)
		// and at most seven days (604,800,000 ms), so the int cast cannot overflow.
		TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "midnight"));
		// Read after the zone change, so it shows the faked time, only the few milliseconds since
		// now was taken later.
		return Calendar.getInstance();
	}

	/** A half-second wav file. */
	File wav(String name) throws Exception {
		File f = tmp.newFile(name);
		// 4044 bytes are a 44-byte header and 4000 data bytes that stay zero; 4036 is the RIFF
		// size, everything after its first 8 bytes.
		ByteBuffer b = ByteBuffer.allocate(4044).order(ByteOrder.LITTLE_ENDIAN);
		// The fmt chunk gives PCM, one channel, 8000 samples a second, byte rate 8000, block align
		// 1 and 8 bits; AudioInfo.wav takes 4000 * 1000 / 8000 = 500 ms, the half second.
		b.put("RIFF".getBytes()).putInt(4036).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(4000);
		Files.write(f.toPath(), b.array());
		return f;
	}

	/** A media row for a new sound file; its content URI. */
	String ring(String name) throws Exception {
		ContentValues v = new ContentValues();
		// The insert goes to the MediaStore provider that Host.setUp registered; the returned
		// content URI is what tests store and compare as a ringtone, and AudioInfo maps it back to
		// this path through the _data column.
		v.put(MediaStore.MediaColumns.DATA, wav(name).getPath());
		return app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v).toString();
	}

	String defaultRingtone() {
		// Null while nothing has set a default ringtone, which tests assert to show that the app
		// left it alone.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		return uri == null ? null : uri.toString();
	}

	/**
	 * Takes alternating keys and values; a Boolean or Integer is stored as such and anything else
	 * is cast to String, so other types throw ClassCastException and an odd count throws
	 * ArrayIndexOutOfBoundsException. commit writes synchronously, so whatever is built next reads
	 * the values.
	 */
	void prefs(Object... kv) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Boolean) e.putBoolean((String) kv[i], (Boolean) kv[i + 1]);
			else if (kv[i + 1] instanceof Integer) e.putInt((String) kv[i], (Integer) kv[i + 1]);
			else e.putString((String) kv[i], (String) kv[i + 1]);
		}
		e.commit();
	}

	/** Taps the preference's row in the screen's list. */
	static void click(PreferenceActivity activity, String key) {
		// Runs pending main-thread work first, so the list reflects the screen's current
		// preferences.
		ShadowLooper.idleMainLooper();
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only rows of the top-level list are searched; a key that is not shown there fails
			// the test.
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				// Lets the click's handlers run, such as showing a dialog, before the caller
				// checks for it.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("no preference " + key);
	}

	/** Presses MENU and taps the grid menu's entry at position. */
	static void menu(Base activity, int position) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The MENU key must have opened the grid dialog, which is taken to be the latest dialog.
		assertTrue(dialog.isShowing());
		GridView grid = (GridView) dialog.findViewById(R.id.gridview);
		// The position doubles as the item id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** Writes text in the feedback dialog, sends it and waits for the toast. */
	static String sendFeedback(String text) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.reportEditText)).setText(text);
		// Cleared first so the loop waits for the toast this send produces, not an older one.
		ShadowToast.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The send does not finish within the click, so this polls up to 500 times at 10 ms, about
		// 5 s, idling the main looper each time so the toast can be posted.
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The server's feedback, "userid:content;" each. */
	static String serverFeedback() {
		// Reads Host's private static server and its feedbacks list by reflection; each entry
		// holds the user id at index 0 and the text at 1, and an empty list gives an empty string.
		Object server = ReflectionHelpers.getStaticField(Host.class, "server");
		StringBuilder all = new StringBuilder();
		for (String[] f : ReflectionHelpers.<List<String[]>>getField(server, "feedbacks"))
			all.append(f[0]).append(':').append(f[1]).append(';');
		return all.toString();
	}

	LocalActivity local() {
		return Robolectric.buildActivity(LocalActivity.class).setup().get();
	}

	@Test
	public void menuKeyShowsGridMenuOpeningSettingsAboutAndExit() {
		LocalActivity activity = local();
		// Grid positions as the tests drive them: 0 settings, 1 feedback, 2 check update, 3 about,
		// 4 exit.
		menu(activity, 0);
		assertEquals(SettingPreferenceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The grid dialog from the first menu call is still the latest dialog, so its items can be
		// counted and read.
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		assertEquals(5, grid.getCount());
		assertEquals("退出", ((TextView) grid.getAdapter().getView(4, null, grid).findViewById(R.id.item_text)).getText().toString());
		menu(activity, 3);
		assertEquals("关于铃声管家", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// A second screen shows that the exit entry finishes every open LocalActivity, not only
		// the one whose menu was used.
		LocalActivity second = local();
		menu(second, 4);
		assertTrue(activity.isFinishing());
		assertTrue(second.isFinishing());
	}

	@Test
	public void menuSendsFeedbackAndChecksUpdate() throws Exception {
		LocalActivity activity = local();
		menu(activity, 1);
		assertEquals("反馈成功，谢谢您的意见", sendFeedback("铃声很好听"));
		assertEquals("0:铃声很好听;", serverFeedback());
		// Lowering the installed versionCode to 0 turns the update check from the up-to-date toast
		// of checkUpdateFromSettingsWhenCurrent into a dialog titled server_title.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.pelneza").versionCode = 0;
		menu(activity, 2);
		assertEquals(activity.getString(R.string.server_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	SettingPreferenceActivity settings() {
		return Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
	}

	@Test
	public void offlineRestartsIntoLocalScreen() throws Exception {
		LocalActivity local = local();
		ActivityController<SettingPreferenceActivity> controller = Robolectric.buildActivity(
				SettingPreferenceActivity.class).setup();
		// The click turns the offline check box on, and isOffline reads it back from preferences.
		click(controller.get(), "pref_key_offline");
		assertTrue(SettingPreferenceActivity.isOffline(app));
		controller.pause().stop();
		Intent restart = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(HelloActivity.class.getName(), restart.getComponent().getClassName());
		// The earlier LocalActivity may finish after the restart intent is recorded, so this polls
		// for up to about 5 s before asserting.
		for (int i = 0; i < 500 && !local.isFinishing(); i++)
			Thread.sleep(10);
		assertTrue(local.isFinishing());
		// The splash gets the restart intent; advancing the looper 2 s lets its delayed start run,
		// and with offline set it opens LocalActivity.
		HelloActivity hello = Robolectric.buildActivity(HelloActivity.class, restart).setup().get();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(LocalActivity.class.getName(),
				shadowOf(hello).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoSetStartsAndStopsTheService() {
		SettingPreferenceActivity activity = settings();
		// Each click flips the check box: on starts AutoSetRingService, off stops it, and the
		// preference is saved either way.
		click(activity, "pref_key_autosetring");
		assertTrue(SettingPreferenceActivity.isAutoSetRing(app));
		assertEquals(AutoSetRingService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		click(activity, "pref_key_autosetring");
		assertFalse(SettingPreferenceActivity.isAutoSetRing(app));
		assertEquals(AutoSetRingService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void autoSetTypeOpensWeekdayOrDateScreen() {
		SettingPreferenceActivity activity = settings();
		String[] screens = { SetringPreferenceActivity.class.getName(), SetringDatePreferenceActivity.class.getName() };
		// Choice 1 must store "1" and open the date screen, then choice 0 stores "0" and opens the
		// weekday screen; screens is indexed by that choice.
		for (int choice = 1; choice >= 0; choice--) {
			click(activity, "pref_key_autosetring_type");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				shadowOf(dialog).clickOnItem(choice);
			ShadowLooper.idleMainLooper();
			assertEquals(String.valueOf(choice), SettingPreferenceActivity.autoSetRingType(app));
			assertEquals(screens[choice],
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void helpOpensTheHelpPage() {
		SettingPreferenceActivity activity = settings();
		click(activity, "pref_key_help");
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.app-site.example/Help", help.getAction() + " " + help.getDataString());
	}

	@Test
	public void feedbackFromSettingsReachesServer() throws Exception {
		// The feedback row opens the same dialog as the menu entry, and the fresh server per test
		// keeps the list to this one entry.
		click(settings(), "pref_key_feedback");
		assertEquals("反馈成功，谢谢您的意见", sendFeedback("希望多些经典老歌"));
		assertEquals("0:希望多些经典老歌;", serverFeedback());
	}

	@Test
	public void checkUpdateFromSettingsWhenCurrent() {
		// With the package's version code left as installed, the check ends in a toast instead of
		// a dialog.
		click(settings(), "pref_key_checkupdate");
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheAboutDialog() {
		SettingPreferenceActivity activity = settings();
		click(activity, "pref_key_about");
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("关于铃声管家", dialog.getTitle().toString());
		assertEquals(activity.getString(R.string.about_text), dialog.getMessage().toString());
	}

	@Test
	public void weekdayScreenKeepsRingPerDayAndSetsTodaysAtOnce() throws Exception {
		// Today becomes Sunday at 00:00, so only week 7's ring applies today.
		at(0, Calendar.SUNDAY);
		prefs("pref_key_autosetring", true);
		String monday = ring("monday.wav");
		File sunday = wav("sunday.wav");
		SetringPreferenceActivity activity = Robolectric.buildActivity(SetringPreferenceActivity.class).setup().get();
		// Monday's ring is saved, but today is Sunday, so the default ringtone stays unset.
		pick(activity, "pref_key_week1", monday);
		assertNull(defaultRingtone());
		// Sunday is week 7; a file:// choice gets a media row first.
		pick(activity, "pref_key_week7", "file://" + sunday.getPath());
		assertEquals(monday, SetringPreferenceActivity.getWeek(1, app));
		assertEquals("file://" + sunday.getPath(), SetringPreferenceActivity.getWeek(7, app));
		// Sunday's ring became the default at once and resolves through its media row to the title
		// sunday.wav.
		assertEquals("sunday.wav", RingtoneManager.getRingtone(app, Uri.parse(defaultRingtone())).getTitle(app));
		// A freshly built screen reads the saved choices back: a set day shows the ringtone's
		// title, an unset day the placeholder text.
		activity = Robolectric.buildActivity(SetringPreferenceActivity.class).setup().get();
		assertEquals("monday", activity.findPreference("pref_key_week1").getSummary());
		assertEquals("未设置", activity.findPreference("pref_key_week2").getSummary());
	}

	/** Taps a ringtone preference and answers the ringtone picker it opens. */
	void pick(PreferenceActivity activity, String key, String uri) {
		click(activity, key);
		// The preference must open the system ringtone picker for a result; the picked URI is then
		// fed back as if the user chose it, and the looper is idled so the app handles the result.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(uri)));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void dateScreenKeepsDateAndRingAndSetsTodaysAtOnce() throws Exception {
		// No at() call here, so the real current date in the original zone is used.
		Calendar now = Calendar.getInstance();
		prefs("pref_key_autosetring", true);
		String tone = ring("birthday.wav");
		SetringDatePreferenceActivity activity = Robolectric.buildActivity(SetringDatePreferenceActivity.class)
				.setup().get();
		assertEquals("未设置", activity.findPreference("pref_key_setringdate").getSummary());
		click(activity, "pref_key_setringdate");
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Set to today so that the ring picked next applies at once.
		dialog.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The month is kept zero-based and shown one-based.
		assertEquals(now.get(Calendar.MONTH), SetringDatePreferenceActivity.getAutoSetDate(app, 1));
		// The summary is unpadded year-month-day; for March the stored month is 2 and the summary
		// shows 3.
		String shown = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE);
		assertEquals(shown, activity.findPreference("pref_key_setringdate").getSummary());
		pick(activity, "pref_key_setring", tone);
		assertEquals(tone, SetringDatePreferenceActivity.getRingtone(app));
		// Auto-set is on and the date is today, so picking the ring also made it the default
		// ringtone.
		assertEquals(tone, defaultRingtone());
		// A rebuilt screen shows the saved date and the ring's title.
		activity = Robolectric.buildActivity(SetringDatePreferenceActivity.class).setup().get();
		assertEquals(shown, activity.findPreference("pref_key_setringdate").getSummary());
		assertEquals("birthday", activity.findPreference("pref_key_setring").getSummary());
	}

	@Test
	public void serviceSetsDatedRingOnItsDayOnce() throws Exception {
		String tone = ring("birthday.wav");
		String other = ring("other.wav");
		Calendar now = Calendar.getInstance();
		// Date fields are stored as ints with a zero-based month; type "1" selects the dated mode.
		prefs("pref_key_autosetring_type", "1", "pref_key_setring", tone, "AutoDateYear", now.get(Calendar.YEAR),
				"AutoDateMonth", now.get(Calendar.MONTH), "AutoDateDay", now.get(Calendar.DATE));
		// Creating the service on the dated day sets the ring at once.
		runService();
		assertEquals(tone, defaultRingtone());
		// The user then picks another ringtone; 61 s of looper time gives the service at least one
		// more periodic check, which must not put the dated ring back.
		RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, Uri.parse(other));
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertEquals(other, defaultRingtone());
	}

	void runService() {
		// Only onCreate runs, never onStartCommand; each call builds a new service, and earlier
		// ones are not destroyed.
		Robolectric.buildService(AutoSetRingService.class).create();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void stoppedServiceChecksNoMore() throws Exception {
		prefs("pref_key_autosetring_type", "1", "pref_key_setring", ring("birthday.wav"));
		// Created and destroyed at once, while no date is stored, so nothing is set at creation.
		Robolectric.buildService(AutoSetRingService.class).create().destroy();
		// today's date given after auto-set was switched off
		Calendar now = Calendar.getInstance();
		prefs("AutoDateYear", now.get(Calendar.YEAR), "AutoDateMonth", now.get(Calendar.MONTH), "AutoDateDay",
				now.get(Calendar.DATE));
		// 61 s of looper time would cover a periodic check, so a default still null shows that
		// destroy stopped the checks.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertNull(defaultRingtone());
	}

	@Test
	public void serviceSetsWeekdaysRingAtMidnightMondayOneToSundaySeven() throws Exception {
		prefs("pref_key_autosetring_type", "0");
		int[] days = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
				Calendar.SATURDAY, Calendar.SUNDAY };
		// Week 1 is Monday through week 7 Sunday; each round stores a new ring for that day, makes
		// now 00:00 of it and creates a new service, so the default must change every round.
		for (int week = 1; week <= 7; week++) {
			String tone = ring("week" + week + ".wav");
			prefs("pref_key_week" + week, tone);
			at(0, days[week - 1]);
			runService();
			assertEquals(tone, defaultRingtone());
		}
	}

	@Test
	public void unsetDayOrPastMidnightChangesNothing() throws Exception {
		String tone = ring("tuesday.wav");
		prefs("pref_key_autosetring_type", "0", "pref_key_week2", tone);
		// One minute past Tuesday's midnight, a newly created service leaves the ringtone alone.
		at(1, Calendar.TUESDAY);
		runService();
		assertNull(defaultRingtone());
		// At Wednesday's midnight week 3 has no ring, so nothing changes either.
		at(0, Calendar.WEDNESDAY);
		runService();
		assertNull(defaultRingtone());
	}

	@Test
	public void weekdayRingSetWhenTheCheckAfterMidnightIsLate() throws Exception {
		String tone = ring("tuesday.wav");
		prefs("pref_key_autosetring_type", "0", "pref_key_week2", tone);
		at(-1, Calendar.MONDAY); // 23:59
		runService();
		assertNull(defaultRingtone());
		at(1, Calendar.TUESDAY); // the timer drifted past minute 0
		// Unlike the new service at 00:01 in unsetDayOrPastMidnightChangesNothing, this service
		// was running before midnight, so its next check sets Tuesday's ring though minute 0 was
		// missed.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertEquals(tone, defaultRingtone());
	}

	@Test
	public void datedRingNeedsItsDayWithZeroBasedMonth() throws Exception {
		Calendar now = Calendar.getInstance();
		// The month is stored one-based here, one more than the zero-based value the app keeps, so
		// today does not match.
		prefs("pref_key_autosetring_type", "1", "pref_key_setring", ring("birthday.wav"),
				"AutoDateYear", now.get(Calendar.YEAR), "AutoDateMonth", now.get(Calendar.MONTH) + 1,
				"AutoDateDay", now.get(Calendar.DATE));
		runService();
		assertNull(defaultRingtone());
		// The month is restored and the day moved: d % 28 + 1 never equals d for 1 to 31 (5 gives
		// 6, 28 gives 1, 31 gives 4), so the stored date is always another day.
		prefs("AutoDateMonth", now.get(Calendar.MONTH), "AutoDateDay", now.get(Calendar.DATE) % 28 + 1);
		runService();
		assertNull(defaultRingtone());
	}
}
