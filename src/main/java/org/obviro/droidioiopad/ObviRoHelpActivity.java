/*
 * Help screen that inflates a layout holding a WebView and loads a bundled HTML page from the app
 * assets into it.
 */
package org.obviro.droidioiopad;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ObviRoHelpActivity extends Activity
{
	@SuppressWarnings("unused")
	private static final String LOG_TAG = ObviRoHelpActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		WebView wvIOIOFlightHelp = (WebView) findViewById(R.id.wvIOIOFlightHelp);

		// Passing true also clears disk cache files, so an edited asset page is not served from an
		// old cache.
		wvIOIOFlightHelp.clearCache(true);

		WebSettings webSettings = wvIOIOFlightHelp.getSettings();
		webSettings.setAllowContentAccess(true);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setAllowFileAccess(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		wvIOIOFlightHelp.setWebViewClient(new WebViewClient());
		wvIOIOFlightHelp
				.loadUrl("file:///android_asset/ObviRoHelp/app_description.html");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		System.gc();
	}
}
