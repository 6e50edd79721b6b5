package com.meldetor.jumpsite;

import android.os.Bundle;

import com.meldetor.groupjump.WebViewActivity;

/**
 * The e-store: the web view of WebViewActivity, loading the URL passed in the "storeUrl" extra.
 */
public class StoreActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The URL is put under WebViewActivity's key before super.onCreate runs; a missing
		// "storeUrl" puts null there.
		getIntent().putExtra(LOAD_URL_STRING_EXTRA_KEY, getIntent().getStringExtra("storeUrl"));
		super.onCreate(savedInstanceState);
	}
}
