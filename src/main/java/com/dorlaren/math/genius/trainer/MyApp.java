package com.dorlaren.math.genius.trainer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Application-wide owner of the one music player; it counts live activities so music plays only
 * while at least one of them is on screen.
 */
public class MyApp extends Application{
	
	public static final String PREF_FILE_NAME = "math_genius_preferences";
	/**
	 * Static so every activity shares one player; null until first started and again after
	 * setMusic(false) releases it.
	 */
	private static MediaPlayer player = null;// music player
	/**
	 * Changed only by addActivityAlive and removeActivityAlive; checkMusicState treats any value
	 * above zero as "some screen is showing".
	 */
	private static int activityAlive = 0;// number of alive activities
	private static final float DEFAULT_VOLUME = 1.0f;// default volume
	
	@Override
	public void onCreate() {
		super.onCreate();

		//set application preferences 
		initSharedPreferences();
		
		//check music state
		checkMusicState();
	}
	
	/**
	 * Turn on music player on/off when the activity state changed
	 */
	private void checkMusicState(){
		
		//get the state of the music from the shared preferences
		//false if music is not set (default)
		boolean musicOn = getSharedPrefs().getBoolean("MUSIC_ON", false);
		
		//if music is on
		//decide if to play the music (some activity alive)
		//or to stop it (no alive activity)
		if (musicOn){
			// Reached only when MUSIC_ON is true, so with music off the counter changes nothing.
			if (activityAlive > 0){
				turnMusic(true);
			}
			else {
				// Pause keeps the player and its position, so the next activity resumes the track;
				// only setMusic(false) releases it.
				turnMusic(false);
			}
		}
	}
	
	/**
	 * turn on/off the music
	 * 
	 * @param musicOn - state of the music to set to <b>true</b>
	 * or to <b>false</b>
	 */
	public void turnMusic(boolean musicOn){
		
		//if need to turn on the music
		if (musicOn){
			// The player is created once and reused; later calls only restart it if it is paused.
			if (player == null){
				//player setup
				player = MediaPlayer.create(this, R.raw.chill);
				try{
					player.setLooping(true);
					float vol;
					
					SharedPreferences prefs = getSharedPrefs();
					
					//set volume to default value if not set
					if (prefs.getInt("VOLUME", -1) == -1){
						vol = DEFAULT_VOLUME;
					}
					//or use the prefs to set the volume
					else {
						// The stored value is divided by ten for both channels and capped at full
						// gain, e.g. a stored 5 gives 0.5f and the default 20 gives 1.0f; -1 marks
						// "no value stored".
						vol = Math.min(1f, prefs.getInt("VOLUME", -1)/10f);
					}
					player.setVolume(vol, vol);
				}
				catch (Exception e){
					e.printStackTrace();
					// On a setup failure playback is not started.
					return;
				}
			}
			if (!player.isPlaying()){
				player.start();
			}
		}
		//pause the music
		else {
			if (player != null) {
				player.pause();
			}
		}
	}
	
	/**
	 * Set Music option
	 * 
	 * @param musicOn - <b>true </b> for music on, <b>false </b> for music off
	 */
	public void setMusic(boolean musicOn) {
		
		SharedPreferences.Editor editor = getSharedPrefs().edit();
		editor.putBoolean("MUSIC_ON", musicOn);
		editor.commit();
		
		if (musicOn){
			turnMusic(true);
		}
		else{
			// Turning music off releases the player rather than pausing it, so turning it on again
			// builds a new one that starts from the beginning.
			if (player != null){
				player.stop();
				player.release();
				player = null;
			}
		}
	}
	
	/**
	 * increments the alive activity counter
	 * and updates the music state
	 */
	public void addActivityAlive(){
		activityAlive++;
		checkMusicState();
	}
	
	/**
	 * decrements the alive activity counter
	 * and updates the music state
	 */
	public void removeActivityAlive(){
		activityAlive--;
		checkMusicState();
	}
	 
	/**
	 * initialize the shared preference
	 * called once when the application is created
	 */
	public void initSharedPreferences(){
		SharedPreferences.Editor ed;
		SharedPreferences prefs = super.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		
		ed = prefs.edit();
		
		//in case no music state key exists
		if (!prefs.contains("MUSIC_ON")){
			// Committed before setMusic because setMusic creates the player, which reads VOLUME at
			// that moment.
			ed.putInt("VOLUME", 20);
			//commit the volume changes
			ed.commit();
			//turn on music (default music on)
			setMusic(true);
		}
		
		//in case no vibrate state key exists - create one
		if (!prefs.contains("VIBRATION_ON")){
			setVibration(true);
		}
	}
	
	public void setVolume(int value){
		
		//set the current volume
		AudioManager audioManager = 
			(AudioManager)this.getApplicationContext()
			.getSystemService(Context.AUDIO_SERVICE);
		
		// Changes the device-wide music stream, not only this player, and saves the same number;
		// flag 0 shows no volume panel.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);

		//save it to shared preferences
		SharedPreferences.Editor ed;
		SharedPreferences prefs = super.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		ed = prefs.edit();
		
		ed.putInt("VOLUME", value);
		ed.commit();
	}
	
	/**
	 * Set current score and compare it to
	 * high score and set new high score if is bigger
	 * 
	 * @param score - the player score
	 */
	public void saveScore(int score){
		// The high score is replaced only by a strictly greater score, while the current score is
		// always overwritten.
		SharedPreferences.Editor ed;
		SharedPreferences prefs = super.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		ed = prefs.edit();
		
		//get the saved high score
		int highScore = prefs.getInt("HIGH_SCORE", 0);
		
		//check if score is higher that the high score
		if (score > highScore) {
			//set new highest score
			ed.putInt("HIGH_SCORE", score);
		}
		//set current score
		ed.putInt("CURRENT_SCORE", score);
		//save to shared preferences
		ed.commit();
	}
	
	public int getHighScore() {
		return super.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).getInt("HIGH_SCORE", 0);
	}
	
	public int getCurrentScore() {
		return super.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).getInt("CURRENT_SCORE", 0);
	}
	
	/**
	 * Set the vibration state
	 * and save it to shared preferences
	 */
	public void setVibration(boolean vibration) {
		super.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).edit().putBoolean("VIBRATION_ON", vibration).commit();
	}
	
	/**
	 * @return the <b>SharedPreferences</b> Object
	 * that holds all the preferences for the application
	 */
	public SharedPreferences getSharedPrefs(){
		return super.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
	}
}
