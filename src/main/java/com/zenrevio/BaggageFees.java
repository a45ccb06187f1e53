/*
 * Shows a list of airlines with their first and second bag fees, read from the app database.
 * onCreate sets the header labels and copies the database in only while the preference file lacks
 * database_set. It then opens the database and binds the fee cursor to BaggagelistAdapter;
 * onDestroy closes both the cursor and the connection. The back key collapses the shared
 * ToolsGroup flipper.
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
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.IOException;

public class BaggageFees extends ListActivity {

	private DataBaseHelper myDbHelper;
	private Cursor baggagecur;
	private TextView reviewtitle, header1, header2, header3;
	private SharedPreferences myPrefs;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.baggage);

		myPrefs = this.getSharedPreferences("preference",
				Context.MODE_PRIVATE);

		// top label

		reviewtitle  = (TextView) findViewById(R.id.reviewtitle);
		reviewtitle.setText("Baggage Fees");

		header1  = (TextView) findViewById(R.id.header1);
		header1.setText("Airline");

		header2  = (TextView) findViewById(R.id.header2);
		header2.setText("First Bag");

		header3  = (TextView) findViewById(R.id.header3);
		header3.setText("Second Bag");

		myDbHelper = new DataBaseHelper(this);
		// On a first start createDataBase must run before openDataBase; a failed copy becomes an
		// Error, which is not caught here and ends the app.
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

		baggagecur = myDbHelper.getbaggagefees();
		baggagecur.moveToFirst();

		setListAdapter(new BaggagelistAdapter(BaggageFees.this, baggagecur));

	}

	// The back key returns the toolsflipper to its first child when more than
	// one child is shown.

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (ToolsGroup.toolsgroup.toolsflipper.getChildCount() > 1) {
				// Example: with three children, views 1 and 2 are removed and child 0 is shown;
				// returning true keeps the key from reaching the default handler.
				ToolsGroup.toolsgroup.toolsflipper.removeViews(1,
						ToolsGroup.toolsgroup.toolsflipper.getChildCount() - 1);
				ToolsGroup.toolsgroup.toolsflipper.setDisplayedChild(0);
				return true;
			}

		}
		// With one child, or for any other key, the default handling runs.
		return super.onKeyDown(keyCode, event);
	}

	// Adapter showing airline, first bag and second bag fees per row.

	private class BaggagelistAdapter extends CursorAdapter {
		private final LayoutInflater mInflater;
		private Cursor mCursor;

		public BaggagelistAdapter(Context context, Cursor cursor) {
			super(BaggageFees.this, cursor);
			mInflater = LayoutInflater.from(context);
			mCursor = cursor;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			TextView value1;

			value1 = (TextView) view.findViewById(R.id.value1);

			// mCursor is the same cursor passed to super, which CursorAdapter moves to the row
			// being drawn before calling bindView, so these reads match that row.
			String name = mCursor.getString(mCursor.getColumnIndex("airline"));
			value1.setText(name);

			TextView value2;

			value2 = (TextView) view.findViewById(R.id.value2);

			String firstbag = mCursor.getString(mCursor
					.getColumnIndex("firstbag"));
			value2.setText(firstbag);

			TextView value3;

			value3 = (TextView) view.findViewById(R.id.value3);

			String secondbag = mCursor.getString(mCursor
					.getColumnIndex("secondbag"));
			value3.setText(secondbag);

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// attachToRoot is false because the ListView adds the returned row itself.
			return mInflater
					.inflate(R.layout.tablerow_list, parent, false);
		}

	}

	// Releases the cursor and the database connection.
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The cursor is closed before the connection it reads from.
		baggagecur.close();
		myDbHelper.closeDB();

	}
}
