/*
 * Lists travel sites in a plain list. onCreate makes sure the database exists, opens it, and
 * queries the rows for the country and the type code. The cursor stays open behind the adapter
 * while the screen lives, and a tapped row is read back from it to open its url. onDestroy closes
 * the cursor and then the database.
 */
package com.zenrevio;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.IOException;

/**
 * The travel sites of one kind (extra "typecode" fl/ho/ca, headed by extra "type") for the country
 * of residence, from more_travel_&lt;country&gt;; a row opens the site in Webview.
 */
public class MoreTravel extends ListActivity {
	private DataBaseHelper myDbHelper;
	/**
	 * This cursor is kept open for the adapter and for onListItemClick, and it is closed in
	 * onDestroy.
	 */
	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_travel);
		SharedPreferences myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		((TextView) findViewById(R.id.header)).setText(getIntent().getStringExtra("type"));
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		myDbHelper = new DataBaseHelper(this);
		// The database is only created when the "database_set" flag is missing; otherwise it is
		// opened as is.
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
		// as ToolsList: the rest of the world ("wo") reads the uk list
		String country = myPrefs.getString("country_of_res", "wo").toLowerCase();
		if (country.equals("wo"))
			country = "uk";
		// The same query FlightsActivity.site uses. Here every row is shown, with its "title"
		// column bound to the names view.
		cursor = myDbHelper.getCheckin(country, getIntent().getStringExtra("typecode"));
		setListAdapter(new SimpleCursorAdapter(this, R.layout.customphone_list, cursor, new String[] { "title" },
				new int[] { R.id.names }, 0));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list position matches the cursor row, so the url is read from the tapped row.
		cursor.moveToPosition(position);
		Intent i = new Intent().setClass(this, Webview.class);
		i.putExtra("title", getString(R.string.back));
		i.putExtra("url", cursor.getString(cursor.getColumnIndex("url")));
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		// The cursor is closed before the database it reads from.
		cursor.close();
		myDbHelper.closeDB();
		super.onDestroy();
	}
}
