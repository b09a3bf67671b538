package net.jalvovel.abcd;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page named by the Intent's "url" extra, such as the help page.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView view = new WebView(this);
		// The WebView becomes the only child of the content view, which is where callers look for
		// it.
		setContentView(view);
		view.loadUrl(getIntent().getStringExtra("url"));
	}

}
