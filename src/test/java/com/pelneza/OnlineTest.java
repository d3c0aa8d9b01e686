/*
 * Drives the app's online screens under Robolectric against a server that Host sets up and starts
 * before every test, checking what each screen loads, shows and starts. Each test builds its
 * activities directly, then waits for background loads by polling with waitFor, which also runs
 * the main looper. The static row lists that the screens keep are reset in setUp, so no test sees
 * rows that another test loaded. The helpers add a few shared steps: finding row ids, tapping a
 * row past the header, dragging with touch events, and firing the list's scroll-end listener.
 */
package com.pelneza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneza.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * The Robolectric application, used for preferences, system services, and the record of
	 * broadcasts and started activities.
	 */
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Empties every static row list and sets Base.userid to 0, so a test starts logged out and
	 * each screen has to load its rows again.
	 */
	@Before
	public void setUp() {
		Host.setUp();
		Host.startServer();
		RingSpecialActivity.listItem = new ArrayList<>();
		RingNewActivity.listItem = new ArrayList<>();
		RingRecommendActivity.listItem = new ArrayList<>();
		RingHotActivity.dayListItem = new ArrayList<>();
		RingHotActivity.weekListItem = new ArrayList<>();
		RingHotActivity.monthListItem = new ArrayList<>();
		RingHotActivity.allListItem = new ArrayList<>();
		Base.classListItem = new ArrayList<>();
		Base.userid = 0;
	}

	/**
	 * Polls for up to 15000 ms of wall-clock time. Each round runs the main looper's pending work,
	 * so posted UI updates land, then sleeps 5 ms so background threads can make progress. The
	 * loop fails with "timed out" once the deadline passes while the condition is still false.
	 */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			SystemClock.sleep(5);
		}
	}

	/**
	 * setup() takes the activity through create, start, resume and making it visible, so its views
	 * are laid out and its loads have begun.
	 */
	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * A list counts as loaded once it is visible and has an adapter. Both are checked because the
	 * view can exist before the screen sets either of them.
	 */
	static ListView loaded(Activity a) {
		ListView list = a.findViewById(R.id.ListView01);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		return list;
	}

	/** The ring ids of the rows (header and footer left out). */
	static List<String> ids(ListView list) {
		// Header and footer rows hold no Map, so the instanceof test skips them. For example, a
		// list with one header, 20 rows and a footer gives 20 ids.
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Map)
				ids.add(String.valueOf(((Map<?, ?>) list.getItemAtPosition(i)).get("ring_id")));
		return ids;
	}

	/**
	 * Turns a data-row index into an adapter position by adding the header count. With one header,
	 * row 20 becomes position 21, which is the footer when the list has 20 rows. The row's view is
	 * built from the adapter, so the row does not need to be on screen.
	 */
	static void tapRow(ListView list, int row) {
		int pos = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/**
	 * getNextStartedActivity consumes the recorded intent, so calling next twice moves on to a
	 * later start. The peek calls inside waitFor leave the intent in place for next.
	 */
	static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sends one DOWN, ten evenly spaced MOVEs 10 ms apart, then an UP at t+110. For example, going
	 * from x0=470 to x1=10, the fifth move is at x=240. The spread of points lets the pager or
	 * list treat the gesture as a drag.
	 */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10,
					y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/**
	 * Advances the main looper's clock by 600 ms, so anything the splash posts with a delay inside
	 * that window runs before the test continues.
	 */
	HelloActivity splash() {
		HelloActivity hello = start(HelloActivity.class, new Intent());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		return hello;
	}

	/**
	 * Clicks a button of the newest dialog, then runs the looper so the click's follow-up work
	 * happens before any assertion.
	 */
	void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void splashGoesOnlineAndChecksForUpdate() {
		// With the installed version as it is, the splash goes straight to the main screen.
		HelloActivity hello = splash();
		waitFor(() -> shadowOf(hello).peekNextStartedActivity() != null);
		assertEquals(RingMainActivity.class.getName(), next(hello));

		// a newer version on the server: the dialog; "later" goes on
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.pelneza").versionCode = 0;
		// The specials list is emptied again so the second splash starts from the same state as
		// the first.
		RingSpecialActivity.listItem = new ArrayList<>();
		HelloActivity hello2 = splash();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// While the update dialog is showing, the splash has not moved on.
		assertNull(shadowOf(hello2).getNextStartedActivity());
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(RingMainActivity.class.getName(), next(hello2));
		// "never" goes on, and the splash asks no more
		assertEquals(1, new UpdateManager(hello2, hello2).checkUpdate());
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(RingMainActivity.class.getName(), next(hello2));
		assertEquals(0, new UpdateManager(hello2, hello2).checkUpdate());
	}

	@Test
	public void splashFallsBackToLocalWhenServerIsDown() throws InterruptedException {
		// Port 1 on localhost is expected to refuse the connection, so the load fails.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", "http://localhost:1/").commit();
		// on 2G (Robolectric's default) no watchdog runs: the empty load itself fails
		HelloActivity hello = splash();
		waitFor(() -> shadowOf(hello).peekNextStartedActivity() != null);
		assertEquals(LocalActivity.class.getName(), next(hello));
		assertEquals("连接服务器失败，无法显示在线资源，请检查网络。", ShadowToast.getTextOfLatestToast());
		// no network: the watchdog fails at once, and the load that succeeds after opens nothing more
		Host.startServer();
		// Clearing the active network info makes the device report no network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HelloActivity hello2 = splash();
		waitFor(() -> shadowOf(hello2).peekNextStartedActivity() != null);
		assertEquals(LocalActivity.class.getName(), next(hello2));
		// Once the late load has filled the specials list, the 200 ms sleep and the looper run
		// give any follow-up start time to show up. The null check then proves that the screen
		// already opened is the only one.
		waitFor(() -> RingSpecialActivity.listItem.size() > 0);
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(hello2).getNextStartedActivity());
	}

	@Test
	public void mainTabsSwitchByTapAndSwipeAndPlayARow() {
		RingMainActivity main = start(RingMainActivity.class, new Intent());
		ViewPager pager = main.findViewById(R.id.viewPager);
		TextView hot = main.findViewById(R.id.top_menu_hot_TextView);
		hot.performClick();
		// Tapping the hot tab selects page 2 and turns its label opaque white. The swipe then
		// moves to page 3, where the class label takes the white colour and the hot label loses
		// it.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(0xffffffff, hot.getCurrentTextColor());
		// A right-to-left drag near the bottom edge moves the pager forward by one page.
		drag(pager, pager.getWidth() - 10, pager.getHeight() - 10, 10, pager.getHeight() - 10);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(0xffffffff, ((TextView) main.findViewById(R.id.top_menu_class_TextView)).getCurrentTextColor());
		assertNotEquals(0xffffffff, hot.getCurrentTextColor());
		// a swipe that starts below the specials' focus banner and drifts over it still pages
		RingSpecialActivity.focus_height = pager.getHeight() / 2;
		drag(pager, pager.getWidth() - 10, pager.getHeight() - 10, 10, 10);
		RingSpecialActivity.focus_height = 0;
		assertEquals(4, pager.getCurrentItem());
		// a row of the "new" tab plays in the main screen's player bar; its load-more footer plays nothing
		ListView newRings = loaded(main.getLocalActivityManager().getActivity("RingNewActivity"));
		// With 20 rows loaded, row 20 lands on the load-more footer. Tapping it leaves mp null,
		// meaning nothing started playing.
		tapRow(newRings, 20);
		ShadowLooper.idleMainLooper();
		assertNull(main.mp);
		tapRow(newRings, 0);
		waitFor(() -> main.audio_controller_layout.getVisibility() == View.VISIBLE);
		// Once playback starts, the player bar takes the place of the bottom menu.
		assertEquals(View.GONE, main.bottom_menu_layout.getVisibility());
		assertTrue(main.mp.isPlaying());
	}

	@Test
	public void specialsShowFocusBannersAndASpecialsRings() throws InterruptedException {
		SpecialsProbe specials = start(SpecialsProbe.class, new Intent());
		ListView list = loaded(specials);
		// The focus entries are fetched off the main thread.
		assertFalse(SpecialsProbe.fetchedOnMainThread);
		// The count includes the list's header and footer as well as its rows.
		assertEquals(6, list.getCount());
		// seven focus entries: one page for each of the five dots
		ViewPager focus = specials.findViewById(R.id.vp);
		// Seven entries still give only five banner pages. setCurrentItem(5) is then clamped to
		// the last page, index 4.
		assertEquals(5, focus.getAdapter().getCount());
		focus.setCurrentItem(5);
		assertEquals(4, focus.getCurrentItem());
		focus.setCurrentItem(0);
		// The first banner page opens the special whose id is "1".
		focus.getChildAt(0).performClick();
		assertEquals("1", shadowOf(specials).getNextStartedActivity().getStringExtra("special_id"));
		// a special's row holds no ring: no ring menu
		list.getChildAt(0).performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tapRow(list, 2);
		RingSpecialListActivity rings = start(RingSpecialListActivity.class, shadowOf(specials).getNextStartedActivity());
		assertEquals("爆笑来电", text(rings, R.id.top_title_textView));
		assertEquals(List.of("13", "14", "15", "16", "17", "18", "28"), ids(loaded(rings)));
		scrollToEndTwice(rings.list);
		// After one fling at the end, limit_start has moved by exactly one page, to 20.
		assertEquals(20, rings.limit_start);
	}

	/** The specials screen, telling on which thread it asks for its focus entries, here seven of them. */
	public static class SpecialsProbe extends RingSpecialActivity {
		/**
		 * Boxed so that it stays null until the override has run at least once.
		 */
		static Boolean fetchedOnMainThread;

		@Override
		ArrayList<HashMap<String, Object>> getJsonRingSpecialFocus() {
			// Records whether the fetch ran on the main looper's thread.
			fetchedOnMainThread = Looper.myLooper() == Looper.getMainLooper();
			ArrayList<HashMap<String, Object>> focus = super.getJsonRingSpecialFocus();
			// Copies the first two entries onto the end, turning five into seven. The subList is
			// copied first because adding to the list it is a view of while reading it would throw
			// ConcurrentModificationException. The super result needs at least two entries.
			focus.addAll(new ArrayList<>(focus.subList(0, 2)));
			return focus;
		}
	}

	@Test
	public void newRingsPullToRefreshPutsNewerRingsFirst() {
		RingNewActivity screen = start(RingNewActivity.class, new Intent());
		MyListView list = (MyListView) loaded(screen);
		// A full first page holds 20 rows.
		assertEquals(20, ids(list).size());
		// as if the two newest came after the list was loaded
		RingNewActivity.listItem.subList(0, 2).clear();
		RingNewActivity.listItemAdapter.notifyDataSetChanged();
		// A 400 px downward drag from the top of the list triggers the pull-to-refresh.
		drag(list, 100, 10, 100, 410);
		// The refresh is expected to put the two removed rows back at the top, bringing the count
		// back to 20.
		waitFor(() -> ids(list).size() == 20);
		assertEquals(List.of("35", "20", "32"), ids(list).subList(0, 3));
	}

	/** The "new" screen, telling on which thread it asks for newer rings. */
	public static class NewRingsProbe extends RingNewActivity {
		/**
		 * Boxed so that it stays null until the refresh override has run.
		 */
		static Boolean fetchedOnMainThread;

		@Override
		ArrayList<HashMap<String, Object>> getRefreshJsonRingList(String ring_id) {
			fetchedOnMainThread = Looper.myLooper() == Looper.getMainLooper();
			return super.getRefreshJsonRingList(ring_id);
		}
	}

	@Test
	public void pullToRefreshNeitherTapsNorLongPressesTheTopRow() {
		MyListView list = (MyListView) loaded(start(NewRingsProbe.class, new Intent()));
		// The header's last-updated label changes once a refresh finishes, which gives the test
		// something to wait on.
		TextView updated = list.findViewById(R.id.head_lastUpdatedTextView);
		drag(list, 100, 10, 100, 410);
		waitFor(() -> updated.getText().toString().startsWith("最近更新"));
		// An empty broadcast list shows that the drag did not count as a tap that plays a row.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertFalse(NewRingsProbe.fetchedOnMainThread);
		// a slow pull, held past the long-press time
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Ten moves from y=50 to y=410 in 40 px steps, with 100 ms of looper time before each one.
		// That holds the finger down for about a second, longer than the long-press delay.
		for (int y = 50; y <= 410; y += 40) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 410, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Neither a long-press menu nor a play broadcast came from the slow pull.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void hotRingsByDayWeekMonthAllPaged() {
		RingHotActivity screen = start(RingHotActivity.class, new Intent());
		ListView list = loaded(screen);
		// The day tab is shown first, with seven rows.
		assertEquals(List.of("12", "4", "32", "24", "28", "8", "36"), ids(list));
		int[] notified = new int[1];
		// The observer records the size of the static list at the moment the adapter is notified.
		// It must match the rows shown, which proves the list changed before the notification.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				notified[0] = RingHotActivity.listItem.size();
			}
		});
		int[] tabs = { R.id.weekTextView, R.id.monthTextView, R.id.allTextView, R.id.dayTextView, R.id.allTextView };
		// Each entry is the first id and the row count expected after tapping the matching tab.
		// For example, "25 18" means the week tab starts with ring 25 and shows 18 rows.
		String[] firsts = { "25 18", "25 20", "27 20", "12 7", "27 20" };
		for (int i = 0; i < tabs.length; i++) {
			screen.findViewById(tabs[i]).performClick();
			String first = firsts[i];
			waitFor(() -> first.equals(ids(list).get(0) + " " + ids(list).size()));
			// the list was told of the change after its rows changed
			assertEquals(ids(list).size(), notified[0]);
		}
		// back on a full page: the footer; the list's end loads the rest, a short page ends paging
		assertEquals(1, list.getFooterViewsCount());
		scrollToEnd(list);
		waitFor(() -> ids(list).size() == 36);
		assertEquals(0, list.getFooterViewsCount());
		scrollToEnd(list);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(36, ids(list).size());
	}

	/**
	 * A setSelection at the last row, followed by a 480x600 measure and layout, puts the list at
	 * its end. The idle scroll state is then sent straight to the list's scroll listener, because
	 * no real fling happens here.
	 */
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 600);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Two scroll-state changes at the list's end, as one fling gives, then the time a load takes. */
	static void scrollToEndTwice(ListView list) throws InterruptedException {
		scrollToEnd(list);
		// The second idle report must not start a second load. The 300 ms sleep and the looper run
		// let the one load that did start finish.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void categoriesAndACategorysRings() throws InterruptedException {
		RingClassActivity classes = start(RingClassActivity.class, new Intent());
		ListView list = loaded(classes);
		// The count includes the list's header and footer.
		assertEquals(6, list.getCount());
		tapRow(list, 2);
		RingClassListActivity rings = start(RingClassListActivity.class, shadowOf(classes).getNextStartedActivity());
		assertEquals("搞笑铃声", text(rings, R.id.top_title_textView));
		assertEquals(List.of("13", "14", "15", "18", "16", "17"), ids(loaded(rings)));
		// one fling at the end loads the next page once
		scrollToEndTwice(rings.list);
		// A single page step, from 0 to 20, shows that the two idle reports loaded only once.
		assertEquals(20, rings.limit_start);
		rings.findViewById(R.id.top_back_imageButton).performClick();
		assertTrue(rings.isFinishing());
	}

	@Test
	public void searchByKeywordWordAndHistory() {
		RingSearchActivity search = start(RingSearchActivity.class, new Intent());
		// Hot keywords are added to this layout once they have loaded, so the test waits for a
		// first child.
		ViewGroup flow = search.findViewById(R.id.frameLayout1);
		waitFor(() -> flow.getChildCount() > 0);
		TextView keyword = (TextView) flow.getChildAt(0);
		keyword.performClick();
		// Tapping a keyword opens the results screen with that keyword in the extra.
		assertEquals(keyword.getText().toString(), shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));
		((EditText) search.findViewById(R.id.search_editText)).setText("爱");
		search.findViewById(R.id.search_btn).performClick();
		RingSearchListActivity result = start(RingSearchListActivity.class, shadowOf(search).getNextStartedActivity());
		assertEquals(List.of("36", "1", "5"), ids(loaded(result)));
		// a new search from the result screen replaces it
		result.top_search_editText.setText("周杰伦");
		result.top_search_imageButton.performClick();
		// Searching from the results screen finishes it and starts a new results screen.
		assertTrue(result.isFinishing());
		result = start(RingSearchListActivity.class, shadowOf(result).getNextStartedActivity());
		assertEquals(List.of("3", "4"), ids(loaded(result)));
		start(RingSearchListActivity.class, new Intent().putExtra("keyword", "没有这首"));
		// A search with no matches shows a toast instead of rows.
		waitFor(() -> "没有您搜索的铃声".equals(ShadowToast.getTextOfLatestToast()));

		// history newest first; a tap searches again; clear empties it
		search = start(RingSearchActivity.class, new Intent());
		ViewGroup history = search.findViewById(R.id.searchHistoryLayout);
		ViewGroup chips = (ViewGroup) history.getChildAt(0);
		// Three searches give three history entries, newest first: the last search is at index 0
		// and the first at index 2.
		assertEquals(3, chips.getChildCount());
		assertEquals("没有这首", ((TextView) chips.getChildAt(0)).getText().toString());
		assertEquals("爱", ((TextView) chips.getChildAt(2)).getText().toString());
		chips.getChildAt(1).performClick();
		assertEquals("周杰伦", shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));
		search.findViewById(R.id.clear).performClick();
		assertEquals(0, history.getChildCount());
	}

	@Test
	public void recommendedListBroadcastsPlay() {
		ListView list = loaded(start(RingRecommendActivity.class, new Intent()));
		assertEquals(List.of("20", "9", "5", "2", "14", "33", "27"), ids(list));
		tapRow(list, 1);
		// Tapping a row sends a "play" broadcast whose "map" extra holds the row's data. Row 1
		// here is ring 9.
		Intent play = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("play 9", play.getAction() + " " + ((Map<?, ?>) play.getSerializableExtra("map")).get("ring_id"));
		// reopened over two pages loaded before: loading more goes on after them
		RingRecommendActivity.listItem = new ArrayList<>(Collections.nCopies(40, RingRecommendActivity.listItem.get(0)));
		RingRecommendActivity again = start(RingRecommendActivity.class, new Intent());
		ListView list2 = loaded(again);
		scrollToEnd(list2);
		waitFor(() -> list2.getFooterViewsCount() == 0);
		// The next load picks up from offset 40, after the 40 rows already kept, rather than from
		// 0.
		assertEquals(40, again.limit_start);
	}

	/**
	 * Opens the category with class_id 3, plays its first row and returns the screen. Tests start
	 * from this playing state.
	 */
	RingClassListActivity playingCategory() {
		RingClassListActivity screen = start(RingClassListActivity.class,
				new Intent().putExtra("class_id", 3).putExtra("class_name", "搞笑铃声"));
		tapRow(loaded(screen), 0);
		waitFor(() -> screen.audio_controller_layout.getVisibility() == View.VISIBLE);
		assertTrue(screen.mp.isPlaying());
		return screen;
	}

	@Test
	public void playerBarPlaysPausesSeeksAndCollects() {
		RingClassListActivity screen = playingCategory();
		assertEquals("老板来电话了", text(screen, R.id.audiocontroller_MediaName));
		// The play button toggles playback, pausing and then resuming.
		screen.audiocontroller_Play.performClick();
		assertFalse(screen.mp.isPlaying());
		screen.audiocontroller_Play.performClick();
		assertTrue(screen.mp.isPlaying());
		// Calls the seek bar listener directly with 500 and fromUser true. Afterwards the position
		// must be at least 500.
		screen.sbLis.onProgressChanged(screen.seekBar, 500, true);
		ShadowLooper.idleMainLooper();
		assertTrue(screen.mp.getCurrentPosition() >= 500);
		// collect: logged out, the login screen first
		View collect = screen.findViewById(R.id.audiocontroller_Collection);
		collect.performClick();
		// The login intent carries type "collection" and ring_id 13, the id of the ring that is
		// playing.
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginDialogActivity.class.getName() + " collection 13", login.getComponent().getClassName() + " "
				+ login.getStringExtra("type") + " " + login.getIntExtra("ring_id", 0));
		// With userid set to 1, the first collect succeeds. A second collect of the same ring
		// gives a different toast.
		Base.userid = 1;
		collect.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		collect.performClick();
		assertEquals("您已收藏过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowMenuAuditionDownloadShareReport() {
		RingClassListActivity screen = playingCategory();
		// Runs 100 ms of looper time so the list's row views are laid out before child 1 is read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		View options = screen.list.getChildAt(1).findViewById(R.id.row_options_button);
		String[] items = { "试听", "下载", "分享", "举报" };
		// Each round reopens the row's menu, checks the label of the item at the loop index, and
		// clicks it. In turn this auditions, downloads, shares and reports the same ring.
		for (int item = 0; item < 4; item++) {
			options.performClick();
			AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(items[item], menu.getListView().getAdapter().getItem(item).toString());
			shadowOf(menu).clickOnItem(item);
			ShadowLooper.idleMainLooper();
		}
		// row 2 is ring 14
		waitFor(() -> "快接电话".equals(text(screen, R.id.audiocontroller_MediaName)) && screen.mp.isPlaying());
		// The download service is started with the ring's file name, ending in .mp3.
		assertEquals("快接电话.mp3", shadowOf(screen).getNextStartedService().getStringExtra("name"));
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a share intent whose text contains the ring's name and its
		// /ring/14.mp3 path.
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("快接电话") && shared.contains("/ring/14.mp3"));
		assertEquals("举报铃声", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void downloadShowsProgressSavesTheFileAndOpensTheEditor() {
		RingClassListActivity screen = playingCategory();
		// This button starts DownloadService. Here the service is built and run by hand with the
		// intent that was recorded.
		screen.audiocontroller_SetRing.performClick();
		Intent intent = shadowOf(screen).getNextStartedService();
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, intent).create().get().onStartCommand(intent, 0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with id 1234 is read before the looper runs, and its content view is
		// applied to check the title shown during the download.
		android.widget.RemoteViews views = shadowOf(nm).getNotification(1234).contentView;
		ShadowLooper.idleMainLooper();
		View shown = views.apply(app, null);
		assertEquals("老板来电话了.mp3 正在下载", ((TextView) shown.findViewById(R.download_id.title)).getText().toString());
		// After the download, the editor is started from the application context, with the saved
		// file's path as its data.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent editor = shadowOf(app).getNextStartedActivity();
		assertEquals(RingdroidEditActivity.class.getName(), editor.getComponent().getClassName());
		File saved = new File(Base.strRingtoneFolder, "老板来电话了.mp3");
		assertEquals(saved.getAbsolutePath(), editor.getData().toString());
		// More than 1000 bytes on disk means the file was actually written. The null check then
		// shows the progress notification was removed.
		assertTrue(saved.length() > 1000);
		assertNull(shadowOf(nm).getNotification(1234));
	}
}
