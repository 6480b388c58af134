/*
 * Opens each menu screen apart from the game and end screens, and checks where its buttons lead,
 * the extras they send and what they store. Screens are fully set up, and the click helper reads
 * the intent a button started from the activity's shadow.
 */
package com.dorlaren.math.genius.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final SharedPreferences prefs =
			((MyApp) RuntimeEnvironment.getApplication()).getSharedPrefs();

	/** Clicks the view with the given id and returns the intent the screen started. */
	static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void instructionsShowTheTextAndBackOpensMain() {
		InstructionsActivity screen = Robolectric.setupActivity(InstructionsActivity.class);
		assertEquals(screen.getString(R.string.app_instructions),
				((TextView) screen.findViewById(R.id.instructionsText)).getText().toString());
		assertEquals(Main.class.getName(), click(screen, R.id.btnBackToMain).getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void difficultyOpensTheGameWithItsDifficultyAndPlayCount() {
		int[] buttons = {R.id.btnEasy, R.id.btnNormal, R.id.btnHard, R.id.btnFreePlay};
		// Easy, Normal, Hard and Free Play send difficulties 3, 2, 1 and 0 in that order.
		for (int i = 0; i < buttons.length; i++) {
			DifficultyActivity screen = Robolectric.setupActivity(DifficultyActivity.class);
			Intent game = click(screen, buttons[i]);
			assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
			assertEquals(3 - i, game.getIntExtra("DIFFICULTY", -1));
			// the first choice seeds the stored count with 0; later ones send what is stored
			assertEquals(i == 0 ? 0 : 7, game.getIntExtra("APP_PLAY_COUNT", -1));
			assertTrue(prefs.contains("APP_PLAY_COUNT"));
			assertTrue(screen.isFinishing());
			// Stored after the first pass so every later button is checked against 7.
			prefs.edit().putInt("APP_PLAY_COUNT", 7).commit();
		}
		DifficultyActivity screen = Robolectric.setupActivity(DifficultyActivity.class);
		assertEquals(Main.class.getName(), click(screen, R.id.btnBackToMain).getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void savedGamesShowLevelsAndResumeTheSavedOne() {
		// Difficulty 3 is Easy and 1 is Hard; Normal has no saved level, so it shows 0 and cannot
		// be resumed.
		prefs.edit().putInt("SAVED_LEVEL_3", 4).putInt("HIGH_SCORE_3", 250).putInt("SAVED_LEVEL_1", 2).commit();
		SavedGamesActivity screen = Robolectric.setupActivity(SavedGamesActivity.class);
		assertEquals("4", ((TextView) screen.findViewById(R.id.easyLevelText)).getText().toString());
		assertEquals("0", ((TextView) screen.findViewById(R.id.normalLevelText)).getText().toString());
		assertEquals("2", ((TextView) screen.findViewById(R.id.hardLevelText)).getText().toString());
		assertTrue(screen.findViewById(R.id.btnResumeEasy).isEnabled());
		assertFalse(screen.findViewById(R.id.btnResumeNormal).isEnabled());
		assertTrue(screen.findViewById(R.id.btnResumeHard).isEnabled());

		Intent game = click(screen, R.id.btnResumeEasy);
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(3, game.getIntExtra("DIFFICULTY", -1));
		assertEquals(4, game.getIntExtra("CURRENT_LEVEL", -1));
		// The resumed score comes from the best score stored for that difficulty.
		assertEquals(250, game.getIntExtra("CURRENT_SCORE", -1));
		assertTrue(screen.isFinishing());

		// A new screen is needed because the resume click finished the first one.
		screen = Robolectric.setupActivity(SavedGamesActivity.class);
		assertEquals(Main.class.getName(), click(screen, R.id.btnBackToMainSaved).getComponent().getClassName());
	}

	@Test
	public void preferencesStoreEachControl() {
		PreferencesActivity screen = Robolectric.setupActivity(PreferencesActivity.class);
		SeekBar volume = screen.findViewById(R.id.volumeSeekBar);
		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);

		screen.findViewById(R.id.musicToggleBtn).performClick();
		assertFalse(prefs.getBoolean("MUSIC_ON", true));
		assertFalse(volume.isEnabled());
		volume.setProgress(3);
		// The disabled bar's value of 3 is not stored; the volume stays at 20.
		assertEquals(20, prefs.getInt("VOLUME", -1));

		screen.findViewById(R.id.musicToggleBtn).performClick();
		assertTrue(prefs.getBoolean("MUSIC_ON", false));
		assertTrue(volume.isEnabled());
		volume.setProgress(5);
		// With music back on the bar's value is both stored and applied to the music stream.
		assertEquals(5, prefs.getInt("VOLUME", -1));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		screen.findViewById(R.id.vibratorToggleBtn).performClick();
		assertFalse(prefs.getBoolean("VIBRATION_ON", true));

		((CheckBox) screen.findViewById(R.id.twoDigitCheckBox)).setChecked(true);
		// Ticking the box writes the two-digit setting at once.
		assertTrue(prefs.getBoolean("TWO_DIGIT_NUMBERS", false));
	}
}
