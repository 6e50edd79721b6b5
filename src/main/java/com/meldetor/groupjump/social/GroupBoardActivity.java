/*
 * A screen that only inflates activity_group_board; it loads no data and wires no listeners.
 */
package com.meldetor.groupjump.social;

import android.app.Activity;
import android.os.Bundle;

import com.meldetor.groupjump.R;

public class GroupBoardActivity extends Activity {
	// ========================
	// Setup
	// ========================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_board);
	}
}
