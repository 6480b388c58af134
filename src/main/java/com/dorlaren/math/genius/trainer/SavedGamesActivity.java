package com.dorlaren.math.genius.trainer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the saved level for each difficulty and starts GameActivity at that level.
 */
public class SavedGamesActivity extends MyActivity implements View.OnClickListener{

	public static final String PREF_FILE_NAME = "math_genius_preferences";
	
	SharedPreferences prefs;
	int easyLevel, normalLevel, hardLevel;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_games);
        
        prefs = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        
        // Difficulty numbers run backwards, 3 easy to 1 hard; the same number ends the SAVED_LEVEL
        // and HIGH_SCORE keys and is sent as DIFFICULTY.
        easyLevel = prefs.getInt("SAVED_LEVEL_3" , 0);
        normalLevel = prefs.getInt("SAVED_LEVEL_2" , 0);
        hardLevel = prefs.getInt("SAVED_LEVEL_1" , 0);
        
        TextView easyText = (TextView) findViewById(R.id.easyLevelText);
        easyText.setText(String.valueOf(easyLevel));
        TextView normalText = (TextView) findViewById(R.id.normalLevelText);
        normalText.setText(String.valueOf(normalLevel));
        TextView hardText = (TextView) findViewById(R.id.hardLevelText);
        hardText.setText(String.valueOf(hardLevel));
        
        Button b = (Button) findViewById(R.id.btnBackToMainSaved);
        //set button listener
        b.setOnClickListener(this);
        
        b = (Button) findViewById(R.id.btnResumeEasy);
        b.setOnClickListener(this);
        
        // Level 0 means nothing is saved for this difficulty, so its resume button is disabled.
        if (easyLevel == 0){
        	b.setEnabled(false);
        }
        
        b = (Button) findViewById(R.id.btnResumeNormal);
        b.setOnClickListener(this);
        
        if (normalLevel == 0){
        	b.setEnabled(false);
        }
        
        b = (Button) findViewById(R.id.btnResumeHard);
        b.setOnClickListener(this);
        
        if (hardLevel == 0){
        	b.setEnabled(false);
        }
    }

    @Override
	public void onClick(View v) {
    	//back to main menu button handling
    	if (v.getId() == R.id.btnBackToMainSaved){
    		// Opens a new Main in place of the one beneath rather than going back; this activity
    		// finishes afterwards either way.
    		Intent i = new Intent(this, Main.class);
    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(i);
    	}
    	//if resume game button pressed
    	else {
    		// Each branch sends the saved level and, as CURRENT_SCORE, the value stored under
    		// HIGH_SCORE_ plus the same difficulty number.
    		Intent i = new Intent (this, GameActivity.class);
    		
    		//set the parameters
    		//in case we choose the resume easy level
    		if (v.getId() == R.id.btnResumeEasy){
    			//put the difficulty
    			i.putExtra("DIFFICULTY", 3);
    			//put the saved level
    			i.putExtra("CURRENT_LEVEL", easyLevel);
    			//put the saved high score
    			i.putExtra("CURRENT_SCORE", prefs.getInt("HIGH_SCORE_3", 0));
    		}
    		//in case we want to resume normal level
    		else if (v.getId() == R.id.btnResumeNormal){
    			//put the difficulty
    			i.putExtra("DIFFICULTY", 2);
    			//put the saved level
    			i.putExtra("CURRENT_LEVEL", normalLevel);
    			//put the saved high score
    			i.putExtra("CURRENT_SCORE", prefs.getInt("HIGH_SCORE_2", 0));
    		}
    		//in case we want to resume hard level
    		else if (v.getId() == R.id.btnResumeHard){
    			//put the difficulty
    			i.putExtra("DIFFICULTY", 1);
    			//put the saved level
    			i.putExtra("CURRENT_LEVEL", hardLevel);
    			//put the saved high score
    			i.putExtra("CURRENT_SCORE", prefs.getInt("HIGH_SCORE_1", 0));
    		}
    		
    		//start the game activity with all the parameters
    		startActivity(i);
    	}
    	//after all action finish the current activity
		this.finish();
	}
}
