/*
 * Main menu: each of its four buttons opens one screen (difficulty picker, saved games,
 * preferences or instructions), and the menu itself stays on the back stack beneath it.
 */
package com.dorlaren.math.genius.trainer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Main extends MyActivity implements android.view.View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Button btn = (Button) findViewById(R.id.btnStart); 
        btn.setOnClickListener(this);
        btn = (Button) findViewById(R.id.btnPrefs); 
        btn.setOnClickListener(this);
        btn = (Button) findViewById(R.id.btnContinue); 
        btn.setOnClickListener(this);
        btn = (Button) findViewById(R.id.btnInstructions); 
        btn.setOnClickListener(this);
	}

	public void onClick(View v) {
		Class<?> myClass = null;
		
		// Only these four buttons are registered in onCreate, so myClass is always set before the
		// Intent is built.
		switch(v.getId()){
		case R.id.btnStart:
			myClass = DifficultyActivity.class;
			break;
		case R.id.btnContinue:
			myClass = SavedGamesActivity.class;
			break;
		case R.id.btnPrefs:
			myClass = PreferencesActivity.class;
			break;			
		case R.id.btnInstructions:
			myClass = InstructionsActivity.class;
			break;
		}
		Intent intent = new Intent(this, myClass);
		startActivity(intent);
	}
}
