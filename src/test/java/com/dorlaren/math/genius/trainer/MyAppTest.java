/*
 * Checks that MyApp keeps one looping MediaPlayer in a static field that plays while a screen is
 * started, pauses when screens stop, and is dropped once music is turned off in the preferences;
 * also checks how scores are recorded.
 */
package com.dorlaren.math.genius.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

	private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

	@Before
	public void freshMusicState() {
		// MyApp keeps these in static fields, which outlive a test in the same sandbox
		ReflectionHelpers.setStaticField(MyApp.class, "player", null);
		// Each test thus starts with no player and activityAlive at 0.
		ReflectionHelpers.setStaticField(MyApp.class, "activityAlive", 0);
		// Robolectric decodes no audio; it is told the clip's length instead
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.chill),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	private static MediaPlayer player() {
		return ReflectionHelpers.getStaticField(MyApp.class, "player");
	}

	@Test
	public void musicPlaysWhileAScreenIsStartedAndStopsWhenTurnedOff() {
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		MediaPlayer player = player();
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());

		main.pause().stop();
		// Stopping the only screen pauses the same player rather than discarding it.
		assertSame(player, player());
		assertFalse(player.isPlaying());

		main.start();
		assertTrue(player.isPlaying());

		PreferencesActivity prefs = Robolectric.setupActivity(PreferencesActivity.class);
		prefs.findViewById(R.id.musicToggleBtn).performClick();
		// Turning music off from its default on state clears the player, and restarting a screen
		// does not create a new one.
		assertNull(player());
		main.stop();
		main.start();
		assertNull(player());
	}

	@Test
	public void scoreRecordKeepsTheHighestAndTheLatest() {
		app.saveScore(300);
		// A lower later score replaces the current score but not the best.
		app.saveScore(120);
		assertEquals(300, app.getHighScore());
		assertEquals(120, app.getCurrentScore());
	}
}
