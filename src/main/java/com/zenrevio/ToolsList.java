/*
 * Lists travel tool titles read from a local database and opens the tapped entry's url in the web
 * view screen. onCreate applies the saved language to the resources before inflating, so the
 * header and strings follow it. Each onResume builds a fresh database helper, creates the database
 * only when the database_set preference is absent, opens it and loads a cursor on a background
 * task; onPause then closes both. The click handler reads urls from that same cursor field, so it
 * relies on this open, load and close order.
 */
package com.zenrevio;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.IOException;
import java.util.Locale;

public class ToolsList extends ListActivity{
	
	private Button 
	back;
	
	private DataBaseHelper 
	myDbHelper;
	
	private TextView 
	header,
	header_jaba;

	private ImageView
	backi;
	
	private SharedPreferences 
	myPrefs;


	private Cursor 
	resultc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		myPrefs=getSharedPreferences("preference", MODE_PRIVATE);

		// The saved language is applied before setContentView so the inflated layout and getString
		// use it. It defaults to "en" when unset.
		String language = myPrefs.getString("default_language_code", "en").toLowerCase();  
		Resources res = getResources();  
		DisplayMetrics dm = res.getDisplayMetrics();  
		Configuration conf = res.getConfiguration();  
		conf.locale = new Locale(language);  
		res.updateConfiguration(conf, dm);  
		setContentView(R.layout.airportfinder);

		header=(TextView) findViewById(R.id.header);
		header_jaba=(TextView) findViewById(R.id.header_jaba);

		backi=(ImageView) findViewById(R.id.backi);

		header_jaba.setVisibility(View.GONE);

		header.setText(getString(R.string.travel_tools));

		back=(Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		backi.setVisibility(View.VISIBLE);

		// The back controls are hidden only when the saved language is "it". Every other language
		// keeps the controls made visible just above.
		if(myPrefs.getString("default_language_code", "en").toLowerCase().equalsIgnoreCase("it"))
		{back.setVisibility(View.GONE);
		backi.setVisibility(View.GONE);}
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new helper is made on every resume because onPause closes the previous one.
		myDbHelper= new DataBaseHelper(ToolsList.this);


		
		// The database_set key is only checked here and never written, so while it is absent every
		// resume calls createDataBase again.
		if (!myPrefs.contains("database_set")) {

			try {
				myDbHelper.createDataBase(); //creating the database

			} catch (IOException ioe) {
				// A creation failure becomes an Error, which ends the app instead of continuing
				// without a database.
				throw new Error("Unable to create database");
			}
		}

		try {
			myDbHelper.openDataBase();

		} catch (SQLException sqle) {
			throw sqle;

		}

		// Loading runs off the main thread. The empty array means doInBackground gets no
		// parameters and reads the country from preferences instead.
		new AsyncLoadCursorData().execute(new String[][]{});
	}
private class AsyncLoadCursorData extends AsyncTask<String[], Void, Cursor> {
		
        @Override
        protected Cursor doInBackground(String[]... params) {
            // Country of residence defaults to "de". The value "wo" is replaced by "uk", and any
            // other code is lowercased before lookup; for example, "FR" queries "fr".
            if(myPrefs.getString("country_of_res", "de").equalsIgnoreCase("wo"))
        		{resultc = myDbHelper.getToolsUrl("uk");}

			else{resultc = myDbHelper.getToolsUrl(myPrefs.getString("country_of_res", "de").toLowerCase());}
        	// Also kept in resultc so that clicks and onPause can reach the cursor.
        	return resultc; 
        }
       
        @Override
        protected void onPostExecute(Cursor result) {
            setListAdapter(new ToolsCursorAdapter(ToolsList.this,result));
        }
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);


		if(!isOnline()){noNetwork();}
		else{
			Intent i= new Intent().setClass(ToolsList.this, Webview.class);
			// The web view title is the localized back string, not the tool name.
			i.putExtra("title", getString(R.string.back));
			// the adapter leaves the cursor on the last bound row
			resultc.moveToPosition(position);
			// The url column of the row at the tapped position becomes the page to load.
			i.putExtra("url", resultc.getString(resultc.getColumnIndex("url")));
			startActivity(i);
		}
	}	

	@Override
	protected void onPause() {
		super.onPause();
		// Both are closed on every pause. onResume reopens the database and reloads the cursor, so
		// the list works again after the user returns.
		myDbHelper.closeDB();
		resultc.close();
	}
	
	private class ToolsCursorAdapter extends CursorAdapter{

		public ToolsCursorAdapter(Context context, Cursor c) {
			super(context, c);
			
		}
		
		@Override
		public void bindView(View v, Context ctx, Cursor cursor) {
			
			final TextView textTitle = (TextView) v.findViewById(R.id.names);
			
			
			// Each row shows the title column of the cursor's current row.
			textTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
			
			}

		@Override
		public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(ctx);
			// Passing false applies the list's layout params but leaves attaching the row to the
			// list itself.
			return inflater.inflate(R.layout.airportfinder_list, parent, false);

		}
	}

			/**
			 * Same check as in the tools screen: a connected or connecting default network counts
			 * as online, and no network gives false.
			 */
			public boolean isOnline() {
				ConnectivityManager cm =
					(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					return true;
				}
				return false;
			}

			//if no networks are available the following method is called to popup a dialog box

			public void noNetwork(){
				
				AlertDialog.Builder noNet = new AlertDialog.Builder(ToolsList.this);
				noNet.setTitle(R.string.network_not_available);
				noNet.setIcon(R.drawable.alert_dialog_icon);

				// The OK listener does nothing; the alert dismisses itself when the button is
				// pressed.
				noNet.setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}


				});
				noNet.show();
			}

}
