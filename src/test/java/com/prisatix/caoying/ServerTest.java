/*
 * Checks the backend replacement's request rules by posting form parameters through the base
 * class's post helper and reading the replies into the app's bean classes. Each test creates its
 * own accounts with register, which returns the new uid, and its films with postFilm, whose
 * returned id is numeric text. A status of 1 means the request was accepted and 0 means it was
 * refused. No test expects accounts or films left by another test: the last one expects an empty
 * square after its single delete.
 */
package com.prisatix.caoying;

import static org.junit.Assert.*;

import com.loopj.android.http.RequestParams;
import com.prisatix.caoying.bean.BaseInfo;
import com.prisatix.caoying.bean.FilmListInfo;
import com.prisatix.caoying.bean.FollowerInfo;
import com.prisatix.caoying.bean.HintInfo;
import com.prisatix.caoying.bean.LoginInfo;
import com.prisatix.caoying.bean.MineInfo;

import org.junit.Test;

/** The backend replacement's rules, through the app's own HttpUtils.post and beans. */
public class ServerTest extends AppTestBase {

	/**
	 * Builds RequestParams from alternating keys and values, so params("uid", "7", "type", "0")
	 * adds uid=7 and then type=0; an odd count throws at pairs[i + 1].
	 */
	private static RequestParams params(String... pairs) {
		RequestParams p = new RequestParams();
		for (int i = 0; i < pairs.length; i += 2) {
			p.add(pairs[i], pairs[i + 1]);
		}
		return p;
	}

	@Test
	public void wrongPasswordUnknownAccountAndTakenAccountAreRefused() {
		register("me@example.com", "me");
		// A known account with the wrong password is refused, and the reply carries a message.
		LoginInfo wrong = post("login", params("account", "me@example.com", "pswd", "nope"), LoginInfo.class);
		assertEquals(0, wrong.status);
		assertNotNull(wrong.message);
		assertEquals(0, post("login", params("account", "x@example.com", "pswd", "secret1"), LoginInfo.class).status);
		// Registering an account that already exists is refused, even with a different nick.
		assertEquals(0, post("register", params("account", "me@example.com", "pswd", "secret1", "nick", "dup",
				"avatar", ""), LoginInfo.class).status);
		assertEquals(0, post("findpswd", params("account", "x@example.com"), BaseInfo.class).status);
		// The test posts no films, so fid 999 names no film and the details request is refused.
		assertEquals(0, post("detailfilm", params("fid", "999", "uid", ""), BaseInfo.class).status);
	}

	@Test
	public void filmsArePagedNewestFirstByTypeAndFid() {
		String me = register("me@example.com", "me");
		int[] fids = new int[5];
		// The films are created oldest first, so fids[4] is the newest.
		for (int i = 0; i < 5; i++) {
			fids[i] = Integer.parseInt(postFilm(me, "f" + i));
		}
		// Type 0 returns the newest films first, capped at pagesize: here fids[4] and then
		// fids[3].
		FilmListInfo first = post("filmlist", params("type", "0", "pagesize", "2"), FilmListInfo.class);
		assertEquals(fids[4], first.data.get(0).fid);
		assertEquals(fids[3], first.data.get(1).fid);
		// Type 2 pages older than the given fid and leaves that fid out: from fids[3] it returns
		// fids[2] and then fids[1].
		FilmListInfo older = post("filmlist", params("type", "2", "fid", "" + fids[3], "pagesize", "2"), FilmListInfo.class);
		assertEquals(fids[2], older.data.get(0).fid);
		assertEquals(fids[1], older.data.get(1).fid);
		// Type 1 returns films newer than the given fid, taking the ones closest to it and listing
		// them newest first: from fids[1] it returns fids[3] and fids[2], not fids[4].
		FilmListInfo newer = post("filmlist", params("type", "1", "fid", "" + fids[1], "pagesize", "2"), FilmListInfo.class);
		assertEquals(2, newer.data.size());
		assertEquals(fids[3], newer.data.get(0).fid);
		assertEquals(fids[2], newer.data.get(1).fid);
		// Nothing is newer than the newest film; this request also sends no pagesize.
		assertEquals(0, post("filmlist", params("type", "1", "fid", "" + fids[4]), FilmListInfo.class).data.size());
	}

