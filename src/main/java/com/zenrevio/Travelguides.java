/*
 * Lists the US travel-guide rows from the local database and opens the tapped guide's url in
 * Webview, with a back button labelled "Tools". The database is created only when the
 * "database_set" preference is absent, and then opened. The cursor is kept for the activity's
 * whole life because clicks read from it, and it is closed together with the database in
 * onDestroy. The back key is handled against ToolsGroup's flipper, so this screen must run inside
 * that group after its onCreate has set ToolsGroup.toolsgroup.
 */
package com.zenrevio;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.garvero.airport.R;

import java.io.IOException;

/**
 * Travel guide sites (the "guide" rows of more_travel_us, as ToolsList reads the "tool" rows).
 * A tap opens the guide in Webview.
 */
public class Travelguides extends ListActivity {

	private DataBaseHelper myDbHelper;
	private Cursor guidescur;
	private SharedPreferences myPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travelguides);

		myPrefs = getSharedPreferences("preference", Context.MODE_PRIVATE);
		myDbHelper = new DataBaseHelper(this);
		// When the "database_set" key is missing, createDataBase runs first; an IOException there
		// becomes an Error that ends the app.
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
		// ToolsGroup is opened only for country_of_res "US".
		guidescur = myDbHelper.getCheckin("us", "guide");
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, guidescur,
				new String[] { "title" }, new int[] { android.R.id.text1 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The list position is the cursor row, because the adapter is bound to this same cursor.
		guidescur.moveToPosition(position);
		Intent intent = new Intent(this, Webview.class);
		intent.putExtra("title", "Tools");
		intent.putExtra("url", guidescur.getString(guidescur.getColumnIndex("url")));
		startActivity(intent);
	}

	// The back key returns the toolsflipper to its first child.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// With more than one child, every view above child 0 is removed and true consumes the
			// key. At child 0 the key falls through to the default handling.
			if (ToolsGroup.toolsgroup.toolsflipper.getChildCount() > 1) {
				ToolsGroup.toolsgroup.toolsflipper.removeViews(1,
						ToolsGroup.toolsgroup.toolsflipper.getChildCount() - 1);
				ToolsGroup.toolsgroup.toolsflipper.setDisplayedChild(0);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed only here, not earlier, because onListItemClick reads it for as
		// long as the activity lives.
		guidescur.close();
		myDbHelper.closeDB();
	}
}
