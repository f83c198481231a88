/*
 * Drives the account screens (register, set and modify password, ID card, safe phone, login) and
 * AccountController directly. For each screen it checks the toasts of the local checks, in the
 * order the screen tests its fields, and then the refusal the stub server sends once every local
 * check passes. Local checks are read through clickShows, which clears the toast record after each
 * one so the next check sees only its own toast. Server answers arrive asynchronously, so those
 * steps wait for the first toast or text change before asserting. Some tests log in first because
 * the modify-password and safe-phone screens read the current user from AccountController.
 */
package com.meldarel.supeibao.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldarel.supeibao.AppTestBase;
import com.meldarel.supeibao.R;
import com.android.widget.gridpasswordview.GridPasswordView;
import com.meldarel.supeibao.bean.RegisterBean;
import com.meldarel.supeibao.controller.AccountController;
import com.meldarel.supeibao.server.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The checks of the account screens, and what the server refuses.
 */
public class AccountRulesTest extends AppTestBase {

	/** Clicks the view and checks the toast it shows. */
	private static void clickShows(Activity activity, int id, String toast) {
		activity.findViewById(id).performClick();
		// Passes only if a custom toast with this text in its tvTextToast view was shown; on
		// failure the message names the expected text.
		assertTrue(toast, ShadowToast.showedCustomToast(toast, R.id.tvTextToast));
		// Without the reset, a later check could match this toast too.
		ShadowToast.reset();
	}

