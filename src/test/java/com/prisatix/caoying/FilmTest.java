/*
 * Exercises posting and viewing films through MainActivity, DetailsActivity, SendFilmActivity and
 * CriticismActivity. Posting plays the gallery or camera and the cropper by writing JPEGs where
 * the app's intents point, then checks the new film both in HomeFragment's square adapter and in
 * the server's filmlist reply. Detail tests seed films and comments as a second user through the
 * request helpers, open the details with a FilmInfo read back from filmlist, and check paging,
 * likes, follows and replies. Each child screen's result is delivered back by hand with
 * receiveResult.
 */
package com.prisatix.caoying;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prisatix.caoying.activity.DetailsActivity;
import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.activity.fragment.HomeFragment;
import com.prisatix.caoying.activity.home.CriticismActivity;
import com.prisatix.caoying.activity.home.SendFilmActivity;
import com.prisatix.caoying.activity.my.LoginActivity;
import com.prisatix.caoying.bean.BaseInfo;
import com.prisatix.caoying.bean.FilmInfo;
import com.prisatix.caoying.bean.FilmListInfo;
import com.prisatix.caoying.view.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Posting a film, its details, comments and replies with the emoji panel. */
public class FilmTest extends AppTestBase {

	/**
	 * HomeFragment.instance is static; waiting for its square adapter as well means later counts
	 * read a real adapter.
	 */
	private static MainActivity main() {
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
		await(() -> HomeFragment.instance != null && HomeFragment.instance.squareView.adapter != null);
		return main;
	}

	/** Plays the gallery or camera and the cropper: writes a picture where the app asks. */
	private static void writePicture(File file) throws Exception {
		file.getParentFile().mkdirs();
		// A 32 by 18 picture filled with one opaque colour, so the JPEG holds real pixels.
		Bitmap bitmap = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void postFromTheGalleryThroughTheCropPutsTheFilmOnTopOfTheSquare() throws Exception {
		signIn("me@example.com", "me");
		MainActivity main = main();
		// btn1 must start ACTION_PICK; the picked file's Uri is sent back as the result data.
		Intent pick = fromThePanel(main, R.id.ac_main_linear_add_btn1, Intent.ACTION_PICK);
		File picked = new File(main.getCacheDir(), "picked.jpg");
		writePicture(picked);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		cropAndSend(main, "my first film");
	}

	@Test
	public void takeWithTheCameraThroughTheCropPutsTheFilmOnTopOfTheSquareAfterMainWasRecreated() throws Exception {
		signIn("me@example.com", "me");
		// Built through a controller so Main can be recreated while the camera is in front.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup();
		await(() -> HomeFragment.instance != null && HomeFragment.instance.squareView.adapter != null);
		Intent take = fromThePanel(controller.get(), R.id.ac_main_linear_add_btn2, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri shot = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(shot.getPath()));
		// The system may destroy and create Main again while the camera is in front.
		HomeFragment.instance = null;
		// HomeFragment.instance was cleared just above so the wait after recreate only passes once
		// the new fragment has set it.
		MainActivity main = controller.recreate().get();
		await(() -> HomeFragment.instance != null && HomeFragment.instance.squareView.adapter != null);
		// The capture result has no data; the recreated Main must still know the photo path to
		// start the crop.
		shadowOf(main).receiveResult(take, Activity.RESULT_OK, null);
		cropAndSend(main, "shot on film");
	}

	/** Taps "+" and a picture button: the app asks the host for a picture with the given action. */
	private static Intent fromThePanel(MainActivity main, int button, String action) {
		// The add button opens the panel holding the two picture buttons.
		click(main.findViewById(R.id.ac_main_radiobtn_add));
		click(main.findViewById(button));
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(action, request.getAction());
		return request;
	}

	/** Plays the cropper, sends the film with the given text and checks it tops the square. */
	private static void cropAndSend(MainActivity main, String text) throws Exception {
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// aspectX must be 16; the cropped picture is written to the path the app gave in
		// EXTRA_OUTPUT.
		assertEquals(16, crop.getIntExtra("aspectX", 0));
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(output.getPath()));
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);

		// After the crop Main starts SendFilmActivity for result; its result code and intent are
		// passed back by hand.
		Intent send = shadowOf(main).getNextStartedActivityForResult().intent;
		SendFilmActivity sendFilm = launch(SendFilmActivity.class, send);
		((EditText) sendFilm.findViewById(R.id.ac_sendfilm_et)).setText(text);
		click(sendFilm.findViewById(R.id.title_bar_btn_right));
		await(sendFilm::isFinishing);
		shadowOf(main).receiveResult(send, shadowOf(sendFilm).getResultCode(), shadowOf(sendFilm).getResultIntent());

