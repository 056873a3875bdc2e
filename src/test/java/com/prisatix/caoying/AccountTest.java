/*
 * Drives the account screens end to end under Robolectric against the AppServer that AppTestBase
 * starts. Each test builds activities with launch, fills fields with type, taps with click, and
 * then checks toasts, App.userInfo, App.setting or the server's own replies read back through
 * post. Replies that arrive later are waited for with await, which runs the main looper until a
 * condition holds. Picture flows are played by hand: the test takes the intent started for result,
 * writes a small JPEG where it points and delivers RESULT_OK back, first for the pick or camera,
 * then for the crop.
 */
package com.prisatix.caoying;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.activity.mine.setting.AboutActivity;
import com.prisatix.caoying.activity.mine.setting.AccountSetActivity;
import com.prisatix.caoying.activity.mine.setting.FeedBackActivity;
import com.prisatix.caoying.activity.my.FindPasswordActivity;
import com.prisatix.caoying.activity.my.LoginActivity;
import com.prisatix.caoying.activity.my.RegisterActivity;
import com.prisatix.caoying.activity.my.ResetPswdActivity;
import com.prisatix.caoying.activity.my.SettingActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.LoginInfo;
import com.prisatix.caoying.bean.UserDetailInfo;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Sign in, register, find and reset the password, settings, account, about, feedback. */
public class AccountTest extends AppTestBase {

	/**
	 * Sets the text of the EditText with that id directly, with no key events; a view of another
	 * type throws ClassCastException.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Opens a new LoginActivity, fills both fields and taps login. The click idles the main looper
	 * once, so local form checks have already toasted on return, but a server reply may still be
	 * pending and needs await.
	 */
	private static LoginActivity login(String account, String pswd) {
		LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
		type(login, R.id.ac_login_et_acount, account);
		type(login, R.id.ac_login_et_password, pswd);
		click(login.findViewById(R.id.ac_login_btn_login));
		return login;
	}

	@Test
	public void signInChecksTheFormStoresTheUserAndShowsTheServersRefusal() {
		// The account is created on the server with the password secret1 that register always
		// uses, so only the last attempt below matches.
		String uid = register("me@example.com", "me");
		// An empty account is refused before any request is sent, so its toast is read right away
		// without await.
		login("", "x");
		assertEquals("请输入账号!", ShadowToast.getTextOfLatestToast());
		login("not-an-email", "secret1");
		assertEquals("请输入正确的邮箱!", ShadowToast.getTextOfLatestToast());
		// A wrong password does reach the server, so its refusal toast arrives later and is waited
		// for; the user must stay signed out.
		login("me@example.com", "wrong");
		await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(App.userInfo.isExist());

		LoginActivity ok = login("me@example.com", "secret1");
		// Success finishes the login screen; the uid is then held both in memory and stored under
		// useruid.
		await(ok::isFinishing);
		assertEquals(uid, App.userInfo.getUid());
		assertEquals(uid, App.setting.readSetting("useruid", ""));
	}

