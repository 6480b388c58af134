/*
 * Base class for the app's activities: onStart and onStop report each started and stopped activity
 * to MyApp, and getSharedPrefs opens the preferences file by its common name.
 */
package com.dorlaren.math.genius.trainer;

import android.app.Activity;
import android.content.SharedPreferences;

public class MyActivity extends Activity{
	protected static final String PREFS_FILE_NAME = "math_genius_preferences";
	protected SharedPreferences getSharedPrefs(){
		return super.getSharedPreferences(PREFS_FILE_NAME, Activity.MODE_PRIVATE);
	}
	@Override
	protected void onStart() {
		super.onStart();
		((MyApp)getApplicationContext()).addActivityAlive();
	}

	@Override
	protected void onStop() {
		super.onStop();
		((MyApp)getApplicationContext()).removeActivityAlive();
	}
	
}
