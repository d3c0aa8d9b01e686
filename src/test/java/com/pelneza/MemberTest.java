/*
 * Exercises the member features against the local HTTP server started by Host.startServer, whose
 * data gives a known user collections, messages and a download. setUp clears Base's static login
 * state, its activity list and the saved userInfo preferences, so each test starts logged out, and
 * login() signs in through the real dialog. Helpers fill forms and return the latest toast, wait
 * for Base's list adapter, and lay lists out at a fixed size so rows exist. Results are read from
 * toasts, Base's statics, stored preferences, started intents and the server's answers through
 * Base's own query methods.
 */
package com.pelneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelneza.host.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelneza.host.Host;
import com.pelneza.server.RingServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	// the server stand-in's known user
	static final String USER = "test", PASSWORD = "123456", EMAIL = "test@pelneza.com";

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// The server must be up before any activity sends a request.
		Host.startServer();
		// Base holds the login and the open activities in static fields that survive between
		// tests, so they are reset by hand; commit writes the cleared preferences at once.
		Base.userid = 0;
		Base.username = "";
		Base.activityList.clear();
		userInfo().edit().clear().commit();
	}

	/**
	 * Where a successful login or registration saves userid and username.
	 */
	static SharedPreferences userInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		// Unlike LocalTest's start, this does not idle the looper; tests poll with waitFor
		// instead.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static Intent member(String type) {
		return new Intent(RuntimeEnvironment.getApplication(), MemberRingListActivity.class).putExtra("type", type);
	}

	/** Fills name, password (and email), clicks the button, returns the toast. */
	static String fill(Activity a, int button, String... texts) {
		// texts fill these ids in order; fewer texts leave the later fields as they were.
		int[] ids = { R.id.username_editText, R.id.password_editText, R.id.email_editText };
		for (int i = 0; i < texts.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(texts[i]);
		}
		a.findViewById(button).performClick();
		// Returns the newest toast, which is from an earlier action if this click shows none.
		return ShadowToast.getTextOfLatestToast();
	}

	static String clickLogin(LoginDialogActivity a, String name, String password) {
		return fill(a, R.id.login_button_ImageButton, name, password);
	}

	static String clickRegister(RegisterDialogActivity a, String name, String password, String email) {
		return fill(a, R.id.register_button_ImageButton, name, password, email);
	}

	static void login() {
		assertEquals("登陆成功", clickLogin(start(LoginDialogActivity.class, null), USER, PASSWORD));
	}

	static <T extends Base> T loaded(T a) throws InterruptedException {
		// The adapter is set asynchronously once the server answers. The forced layout then
		// creates row views for getChildAt.
		waitFor(() -> a.listItemAdapter != null);
		layout(a.list);
		return a;
	}

	static void layout(View list) {
		// An exact 480x800 measure and layout makes the ListView build its visible rows; without
		// it getChildAt returns null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the adapter's data, not views, so rows off screen are included.
	 */
	static ArrayList<String> titles(Base a) {
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < a.listItemAdapter.getCount(); i++) {
			titles.add(((HashMap<?, ?>) a.listItemAdapter.getItem(i)).get("list_item_title").toString());
		}
		return titles;
	}

	@Test
	public void loginReportsEachOutcomeAndSuccessIsKeptForTheNextStart() {
		LoginDialogActivity a = start(LoginDialogActivity.class, null);
		// Empty fields, illegal characters, unknown name and wrong password each leave userid at 0
		// and the dialog open.
		assertEquals("请输入用户名、密码", clickLogin(a, "", ""));
		assertEquals("发现非法字符，请修改", clickLogin(a, "te st", PASSWORD));
		assertEquals("用户名不存在", clickLogin(a, "nobody", PASSWORD));
		assertEquals("密码错误", clickLogin(a, USER, "wrong1"));
		assertEquals(0, Base.userid);
		assertFalse(a.isFinishing());
		assertEquals("登陆成功", clickLogin(a, USER, PASSWORD));
		assertTrue(a.isFinishing());
		int id = Base.userid;
		assertTrue(id > 0);
		assertEquals(id, userInfo().getInt("userid", 0));
		assertEquals(USER, userInfo().getString("username", ""));
		Base.userid = 0;
		Base.username = "";
		// Creating the start screen loads the saved userid and username back into Base.
		Robolectric.buildActivity(HelloActivity.class).create();
		assertEquals(id, Base.userid);
		assertEquals(USER, Base.username);
	}

	@Test
	public void registerChecksEachRuleThenTheServer() {
		RegisterDialogActivity a = start(RegisterDialogActivity.class, null);
		// The rule messages come before any server call. The server then rejects an existing name
		// and an existing email. Success logs the new user in like a login.
		assertEquals("发现非法字符，请修改", clickRegister(a, "new user", "123456", "new@pelneza.com"));
		assertEquals("请填写完整注册信息", clickRegister(a, "newuser", "123456", ""));
		assertEquals("用户名为2-20位字母或数字", clickRegister(a, "n", "123456", "new@pelneza.com"));
		assertEquals("密码为6-20位字母或数字", clickRegister(a, "newuser", "12345", "new@pelneza.com"));
		assertEquals("电子邮箱格式不正确", clickRegister(a, "newuser", "123456", "new.pelneza.com"));
		assertEquals("用户名已存在", clickRegister(a, USER, "123456", "new@pelneza.com"));
		assertEquals("邮箱已被注册请重新输入", clickRegister(a, "newuser", "123456", EMAIL));
		assertEquals(0, Base.userid);
		assertEquals("注册成功", clickRegister(a, "newuser", "123456", "new@pelneza.com"));
		assertTrue(a.isFinishing());
		assertTrue(Base.userid > 0);
		assertEquals(Base.userid, userInfo().getInt("userid", 0));
		assertEquals("newuser", userInfo().getString("username", ""));
	}

	@Test
	public void registerShowsOnlyTheFirstFailingRule() {
		RegisterDialogActivity a = start(RegisterDialogActivity.class, null);
		// illegal characters before empty fields, empty before lengths, name before password
		// before email
		assertEquals("发现非法字符，请修改", clickRegister(a, "", "12 3", ""));
		assertEquals("请填写完整注册信息", clickRegister(a, "n", "", "bad"));
		assertEquals("用户名为2-20位字母或数字", clickRegister(a, "n", "1", "bad"));
		assertEquals("密码为6-20位字母或数字", clickRegister(a, "newuser", "1", "bad"));
		// The email check rejects a@b and a 26-letter local part, which the earlier valid address
		// with a 3-letter one passes.
		assertEquals("电子邮箱格式不正确", clickRegister(a, "newuser", "123456", "a@b"));
		assertEquals("电子邮箱格式不正确", clickRegister(a, "newuser", "123456",
				"abcdefghijklmnopqrstuvwxyz@b.cn"));
		assertEquals(0, Base.userid);
	}

	static void row(Base a, int position) {
		// Passes the row's view, its position and the position as id, as a real tap would.
		a.list.performItemClick(a.list.getChildAt(position), position, position);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void memberCentreShowsTheFourCountsAndOpensItsLists() throws Exception {
		login();
		MemberMainActivity a = start(MemberMainActivity.class, null);
		// Counts arrive from the server asynchronously. The message count falls from 2 to 1 when
		// one message is opened, so it counts unread ones.
		waitFor(() -> text(a, R.id.message_num_textView).length() > 0 && text(a, R.id.download_num_textView).length() > 0);
		assertEquals("会员中心", text(a, R.id.top_title_textView));
		assertEquals("2个", text(a, R.id.message_num_textView));
		assertEquals("2首", text(a, R.id.collection_num_textView));
		assertEquals("0首", text(a, R.id.upload_num_textView));
		assertEquals("1首", text(a, R.id.download_num_textView));
		int[] rows = { R.id.collection_layout, R.id.upload_layout, R.id.download_layout };
		String[] types = { "collection", "upload", "download" };
		for (int i = 0; i < 3; i++) {
			a.findViewById(rows[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(MemberRingListActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(types[i], next.getStringExtra("type"));
		}
		a.findViewById(R.id.message_layout).performClick();
		assertEquals(MemberMessageListActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ringListsShowTheUsersRingsAndDeleteFromTheCollection() throws Exception {
		login();
		MemberRingListActivity downloads = loaded(start(MemberRingListActivity.class, member("download")));
		assertEquals("已下载", text(downloads, R.id.top_title_textView));
		assertEquals(Arrays.asList("稻香"), titles(downloads));
		MemberRingListActivity uploads = loaded(start(MemberRingListActivity.class, member("upload")));
		assertEquals("已上传", text(uploads, R.id.top_title_textView));
		assertEquals(0, uploads.listItemAdapter.getCount());

		// stale loads the collection before a deletes from it, so it still shows the row the
		// server no longer holds.
		MemberRingListActivity stale = loaded(start(MemberRingListActivity.class, member("collection")));
		MemberRingListActivity a = loaded(start(MemberRingListActivity.class, member("collection")));
		assertEquals("我的收藏", text(a, R.id.top_title_textView));
		assertEquals(Arrays.asList("还珠格格", "晴天"), titles(a));
		// Playing row 1 first shows the player bar; the delete is then done through row 0's menu,
		// item 4.
		row(a, 1);
		waitFor(() -> a.audio_controller_layout.getVisibility() == View.VISIBLE);
		a.openContextMenu(a.list.getChildAt(0).findViewById(R.id.row_options_button));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除", menu.getListView().getAdapter().getItem(4).toString());
		shadowOf(menu).clickOnItem(4);
		assertEquals(Arrays.asList("晴天"), titles(a));
		assertEquals(1, a.getMemberNum("collection"));
		// deleting a ring no longer collected fails and keeps the row
		stale.openContextMenu(stale.list.getChildAt(0).findViewById(R.id.row_options_button));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("还珠格格", "晴天"), titles(stale));
		// the download list has no delete
		downloads.openContextMenu(downloads.list.getChildAt(0).findViewById(R.id.row_options_button));
		assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
	}

	@Test
	public void messagesOpenMarksReadAndDeletes() throws Exception {
		login();
		MemberMessageListActivity a = loaded(start(MemberMessageListActivity.class, null));
		assertEquals("短消息", text(a, R.id.top_title_textView));
		assertEquals(Arrays.asList("欢迎加入", "好听的铃声", "上传规则"), titles(a));
		// Opening a message shows its title, sender and content. The server then reports one
		// unread and this message's status as "0".
		row(a, 1);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals("好听的铃声", text(shown, R.id.title));
		assertEquals("lily", text(shown, R.id.sender));
		assertTrue(text(shown, R.id.content).length() > 0);
		assertEquals(1, a.getMemberNum("message"));
		assertEquals("0", a.getJsonUserMessageList(0, 20).get(1).get("status").toString());
		shown.findViewById(R.id.close).performClick();
		assertFalse(shown.isShowing());

		row(a, 2);
		shown = ShadowDialog.getLatestDialog();
		assertEquals("上传规则", text(shown, R.id.title));
		// The dialog's delete closes it and removes the message from the list and from the server.
		shown.findViewById(R.id.delete).performClick();
		assertFalse(shown.isShowing());
		assertEquals(Arrays.asList("欢迎加入", "好听的铃声"), titles(a));
		assertEquals(2, a.getJsonUserMessageList(0, 20).size());
	}

	@Test
	public void logoutForgetsTheUserAndLeavesTheMemberScreens() throws Exception {
		login();
		MemberMainActivity centre = start(MemberMainActivity.class, null);
		MemberRingListActivity a = loaded(start(MemberRingListActivity.class, member("collection")));
		// Logout clears the statics and saved preferences and finishes every member screen Base
		// tracks, including the centre opened earlier.
		a.findViewById(R.id.logout_imageButton).performClick();
		assertEquals(0, Base.userid);
		assertEquals("", Base.username);
		assertFalse(userInfo().contains("userid"));
		assertTrue(a.isFinishing());
		assertTrue(centre.isFinishing());
	}

	@Test
	public void collectFromThePlayerBarLogsInFirstThenCollectsOnce() throws Exception {
		RingClassListActivity online = loaded(start(RingClassListActivity.class,
				new Intent().putExtra("class_id", 3).putExtra("class_name", "搞笑铃声")));
		// Collecting while logged out starts the login dialog. The intent it carries makes a later
		// successful login collect the playing ring and report that instead of the login text.
		row(online, 0);
		online.findViewById(R.id.audiocontroller_Collection).performClick();
		Intent login = shadowOf(online).getNextStartedActivity();
		assertEquals(LoginDialogActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("收藏成功", clickLogin(start(LoginDialogActivity.class, login), USER, PASSWORD));
		// The newly collected ring is listed first.
		assertEquals(Arrays.asList("老板来电话了", "还珠格格", "晴天"),
				titles(loaded(start(MemberRingListActivity.class, member("collection")))));
		// once only: the same ring again is reported as collected already
		assertEquals("您已收藏过了", clickLogin(start(LoginDialogActivity.class, login), USER, PASSWORD));
		assertEquals(3, online.getMemberNum("collection"));
	}

	/** The upload button of the first file's dialog. */
	static void clickUpload(FolderListActivity local) {
		// The row must be laid out, or getChildAt returns null.
		local.list.getChildAt(0).findViewById(R.id.row_options_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.list_menu_upload).performClick();
	}

	static void upload(FolderListActivity local, String title, int radio) throws Exception {
		clickUpload(local);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof FileUploadDialog);
		// The title field starts as the file name without its extension.
		assertEquals("tone", ((EditText) d.findViewById(R.id.filename)).getText().toString());
		((EditText) d.findViewById(R.id.filename)).setText(title);
		Spinner spinner = (Spinner) d.findViewById(R.id.ring_class);
		// Position 2 of the category spinner is the category whose id is 3 in the other tests.
		spinner.setSelection(2);
		assertEquals("搞笑铃声", ((HashMap<?, ?>) spinner.getSelectedItem()).get("list_item_name"));
		d.findViewById(radio).performClick();
		int toasts = ShadowToast.shownToastCount();
		// The dialog closes at once and the upload runs asynchronously, so success is awaited as a
		// toast newer than those counted before.
		d.findViewById(R.id.save).performClick();
		assertFalse(d.isShowing());
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadFromTheLocalFileDialogLogsInFirstThenSendsPublicAndPrivate() throws Exception {
		File sound = new File(tmp.newFolder("music"), "tone.mp3");
		Files.copy(Paths.get("stubs/server/data/audio/tone1.mp3"), sound.toPath());
		ContentValues v = new ContentValues();
		v.put("_data", sound.getPath());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
		FolderListActivity local = start(FolderListActivity.class, new Intent().putExtra("path", sound.getParent()));
		layout(local.list);
		clickUpload(local);
		// Uploading while logged out opens the login screen first.
		Intent next = shadowOf(local).getNextStartedActivity();
		assertEquals(LoginDialogActivity.class.getName(), next.getComponent().getClassName());
		login();
		upload(local, "公开铃声", R.id.radioGk);
		upload(local, "私有铃声", R.id.radioSy);
		// The upload list shows the newest first.
		assertEquals(Arrays.asList("私有铃声", "公开铃声"),
				titles(loaded(start(MemberRingListActivity.class, member("upload")))));
		// the private upload is listed only in the uploader's own list
		ArrayList<String> category = titles(loaded(start(RingClassListActivity.class,
				new Intent().putExtra("class_id", 3).putExtra("class_name", "搞笑铃声"))));
		assertTrue(category.contains("公开铃声"));
		assertFalse(category.contains("私有铃声"));
	}

	@Test
	public void invalidAllowsOnlyLettersDigitsAndAtDotUnderscoreDash() {
		Base base = new Base();
		// The empty string passes; only letters, digits, @, dot, underscore and dash are allowed,
		// so space, quote, CJK text and plus fail.
		assertFalse(base.invalid(""));
		assertFalse(base.invalid("Ab9@x_y-z.cn"));
		assertTrue(base.invalid("a b"));
		assertTrue(base.invalid("a'b"));
		assertTrue(base.invalid("用户"));
		assertTrue(base.invalid("a+b"));
	}

	@Test
	public void footerTapsDoNothingAndTheNextPageIsAddedOnTheMainThread() throws Exception {
		// the stand-in's data with 20 more messages for the user
		Path from = Paths.get("stubs/server/data"), data = tmp.newFolder("data").toPath();
		// Copies the server data so that appending messages leaves the shared data untouched.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, data.resolve(from.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		StringBuilder more = new StringBuilder();
		// Adds 20 messages, ids 10 to 29, as tab-separated rows for user 9.
		for (int i = 10; i < 30; i++)
			more.append(i + "\t1\tlily\t9\t0\t消息" + i + "\t内容\n");
		Files.write(data.resolve("messages.tsv"), more.toString().getBytes("UTF-8"), StandardOpenOption.APPEND);
		// Port 0 takes any free port. server_url points the app at this server instead of the one
		// setUp started.
		RingServer server = RingServer.start(0, data.toFile());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server_url", "http://localhost:" + server.getPort() + "/").commit();
		login();
		MemberMessageListActivity a = loaded(start(MemberMessageListActivity.class, null));
		// One page of 20 messages plus the load-more footer.
		assertEquals(21, a.list.getCount());
		// a tap on the load-more footer opens nothing
		a.list.performItemClick(a.loadMoreView, 20, 20);
		a.list.setSelection(20);
		layout(a.list);
		// Scroll state 0 is idle. Stopping at the end starts loading the next page on a worker.
		a.scrollListener.onScrollStateChanged(a.list, 0);
		waitFor(() -> a.listItem.size() > 20);
		// the list is laid out before the worker's notify could run
		layout(a.list);
		// 23 rows with 23 titles in the adapter: all 3 + 20 messages are loaded and the footer is
		// no longer counted, with message 10 last.
		waitFor(() -> a.list.getCount() == 23);
		assertEquals("消息10", titles(a).get(22));

		// 21 more collections, so this list also runs past one page and shows a footer.
		for (int id = 10; id < 31; id++)
			a.addMemberRingRecord("collection", id);
		MemberRingListActivity rings = loaded(start(MemberRingListActivity.class, member("collection")));
		rings.list.performItemClick(rings.loadMoreView, 20, 20);
		rings.list.setSelection(20);
		layout(rings.list);
		Dialog before = ShadowDialog.getLatestDialog();
		rings.openContextMenu(rings.loadMoreView);
		// no ring menu, so no delete, on the footer
		assertEquals(before, ShadowDialog.getLatestDialog());
		server.stop();
	}

	@Test
	public void aFailedDownloadEndsLikeAFinishedOneWithoutTheEditor() throws Exception {
		Base a = start(RingClassListActivity.class, new Intent().putExtra("class_id", 3).putExtra("class_name", "搞笑铃声"));
		// A ring the server doesn't have; downloadRing only starts DownloadService, which the test
		// builds itself.
		a.downloadRing(a.beiso + "ring/99.mp3", "无.mp3");
		Intent intent = shadowOf(a).getNextStartedService();
		DownloadService s = Robolectric.buildService(DownloadService.class, intent).create().get();
		// not restarted by the system with a null intent
		assertEquals(Service.START_NOT_STICKY, s.onStartCommand(intent, 0, 1));
		// The service stops itself when the download fails.
		waitFor(() -> shadowOf(s).isStoppedBySelf());
		assertEquals("无.mp3 下载失败", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) s.getSystemService(Service.NOTIFICATION_SERVICE);
		// No notification 1234 is left behind, and no editor is opened for the missing file.
		assertNull(shadowOf(nm).getNotification(1234));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
