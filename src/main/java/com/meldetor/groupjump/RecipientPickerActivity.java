/*
 * Shows the activity_recipient_picker layout and adds no behavior of its own.
 */
package com.meldetor.groupjump;

import android.app.Activity;
import android.os.Bundle;

public class RecipientPickerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipient_picker);
		
		
	}

}
