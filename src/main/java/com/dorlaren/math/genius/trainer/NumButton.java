package com.dorlaren.math.genius.trainer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

/**
 * Square number tile that swaps between two background images to show whether it is selected;
 * value is the number it shows.
 */
public class NumButton extends Button {

	private int imgNormalResId;
	private int imgPressedResId;
	private int value;
	private boolean bSelected = false;
	
	public NumButton(Context context, float density, int buttonSize, int value, 
			int rIdNormal, int rIdPressed) 
	{	
		super(context);	
		setBackgroundResource(rIdNormal);
		
		this.imgNormalResId = rIdNormal;
		this.imgPressedResId = rIdPressed;
		this.value = value;
		
		setWidth(buttonSize);
		setHeight(buttonSize);
		
		setText(String.valueOf(value));
		// Text is 70% of the side, which is in pixels, e.g. a side of 100 at density 2 gives 35 sp.
		setTextSize((int)(buttonSize*0.7/density));
		setPadding(0, 0, 0, 0);
		
	}
	
	//hides the button and displays an animation
	//with the score - used for calculating score
	public void destroyView(int score){
		// destroyed it's background 
		this.setBackgroundResource(0); 
		
		//set the score
		setText(String.valueOf(score));
		
		//animation
		ScaleAnimation scaleTextAnim =  new ScaleAnimation(
	            0.8f, 0.0f,
	            0.8f, 0.0f,
	            Animation.RELATIVE_TO_SELF,
	            0.5f,
	            Animation.RELATIVE_TO_SELF,
	            0.5f);
		
		// Shrinks from 80% to nothing around the button's centre over 1.6 seconds.
		scaleTextAnim.setDuration(1600);
		
        this.setAnimation(scaleTextAnim);
        
        scaleTextAnim.start();
        
        //hide the button so it will still animate
        //but will not be clickable or noticeable
        this.setVisibility(View.INVISIBLE);
	}
	
	public void setVisible(){
		this.setVisibility(View.VISIBLE);
	}
	
	/**
	 * sets the button state
	 * "normal" -> normal
	 * any other value -> pressed
	 * @param state
	 */
	public void setState(String state){
		// Any string other than "normal" gives the pressed look; changeState passes only "normal"
		// or "pressed".
		if (state == "normal"){
			this.setBackgroundResource(this.imgNormalResId);
			this.setTextColor(Color.BLACK);
			this.setShadowLayer(0, 0, 0, Color.BLACK);
		}
		else {
			this.setBackgroundResource(this.imgPressedResId);
			this.setTextColor(Color.YELLOW);
			this.setShadowLayer(3, 1, 1, Color.RED);

		}
	}
	
	// ---------------------------------------
	// -------- Getters and Setters ----------
	// ---------------------------------------
	
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}

	public int getImgNormalResId() {
		return imgNormalResId;
	}
	
	public int getImgPressedResId() {
		return imgPressedResId;
	}
	public boolean isbSelected() {
		return bSelected;
	}
	public void setbSelected(boolean bSelected) {
		this.bSelected = bSelected;
	}
	
	/**
	 * Change the current state of the button from
	 * '<b>selected</b>' to '<b>not selected</b>' and back 
	 */
	public void changeState(){
		// The flag is flipped first so the look set next matches the new state.
		this.setbSelected(!this.isbSelected());
		this.setState(isbSelected() ? "pressed" : "normal");
	}
}
