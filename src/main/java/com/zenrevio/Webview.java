package com.zenrevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garvero.airport.R;
import com.zenrevio.utils.Utils;

/**
 * The in-app browser: loads the "url" extra, with a back button labelled by "title". Callers may add
 * a reward account (t_name, username, field3_label, thirdfield), a store (s_site) or a trip's summary
 * (from_to, airline, date, ... res_no); what is given shows in the subtitle bar above the page.
 * It never answers RESULT_OK: More reads any OK result as a barcode scan.
 */
public class Webview extends Activity {

	// the optional extras shown in the subtitle bar, in this order
	private static final String[] SUBTITLE_KEYS = { "t_name", "username", "field3_label", "thirdfield", "s_site",
			"from_to", "airline", "date", "dep_time", "arr_time", "rec_no", "from_to_htl", "hotel", "chkin_time",
			"chkout_time", "res_no" };

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		Bundle extras = getIntent().getExtras();

		Button back = (Button) findViewById(R.id.webview_back);
		back.setText(extras.getString("title"));
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		StringBuilder subtitle = new StringBuilder();
		for (String key : SUBTITLE_KEYS) {
			String value = extras.getString(key);
			if (!Utils.isBlank(value))
				subtitle.append(subtitle.length() > 0 ? "  " : "").append(value);
		}
		if (subtitle.length() > 0) {
			TextView subtitleView = (TextView) findViewById(R.id.webview_subtitle);
			subtitleView.setText(subtitle);
			subtitleView.setVisibility(View.VISIBLE);
		}

		WebView page = (WebView) findViewById(R.id.webview_page);
		page.getSettings().setJavaScriptEnabled(true);
		page.getSettings().setBuiltInZoomControls(true);
		page.setWebViewClient(new WebViewClient());
		page.loadUrl(extras.getString("url"));
	}

	@Override
	public void onBackPressed() {
		WebView page = (WebView) findViewById(R.id.webview_page);
		if (page.canGoBack())
			page.goBack();
		else
			super.onBackPressed();
	}
}
