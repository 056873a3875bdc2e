/*
 * Runs the app from its launcher activity through every activity it starts and saves a PNG of each
 * screen. For the current activity, the loop advances the main looper in 100 ms steps for up to
 * five seconds, waiting for it to start another activity. That activity is then launched from the
 * started intent by class name and shot. GuideActivity starts nothing by itself, so it is paged,
 * shot and its button clicked. The run ends when an activity starts nothing within the wait, and
 * shots numbers the files in the order taken.
 */
package com.prisatix.caoying;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prisatix.caoying.activity.GuideActivity;
import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.activity.ShortCutActivity;
import com.prisatix.caoying.activity.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: Robolectric is the host. It starts the backend replacement, launches the manifest's
 * launcher activity as a launcher would, follows the activities the app starts (tapping the guide's
 * button as a person would) and writes a PNG of each screen to target/screens/.
 * Run: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTestBase {
	/**
	 * Counts the screens saved so far, which gives file names 01_, 02_ and so on.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		// Another device's user posts a few films, so the square has something to show.
		String other = register("friend@example.com", "friend");
		// Three films by another user give the square something to draw.
		for (int i = 1; i <= 3; i++) {
			postFilm(other, "film " + i);
		}
		// An ACTION_MAIN intent in the launcher category, as a launcher would send.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(org.robolectric.RuntimeEnvironment.getApplication(), ShortCutActivity.class);
		Activity screen = launch(ShortCutActivity.class, launcher);
		while (true) {
			Activity current = screen;
			Intent[] next = new Intent[1];
			// The five-second limit is measured in real time, not looper time.
			long end = System.currentTimeMillis() + 5000;
			while ((next[0] = shadowOf(current).getNextStartedActivity()) == null
					&& System.currentTimeMillis() < end) {
				// idleFor moves the looper's clock 100 ms and runs what is due; the short real
				// sleep gives work outside the main looper time to finish.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(10);
			}
			// The guide starts nothing until its button is tapped, so it is moved to page index 3,
			// shot there, and then clicked.
			if (next[0] == null && current instanceof GuideActivity) {
				((ViewPager) current.findViewById(R.id.ac_guide_viewpager)).setCurrentItem(3);
				shoot(current);
				current.findViewById(R.id.ac_guide_btn).performClick();
				// Read right after the click, without idling, so the button must start the
				// activity directly.
				next[0] = shadowOf(current).getNextStartedActivity();
			}
			if (next[0] == null) {
				break;
			}
			screen = launch(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
			if (screen instanceof MainActivity) {
				// MainActivity is shot only after its square adapter is set, so the screenshot
				// shows the films.
				await(() -> HomeFragment.instance != null && HomeFragment.instance.squareView.adapter != null);
			}
			// The guide was already shot after paging, so its first page is not saved again.
			if (!(screen instanceof GuideActivity)) {
				shoot(screen);
			}
		}
	}

	private void shoot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Layout runs before and after half a second of looper time so that views filled in by
		// posted work get measured.
		layout(root);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		layout(root);
		// Bitmap.createBitmap throws if the decor view has zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Pads the counter to two digits: the third screen, if it is MainActivity, becomes
		// 03_MainActivity.png.
		File file = new File(dir, String.format("%02d_%s.png", ++shots, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file.getPath());
	}
}
