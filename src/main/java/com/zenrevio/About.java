/*
 * Shows an about screen whose single label gets the app name, version and a website and support
 * address, with the pair chosen by the package name's third dot-separated segment.
 */
package com.zenrevio;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.garvero.airport.R;

public class About extends Activity {
	private TextView label1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		label1 = (TextView)findViewById(R.id.label1);		
		// The package name must have at least three dot-separated segments, or index 2 throws; the
		// comparison ignores case.
		if(getPackageName().split("[.]")[2].equalsIgnoreCase("shopping")) {
			label1.setText(getString(R.string.app_name) + "\n Version "+ getString(R.string.app_version) +"\n storeguide.example \n support@storeguide.example ");
		} else {
			label1.setText(getString(R.string.app_name) + "\n Version "+ getString(R.string.app_version) +"\n flyinfo.example \n support@flyinfo.example ");
		}
		
	}

}
