/*
 * Robolectric tests that drive the app's screens against a server reached through helpers
 * inherited from AppTestBase. Each test registers or signs in users and posts films. It then
 * launches MainActivity or another screen, clicks or sends touch and key events, and waits on a
 * condition or checks the next started activity. Screens are reached through the static fields
 * HomeFragment.instance and MainActivity.mineBean, which persist across steps within a test.
 * Paging is checked by counting adapter rows: a first page of 16, then more rows per pull or
 * footer click, ending with the footer's no-data text.
 */
package com.prisatix.caoying;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prisatix.caoying.activity.GuideActivity;
import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.activity.ShortCutActivity;
import com.prisatix.caoying.activity.WelcomeActivity;
import com.prisatix.caoying.activity.DetailsActivity;
import com.prisatix.caoying.activity.fragment.HomeFragment;
import com.prisatix.caoying.activity.my.LoginActivity;
import com.prisatix.caoying.activity.my.UserDetailActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.FilmListInfo;
import com.prisatix.caoying.bean.MineInfo;
import com.prisatix.caoying.view.AttentionView;
import com.prisatix.caoying.view.SquareItemView;
import com.prisatix.caoying.view.SquareView;
import com.prisatix.caoying.view.xlistview.XListView;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Launch, the main screen, the square and attention lists and the film card. */
public class HomeTest extends AppTestBase {

