/*
 * Drives the share dialog of DetailsActivity under Robolectric, along with LoginActivity's QQ
 * sign-in, and checks the results on the backend replacement, in toasts and in App.userInfo. Films
 * are created through the server helpers and then fetched with film(), which gives the FilmInfo
 * the activity expects in its "film" extra. openShare opens the details screen and its dialog, and
 * tap finds a grid item by its label, clicks it and runs the main looper. Platform accounts are
 * set on UMSocialService before sharing or signing in; without one, sharing fails and sign-in is
 * cancelled. Replies arrive later, so the checks wait with await.
 */
package com.prisatix.caoying;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prisatix.caoying.activity.DetailsActivity;
import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.activity.fragment.HomeFragment;
import com.prisatix.caoying.activity.my.LoginActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.FilmInfo;
import com.prisatix.caoying.bean.FilmListInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share dialog, report, and sign-in with QQ or Weibo. */
public class ShareTest extends AppTestBase {

	/**
	 * Returns the film with the given fid from the type 0 list, or null when that list no longer
	 * has it; deleteOfAnOwnFilm depends on that null. The uid is sent so the FilmInfo carries that
	 * viewer's own flags.
	 */
	private static FilmInfo film(String fid, String uid) {
		RequestParams p = new RequestParams("uid", uid);
		p.add("type", "0");
		for (FilmInfo f : post("filmlist", p, FilmListInfo.class).data) {
			if (String.valueOf(f.fid).equals(fid)) {
				return f;
			}
		}
		return null;
	}

	/** Opens the details of the film and its share dialog through the "more" button. */
	private static Dialog openShare(String fid, String uid) {
		DetailsActivity details = launch(DetailsActivity.class,
				intent(DetailsActivity.class).putExtra("film", film(fid, uid)));
		// The "more" button shows the share dialog, and getLatestDialog returns the dialog shown
		// most recently.
		click(details.findViewById(R.id.toollayout_more));
		return ShadowDialog.getLatestDialog();
	}

