/*
 * Shows recent flight searches in a list dialog and copies the chosen one into the flight form.
 * showdialog opens the database, loads the flight cursor and then lets callcursoradapter build the
 * list or shows the empty message. callcursoradapter sets the adapter, the pick handler and the
 * delete menu. onMenuItemSelected deletes a row by _id, requeries and rebuilds the list. The
 * cursor, the helper and the text views are shared fields, so showdialog must run first.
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
 * Lists recent flight searches from the local database. Picking one fills the FlightsActivity
 * fields and the TravelGroup travellers spinner, then closes the dialog.
 */
public class CustomListDialog extends Dialog {
	/**
	 * Shared by the adapter, the pick handler and the delete handler; each handler moves it to the
	 * touched row before reading.
	 */
	public Cursor contactsCursor;
	public ListView listview;
	public TabviewApplication application;
	public TextView emptytext;
	public DataBaseHelper myDbHelper;
	public TextView footer_auto;

	public CustomListDialog(Context context) {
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
				// Closes through the static TravelGroup.customlistDialog, so that field must refer
				// to this dialog for Cancel to work.
				TravelGroup.customlistDialog.dismiss();
			}
		});

		listview = (ListView) findViewById(R.id.recentlist);
		footer_auto = (TextView) findViewById(R.id.footer_auto);
		myDbHelper = new DataBaseHelper(TravelGroup.group);
		try {
			// An IOException from createDataBase becomes an Error, which ends the setup instead of
			// showing an empty list.
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		myDbHelper.openDataBase();
		contactsCursor = myDbHelper.geFlightrecentsearch();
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
				// order.
				contactsCursor.moveToPosition(i);
				// The country and city codes go to FlightsActivity's static fields, and the labels
				// go to the visible from and to views.
				FlightsActivity.flightfromcode = contactsCursor.getString(contactsCursor.getColumnIndex("from_countrycode"));
				FlightsActivity.flighttocode = contactsCursor.getString(contactsCursor.getColumnIndex("to_countrycode"));
				FlightsActivity.flightfromcitycode = contactsCursor.getString(contactsCursor.getColumnIndex("from_citycode"));
				FlightsActivity.flighttocitycode = contactsCursor.getString(contactsCursor.getColumnIndex("to_citycode"));
				FlightsActivity.textViewfrom.setText(contactsCursor.getString(contactsCursor.getColumnIndex("from_label")));
				FlightsActivity.textViewto.setText(contactsCursor.getString(contactsCursor.getColumnIndex("to_label")));
				// stored "d-M-yyyy"; a past date shows as today
				FlightsActivity.mDateDisplay.setText(FlightsActivity.restoredate(contactsCursor.getString(contactsCursor
						.getColumnIndex("dep_date"))));
				FlightsActivity.mDateDisplayreturn.setText(FlightsActivity.restoredate(contactsCursor.getString(contactsCursor
						.getColumnIndex("ret_date"))));
				// Non-stop turns on only for the string "true" and round trip only for
				// "roundtrip"; any other stored value, null included, turns them off.
				FlightsActivity.nonstoptoggle.setChecked("true".equals(contactsCursor.getString(contactsCursor
						.getColumnIndex("non_stop"))));
				FlightsActivity.roundtriptoggle.setChecked("roundtrip".equals(contactsCursor.getString(contactsCursor
						.getColumnIndex("triptype"))));
				// travellers are stored 1-based, the spinner is 0-based
				TravelGroup.spinner.setSelection(contactsCursor.getInt(contactsCursor.getColumnIndex("travelers")) - 1);
				TravelGroup.customlistDialog.dismiss();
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
	 * Id of the only context menu entry; any other item id goes straight to the superclass.
	 */
	protected static final int CONTEXT_CLICK_ME = 1;

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case CONTEXT_CLICK_ME:
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			try {
				contactsCursor.moveToPosition(menuInfo.position);
				// The row's _id is read before requery replaces the cursor contents.
				myDbHelper.removerecentsearch(contactsCursor.getInt(contactsCursor.getColumnIndex("_id")));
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
			TextView route = (TextView) view.findViewById(R.id.flight_recent);
			// The route line joins the two stored code columns with " - ".
			route.setText(cursor.getString(cursor.getColumnIndex("from_countrycode")) + " - "
					+ cursor.getString(cursor.getColumnIndex("to_countrycode")));
			TextView dates = (TextView) view.findViewById(R.id.flight_recent_dates);
			// A blank return date drops the separator and leaves only the departure date.
			String ret = cursor.getString(cursor.getColumnIndex("ret_date"));
			dates.setText(Utils.formatfromdate(cursor.getString(cursor.getColumnIndex("dep_date")))
					+ (Utils.isBlank(ret) ? "" : " - " + Utils.formatfromdate(ret)));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated without attaching to parent, because the list adds the row itself; bindView
			// then fills it.
			return mInflater.inflate(R.layout.customflightrecent_list, parent, false);
		}
	}
}