	/**
	 * Writes a 16 by 16 bitmap as JPEG at quality 90, creating the parent folders first, so the
	 * app finds a decodable image at the path it asked for.
	 */
	private static void writePicture(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Answers the gallery pick and the crop that follows, as those apps would. */
	private static void pickAndCrop(Activity a) throws Exception {
		// Order matters: the crop intent only exists after the pick result is delivered, so each
		// getNextStartedActivityForResult call takes the intent started next in sequence.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		File picked = new File(a.getCacheDir(), "pick.jpg");
		writePicture(picked);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		// The crop is expected to write to the file the app named in EXTRA_OUTPUT, so the picture
		// is written there before RESULT_OK goes back with an empty intent.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(out.getPath()));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void registerInTwoStepsThenLoginOpensMain() throws Exception {
		// Step one is checked locally: a five-character password is refused with a toast and no
		// second step opens.
		RegisterActivity reg = launch(RegisterActivity.class, intent(RegisterActivity.class));
		type(reg, R.id.ac_register_et_account, "typo@example.com");
		type(reg, R.id.ac_register_et_password_len, "12345");
		click(reg.findViewById(R.id.ac_register_btn));
		assertEquals("密码长度不能少于6位!", ShadowToast.getTextOfLatestToast());
		// Six characters pass, and the second step appears as a dialog holding the nick field, the
		// avatar and the submit button.
		type(reg, R.id.ac_register_et_password_len, "123456");
		click(reg.findViewById(R.id.ac_register_btn));
		AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
		// Back from the second step to mend the account: the corrected one is registered.
		click(second.findViewById(R.id.title_bar_btn_left));
		// Retyping the account and tapping the button again goes forward once more; the test keeps
		// using the dialog held in second.
		type(reg, R.id.ac_register_et_account, "new@example.com");
		click(reg.findViewById(R.id.ac_register_btn));
		((EditText) second.findViewById(R.id.edit1)).setText("newbie");
		// Tapping the avatar opens a source chooser whose positive button starts the pick that
		// pickAndCrop answers.
		click(second.findViewById(R.id.fragment_mine_iv_avatar));
		AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
		click(source.getButton(DialogInterface.BUTTON_POSITIVE));
		pickAndCrop(reg);
		// Submitting uploads the cropped picture and registers; the screen then finishes with
		// JUMP_REGISTER and the new user is signed in with the uploaded avatar address.
		click(second.findViewById(R.id.btn1));
		await(reg::isFinishing);
		assertEquals(LoginActivity.JUMP_REGISTER, shadowOf(reg).getResultCode());
		assertEquals("newbie", App.userInfo.getNick());
		assertTrue(App.userInfo.getAvatar().startsWith("http://app-server.example:8090/slot/img/"));

		// The right title button opens registration for result; feeding JUMP_REGISTER back as the
		// result code makes login start MainActivity.
		LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
		click(login.findViewById(R.id.title_bar_btn_right));
		Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
		shadowOf(login).receiveResult(toRegister, LoginActivity.JUMP_REGISTER, null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// Registering the same account again passes every local check, so the server's refusal
		// only shows as a later toast.
		RegisterActivity again = launch(RegisterActivity.class, intent(RegisterActivity.class));
		type(again, R.id.ac_register_et_account, "new@example.com");
		type(again, R.id.ac_register_et_password_len, "123456");
		click(again.findViewById(R.id.ac_register_btn));
		AlertDialog step2 = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) step2.findViewById(R.id.edit1)).setText("copycat");
		click(step2.findViewById(R.id.btn1));
		await(() -> "注册失败:账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps "take a photo" in the avatar source dialog, then the system recreates the screen. */
	private static <A extends Activity> A photoThenRecreate(ActivityController<A> controller, View avatar, Intent[] take) throws Exception {
		// take is a one-slot array so the capture intent can be handed back to the caller
		// alongside the recreated activity.
		click(avatar);
		// BUTTON_NEUTRAL is the camera choice; its capture intent names the output file in
		// EXTRA_OUTPUT, and the photo is written there before the screen is rebuilt.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
		take[0] = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		writePicture(new File(((Uri) take[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// recreate destroys and rebuilds the activity, so the instance returned differs from the
		// one that started the capture; the caller delivers the result to the new one.
		return controller.recreate().get();
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedGoesOnToTheCrop() throws Exception {
		// Built through a controller rather than launch so the activity can be recreated in the
		// middle of the flow.
		ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class, intent(RegisterActivity.class)).setup();
		type(register.get(), R.id.ac_register_et_account, "new@example.com");
		type(register.get(), R.id.ac_register_et_password_len, "123456");
		click(register.get().findViewById(R.id.ac_register_btn));
		Intent[] take = new Intent[1];
		RegisterActivity reg = photoThenRecreate(register, ShadowDialog.getLatestDialog().findViewById(R.id.fragment_mine_iv_avatar), take);
		// The result carries no data intent, so the recreated screen can start the crop only from
		// the photo path it kept across recreation.
		shadowOf(reg).receiveResult(take[0], Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", shadowOf(reg).getNextStartedActivityForResult().intent.getAction());

		// The same recreate flow on the account settings screen, this time carried on through the
		// crop to the avatar upload.
		signIn("me@example.com", "me");
		ActivityController<AccountSetActivity> account = Robolectric.buildActivity(AccountSetActivity.class, intent(AccountSetActivity.class)).setup();
		AccountSetActivity set = photoThenRecreate(account, account.get().findViewById(R.id.ac_accountset_iv_avatar), take);
		shadowOf(set).receiveResult(take[0], Activity.RESULT_OK, null);
		Intent crop = shadowOf(set).getNextStartedActivityForResult().intent;
		writePicture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent());
		await(() -> App.userInfo.getAvatar().startsWith("http://app-server.example:8090/slot/img/"));
	}

	@Test
	public void findPasswordFromLoginChecksTheMailThenResetsItAndBothScreensClose() {
		String uid = register("me@example.com", "me");
		LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
		click(login.findViewById(R.id.ac_login_tv_forgetpassword));
		// follow launches whatever the login screen started last, here the find-password screen.
		FindPasswordActivity find = follow(login);
		// An account that is not an email is refused locally, before any request.
		type(find, R.id.ac_findpassword_et_account, "nobody");
		click(find.findViewById(R.id.ac_findpassword_btn_sendcode));
		assertEquals("请输入正确的邮箱!", ShadowToast.getTextOfLatestToast());
		type(find, R.id.ac_findpassword_et_account, "me@example.com");
		click(find.findViewById(R.id.ac_findpassword_btn_sendcode));
		await(() -> "重置密码链接已发到您的邮箱".equals(ShadowToast.getTextOfLatestToast()));
		// The server recorded the request; its first record holds the account that was sent.
		assertEquals("me@example.com", server.records.get(0).get("account"));

		// After the mail is sent, the find screen starts the reset screen for result and passes
		// the account as an extra.
		Intent open = shadowOf(find).getNextStartedActivityForResult().intent;
		ResetPswdActivity reset = launch(ResetPswdActivity.class, open);
		assertEquals("me@example.com", open.getStringExtra("account"));
		// Two different entries are refused locally with a toast.
		type(reset, R.id.ac_resetpswd_et1, "newpass1");
		type(reset, R.id.ac_resetpswd_et2, "newpass2");
		click(reset.findViewById(R.id.ac_resetpswd_btn_ok));
		assertEquals("两次输入的密码不一样!", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.ac_resetpswd_et2, "newpass1");
		click(reset.findViewById(R.id.ac_resetpswd_btn_ok));
		// The reset finishes its screen and leaves the same uid signed in.
		await(reset::isFinishing);
		assertEquals(uid, App.userInfo.getUid());
		// Passing the reset's result code back to the find screen makes it finish too, so both
		// screens close.
		shadowOf(find).receiveResult(open, shadowOf(reset).getResultCode(), null);
		assertTrue(find.isFinishing());
		// A fresh login posted directly with the new password gets status 1, which the test takes
		// as success.
		RequestParams p = new RequestParams("account", "me@example.com");
		p.add("pswd", "newpass1");
		assertEquals(1, post("login", p, LoginInfo.class).status);
	}

	@Test
	public void settingsRowsPushSwitchAndSignOut() {
		signIn("me@example.com", "me");
		SettingActivity settings = launch(SettingActivity.class, intent(SettingActivity.class));
		// Each row is checked by the intent it starts; the feedback intent is resolved through the
		// package manager rather than read from its component.
		click(settings.findViewById(R.id.ac_setting_tv_btn_account));
		assertEquals(AccountSetActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		click(settings.findViewById(R.id.ac_setting_tv_btn_about));
		assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		click(settings.findViewById(R.id.ac_setting_tv_btn_feedback));
		Intent feedback = shadowOf(settings).getNextStartedActivity();
		assertEquals(FeedBackActivity.class.getName(),
				settings.getPackageManager().resolveActivity(feedback, 0).activityInfo.name);
		// With no version offered, tapping the update row leaves the version label hidden.
		click(settings.findViewById(R.id.ac_setting_rl_update));
		assertEquals(View.GONE, settings.findViewById(R.id.ac_setting_tv_update_version).getVisibility());

		// Signing out finishes with result code 2001, clears the user in memory and stores an
		// empty useruid.
		click(settings.findViewById(R.id.ac_setting_btn_exit));
		await(settings::isFinishing);
		assertEquals(2001, shadowOf(settings).getResultCode());
		assertFalse(App.userInfo.isExist());
		assertEquals("", App.setting.readSetting("useruid", "x"));

		// Once signed out, the account row leads to login instead of the account screen.
		SettingActivity signedOut = launch(SettingActivity.class, intent(SettingActivity.class));
		click(signedOut.findViewById(R.id.ac_setting_tv_btn_account));
		assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountSettingsUploadTheAvatarAndSaveTheRest() throws Exception {
		String uid = signIn("me@example.com", "me");
		AccountSetActivity set = launch(AccountSetActivity.class, intent(AccountSetActivity.class));
		// The source dialog's positive button starts the pick that pickAndCrop answers; the avatar
		// upload follows the crop without another tap.
		click(set.findViewById(R.id.ac_accountset_iv_avatar));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		pickAndCrop(set);
		await(() -> App.userInfo.getAvatar().startsWith("http://app-server.example:8090/slot/img/"));

		type(set, R.id.ac_accountset_et_nick, "renamed");
		type(set, R.id.ac_accountset_et_sign, "hello");
		((Spinner) set.findViewById(R.id.ac_accountset_spinner)).setSelection(1);
		click(set.findViewById(R.id.ac_accountset_tv_bday));
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2000, 4, 7);
		// Months count from zero in DatePickerDialog, so the date set with month 4 is shown as
		// 2000-5-7 once confirmed.
		click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("2000-5-7", ((TextView) set.findViewById(R.id.ac_accountset_tv_bday)).getText().toString());
		// The right title button saves; the stored profile is then read back from the server by
		// uid, and spinner position 1 comes back as 女.
		click(set.findViewById(R.id.title_bar_btn_right));
		await(set::isFinishing);
		UserDetailInfo me = post("userdetail", new RequestParams("uid", uid), UserDetailInfo.class);
		assertEquals("renamed", me.data.nick);
		assertEquals("女", me.data.sex);
		assertEquals("hello", me.data.sign);
	}

	@Test
	public void aboutShowsTheVersionAndTheOnlineTextWhenThereIsOne() {
		// The version line and the second text come from the app itself while no online value is
		// set.
		AboutActivity about = launch(AboutActivity.class, intent(AboutActivity.class));
		assertEquals("版本号 : 1.0", ((TextView) about.findViewById(R.id.ac_about_tv)).getText().toString());
		String own = ((TextView) about.findViewById(R.id.txt2)).getText().toString();
		assertFalse(own.isEmpty());
		// With an online about value set, a newly launched screen shows it instead; the value is
		// put back at the end because freshProcess does not clear OnlineConfigAgent.
		OnlineConfigAgent.getInstance().putConfigParam("about", "online about");
		AboutActivity online = launch(AboutActivity.class, intent(AboutActivity.class));
		assertEquals("online about", ((TextView) online.findViewById(R.id.txt2)).getText().toString());
		OnlineConfigAgent.getInstance().putConfigParam("about", "");
	}

	@Test
	public void feedbackIsSentAndTheFieldCleared() {
		signIn("me@example.com", "me");
		// Sending clears the field once the server accepted it, and the server's first record
		// holds the content sent.
		FeedBackActivity fb = launch(FeedBackActivity.class, intent(FeedBackActivity.class));
		type(fb, R.id.ac_feedback_et, "more films please");
		click(fb.findViewById(R.id.title_bar_btn_right));
		await(() -> ((EditText) fb.findViewById(R.id.ac_feedback_et)).getText().length() == 0);
		assertEquals("more films please", server.records.get(0).get("content"));
	}
}
