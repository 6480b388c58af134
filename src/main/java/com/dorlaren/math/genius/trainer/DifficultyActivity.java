/*
 * Difficulty picker: four buttons start the game screen with a difficulty extra, and a fifth
 * returns to the main menu. Before a game starts, it seeds the stored play count and forwards it,
 * so the game screen can decide whether to show its first-play tips. The activity finishes after
 * either choice.
 */
package com.dorlaren.math.genius.trainer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class DifficultyActivity extends MyActivity implements android.view.View.OnClickListener{

	public static final String PREF_FILE_NAME = "math_genius_preferences";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.difficulty);
		Button btn = (Button)findViewById(R.id.btnEasy);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btnNormal);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btnHard);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btnFreePlay);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btnBackToMain);
		btn.setOnClickListener(this);
	}

	public void onClick(View v) {
		if(v.getId() == R.id.btnBackToMain){
			Intent intent = new Intent(this,Main.class);
			// CLEAR_TOP closes the screens above an existing main menu in the task, so a second
			// menu is not stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else{
			Intent intent = new Intent(this,GameActivity.class);
			//pass the game difficulty to the next activity
			switch(v.getId()){
			case R.id.btnEasy:
				intent.putExtra("DIFFICULTY", 3);
				break;
			case R.id.btnNormal:
				intent.putExtra("DIFFICULTY", 2);
				break;
			case R.id.btnHard:
				intent.putExtra("DIFFICULTY", 1);
				break;
			case R.id.btnFreePlay:
				intent.putExtra("DIFFICULTY", 0);
				break;
			}
			//pass the number of times the user played to the game activity
			// for making sure we will see the tutorial required
			SharedPreferences prefs = this.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// The count is only seeded to 0 here and is written back unchanged; EndGameActivity
			// increments it after each finished game.
			if(!prefs.contains("APP_PLAY_COUNT")){
				editor.putInt("APP_PLAY_COUNT", 0);
			}
			int appPlayCount = prefs.getInt("APP_PLAY_COUNT", 0);
			intent.putExtra("APP_PLAY_COUNT", appPlayCount);
			editor.putInt("APP_PLAY_COUNT", appPlayCount);
			editor.commit();
			startActivity(intent);
		}
		// Finishing in both branches keeps this picker off the back stack.
		finish();
	}
}
