package com.dorlaren.math.genius.trainer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class InstructionsActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instructions);
		Button backBtn = (Button)findViewById(R.id.btnBackToMain);
		backBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Returns to a new main menu in place of the one beneath and finishes, so neither
				// instructions nor a second menu are left on the back stack.
				Intent intent = new Intent(getApplicationContext(),Main.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();	
			}
		});
	}
}