		// Exactly one film is on the square, the one just sent, checked both in the adapter and in
		// the server's type 0 list.
		assertEquals(1, HomeFragment.instance.squareView.adapter.getCount());
		FilmListInfo square = post("filmlist", new RequestParams("type", "0"), FilmListInfo.class);
		assertEquals(text, square.data.get(0).content);
		assertTrue(square.data.get(0).filmpic.startsWith("http://app-server.example:8090/slot/img/"));
	}

	@Test
	public void bothPictureButtonsOpenLoginWhenSignedOut() {
		// Signed out, each picture button leads to login instead of starting a pick or the camera.
		MainActivity main = main();
		click(main.findViewById(R.id.ac_main_linear_add_btn1));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main.findViewById(R.id.ac_main_linear_add_btn2));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Asks filmlist for the fid as the given uid with type 0 and returns the entry with that fid,
	 * or null; the islike and isok flags checked later come from this reply.
	 */
	private static FilmInfo film(String fid, String uid) {
		RequestParams p = new RequestParams("fid", fid);
		p.add("uid", uid);
		p.add("type", "0");
		for (FilmInfo f : post("filmlist", p, FilmListInfo.class).data) {
			if (String.valueOf(f.fid).equals(fid)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Posts a comment directly; the reply is parsed but not checked.
	 */
	private static void comment(String uid, String fid, String text) {
		RequestParams p = new RequestParams("uid", uid);
		p.add("fid", fid);
		p.add("content", text);
		post("criticism", p, BaseInfo.class);
	}

	@Test
	public void detailsFromAFilmListsCommentsLoadsMoreAndLikes() {
		String other = register("other@example.com", "other");
		String fid = postFilm(other, "a film");
		// 21 comments, one more than the 20 rows the first page shows, so the footer load brings
		// exactly one more.
		for (int i = 1; i <= 21; i++) {
			comment(other, fid, "comment " + i);
		}
		String me = signIn("me@example.com", "me");
		DetailsActivity details = launch(DetailsActivity.class,
				intent(DetailsActivity.class).putExtra("film", film(fid, me)));
		XListView list = (XListView) details.findViewById(R.id.listView);
		assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The footer is the parent of its hint text, and clicking it loads the next page.
		View footer = (View) list.findViewById(R.id.footer_hint_text).getParent();
		footer.performClick();
		await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 21);
		// The first load ended with rows, so the next one goes out and finds nothing more.
		footer.performClick();
		// Waits for the footer_nodata hint, which shows the second load found nothing.
		await(() -> ((TextView) list.findViewById(R.id.footer_hint_text)).getText().toString()
				.equals(details.getString(R.string.footer_nodata)));

		// Like and follow each go to the server; the like label shows the new count and the follow
		// button hides once accepted.
		click(details.findViewById(R.id.toollayout_like));
		TextView like = (TextView) details.findViewById(R.id.toollayout_like);
		await(() -> like.getText().toString().equals("1"));
		click(details.findViewById(R.id.home_square_item_btn_attention));
		await(() -> details.findViewById(R.id.home_square_item_btn_attention).getVisibility() == View.GONE);
		assertEquals(1, film(fid, me).isok);

		// Back puts the changed FilmInfo in the result intent, so the caller sees islike set.
		details.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		FilmInfo back = (FilmInfo) shadowOf(details).getResultIntent().getSerializableExtra("film");
		assertEquals(1, back.islike);
	}

	@Test
	public void detailsClosedWhileALikeAFollowAndALoadAreOnTheirWay() {
		String other = register("other@example.com", "other");
		String fid = postFilm(other, "a film");
		for (int i = 1; i <= 21; i++) {
			comment(other, fid, "comment " + i);
		}
		String me = signIn("me@example.com", "me");
		ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class,
				intent(DetailsActivity.class).putExtra("film", film(fid, me))).setup();
		DetailsActivity details = controller.get();
		// Taps without idling so all three requests are still on their way when the activity is
		// destroyed; idleFor then lets the replies arrive, and the like must still be saved.
		details.findViewById(R.id.toollayout_like).performClick();
		details.findViewById(R.id.home_square_item_btn_attention).performClick();
		((View) details.findViewById(R.id.footer_hint_text).getParent()).performClick();
		controller.pause().stop().destroy();
		idleFor(1500);
		assertEquals(1, film(fid, me).islike);
	}

	/** Writes a comment from the details through the criticism screen, whose result goes back. */
	private static void writeComment(DetailsActivity details, String text) {
		// The comment button starts CriticismActivity for result; its result code and intent are
		// handed back so the details list can add the row.
		click(details.findViewById(R.id.ac_tucao_btn));
		Intent write = shadowOf(details).getNextStartedActivityForResult().intent;
		CriticismActivity criticism = launch(CriticismActivity.class, write);
		((EditText) criticism.findViewById(R.id.ac_criticism_et)).setText(text);
		click(criticism.findViewById(R.id.ac_criticism_btn));
		await(criticism::isFinishing);
		shadowOf(details).receiveResult(write, shadowOf(criticism).getResultCode(), shadowOf(criticism).getResultIntent());
	}

	@Test
	public void aCommentOnAFilmWithNoCommentListShows() {
		String other = register("other@example.com", "other");
		String fid = postFilm(other, "a film");
		String me = signIn("me@example.com", "me");
		FilmInfo film = film(fid, me);
		// Clearing criticismes makes the details start with no comment list, the case the returned
		// comment must still handle.
		film.criticismes = null;
		DetailsActivity details = launch(DetailsActivity.class, intent(DetailsActivity.class).putExtra("film", film));
		writeComment(details, "first!");
		XListView list = (XListView) details.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void detailsFromAPushLoadTheFilmByFid() {
		String other = register("other@example.com", "other");
		String fid = postFilm(other, "pushed film");
		// A push opens the details with only a msgbundle holding the fid as an int; the film is
		// fetched and its content view appears later.
		Bundle bundle = new Bundle();
		bundle.putInt("fid", Integer.parseInt(fid));
		DetailsActivity details = launch(DetailsActivity.class,
				intent(DetailsActivity.class).putExtra("msgbundle", bundle));
		await(() -> details.findViewById(R.id.home_square_item_content) != null);
		assertEquals("pushed film",
				((TextView) details.findViewById(R.id.home_square_item_content)).getText().toString());
	}

	@Test
	public void commentAndReplyAppearInTheDetailsList() {
		String other = register("other@example.com", "other");
		String fid = postFilm(other, "a film");
		comment(other, fid, "first!");
		String me = signIn("me@example.com", "me");
		DetailsActivity details = launch(DetailsActivity.class,
				intent(DetailsActivity.class).putExtra("film", film(fid, me)));
		writeComment(details, "nice one");

		XListView list = (XListView) details.findViewById(R.id.listView);
		// Position header count plus 1 is the second data row; the new comment sits first, so this
		// row is the earlier comment by other.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("other", ((TextView) row.findViewById(R.id.criticism_item_view_nick)).getText().toString());
		click(row.findViewById(R.id.criticism_item_view_btn));
		Intent replyIntent = shadowOf(details).getNextStartedActivityForResult().intent;
		// flag 1 marks a reply; the details are then handed 201 as the result code together with
		// the reply screen's result intent.
		assertEquals(1, replyIntent.getIntExtra("flag", 0));
		CriticismActivity replyScreen = launch(CriticismActivity.class, replyIntent);
		((EditText) replyScreen.findViewById(R.id.ac_criticism_et)).setText("thanks");
		click(replyScreen.findViewById(R.id.ac_criticism_btn));
		await(replyScreen::isFinishing);
		shadowOf(details).receiveResult(replyIntent, 201, shadowOf(replyScreen).getResultIntent());

		RequestParams p = new RequestParams("fid", fid);
		p.add("type", "0");
		com.prisatix.caoying.bean.CriticismListInfo all = post("criticismlist", p, com.prisatix.caoying.bean.CriticismListInfo.class);
		// Newest first: the reply, with replynick set to the replied comment's author, then the
		// own comment; the list now holds three rows.
		assertEquals("thanks", all.data.get(0).content);
		assertEquals("other", all.data.get(0).replynick);
		assertEquals("nice one", all.data.get(1).content);
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void emptyCommentIsRefusedAndEmojiInsertAndBackspaceWork() {
		signIn("me@example.com", "me");
		// flag 0 with fid 1 opens a new comment; an empty text is refused locally.
		CriticismActivity criticism = launch(CriticismActivity.class,
				intent(CriticismActivity.class).putExtra("flag", 0).putExtra("fid", 1));
		click(criticism.findViewById(R.id.ac_criticism_btn));
		assertEquals("请输入你想吐槽的话!", ShadowToast.getTextOfLatestToast());

		EditText text = (EditText) criticism.findViewById(R.id.ac_criticism_et);
		text.setText("hi");
		text.setSelection(2);
		// Layout is needed so the emoji GridView has child views to click.
		layout(criticism.getWindow().getDecorView());
		GridView grid = (GridView) criticism.findViewById(R.id.Emoji_GridView);
		// The first emoji is inserted at the cursor as tag text shown through a single ImageSpan.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("hi[em]0x" + "0023" + "[/em]", text.getText().toString());
		assertEquals(1, text.getText().getSpans(0, text.length(), ImageSpan.class).length);
		// The first backspace removes the whole tag at once; the next removes a single character.
		click(criticism.findViewById(R.id.emojis_backspace));
		assertEquals("hi", text.getText().toString());
		click(criticism.findViewById(R.id.emojis_backspace));
		assertEquals("h", text.getText().toString());
	}
}
