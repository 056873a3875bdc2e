package com.prisatix.caoying;

import static org.junit.Assert.*;

import android.content.Intent;

import com.prisatix.caoying.activity.MainActivity;
import com.prisatix.caoying.activity.ShortCutActivity;
import com.prisatix.caoying.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void mainStarts() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.ac_main_radiogroup));
	}
}
