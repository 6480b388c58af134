package com.dorlaren.math.genius.trainer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

/**
 * Settings screen; each change is written at once to the preferences file MyApp reads, so the rest
 * of the app sees it without a restart.
 */
public class PreferencesActivity extends MyActivity
							implements SurfaceHolder.Callback,
									View.OnClickListener,
									CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Must match MyApp.PREF_FILE_NAME, otherwise settings go to a different file.
	 */
	public static final String PREF_FILE_NAME = "math_genius_preferences";
	AudioManager audioManager;
	Vibrator vibrator;
	SharedPreferences prefs;
	SurfaceHolder surfaceHolder;
	SurfaceView surfaceView;
	SeekBar volumeControl;
	boolean musicOn = false;
	boolean soundsOn = false;
	private static final long VIBRATION_LENGTH = 20;
	
  	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);
        
        //get the already set preferences
        prefs = getApplicationContext().getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        //a toggle button that turns music on-off
        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.musicToggleBtn);
        //set toggle button according to the preferences
        toggleButton.setChecked(prefs.getBoolean("MUSIC_ON", false));
        //add listener to the toggle button
        toggleButton.setOnClickListener(this);
        
        //a toggle button that turns the vibrator off-on
        ToggleButton vibToggleButton = (ToggleButton) findViewById(R.id.vibratorToggleBtn);
  
        // MyApp writes VIBRATION_ON at startup when it is missing, so the false default applies
        // only if that did not run.
        vibToggleButton.setChecked(prefs.getBoolean("VIBRATION_ON", false));
        //add listener to vibration toggle button
        vibToggleButton.setOnClickListener(this);

        //handle the volume control
        
        volumeControl = (SeekBar) findViewById(R.id.volumeSeekBar);
        //get the volume level
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // The bar covers the device's music stream range, 0 to this maximum.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //release the reference
        audioManager = null;
        
        volumeControl.setMax(maxVolume);
        // Starts at the current system level, not the stored VOLUME; set before the listener is
        // attached, so it triggers no save.
        volumeControl.setProgress(volLevel);
        //volume control is enabled only when music is on
        volumeControl.setEnabled(toggleButton.isChecked());
        
        //add listener to the progress bar
        volumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Moves of the bar are ignored while music is off, so neither the system volume
				// nor VOLUME changes.
				if (prefs.getBoolean("MUSIC_ON", false)){
					((MyApp)getApplicationContext()).setVolume(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
        
        //handle the two digit number checkbox option
        CheckBox twoDigitCB = (CheckBox) findViewById(R.id.twoDigitCheckBox);
        twoDigitCB.setChecked(prefs.getBoolean("TWO_DIGIT_NUMBERS", false));
        twoDigitCB.setOnCheckedChangeListener(this);        
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	@Override
	public void onClick(View v) {
		// vibrate the device if vibration is on
    	if (prefs.getBoolean("VIBRATION_ON", false)) vibrator.vibrate(VIBRATION_LENGTH);
		// Only the two toggle buttons register this listener; anything other than the music button
		// is handled as the vibration toggle.
		ToggleButton btn = (ToggleButton)v;
		
		//if it is the music button
		if (btn.getId() == R.id.musicToggleBtn)
		{
			//turn on-off the music
			((MyApp)this
					.getApplicationContext())
					.setMusic(btn.isChecked());
			// Keeps the volume bar usable only while music is on.
			volumeControl.setEnabled(btn.isChecked());
		}
		//if it is the vibrator button
		else{
			//turn on-off the vibrator
			((MyApp)this
					.getApplicationContext())
					.setVibration(btn.isChecked());
		}
	}
	
	//handle checkbox change
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the two-digit checkbox registers this listener, so any change here is that option.
		SharedPreferences.Editor ed = prefs.edit();

		if (isChecked){
			ed.putBoolean("TWO_DIGIT_NUMBERS", true);
		}
		else {
			ed.putBoolean("TWO_DIGIT_NUMBERS", false);
		}
		
		ed.commit();
	}
}