	private static void tap(Dialog dialog, String name) {
		GridView grid = (GridView) dialog.findViewById(R.id.sharedialog_gv);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Builds a fresh row for each position to read its label, so the grid does not need
			// laid-out children.
			View item = grid.getAdapter().getView(i, null, grid);
			if (((TextView) item.findViewById(R.id.share_item_tv)).getText().toString().equals(name)) {
				// The freshly built row is passed as the clicked view, with the position also used
				// as the id.
				grid.performItemClick(item, i, i);
				// Runs the work the click posted to the main looper before the caller checks its
				// result.
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no label matched, so a renamed or missing item fails with its name.
		fail("no item " + name);
	}

	@Test
	public void shareGoesOutOnlyToAPlatformWithAnAccount() {
		String me = signIn("me@example.com", "me");
		String fid = postFilm(me, "shared film");
		// No QQ account is set yet, so the share fails and the toast carries the error code.
		tap(openShare(fid, me), "QQ");
		assertEquals("分享失败!40000", ShadowToast.getTextOfLatestToast());
		UMSocialService.setPlatformAccount(SHARE_MEDIA.QQ, "qq1", "qq user", "男", "");
		tap(openShare(fid, me), "QQ");
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		// The stub keeps what was shared, and the text starts with the film's description.
		assertTrue(UMSocialService.getShared(SHARE_MEDIA.QQ).startsWith("shared film"));
	}

	@Test
	public void collectPutsTheFilmInTheCollectionAndUncollectTakesItOut() {
		String other = register("other@example.com", "other");
		String fid = postFilm(other, "good film");
		String me = signIn("me@example.com", "me");
		tap(openShare(fid, me), "收藏");
		// The collect request answers later, so the test waits for the success toast.
		await(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, post("favoritelist", new RequestParams("uid", me), FilmListInfo.class).data.size());
		// A fresh openShare rebuilds the dialog from the film as it now stands, and the item's
		// label reads as uncollect.
		tap(openShare(fid, me), "取消收藏");
		await(() -> "取消收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, post("favoritelist", new RequestParams("uid", me), FilmListInfo.class).data.size());
	}

	@Test
	public void reportOpensTheReasonsAndPostsTheChosenOne() {
		String other = register("other@example.com", "other");
		String fid = postFilm(other, "bad film");
		String me = signIn("me@example.com", "me");
		Dialog share = openShare(fid, me);
		tap(share, "举报");
		// The report item opens a second dialog, and the next line checks that it is not the share
		// dialog.
		Dialog report = ShadowDialog.getLatestDialog();
		assertNotSame(share, report);
		ListView reasons = (ListView) report.findViewById(R.id.reportdialog_gv);
		// The row at position 1 is posted as reason "2", so reasons are numbered from 1.
		View row = reasons.getAdapter().getView(1, null, reasons);
		click(row.findViewById(R.id.report_item_tv));
		await(() -> "举报成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The report is expected as the first entry in server.records.
		assertEquals("report", server.records.get(0).get("request"));
		assertEquals(fid, server.records.get(0).get("fid"));
		assertEquals("2", server.records.get(0).get("reason"));
	}

	@Test
	public void deleteOfAnOwnFilmTakesItOffTheSquare() {
		String me = signIn("me@example.com", "me");
		String keep = postFilm(me, "keep");
		String fid = postFilm(me, "delete me");
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
		// Waits until HomeFragment exists and its square adapter is set, so the count is read from
		// loaded data.
		await(() -> HomeFragment.instance != null && HomeFragment.instance.squareView.adapter != null);
		assertEquals(2, HomeFragment.instance.squareView.adapter.getCount());
		tap(openShare(fid, me), "删除");
		// The square drops from 2 to 1 while MainActivity stays open, without a relaunch.
		await(() -> HomeFragment.instance.squareView.adapter.getCount() == 1);
		// Only the deleted film is gone on the server; the other film remains.
		assertNull(film(fid, me));
		assertNotNull(film(keep, me));
		assertNotNull(main);
	}

	@Test
	public void collectSignedOutOpensLoginAndOthersFilmsHaveNoDelete() {
		String other = register("other@example.com", "other");
		String fid = postFilm(other, "film");
		// An empty uid opens the dialog as a signed-out viewer.
		Dialog share = openShare(fid, "");
		GridView grid = (GridView) share.findViewById(R.id.sharedialog_gv);
		// Seven items for someone else's film; per the test's name, the own-film delete item is
		// not among them.
		assertEquals(7, grid.getAdapter().getCount());
		tap(share, "收藏");
		// Collecting while signed out starts LoginActivity from the activity that SetActivityUtil
		// holds.
		assertEquals(LoginActivity.class.getName(), shadowOf(com.prisatix.caoying.utils.SetActivityUtil.getActivity()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void qqSignInStoresTheUserAndCancelledOrBadlyAnsweredSignInSaysSo() throws Exception {
		LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
		// No QQ account is set, so sign-in is cancelled and no user is stored.
		click(login.findViewById(R.id.ac_login_btn_login_qq));
		assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
		assertFalse(App.userInfo.isExist());

		UMSocialService.setPlatformAccount(SHARE_MEDIA.QQ, "qq-42", "qq nick", "女", "http://app-server.example:8090/slot/img/none.jpg");
		// With garble on, the sign-in reply cannot be used; the failure toast shows and the user
		// stays signed out.
		garble(true);
		click(login.findViewById(R.id.ac_login_btn_login_qq));
		await(() -> "登录失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(App.userInfo.isExist());
		garble(false);
		click(login.findViewById(R.id.ac_login_btn_login_qq));
		// A good reply finishes LoginActivity, and the platform's id, nick and sex become the
		// stored user.
		await(login::isFinishing);
		assertEquals("qq-42", App.userInfo.getUid());
		assertEquals("qq nick", App.userInfo.getNick());
		assertEquals("女", App.userInfo.getSex());
		RequestParams p = new RequestParams("uid", "qq-42");
		// Sign-in also posted the user to the server, which now returns the same nick.
		assertEquals("qq nick", post("userdetail", p, com.prisatix.caoying.bean.UserDetailInfo.class).data.nick);
	}

	@Test
	public void qqSignInRefreshesMinesCounts() {
		RequestParams user = new RequestParams("uid", "qq-7");
		user.add("nick", "qq user");
		// Creates the QQ user on the server before sign-in so that the film below can belong to
		// it.
		post("postuserinfo", user, com.prisatix.caoying.bean.BaseInfo.class);
		postFilm("qq-7", "my film");
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
		// Main's own refresh at start goes out while signed out.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		LoginActivity login = launch(LoginActivity.class, intent(LoginActivity.class));
		UMSocialService.setPlatformAccount(SHARE_MEDIA.QQ, "qq-7", "qq user", "男", "");
		click(login.findViewById(R.id.ac_login_btn_login_qq));
		await(login::isFinishing);
		// Waits for MainActivity's static mineBean to be refreshed after sign-in, since the
		// start-time refresh ran signed out.
		await(() -> MainActivity.mineBean.data.a == 1);
		click(main.findViewById(R.id.ac_main_radiobtn_mine));
		View films = main.findViewById(R.id.fragment_mine_item_caoying);
		// The Mine tab's row shows the user's single film as "(1)".
		assertEquals("(1)", ((TextView) films.findViewById(R.id.txt2)).getText().toString());
	}
}