	/**
	 * Walks the launcher chain the way the system would. It starts ShortCutActivity, follows it to
	 * WelcomeActivity, and polls until the welcome screen has started its next activity. It then
	 * launches whatever class that intent names, so callers can check whether the guide or the
	 * main screen comes next.
	 */
	private static Activity throughWelcome() {
		Activity shortcut = launch(ShortCutActivity.class, intent(ShortCutActivity.class));
		WelcomeActivity welcome = follow(shortcut);
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda store the intent it found, since a lambda can only
		// capture effectively final locals.
		await(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		try {
			// The class is read from the intent's component name. A name that does not resolve is
			// rethrown unchecked, so the helper needs no throws clause.
			return launch((Class<Activity>) Class.forName(next[0].getComponent().getClassName()), next[0]);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The enter button stays hidden until the pager is moved to item 3. Clicking it opens
	 * MainActivity and writes isFirst as false, so the later launch chain skips the guide.
	 */
	@Test
	public void firstLaunchShowsTheGuideOnceThenMain() {
		Activity first = throughWelcome();
		assertTrue(first instanceof GuideActivity);
		View enter = first.findViewById(R.id.ac_guide_btn);
		assertEquals(View.GONE, enter.getVisibility());
		((android.support.v4.view.ViewPager) first.findViewById(R.id.ac_guide_viewpager)).setCurrentItem(3);
		click(enter);
		assertTrue(follow(first) instanceof MainActivity);
		// readSetting falls back to true when nothing was written, so reading false shows the
		// guide stored the flag.
		assertEquals(false, App.setting.readSetting("isFirst", true));

		// A fresh MainActivity is closed with two back presses before the chain is walked again.
		MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(throughWelcome() instanceof MainActivity);
	}

	/**
	 * Launches MainActivity and waits until the fragment has set the static HomeFragment.instance
	 * and its square list holds an adapter. Because the field is static, a test that relaunches
	 * must null it first, or the wait passes at once on the old fragment.
	 */
	private MainActivity main() {
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
		await(() -> HomeFragment.instance != null && HomeFragment.instance.squareView.adapter != null);
		return main;
	}

	/**
	 * Each page view keeps its XListView under the shared id listView.
	 */
	private static XListView list(View page) {
		return (XListView) page.findViewById(R.id.listView);
	}

	/**
	 * Signed out, choosing the Mine tab starts LoginActivity instead of switching, and the Home
	 * radio button stays checked.
	 */
	@Test
	public void mineTabSignedOutOpensLoginAndKeepsHome() {
		MainActivity main = main();
		click(main.findViewById(R.id.ac_main_radiobtn_mine));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(((RadioButton) main.findViewById(R.id.ac_main_radiobtn_home)).isChecked());
	}

	@Test
	public void plusPanelShowsAndHidesAndBackTwiceExits() {
		MainActivity main = main();
		View panel = main.findViewById(R.id.ac_main_linear_add);
		click(main.findViewById(R.id.ac_main_radiobtn_add));
		assertEquals(View.VISIBLE, panel.getVisibility());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.GONE, panel.getVisibility());
		// With the panel open, the first back press only hides it. The second returns false and
		// shows the exit toast. The third, straight after, returns true and finishes the activity.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(main.getString(R.string.exitApp), ShadowToast.getTextOfLatestToast());
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertTrue(main.isFinishing());
	}

	@Test
	public void countsComeFromTheServerAtStartAndOnRefreshAction() {
		// mineBean.data.a counts the user's own films here: 1 after start, then 2 once the
		// refresh_action broadcast makes the main screen ask the server again.
		String me = signIn("me@example.com", "me");
		postFilm(me, "one");
		MainActivity main = main();
		await(() -> MainActivity.mineBean.data.a == 1);
		postFilm(me, "two");
		main.sendBroadcast(new Intent("refresh_action"));
		await(() -> MainActivity.mineBean.data.a == 2);
	}

	@Test
	public void squareLoadsFirstPageThenNewerOnPullAndOlderOnMore() {
		String other = register("other@example.com", "other");
		// Seventeen films are one more than the 16-row first page, leaving exactly one older film
		// for the footer load.
		for (int i = 1; i <= 17; i++) {
			postFilm(other, "film " + i);
		}
		MainActivity main = main();
		HomeFragment home = HomeFragment.instance;
		assertEquals(16, home.squareView.adapter.getCount());
		// Film 18 is posted after the first page is in, so only a pull refresh can bring it.
		String newest = postFilm(other, "film 18");

		XListView list = list(home.squareView);
		// A layout pass gives the list real size and child positions, so the touch events below
		// reach it.
		layout(main.getWindow().getDecorView());
		long t = SystemClock.uptimeMillis();
		// A down at y 100, a move to y 500 and an up at 500 drag the list 400 pixels downward as a
		// pull refresh. The refresh adds just film 18, so 16 becomes 17 and film 18 is shown
		// first.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 500, 0));
		await(() -> home.squareView.adapter.getCount() == 17);
		assertEquals("film 18", filmAt(list, 0));

		// The clickable footer is the parent of its hint text. Clicking it asks for older films,
		// and only film 1 is left, so 17 becomes 18.
		View footer = (View) list.findViewById(R.id.footer_hint_text).getParent();
		footer.performClick();
		await(() -> home.squareView.adapter.getCount() == 18);
		assertNotNull(newest);
		// Nothing older is left: the footer says so.
		footer.performClick();
		// The second footer click finds nothing older, so the wait is on the footer's no-data text
		// rather than on a count.
		await(() -> main.getString(R.string.footer_nodata).equals(
				((TextView) list.findViewById(R.id.footer_hint_text)).getText().toString()));
	}

	/**
	 * Reads the text of a rendered row, offset past the list's header views. Only laid-out
	 * children can be read, so the layout pass comes first and position 0 means the top row.
	 */
	private static String filmAt(XListView list, int position) {
		layout(list.getRootView());
		SquareItemView item = (SquareItemView) list.getChildAt(list.getHeaderViewsCount() + position)
				.findViewById(R.id.home_square_item_view);
		return item.content.getText().toString();
	}

	@Test
	public void attentionShowsNoAttentionTextOrTheFollowedFilms() {
		String me = signIn("me@example.com", "me");
		String other = register("other@example.com", "other");
		postFilm(other, "followed film");
		main();
		HomeFragment home = HomeFragment.instance;
		click(home.getView().findViewById(R.id.fragment_home_radiobtn2));
		View empty = home.attentionView.findViewById(R.id.attention_view_tv_noattention);
		await(() -> empty.getVisibility() == View.VISIBLE);

		RequestParams p = new RequestParams("uid", me);
		p.add("auid", other);
		p.add("isok", "1");
		post("attention", p, FilmListInfo.class);
		// Clearing the static field makes main() wait for the new fragment rather than return with
		// the old one.
		HomeFragment.instance = null;
		main();
		click(HomeFragment.instance.getView().findViewById(R.id.fragment_home_radiobtn2));
		await(() -> HomeFragment.instance.attentionView.adapter != null);
		assertEquals(1, HomeFragment.instance.attentionView.adapter.getCount());
	}

	@Test
	public void cardLikesFollowsAndOpensDetailsOrLoginWhenSignedOut() {
		String other = register("other@example.com", "other");
		String fid = postFilm(other, "a film");
		MainActivity main = main();
		XListView list = list(HomeFragment.instance.squareView);
		layout(main.getWindow().getDecorView());
		View row = list.getChildAt(list.getHeaderViewsCount());
		click(row.findViewById(R.id.toollayout_like));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The signed-in user is picked up by the already shown row without relaunching the screen.
		String me = signIn("me@example.com", "me");
		click(row.findViewById(R.id.toollayout_like));
		TextView like = (TextView) row.findViewById(R.id.toollayout_like);
		await(() -> like.getText().toString().equals("1"));
		click(row.findViewById(R.id.home_square_item_btn_attention));
		await(() -> row.findViewById(R.id.home_square_item_btn_attention).getVisibility() == View.GONE);
		RequestParams p = new RequestParams("uid", me);
		p.add("type", "0");
		FilmListInfo followed = post("focusfilmlist", p, FilmListInfo.class);
		assertEquals(1, followed.data.size());
		assertEquals(1, followed.data.get(0).islike);

		click(row.findViewById(R.id.film_criticism_fl));
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		click(row.findViewById(R.id.home_square_item_avatar));
		assertEquals(UserDetailActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The film extra's fid is numeric, so it is turned into a string to compare with the id
		// postFilm returned.
		assertEquals(fid, String.valueOf(((com.prisatix.caoying.bean.FilmInfo) details.getSerializableExtra("film")).fid));
	}

	@Test
	public void likeInDetailsOpenedFromACardReachesTheCard() {
		String other = register("other@example.com", "other");
		postFilm(other, "a film");
		signIn("me@example.com", "me");
		MainActivity main = main();
		XListView list = list(HomeFragment.instance.squareView);
		layout(main.getWindow().getDecorView());
		click(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.film_criticism_fl));
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		// The host hands the details a copy of the film, as it parcels the intent.
		Parcel parcel = Parcel.obtain();
		// Writing the intent to a parcel and reading it back gives details its own deserialized
		// film. The card then changes only if the result carries the like back, not through a
		// shared object.
		open.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		DetailsActivity details = launch(DetailsActivity.class, Intent.CREATOR.createFromParcel(parcel));
		click(details.findViewById(R.id.toollayout_like));
		await(() -> ((TextView) details.findViewById(R.id.toollayout_like)).getText().toString().equals("1"));
		// A real back key event is passed here because the details screen sets its result on back.
		details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Robolectric does not deliver results on its own. receiveResult passes the details'
		// result code and intent to the main screen for the original request.
		shadowOf(main).receiveResult(open, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());

		// The adapter redraws on layout, so the row is looked up again after the pass instead of
		// reusing an older view.
		layout(main.getWindow().getDecorView());
		TextView like = (TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.toollayout_like);
		assertEquals("1", like.getText().toString());
	}

	@Test
	public void attentionLoadsMoreAfterAFullFirstPage() throws Exception {
		String me = signIn("me@example.com", "me");
		for (String user : new String[] { "a", "b" }) {
			String uid = register(user + "@example.com", user);
			for (int i = 1; i <= 10; i++) {
				postFilm(uid, user + i);
			}
			RequestParams p = new RequestParams("uid", me);
			p.add("auid", uid);
			p.add("isok", "1");
			post("attention", p, FilmListInfo.class);
		}
		main();
		click(HomeFragment.instance.getView().findViewById(R.id.fragment_home_radiobtn2));
		AttentionView attention = HomeFragment.instance.attentionView;
		await(() -> attention.adapter != null);
		assertEquals(16, attention.adapter.getCount());
		XListView list = list(attention);
		View footer = (View) list.findViewById(R.id.footer_hint_text).getParent();
		footer.performClick();
		await(() -> attention.adapter.getCount() == 20);

		// Answers that are no JSON leave the list as it was.
		garble(true);
		// With garbled answers the footer load must still end so the footer can be used again.
		footer.performClick();
		await(() -> loadEnded(list));
		// A failed pull refresh ends too, which shows as the header going back to its normal hint;
		// the count stays 20.
		list.startRefresh();
		TextView header = (TextView) list.findViewById(R.id.header_hint_text);
		await(() -> header.getText().toString().equals(list.getContext().getString(R.string.header_hint_refresh_normal)));
		garble(false);
		assertEquals(20, attention.adapter.getCount());
		// Nothing older is left: the footer says so.
		footer.performClick();
		await(() -> list.getContext().getString(R.string.footer_nodata).equals(
				((TextView) list.findViewById(R.id.footer_hint_text)).getText().toString()));
	}

	@Test
	public void attentionAndSquarePullsBeforeAFirstPageShowTheFilms() throws Exception {
		String me = signIn("me@example.com", "me");
		String other = register("other@example.com", "other");
		postFilm(other, "followed film");
		RequestParams p = new RequestParams("uid", me);
		p.add("auid", other);
		p.add("isok", "1");
		post("attention", p, FilmListInfo.class);
		garble(true);
		MainActivity main = main();
		click(HomeFragment.instance.getView().findViewById(R.id.fragment_home_radiobtn2));
		AttentionView attention = HomeFragment.instance.attentionView;
		// Half a second lets the failed first loads finish before readable answers are turned back
		// on.
		idleFor(500);
		garble(false);
		list(attention).startRefresh();
		await(() -> attention.adapter != null && attention.adapter.getCount() == 1);

		// A square whose first page has not come yet.
		SquareView square = new SquareView(main);
		// The new square is given the attention view as its listener before its first pull.
		square.setOnAttentionChangeListener(attention);
		list(square).startRefresh();
		await(() -> square.adapter != null && square.adapter.getCount() == 1);
	}
}
