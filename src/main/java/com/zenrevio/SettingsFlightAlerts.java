/*
 * Shows flight-alert checkboxes and keeps each one in step with a boolean in the "preference"
 * store. initUI loads the saved states when the screen opens, and checkThisView writes a box's new
 * state as soon as it is clicked, so nothing needs saving when the screen closes. Each box maps to
 * exactly one key, and both methods must use the same key for it.
 */
package com.zenrevio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.garvero.airport.R;

public class SettingsFlightAlerts extends Activity {
	/**
	 * A fresh editor is taken on each click in checkThisView.
	 */
	private	SharedPreferences.Editor prefsEditor;
	private SharedPreferences myPrefs;
	private CheckBox chk24,chk3_int_dep,chk2_int_dep,chk1_int_dep,chk3_int_arr,chk2_int_arr,chk1_int_arr,chk2_dom_dep,chk1_dom_dep;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.settings_flightalert);
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		initUI();
	}
	
	private void initUI(){
		chk24 = (CheckBox)findViewById(R.id.chk24);
		chk3_int_dep = (CheckBox)findViewById(R.id.chk3_int_dep);
		chk2_int_dep = (CheckBox)findViewById(R.id.chk2_int_dep);
		chk1_int_dep = (CheckBox)findViewById(R.id.chk1_int_dep);
		chk3_int_arr = (CheckBox)findViewById(R.id.chk3_int_arr);
		chk2_int_arr = (CheckBox)findViewById(R.id.chk2_int_arr);
		chk1_int_arr = (CheckBox)findViewById(R.id.chk1_int_arr);
		chk2_dom_dep = (CheckBox)findViewById(R.id.chk2_dom_dep);
		chk1_dom_dep = (CheckBox)findViewById(R.id.chk1_dom_dep);
		
		// Keys never saved default to on, except the 2-hour and 3-hour international arrival
		// alerts, which default to off.
		chk24.setChecked(myPrefs.getBoolean("chk_in_notification_24hour", true));
		chk3_int_dep.setChecked(myPrefs.getBoolean("notification_int_dep_3hour", true));
		chk2_int_dep.setChecked(myPrefs.getBoolean("notification_int_dep_2hour", true));
		chk1_int_dep.setChecked(myPrefs.getBoolean("notification_int_dep_1hour", true));
		chk1_int_arr.setChecked(myPrefs.getBoolean("notification_int_arr_1hour", true));
		chk2_int_arr.setChecked(myPrefs.getBoolean("notification_int_arr_2hour", false));
		chk3_int_arr.setChecked(myPrefs.getBoolean("notification_int_arr_3hour", false));
		chk2_dom_dep.setChecked(myPrefs.getBoolean("notification_dom_dep_2hour", true));
		chk1_dom_dep.setChecked(myPrefs.getBoolean("notification_dom_dep_1hour", true));
	}
	
	/**
	 * The clicked view's id picks the preference key, and its checked state is stored and
	 * committed immediately; an id not listed here writes nothing.
	 */
	public void checkThisView(View v) {  
		prefsEditor = myPrefs.edit();
		  switch(v.getId()) {
		  case R.id.chk24:
			  // Example: unticking chk24 stores false under chk_in_notification_24hour, so each
			  // saved value matches the box's isChecked() after the click.
			  if(((CheckBox) v).isChecked())
			  	prefsEditor.putBoolean("chk_in_notification_24hour",true);
			  else
			  	prefsEditor.putBoolean("chk_in_notification_24hour",false); 
		  	prefsEditor.commit();
		    break;
		  case R.id.chk2_dom_dep:
			  if(((CheckBox) v).isChecked())
			  	prefsEditor.putBoolean("notification_dom_dep_2hour",true);
			  else
			  	prefsEditor.putBoolean("notification_dom_dep_2hour",false); 
		  	prefsEditor.commit();
		    break;
		  case R.id.chk1_dom_dep:
			  if(((CheckBox) v).isChecked())
			  	prefsEditor.putBoolean("notification_dom_dep_1hour",true);
			  else
			  	prefsEditor.putBoolean("notification_dom_dep_1hour",false); 
		  	prefsEditor.commit();
		    break;
		  case R.id.chk3_int_dep:
			  if(((CheckBox) v).isChecked())
			  	prefsEditor.putBoolean("notification_int_dep_3hour",true);
			  else
			  	prefsEditor.putBoolean("notification_int_dep_3hour",false); 
		  	prefsEditor.commit();
		    break;  
		  case R.id.chk2_int_dep:
			  if(((CheckBox) v).isChecked())
			  	prefsEditor.putBoolean("notification_int_dep_2hour",true);
			  else
			  	prefsEditor.putBoolean("notification_int_dep_2hour",false); 
		  	prefsEditor.commit();
		    break;
		  case R.id.chk1_int_dep:
			  if(((CheckBox) v).isChecked())
			  	prefsEditor.putBoolean("notification_int_dep_1hour",true);
			  else
			  	prefsEditor.putBoolean("notification_int_dep_1hour",false); 
		  	prefsEditor.commit();
		    break;  
		  case R.id.chk3_int_arr:
			  if(((CheckBox) v).isChecked())
			  	prefsEditor.putBoolean("notification_int_arr_3hour",true);
			  else
			  	prefsEditor.putBoolean("notification_int_arr_3hour",false); 
		  	prefsEditor.commit();
		    break;
		  case R.id.chk2_int_arr:
			  if(((CheckBox) v).isChecked())
			  	prefsEditor.putBoolean("notification_int_arr_2hour",true);
			  else
			  	prefsEditor.putBoolean("notification_int_arr_2hour",false); 
		  	prefsEditor.commit();
		    break;
		  case R.id.chk1_int_arr:
			  if(((CheckBox) v).isChecked())
			  	prefsEditor.putBoolean("notification_int_arr_1hour",true);
			  else
			  	prefsEditor.putBoolean("notification_int_arr_1hour",false); 
		  	prefsEditor.commit();
		    break;  
		  }
	} 

}
