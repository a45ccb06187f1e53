/*
 * Dialog that lists saved recent hotel searches from the local database and lets the user reload
 * or delete one. showdialog must be called first: it sets the layout, opens the database, and runs
 * the query whose cursor the rest of the class and onStop use. Choosing a row copies its city,
 * dates, guest, room and hotel-type values into HotelsActivity static fields and the TravelGroup
 * spinners, then dismisses TravelGroup.hotellistDialog. A long press offers delete, which removes
 * the row by _id, requeries and rebuilds the adapter.
 */
package com.zenrevio;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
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
import java.text.ParseException;

public class HotelRecentSearchDialog extends Dialog {
	public Cursor contactsCursor;
	public ListView listview;
	public TabviewApplication application;
	public TextView emptytext;
	public DataBaseHelper myDbHelper;
	public TextView footer_auto;

	public HotelRecentSearchDialog(Context context) {
		super(context);
	}

	/**
	 * The travel argument is not read here. Database creation failure becomes an Error, and an
	 * open failure is rethrown, so the dialog never shows without a cursor.
	 */
	public void showdialog(final String travel, String txttitle,
			TabviewApplication application) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.application = application;
		setContentView(R.layout.recent_list);
		TextView customdialogtitle = (TextView) findViewById(R.id.customdialogtitle);
		customdialogtitle.setText(txttitle);
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				TravelGroup.hotellistDialog.dismiss();
			}
		});

		listview = (ListView) findViewById(R.id.recentlist);
		footer_auto = (TextView) findViewById(R.id.footer_auto);
		myDbHelper = new DataBaseHelper(TravelGroup.group);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}

		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		contactsCursor = myDbHelper.getHotelrecentsearch();

		// Ties the cursor's lifecycle to the TravelGroup activity until onStop, on dismissal.
		TravelGroup.group.startManagingCursor(contactsCursor);
		emptytext = (TextView) findViewById(R.id.emptysearch);

		// With no rows, the adapter is never set and only the empty message shows.
		if (contactsCursor.getCount() > 0) {

			callcursoradapter();

			footer_auto.setVisibility(View.VISIBLE);

		} else {

			footer_auto.setVisibility(View.GONE);
			emptytext.setVisibility(View.VISIBLE);
			emptytext.setText(TravelGroup.group
					.getString(R.string.no_recent_searches));

		}
	}

	/**
	 * Also called after a delete. Each call installs a new adapter on the same cursor and
	 * re-registers the click and context menu listeners.
	 */
	public void callcursoradapter() {

		emptytext.setVisibility(View.GONE);
		contactsCursor.moveToFirst();

		listview.setAdapter(new MyRecentSearchAdapter(TravelGroup.group,
				contactsCursor));

		listview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int i, long l) {

				// The list position equals the cursor row, since the adapter binds rows in cursor
				// order.
				contactsCursor.moveToPosition(i);

				HotelsActivity.hotel_city.setText(contactsCursor.getString(
						contactsCursor.getColumnIndex("citycode_label"))
						.toString());
				HotelsActivity.hotelcitycode = contactsCursor.getString(
						contactsCursor.getColumnIndex("city_code")).toString();
				HotelsActivity.hotelcity = contactsCursor.getString(
						contactsCursor.getColumnIndex("city")).toString();
				HotelsActivity.hotelstate = contactsCursor.getString(
						contactsCursor.getColumnIndex("state")).toString();
				HotelsActivity.hotelcountry = contactsCursor.getString(
						contactsCursor.getColumnIndex("country")).toString();
				HotelsActivity.hotelsstateid = contactsCursor.getString(
						contactsCursor.getColumnIndex("stateid")).toString();
				HotelsActivity.hotelscountryid = contactsCursor.getString(
						contactsCursor.getColumnIndex("countryid")).toString();
				// If comparedate cannot parse the date, the formatted date from formatfromdate is
				// shown as is.
				String checkindate = Utils
						.formatfromdate(contactsCursor.getString(contactsCursor
								.getColumnIndex("checkin_date")));
				try {
					checkindate = Utils.comparedate(checkindate);
				} catch (ParseException e) {

					e.printStackTrace();
				}
				HotelsActivity.checkindateDisplay.setText(checkindate);
				String checkoutdate = Utils.formatfromdate(contactsCursor
						.getString(contactsCursor
								.getColumnIndex("checkout_date")));
				try {
					checkoutdate = Utils.comparedate(checkoutdate);
				} catch (ParseException e) {

					e.printStackTrace();
				}
				HotelsActivity.checkoutdateDisplay.setText(checkoutdate);
				// Stored counts start at 1 and spinner positions at 0, so 2 guests selects
				// position 1.
				TravelGroup.spinnerguests.setSelection(contactsCursor
						.getInt(contactsCursor.getColumnIndex("no_guests")) - 1);
				TravelGroup.spinnerrooms.setSelection(contactsCursor
						.getInt(contactsCursor.getColumnIndex("no_rooms")) - 1);
				// The stored hotel type is already a 0-based index (0 all to 3 upper), so it is
				// used without an offset.
				TravelGroup.spinnerhoteltype
						.setSelection(contactsCursor.getInt(contactsCursor
								.getColumnIndex("hoteltype")));
				TravelGroup.hotellistDialog.dismiss();

			}
		});
		listview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, CONTEXT_CLICK_ME, 0,
						R.string.delete_this_item_from_list);
			}
		});
	}

	/**
	 * Menu item id shared by the context menu and onMenuItemSelected.
	 */
	protected static final int CONTEXT_CLICK_ME = 1;

	/**
	 * Each showing builds a new dialog, so its cursor and database are closed when it is dismissed.
	 */
	@Override
	protected void onStop() {
		TravelGroup.group.stopManagingCursor(contactsCursor);
		contactsCursor.close();
		myDbHelper.closeDB();
		super.onStop();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case CONTEXT_CLICK_ME:
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// Any failure, such as a bad position or missing column, is swallowed and leaves the
			// list unchanged.
			try {
				contactsCursor.moveToPosition(menuInfo.position);

				int cursorid = contactsCursor.getInt(contactsCursor
						.getColumnIndex("_id"));

				myDbHelper.removerecentsearchhotel(cursorid);

				// Requery reloads the cursor after the delete; rebuilding the adapter then shows
				// the shorter list, and an empty list switches to the empty message.
				contactsCursor.requery();
				callcursoradapter();
				if (contactsCursor.getCount() == 0) {
					footer_auto.setVisibility(View.GONE);
					emptytext.setVisibility(View.VISIBLE);
					emptytext.setText(TravelGroup.group
							.getString(R.string.no_recent_searches));

				}

			} catch (Exception e) {
			}
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Binds each recent-search row: city label, hotel-type label, and check-in to check-out dates.
	 */
	private class MyRecentSearchAdapter extends CursorAdapter {

		private final LayoutInflater mInflater;
		private Cursor mCursor;

		public MyRecentSearchAdapter(Context context, Cursor cursor) {
			// true turns on auto-requery, so the list refreshes when the cursor's data changes.
			super(context, cursor, true);

			mInflater = LayoutInflater.from(context);
			mCursor = cursor;
		}

		/**
		 * Index order must match the stored hoteltype values; a value outside 0 to 3 would throw
		 * in bindView.
		 */
		String[] hoteltype = { TravelGroup.group.getString(R.string.all),
				TravelGroup.group.getString(R.string.economy),
				TravelGroup.group.getString(R.string.mid),
				TravelGroup.group.getString(R.string.upper)

		};

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			TextView city = (TextView) view.findViewById(R.id.city_recent);
			// mCursor is the same cursor the adapter moves to each row before bindView, so reading
			// it yields that row's values.
			city.setText(mCursor.getString(mCursor.getColumnIndex("citycode_label")));
			TextView type = (TextView) view.findViewById(R.id.hoteltype);
			type.setText(hoteltype[mCursor.getInt(mCursor
					.getColumnIndex("hoteltype"))]);
			TextView checkin = (TextView) view.findViewById(R.id.checkin_datetxt);
			checkin.setText(Utils.formatfromdate(mCursor.getString(mCursor
					.getColumnIndex("checkin_date"))));
			TextView checkout = (TextView) view.findViewById(R.id.checkout_datetxt);
			checkout.setText(" - "
					+ Utils.formatfromdate(mCursor.getString(mCursor
							.getColumnIndex("checkout_date"))));

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.customhotelrecent_list,
					parent, false);
		}

	}

}
