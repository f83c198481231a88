/*
 * Runs the account flows through their real screens against the test server: register, reset a
 * forgotten password, the account tab, feedback, settings with password change and logout, profile
 * with bank cards and head image, binding a new phone, and keeping the user across a controller
 * restart. Each step follows the intent one screen started into the next screen via openNext and
 * types into fields by id. Replies from the server come back on other threads, so results are
 * awaited with waitFor. AccountController is a single shared instance whose listeners and login
 * state carry the results from one screen to the next.
 */
package com.meldarel.supeibao.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.supeibao.AppTestBase;
import com.meldarel.supeibao.MainApplication;
import com.meldarel.supeibao.R;
import com.meldarel.supeibao.bean.User;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.controller.AuthStateChangedListener;
import com.meldarel.supeibao.net.API;
import com.meldarel.supeibao.server.StubServer;
import com.meldarel.supeibao.ui.MainActivity;
import com.meldarel.supeibao.ui.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The account jobs end to end: the screens as the app joins them, against the stand-in server.
 */
public class AccountFlowsTest extends AppTestBase {

	/** Asks for a captcha on a screen with et_phone and tv_get_code and types what the server sent. */
	void getCode(Activity activity, String phone) {
		type(activity, R.id.et_phone, phone);
		activity.findViewById(R.id.tv_get_code).performClick();
		// The code is only known once the server has recorded a request for this phone, so typing
		// waits for that.
		waitFor(() -> server.lastCode(phone) != null);
		type(activity, R.id.et_code, server.lastCode(phone));
	}

	@Test
	public void registerGoesThroughPasswordAndIdCardThenLogsTheUserIn() {
		// Records listener callbacks in order, so the test can check that the login with the phone
		// comes before the refresh with the name.
		List<String> heard = new ArrayList<>();
		AccountController.getInstance().addAuthStateChangeListener(new AuthStateChangedListener() {
			@Override
			public void onLogin(User user) {
				heard.add("login " + user.phone);
			}

			@Override
			public void onSignOut() {
			}

			@Override
			public void onUserRefresh(User user) {
				heard.add("refresh " + user.name);
			}
		});
		// The type extra puts RegisterActivity in register mode; the forgotten-password path opens
		// the same screen with a different title.
		Intent start = new Intent().putExtra("type", RegisterActivity.REGISTER_TYPE);
		RegisterActivity register = open(RegisterActivity.class, start);
		assertEquals("注册", register.getTitleView().getText().toString());
		getCode(register, "13900000009");
		// the get-code link counts 60 s down before it can be used again
		TextView getCode = register.findViewById(R.id.tv_get_code);
		assertFalse(getCode.isEnabled());
		// Idling 61 s takes the clock past the 60 s countdown, which brings back the enabled link
		// and its original label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(getCode.isEnabled());
		assertEquals("获取验证码", getCode.getText().toString());
		register.findViewById(R.id.btn_next).performClick();

		SetPasswordActivity password = openNext(register, SetPasswordActivity.class);
		// Opening the password step finishes the registration screen, so Back does not return to
		// it.
		assertTrue(register.isFinishing());
		type(password, R.id.et_password, "abc12345");
		password.findViewById(R.id.btn_next).performClick();

		IDCardActivity idCard = openNext(password, IDCardActivity.class);
		// Choosing the id-card option comes before typing the number and name.
		idCard.findViewById(R.id.rb_idcard).performClick();
		type(idCard, R.id.et_idcard, "110101199001011234");
		type(idCard, R.id.et_name, "李四");
		idCard.findViewById(R.id.btn_finish).performClick();
		// The refresh carrying the entered name is the last callback; the earlier login callback
		// carries the phone.
		waitFor(() -> heard.contains("refresh 李四"));
		assertEquals("login 13900000009", heard.get(0));
		assertTrue(idCard.isFinishing());
		assertTrue(AccountController.getInstance().isLogin());
	}

