/*
 * Shows the recent car searches in a list dialog and copies the chosen one back into the car form.
 * showdialog opens the database, loads the recent-car cursor and then either builds the list
 * through callcursoradapter or shows the empty message. callcursoradapter attaches the adapter,
 * the pick handler and the delete menu. onMenuItemSelected deletes a row, requeries the same
 * cursor and calls callcursoradapter again. The cursor, the database helper and the empty and
 * footer views are fields shared by all three methods, so showdialog must run before the others.
 */
package com.zenrevio;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrevio.utils.Utils;
import com.garvero.airport.R;

import java.io.IOException;

/**
 * Lists recent car searches from the local database. Picking one fills the CarsActivity fields and
 * the TravelGroup pickup and drop-off time spinners, then closes the dialog.
 */
public class CarRecentSearchDialog extends Dialog {
	/**
	 * Shared by the adapter and both handlers; each handler moves it to the touched row before
	 * reading columns, so its position only means something right after that move.
	 */
	public Cursor contactsCursor;
	public ListView listview;
	public TabviewApplication application;
	public TextView emptytext;
	/**
	 * Opened in showdialog and reused by onMenuItemSelected for deletions.
	 */
	public DataBaseHelper myDbHelper;
	public TextView footer_auto;

	public CarRecentSearchDialog(Context context) {
		super(context);
	}

