/*
 * Lists airlines, hotels or car rentals from the local database, chosen by the "from" extra ("ho",
 * "ca", anything else means airlines). The list has first-letter headers and fast-scroll sections,
 * and the tapped row's title, ICAO code and item code are returned as the activity result. The
 * database is copied in only while the "database_set" preference is absent, then opened. One
 * cursor is shared by the header scan, the adapter and the click handler. findheaders must run
 * before the adapter binds any row, because bindView reads headerpositions.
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
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.IOException;

public class MyTripsSelectAirlines extends ListActivity {

	private DataBaseHelper myDbHelper;
	/**
	 * Row indices where a new first letter begins; slots after the last header stay 0.
	 */
	private int[] headerpositions;
	private char lastHeaderChar;
	private SharedPreferences myPrefs;
	private Button back;
	private TextView heading;
	private Cursor cursor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectairline);
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		back = (Button)findViewById(R.id.back);
		heading = (TextView)findViewById(R.id.heading);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// database validation
		myDbHelper = new DataBaseHelper(this);

		// The preference is only read here; nothing in this class writes it.
		if (!myPrefs.contains("database_set")) {
			try {
				myDbHelper.createDataBase();

			} catch (final IOException ioe) {
				// A failed copy becomes an Error, so onCreate does not continue without a
				// database.
				throw new Error("Unable to create database");
			}
		}
		try {
			myDbHelper.openDataBase();
		} catch (final SQLException sqle) {
			throw sqle;
		}
		// Requires the "from" extra; calling equalsIgnoreCase on a null extra would throw.
		if(getIntent().getStringExtra("from").equalsIgnoreCase("ho")){
			cursor = myDbHelper
					.getTripsList("hotel");
			heading.setText(getString(R.string.add_hotels));
		}else if(getIntent().getStringExtra("from").equalsIgnoreCase("ca")){
			cursor = myDbHelper
					.getTripsList("car");
			heading.setText(getString(R.string.add_cars_rental));
		}else{
			cursor = myDbHelper
					.getTripsList("airline");
			heading.setText(getString(R.string.add_flight));
		}
			
		findheaders();
		setListAdapter(new AirlinelistAdapter(this, cursor));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
			// read the clicked row, not the one bound last
			cursor.moveToPosition(position);
			final String name = cursor.getString(cursor
					.getColumnIndex("s_title"));
			// Capitalizes only the first character, e.g. "aero air" becomes "Aero air". A title
			// that is an empty string would throw here.
			String name1 = name.substring(0, 1).toUpperCase() + name.substring(1);
			Intent returnIntent = new Intent();    
			returnIntent.putExtra("title", name1);
			returnIntent.putExtra("icao", cursor.getString(cursor
					.getColumnIndex("s_icao_code")));
			returnIntent.putExtra("code", cursor.getString(cursor
					.getColumnIndex("item_code")));
			setResult(RESULT_OK, returnIntent);   
			// Closes the database before finishing; onDestroy calls closeDB again.
			myDbHelper.closeDB();
			finish();
	}

	@Override
	protected void onDestroy() {
		cursor.close();
		myDbHelper.closeDB();
		super.onDestroy();
	}

	private class AirlinelistAdapter extends CursorAdapter implements
			SectionIndexer {

		private final LayoutInflater mInflater;
		private Cursor mCursor;
		AlphabetIndexer alphaIndexer;

		public AirlinelistAdapter(final Context context, Cursor c) {
			// The third argument sets auto-requery, so the adapter requeries when the cursor's
			// content changes.
			super(context, c, true);
			mInflater = LayoutInflater.from(context);
			mCursor = c;
			// The sections are a space followed by A to Z, matched against the first letter of
			// each "s_title".
			alphaIndexer = new AlphabetIndexer(c,
					c.getColumnIndex("s_title"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			boolean isheader = false;
			// mCursor is the same cursor the adapter has already moved to the row being bound, so
			// its position is that row's index.
			final int cursorpos = mCursor.getPosition();

			final TextView textTitle = (TextView) view.findViewById(R.id.names);
			String name = mCursor.getString(mCursor.getColumnIndex("s_title"));
			name = name.substring(0, 1).toUpperCase() + name.substring(1);
			char firstchar = name.charAt(0);
			firstchar = Character.toUpperCase(firstchar);

			// A linear scan over every slot. Unused zero slots can only match position 0, which is
			// already a header.
			for (int i = 0; i < headerpositions.length; i++) {
				if (cursorpos == headerpositions[i]) {
					isheader = true;
					break;
				}
			}
			// display header
			if (isheader) {
				final TextView header = (TextView) view
						.findViewById(R.id.list_header);
				header.setVisibility(View.VISIBLE);
				// The header has a leading space, e.g. a row starting with "b" shows " B".
				final String headertext = " " + firstchar;
				header.setText(headertext);
			} else {
				((TextView) view.findViewById(R.id.list_header))
						.setVisibility(View.GONE);
			}

			textTitle.setText(name);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			return mInflater.inflate(R.layout.customphone_list,
					parent, false);
		}

		public int getPositionForSection(int section) {
			return alphaIndexer.getPositionForSection(section);
		}

		public int getSectionForPosition(int position) {
			return alphaIndexer.getSectionForPosition(position);
		}

		public Object[] getSections() {
			return alphaIndexer.getSections();
		}

	}

	/**
	 * Walks every row once and records where the uppercased first letter changes. For example,
	 * titles "Alpha", "avia", "Beta" give headers at 0 and 2, because case is folded before
	 * comparing.
	 */
	public void findheaders() {
		final int cursorcount = cursor.getCount();
		// With no rows, headerpositions stays null; bindView is then never called, since the list
		// is empty.
		if (cursorcount > 0) {
			cursor.moveToFirst();
			// one slot per row, as every row may start a new first character
			headerpositions = new int[cursorcount];
			int j = 0;
			for (int i = 0; i < cursorcount; i++) {
				char firstchar = cursor.getString(
						cursor.getColumnIndex("s_title")).charAt(0);
				firstchar = Character.toUpperCase(firstchar);
				if (firstchar != lastHeaderChar) {
					lastHeaderChar = firstchar;
					headerpositions[j] = i;
					j++;
				}
				// Leaves the cursor past the last row; onListItemClick repositions it before
				// reading.
				cursor.moveToNext();
			}
		}
	}

}
