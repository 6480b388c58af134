/*
 * Resolves the app's launch intent, opens the main menu with it, checks the defaults it stores,
 * then checks that each menu button starts its screen.
 */
package com.dorlaren.math.genius.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherIntentOpensMainWithDefaultsAndMenuOpensEachScreen() {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		// Robolectric resolves this from the app's manifest, so it confirms Main is the launcher
		// entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Main.class.getName(), launch.getComponent().getClassName());
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();

		SharedPreferences prefs = app.getSharedPrefs();
		// A fresh install gets music on, volume 20 and vibration on once Main has run.
		assertTrue(prefs.getBoolean("MUSIC_ON", false));
		assertEquals(20, prefs.getInt("VOLUME", -1));
		assertTrue(prefs.getBoolean("VIBRATION_ON", false));

		int[] buttons = {R.id.btnStart, R.id.btnContinue, R.id.btnPrefs, R.id.btnInstructions};
		Class<?>[] screens = {DifficultyActivity.class, SavedGamesActivity.class, PreferencesActivity.class,
				InstructionsActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			// Each pass takes the started intent off the queue, so each check sees only the latest
			// button's start.
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