	@Test
	public void forgottenPasswordIsResetThenLoginTakesTheNewOne() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.tv_register).performClick();
		// The register link passes REGISTER_TYPE in its type extra.
		assertEquals(RegisterActivity.REGISTER_TYPE, shadowOf(login).getNextStartedActivity().getIntExtra("type", 0));
		login.findViewById(R.id.tv_forget_password).performClick();

		RegisterActivity forgot = openNext(login, RegisterActivity.class);
		assertEquals("忘记密码", forgot.getTitleView().getText().toString());
		getCode(forgot, StubServer.UNCOVERED_PHONE);
		forgot.findViewById(R.id.btn_next).performClick();

		SetPasswordActivity reset = openNext(forgot, SetPasswordActivity.class);
		assertEquals("重设密码", reset.getTitleView().getText().toString());
		type(reset, R.id.et_password, "newpass99");
		reset.findViewById(R.id.btn_next).performClick();

		LoginActivity again = openNext(reset, LoginActivity.class);
		// A successful reset opens the login screen and closes the reset screen.
		assertTrue(reset.isFinishing());
		type(again, R.id.et_phone, StubServer.UNCOVERED_PHONE);
		type(again, R.id.et_password, "newpass99");
		again.findViewById(R.id.btn_login).performClick();
		// The login screen finishes itself only after the server accepts the new password.
		waitFor(again::isFinishing);
		assertEquals(StubServer.UNCOVERED_PHONE, AccountController.getInstance().getCurrentLoginUser().phone);
	}

	@Test
	public void accountTabShowsTheLoginStateAndOpensItsPages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_account).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView label = main.findViewById(R.id.tv_register_login);
		// While logged out, the label invites the user to register or log in, and tapping it opens
		// registration.
		assertEquals("注册/登录", label.getText().toString());
		label.performClick();
		Intent register = shadowOf(main).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals(RegisterActivity.REGISTER_TYPE, register.getIntExtra("type", 0));

		main.findViewById(R.id.ll_friend).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The friend row wraps an ACTION_SEND intent in a chooser; the shared text carries the
		// app's domain.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String appName = main.getString(R.string.app_name);
		assertEquals(appName, share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(API.DOMAIN));

		main.findViewById(R.id.ll_feedback).performClick();
		assertEquals(FeedBackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.ll__setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		loginAs(StubServer.COVERED_PHONE);
		// Logging in updates the label to the user's name without reopening the tab, via the
		// controller's login listener.
		assertEquals("张三", label.getText().toString());
		main.findViewById(R.id.userIcon).performClick();
		assertEquals(PersonInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackIsSentWithTheUsersPhoneAndCloses() {
		loginAs(StubServer.COVERED_PHONE);
		FeedBackActivity feedback = open(FeedBackActivity.class, new Intent());
		// The contact field is filled in with the logged-in user's phone.
		assertEquals(StubServer.COVERED_PHONE, text(feedback, R.id.et_contact_information));
		type(feedback, R.id.et_content, "上传很方便");
		feedback.findViewById(R.id.tv_send).performClick();
		waitFor(feedback::isFinishing);
		assertTrue(ShadowToast.showedCustomToast("感谢您的反馈", R.id.tvTextToast));
	}

	@Test
	public void settingsChangeThePasswordShowAboutAndLogOut() {
		loginAs(StubServer.COVERED_PHONE);
		ActivityController<SettingActivity> settingsPage = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = settingsPage.get();
		View modifyRow = settings.findViewById(R.id.ll_modify);
		// The modify-password row is shown only while a user is logged in.
		assertEquals(View.VISIBLE, modifyRow.getVisibility());
		modifyRow.performClick();
		ModifyPassword modify = openNext(settings, ModifyPassword.class);
		// SEED_PASSWORD is the password the server holds for COVERED_PHONE before this change.
		type(modify, R.id.et_old_password, StubServer.SEED_PASSWORD);
		type(modify, R.id.et_new_password, "changed77");
		type(modify, R.id.et_new_password2, "changed77");
		modify.findViewById(R.id.btn_finish).performClick();
		waitFor(modify::isFinishing);
		assertTrue(ShadowToast.showedCustomToast("密码修改成功", R.id.tvTextToast));

		settings.findViewById(R.id.ll_our).performClick();
		OurActivity our = openNext(settings, OurActivity.class);
		// The about screen shows the app name directly followed by the version name.
		assertEquals(our.getString(R.string.app_name) + MainApplication.getVersionName(), text(our, R.id.tv_appName));
		our.findViewById(R.id.ll_user).performClick();
		NewsDetailActivity agreement = openNext(our, NewsDetailActivity.class);
		assertEquals("用户协议", agreement.getTitleView().getText().toString());
		assertEquals(API.userProtocol(), shadowOf(agreement.<android.webkit.WebView>findViewById(R.id.webView)).getLastLoadedUrl());

		settings.findViewById(R.id.btn_out).performClick();
		// Logging out ends the login, closes settings, hides the row and deletes user.dat.
		assertFalse(AccountController.getInstance().isLogin());
		assertTrue(settings.isFinishing());
		assertEquals(View.GONE, modifyRow.getVisibility());
		assertFalse(new File(MainApplication.getInstance().getFilesDir(), "user.dat").exists());
		// the old session's token no longer goes with the requests
		String[] refused = new String[1];
		// After logout the request goes without the old token, so the server refuses it with the
		// expired-login message.
		AccountController.getInstance().getUserInfo(new Listener<User>() {
			@Override
			public void onTaskSuccess(User user) {
				refused[0] = "answered for " + user.phone;
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
				refused[0] = reason;
			}
		});
		waitFor(() -> refused[0] != null);
		assertEquals("登录已过期，请重新登录", refused[0]);

		// the new password is the one the server now takes; the closed settings page no longer hears it
		settingsPage.destroy();
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.et_phone, StubServer.COVERED_PHONE);
		type(login, R.id.et_password, "changed77");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		assertEquals(View.GONE, modifyRow.getVisibility());
	}

	@Test
	public void profileShowsTheUserBankCardsAndUploadsAHeadImage() throws Exception {
		loginAs(StubServer.COVERED_PHONE);
		PersonInfoActivity info = open(PersonInfoActivity.class, new Intent());
		// The profile fields fill only once the user fetch returns.
		waitFor(() -> text(info, R.id.tv_name).length() > 0);
		assertEquals("张三", text(info, R.id.tv_name));
		assertEquals(StubServer.COVERED_PHONE, text(info, R.id.tv_phone));
		assertEquals("身份证", text(info, R.id.tv_idcard));
		assertEquals("110101199003078888", text(info, R.id.tv_number));

		info.findViewById(R.id.ll_bank).performClick();
		BankActivity bank = openNext(info, BankActivity.class);
		LinearLayout banks = bank.findViewById(R.id.ll_banks);
		// The server holds two cards for this user; the first one is the ICBC card.
		waitFor(() -> banks.getChildCount() == 2);
		assertEquals("中国工商银行", ((TextView) banks.getChildAt(0).findViewById(R.id.tv_bank_name)).getText().toString());

		// camera shot → crop → upload; for an app of target SDK 22 the platform has the media
		// scanner turn the camera's file:// output into a content URI
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		info.findViewById(R.id.iv_usericon).performClick();
		// The head image opens a popup window; its take-photo button starts the camera intent.
		shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_takePhoto).performClick();
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "peifubao_photo.jpg");
		photo.getParentFile().mkdirs();
		// The test writes a 50×50 JPEG at the path the app gives the camera; the camera result
		// then carries null data because the photo is read from that file.
		ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result hands the cropped bitmap back in the data extra.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, cropped);
		waitFor(() -> ShadowToast.showedCustomToast("添加头像成功", R.id.tvTextToast));
		// After upload, the user's headimg is a URL under API.DOMAIN.
		assertTrue(AccountController.getInstance().getCurrentLoginUser().headimg.startsWith(API.DOMAIN));
		// the listeners hear the new head image; the profile keeps all its fields
		assertEquals("身份证", text(info, R.id.tv_idcard));
	}

	@Test
	public void safePhoneCheckLeadsToBindingANewPhone() {
		loginAs(StubServer.COVERED_PHONE);
		PersonInfoActivity info = open(PersonInfoActivity.class, new Intent());
		waitFor(() -> text(info, R.id.tv_phone).length() > 0);
		info.findViewById(R.id.tv_bind).performClick();

		SafePhoneActivity safe = openNext(info, SafePhoneActivity.class);
		EditText cells = safe.findViewById(R.id.inputView);
		// The check field starts with the phone's first digit "1"; appending the digits at indices
		// 3 to 6 completes what the next step is expected to accept.
		assertEquals("1", cells.getText().toString());
		cells.append(StubServer.COVERED_PHONE.substring(3, 7));
		safe.findViewById(R.id.btn_next).performClick();

		BindPhoneActivity bind = openNext(safe, BindPhoneActivity.class);
		getCode(bind, "13900000077");
		bind.findViewById(R.id.btn_next).performClick();

		BindFinishActivity done = openNext(bind, BindFinishActivity.class);
		waitFor(() -> text(done, R.id.tv_result).equals("手机号绑定完成"));
		// The confirmation masks the middle four digits: 13900000077 is shown as 139****0077.
		assertEquals("再次登录账号：139****0077,密码不变", text(done, R.id.tv_phone));
		waitFor(() -> "13900000077".equals(AccountController.getInstance().getCurrentLoginUser().phone));
		// Both phone and good_phone end up holding the newly bound number.
		assertEquals("13900000077", AccountController.getInstance().getCurrentLoginUser().good_phone);
	}

	@Test
	public void bigImageAndAgreementScreensOpen() {
		loginAs(StubServer.COVERED_PHONE);
		// The image URL names a file the server lacks; the screen still opens and stays open.
		Intent big = new Intent().putExtra("headimg", API.DOMAIN + "files/head/none.jpg");
		BigImageActivity image = open(BigImageActivity.class, big);
		assertNotNull(image.findViewById(R.id.iv_bigimg));
		assertFalse(image.isFinishing());
		UserAgreenmentActivity agreement = open(UserAgreenmentActivity.class, new Intent());
		assertFalse(agreement.isFinishing());
	}

	@Test
	public void theUserIsKeptInUserDatAcrossARestartOfTheController() throws Exception {
		loginAs(StubServer.COVERED_PHONE);
		String token = AccountController.getInstance().getCurrentLoginUser().token;
		// The singleton field is cleared by reflection so the next getInstance builds a new
		// controller, which has to load the user from user.dat.
		Field single = AccountController.class.getDeclaredField("accountController");
		single.setAccessible(true);
		// the file is written on a background thread: read it again until it holds the refreshed user
		waitFor(() -> {
			try {
				// Each poll clears the instance again, so every check reads the file afresh until
				// the background write has stored the refreshed name.
				single.set(null, null);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
			User user = AccountController.getInstance().getCurrentLoginUser();
			return user != null && "张三".equals(user.name);
		});
		AccountController restarted = AccountController.getInstance();
		assertTrue(restarted.isLogin());
		// The token survives the restart, while the password is not stored in the file.
		assertEquals(token, restarted.getCurrentLoginUser().token);
		assertEquals(StubServer.COVERED_PHONE, restarted.getCurrentLoginUser().good_phone);
		assertNull("the password is not kept in the file", restarted.getCurrentLoginUser().password);
		// the restored token goes with the requests again: the profile loads
		PersonInfoActivity info = open(PersonInfoActivity.class, new Intent());
		waitFor(() -> text(info, R.id.tv_name).equals("张三"));
	}
}