	@Test
	public void registerPromptsInOrderThenTheServerChecksTheCode() {
		RegisterActivity register = open(RegisterActivity.class, new Intent().putExtra("type", RegisterActivity.REGISTER_TYPE));
		// With both fields empty the phone is checked first, and a code typed on its own still
		// gets the phone prompt.
		clickShows(register, R.id.btn_next, "请输入手机号");
		type(register, R.id.et_code, "1234");
		clickShows(register, R.id.btn_next, "请输入手机号");
		type(register, R.id.et_phone, "138");
		// Three digits fail the phone format check before the code is looked at.
		clickShows(register, R.id.btn_next, "请输入正确的手机号");
		type(register, R.id.et_phone, StubServer.COVERED_PHONE);
		type(register, R.id.et_code, "");
		clickShows(register, R.id.btn_next, "请输入验证码");

		// a wrong code, then the right code for a phone already registered
		register.findViewById(R.id.tv_get_code).performClick();
		// The code request is asynchronous, so this waits until the stub server has recorded a
		// code for the phone.
		waitFor(() -> server.lastCode(StubServer.COVERED_PHONE) != null);
		String code = server.lastCode(StubServer.COVERED_PHONE);
		// Picks a code sure to differ from the one sent: 111111 if the sent code is 000000, and
		// 000000 otherwise.
		type(register, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		register.findViewById(R.id.btn_next).performClick();
		// The code is checked by the server, so the toast only appears once its answer is handled.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("验证码错误", lastToast());
		ShadowToast.reset();
		type(register, R.id.et_code, code);
		register.findViewById(R.id.btn_next).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("该手机已被注册", lastToast());
		// A refused registration starts no next screen.
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void passwordLengthsAreCheckedWhenSettingAndModifying() {
		Intent reset = new Intent().putExtra("type", RegisterActivity.PASSWORD_TYPE)
				.putExtra("phone", StubServer.UNCOVERED_PHONE).putExtra("code", "123456");
		SetPasswordActivity set = open(SetPasswordActivity.class, reset);
		// An empty password is caught before its length is checked.
		clickShows(set, R.id.btn_next, "密码不能为空");
		type(set, R.id.et_password, "12345");
		// Five characters fall below the 6-16 range.
		clickShows(set, R.id.btn_next, "请输入6-16位密码");

		loginAs(StubServer.COVERED_PHONE);
		ModifyPassword modify = open(ModifyPassword.class, new Intent());
		// Only the server checks the old password, so a wrong one passes every local check.
		type(modify, R.id.et_old_password, "wrong12");
		type(modify, R.id.et_new_password, "abcdef");
		// While the repeat field is empty the screen asks for it before comparing.
		clickShows(modify, R.id.btn_finish, "请输入密码");
		type(modify, R.id.et_new_password2, "abcde");
		// A five-character repeat fails on length before the two entries are compared; the
		// six-character one that follows fails on the match instead.
		clickShows(modify, R.id.btn_finish, "请输入6-16位密码");
		type(modify, R.id.et_new_password2, "abcdeg");
		clickShows(modify, R.id.btn_finish, "您两次输入的密码不一致");
		// all checks pass: the server refuses the wrong old password and the screen stays
		type(modify, R.id.et_new_password2, "abcdef");
		modify.findViewById(R.id.btn_finish).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("原密码错误", lastToast());
		// The screen does not finish when the server refuses.
		assertFalse(modify.isFinishing());
	}

	@Test
	public void idCardChecksNumberTypeAndNameThenTheServerChecksTheCode() {
		RegisterBean bean = new RegisterBean();
		bean.phone = "13900000005";
		bean.ptxt = "abc12345";
		bean.code = "999999";
		// The registration data reaches the screen as a serializable RegisterBean extra.
		IDCardActivity idCard = open(IDCardActivity.class, new Intent().putExtra("data", bean));
		// it opens at the top: the hidden keyboard is no change to scroll for
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, idCard.findViewById(R.id.scrollview).getScrollY());
		TextView hint = idCard.findViewById(R.id.tv_hint);
		// With nothing chosen or typed, the number is asked for first.
		clickShows(idCard, R.id.btn_finish, "请输入证件号码");
		RadioButton idcard = idCard.findViewById(R.id.rb_idcard);
		idcard.performClick();
		// A 17-digit number is refused as an ID card number.
		type(idCard, R.id.et_idcard, "11010119900101123");
		clickShows(idCard, R.id.btn_finish, "请输入正确的身份证号");
		// the types sit in several rows, and still only one is checked
		RadioButton passport = idCard.findViewById(R.id.rb_passport);
		RadioButton workNumber = idCard.findViewById(R.id.rb_work_number);
		passport.performClick();
		assertFalse(idcard.isChecked());
		// Choosing passport moves the check on to the name, which is still empty.
		clickShows(idCard, R.id.btn_finish, "请输入姓名");
		workNumber.performClick();
		assertFalse(passport.isChecked());
		assertTrue(workNumber.isChecked());
		// a work number needs no name here, but registering does
		idCard.findViewById(R.id.btn_finish).performClick();
		// This message shows in tv_hint rather than as a toast.
		assertEquals("用户名为空", hint.getText().toString());

		type(idCard, R.id.et_name, "王五");
		idCard.findViewById(R.id.btn_finish).performClick();
		// The server's answer replaces the hint text, and waiting for any change keeps the
		// assertion off the old text.
		waitFor(() -> !hint.getText().toString().equals("用户名为空"));
		// No code was requested for this phone, so the server answers by asking for one first.
		assertEquals("请先获取验证码", hint.getText().toString());
		assertFalse(idCard.isFinishing());

		// leaving by the title's back asks first; giving up goes back to the register page
		idCard.findViewById(R.id.btn_back).performClick();
		AlertDialog leave = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(leave.isShowing());
		leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the dialog's click handler and the activity start it queues.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RegisterActivity.class.getName(), shadowOf(idCard).getNextStartedActivity().getComponent().getClassName());
		assertTrue(idCard.isFinishing());
	}

	@Test
	public void safePhoneWantsTheMiddleDigitsOfThePhone() {
		loginAs(StubServer.COVERED_PHONE);
		SafePhoneActivity safe = open(SafePhoneActivity.class, new Intent());
		clickShows(safe, R.id.btn_next, "手机号不能为空");
		EditText cells = safe.findViewById(R.id.inputView);
		// Each append is one digit typed into the grid.
		cells.append("0");
		cells.append("1");
		cells.append("3");
		cells.append("9");
		// deleting takes the last digit typed, never the fixed ones
		cells.setText("");
		cells.append("8");
		assertEquals("1", cells.getText().toString());
		// The grid holds 0, 1, 3 after the delete and then 8, which gives 0138.
		assertEquals("0138", safe.<GridPasswordView>findViewById(R.id.gpv_customUi).getPassWord());
		// The digits do not match the logged-in user's phone, so no next screen starts.
		clickShows(safe, R.id.btn_next, "手机号不一致");
		assertNull(shadowOf(safe).getNextStartedActivity());

		// a stored user without a phone to compare with
		AccountController.getInstance().getCurrentLoginUser().good_phone = null;
		SafePhoneActivity bare = open(SafePhoneActivity.class, new Intent());
		bare.<EditText>findViewById(R.id.inputView).append("0");
		// Even a single digit is refused as a mismatch rather than failing on the missing phone.
		clickShows(bare, R.id.btn_next, "手机号不一致");
	}

	@Test
	public void theControllerStopsAtAnEmptyFieldWithoutARequest() {
		List<String> heard = new ArrayList<>();
		AccountController accounts = AccountController.getInstance();
		// Each call fails at once on its empty field.
		accounts.login("", StubServer.SEED_PASSWORD, recorder(heard));
		accounts.compareVerificationCode(StubServer.COVERED_PHONE, "", AccountController.CaptchaType.Register, recorder(heard));
		accounts.bindPhone("", "123456", recorder(heard));
		accounts.setPassword(StubServer.COVERED_PHONE, "", "123456", recorder(heard));
		accounts.modifyPassword("", "abcdef", recorder(heard));
		// Only reasons are recorded and no "start" appears, so no request began; the reasons come
		// in call order, one per call.
		assertEquals(Arrays.asList("电话为空", "验证码为空", "手机号为空", "加密密码为空", "旧密码错误"), heard);
	}

	@Test
	public void answersAfterASignOutOrForNoListenerAreTakenQuietly() {
		loginAs(StubServer.COVERED_PHONE);
		AccountController accounts = AccountController.getInstance();
		// A null listener: the answer to this request has to be handled without one.
		accounts.getVerificationCode("13900000066", 1, AccountController.CaptchaType.Bind, null);
		waitFor(() -> server.lastCode("13900000066") != null);
		List<String> heard = new ArrayList<>();
		// The bind request is sent while logged in, and its answer is handled only after out().
		accounts.bindPhone("13900000066", server.lastCode("13900000066"), recorder(heard));
		accounts.out();
		// Two entries means both the start and the answer have arrived.
		waitFor(() -> heard.size() > 1);
		// The listener still hears success, and that answer does not bring the signed-out user
		// back.
		assertEquals(Arrays.asList("start", "ok"), heard);
		assertNull(accounts.getCurrentLoginUser());
	}

	/** Notes each start, success and failure reason. */
	private static <T> Listener<T> recorder(List<String> heard) {
		// Each callback appends one entry, so the list keeps the order of calls: "start", "ok" or
		// the failure reason.
		return new Listener<T>() {
			@Override
			public void onTaskStart() {
				heard.add("start");
			}

			@Override
			public void onTaskSuccess(T result) {
				heard.add("ok");
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
				heard.add(reason);
			}
		};
	}

	@Test
	public void loginChecksItsFieldsAndTheServerRefusesAWrongPassword() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		// Ten digits fail the phone format check.
		type(login, R.id.et_phone, "1380013800");
		type(login, R.id.et_password, StubServer.SEED_PASSWORD);
		clickShows(login, R.id.btn_login, "请输入正确的手机号");
		type(login, R.id.et_phone, StubServer.COVERED_PHONE);
		type(login, R.id.et_password, "12345");
		clickShows(login, R.id.btn_login, "请输入6-16位密码");
		// Seven characters pass the local length check, so the request goes to the server.
		type(login, R.id.et_password, "1234567");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("账号或密码错误", lastToast());
		assertFalse(login.isFinishing());
		// A refused login leaves no user logged in.
		assertFalse(AccountController.getInstance().isLogin());
	}
}
