/*
 * Plays GameActivity by starting it with the extras the menus send, reading the target sum from
 * its label and tapping tiles in its grid. A subset-sum search over the visible tiles finds tiles
 * matching any target, so a whole level can be cleared automatically. Timers run only when the
 * main looper's clock is moved forward. A check of the outcome reads the next activity the game
 * started, which is null while the game still runs.
 */
package com.dorlaren.math.genius.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private final SharedPreferences prefs =
			((MyApp) RuntimeEnvironment.getApplication()).getSharedPrefs();

	/** Opens the game as DifficultyActivity does; a null play count leaves the extra out, as Continue does. */
	private static GameActivity startGame(int difficulty, Integer playCount) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra("DIFFICULTY", difficulty);
		if (playCount != null) intent.putExtra("APP_PLAY_COUNT", playCount);
		return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
	}

	/**
	 * Walks each row of the grid; cleared tiles stay in place but turn invisible, so visibility is
	 * the filter.
	 */
	private static List<NumButton> visibleTiles(GameActivity game) {
		List<NumButton> tiles = new ArrayList<>();
		ViewGroup grid = game.findViewById(R.id.game_main);
		for (int r = 0; r < grid.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				NumButton tile = (NumButton) row.getChildAt(c);
				if (tile.getVisibility() == View.VISIBLE) tiles.add(tile);
			}
		}
		return tiles;
	}

	/** Tiles whose values add up to sum, found by subset-sum over the visible tiles. */
	private static List<NumButton> tilesAddingUpTo(List<NumButton> tiles, int sum) {
		int n = tiles.size();
		// can[i][s] is true when some subset of the tiles from index i to the end adds up to s;
		// the row past the last tile holds only the empty subset, which makes 0.
		boolean[][] can = new boolean[n + 1][sum + 1];
		can[n][0] = true;
		for (int i = n - 1; i >= 0; i--) {
			int v = tiles.get(i).getValue();
			for (int s = 0; s <= sum; s++) can[i][s] = can[i + 1][s] || (v <= s && can[i + 1][s - v]);
		}
		assertTrue("no tiles add up to " + sum, can[0][sum]);
		List<NumButton> picked = new ArrayList<>();
		// Walks forward from a reachable can[0][sum], taking a tile only when the tiles after it
		// cannot make s without it. For values 3, 5, 2 and sum 7, tile 3 is skipped since 5 and 2
		// still make 7, then 5 and 2 are both needed.
		for (int i = 0, s = sum; s > 0; i++) {
			if (!can[i + 1][s]) {
				picked.add(tiles.get(i));
				s -= tiles.get(i).getValue();
			}
		}
		return picked;
	}

	private static String text(GameActivity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/**
	 * Delayed posts such as the game's countdown run only as this moves the main looper's clock
	 * forward.
	 */
	private static void idleSeconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void clearingTheGridEndsTheLevel() {
		GameActivity game = startGame(0, 1);
		List<NumButton> tiles = visibleTiles(game);
		assertEquals(64, tiles.size());
		int gridWidth = game.findViewById(R.id.game_main).getWidth();
		Set<Integer> colours = new HashSet<>();
		for (NumButton tile : tiles) {
			// Every tile must be laid out with a real width inside the grid and text smaller than
			// its height.
			assertTrue(tile.getWidth() > 0 && tile.getRight() <= gridWidth);
			assertTrue(tile.getTextSize() < tile.getHeight());
			colours.add(tile.getImgNormalResId());
		}
		assertEquals(5, colours.size());

		Intent end;
		// Difficulty 0 has no countdown ending it (see the timer test), so the loop keeps matching
		// targets until the level ends and the next screen starts.
		while ((end = shadowOf(game).getNextStartedActivity()) == null) {
			int sum = Integer.parseInt(text(game, R.id.sumText));
			for (NumButton tile : tilesAddingUpTo(visibleTiles(game), sum)) tile.performClick();
		}
		assertTrue(visibleTiles(game).isEmpty());
		assertEquals(EndGameActivity.class.getName(), end.getComponent().getClassName());
		assertEquals("level", end.getStringExtra("REASON"));
		assertEquals(2, end.getIntExtra("CURRENT_LEVEL", 0));
		// At least 10 points for each of the 64 tiles, 640 in all.
		assertTrue(end.getIntExtra("CURRENT_SCORE", 0) >= 64 * 10);
		assertTrue(game.isFinishing());
	}

	@Test
	public void selectionRulesScoreAndReset() {
		GameActivity game = startGame(3, 1);
		List<NumButton> tiles = visibleTiles(game);
		NumButton first = tiles.get(0), sameColour = null;
		for (NumButton tile : tiles.subList(1, tiles.size())) {
			// Keeps the last later tile sharing the first tile's colour; the steps below need one
			// to exist.
			if (tile.getImgNormalResId() == first.getImgNormalResId()) sameColour = tile;
		}

		// a tile tapped twice is deselected again
		first.performClick();
		assertTrue(first.isbSelected());
		first.performClick();
		assertFalse(first.isbSelected());
		assertEquals(0, game.game.userInputSum);

		// The target is overwritten so that exactly this pair matches.
		game.game.sum = first.getValue() + sameColour.getValue();
		first.performClick();
		sameColour.performClick();
		assertEquals(game.getString(R.string.multiplicator) + " 2", text(game, R.id.multiplicatorText));
		// The score rises by 40 here and by 20 for the mixed pair below, each equal to 2 tiles
		// times 10 times the multiplier shown.
		assertEquals(game.getString(R.string.score) + " 40", text(game, R.id.scoreText));
		assertEquals(View.INVISIBLE, first.getVisibility());
		// After a match the label shows whatever target the game now holds.
		assertEquals(String.valueOf(game.game.sum), text(game, R.id.sumText));

		tiles = visibleTiles(game);
		NumButton a = tiles.get(0), b = null;
		for (NumButton tile : tiles) if (tile.getImgNormalResId() != a.getImgNormalResId()) b = tile;
		game.game.sum = a.getValue() + b.getValue();
		a.performClick();
		b.performClick();
		assertEquals(game.getString(R.string.multiplicator) + " 1", text(game, R.id.multiplicatorText));
		assertEquals(game.getString(R.string.score) + " 60", text(game, R.id.scoreText));

		// going over the sum clears the selection
		NumButton c = visibleTiles(game).get(0);
		// One below the tile's value, so a single tap already goes over.
		game.game.sum = c.getValue() - 1;
		c.performClick();
		assertFalse(c.isbSelected());
		assertEquals(0, game.game.userInputSum);
		assertTrue(game.game.selectedViewsStack.isEmpty());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void timerEndsTheGameUnlessPausedOrFreePlay() {
		GameActivity free = startGame(0, 1);
		// Pausing and resuming free play still lets nothing end it within 120 s.
		free.findViewById(R.id.pauseBtn).performClick();
		free.findViewById(R.id.pauseBtn).performClick();
		idleSeconds(120);
		assertNull(shadowOf(free).getNextStartedActivity());

		GameActivity game = startGame(1, 1);
		game.findViewById(R.id.pauseBtn).performClick();
		NumButton tile = visibleTiles(game).get(0);
		// Pausing makes tiles unclickable, and 60 paused seconds do not use up the countdown.
		assertFalse(tile.isClickable());
		idleSeconds(60);
		assertNull(shadowOf(game).getNextStartedActivity());

		game.findViewById(R.id.pauseBtn).performClick();
		assertTrue(tile.isClickable());
		idleSeconds(8);
		assertNull(shadowOf(game).getNextStartedActivity());

		// a sum found after a pause gets the full 10 s again
		game.findViewById(R.id.pauseBtn).performClick();
		game.findViewById(R.id.pauseBtn).performClick();
		int sum = Integer.parseInt(text(game, R.id.sumText));
		for (NumButton picked : tilesAddingUpTo(visibleTiles(game), sum)) picked.performClick();
		// 9 s after the match nothing ends; 2 more, 11 s in all, pass the 10 s allowed at
		// difficulty 1 and end the game at the same level.
		idleSeconds(9);
		assertNull(shadowOf(game).getNextStartedActivity());
		idleSeconds(2);
		Intent end = shadowOf(game).getNextStartedActivity();
		assertEquals(EndGameActivity.class.getName(), end.getComponent().getClassName());
		assertEquals("timer", end.getStringExtra("REASON"));
		assertEquals(1, end.getIntExtra("CURRENT_LEVEL", 0));
		assertEquals(1, end.getIntExtra("DIFFICULTY", 0));
	}

	@Test
	public void tutorialShowsOnTheFirstPlayOnly() throws InterruptedException {
		startGame(0, 0);
		// A play count of 0 shows four tutorial toasts, one of them the game-started text.
		assertEquals(4, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.toast_game_started)));

		// a continued game carries no play count: the stored one counts, and the timer starts at once
		ShadowToast.reset();
		prefs.edit().putInt("APP_PLAY_COUNT", 1).commit();
		GameActivity continued = startGame(3, null);
		assertEquals(0, ShadowToast.shownToastCount());
		// With no tutorial delay the game at difficulty 3 ends within 31 s of looper time.
		idleSeconds(31);
		assertNotNull(shadowOf(continued).getNextStartedActivity());

		// the first game's timer starts 12 s late, and not at all if the game is paused by then;
		// the real wait lets a delay kept on another thread run out too
		GameActivity first = startGame(1, 0), paused = startGame(1, 0);
		paused.findViewById(R.id.pauseBtn).performClick();
		Thread.sleep(12500);
		// 21 s of looper time is not enough for the first game but 23 s is, while the paused game
		// never ends.
		idleSeconds(21);
		assertNull(shadowOf(first).getNextStartedActivity());
		idleSeconds(2);
		assertNotNull(shadowOf(first).getNextStartedActivity());
		assertNull(shadowOf(paused).getNextStartedActivity());
	}

	@Test
	public void tapsVibrateAndTwoDigitNumbersGrowWithTheLevel() {
		prefs.edit().putBoolean("VIBRATION_ON", true).putBoolean("TWO_DIGIT_NUMBERS", true).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra("DIFFICULTY", 1).putExtra("APP_PLAY_COUNT", 1).putExtra("CURRENT_LEVEL", 4);
		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		int max = 0;
		for (NumButton tile : visibleTiles(game)) max = Math.max(max, tile.getValue());
		assertTrue(max > 9 && max <= 11);

		visibleTiles(game).get(0).performClick();
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		// Each tap vibrates for 20 ms when vibration is on.
		assertEquals(20, shadowOf(vibrator).getMilliseconds());

		// two-digit numbers double the time: 20 s at difficulty 1
		idleSeconds(15);
		assertNull(shadowOf(game).getNextStartedActivity());
		idleSeconds(6);
		assertEquals("timer", shadowOf(game).getNextStartedActivity().getStringExtra("REASON"));
	}
}
