/*
 * Drives the User tab and the account activities against StubServer. Accounts persist on the
 * server, so each test registers a fresh user through newUser with a nanoTime-based name. logIn
 * fills and submits UserLogin, waiting for any toast. The profile it stores goes to the
 * "vfilmUserMsg" preferences that prefs reads, and later screens take token, UserID and name from
 * there. click settles after each click; waitForToast and Ui.waitFor poll, because server replies
 * come from worker threads.
 */
package cn.com.mitano.vfilm.xh_zgwdy.client;

import static cn.com.mitano.vfilm.xh_zgwdy.client.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import cn.com.mitano.vfilm.xh_zgwdy.http.ServiceInterface;
import cn.com.mitano.vfilm.xh_zgwdy.util.IoFileTools;
import stubserver.StubServer;

/** The User tab and the account screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

	@Before
	public void startServer() {
		StubServer.start();
	}

	@Test
	public void userTabShowsTheLoginStateRefreshesTheProfileAndOpensItsRows() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.layout_bottom4);
		// Before any login the tab shows a fixed label instead of a name.
		assertEquals("未登录", text(main, R.id.tv_user_name));
		int[] rows = { R.id.btn_user_login, R.id.user_layout_history, R.id.user_layout_download, R.id.user_layout_collect,
				R.id.user_layout_setting };
		Class<?>[] screens = { UserLogin.class, History.class, DownloadActivity.class, CollectionActivity.class,
				UserSettings.class };
		// Each row click must start its matching screen; the login button is in the list because
		// it is visible while logged out.
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		String name = newUser("secret1");
		assertTrue(logIn(name, "secret1").isFinishing());
		// the nickname changes on the server; the tab reads it back at its next start
		ServiceInterface.HttpChangeUserData(prefs().getString("token", null), prefs().getString("UserID", null), name,
				"Amy", "", "", "", "", "", "", "");
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The new MainActivity fetches the profile while starting up. The test waits for it to be
		// stored before opening the tab that shows it.
		Ui.waitFor("the new nickname stored", () -> "Amy".equals(prefs().getString("UserNickname", null)));
		click(again, R.id.layout_bottom4);
		assertEquals("Amy", text(again, R.id.tv_user_name));
		assertEquals(View.GONE, again.findViewById(R.id.btn_user_login).getVisibility());
		Ui.waitFor("the avatar fetched", () -> new IoFileTools().IsFileExists("vfilm/Img/userHead/head.png"));
		click(again, R.id.user_layout);
		assertEquals(UserInfo.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anAvatarCutHalfwayIsNotKeptAndOneWithoutALengthArrives() throws Exception {
		File avatar = new File(new IoFileTools().GetSDCard() + "vfilm/Img/userHead/head.png");
		// start returns the server base URL; whole is the avatar's length as the server declares
		// it when sending it normally.
		int whole = new URL(StubServer.start() + "d/file/avator/head.png").openConnection().getContentLength();
		logIn(newUser("secret1"), "secret1");
		StubServer.sendPictures = "cut"; // every picture's line drops halfway
		try {
			Ui.waitForRows("no picture still downloading", () -> true); // an earlier test's lands in this one's card
			// Removing the userHead folder means its reappearance marks the new download starting
			// to write.
			MainActivity.RecursionDeleteFile(avatar.getParentFile());
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			Ui.waitForRows("the avatar's download", avatar.getParentFile()::exists);
			StubServer.sendPictures = "chunked"; // whole, with no length given
			click(main, R.id.layout_bottom4); // the User tab shown fetches the avatar again
			// Only a file of exactly whole bytes passes, so the chunked download must be written
			// to its end.
			Ui.waitForRows("the whole avatar", () -> avatar.length() == whole);
		} finally {
			StubServer.sendPictures = null;
		}
	}

	@Test
	public void registerChecksItsInputThenRegistersOnTheServer() {
		UserLogin login = Robolectric.setupActivity(UserLogin.class);
		click(login, R.id.tv_regist_text);
		Intent toRegist = shadowOf(login).getNextStartedActivity();
		// Each case is nickname, email, password, confirm and expected toast; none may close the
		// screen.
		String[][] checks = { { "", "a@b.cn", "secret1", "secret1", "请输入昵称" },
				{ "amy", "", "secret1", "secret1", "请输入邮箱" },
				{ "amy#", "a@b.cn", "secret1", "secret1", "不能使用特殊字符" },
				{ "abcdefghijklmnopqrstu", "a@b.cn", "secret1", "secret1", "昵称不大于20位字符" },
				{ "1amy", "a@b.cn", "secret1", "secret1", "昵称不能以数字开头" },
				{ "amy", "a@b.cn", "12345", "12345", "密码长度应该大于6字符" },
				{ "amy", "a@b.cn", "1234567890123456789012", "x", "密码长度不能大于21字符" },
				{ "amy", "a@b.cn", "secret1", "12345", "确认密码长度应该大于6字符" },
				{ "amy", "a@b.cn", "secret1", "1234567890123456789012", "确认密码长度不能大于21字符" },
				{ "amy", "a@b.cn", "secret1", "secret2", "两次输入的密码不一致,请重新输入" } };
		UserRegist regist = Robolectric.buildActivity(UserRegist.class, toRegist).setup().get();
		for (String[] check : checks) {
			register(regist, check[0], check[1], check[2], check[3]);
			// The nickname is the failure message, naming the case that failed.
			assertEquals(check[0], check[4], ShadowToast.getTextOfLatestToast());
			assertFalse(regist.isFinishing());
		}
		// Fourteen letters plus at most six digits stays within the length the 21-letter case
		// above rejects.
		String name = "abcdefghijklmn" + System.nanoTime() % 1000000; // 20 characters
		register(regist, name, "a@b.cn", "secret1", "secret1");
		waitForToast("注册成功");
		assertTrue(regist.isFinishing());
		// A second screen registering the same name must be refused by the server.
		UserRegist twice = Robolectric.buildActivity(UserRegist.class, toRegist).setup().get();
		register(twice, name, "a@b.cn", "secret1", "secret1");
		waitForToast("用户名已存在");
		click(twice, R.id.disclaimer);
		assertEquals(UserDisclaimer.class.getName(), shadowOf(twice).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logInChecksItsInputAndStoresTheProfile() {
		UserLogin login = Robolectric.setupActivity(UserLogin.class);
		click(login, R.id.btn_user_login);
		// Empty fields are caught before any request, so the toast is read at once.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_user_name, "nobody");
		click(login, R.id.btn_user_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		String name = newUser("secret1");
		assertFalse(logIn(name, "wrong1").isFinishing());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(logIn(name, "secret1").isFinishing());
		assertTrue(prefs().getBoolean("isLogin", false));
		assertEquals(name, prefs().getString("UserName", null));
		assertFalse(prefs().getString("token", "").isEmpty());
	}

	@Test
	public void forgottenPasswordChecksItsInputAndAsksTheServer() {
		UserLogin login = Robolectric.setupActivity(UserLogin.class);
		click(login, R.id.tv_forgetpwd);
		Intent toForget = shadowOf(login).getNextStartedActivity();
		ForgetPwdAct forget = Robolectric.buildActivity(ForgetPwdAct.class, toForget).setup().get();
		String name = newUser("secret1");
		// Cases run in order on one screen, each with the toasts cleared before its click. Only
		// the last case, using the email newUser registered, finishes the screen.
		String[][] cases = { { "", "", "请输入用户名" }, { name, "", "请输入邮箱" }, { name, "mail.cn", "请输入正确的邮箱地址" },
				{ name, "other@mail.cn", "用户名与邮箱不匹配" }, { name, name + "@mail.cn", "密码重置邮件已发送到您的邮箱" } };
		for (String[] c : cases) {
			type(forget, R.id.et_user_name, c[0]);
			type(forget, R.id.et_user_emails, c[1]);
			ShadowToast.reset();
			click(forget, R.id.btn_user_confirm);
			waitForToast(c[2]);
		}
		assertTrue(forget.isFinishing());
	}

	@Test
	public void userInfoShowsTheProfileAndOpensTheChangeScreens() {
		String name = newUser("secret1");
		logIn(name, "secret1");
		UserInfo info = Robolectric.setupActivity(UserInfo.class);
		assertEquals(name, text(info, R.id.tv_info_username));
		int[] rows = { R.id.rl_info_nickname, R.id.rl_info_sex, R.id.rl_info_birthday, R.id.rl_info_password };
		Class<?>[] screens = { UserChangeNickName.class, UserChangeSex.class, UserChangeBirthday.class,
				UserChangePassword.class };
		for (int i = 0; i < rows.length; i++) {
			click(info, rows[i]);
			Intent intent = shadowOf(info).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// The account is handed on as extras, taken from what login stored.
			assertEquals(prefs().getString("token", null), intent.getStringExtra("token"));
			assertEquals(prefs().getString("UserID", null), intent.getStringExtra("userid"));
			assertEquals(name, intent.getStringExtra("username"));
		}
	}

	@Test
	public void changesCheckTheirInputReachTheServerAndTheStoredProfile() {
		String name = newUser("secret1");
		logIn(name, "secret1");
		// Built to carry the same three extras UserInfo passes, so the change screens start as
		// they would from there.
		Intent account = new Intent().putExtra("token", prefs().getString("token", null))
				.putExtra("userid", prefs().getString("UserID", null)).putExtra("username", name);

		UserChangePassword password = Robolectric.buildActivity(UserChangePassword.class, account).setup().get();
		changePassword(password, "secret1", "newpass1", "newpass2");
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		changePassword(password, "wrong1", "newpass1", "newpass1");
		waitForToast("原密码错误");
		assertFalse(password.isFinishing());
		ShadowToast.reset();
		changePassword(password, "secret1", "newpass1", "newpass1");
		Ui.waitFor("the password changed", password::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Exactly one toast since the reset, so success showed no other message.
		assertEquals(1, ShadowToast.shownToastCount());

		UserChangeNickName nickname = Robolectric.buildActivity(UserChangeNickName.class, account).setup().get();
		// Both the empty name and a ten-letter one get the same length toast.
		for (String tooLong : new String[] { "", "abcdefghij" }) {
			type(nickname, R.id.et_nickname, tooLong);
			click(nickname, R.id.submit);
			assertEquals("昵称必须少于10位字符", ShadowToast.getTextOfLatestToast());
		}
		type(nickname, R.id.et_nickname, "小明");
		click(nickname, R.id.submit);
		Ui.waitFor("the nickname changed", nickname::isFinishing);
		assertEquals("小明", prefs().getString("UserNickname", null));

		UserChangeSex sex = Robolectric.buildActivity(UserChangeSex.class, account).setup().get();
		click(sex, R.id.rl_sex_female);
		Ui.waitFor("the sex changed", sex::isFinishing);
		assertEquals("女", prefs().getString("UserSex", null));

		UserChangeBirthday birthday = Robolectric.buildActivity(UserChangeBirthday.class, account).setup().get();
		((NumberPicker) birthday.findViewById(R.id.year)).setValue(1990);
		((NumberPicker) birthday.findViewById(R.id.month)).setValue(3);
		((NumberPicker) birthday.findViewById(R.id.day)).setValue(15);
		click(birthday, R.id.submit);
		Ui.waitFor("the birthday changed", birthday::isFinishing);
		// The birthday is stored with the month zero-padded.
		assertEquals("1990-03-15", prefs().getString("UserBirthday", null));

		// The last checks show the new password logs in, and the old one no longer does. The
		// profile changes survive a new login.
		assertFalse(logIn(name, "secret1").isFinishing()); // the old password no longer logs in
		assertTrue(logIn(name, "newpass1").isFinishing());
		assertEquals("小明", prefs().getString("UserNickname", null));
		assertEquals("女", prefs().getString("UserSex", null));
		assertEquals("1990-03-15", prefs().getString("UserBirthday", null));
	}

	private static String newUser(String password) {
		String name = "u" + System.nanoTime() % 1000000000L;
		assertTrue(ServiceInterface.HttpGetUserRegisterData(name, password, name + "@mail.cn", "1").contains("success"));
		return name;
	}

	/** Logs in on the login screen; it closes on success, and shows the server's message otherwise. */
	private static UserLogin logIn(String name, String password) {
		UserLogin login = Robolectric.setupActivity(UserLogin.class);
		type(login, R.id.et_user_name, name);
		type(login, R.id.et_user_password, password);
		ShadowToast.reset();
		click(login, R.id.btn_user_login);
		// Any toast counts, success or failure; callers check isFinishing or the toast text
		// themselves.
		Ui.waitFor("a toast", () -> ShadowToast.shownToastCount() > 0);
		return login;
	}

	private static void register(Activity regist, String name, String email, String password, String confirm) {
		type(regist, R.id.et_user_name, name);
		type(regist, R.id.et_user_email, email);
		type(regist, R.id.et_user_password, password);
		type(regist, R.id.et_user_confirmpassword, confirm);
		click(regist, R.id.user_regists);
	}

	private static void changePassword(Activity screen, String old, String password, String again) {
		type(screen, R.id.et_old_password, old);
		type(screen, R.id.et_new_password, password);
		type(screen, R.id.et_new2_password, again);
		click(screen, R.id.submit);
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; the name must match the preferences the app writes the profile
		// to.
		return RuntimeEnvironment.getApplication().getSharedPreferences("vfilmUserMsg", 0);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Settling right after the click runs its main-thread work, so assertions that follow see the
	 * result.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Ui.settle();
	}

	private static void waitForToast(String text) {
		Ui.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
