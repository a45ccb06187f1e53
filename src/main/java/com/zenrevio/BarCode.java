package com.zenrevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;
import com.garvero.airport.R;

/**
 * The "barcode" tab of the shopper layout. It opens the scanner and hands the code to the
 * Shopping tab (position 0 in that layout), which searches for it on resume.
 */
public class BarCode extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode);
		barCode(null);
	}

	// Opens the barcode reader; the layout's button calls it again.
	public void barCode(View v) {
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE");
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			TabviewApplication ta = (TabviewApplication) getApplication();
			ta.setBarCode(data.getStringExtra("SCAN_RESULT"));
			ta.setShowBarCode(true);
			Tabviewapp.tabHost.setCurrentTab(0);
		}
	}
}
