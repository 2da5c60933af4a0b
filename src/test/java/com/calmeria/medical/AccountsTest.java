/*
 * Drives the account flows through the real screens against the lab server that each test starts.
 * The flows are the update offer at login, login and registration with their local checks and
 * server answers, asking a question with a gallery, camera or content-only picture, the user
 * center's rows, and the lists of one's own questions and messages. GlobalInfo carries the login
 * between screens, so logIn must run before any screen that needs a logged-in user. Server rows
 * are read and changed through labTable, and the requests sent are checked through labRequests.
 */
package com.calmeria.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.calmeria.medical.scene.question.Question_Activity;
import com.calmeria.medical.scene.usercenter.Login_Activity;
import com.calmeria.medical.scene.usercenter.MyMessageDetail_Activity;
import com.calmeria.medical.scene.usercenter.MyMessage_Activity;
import com.calmeria.medical.scene.usercenter.MyQuestion_Activity;
import com.calmeria.medical.scene.usercenter.QuestionDetailNo_Activity;
import com.calmeria.medical.scene.usercenter.QuestionDetail_Activity;
import com.calmeria.medical.scene.usercenter.Regist_Activity;
import com.calmeria.medical.scene.usercenter.ReportRequire_Activity;
import com.calmeria.medical.scene.usercenter.UserCenter_Activity;
import com.calmeria.medical.utils.GlobalInfo;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppTestBase {

	@Before
	public void server() throws Exception {
		startLabServer();
	}

	/**
	 * The id must name an EditText, or the cast fails.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Logs in through the login screen and returns the screen it opens next. */
	private static Intent logIn(String name, String password) {
		// waitFor inside nextStarted idles the main looper until the server's reply has led the
		// screen to start another one. That intent is what the caller checks.
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		type(login, R.id.username_edit, name);
		type(login, R.id.password_edit, password);
		login.findViewById(R.id.login_bt).performClick();
		return nextStarted(login);
	}

	/** Chooses the gallery (0) or the camera (1) on the ask screen, hands back the result, and returns the preview. */
	private static Drawable pick(Question_Activity ask, int source, Intent result) {
		// Clearing the preview first means a non-null background afterwards can only come from
		// this pick.
		ask.findViewById(R.id.pic_img).setBackground(null);
		ask.findViewById(R.id.upload_bt).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		// The result is returned with the very intent the screen started, so the screen gets back
		// the request code it used.
		shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		return ask.findViewById(R.id.pic_img).getBackground();
	}

	/**
	 * Dialogs are reset first, so a null latest dialog after the click shows that no loading
	 * dialog opened and the input was refused before any request.
	 */
	private static void assertRefusedLocally(Activity screen, int button, String toast) {
		ShadowDialog.reset();
		screen.findViewById(button).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loginOffersTheUpdateButTheUnsignedDownloadIsRefused() {
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		// The update offer follows a server reply after setup, so the main looper is idled until
		// the dialog exists.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(update).getTitle().toString());
		assertTrue(shadowOf(update).getMessage().toString().contains("Code:6"));
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the positive button the download runs under pBar. Once pBar is closed, no file may
		// have been saved and no activity started.
		File apk = new File(Environment.getExternalStorageDirectory(), "iwon.apk");
		waitFor(() -> login.pBar != null && !login.pBar.isShowing());
		assertFalse(apk.exists());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginChecksItsInputAndTheServersAnswer() throws Exception {
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		// The refusals are checked in the order the screen validates: empty name, then a space in
		// the name, then an empty password. Each later check is reached only once the earlier
		// input is fixed.
		type(login, R.id.username_edit, "");
		assertRefusedLocally(login, R.id.login_bt, "请输入用户名");
		type(login, R.id.username_edit, "pa tient");
		assertRefusedLocally(login, R.id.login_bt, "用户名中不能包含空格，请检查后重新输入");
		type(login, R.id.username_edit, "patient");
		assertRefusedLocally(login, R.id.login_bt, "请输入密码");
		type(login, R.id.password_edit, "wrong");
		login.findViewById(R.id.login_bt).performClick();
		// A wrong password does reach the server, whose refusal comes back as a toast and leaves
		// GlobalInfo.isLogin false.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(GlobalInfo.isLogin);

		Intent next = logIn("patient", "pat123");
		assertEquals(UserCenter_Activity.class.getName(), next.getComponent().getClassName());
		assertTrue(GlobalInfo.isLogin);
		// The id, type and signature come from the server's row for patient. Type "0" is the value
		// that the user center refuses report queries for, as
		// theUserCenterShowsTheNameAndOpensItsRows shows.
		assertEquals("2", GlobalInfo.uid);
		assertEquals("patient", GlobalInfo.username);
		assertEquals("0", GlobalInfo.type);
		assertFalse(GlobalInfo.signature.isEmpty());
		// Only the name is kept in the userinfo preferences, never the password. A new login
		// screen fills its name field from them.
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		assertEquals("patient", saved.getString("username", ""));
		assertFalse(saved.contains("password"));
		Login_Activity again = Robolectric.buildActivity(Login_Activity.class).setup().get();
		assertEquals("patient", text(again, R.id.username_edit));

		// The password travels encoded in the body of an HTTPS POST, never in an address.
		assertTrue(labRequests().contains("https POST /appdatasource.php?mod=userlogin"));
		assertTrue(labRequests().stream().noneMatch(request -> request.contains("password")));
		// This password holds &, + and #. In a form body left unencoded, & would split the field,
		// + would turn into a space and # would stay as it is.
		Map<String, String> nurse = new HashMap<>(Map.of("uid", "9", "username", "nurse", "password", "n&rse+1#", "email", "", "type", "0"));
		labTable("users").add(nurse);
		// The row is removed in finally because the server lasts for the whole run, so later tests
		// would otherwise see the extra user.
		try {
			assertEquals(UserCenter_Activity.class.getName(), logIn("nurse", "n&rse+1#").getComponent().getClassName());
		} finally {
			labTable("users").remove(nurse);
		}
	}

	@Test
	public void registerChecksItsInputAndLogsTheNewUserIn() throws Exception {
		Regist_Activity regist = Robolectric.buildActivity(Regist_Activity.class).setup().get();
		// As at login, each local refusal is checked in order: empty name, space in name, password
		// mismatch, empty email, then bad email format.
		assertRefusedLocally(regist, R.id.regist_bt, "请输入用户名");
		type(regist, R.id.username_edit, "new user");
		assertRefusedLocally(regist, R.id.regist_bt, "用户名中不能包含空格，请检查后重新输入");
		type(regist, R.id.username_edit, "patient");
		type(regist, R.id.password_edit, "abc123");
		type(regist, R.id.repassword_edit, "abc124");
		assertRefusedLocally(regist, R.id.regist_bt, "两次密码不一致，请重新输入");
		type(regist, R.id.repassword_edit, "abc123");
		assertRefusedLocally(regist, R.id.regist_bt, "请输入邮箱地址");
		type(regist, R.id.email_edit, "not-an-address");
		assertRefusedLocally(regist, R.id.regist_bt, "请输入正确的邮箱格式");
		type(regist, R.id.email_edit, "new+lab@mail.example");
		regist.findViewById(R.id.regist_bt).performClick();
		// The name patient already exists on the server, which answers with a toast instead of a
		// new screen.
		waitFor(() -> "用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));

		type(regist, R.id.username_edit, "newpatient");
		// The new password again holds form-special characters, and the stored row must match it
		// exactly.
		type(regist, R.id.password_edit, "a&b+c#1");
		type(regist, R.id.repassword_edit, "a&b+c#1");
		regist.findViewById(R.id.regist_bt).performClick();
		assertEquals(UserCenter_Activity.class.getName(), nextStarted(regist).getComponent().getClassName());
		assertTrue(GlobalInfo.isLogin);
		assertEquals("newpatient", GlobalInfo.username);
		Map<String, String> added = labTable("users").stream().filter(u -> u.get("username").equals("newpatient")).findFirst().get();
		assertEquals("a&b+c#1", added.get("password"));
		// The + in the email checks the body's encoding too, since a bare + would arrive as a
		// space.
		assertEquals("new+lab@mail.example", added.get("email"));
		assertTrue(labRequests().contains("https POST /appdatasource.php?mod=userreg"));
	}

	/** The gallery's part: a picture file behind a content uri, as the host would hand it in. */
	public static class Gallery extends ContentProvider {
		/**
		 * The test sets this to the picture's path. null makes query return no cursor.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers any query with one DATA column holding path, so the screen can resolve the
		 * content uri to a file.
		 */
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			if (path == null) {
				return null; // a documents provider: the picture only as content
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		/**
		 * Every uri is reported as PNG, which is the only kind of file these tests use.
		 */
		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void askingNeedsALoginThenSendsTheQuestionWithItsPicture() throws Exception {
		// Logged out, the ask screen starts the login screen and finishes itself. After that
		// redirect, a login opens the ask screen rather than the user center.
		Question_Activity loggedOut = Robolectric.buildActivity(Question_Activity.class).setup().get();
		assertEquals(Login_Activity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
		assertTrue(loggedOut.isFinishing());
		assertEquals(Question_Activity.class.getName(), logIn("patient", "pat123").getComponent().getClassName());

		Question_Activity ask = Robolectric.buildActivity(Question_Activity.class).setup().get();
		// Title and content are checked in that order. The content holds & so that the form body
		// must keep it.
		assertRefusedLocally(ask, R.id.confirm_bt, "标题输入不正确，请重新输入");
		type(ask, R.id.question, "尿酸偏高需要复查吗");
		assertRefusedLocally(ask, R.id.confirm_bt, "内容输入不正确，请重新输入");
		type(ask, R.id.et_liuyan, "尿酸480umol/L & 肌酐正常");

		File picture = File.createTempFile("picture", ".png");
		// The app's icon is copied to a temp file so the upload has real PNG bytes. The relative
		// path needs the module directory as the working directory.
		Files.copy(new File("src/main/res/drawable/ico.png").toPath(), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		// First source: a gallery uri whose query yields a file path.
		assertNotNull(pick(ask, 0, new Intent().setData(Uri.parse("content://gallery/1"))));
		ask.findViewById(R.id.pic_img).setBackground(null);
		ask.findViewById(R.id.upload_bt).performClick();
		// Second source: the camera. Its intent is checked to be an image capture, and it answers
		// with a file uri in the result data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(ask).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(ask).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertNotNull(ask.findViewById(R.id.pic_img).getBackground());
		// Third source: with path null the provider gives no cursor, so the preview has to come
		// from the input stream registered for that uri.
		Gallery.path = null;
		shadowOf(ask.getContentResolver()).registerInputStream(Uri.parse("content://gallery/2"), new FileInputStream(picture));
		assertNotNull(pick(ask, 0, new Intent().setData(Uri.parse("content://gallery/2"))));

		// The last picked picture is the one that is sent. The server row holds its bytes as
		// Base64 with no line breaks, and the content keeps its & unchanged.
		ask.findViewById(R.id.confirm_bt).performClick();
		waitFor(() -> "问题提交成功，请至用户中心关注当前问题的回复".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> sent = labTable("questions").stream().filter(q -> q.get("title").equals("尿酸偏高需要复查吗")).findFirst().get();
		assertEquals("尿酸480umol/L & 肌酐正常", sent.get("content"));
		assertEquals(Base64.encodeToString(Files.readAllBytes(picture.toPath()), Base64.NO_WRAP), sent.get("pic"));

		MyQuestion_Activity mine = Robolectric.buildActivity(MyQuestion_Activity.class).setup().get();
		ExpandableListView groups = mine.findViewById(R.id.expandablelist);
		waitFor(() -> groups.getExpandableListAdapter() != null);
		// The new question has no answer yet, so it is expected as the last child of group 0,
		// after the unanswered questions already on the server.
		int open = groups.getExpandableListAdapter().getChildrenCount(0);
		assertEquals("尿酸偏高需要复查吗", groups.getExpandableListAdapter().getChild(0, open - 1));
	}

	@Test
	public void aCameraThumbnailIsPreviewedAndSent() throws Exception {
		logIn("patient", "pat123");
		Question_Activity ask = Robolectric.buildActivity(Question_Activity.class).setup().get();
		// The camera can return only a thumbnail Bitmap in the "data" extra. A 16x12 one must
		// still give a preview and a non-empty pic on the server.
		assertNotNull(pick(ask, 1, new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888))));
		type(ask, R.id.question, "血常规白细胞偏低");
		type(ask, R.id.et_liuyan, "白细胞3.2");
		ask.findViewById(R.id.confirm_bt).performClick();
		waitFor(() -> "问题提交成功，请至用户中心关注当前问题的回复".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(labTable("questions").stream().filter(q -> q.get("title").equals("血常规白细胞偏低")).findFirst().get().get("pic").isEmpty());
	}

	@Test
	public void theUserCenterShowsTheNameAndOpensItsRows() {
		logIn("patient", "pat123");
		UserCenter_Activity center = Robolectric.buildActivity(UserCenter_Activity.class).setup().get();
		assertEquals("patient", text(center, R.id.username_text));
		ListView rows = center.findViewById(R.id.list);
		// Row 0 opens the questions and row 4 the messages. Row 2 is refused with a toast for type
		// "0", and no screen starts.
		shadowOf(rows).performItemClick(0);
		assertEquals(MyQuestion_Activity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		shadowOf(rows).performItemClick(4);
		assertEquals(MyMessage_Activity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		shadowOf(rows).performItemClick(2);
		assertEquals("当前账号不是医院账号，不能进行报告单的查询操作。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(center).getNextStartedActivity());
		// Setting the type directly, without a new login, lets the same row open the report query
		// screen.
		GlobalInfo.type = "1";
		shadowOf(rows).performItemClick(2);
		assertEquals(ReportRequire_Activity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myQuestionsOpenAnsweredAndOpenOnes() {
		logIn("patient", "pat123");
		MyQuestion_Activity mine = Robolectric.buildActivity(MyQuestion_Activity.class).setup().get();
		// A reply that is no JSON closes the loading dialog as well.
		Dialog loading = ShadowDialog.getLatestDialog();
		// A non-JSON reply fed in by hand must close the loading dialog the screen opened. The
		// real reply still fills the list afterwards.
		mine.getResponseResult("<html>");
		assertFalse(loading.isShowing());
		ExpandableListView groups = mine.findViewById(R.id.expandablelist);
		waitFor(() -> groups.getExpandableListAdapter() != null);
		// Group 0 holds unanswered questions and group 1 answered ones, which is why they open
		// different detail screens below.
		assertEquals("甲胎蛋白升高一定是肝癌吗", groups.getExpandableListAdapter().getChild(0, 0));
		assertEquals("空腹血糖偏高怎么办", groups.getExpandableListAdapter().getChild(1, 0));

		groups.expandGroup(1);
		// populateItems creates views for the expanded children so that performItemClick can reach
		// them at their flat position.
		shadowOf(groups).populateItems();
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		// For an answered question, content_text shows the answer rather than the question.
		QuestionDetail_Activity detail = openNext(mine, QuestionDetail_Activity.class);
		assertEquals("空腹血糖偏高怎么办", text(detail, R.id.title_text));
		assertEquals("建议复查空腹血糖并加做糖化血红蛋白，必要时做糖耐量试验。", text(detail, R.id.content_text));

		groups.expandGroup(0);
		shadowOf(groups).populateItems();
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		// For an unanswered question, content_text shows the question's own text.
		QuestionDetailNo_Activity question = openNext(mine, QuestionDetailNo_Activity.class);
		assertEquals("甲胎蛋白升高一定是肝癌吗", text(question, R.id.title_text));
		assertEquals("甲胎蛋白25ng/ml，是不是肝癌？", text(question, R.id.content_text));
	}

	@Test
	public void myMessagesListAndOpen() {
		logIn("patient", "pat123");
		MyMessage_Activity messages = Robolectric.buildActivity(MyMessage_Activity.class).setup().get();
		ListView list = messages.findViewById(R.id.list);
		// The wait lasts until both of the server's messages are listed. Row 1 is the second
		// message, whose title, time and content follow.
		waitFor(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).performItemClick(1);
		MyMessageDetail_Activity detail = openNext(messages, MyMessageDetail_Activity.class);
		assertEquals("检验报告已出", text(detail, R.id.title_text));
		assertEquals("2026-03-03", text(detail, R.id.time_text));
		assertEquals("您3月1日的检验报告已出，请到个人中心查询。", text(detail, R.id.content_text));
	}
}
