/*
 * Changes the saved PIN. The save handler checks the lockout, compares the old PIN with pref
 * "pin_value" and counts failures. When the old PIN matches and a 4-character new PIN is
 * confirmed, it stores the new PIN and finishes with RESULT_OK. All of this state lives in the
 * "preference" SharedPreferences.
 */
package com.zenrevio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvero.airport.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Changes the 4-digit PIN kept in pref "pin_value" (set first by Storepin). The old PIN counts
 * against the same attempts and 10-hour lockout as the PIN dialog in Settings.
 */
public class Changepin extends Activity {

	private SharedPreferences myPrefs;
	private EditText oldpin, newpin, confirmpin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);

		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Applies the saved language before setContentView so the layout and strings load in it,
		// with "en" when none is saved.
		conf.locale = new Locale(myPrefs.getString("default_language_code", "en").toLowerCase());
		res.updateConfiguration(conf, dm);

		setContentView(R.layout.changepin);
		oldpin = (EditText) findViewById(R.id.changepin_old);
		newpin = (EditText) findViewById(R.id.changepin_new);
		confirmpin = (EditText) findViewById(R.id.changepin_confirm);

		Button save = (Button) findViewById(R.id.changepin_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				// Milliseconds since the epoch; the Locale passed to Calendar does not change this
				// value.
				long timenow = Calendar.getInstance(new Locale("en", "US")).getTimeInMillis();
				if (myPrefs.getBoolean("acess_denied", false)) {
					// While the lock end time is still ahead, the attempt stops without touching
					// the counter. Once it has passed, the counter resets to 6 and the lock is
					// lifted before the check below.
					if (myPrefs.getLong("disabledtime", 0) - timenow > 0) {
						Toast.makeText(Changepin.this, R.string.alert_dialog_acessdenied, Toast.LENGTH_SHORT).show();
						return;
					}
					prefsEditor.putInt("no_attempt", 6);
					prefsEditor.putBoolean("acess_denied", false);
					prefsEditor.commit();
				}

				if (!oldpin.getText().toString().equals(myPrefs.getString("pin_value", "invalid"))) {
					// Each wrong old PIN costs one attempt: starting from 6, the sixth wrong try
					// leaves 0 and sets the lock.
					int left = myPrefs.getInt("no_attempt", 6) - 1;
					prefsEditor.putInt("no_attempt", left);
					if (left < 1) {
						prefsEditor.putBoolean("acess_denied", true);
						// 10 * 60 * 60 * 1000L is 36,000,000 ms; the L keeps the arithmetic in
						// long.
						prefsEditor.putLong("disabledtime", timenow + 10 * 60 * 60 * 1000L);
						prefsEditor.commit();
						Toast.makeText(Changepin.this, R.string.alert_dialog_acessdenied, Toast.LENGTH_SHORT).show();
					} else {
						prefsEditor.commit();
						Toast.makeText(Changepin.this, getString(R.string.invalid_pin_) + left + " " + getString(R.string.chances_left), Toast.LENGTH_SHORT).show();
					}
					oldpin.setText("");
					return;
				}

				String pin = newpin.getText().toString();
				// Only the length is checked; a wrong length just returns focus to the field with
				// no message.
				if (pin.length() != 4) {
					newpin.requestFocus();
					return;
				}
				if (!pin.equals(confirmpin.getText().toString())) {
					Toast.makeText(Changepin.this, "PIN do not match", Toast.LENGTH_SHORT).show();
					confirmpin.setText("");
					confirmpin.requestFocus();
					return;
				}

				// Saving also marks the PIN as set and the user as logged in, and resets the
				// counter and the lock, so the next check starts with 6 attempts.
				prefsEditor.putBoolean("pin_set", true);
				prefsEditor.putString("pin_value", pin);
				prefsEditor.putBoolean("logged_in", true);
				prefsEditor.putInt("no_attempt", 6);
				prefsEditor.putBoolean("acess_denied", false);
				prefsEditor.commit();
				Toast.makeText(Changepin.this, R.string.changepin_done, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
