// Stand-in for the ZXing barcode scanner activity: the code is typed in instead of read by the camera.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * OK returns RESULT_OK with the typed text in extra "SCAN_RESULT". Back leaves the result at
 * Activity's default, RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView prompt = new TextView(this);
		prompt.setText("Type the barcode");
		layout.addView(prompt);

		final EditText code = new EditText(this);
		layout.addView(code);

		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT",
						code.getText().toString()));
				finish();
			}
		});
		layout.addView(ok);

		setContentView(layout);
	}
}
