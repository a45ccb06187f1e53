/*
 * Shows each airline's pet policy. onCreate sets up the flights/hotels switch with flights shown
 * as selected, fills the three column headers, opens the database and binds the getpets cursor to
 * a CursorAdapter that fills one table row per airline. The screen moves within ToolsGroup's
 * flipper: the hotels button shows child 2, and back removes every child after the first and
 * returns to it. onDestroy closes the cursor and the database.
 */
package com.zenrevio;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.IOException;

/**
 * Each airline's pet policy: in cabin and as checked baggage. Flipper child 1 in ToolsGroup; its
 * "hotels" button shows PetsHotels at child 2, whose "flights" button comes back here.
 */
public class Pets extends ListActivity {

	private DataBaseHelper myDbHelper;
	/**
	 * This cursor backs the adapter for the whole life of the screen and is closed in onDestroy.
	 */
	private Cursor petscur;
	private SharedPreferences myPrefs;
	private Button flights, hotels;
	private TextView reviewtitle, header1, header2, header3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets);

		myPrefs = getSharedPreferences("preference", Context.MODE_PRIVATE);
		flights = (Button) findViewById(R.id.flights);
		hotels = (Button) findViewById(R.id.hotels);
		hotels.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the displayed child changes; this view stays in the flipper.
				ToolsGroup.toolsgroup.toolsflipper.setDisplayedChild(2);
			}
		});

		// Flights is drawn as the selected tab: a white button with black text, while hotels is
		// transparent with white text.
		flights.setBackgroundResource(R.drawable.white_button_left);
		hotels.setBackgroundResource(android.R.color.transparent);
		flights.setTextColor(getResources().getColor(android.R.color.black));
		hotels.setTextColor(getResources().getColor(android.R.color.white));

		reviewtitle = (TextView) findViewById(R.id.reviewtitle);
		reviewtitle.setText("Pets");
		header1 = (TextView) findViewById(R.id.header1);
		header1.setText("Airline");
		header2 = (TextView) findViewById(R.id.header2);
		header2.setText("In Cabin");
		header3 = (TextView) findViewById(R.id.header3);
		header3.setText("Checked");

		myDbHelper = new DataBaseHelper(Pets.this);
		// The database is only created when the "database_set" flag is missing.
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
		petscur = myDbHelper.getpets();
		petscur.moveToFirst();
		// One row per airline, filled by PetslistAdapter.
		setListAdapter(new PetslistAdapter(Pets.this, petscur));
	}

	// The back key returns the toolsflipper to its first child.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// With only the first child left there is nothing to go back to, and the key goes to
			// the default handling.
			if (ToolsGroup.toolsgroup.toolsflipper.getChildCount() > 1) {
				// This removes every child from index 1 on; with 3 children, removeViews(1, 2)
				// leaves only child 0.
				ToolsGroup.toolsgroup.toolsflipper.removeViews(1,
						ToolsGroup.toolsgroup.toolsflipper.getChildCount() - 1);
				ToolsGroup.toolsgroup.toolsflipper.setDisplayedChild(0);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// Adapter showing airline, in-cabin and checked policy per row.
	private class PetslistAdapter extends CursorAdapter {
		private final LayoutInflater mInflater;

		public PetslistAdapter(Context context, Cursor cursor) {
			// The adapter walks the given cursor itself; bindView reads the name, cabin and
			// checked columns of the current row.
			super(context, cursor);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((TextView) view.findViewById(R.id.value1)).setText(cursor.getString(cursor.getColumnIndex("name")));
			((TextView) view.findViewById(R.id.value2)).setText(cursor.getString(cursor.getColumnIndex("cabin")));
			((TextView) view.findViewById(R.id.value3)).setText(cursor.getString(cursor.getColumnIndex("checked")));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Each row is a tablerow_list, and bindView fills its three value views.
			return mInflater.inflate(R.layout.tablerow_list, parent, false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed before the database it reads from.
		petscur.close();
		myDbHelper.closeDB();
	}
}
