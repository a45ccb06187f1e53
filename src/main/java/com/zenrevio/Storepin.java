/*
 * PIN setup screen: the user types a PIN into four entry fields and repeats it into four confirm
 * fields, with text watchers moving focus from field to field. When the fourth confirm field
 * completes a match, the PIN and related login flags are written to preferences at once. The save
 * button only checks that pin_set is stored and then returns RESULT_OK to the caller, which
 * continues its setup chain. A mismatch clears the confirm fields for another try, and back is
 * ignored, leaving the save button as the screen's only call to finish.
 */
package com.zenrevio;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrevio.utils.Utils;
import com.garvero.airport.R;

import java.util.Locale;

public class Storepin extends ActivityGroup{

	/**
	 * Dialog id handled by onCreateDialog; any other id yields null.
	 */
	private static final int DIALOG_TEXT_ENTRY = 7;
		  
	/**
	 * Same preference file the splash screen reads pin_set and show_reward from.
	 */
	private SharedPreferences myPrefs;

	private Button storepin_save;
	
	/**
	 * Entry and confirm fields are each read in order 1 to 4 and concatenated in that order.
	 */
	private EditText pin_edit1;
	private EditText pin_edit2;
	private EditText pin_edit3;
	private EditText pin_edit4;
	private EditText confirmpin_edit1;
	private EditText confirmpin_edit2;
	private EditText confirmpin_edit3;
	private EditText confirmpin_edit4;

	/**
	 * Set when the fourth entry field completes and rebuilt from the entry fields before
	 * comparison.
	 */
	private String newPin;
	private String confirmPin;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TEXT_ENTRY:
			// Custom layout inside an AlertDialog

			LayoutInflater factory = LayoutInflater.from(this);

			final View textEntryView = factory.inflate(R.layout.alert_dialog_confirmpin, null);
			AlertDialog.Builder builderTextEntry = new AlertDialog.Builder(this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.alert_dialog_text_entry)
			.setView(textEntryView);

