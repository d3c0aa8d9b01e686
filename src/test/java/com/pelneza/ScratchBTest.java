package com.pelneza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.pelneza.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

// throwaway check of area B's calls (to be deleted)
@RunWith(RobolectricTestRunner.class)
public class ScratchBTest {
	Base b;

	@Before
	public void setUp() {
		Host.setUp();
		Host.startServer();
		Base.userid = 0;
		b = Robolectric.buildActivity(Base.class).create().get();
	}

	String ids(ArrayList<HashMap<String, Object>> l) {
		StringBuilder sb = new StringBuilder();
		for (HashMap<String, Object> m : l) sb.append(m.get("ring_id")).append(' ');
		return sb.toString().trim();
	}

	void waitToast() {
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try { Thread.sleep(20); } catch (InterruptedException e) {}
		}
	}

	@Test
	public void fresh() {
		assertEquals(4, b.register("neu", "123456", "neu@b.cn"));
		assertEquals(4, b.getJsonRingSpecial().size() - 2);
	}

	@Test
	public void all() throws Exception {
		System.out.println("beiso " + b.beiso);
		assertEquals(1, b.login("test", "123456"));
		assertEquals(-2, b.login("test", "x"));
		assertEquals(-1, b.login("nobody", "x"));
		assertEquals(0, b.login("", "x"));
		assertEquals(-1, b.register("test", "123456", "a@b.cn"));
		assertEquals(-2, b.register("neu", "123456", "test@pelneza.com"));
		assertEquals(4, b.register("neu", "123456", "neu@b.cn"));
		Base.userid = 1;
		assertEquals(2, b.getMemberNum("message"));
		assertEquals(2, b.getMemberNum("collection"));
		assertEquals(1, b.getMemberNum("download"));
		assertEquals(0, b.getMemberNum("upload"));
		assertEquals(0, b.addMemberRingRecord("collection", 3));
		assertEquals(1, b.addMemberRingRecord("collection", 5));
		assertEquals("5 9 3", ids(b.getJsonUserRingList("collection", 0, 20)));
		assertEquals(1, b.delCollectionRing(5));
		assertEquals(0, b.delCollectionRing(5));
		ArrayList<HashMap<String, Object>> nl = b.getJsonRingList("new", 0, 20);
		assertEquals(20, nl.size());
		System.out.println(nl.get(0));
		assertEquals(16, b.getJsonRingList("new", 20, 20).size());
		assertEquals(0, b.getJsonRingList("new", 40, 20).size());
		assertEquals("12 4 32 24 28 8 36", ids(b.getJsonRingList("dayhot", 0, 20)));
		assertEquals("20 9 5 2 14 33 27", ids(b.getJsonRingList("recommend", 0, 20)));
		assertEquals("35 20 32", ids(b.getRefreshJsonRingList((String) nl.get(3).get("ring_id"))));
		ArrayList<HashMap<String, Object>> cl = b.getJsonRingClassList();
		System.out.println(cl);
		assertEquals("13 14 15 18 16 17", ids(b.getJsonClassRingList(3, 0, 20)));
		ArrayList<HashMap<String, Object>> sp = b.getJsonRingSpecial();
		assertEquals(6, sp.size());
		assertNotNull(sp.get(0).get("thumb"));
		System.out.println(sp.get(0));
		ArrayList<HashMap<String, Object>> fo = b.getJsonRingSpecialFocus();
		assertEquals(5, fo.size());
		assertNotNull(fo.get(0).get("mbbanner"));
		assertEquals("1 2 3 4 5 6 32", ids(b.getJsonSpecialRingList("1", 0, 20)));
		assertEquals(8, b.getJsonSearchKeyword().length);
		assertEquals("3 4", ids(b.getJsonSearchRingList("周杰伦", 0, 20)));
		ArrayList<HashMap<String, Object>> ml = b.getJsonUserMessageList(0, 20);
		System.out.println(ml);
		assertEquals(3, ml.size());
		b.readMessage("1");
		assertEquals(1, b.getMemberNum("message"));
		b.deleteMessage("2");
		assertEquals(0, b.getMemberNum("message"));
		assertEquals(2, b.getJsonUserMessageList(0, 20).size());
		// upload private
		File f = new File(b.getCacheDir(), "up.amr");
		FileOutputStream o = new FileOutputStream(f);
		o.write(java.nio.file.Files.readAllBytes(new File("stubs/server/data/audio/tone5.amr").toPath()));
		o.close();
		ShadowToast.reset();
		b.uploadFile(f.getPath(), "我的私有", "amr", 3, 580);
		waitToast();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals("37", ids(b.getJsonUserRingList("upload", 0, 20)));
		assertEquals(1, b.getMemberNum("upload"));
		assertEquals(0, b.getJsonSearchRingList("私有", 0, 20).size());
		assertEquals(36, b.getJsonRingList("new", 0, 40).size());
		ShadowToast.reset();
		b.uploadFile(f.getPath(), "我的公开", "amr", 3, 477);
		waitToast();
		assertEquals("38", ids(b.getJsonSearchRingList("公开", 0, 20)));
		// report
		ShadowToast.reset();
		b.addReport(3);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.reportEditText)).setText("侵权");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast();
		assertEquals("举报成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// download
		b.downloadRing(b.beiso + "ring/4.wav", "稻香.wav");
		Intent i = shadowOf(b).getNextStartedService();
		System.out.println(i.getStringExtra("path") + " " + i.getStringExtra("name"));
		// server down
		b.beiso = "http://localhost:1/";
		assertEquals(0, b.login("test", "123456"));
		assertEquals(0, b.getJsonRingSpecial().size());
		assertEquals(0, b.getJsonSearchKeyword().length);
		assertEquals(0, b.getMemberNum("message"));
	}
}
