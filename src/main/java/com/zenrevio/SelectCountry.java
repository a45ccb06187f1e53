/*
 * Lists countries from the local database so the user can pick a country of residence, and writes
 * the choice to the "preference" store before closing. onCreate applies the saved language to the
 * resources, makes sure the database exists and is open, loads the country cursor and, for English
 * only, works out header rows with findheaders. The adapter reads those header positions while
 * binding rows, and onListItemClick reads the same cursor to save the picked row. The caller must
 * pass a "fromclass" extra: "settings" updates a field on the settings screen, while any other
 * value also stores region and agency preferences.
 */
package com.zenrevio;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenrevio.utils.Utils;
import com.garvero.airport.R;

import java.io.IOException;
import java.util.Locale;

public class SelectCountry extends ListActivity {
	
	/**
	 * Opened in onCreate and closed in onDestroy; the country cursor depends on it staying open in
	 * between.
	 */
	private DataBaseHelper myDbHelper;
	private Cursor countrycursor;
	/**
	 * Row indexes where a new initial letter begins; set only by findheaders, so it stays null
	 * unless the language is English, and bindView reads it only in that same case.
	 */
	private int[] headerpositions;
	private char lastHeaderChar;
	private SharedPreferences myPrefs;
	private String fromclass;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		myPrefs = getSharedPreferences("preference",MODE_PRIVATE);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// The saved language code is applied before the layout and heading string are loaded, so
		// they resolve in that language; "en" is used when nothing is saved.
		conf.locale = new Locale(myPrefs.getString("default_language_code", "en").toLowerCase());
		res.updateConfiguration(conf, dm);
		// Extras must be present with a "fromclass" value, because onListItemClick compares it
		// without a null check.
		fromclass=extras.getString("fromclass");	
		setContentView(R.layout.selectairline);
		TextView heading = (TextView)findViewById(R.id.heading);
		heading.setText(R.string.select_country);
		myDbHelper = new DataBaseHelper(this);
 	  	// The database is created only while the "database_set" key is absent; a failed creation
 	  	// aborts the screen with an Error.
 	  	if (!myPrefs.contains("database_set")){ 		
 	  		try {
 	  			myDbHelper.createDataBase();
 	  		} catch (IOException ioe) {
 	  			throw new Error("Unable to create database");
 	  		}
 	  	}
 	  	try {
 	  		// Must succeed before getAllCountries runs below.
 	  		myDbHelper.openDataBase();
 	  	}	
 	  	catch(SQLException sqle){
 	  		throw sqle;
 	  	}
  		countrycursor= myDbHelper.getAllCountries("en");
		// Header rows are worked out only for English, which matches the language check in
		// bindView.
		if(myPrefs.getString("default_language_code", "en").toLowerCase().equalsIgnoreCase("en")){
			findheaders();
		}
		// Letting the activity manage the cursor ties its lifecycle to this screen.
		startManagingCursor(countrycursor);
		setListAdapter(new AirlinelistAdapter(this, countrycursor));

	} 
	
	// Records the list position at which each new initial letter starts
	public void findheaders(){
		// Records the row index where each new uppercase initial starts, e.g. Albania, Algeria,
		// Belgium gives {0, 2, 0, ...}. lastHeaderChar starts as '\0', so row 0 always opens a header.
		// Unused slots stay 0 and can only match row 0.
		int cursorcount = countrycursor.getCount();
		if(cursorcount>0){
			countrycursor.moveToFirst();
			headerpositions=new int[26];
			int j=0;
			for(int i=0;i < cursorcount;i++){
				
				char firstchar = countrycursor.getString(countrycursor.
						getColumnIndex("country")).charAt(0); 
				firstchar= Character.toUpperCase(firstchar);
				if (firstchar != lastHeaderChar){  		
					lastHeaderChar=firstchar;  		
					headerpositions[j]=i; 		
					j++;	
				}
				

				countrycursor.moveToNext();
			}
		}
	}
	 	 	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// List rows map one to one onto cursor rows, so the clicked position selects that
		// country's record.
		countrycursor.moveToPosition(position);
		String name=countrycursor.getString(countrycursor.getColumnIndex("country"));
		// Capitalises only the first character, e.g. "france" becomes "France"; the rest is kept
		// as stored.
		name = name.substring(0,1).toUpperCase()+name.substring(1);
		
		SharedPreferences.Editor prefsEditor = myPrefs.edit(); 
  		prefsEditor.putString("country_residence",name); 
  		prefsEditor.putString("country_residence_code",countrycursor.getString(countrycursor.getColumnIndex("code")).toString()); 
  		prefsEditor.putInt("show_travel", countrycursor.getInt(countrycursor.getColumnIndex("show_travel")));
  		prefsEditor.putInt("show_airline", countrycursor.getInt(countrycursor.getColumnIndex("show_airline")));
  		prefsEditor.putInt("show_hotel", countrycursor.getInt(countrycursor.getColumnIndex("show_hotel")));
  		prefsEditor.putInt("show_car", countrycursor.getInt(countrycursor.getColumnIndex("show_car")));
  		// Committed here so the residence, code and show flags persist on both branches below.
  		prefsEditor.commit();
  		if(fromclass.equalsIgnoreCase("settings")){
  			// From settings, only the visible field on that screen changes; region and agency
  			// preferences keep their old values.
  			SettingsActivity.country_residence.setText(name);
  		}
  		else
  		{
  	  		prefsEditor.putString("region", countrycursor.getString(countrycursor.getColumnIndex("region")).toString());
  	  		// Each agency slot gets the row's value, or an empty string when it is blank, so a
  	  		// value saved for a previously chosen country is overwritten. Example: if aa1 holds a
  	  		// name and aa2 is blank, favouriteairlineagency2 becomes "".
  	  		if(!Utils.isBlank(countrycursor.getString(countrycursor.getColumnIndex("aa1")))){
  	  			prefsEditor.putString("favouriteairlineagency1", countrycursor.getString(countrycursor.getColumnIndex("aa1")));
			}else
			{
				prefsEditor.putString("favouriteairlineagency1", "");
			}	  		
  	  		if(!Utils.isBlank(countrycursor.getString(countrycursor.getColumnIndex("aa2")))){
  	  			prefsEditor.putString("favouriteairlineagency2", countrycursor.getString(countrycursor.getColumnIndex("aa2")));
  	  		}else
  	  		{
  	  			prefsEditor.putString("favouriteairlineagency2", "");
  	  		}
  	  		if(!Utils.isBlank(countrycursor.getString(countrycursor.getColumnIndex("ha1")))){
				prefsEditor.putString("favouritehotelagency1", countrycursor.getString(countrycursor.getColumnIndex("ha1")));
  	  		}	else
  	  		{
  	  			prefsEditor.putString("favouritehotelagency1", "");
  	  		}
  	  		if(!Utils.isBlank(countrycursor.getString(countrycursor.getColumnIndex("ha2")))){
  	  			prefsEditor.putString("favouritehotelagency2", countrycursor.getString(countrycursor.getColumnIndex("ha2")));
  	  		}	else
  	  		{
  	  			prefsEditor.putString("favouritehotelagency2", "");
  	  		}
  	  		if(!Utils.isBlank(countrycursor.getString(countrycursor.getColumnIndex("ca1")))){
  	  			prefsEditor.putString("favouritecaragency1", countrycursor.getString(countrycursor.getColumnIndex("ca1")));
  	  		}	else
  	  		{
  	  			prefsEditor.putString("favouritecaragency1", "");
  	  		}
  	  		if(!Utils.isBlank(countrycursor.getString(countrycursor.getColumnIndex("ca2")))){
  	  			prefsEditor.putString("favouritecaragency2", countrycursor.getString(countrycursor.getColumnIndex("ca2")));
  	  		}	else
  	  		{
  	  			prefsEditor.putString("favouritecaragency2", "");
  	  		}
  	  		// This second commit persists the region and agency values added after the first
  	  		// commit.
  	  		prefsEditor.commit(); 
  		}
  		finish(); 
		
	} //END onListItemClick
	 	 
	//MY ADAPTER CLASS	 	
	private class AirlinelistAdapter extends CursorAdapter implements SectionIndexer {  	  		
		private final LayoutInflater mInflater;
		private Cursor mCursor;

		AlphabetIndexer alphaIndexer; 
		public AirlinelistAdapter(Context context, Cursor c) {  
			// Passing true asks CursorAdapter to requery automatically when the underlying data
			// changes.
			super(context, c, true);
			mInflater = LayoutInflater.from(context);
			mCursor=c;
			// The alphabet starts with a space, so section 0 is the space and sections 1 to 26 are
			// A to Z.
			alphaIndexer=new AlphabetIndexer(c,c.getColumnIndex("country"),
			" ABCDEFGHIJKLMNOPQRSTUVWXYZ");  	
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {			
			// mCursor is the same cursor the adapter has already moved to this row, so its
			// position is the row index compared against headerpositions.
			int cursorpos=mCursor.getPosition();
			TextView textTitle = (TextView)view.findViewById(R.id.names);
			String name=mCursor.getString(mCursor.getColumnIndex("country"));
			if(myPrefs.getString("default_language_code", "en").toLowerCase().equalsIgnoreCase("en")){
				name = name.substring(0,1).toUpperCase()+name.substring(1);
				char firstchar = name.charAt(0); 
				firstchar= Character.toUpperCase(firstchar); 
				boolean isheader=false;
				for(int i=0;i<26;i++){
					// With Albania, Algeria, Belgium as rows 0 to 2, row 2 matches a stored start
					// and gets the header " B", while row 1 matches nothing.
					if(cursorpos==headerpositions[i]){
						isheader=true;
						break;
					}
				}
				if(isheader){
					TextView header = (TextView) view.findViewById(R.id.list_header);
					header.setVisibility(View.VISIBLE);
					String headertext=" "+firstchar;
					header.setText(headertext); 
				}else{
					TextView header = (TextView) view.findViewById(R.id.list_header);
					// Hidden explicitly because a recycled row may still carry a visible header
					// from an earlier row.
					header.setVisibility(View.GONE);
				}
			}
			textTitle.setText(name);  
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {		      
			return mInflater.inflate(R.layout.customphone_list, parent, false);
		}
		
		/**
		 * The three section methods hand the ListView's section lookups straight to the
		 * AlphabetIndexer built on the country column.
		 */
		public int getPositionForSection(int section) {
			return (alphaIndexer.getPositionForSection(section));  	  	
		}
		public int getSectionForPosition(int position) {
			return (alphaIndexer.getSectionForPosition(position));  	  	
		}
		public Object[] getSections() {
			return (alphaIndexer.getSections());  	  	
		}		
		
	}  //END ADAPTER CLASS

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database is opened only in onCreate, and the managed cursor is requeried on it when
		// the screen comes back from the background, so it is closed only here.
		myDbHelper.closeDB();		
	} 
  
}
