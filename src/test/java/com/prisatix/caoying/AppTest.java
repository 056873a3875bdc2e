/*
 * Checks App-level behaviour with as few screens as possible: restoring the signed-in user from
 * the caoying preferences in onCreate, TextUtil's blank and email rules, the push switch that
 * stores recevicemsg and stops or resumes JPushInterface, and how MainActivity and SettingActivity
 * react to a version offered through UmengUpdateAgent.
 */
package com.prisatix.caoying;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.activity.my.SettingActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.utils.TextUtil;
import com.umeng.update.UmengUpdateAgent;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start, its helpers' rules, the push switch and the update stand-in's answers. */
public class AppTest extends AppTestBase {

	@Test
	public void appRestoresTheSignedInUserWithDefaultsForEmptyValues() {
		// The application already ran onCreate before the test wrote the preferences, so it is
		// called again by hand to read them.
		App app = (App) RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("caoying", Context.MODE_PRIVATE);
		prefs.edit().putString("useruid", "u1").putString("usernick", "nick").putString("usersign", "")
				.putString("usersex", "女").commit();
		app.onCreate();
		assertTrue(App.userInfo.isExist());
		assertEquals("nick", App.userInfo.getNick());
		// An empty stored sign and a missing birthday come back as the defaults rather than as
		// empty values.
		assertEquals("TA暂无个性签名", App.userInfo.getSign());
		assertEquals("女", App.userInfo.getSex());
		assertEquals("1990-1-1", App.userInfo.getBday());
	}

	@Test
	public void emptyAndEmailChecks() {
		// isNull treats null and whitespace-only text as empty, but not text with spaces around a
		// character.
		assertTrue(TextUtil.isNull(null));
		assertTrue(TextUtil.isNull("  "));
		assertFalse(TextUtil.isNull(" a "));
		assertTrue(TextUtil.isEmail("a.b+c@mail.example.com"));
		// Each refused address differs from a valid one by a single thing: no dot after the at
		// sign, a space, or nothing before the at sign.
		assertFalse(TextUtil.isEmail("a@b"));
		assertFalse(TextUtil.isEmail("a b@c.com"));
		assertFalse(TextUtil.isEmail("@c.com"));
	}

	@Test
	public void pushSwitchStoresTheChoiceAndStopsAndResumesPush() {
		Context app = RuntimeEnvironment.getApplication();
		App.setReceiveMsgSetting(false);
		// The default passed to readSetting is the opposite of the stored value, so the assert
		// proves a value was written.
		assertEquals(false, App.setting.readSetting("recevicemsg", true));
		assertTrue(JPushInterface.isPushStopped(app));
		App.setReceiveMsgSetting(true);
		assertEquals(true, App.setting.readSetting("recevicemsg", false));
		assertFalse(JPushInterface.isPushStopped(app));
	}

	@Test
	public void mainOffersNoUpdateByDefaultAndShowsAnOfferedOne() {
		launch(MainActivity.class, intent(MainActivity.class));
		assertNull(MainActivity.newVersion);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The offered version is stored in MainActivity.newVersion and shown as a dialog;
		// SettingActivity reads that same static for its label.
		UmengUpdateAgent.offerVersion("2.0");
		launch(MainActivity.class, intent(MainActivity.class));
		assertEquals("2.0", MainActivity.newVersion);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		SettingActivity settings = launch(SettingActivity.class, intent(SettingActivity.class));
		assertEquals("已有新版v2.0", ((android.widget.TextView) settings.findViewById(R.id.ac_setting_tv_update_version)).getText().toString());
	}
}
