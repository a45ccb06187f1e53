/*
 * Shows a packing list from the local database as main categories that expand to reveal their
 * items, with a checkbox per row. onResume creates the database when the "database_set" preference
 * is absent, opens it and starts AsyncLoadSubCursorData, which queries getPackingList with the
 * titles of the open categories. Its onPostExecute closes the previous cursor and installs a new
 * adapter. Clicking a main category toggles its title in openedMaincats and reloads. Checked row
 * ids live only in checkeditems; onPause cancels the load and closes the database and the cursor.
 */
package com.zenrevio;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.IOException;
import java.util.ArrayList;

public class PackingList extends ListActivity {

	private SharedPreferences myPrefs;
	private Button back;
	private DataBaseHelper myDbHelper;
	private String title;
	/**
	 * The _id values of checked rows; this list is not tied to any adapter, so checks survive
	 * reloads and pause/resume.
	 */
	private ArrayList<Integer> checkeditems = new ArrayList<Integer>();
	private PackingListCursorAdapter adapter;
	private AsyncTask<String[], Void, Cursor> load;
	/**
	 * The clicked main category's position, kept 5 pixels below the top once its reload arrives;
	 * -1 when the load is not a click's.
	 */
	private int selection = -1;

	/**
	 * Titles of expanded main categories, compared ignoring case; the query receives this list to
	 * decide which items to include.
	 */
	private ArrayList<String> openedMaincats = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.packing_list);
		myPrefs = this.getSharedPreferences("preference", MODE_PRIVATE);

	}

	@Override
	protected void onPause() {

		// a load still running would read the closed database
		load.cancel(false);
		myDbHelper.closeDB();
		if (adapter != null)
			adapter.getCursor().close();
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

		myDbHelper = new DataBaseHelper(this);

		if (!myPrefs.contains("database_set")) {
			try {

				myDbHelper.createDataBase();

			} catch (IOException ioe) {
				// The IOException is turned into an Error, so a failed copy ends the activity
				// instead of continuing without a database.
				throw new Error("Unable to create database");
			}
		}

		try {

			myDbHelper.openDataBase();

		} catch (SQLException sqle) {

			throw sqle;

		}

		// Started only after openDataBase, since the query runs against the open database.
		load = new AsyncLoadSubCursorData().execute();

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		System.out.println(" onlist item click ");

		boolean removed = false;

		adapter.getCursor().moveToPosition(position);

		// Clicking a main category toggles whether its items are shown
		if (adapter
				.getCursor()
				.getString(adapter.getCursor().getColumnIndex("maincat"))
				.equalsIgnoreCase("y")) {

			title = adapter.getCursor().getString(
					adapter.getCursor().getColumnIndex("title"));

			int d = 0;
			// Toggle: a title already present is removed (collapse); otherwise it is added after
			// the loop (expand), so a second click on "Clothes" undoes the first.
			for (d = 0; d < openedMaincats.size(); d++) {

				if (openedMaincats.get(d).equalsIgnoreCase(title)) {

					openedMaincats.remove(d);
					removed = true;
					break;
				}

			}

			if (!removed) {

				openedMaincats.add(title);

			}

			load = new AsyncLoadSubCursorData().execute();

			// Set after execute, yet onPostExecute runs later on this same UI thread, so it still
			// sees this position.
			selection = position;

		}

	}

	private class AsyncLoadSubCursorData extends
			AsyncTask<String[], Void, Cursor> {

		@Override
		protected Cursor doInBackground(String[]... params) {
			return myDbHelper.getPackingList(openedMaincats);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			System.out.println(" rest " + result.getCount());
			// The old adapter's cursor is closed before it is replaced, so only the newest cursor
			// stays open.
			if (adapter != null)
				adapter.getCursor().close();
			adapter = new PackingListCursorAdapter(PackingList.this, result);
			adapter.changeCursor(result);
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Keeps the clicked category 5 pixels from the top, then clears the value so loads
			// from onResume do not scroll.
			if (selection >= 0)
				getListView().setSelectionFromTop(selection, 5);
			selection = -1;

		}
	}

	private class PackingListCursorAdapter extends CursorAdapter implements
			ListAdapter {

		public PackingListCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(final View view, Context context, Cursor cursor) {

			TextView textTitle = (TextView) view.findViewById(R.id.title);
			TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
			ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
			LinearLayout maincat = (LinearLayout) view
					.findViewById(R.id.maincat);
			LinearLayout subcat = (LinearLayout) view.findViewById(R.id.subcat);
			CheckBox check = (CheckBox) view.findViewById(R.id.check);

			textTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
			subtitle.setText(cursor.getString(cursor
					.getColumnIndex("subtitle")));

			// The row's _id is stored as the tag; the checkbox listener reads it to add or remove
			// that id.
			view.setTag((Integer) cursor.getInt(cursor.getColumnIndex("_id")));

			boolean arrow_down = false;

			// Rows with maincat "y" show the header layout with an arrow pointing down when open;
			// all other rows show the item layout.
			if (cursor.getString(cursor.getColumnIndex("maincat")).equalsIgnoreCase("y")) {
				int d;
				for (d = 0; d < openedMaincats.size(); d++) {
					if (openedMaincats.get(d).equalsIgnoreCase(
							cursor.getString(cursor.getColumnIndex("title")))) {
						arrow_down = true;
						break;
					}
				}

				if (arrow_down) {

					arrow.setBackgroundResource(R.drawable.arrow_down_new);
				} else {
					arrow.setBackgroundResource(R.drawable.arrow_right);
				}
				
				maincat.setVisibility(View.VISIBLE);
				subcat.setVisibility(View.GONE);
			
			}else{
				maincat.setVisibility(View.GONE);
				subcat.setVisibility(View.VISIBLE);
				
			}
			
			

			boolean checked = false;
			int d;
			for (d = 0; d < checkeditems.size(); d++) {

				// Views are recycled, so each bind sets the checkbox from checkeditems rather than
				// keeping the previous row's state.
				if (checkeditems.get(d) == cursor.getInt(cursor
						.getColumnIndex("_id"))) {
					System.out.println("cc " + view.getTag());

					checked = true;
					break;
				}
			}

			System.out.println("cc 2 " + view.getTag() + " chked " + checked);
			check.setChecked(checked);
			check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// isChecked already holds the new state; unchecking removes the row's id,
					// checking appends it.
					if (!((Checkable) v).isChecked()) {

						boolean exist = false;
						int i;
						for (i = 0; i < checkeditems.size(); i++) {
							if (checkeditems.get(i).equals(view.getTag())) {

								exist = true;
								break;
							}
						}

						if (exist) {

							// i is an int, so this removes by index, the slot the loop matched.
							checkeditems.remove(i);
						}

						return;
					}

					System.out.println(" Adding " + view.getTag());
					checkeditems.add((Integer) view.getTag());

				}

			});

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(
					R.layout.list_element_packinlist, parent, false);
		}

	}

}
