/*
 * Robolectric tests for the Mine tab and the screens it opens: own films, collected films,
 * followed users, fans, messages and another user's detail. Server state is seeded first through
 * follow and act, which post straight to the server and assert status 1. The screen is then
 * launched with the user's uid extra, and its XListView rows are counted by rows(). The paging
 * tests share pageThenOneMore: a full first page, one footer click that adds a single row, then
 * the list in its ended state. MainActivity.mineBean is static, and one test replaces it so its
 * counts start at zero.
 */
package com.prisatix.caoying;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prisatix.caoying.activity.DetailsActivity;
import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.activity.my.FocusActivity;
import com.prisatix.caoying.activity.my.FollowerActivity;
import com.prisatix.caoying.activity.my.HintActivity;
import com.prisatix.caoying.activity.my.MyCollectActivity;
import com.prisatix.caoying.activity.my.MyFilmActivity;
import com.prisatix.caoying.activity.my.SettingActivity;
import com.prisatix.caoying.activity.my.UserDetailActivity;
import com.prisatix.caoying.bean.BaseInfo;
import com.prisatix.caoying.bean.FocusInfo;
import com.prisatix.caoying.bean.MineInfo;
import com.prisatix.caoying.view.xlistview.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab, the user's lists and the user detail. */
public class MineTest extends AppTestBase {

	/**
	 * Posts an attention change from uid toward auid. isok is sent as a string, and a status other
	 * than 1 fails the test at once.
	 */
	private static void follow(String uid, String auid, int isok) {
		RequestParams p = new RequestParams("uid", uid);
		p.add("auid", auid);
		p.add("isok", String.valueOf(isok));
		assertEquals(1, post("attention", p, BaseInfo.class).status);
	}

	/**
	 * Posts one film action under the given endpoint name. The extra value goes in islike for
	 * like, iscollect for favorite and content for anything else. So favorite with 1 collects the
	 * film, and criticism with text adds a comment.
	 */
	private static void act(String name, String uid, String fid, String extra) {
		RequestParams p = new RequestParams("uid", uid);
		p.add("fid", fid);
		p.add(name.equals("like") ? "islike" : name.equals("favorite") ? "iscollect" : "content", extra);
		assertEquals(1, post(name, p, BaseInfo.class).status);
	}

