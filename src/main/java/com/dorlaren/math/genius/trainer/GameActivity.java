/*
 * Game screen for a sum puzzle: an 8 by 8 grid of numbered, coloured buttons is built, and the
 * player taps buttons whose values add up to a target sum shown on screen. The inner Game class
 * holds the board state in stacks and produces each target from the values still on the board. The
 * activity handles taps, scoring and a per-target countdown whose length comes from the difficulty
 * extra. An exact match clears the tapped buttons, adds points and picks a new target, while
 * overshooting clears the selection. The level ends when the board is empty or the timer runs out,
 * and endGame hands level, score and reason to EndGameActivity.
 */
package com.dorlaren.math.genius.trainer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Random;
import java.util.Stack;

public class GameActivity extends MyActivity 
implements android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	static final int DIALOG_GAME_ACTIVITY_ID = 0; 
	public static final String PREF_FILE_NAME = "math_genius_preferences";

	int difficulty;
	Bundle extras;
	TextView levelText, scoreText, multipText, sumText;
	Game game;
	SharedPreferences prefs;
	FrameLayout mainFrame;
	Resources res;
	DisplayMetrics metrics;
	ProgressBar timerBar;
	ToggleButton pauseBtn;
	/**
	 * Dismisses the loading dialog and also runs the delayed tutorial timer start.
	 */
	Handler dialogHandler;
	ProgressDialog progressDialog;
	Vibrator vibrator;
	/**
	 * Pending delayed timer start, created only when the first-play tips are shown.
	 */
	Runnable tutorialDelay;
	private static final long VIBRATION_LENGTH = 20;

	//set images to be used as background for numButtons.
	// Define a non-selected state and selected state for each image.
	int imagesN[] = {R.drawable.btn_normal_blue, R.drawable.btn_normal_green,  R.drawable.btn_normal_grey,
			R.drawable.btn_normal_red, R.drawable.btn_normal_yellow};
	/**
	 * imagesN and imagesP are parallel: one random index picks a colour's normal and pressed
	 * image, and comparing normal images is how same-colour selections are detected.
	 */
	int imagesP[] = {R.drawable.btn_pressed_blue, R.drawable.btn_pressed_green,  R.drawable.btn_pressed_grey,
			R.drawable.btn_pressed_red, R.drawable.btn_pressed_yellow};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		// Shown while the board is built; the empty message sent at the end of onCreate is handled
		// only after onCreate returns, and that dismisses it.
		progressDialog = ProgressDialog.show(this, "", "Wait", true);
		dialogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		};
		//get shared prefs file
		prefs = getApplicationContext().getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
		// vibrator stays null when vibration is off, which the null check in onClick relies on.
		if(prefs.getBoolean("VIBRATION_ON", false)) vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		game = new Game();
		//retrieve game arguments from the previous activity
		extras = getIntent().getExtras();
		difficulty = extras.getInt("DIFFICULTY", 0); 
		// Without these extras a game starts at level 1 with score 0; a continued game supplies
		// both through the launching intent.
		game.level = extras.getInt("CURRENT_LEVEL", 1);
		game.score = extras.getInt("CURRENT_SCORE", 0);

		res = getResources();

		mainFrame = (FrameLayout) findViewById(R.layout.game);
		//get display metrics for calculating button size
		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		sumText = (TextView) this.findViewById(R.id.sumText);
		scoreText = (TextView) this.findViewById(R.id.scoreText);
		multipText = (TextView) this.findViewById(R.id.multiplicatorText);
		levelText = (TextView) this.findViewById(R.id.levelText);
		timerBar = (ProgressBar)this.findViewById(R.id.timerProgressBar);
		pauseBtn = (ToggleButton)this.findViewById(R.id.pauseBtn);
		pauseBtn.setOnCheckedChangeListener(this);

		// get user preferences for the game
		game.twoDigit = prefs.getBoolean("TWO_DIGIT_NUMBERS", false);

		//initialize the game grid
		game.initLevel();
		// make toast to instruct user - only on first use of the app; a continued or resumed
		// game carries no APP_PLAY_COUNT extra, so the stored count stands in for it
		if(extras.getInt("APP_PLAY_COUNT", prefs.getInt("APP_PLAY_COUNT", 0)) < 1){
			this.makeToast(res.getString(R.string.toast_instructions), Gravity.TOP|Gravity.CENTER, 0, 40, Toast.LENGTH_LONG);
			this.makeToast(res.getString(R.string.toast_time_left), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 100, Toast.LENGTH_LONG);
			this.makeToast(res.getString(R.string.toast_your_task), Gravity.BOTTOM|Gravity.LEFT, 14, 100, Toast.LENGTH_LONG);
			this.makeToast(res.getString(R.string.toast_game_started), Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
			//delay timer non-blocking; pausing, leaving or answering cancels the delayed start
			tutorialDelay = new Runnable(){
				public void run(){
					game.startTimer();
				}
			};
			// Delays the countdown by 12 s so the tips can be read first; the board already
			// accepts taps during that time.
			dialogHandler.postDelayed(tutorialDelay, 12000);
		}
		else{
			game.startTimer();
		}
		dialogHandler.sendEmptyMessage(0);
	}

	//create a countdown timer for the level
	CountDownTimer getTimer(long time){
		// Ticks once per second; onTick stores the remaining milliseconds in game.timeLeft, so a
		// pause can later restart a fresh timer from that point.
		return new CountDownTimer(time, 1000) {
			public void onTick(long millisUntilFinished) {  
				game.timeLeft = millisUntilFinished; 
				// The bar's maximum is the length this timer was created with, so after a resume
				// with 12000 ms left the bar runs from 12 down to 0.
				timerBar.setMax((int)(time / 1000));
				timerBar.setProgress((int)(millisUntilFinished / 1000));
			}  
			public void onFinish() {
				timerBar.setProgress(0);
				endGame("timer");
			}  
		};  
	}

	// get click from numButton btn
	public void onClick(View v) {
		if(vibrator != null) vibrator.vibrate(VIBRATION_LENGTH);
		if(v.getClass() == NumButton.class){
			NumButton btn = (NumButton)v;
			// changeState flips the selection, so a second tap on a button deselects it and takes
			// its value back out of the running sum.
			btn.changeState();
			if(btn.isbSelected()){
				game.selectedViewsStack.add(btn);
				game.userInputSum += btn.getValue();
				game.inputStack.add(btn.getValue());
			}
			else{
				game.userInputSum -= btn.getValue();
				game.selectedViewsStack.remove(btn);
				// Integer.valueOf makes this remove the first equal value rather than the element
				// at that index.
				game.inputStack.remove(Integer.valueOf(btn.getValue()));
			}

			// check if all the selected views are same color
			if(game.selectedViewsStack.size() > 1){
				// Compares the first selected button with the one just tapped; with two or more
				// selected, the result decides whether the multiplier grows on a correct answer.
				if(game.selectedViewsStack.get(0).getImgNormalResId() == btn.getImgNormalResId()){
					game.isColorIdentical = true;
				}
				else{
					game.isColorIdentical = false;
				}
			}
			else{
				game.isColorIdentical = false;
			}
			// correct answer
			if(game.userInputSum == game.sum){
				// Stops the countdown and any still-pending delayed start before the next target
				// gets its own timer.
				game.timer.cancel();
				dialogHandler.removeCallbacks(tutorialDelay);
				// update score
				scoreText.setText(res.getString(R.string.score) + " " + String.valueOf(game.score));

				if(game.isColorIdentical){
					game.multiplicator++;
				}
				else{
					game.multiplicator = 1;
				}
				// Each cleared button scores multiplicator times 10. Example: with a multiplier of
				// 1, a same-colour answer raises it to 2, so three cleared buttons add 3 × 20 = 60
				// points; a mixed-colour answer resets it to 1.
				int tmpScore = game.multiplicator * game.viewScore;
				while(!game.selectedViewsStack.empty()){
					game.score += tmpScore;
					NumButton clearedBtn = game.selectedViewsStack.pop();
					// Removes one occurrence of the value; which duplicate goes does not matter,
					// because generateSum only uses values.
					game.numStack.remove(Integer.valueOf(clearedBtn.getValue()));
					clearedBtn.setClickable(false);
					clearedBtn.destroyView(tmpScore);
				}
				if(game.numStack.empty()){
					// end level
					endGame("level");
				}
				else{
					game.inputStack.clear();
					game.userInputSum = 0;
					// Each new target gets the full time again rather than the time left, e.g.
					// 20000 ms at Normal with one-digit numbers.
					game.timeLeft = difficulty * (game.twoDigit ? 20000 : 10000);
					// A clone is passed because generateSum removes the values it picks.
					game.sum = game.generateSum((Stack)game.numStack.clone(), 0, new Random());
					sumText.setText(String.valueOf(game.sum));
					scoreText.setText(res.getString(R.string.score) + " " + String.valueOf(game.score));
					multipText.setText(res.getString(R.string.multiplicator) + " " + String.valueOf(game.multiplicator));
					game.timer = getTimer(game.timeLeft);
					game.startTimer();
				}
			}
			// reset if chosen number is bigger than the required sum
			if(game.userInputSum > game.sum){
				// Overshooting drops the whole selection, not just the last tap, and sets
				// userInputSum back to 0.
				game.resetLevel();
			}
		} 
	}

	/**
	 * Called with "level" when the board is cleared and with "timer" when the countdown ends; only
	 * a cleared level advances the level number, and this screen finishes after handing over.
	 */
	void endGame(String reason){
		//increase level number on level end
		if(reason.equals("level")){
			game.level++;
		}

		MyApp app = (MyApp)this.getApplicationContext();
		Intent intent = new Intent(app,EndGameActivity.class);
		intent.putExtra("REASON", reason);
		intent.putExtra("CURRENT_LEVEL", game.level);
		intent.putExtra("CURRENT_SCORE", game.score);
		intent.putExtra("DIFFICULTY", difficulty);
		startActivity(intent);
		finish();
	}

	// make all kinds of toast in GameActivity
	private void makeToast(String msg, int gravity, int x, int y, int duration){
		MyApp app = (MyApp)this.getApplicationContext();
		Toast toast = Toast.makeText(app, msg, duration);
		toast.setGravity(gravity, x, y);
		toast.show();
	}

	@Override
	protected void onPause(){
		super.onPause();
		game.timer.cancel();
		dialogHandler.removeCallbacks(tutorialDelay);
	}

	View.OnClickListener getListener(){
		return this;
	}
	
	// pause and resume timer by myself
	public void onCheckedChanged(CompoundButton btn, boolean checked) {
		// Unchecked means resume: the grid takes taps again and a new timer starts from the
		// timeLeft last stored by onTick; in Free play startTimer does nothing.
		if(!checked){
			for(int i=0; i < game.viewStack.size(); i++){
				game.viewStack.get(i).setClickable(true);
			}
			game.timer = getTimer(game.timeLeft);
			game.startTimer();
		}
		else{
			// Checked means pause: the grid stops taking taps, and the countdown and any pending
			// delayed start are cancelled.
			for(int i=0; i < game.viewStack.size(); i++){
				game.viewStack.get(i).setClickable(false);
			}
			game.timer.cancel();
			dialogHandler.removeCallbacks(tutorialDelay);
		}
	}

	/**
	 * Board state for the current level: numStack holds the values of buttons still on the board,
	 * viewStack every button created, selectedViewsStack and inputStack the current selection as
	 * buttons and as values, and userInputSum that selection's total, which is compared against
	 * sum.
	 */
	class Game{
		private static final int NUM_OF_BUTTONS = 8;
		boolean twoDigit = false;
		boolean isColorIdentical = false;
		long timeLeft;
		Stack<Integer> numStack = new Stack<Integer>();
		Stack<Integer> inputStack = new Stack<Integer>();
		Stack<NumButton> viewStack = new Stack<NumButton>();
		Stack<NumButton> selectedViewsStack = new Stack<NumButton>();
		final int viewScore = 10;
		int level=1;
		CountDownTimer timer;
		int multiplicator;
		/**
		 * Upper bound for button values, which run from 1 to maxValue.
		 */
		int maxValue=9;

		int sum, score, userInputSum;

		Game(){
		}

		void initLevel(){
			selectedViewsStack.clear();
			numStack.clear();
			userInputSum = 0;
			sum = 0;
			multiplicator = 1;
			scoreText.setText(res.getString(R.string.score) + " " + String.valueOf(score));
			multipText.setText(res.getString(R.string.multiplicator) + " " + String.valueOf(multiplicator));
			levelText.setText(res.getString(R.string.level) + " " + String.valueOf(level));
			Random rand = new Random();
			MyApp app = (MyApp)getApplicationContext();

			if(twoDigit){
				// With two-digit numbers the bound grows by level/2 on each initLevel call, e.g.
				// level 4 raises 9 to 11, and the timer becomes twice as long.
				maxValue += level/2;
				timeLeft = difficulty * 20000;
			}
			else{
				timeLeft = difficulty * 10000;
			}
			// In Free play (0) the bar is left untouched, since no timer runs.
			if(difficulty > 0){
				timerBar.setMax(difficulty * 10);
				timerBar.setProgress(difficulty * 10);
			}
			//add rows of buttons
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.game_main);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lparams.topMargin = 1;
			//calculate button size
			int buttonSize = (metrics.widthPixels/NUM_OF_BUTTONS) - 1;
			for(int k=0; k < NUM_OF_BUTTONS; k++){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				LinearLayout row = new LinearLayout(app);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setLayoutParams(lparams);

				for(int i=0; i < NUM_OF_BUTTONS; i++){
					// get random image index
					int imageIndex = rand.nextInt(imagesN.length);
					// create new num button and retrieve another random number from rand as it's value
					NumButton numB = new NumButton(app, metrics.density, buttonSize,
							rand.nextInt(maxValue)+1 ,imagesN[imageIndex], imagesP[imageIndex]);

					if(i>0){
						params.leftMargin = 1;
					}
					else{
						params.leftMargin = 0;
					}
					numB.setLayoutParams(params);
					numB.setOnClickListener(getListener());
					row.addView(numB);
					viewStack.push(numB);
					numStack.push(numB.getValue());
				}
				mainLayout.addView(row);
			}
			// generate sum to find & asign it
			sum = generateSum((Stack)numStack.clone(), 0, new Random());
			sumText.setText(String.valueOf(sum));
			scoreText.setText(res.getString(R.string.score) + " " + String.valueOf(score));

			// create the level timer; it is started only at difficulty greater than 0
			timer = getTimer(timeLeft);
		}
		
		/**
		 * Free play never starts a timer, so a level there ends only when the board is cleared.
		 */
		void startTimer(){
			if(difficulty > 0){
				timer.start();
			}
		}

		// generate a sum based on values stored in the grid
		int generateSum(Stack<Integer> stack, int value, Random rand){
			// Picks a random remaining value, removes it from the copy, and recurses while the
			// running total stays below level+10+difficulty. Example: level 1 at Normal (2) gives
			// a limit of 13; picking 5, then 7 (12, still below), then 4 ends at 16. The target is
			// built only from values on the board, so it can always be reached, and it passes the
			// limit by less than the last value picked.
			int i = 0, retValue = 0;
			if(stack.size() > 0){
				i = rand.nextInt(stack.size()); 
				retValue += stack.elementAt(i);
				stack.remove(i);
				if (retValue + value < level+10+difficulty && stack.size() > 0){
					retValue += generateSum(stack, retValue+value, rand);
				}
			}
			return retValue;
		}

		/**
		 * Deselects every selected button and zeroes the running sum; the buttons stay on the
		 * board.
		 */
		void resetLevel(){
			userInputSum = 0;

			while(!selectedViewsStack.empty()){
				NumButton numb = selectedViewsStack.pop();
				numb.setbSelected(false);
				numb.setState("normal");
			}
			selectedViewsStack.clear();
		}
	}
}
