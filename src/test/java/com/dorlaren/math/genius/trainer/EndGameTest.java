/*
 * Opens the end-of-game screen with the extras a finished game sends, then checks what it stores,
 * shows and starts. A cleared level saves a new best score and the level under keys suffixed with
 * the difficulty, and lets the player continue. A timer end saves nothing and disables Continue.
 * Each opening also raises the stored play count, which drives a rating prompt that can be
 * postponed or answered.
 */
package com.dorlaren.math.genius.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.dorlaren.math.genius.trainer.ScreensTest.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EndGameTest {

	/**
	 * The same preference store the screens use, so values can be seeded before a screen opens and
	 * checked after.
	 */
	private final SharedPreferences prefs =
			((MyApp) RuntimeEnvironment.getApplication()).getSharedPrefs();

	/** Opens the end screen with the extras GameActivity.endGame sends. */
	private static EndGameActivity endGame(String reason, int level, int score, int difficulty) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndGameActivity.class)
				.putExtra("REASON", reason).putExtra("CURRENT_LEVEL", level)
				.putExtra("CURRENT_SCORE", score).putExtra("DIFFICULTY", difficulty);
		// setup() runs create, start and resume, so any saving, toast or dialog the screen
		// triggers has already happened when it returns.
		return Robolectric.buildActivity(EndGameActivity.class, intent).setup().get();
	}

	@Test
	public void clearedLevelWithNewBestIsSavedAndContinues() {
		prefs.edit().putInt("HIGH_SCORE_2", 100).commit();
		EndGameActivity screen = endGame("level", 3, 150, 2);
		assertEquals(1, prefs.getInt("APP_PLAY_COUNT", 0));
		// The label shows the old best, 100, while the stored best becomes 150 below, so the label
		// is filled before the new score is saved.
		assertEquals(screen.getString(R.string.high_score) + ": 100",
				((TextView) screen.findViewById(R.id.bestScoreText)).getText().toString());
		assertEquals(screen.getString(R.string.current_score) + ": 150",
				((TextView) screen.findViewById(R.id.currentScoreText)).getText().toString());
		assertEquals(150, prefs.getInt("HIGH_SCORE_2", 0));
		assertEquals(3, prefs.getInt("SAVED_LEVEL_2", 0));
		assertEquals(screen.getString(R.string.toast_game_saved), ShadowToast.getTextOfLatestToast());

		// Continue resumes the same level, 3, not the next one, and carries difficulty and score
		// unchanged.
		Intent game = click(screen, R.id.btnContinueEndGame);
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(3, game.getIntExtra("CURRENT_LEVEL", 0));
		assertEquals(2, game.getIntExtra("DIFFICULTY", 0));
		assertEquals(150, game.getIntExtra("CURRENT_SCORE", 0));
		assertTrue(screen.isFinishing());

		// A score of 10 stays below the stored best of 150.
		assertEquals(DifficultyActivity.class.getName(),
				click(endGame("level", 3, 10, 2), R.id.btnPlayAgain).getComponent().getClassName());
		assertEquals(Main.class.getName(),
				click(endGame("level", 3, 10, 2), R.id.btnMainMenu).getComponent().getClassName());
	}

	@Test
	public void timerEndDisablesContinueAndSavesNothing() {
		EndGameActivity screen = endGame("timer", 1, 500, 3);
		assertFalse(screen.findViewById(R.id.btnContinueEndGame).isEnabled());
		// Even a score of 500 writes no best score or saved level for difficulty 3 when the timer
		// ended the game.
		assertFalse(prefs.contains("HIGH_SCORE_3"));
		assertFalse(prefs.contains("SAVED_LEVEL_3"));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void ratingPromptAfterFivePlaysCanBePostponedOrAnswered() {
		prefs.edit().putInt("APP_PLAY_COUNT", 4).commit();
		// This opening raises the count from 4 to 5 and shows no prompt; the next, at 6, is the
		// first to show it.
		endGame("timer", 1, 0, 3);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		endGame("timer", 1, 0, 3);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The dialog hands the click to its listener through a main-looper message, so the looper
		// is idled before the preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
		// 26 is 20 more than the play count of 6 at which the prompt was postponed.
		assertEquals(26, prefs.getInt("RATE_LATER", 0));
		endGame("timer", 1, 0, 3);
		// The same dialog object means the opening at count 7 showed no new prompt.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

		prefs.edit().putInt("APP_PLAY_COUNT", 25).commit();
		// Count 25 becomes 26 on opening, reaching the postponed mark, so a new prompt appears.
		EndGameActivity screen = endGame("timer", 1, 0, 3);
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("APP_WAS_RATED", false));
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + screen.getPackageName(), store.getDataString());
		prefs.edit().putInt("APP_PLAY_COUNT", 50).commit();
		// Once rated, even count 51 brings no new prompt.
		endGame("timer", 1, 0, 3);
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}
}