	/**
	 * Counts data rows only. The adapter count includes the XListView's header and footer views,
	 * so both are subtracted. With no adapter yet it gives 0, so waits can poll before the first
	 * load.
	 */
	private static int rows(Activity a) {
		XListView list = (XListView) a.findViewById(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Builds a new view for data row i straight from the adapter instead of reading a laid-out
	 * child. This works without a layout pass, and clicks on it reach whatever listeners the
	 * adapter sets while building it.
	 */
	private static View row(Activity a, int i) {
		XListView list = (XListView) a.findViewById(R.id.listView);
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static void more(Activity a) {
		((View) a.findViewById(R.id.footer_hint_text).getParent()).performClick();
	}

	/** A full first page, then one more load that brings one row and ends. */
	private static void pageThenOneMore(Activity a, int page) {
		// Fails the wait unless the first load fills exactly one page, so a bigger or smaller page
		// size shows here.
		await(() -> rows(a) == page);
		more(a);
		await(() -> rows(a) == page + 1);
		assertTrue(loadEnded(a.findViewById(R.id.listView)));
	}

	/**
	 * Waiting for a == 1 first means the server's counts are in before the tab is shown. One own
	 * film and one followed user each show as (1).
	 */
	@Test
	public void mineTabShowsTheUserCountsAndRows() {
		String me = signIn("me@example.com", "me");
		String other = register("other@example.com", "other");
		postFilm(me, "mine");
		follow(me, other, 1);
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
		await(() -> MainActivity.mineBean.data.a == 1);
		click(main.findViewById(R.id.ac_main_radiobtn_mine));
		// Idling the main looper runs pending posts so the tab's views are filled before they are
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("me", ((TextView) main.findViewById(R.id.fragment_mine_tv_nick)).getText().toString());
		View films = main.findViewById(R.id.fragment_mine_item_caoying);
		assertEquals("(1)", ((TextView) films.findViewById(R.id.txt2)).getText().toString());
		assertEquals("(1)", ((TextView) main.findViewById(R.id.fragment_mine_item_attention).findViewById(R.id.txt2)).getText().toString());
		click(films);
		assertEquals(MyFilmActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main.findViewById(R.id.fragment_mine_item_setting));
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myFilmsPageWithTheLastFilmsIdAndOpenDetails() {
		String me = signIn("me@example.com", "me");
		for (int i = 1; i <= 17; i++) {
			postFilm(me, "film " + i);
		}
		MyFilmActivity films = launch(MyFilmActivity.class, intent(MyFilmActivity.class).putExtra("uid", me));
		pageThenOneMore(films, 16);
		click(row(films, 16).findViewById(R.id.film_criticism_fl));
		Intent details = shadowOf(films).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("film 1", ((com.prisatix.caoying.bean.FilmInfo) details.getSerializableExtra("film")).content);
	}

	@Test
	public void collectionListsTheCollectedFilms() {
		String other = register("other@example.com", "other");
		String me = signIn("me@example.com", "me");
		for (int i = 1; i <= 17; i++) {
			act("favorite", me, postFilm(other, "film " + i), "1");
		}
		MyCollectActivity collect = launch(MyCollectActivity.class, intent(MyCollectActivity.class).putExtra("uid", me));
		pageThenOneMore(collect, 16);
	}

	@Test
	public void followingUnfollowAsksFirstThenRemovesTheRow() {
		String me = signIn("me@example.com", "me");
		String a = register("a@example.com", "a");
		String b = register("b@example.com", "b");
		follow(me, a, 1);
		follow(me, b, 1);
		FocusActivity focus = launch(FocusActivity.class, intent(FocusActivity.class).putExtra("uid", me));
		await(() -> rows(focus) == 2);
		assertEquals("b", ((TextView) row(focus, 0).findViewById(R.id.title)).getText().toString());
		click(row(focus, 0).findViewById(R.id.icon));
		assertEquals(UserDetailActivity.class.getName(), shadowOf(focus).getNextStartedActivity().getComponent().getClassName());
		// Both rows are let go before either answer is in.
		View second = row(focus, 1).findViewById(R.id.btn1);
		click(row(focus, 0).findViewById(R.id.btn1));
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btn1).performClick();
		second.performClick();
		ask.findViewById(R.id.btn1).performClick();
		await(() -> rows(focus) == 0);
		assertEquals(0, post("attentionlist", new RequestParams("uid", me), FocusInfo.class).data.size());
	}

	@Test
	public void followingAndFansLoadMoreAfterAFullPage() {
		String me = signIn("me@example.com", "me");
		for (int i = 1; i <= 23; i++) {
			String user = register("u" + i + "@example.com", "u" + i);
			follow(me, user, 1);
			follow(user, me, 1);
		}
		for (Activity list : new Activity[] { launch(FocusActivity.class, intent(FocusActivity.class).putExtra("uid", me)),
				launch(FollowerActivity.class, intent(FollowerActivity.class).putExtra("uid", me)) }) {
			pageThenOneMore(list, 22);
		}
	}

	@Test
	public void fansFollowBackHidesTheButton() {
		String me = signIn("me@example.com", "me");
		String fan = register("fan@example.com", "fan");
		follow(fan, me, 1);
		FollowerActivity fans = launch(FollowerActivity.class, intent(FollowerActivity.class).putExtra("uid", me));
		await(() -> rows(fans) == 1);
		View button = row(fans, 0).findViewById(R.id.btn1);
		assertEquals(View.VISIBLE, button.getVisibility());
		click(button);
		await(() -> row(fans, 0).findViewById(R.id.btn1).getVisibility() != View.VISIBLE);
		assertEquals(1, post("userfilmstatus", new RequestParams("uid", me), MineInfo.class).data.b);
	}

	@Test
	public void messagesTellLikesAndCommentsNewerOnRefreshOlderOnMore() {
		String me = signIn("me@example.com", "me");
		String fid = postFilm(me, "my film");
		String other = register("other@example.com", "other");
		act("like", other, fid, "1");
		for (int i = 1; i <= 22; i++) {
			act("criticism", other, fid, "c" + i);
		}
		HintActivity hints = launch(HintActivity.class, intent(HintActivity.class).putExtra("uid", me));
		pageThenOneMore(hints, 22);
		act("criticism", other, fid, "newest");
		((XListView) hints.findViewById(R.id.listView)).startRefresh();
		await(() -> rows(hints) == 24);
		click(row(hints, 0).findViewById(R.id.linear1));
		Intent details = shadowOf(hints).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
	}

	@Test
	public void messagesRefreshWhenNoneWereThereYet() {
		String me = signIn("me@example.com", "me");
		String fid = postFilm(me, "my film");
		HintActivity hints = launch(HintActivity.class, intent(HintActivity.class).putExtra("uid", me));
		act("criticism", register("other@example.com", "other"), fid, "first");
		((XListView) hints.findViewById(R.id.listView)).startRefresh();
		await(() -> rows(hints) == 1);
	}

	@Test
	public void userDetailPagesTheFilmsAndBearsUnknownUsersAndBadAnswers() throws Exception {
		signIn("me@example.com", "me");
		String other = register("other@example.com", "other");
		for (int i = 1; i <= 17; i++) {
			postFilm(other, "film " + i);
		}
		UserDetailActivity detail = launch(UserDetailActivity.class, intent(UserDetailActivity.class).putExtra("uid", other));
		pageThenOneMore(detail, 16);

		UserDetailActivity unknown = launch(UserDetailActivity.class, intent(UserDetailActivity.class).putExtra("uid", "999"));
		TextView fans = (TextView) ((XListView) unknown.findViewById(R.id.listView)).findViewById(R.id.txtFans);
		await(() -> "粉丝 0".equals(fans.getText().toString()));

		garble(true);
		more(detail);
		await(() -> loadEnded(detail.findViewById(R.id.listView)));
		launch(UserDetailActivity.class, intent(UserDetailActivity.class).putExtra("uid", other));
		idleFor(1000);
		assertEquals("加载失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userDetailShowsCountsFilmsAndFollowsFromTheMoreDialog() {
		String me = signIn("me@example.com", "me");
		String other = register("other@example.com", "other");
		postFilm(other, "theirs");
		MainActivity.mineBean = new MineInfo();
		MainActivity.mineBean.data = new MineInfo.Mine();
		UserDetailActivity detail = launch(UserDetailActivity.class, intent(UserDetailActivity.class).putExtra("uid", other));
		await(() -> rows(detail) == 1);
		TextView films = (TextView) ((XListView) detail.findViewById(R.id.listView)).findViewById(R.id.txtFlim);
		await(() -> "槽影(1)".equals(films.getText().toString()));
		click(((XListView) detail.findViewById(R.id.listView)).findViewById(R.id.ac_userdetail_more));
		Dialog more = ShadowDialog.getLatestDialog();
		assertEquals("关注", ((TextView) more.findViewById(R.id.btn1)).getText().toString());
		click(more.findViewById(R.id.btn1));
		await(() -> MainActivity.mineBean.data.b == 1);
		assertEquals(1, post("userfilmstatus", new RequestParams("uid", me), MineInfo.class).data.b);
		click(((XListView) detail.findViewById(R.id.listView)).findViewById(R.id.ac_userdetail_more));
		// The same dialog object is read after reopening, so its label is expected to change in
		// place.
		assertEquals("取消关注", ((TextView) more.findViewById(R.id.btn1)).getText().toString());
		click(more.findViewById(R.id.btn1));
		await(() -> MainActivity.mineBean.data.b == 0);
		assertEquals(0, post("userfilmstatus", new RequestParams("uid", me), MineInfo.class).data.b);
	}
}