	@Test
	public void followAndUnfollowShowInCountsIsokAndTheFollowedFilms() {
		String me = register("me@example.com", "me");
		String other = register("other@example.com", "other");
		// The other user's film lets the follower's film list show the isok flag.
		postFilm(other, "theirs");
		post("attention", params("uid", me, "auid", other, "isok", "1"), BaseInfo.class);
		// After the follow, the follower's b and the followed user's c each read 1.
		assertEquals(1, post("userfilmstatus", params("uid", me), MineInfo.class).data.b);
		assertEquals(1, post("userfilmstatus", params("uid", other), MineInfo.class).data.c);
		// The viewer's filmlist marks a film with isok 1 when the viewer follows its author.
		assertEquals(1, post("filmlist", params("uid", me, "type", "0"), FilmListInfo.class).data.get(0).isok);
		assertEquals(1, post("focusfilmlist", params("uid", me, "type", "0"), FilmListInfo.class).data.size());
		FollowerInfo fans = post("fanslist", params("uid", other), FollowerInfo.class);
		// isok is 0 on the fan's entry because the followed user does not follow back.
		assertEquals(0, fans.data.get(0).isok);
		// Following oneself is refused.
		assertEquals(0, post("attention", params("uid", me, "auid", me, "isok", "1"), BaseInfo.class).status);

		// isok 0 unfollows, and every value checked above returns to 0.
		post("attention", params("uid", me, "auid", other, "isok", "0"), BaseInfo.class);
		assertEquals(0, post("userfilmstatus", params("uid", me), MineInfo.class).data.b);
		assertEquals(0, post("filmlist", params("uid", me, "type", "0"), FilmListInfo.class).data.get(0).isok);
		assertEquals(0, post("focusfilmlist", params("uid", me, "type", "0"), FilmListInfo.class).data.size());
	}

	@Test
	public void othersLikesAndCommentsBecomeMessagesForTheAuthor() {
		String me = register("me@example.com", "me");
		String other = register("other@example.com", "other");
		String fid = postFilm(me, "mine");
		post("like", params("uid", other, "fid", fid, "islike", "1"), BaseInfo.class);
		// The second like must not count twice: like ends at 1.
		post("like", params("uid", other, "fid", fid, "islike", "1"), BaseInfo.class);
		post("criticism", params("uid", other, "fid", fid, "content", "hi"), BaseInfo.class);
		// The author's own comment creates no message, but it still counts in cri, which ends at
		// 2.
		post("criticism", params("uid", me, "fid", fid, "content", "my own"), BaseInfo.class);
		HintInfo hints = post("messagelist", params("uid", me, "type", "0"), HintInfo.class);
		// Only two messages reach the author: one like and the other user's comment.
		assertEquals(2, hints.data.size());
		// The comment was posted after the like and comes first in the list.
		assertEquals(HintInfo.TYPE_DISCUSS, hints.data.get(0).type);
		assertEquals(HintInfo.TYPE_LOVE, hints.data.get(1).type);
		assertEquals(other, hints.data.get(0).uid);
		assertEquals(2, post("userfilmstatus", params("uid", me), MineInfo.class).data.e);
		FilmListInfo films = post("filmlist", params("uid", other, "type", "0"), FilmListInfo.class);
		assertEquals(1, films.data.get(0).like);
		assertEquals(1, films.data.get(0).islike);
		assertEquals(2, films.data.get(0).cri);
		// The user who liked and commented gets no messages from their own actions.
		assertEquals(0, post("messagelist", params("uid", other, "type", "0"), HintInfo.class).data.size());
	}

	@Test
	public void onlyTheAuthorDeletesAFilm() {
		String me = register("me@example.com", "me");
		String other = register("other@example.com", "other");
		String fid = postFilm(me, "mine");
		// A user other than the author is refused, and the film stays.
		assertEquals(0, post("deletefilm", params("uid", other, "fid", fid), BaseInfo.class).status);
		assertEquals(1, post("deletefilm", params("uid", me, "fid", fid), BaseInfo.class).status);
		// The square is empty here, so the refused attempt removed nothing and the author's delete
		// removed the film.
		assertEquals(0, post("filmlist", params("type", "0"), FilmListInfo.class).data.size());
	}
}
