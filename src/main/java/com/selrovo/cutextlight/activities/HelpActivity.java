/*
 * Shows the bundled HTML help in a WebView, starting at help/en/index.html. Back leaves the
 * activity only when the current URL contains "index"; on any other page it steps back through the
 * web view history.
 */
package com.selrovo.cutextlight.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.selrovo.cutextlight.R;

public class HelpActivity extends AppCompatActivity {
	/**
	 * The help web view.
	 */
	private WebView webView;

	@Override
	public void onBackPressed() {
		if (webView.getUrl().contains("index"))
			super.onBackPressed();
		else
			webView.goBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/help/en/index.html");
	}
}
