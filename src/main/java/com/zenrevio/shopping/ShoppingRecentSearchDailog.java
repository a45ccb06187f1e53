/*
 * Shows the stored recent searches in a dialog over Shopping. showdialog must be called to build
 * it, because the layout, database and cursor are all set up there and not in the constructor. A
 * click hands the row's "text" to Shopping.setSearchText and closes the dialog. The context menu's
 * single item deletes the row by its "_id", then swaps in a fresh query and rebinds the adapter.
 * The cursor and database are released in onStop.
 */
package com.zenrevio.shopping;

import android.app.Dialog;
import android.database.Cursor;
import android.database.SQLException;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenrevio.DataBaseHelper;
import com.garvero.airport.R;

import java.io.IOException;

/**
 * Lists the recent shopping searches from the local database. Picking one puts its text in the
 * Shopping search box and closes the dialog; a row's context menu deletes it.
 */
public class ShoppingRecentSearchDailog extends Dialog {
	public Cursor contactsCursor;
	public ListView listview;
	public TextView emptytext;
	public DataBaseHelper myDbHelper;
	private Shopping shopping;

	public ShoppingRecentSearchDailog(Shopping shopping) {
		super(shopping);
		this.shopping = shopping;
	}

	public void showdialog() {
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopping_recent_list);
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		listview = (ListView) findViewById(R.id.recentlist);
		emptytext = (TextView) findViewById(R.id.emptysearch);
		myDbHelper = new DataBaseHelper(shopping);
		try {
			// The create step runs on every showing, with no preference check; an IOException ends
			// in an Error.
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}

		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		contactsCursor = myDbHelper.getShoppingRecentSearch();
		callcursoradapter();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int i, long l) {
				// The click index is the cursor row, since the adapter wraps this cursor.
				contactsCursor.moveToPosition(i);
				shopping.setSearchText(contactsCursor.getString(contactsCursor
						.getColumnIndex("text")));
				dismiss();
			}
		});
		listview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, CONTEXT_CLICK_ME, 0, R.string.shopping_delete_search);
			}
		});
	}

	/**
	 * Binds the list to the cursor, or shows the empty text when there are no searches.
	 */
	public void callcursoradapter() {
		// With flags 0 the adapter does not requery on its own, so the list changes only when this
		// method is called again with a new cursor.
		listview.setAdapter(new SimpleCursorAdapter(shopping,
				android.R.layout.simple_list_item_1, contactsCursor,
				new String[] { "text" }, new int[] { android.R.id.text1 }, 0));
		// For example, after the last search is deleted the count is 0, so the empty text shows in
		// place of the list.
		emptytext.setVisibility(contactsCursor.getCount() > 0 ? View.GONE : View.VISIBLE);
	}

	protected static final int CONTEXT_CLICK_ME = 1;

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == CONTEXT_CLICK_ME) {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// The row's _id is read before the old cursor is closed; a new query then replaces it,
			// so the list reflects the delete.
			contactsCursor.moveToPosition(menuInfo.position);
			myDbHelper.removeShoppingSearch(contactsCursor.getInt(contactsCursor
					.getColumnIndex("_id")));
			contactsCursor.close();
			contactsCursor = myDbHelper.getShoppingRecentSearch();
			callcursoradapter();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onStop() {
		contactsCursor.close();
		myDbHelper.closeDB();
		super.onStop();
	}
}
