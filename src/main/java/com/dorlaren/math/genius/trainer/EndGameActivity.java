/*
 * End-of-game screen: it bumps the stored play count, shows the current and best score for the
 * difficulty just played, and offers continue, play again or main menu. Continue is enabled only
 * when the game ended by clearing a level. In that case a new best score is saved together with
 * the level to resume from, under keys suffixed by the difficulty. After more than five games it
 * may show a rate prompt, and its Later choice postpones the prompt by twenty games.
 */
package com.dorlaren.math.genius.trainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class EndGameActivity extends MyActivity implements android.view.View.OnClickListener {

	public static final String PREF_FILE_NAME = "math_genius_preferences";
	/**
	 * Kept from the launching intent so onClick can forward level, difficulty and score to a
	 * continued game.
	 */
	Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.end_game);
		// get resources for translation
		Resources res = this.getResources();
		
		//initialize shared preferences file
		SharedPreferences prefs = this.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// count user's game plays to determine if to ask him to rate
		int appPlayCount = prefs.getInt("APP_PLAY_COUNT", 0);
		// Incremented once per end screen, so the count equals the number of finished games; the
		// rate check below uses this new value.
		appPlayCount++;
		editor.putInt("APP_PLAY_COUNT", appPlayCount);
		editor.commit();

		// pull back the info from the gameActivity
		extras = getIntent().getExtras();
		int currScore = extras.getInt("CURRENT_SCORE");
		int difficulty = extras.getInt("DIFFICULTY");
		// Scores are kept per difficulty, e.g. HIGH_SCORE_3 for Easy and HIGH_SCORE_0 for Free
		// play.
		String hScoreName = "HIGH_SCORE_" + difficulty;

		// show scores on the screen
		TextView tv = (TextView)findViewById(R.id.bestScoreText);
		// Read before any update below, so this shows the best score from before this game.
		tv.setText(res.getString(R.string.high_score) + ": " + prefs.getInt(hScoreName, 0));
		tv = (TextView)findViewById(R.id.currentScoreText);
		tv.setText(res.getString(R.string.current_score) + ": " + currScore);

		Button b = (Button)findViewById(R.id.btnPlayAgain);
		b.setOnClickListener(this);
		b = (Button)findViewById(R.id.btnContinueEndGame);
		b.setOnClickListener(this);
		if(!extras.getString("REASON").equals("level")){
			b.setEnabled(false);
		}
		b = (Button)findViewById(R.id.btnMainMenu);
		b.setOnClickListener(this);

		// rate me dialog handling
		if(appPlayCount > 5 && !prefs.getBoolean("APP_WAS_RATED", false) && (prefs.getInt("RATE_LATER", 0) <= prefs.getInt("APP_PLAY_COUNT", 0) || prefs.getInt("RATE_LATER", 0) == 0)){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(res.getString(R.string.rate_this_game))
			.setCancelable(true)
			.setPositiveButton(res.getString(R.string.rate), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SharedPreferences prefs = EndGameActivity.this.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("APP_WAS_RATED", true);
					editor.commit();
					// Opens the store listing for this app's own package through a market URI.
					Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName()));
					startActivity(goToMarket);
					dialog.cancel();
				}
			})
			.setNegativeButton(res.getString(R.string.later), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SharedPreferences prefs = EndGameActivity.this.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("RATE_LATER", prefs.getInt("APP_PLAY_COUNT", 0)+20);
					editor.commit();
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}

		//check high score table & save game if necessary
		if(extras.getString("REASON").equals("level") && prefs.getInt(hScoreName, 0) < currScore){
			editor.putInt(hScoreName, currScore);

			// CURRENT_LEVEL was already incremented by GameActivity.endGame, so the saved level is
			// the next one to play.
			int currLevel = extras.getInt("CURRENT_LEVEL");
			String savedLevelName = "SAVED_LEVEL_" + difficulty;
			editor.putInt(savedLevelName, currLevel);
			editor.commit();

			MyApp app = (MyApp)this.getApplicationContext();
			Toast toast = Toast.makeText(app, this.getResources().getString(R.string.toast_game_saved), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 0);
			toast.show();
		}
	}

	/**
	 * Every branch finishes this screen, so Back does not return to it.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.btnContinueEndGame){
			Intent intent = new Intent(this,GameActivity.class);
			intent.putExtra("CURRENT_LEVEL", extras.getInt("CURRENT_LEVEL"));
			intent.putExtra("DIFFICULTY", extras.getInt("DIFFICULTY"));
			intent.putExtra("CURRENT_SCORE", extras.getInt("CURRENT_SCORE"));
			startActivity(intent);
		}
		else if(v.getId() == R.id.btnPlayAgain){
			Intent intent = new Intent(this,DifficultyActivity.class);
			startActivity(intent);
		}
		else{
			Intent intent = new Intent(this,Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
}
