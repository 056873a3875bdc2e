/*
 * Base for all app tests: it runs under RobolectricTestRunner, clears static state and starts a
 * new AppServer before each test, and stops it after. Tests drive the UI with launch, follow and
 * click, and wait for replies with await, which steps the main looper's clock until a condition
 * holds. post, register, signIn and postFilm send requests through HttpUtils.post as the app
 * would, so a test can set up server data or read it back as another user. garble swaps the
 * AppServer for a listener on the same port whose replies are not JSON.
 */
package com.prisatix.caoying;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.server.AppServer;
import com.prisatix.caoying.utils.HttpUtils;
import com.prisatix.caoying.utils.JsonUtil;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh backend replacement on 127.0.0.1:8090, with helpers to wait for
 * the app's requests and to play the other side (a second user) through HttpUtils.post.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Created per test in startServer; subclasses read its records of received requests.
	 */
	protected AppServer server;
	/**
	 * Non-null only while garble(true) is in effect; stopServer uses it to decide which listener
	 * to stop.
	 */
	private com.sun.net.httpserver.HttpServer garbled;

	@Before
	public void startServer() throws Exception {
		// Static fields outlive a single test in the same JVM, so they are cleared before the
		// server starts and any activity launches.
		freshProcess();
		server = new AppServer().start();
	}

	/** Clears what a new process would not have: the app's and the stand-ins' static state. */
	private static void freshProcess() throws Exception {
		// Each pair is a class name and a static field, and every field is set to null; a renamed
		// field throws NoSuchFieldException, and a primitive one throws IllegalArgumentException.
		String[][] fields = { { "com.prisatix.caoying.utils.SetActivityUtil", "activity" },
				{ "com.prisatix.caoying.activity.fragment.HomeFragment", "instance" },
				{ "com.prisatix.caoying.activity.MainActivity", "newVersion" },
				{ "com.prisatix.caoying.utils.SettingManager", "instance" },
				{ "com.prisatix.caoying.push.MessageManager", "selfInstance" },
				{ "com.umeng.update.UmengUpdateAgent", "offeredVersion" } };
		for (String[] f : fields) {
			java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// stopped is set to false rather than null, so push starts out running in each test.
		java.lang.reflect.Field stopped = cn.jpush.android.api.JPushInterface.class.getDeclaredField("stopped");
		stopped.setAccessible(true);
		stopped.set(null, false);
		// accounts and shared are static maps that are emptied in place rather than replaced.
		for (String map : new String[] { "accounts", "shared" }) {
			java.lang.reflect.Field field = com.umeng.socialize.controller.UMSocialService.class.getDeclaredField(map);
			field.setAccessible(true);
			((java.util.Map<?, ?>) field.get(null)).clear();
		}
	}

	@After
	public void stopServer() {
		// Exactly one listener holds the port: the garbled one if a test left garble on, otherwise
		// the AppServer.
		if (garbled != null) {
			garbled.stop(0);
		} else {
			server.stop();
		}
	}

	/**
	 * On: the backend answers every request with HTTP 200 and a body that is no JSON. Off: the
	 * backend replacement answers again, with what it held.
	 */
	protected void garble(boolean on) throws java.io.IOException {
		if (on) {
			server.stop();
			// The AppServer is stopped first because the new listener binds the same address and
			// port.
			garbled = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", AppServer.PORT), 0);
			// Only paths under /slot/ are answered; each reply is status 200 with a fixed
			// plain-text body, so requests succeed at HTTP level but fail to parse.
			garbled.createContext("/slot/", ex -> {
				byte[] body = "Service busy".getBytes();
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			});
			garbled.start();
		} else {
			// The AppServer is the same object, so starting it again brings back the data it held
			// before.
			garbled.stop(0);
			garbled = null;
			server.start();
		}
	}

	/** Whether the list's footer shows no load in progress. */
	protected static boolean loadEnded(View list) {
		// Compared against VISIBLE, so both INVISIBLE and GONE count as ended.
		return list.findViewById(R.id.footer_progressbar).getVisibility() != View.VISIBLE;
	}

	/** Runs the main looper (and its clock) until the condition holds. */
	protected static void await(BooleanSupplier condition) {
		// Wall-clock limit of 15 seconds; each pass advances the looper clock by 100 ms, running
		// posted and delayed messages, then sleeps 10 ms so background HTTP threads can deliver.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A final idle runs whatever the last handler posted, so views are settled when await
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for the given time, so that replies on their way are handled. */
	protected static void idleFor(long millis) {
		// Measured by wall clock while each await pass also moves looper time on by 100 ms, so
		// looper time runs well ahead; idleFor(1500) moves it by many seconds.
		long end = System.currentTimeMillis() + millis;
		await(() -> System.currentTimeMillis() > end);
	}

	/** Posts a request as the app does and parses the reply with the given bean. */
	protected static <T> T post(String name, RequestParams params, Class<T> bean) {
		// The one-slot array lets the anonymous handler hand back the reply; a failure becomes a
		// JSON body with status -1 and the HTTP status, so parsing always has text to read.
		final String[] reply = new String[1];
		HttpUtils.post(name, params, new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int status, Header[] headers, String body) {
				reply[0] = body;
			}

			@Override
			public void onFailure(int status, Header[] headers, String body, Throwable e) {
				reply[0] = "{\"status\":-1,\"message\":\"HTTP " + status + "\"}";
			}
		});
		// await steps the main looper, on which the handler's callbacks are delivered.
		await(() -> reply[0] != null);
		return JsonUtil.parseJStr2Object(bean, reply[0]);
	}

	/** Registers an account through the register request and returns its uid. */
	protected static String register(String account, String nick) {
		RequestParams p = new RequestParams("account", account);
		p.add("pswd", "secret1");
		p.add("nick", nick);
		p.add("avatar", "");
		// Every account gets the password secret1 and an empty avatar; the uid is taken from the
		// reply's data.
		return post("register", p, com.prisatix.caoying.bean.LoginInfo.class).data.uid;
	}

	/** Registers and signs the app in as that user, as a login would store it. */
	protected static String signIn(String account, String nick) {
		String uid = register(account, nick);
		// Only the app's user record is set, with sex 男 and the other fields empty; no login
		// request is sent.
		App.updataUserInfo(uid, nick, "", "", "男", "");
		return uid;
	}

	/**
	 * Posts a film without a picture as the given uid and returns the new fid as a string.
	 */
	protected static String postFilm(String uid, String content) {
		RequestParams p = new RequestParams("uid", uid);
		p.add("content", content);
		p.add("filmpic", "");
		return String.valueOf(post("newfilm", p, com.prisatix.caoying.bean.NewFilmInfo.class).data.fid);
	}

	protected static <A extends Activity> A launch(Class<A> type, Intent intent) {
		// setup runs create, start, resume and visible, so the returned activity's views are ready
		// for clicks.
		ActivityController<A> c = Robolectric.buildActivity(type, intent);
		return c.setup().get();
	}

	protected static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** The activity the given one started last, created and resumed. */
	@SuppressWarnings("unchecked")
	protected static <A extends Activity> A follow(Activity from) {
		// Takes the next plain started intent, not one started for result, fails if there is none,
		// and launches the class its component names; an intent with no component throws
		// NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		try {
			Class<A> type = (Class<A>) Class.forName(next.getComponent().getClassName());
			return launch(type, next);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void click(View v) {
		// performClick runs the listener directly; idling afterwards runs what it posted, so
		// toasts and local checks can be read at once.
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays the view tree out at the screen's size, so that lists make their rows. */
	protected static void layout(View root) {
		// Measures exactly at the display size, then lays out at that size, so adapter views such
		// as a GridView create child rows that getChildAt can return.
		int w = root.getResources().getDisplayMetrics().widthPixels;
		int h = root.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
	}
}
