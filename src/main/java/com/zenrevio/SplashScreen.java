/*
 * Launch activity that applies the stored language, prepares the local database on a background
 * task and then walks the user through first-run setup screens before opening Tabviewapp. An
 * AsyncTask picks the next screen from preference flags and leaves it in the static intent and
 * ResCode, which onPostExecute then starts. onActivityResult chains the remaining setup screens by
 * request code, so the codes 1, 2 and 3 set in the tasks must match its cases. The airport branch,
 * chosen from the package name, adds a default-airport step, a one-time database upgrade and
 * handling of notification extras.
 */
package com.zenrevio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.garvero.airport.R;

import java.io.IOException;
import java.util.Locale;

public class SplashScreen extends Activity {

		/**
		 * Shared by onCreate, onResume, both tasks and showNotificationScreen; all of them read
		 * and write the "preference" file through it.
		 */
		private static SharedPreferences myPrefs;

		/**
		 * Request code for the next setup screen, written in doInBackground, passed to
		 * startActivityForResult in onPostExecute and matched again in onActivityResult.
		 */
		private static int ResCode;
		private static Intent intent;
		private DataBaseHelper myDbHelper;
		private ProgressDialog pd = null;
		/**
		 * Set by either task when no setup step is missing; the next screen is then started
		 * without a result and the splash finishes.
		 */
		private boolean tabView = false;
		/**
		 * True when the third package-name segment is airport; it selects both the loading task
		 * and the branch taken in onActivityResult.
		 */
		private boolean airport_app = false;
		
	    /** Called when the activity is first created. */
	    @Override
		public void onCreate(Bundle savedInstanceState) { 		
			super.onCreate(savedInstanceState);
			myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
			
			if(myPrefs.contains("default_language_code")){
				Resources res = getResources();
			    DisplayMetrics dm = res.getDisplayMetrics();
			    Configuration conf = res.getConfiguration();
			    // Applied before setContentView so the splash layout resolves its strings in the
			    // stored language; the code is lower-cased, e.g. a stored EN becomes the locale
			    // en.
			    conf.locale = new Locale( myPrefs.getString("default_language_code","en").toLowerCase());
			    res.updateConfiguration(conf, dm);
			}
		
			setContentView(R.layout.splashscreen);

			// Needs at least three dot-separated segments; for a package named a.b.airport, index
			// 2 is airport.
			String[] pkg_name = getPackageName().split("[.]");
		
			if(pkg_name[2].equalsIgnoreCase("airport"))
				airport_app = true;
			
			
			if(airport_app){
				boolean flag = false;
				
				// Launch extras are checked against a one-shot flag; when it is set, the bundle is
				// kept on the application and the tab to reopen is recorded as 1 when
				// shopper_app_enabled is true, otherwise 2.
				if(getIntent().getExtras() != null){
					Bundle bundle = getIntent().getExtras();
					flag = showNotificationScreen(bundle);	
					if(flag){
						TabviewApplication aApplication = (TabviewApplication) getApplication();
						aApplication.setBundle(getIntent().getExtras());
						
						if(myPrefs.getBoolean("shopper_app_enabled",false)){
							SharedPreferences.Editor prefsEditor;
							prefsEditor = myPrefs.edit();
							prefsEditor.putInt("lastclosedtab",1);
							prefsEditor.commit();	
							
							// tabHost is static and may be null; in that case only the stored
							// lastclosedtab carries the choice.
							if(Tabviewapp.tabHost != null)
								Tabviewapp.tabHost.setCurrentTab(1);
							
						}else {
							SharedPreferences.Editor prefsEditor;

							prefsEditor = myPrefs.edit();
							prefsEditor.putInt("lastclosedtab",2);
							prefsEditor.commit();	
							
							if(Tabviewapp.tabHost != null)
								Tabviewapp.tabHost.setCurrentTab(2);
							
							}
						}
				
					}
			}
			
			// Must exist before either task starts, since doInBackground uses it.
			myDbHelper = new DataBaseHelper(this); 

			/*
			 * Check for Airport or InStore; then call the proper Async Function
			 */
			if(airport_app)
				new AsyncLoadAirportData().execute();
			else
				new AsyncLoadShoppingData().execute();
		}
		
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	 myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
			