			dialog = builderTextEntry.create();
			break;
		}
		return dialog;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		
		// Applied unconditionally, falling back to en when no language is stored, and before
		// setContentView so the layout uses it.
		Resources res = getResources();
	    DisplayMetrics dm = res.getDisplayMetrics();
	    Configuration conf = res.getConfiguration();
	    conf.locale = new Locale( myPrefs.getString("default_language_code","en").toLowerCase());
	    res.updateConfiguration(conf, dm);
		
		setContentView(R.layout.alert_dialog_confirmpin);
		
		storepin_save = (Button) findViewById(R.id.storepin_save);
		storepin_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// pin_set is written only by the confirm watcher after a match, or was left by an
				// earlier run, so tapping save before confirming shows a toast and keeps the
				// screen open.
				if(myPrefs.getBoolean("pin_set", false)){
					setResult(RESULT_OK);
					finish();	 
				} else
					Toast.makeText(Storepin.this,  R.string.enter_a_pin_to_continue, Toast.LENGTH_SHORT).show();
			}
		});

		// Captured for the confirm watcher, which hides the keyboard after a match.
		final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		pin_edit1 = (EditText) findViewById(R.id.pin_edit1);
		pin_edit2 = (EditText) findViewById(R.id.pin_edit2);
		pin_edit3 = (EditText) findViewById(R.id.pin_edit3);
		pin_edit4 = (EditText) findViewById(R.id.pin_edit4);
		confirmpin_edit1 = (EditText) findViewById(R.id.confrimpassword_edit1);
		confirmpin_edit2 = (EditText) findViewById(R.id.confrimpassword_edit2);
		confirmpin_edit3 = (EditText) findViewById(R.id.confrimpassword_edit3);
		confirmpin_edit4 = (EditText) findViewById(R.id.confrimpassword_edit4);

        // When a watcher moves focus onto a field that already has text, that text is selected, so
        // the next keystroke replaces it instead of appending.
        pin_edit1.setSelectAllOnFocus(true);
        pin_edit2.setSelectAllOnFocus(true);
        pin_edit3.setSelectAllOnFocus(true);
        pin_edit4.setSelectAllOnFocus(true);
        confirmpin_edit1.setSelectAllOnFocus(true);
        confirmpin_edit2.setSelectAllOnFocus(true);
        confirmpin_edit3.setSelectAllOnFocus(true);
        confirmpin_edit4.setSelectAllOnFocus(true);
        
		/*
		 * Pin EditText listeners --> Edittext for different pin digits
		 */
		pin_edit1.addTextChangedListener(new TextWatcher(){

			// Each entry watcher moves focus to the next field once its own field is non-blank;
			// this first one uses a plain requestFocus, the others pass FOCUS_RIGHT.
			@Override
			public void afterTextChanged(Editable s) {
				if(!Utils.isBlank(pin_edit1.getText().toString()))
					pin_edit2.requestFocus();				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {				
			}

		});
		
		pin_edit2.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				if(!Utils.isBlank(pin_edit2.getText().toString()))
					pin_edit3.requestFocus(View.FOCUS_RIGHT);			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
		
pin_edit3.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				if(!Utils.isBlank(pin_edit3.getText().toString()))
					pin_edit4.requestFocus(View.FOCUS_RIGHT);			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
		
	pin_edit4.addTextChangedListener(new TextWatcher(){

			// Sends focus to the first blank entry field, checked in order 1 to 4, so the PIN is
			// only assembled when all four hold text; e.g. with field 2 empty, focus goes to field
			// 2 and newPin keeps its previous value.
			@Override
			public void afterTextChanged(Editable s) {

				//check for blank value for pin
				String _pin1 = pin_edit1.getText().toString();
				if(Utils.isBlank(_pin1)){
					pin_edit1.requestFocus(View.FOCUS_RIGHT);
					return;
				}
				
				String _pin2 = pin_edit2.getText().toString();
				if(Utils.isBlank(_pin2)){
					pin_edit2.requestFocus(View.FOCUS_RIGHT);
					return;
				}
				
				String _pin3 = pin_edit3.getText().toString();
				if(Utils.isBlank(_pin3)){
					pin_edit3.requestFocus(View.FOCUS_RIGHT);
					return;
				}
				
				String _pin4 = pin_edit4.getText().toString();
				if(Utils.isBlank(_pin4)){
					pin_edit4.requestFocus(View.FOCUS_RIGHT);
					return;
				}
				
				// Concatenation order defines the PIN; e.g. fields holding 1, 2, 3 and 4 give
				// 1234.
				newPin = _pin1 + _pin2 + _pin3 + _pin4;
				
				//check the combined pin value, then move on to the confirm pin
				if(Utils.isBlank(newPin)){
					pin_edit1.requestFocus(View.FOCUS_RIGHT);
					return;
				}
				else{
					confirmpin_edit1.requestFocus(View.FOCUS_RIGHT);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
		
		
		
		/*
		 * Confirm Pin EditText listeners --> Edittext for different confirm pin digits
		 */
		confirmpin_edit1.addTextChangedListener(new TextWatcher(){

			// Confirm watchers advance focus the same way as the entry watchers.
			@Override
			public void afterTextChanged(Editable s) {
				if(!Utils.isBlank(confirmpin_edit1.getText().toString()))
					confirmpin_edit2.requestFocus(View.FOCUS_RIGHT);				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {				
			}

		});
		
		confirmpin_edit2.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				if(!Utils.isBlank(confirmpin_edit2.getText().toString()))
					confirmpin_edit3.requestFocus(View.FOCUS_RIGHT);			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
		
confirmpin_edit3.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				if(!Utils.isBlank(confirmpin_edit3.getText().toString()))
					confirmpin_edit4.requestFocus(View.FOCUS_RIGHT);			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
		
	confirmpin_edit4.addTextChangedListener(new TextWatcher(){

			// Unlike the entry watcher, a blank confirm field makes this return without moving
			// focus.
			@Override
			public void afterTextChanged(Editable s) {

				//check for blank value for pin
				String _cpin1 = confirmpin_edit1.getText().toString();
				
				if(Utils.isBlank(_cpin1))
					return;
				
				
				String _cpin2 = confirmpin_edit2.getText().toString();
				if(Utils.isBlank(_cpin2))
					return;
				
				
				String _cpin3 = confirmpin_edit3.getText().toString();
				if(Utils.isBlank(_cpin3))
					return;
				
				
				String _cpin4 = confirmpin_edit4.getText().toString();
				if(Utils.isBlank(_cpin4))
					return;

				
				confirmPin = _cpin1 + _cpin2 + _cpin3 + _cpin4;
				// The PIN as its fields show it now, since a digit may have been corrected after the
				// fourth was entered
				newPin = pin_edit1.getText().toString() + pin_edit2.getText().toString()
						+ pin_edit3.getText().toString() + pin_edit4.getText().toString();
				
				// On mismatch, each setText("") fires that field's watcher; blank text moves no
				// focus, and clearing field 4 re-enters this method, which returns at the already
				// blank first field before focus goes back to it.
				if(!confirmPin.equals(newPin)){
					Toast.makeText(Storepin.this, "PIN do not match", Toast.LENGTH_SHORT).show();
					confirmpin_edit1.setText("");
					confirmpin_edit2.setText("");
					confirmpin_edit3.setText("");
					confirmpin_edit4.setText("");
					confirmpin_edit1.requestFocus(View.FOCUS_RIGHT);
					return;
				} else {
					imm.hideSoftInputFromWindow(confirmpin_edit4.getWindowToken(), 0);
					
					SharedPreferences.Editor prefsEditor;

					prefsEditor = myPrefs.edit();
					// All five values are committed together: the PIN is stored as the
					// concatenated string, no_attempt is reset to 6 and acess_denied is cleared.
					prefsEditor.putBoolean("pin_set",true);
					prefsEditor.putString("pin_value", confirmPin);
					prefsEditor.putBoolean("logged_in", true);
					prefsEditor.putInt("no_attempt",6);
					prefsEditor.putBoolean("acess_denied",false);
					prefsEditor.commit();	
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		
	}
	
    @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() { 
		// Back navigation is disabled on this screen
	}
}