	public void showdialog(final String travel, String txttitle, TabviewApplication application) {
		// Must come before setContentView, because the platform rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.application = application;
		setContentView(R.layout.recent_list);
		TextView customdialogtitle = (TextView) findViewById(R.id.customdialogtitle);
		customdialogtitle.setText(txttitle);
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Closes through the static TravelGroup.carlistDialog rather than this, so that
				// field must refer to this dialog for Cancel to work.
				TravelGroup.carlistDialog.dismiss();
			}
		});

		listview = (ListView) findViewById(R.id.recentlist);
		footer_auto = (TextView) findViewById(R.id.footer_auto);
		myDbHelper = new DataBaseHelper(TravelGroup.group);
		try {
			// createDataBase always runs before openDataBase; an IOException from it becomes an
			// Error, which ends the setup instead of showing an empty list.
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		myDbHelper.openDataBase();
		contactsCursor = myDbHelper.getCarrecentsearch();
		// Letting the group activity manage the cursor ties its deactivation and requery to that
		// activity's lifecycle.
		TravelGroup.group.startManagingCursor(contactsCursor);
		emptytext = (TextView) findViewById(R.id.emptysearch);

		// With rows, the list is built and the footer shown; with none, no adapter is set and only
		// the "no recent searches" text appears.
		if (contactsCursor.getCount() > 0) {
			callcursoradapter();
			footer_auto.setVisibility(View.VISIBLE);
		} else {
			footer_auto.setVisibility(View.GONE);
			emptytext.setVisibility(View.VISIBLE);
			emptytext.setText(TravelGroup.group.getString(R.string.no_recent_searches));
		}
	}

	/**
	 * Also called after a deletion to rebuild the adapter on the requeried cursor.
	 */
	public void callcursoradapter() {
		emptytext.setVisibility(View.GONE);
		// Rewinds a cursor that a click or deletion may have left on another row before the new
		// adapter takes it.
		contactsCursor.moveToFirst();
		listview.setAdapter(new MyRecentSearchAdapter(TravelGroup.group, contactsCursor));
		listview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int i, long l) {
				// The list position equals the cursor row because the adapter shows every row in
				// cursor order, so i selects the matching search.
				contactsCursor.moveToPosition(i);
				// The label goes to the visible field, while the code, city, state, country and
				// ids go to the static fields that CarsActivity.search checks and searchintent
				// sends.
				CarsActivity.cars_city.setText(contactsCursor.getString(contactsCursor.getColumnIndex("pickupcity_label")));
				CarsActivity.carcitycode = contactsCursor.getString(contactsCursor.getColumnIndex("pickupcity_code"));
				CarsActivity.carcity = contactsCursor.getString(contactsCursor.getColumnIndex("pickup_city"));
				CarsActivity.carstate = contactsCursor.getString(contactsCursor.getColumnIndex("pickupcity_state"));
				CarsActivity.carcountry = contactsCursor.getString(contactsCursor.getColumnIndex("pickupcity_country"));
				CarsActivity.carstateid = contactsCursor.getString(contactsCursor.getColumnIndex("pickupcity_stateid"));
				CarsActivity.carcountryid = contactsCursor.getString(contactsCursor.getColumnIndex("pickupcity_countryid"));
				// stored "d-M-yyyy"; a past date shows as today
				CarsActivity.cars_pickupdate.setText(FlightsActivity.restoredate(contactsCursor.getString(contactsCursor
						.getColumnIndex("pickup_date"))));
				CarsActivity.cars_dropoffdate.setText(FlightsActivity.restoredate(contactsCursor.getString(contactsCursor
						.getColumnIndex("dropoff_date"))));
				// the times are stored as spinner positions
				TravelGroup.spinner_pickuptime.setSelection(contactsCursor.getInt(contactsCursor.getColumnIndex("pickuptime")));
				TravelGroup.spinner_dropofftime.setSelection(contactsCursor.getInt(contactsCursor.getColumnIndex("dropofftime")));
				// Only the exact string "y" turns the toggle on; "n", null or anything else leaves
				// it off, and CarsActivity's change listener shows or hides the drop-off field
				// when the state changes.
				CarsActivity.differentdropoff_toggle.setChecked("y".equals(contactsCursor.getString(contactsCursor
						.getColumnIndex("different_dropoff"))));
				// The drop-off values are copied even when the toggle ends up off; in that case
				// CarsActivity.search stored the pickup values in them, so they match the pickup
				// city.
				CarsActivity.cars_dropofflocation.setText(contactsCursor.getString(contactsCursor.getColumnIndex("dropoffcity_label")));
				CarsActivity.cardropoffcode = contactsCursor.getString(contactsCursor.getColumnIndex("dropoffcity_code"));
				CarsActivity.cardropoffcity = contactsCursor.getString(contactsCursor.getColumnIndex("dropoffcity"));
				TravelGroup.carlistDialog.dismiss();
			}
		});
		listview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Uses CONTEXT_CLICK_ME as the item id, which onMenuItemSelected matches to delete
				// the long-pressed row.
				menu.add(0, CONTEXT_CLICK_ME, 0, R.string.delete_this_item_from_list);
			}
		});
	}

	/**
	 * Id of the only context menu entry; any other item id skips the switch and goes straight to
	 * the superclass.
	 */
	protected static final int CONTEXT_CLICK_ME = 1;

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case CONTEXT_CLICK_ME:
			// The menu info's position is the long-pressed row's list position, which again equals
			// the cursor row.
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			try {
				contactsCursor.moveToPosition(menuInfo.position);
				// The row's _id is read before requery replaces the cursor contents.
				myDbHelper.removerecentsearchcar(contactsCursor.getInt(contactsCursor.getColumnIndex("_id")));
				// requery reloads the remaining rows; callcursoradapter then rewinds the cursor
				// and sets a fresh adapter.
				contactsCursor.requery();
				callcursoradapter();
				// callcursoradapter hides the empty text, so when the last row is gone it is shown
				// again here and the footer is hidden.
				if (contactsCursor.getCount() == 0) {
					footer_auto.setVisibility(View.GONE);
					emptytext.setVisibility(View.VISIBLE);
					emptytext.setText(TravelGroup.group.getString(R.string.no_recent_searches));
				}
			} catch (Exception e) {
			}
			break;
		}
		// Every selection, the handled delete included, still reaches the superclass, and its
		// result is returned.
		return super.onMenuItemSelected(featureId, item);
	}

	private class MyRecentSearchAdapter extends CursorAdapter {
		private final LayoutInflater mInflater;

		public MyRecentSearchAdapter(Context context, Cursor cursor) {
			// The true flag makes the adapter requery the cursor itself when the underlying data
			// changes.
			super(context, cursor, true);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView city = (TextView) view.findViewById(R.id.car_recent);
			// Each row shows the pickup label over the pickup and drop-off dates, each passed
			// through Utils.formatfromdate and joined by " - ".
			city.setText(cursor.getString(cursor.getColumnIndex("pickupcity_label")));
			TextView dates = (TextView) view.findViewById(R.id.car_recent_dates);
			dates.setText(Utils.formatfromdate(cursor.getString(cursor.getColumnIndex("pickup_date"))) + " - "
					+ Utils.formatfromdate(cursor.getString(cursor.getColumnIndex("dropoff_date"))));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated without attaching to parent, because the list adds the row itself; bindView
			// then fills it.
			return mInflater.inflate(R.layout.customcarrecent_list, parent, false);
		}
	}
}
