/*
 * Robolectric tests of push handling. A JPush message broadcast is sent to the application, and
 * notification 7 is expected; firing its content intent gives the next started activity. The
 * message sets type 0 with a fid for a film, or type 1 with a url for a web page. The screen a tap
 * starts depends on whether MainActivity is still open. With it open, the tap goes straight to
 * details or the web page. Otherwise it goes to ShortCutActivity, whose chain passes the film to
 * MainActivity.
 */
package com.prisatix.caoying;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.prisatix.caoying.activity.DetailsActivity;
import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.activity.ShortCutActivity;
import com.prisatix.caoying.activity.WebPageActivity;
import com.prisatix.caoying.activity.WelcomeActivity;
import com.prisatix.caoying.app.App;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** A push reaches the app, shows its notification, and a tap opens the film. */
public class PushTest extends AppTestBase {

	/** Plays the push service: delivers a film's custom message and waits for the notification. */
	private static Notification push(String fid) {
		// The fid is spliced in unquoted, so the JSON carries it as a number.
		return pushMessage("\"type\":0,\"fid\":" + fid);
	}

	/**
	 * The message sets pushid 7, and the wait polls notification id 7 until it is posted.
	 */
	private static Notification pushMessage(String target) {
		Context app = RuntimeEnvironment.getApplication();
		String message = "{" + target + ",\"title\":\"new film\",\"content\":\"come and see\","
				+ "\"logo\":\"\",\"msgId\":\"m1\",\"pushid\":7}";
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, message));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(nm).getNotification(7) != null);
		return shadowOf(nm).getNotification(7);
	}

	/**
	 * Sending the PendingIntent and idling the main looper lets the started activity be recorded.
	 * It is read from the application, since the tap comes from outside any screen.
	 */
	private static Intent tap(Notification n) throws Exception {
		n.contentIntent.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aPushWhileTheAppIsOnTopOpensTheFilmsDetails() throws Exception {
		String other = register("other@example.com", "other");
		String fid = postFilm(other, "pushed film");
		launch(MainActivity.class, intent(MainActivity.class));
		Notification n = push(fid);
		// The notification must use the app's custom notification layout.
		assertEquals(R.layout.custom_notification, n.contentView.getLayoutId());
		Intent opened = tap(n);
		assertEquals(DetailsActivity.class.getName(), opened.getComponent().getClassName());
		DetailsActivity details = launch(DetailsActivity.class, opened);
		await(() -> details.findViewById(R.id.home_square_item_content) != null);
		assertEquals("pushed film", ((TextView) details.findViewById(R.id.home_square_item_content)).getText().toString());
	}

	@Test
	public void aPushWhileTheAppIsClosedGoesThroughTheLauncherToTheDetails() throws Exception {
		String other = register("other@example.com", "other");
		String fid = postFilm(other, "pushed film");
		App.setting.writeSetting("isFirst", false);
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		Intent opened = tap(push(fid));
		assertEquals(ShortCutActivity.class.getName(), opened.getComponent().getClassName());
		Activity shortcut = launch(ShortCutActivity.class, opened);
		WelcomeActivity welcome = follow(shortcut);
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		MainActivity again = launch(MainActivity.class, next[0]);
		Intent details = shadowOf(again).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(Integer.parseInt(fid), details.getBundleExtra("msgbundle").getInt("fid"));
	}

	@Test
	public void aWebPushWhileTheAppIsOnTopOpensItsPageOnce() throws Exception {
		launch(MainActivity.class, intent(MainActivity.class));
		String url = "http://app-server.example:8090/slot/news.html";
		Intent opened = tap(pushMessage("\"type\":1,\"url\":\"" + url + "\""));
		assertEquals(WebPageActivity.class.getName(), opened.getComponent().getClassName());
		WebPageActivity page = launch(WebPageActivity.class, opened);
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