			if(myPrefs.contains("default_language_code")){
				Resources res = getResources();
			    DisplayMetrics dm = res.getDisplayMetrics();
			    Configuration conf = res.getConfiguration();
			    conf.locale = new Locale( myPrefs.getString("default_language_code","en").toLowerCase());
			    res.updateConfiguration(conf, dm);
	    }
	    }
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
	
			if(!airport_app){
				switch (requestCode) {
		            case 1:
		            	if (resultCode == RESULT_OK) {	
		            		startActivityForResult(new Intent(this,Storepin.class),2);			            	
		            	}
		            	break;
		            case 2:
		            	if (resultCode == RESULT_OK) {	
		            		startActivity(new Intent(this,Tabviewapp.class));
		            	}	
		            	finish();
		            	break;
				}
			} else {
				switch (requestCode) {
		            case 1:
		            	if (resultCode == RESULT_OK) {	
		            		if(myPrefs.getBoolean("show_reward", true))
		            			startActivityForResult(new Intent(this,Storepin.class),2);	
		            		else
		            			startActivityForResult(new Intent(this,DefaultAirport.class),3);			            				
		            	}
		            	break;
		            case 2:
		            	if (resultCode == RESULT_OK) {	
		            		startActivityForResult(new Intent(this,DefaultAirport.class),3);
		            	}	
		            	break;
		            case 3:
		            	if (resultCode == RESULT_OK) {	
		            		startActivity(new Intent(this,Tabviewapp.class));
		            		finish();
		            	}	
		            	break;
				}				
			}
		}


		
		private class AsyncLoadAirportData extends AsyncTask<Void, Void, Void> {

			@Override
			protected void onPreExecute() {
				// Indeterminate and not cancelable, so it stays until onPostExecute dismisses it
				// after starting the next screen.
				pd = ProgressDialog.show(SplashScreen.this, "Please Wait...",
						"Loading Application...", true, false);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Check Database
				if (!myPrefs.contains("database_set")) {
					try {
						// Both flags are written only when createDataBase returns true, so a false
						// result retries creation on the next launch; a new database is marked
						// with db_ud20 so the upgrade branch below is skipped for it.
						boolean databasecreated = myDbHelper.createDataBase();
						if(databasecreated){
							SharedPreferences.Editor prefsEditor;

							prefsEditor = myPrefs.edit();
							prefsEditor.putBoolean("database_set",true);
							prefsEditor.putBoolean("db_ud20",true);
							prefsEditor.commit();	

						}
					} catch (IOException ioe) {
						// The IOException is rethrown as an unchecked Error, so the task never
						// reaches the screen choice.
						throw new Error("Unable to create database");
					}
				} else if(!(myPrefs.contains("db_ud20"))){

					// update database
					myDbHelper.openDataBase();
					// Runs for an existing database that lacks db_ud20; the flag is then set so
					// later launches skip it, and the database is closed again.
					myDbHelper.upgradedatabaseDB20(SplashScreen.this);
					
					SharedPreferences.Editor prefsEditor;

					prefsEditor = myPrefs.edit();
					prefsEditor.putBoolean("db_ud20",true);
					prefsEditor.commit();

					myDbHelper.closeDB();
				}

				// The first missing step wins: language, then PIN (only while show_reward, default
				// true, holds), then default airport; with language, pin_set and default_ap all
				// stored, the tabs open directly.
				if (!myPrefs.contains("default_language_code")) {
					intent = new Intent(SplashScreen.this, SelectLanguage.class);
					ResCode = 1;
				} else if (!myPrefs.contains("pin_set") && myPrefs.getBoolean("show_reward", true)) {
					ResCode = 2;
					intent = new Intent(SplashScreen.this, Storepin.class);
				} else if (!myPrefs.contains("default_ap")) {
					ResCode = 3;
					intent = new Intent(SplashScreen.this, DefaultAirport.class);
				} else {
					intent = new Intent(SplashScreen.this, Tabviewapp.class);
					tabView = true;
				}

				return null;
			}
			
			@Override
			protected void onPostExecute(Void params) {
		        if(!tabView){
		        	startActivityForResult(intent, ResCode); 		        	
		        } else {
		        	startActivity(intent);
		        	finish();
		        }
		        if (pd != null) {
		            pd.dismiss();
		        } 
			}

		}
		
		private class AsyncLoadShoppingData extends AsyncTask<Void, Void, Void> {

			@Override
			protected void onPreExecute() {
				pd = ProgressDialog.show(SplashScreen.this, "Please Wait...",
						"Loading Application...", true, false);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Same creation step as the airport task, but without the db_ud20 flag or any
				// upgrade.
				if (!myPrefs.contains("database_set")) {
					try {
						boolean databasecreated = myDbHelper.createDataBase();
						if(databasecreated){
							SharedPreferences.Editor prefsEditor;

							prefsEditor = myPrefs.edit();
							prefsEditor.putBoolean("database_set",true);
							prefsEditor.commit();	

						}
					} catch (IOException ioe) {
						throw new Error("Unable to create database");
					}
				}

				// Same order without the airport step: a stored language plus pin_set, or
				// show_reward false, goes straight to the tabs.
				if (!myPrefs.contains("default_language_code")) {
					intent = new Intent(SplashScreen.this, SelectLanguage.class);
					ResCode = 1;
				} else if (!myPrefs.contains("pin_set") && myPrefs.getBoolean("show_reward", true)) {
					ResCode = 2;
					intent = new Intent(SplashScreen.this, Storepin.class);
				} else {
					intent = new Intent(SplashScreen.this, Tabviewapp.class);
					tabView=true;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void params) {
				if(tabView){
					startActivity(intent);
		        	finish();
				}else{
			    	startActivityForResult(intent, ResCode); 
				}
		        if (pd != null) {
		            pd.dismiss();
		        }
		    }
		}
		
		/**
		 * Key is a prefix ending in 3 when isArr is true or 2 otherwise, then _id, a literal 0,
		 * then notify_type; e.g. isArr true, _id 15, notify_type 2 gives splash_screen_notif31502,
		 * and missing ints read as 0.
		 */
		private boolean showNotificationScreen(Bundle bundle){
			boolean show = false;
			String strKey ="";
			
			if(bundle.getBoolean("isArr"))
				strKey = "splash_screen_notif3"+String.valueOf(bundle.getInt("_id"))+"0"+String.valueOf(bundle.getInt("notify_type"));
			else
				strKey = "splash_screen_notif2"+ String.valueOf(bundle.getInt("_id"))+"0"+String.valueOf(bundle.getInt("notify_type"));
			
			show = myPrefs.getBoolean(strKey,false);

			SharedPreferences.Editor prefsEditor;
			prefsEditor = myPrefs.edit();
			// Removed even when it read false, so each stored flag can show the notification
			// screen at most once.
			prefsEditor.remove(strKey);
			prefsEditor.commit();
			return show;
		}	    
}
