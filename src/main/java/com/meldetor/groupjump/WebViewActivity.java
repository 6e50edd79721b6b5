/*
 * Full-screen WebView with JavaScript enabled that loads the URL passed under
 * LOAD_URL_STRING_EXTRA_KEY.
 */
package com.meldetor.groupjump;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebViewActivity extends Activity {

	/**
	 * Callers put the URL under this key.
	 */
	public static final String LOAD_URL_STRING_EXTRA_KEY = "loadUrlString";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	    
		WebView webView = new WebView(this);
		setContentView(webView);
		
		// Stays empty when the intent has no such extra.
		String loadUrlString = "";
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(LOAD_URL_STRING_EXTRA_KEY)) {
			loadUrlString = getIntent().getStringExtra(LOAD_URL_STRING_EXTRA_KEY);
		}
		
		webView.getSettings().setJavaScriptEnabled(true);
	    
	    webView.loadUrl(loadUrlString);
	}

}
