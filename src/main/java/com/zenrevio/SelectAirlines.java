/*
 * Shows the reward programs for the type named in the starting intent as a list grouped by first
 * letter, and returns the one the user taps to the caller. onCreate opens the database, queries
 * the list, and runs findheaders to record where each upper-cased first letter begins. It then
 * attaches AirlinelistAdapter, which shows a letter header on those rows and supplies fast-scroll
 * sections. A tap sends back the chosen name, code and third-field values with RESULT_OK;
 * onDestroy closes the cursor and database.
 */
package com.zenrevio;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.IOException;

public class SelectAirlines extends ListActivity {

	Cursor airlinecursor;
	String type;
	private DataBaseHelper myDbHelper;
	private char lastHeaderChar;
	private int headerpositions[];
	private SharedPreferences myPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = this.getSharedPreferences("preference", MODE_PRIVATE);
		setContentView(R.layout.selectairline);
		Bundle extras = getIntent().getExtras();
		// The starting intent must carry extras with a type string, which selects the programs
		// that getlist_rewards returns.
		type = extras.getString("type");
		TextView heading = (TextView) findViewById(R.id.heading);
		heading.setText(getString(R.string.rewards));

		// Open DB
		myDbHelper = new DataBaseHelper(this);
		// The database is created only while the database_set preference is absent; a creation
		// failure becomes an Error and an open failure is rethrown.
		if (!myPrefs.contains("database_set")) {
			try {
				myDbHelper.createDataBase();
			} catch (IOException ioe) {
				throw new Error("Unable to create database");
			}
		}
		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		airlinecursor = myDbHelper.getlist_rewards(type);
		findheaders();
		// startManagingCursor ties the cursor to this activity's lifecycle, so the activity
		// deactivates and requeries it as it stops and restarts.
		startManagingCursor(airlinecursor);
		setListAdapter(new AirlinelistAdapter(this, airlinecursor));

	}

	private class AirlinelistAdapter extends CursorAdapter implements
			SectionIndexer {

		/** The layout inflater used to create new views. */
		private final LayoutInflater mInflater;
		AlphabetIndexer alphaIndexer;
		private Cursor mCursor;

		/**
		 * Constructor.
		 * 
		 * @param ctx
		 *            The context where the ListView associated with this
		 *            adapter is running
		 * @param cur
		 *            The database cursor.
		 */
		public AirlinelistAdapter(Context ctx, Cursor cur) {
			super(ctx, cur, true);
			mInflater = LayoutInflater.from(ctx);
			mCursor = cur;
			alphaIndexer = new AlphabetIndexer(cur,
					cur.getColumnIndex("s_title"),
					" ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}

		/**
		 * @see android.widget.CursorAdapter#bindView(android.view.View,
		 *      android.content.Context, android.database.Cursor)
		 */
		public void bindView(View view, Context context, Cursor cursor) {
			// The adapter places this shared cursor on the row being bound before calling here, so
			// its position is the row index.
			int cursorpos = mCursor.getPosition();
			TextView textTitle = (TextView) view.findViewById(R.id.names);
			String name = mCursor.getString(mCursor.getColumnIndex("s_title"));
			name = name.substring(0, 1).toUpperCase() + name.substring(1);
			char firstchar = name.charAt(0);
			// Upper-casing keeps the header letter in line with findheaders, which also compares
			// upper-cased characters.
			firstchar = Character.toUpperCase(firstchar);
			boolean isheader = false;
			// Unfilled headerpositions slots hold 0, so row 0 always shows a header.
			for (int i = 0; i < 26; i++) {
				if (cursorpos == headerpositions[i]) {
					isheader = true;
					break;
				}
			}

			if (isheader) {
				TextView header = (TextView) view.findViewById(R.id.list_header);
				header.setVisibility(View.VISIBLE);
				String headertext = " " + firstchar;
				header.setText(headertext);
			} else {
				TextView header = (TextView) view.findViewById(R.id.list_header);
				header.setVisibility(View.GONE);
			}
			textTitle.setText(name);
		}

		/**
		 * @see android.widget.CursorAdapter#newView(android.content.Context,
		 *      android.database.Cursor, android.view.ViewGroup)
		 */
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.customphone_list,
					parent, false);
		}

		@Override
		public int getPositionForSection(int section) {
			return alphaIndexer.getPositionForSection(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			return alphaIndexer.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections() {
			return alphaIndexer.getSections();
		}

	}

	// Records the rows where the upper-cased first letter of the title changes
	private void findheaders() {
		int cursorcount = airlinecursor.getCount();
		if (cursorcount > 0) {
			airlinecursor.moveToFirst();
			headerpositions = new int[26];
			int j = 0;
			for (int i = 0; i < cursorcount; i++) {

				char firstchar = airlinecursor.getString(
						airlinecursor.getColumnIndex("s_title")).charAt(0);
				firstchar = Character.toUpperCase(firstchar);
				// Titles aer, Air and Bmi give A, A and B, so headers land at rows 0 and 2.
				if (firstchar != lastHeaderChar) {
					lastHeaderChar = firstchar;
					headerpositions[j] = i;
					j++;
				}
				airlinecursor.moveToNext();
			}
		}
	}

	/**
	 * Returns the tapped program with its name's first letter upper-cased. The database is closed
	 * before finishing, and the cursor is left for onDestroy.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// the adapter moves the cursor while binding rows, so point it at the clicked row
		airlinecursor.moveToPosition(position);
		String name = airlinecursor.getString(airlinecursor
				.getColumnIndex("s_title"));
		name = name.substring(0, 1).toUpperCase() + name.substring(1);
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra("airline_name", name);
		returnIntent.putExtra("airline_code", airlinecursor.getString(airlinecursor
				.getColumnIndex("s_code")));
		returnIntent.putExtra("reward_field3", airlinecursor.getString(airlinecursor
				.getColumnIndex("reward_field3")));
		returnIntent.putExtra("reward_field3_label", airlinecursor.getString(airlinecursor
				.getColumnIndex("reward_field3_label")));
		setResult(RESULT_OK,returnIntent);
		
		myDbHelper.closeDB();
		finish();

	}

	
	/**
	 * Closes the cursor and the database; the database may already have been closed by
	 * onListItemClick.
	 */
	@Override
	protected void onDestroy() {
		airlinecursor.close();
		myDbHelper.closeDB();
		super.onDestroy();
	}

	
}
