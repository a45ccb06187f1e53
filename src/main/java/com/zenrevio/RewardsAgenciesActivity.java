/*
 * Lists the saved agency reward accounts as the agency page of RewardsGroup's flipper, with a
 * letter header above the first row of each starting letter. A background thread queries the rows
 * of type "agency" and works out the header rows, then a Handler shows either the empty text or a
 * new adapter. Tapping a row opens RewardEditActivity with that row's fields, the add button opens
 * RewardsAdd, and a long press deletes the row and reloads the list. The cursor and database are
 * closed before either screen starts and again on stop.
 */
package com.zenrevio;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenrevio.utils.Utils;
import com.garvero.airport.R;

import java.io.IOException;

public class RewardsAgenciesActivity extends ListActivity {

	private DataBaseHelper myDbHelper;

	private Cursor rewardsCursor;

	private TextView reward_empty;
	private Button reward_add;
	private Button hobutton;
	private Button albutton;
	private Button cabutton;
	private Button agbutton;
	private Button back;
	private Button shopbutton;
	/**
	 * Row indexes where a new first letter begins, filled in order by findheaders. Slots that are
	 * never filled hold 0, which matches row 0.
	 */
	private int[] headerpositions;
	private char lastHeaderChar;
	private SharedPreferences myPrefs;
	/**
	 * Item id of the context menu's only entry, the delete action.
	 */
	protected static final int CONTEXT_CLICK_ME = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rewards_home);

		myPrefs = getSharedPreferences("preference",
				MODE_PRIVATE);

		reward_empty = (TextView) findViewById(R.id.reward_empty);

		reward_add = (Button) findViewById(R.id.reward_add);
		

		albutton = (Button) findViewById(R.id.albutton);
		hobutton = (Button) findViewById(R.id.hobutton);
		cabutton = (Button) findViewById(R.id.cabutton);
		agbutton = (Button) findViewById(R.id.agbutton);
		shopbutton = (Button) findViewById(R.id.shopbutton);
		back = (Button) findViewById(R.id.back);

		initRewardsButtons();

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The airline, hotel, car and shop buttons switch RewardsGroup's flipper to another page.
		// The flipper indexes are in the callrewards methods below.
		albutton.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				callrewardsflightstab();
			}
		});

		hobutton.setOnClickListener(new View.OnClickListener() {

		
			public void onClick(View v) {
				callrewardshotelstab();
			}
		});

		cabutton.setOnClickListener(new View.OnClickListener() {

		
			public void onClick(View v) {
				callrewardscarstab();
			}
		});

		shopbutton.setOnClickListener(new View.OnClickListener() {

		
			public void onClick(View v) {
				callrewardShoppingTab();
			}
		});

		reward_add.setOnClickListener(new View.OnClickListener() {

		
			public void onClick(View v) {
				final Intent i = new Intent(RewardsAgenciesActivity.this,
						RewardsAdd.class);
				i.putExtra("type", "agency");

				// The cursor and database are closed before RewardsAdd starts. No onActivityResult
				// is defined here, so the list is filled again only when RewardsGroup rebuilds its
				// pages after this one stops.
				rewardsCursor.close();
				myDbHelper.closeDB();

				startActivityForResult(i, 1);
			}
		});

		// The helper's Context is the group that hosts this page; RewardsGroup sets that static
		// field before it starts any child.
		myDbHelper = new DataBaseHelper(RewardsGroup.rewardsgroup);

		// createDataBase runs only while the "database_set" preference is absent. An IOException
		// there ends in an Error instead of a half-built database.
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

		rewardsCursor = null;

		// Loading runs on another thread, so rewardsCursor stays null until that thread assigns
		// the new cursor.
		loadrewardslist();

		// A long press on any row offers one delete entry, which onMenuItemSelected handles.
		this.getListView().setOnCreateContextMenuListener(
				new View.OnCreateContextMenuListener() {

					
					public void onCreateContextMenu(
							final ContextMenu menu,
							final View v,
							final ContextMenu.ContextMenuInfo menuInfo) {
						menu.add(0, CONTEXT_CLICK_ME, 0,
								getString(R.string.delete_this_item_from_list));
					}
				});
	}

	private void initRewardsButtons() {

		albutton.setBackgroundResource(R.drawable.airline_unselected);
		hobutton.setBackgroundResource(R.drawable.hotel_unselected);
		cabutton.setBackgroundResource(R.drawable.car_unselected);
		// This screen is the agency tab, so only its button shows as selected.
		agbutton.setBackgroundResource(R.drawable.agency_selected);
		shopbutton.setBackgroundResource(R.drawable.cart_unselected);

	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		// The adapter leaves the cursor on the last bound row.
		rewardsCursor.moveToPosition(position);
		String name = rewardsCursor.getString(rewardsCursor
				.getColumnIndex("s_title"));
		// The title's first letter is upper-cased, so "echo" is passed on as "Echo". A title needs
		// at least one character for substring(0, 1).
		name = name.substring(0, 1).toUpperCase() + name.substring(1);

		final Intent i = new Intent(RewardsAgenciesActivity.this,
				RewardEditActivity.class);
		i.putExtra("type", "agency");

		i.putExtra("rewardid", rewardsCursor.getInt(rewardsCursor.getColumnIndex("_id")));
		i.putExtra("airlinename", name);
		i.putExtra("accountnumber",
				rewardsCursor.getString(rewardsCursor.getColumnIndex("username")));
		i.putExtra("third_field", rewardsCursor.getString(rewardsCursor
				.getColumnIndex("third_field")));
		i.putExtra("password",
				rewardsCursor.getString(rewardsCursor.getColumnIndex("password")));
		i.putExtra("userid",
				rewardsCursor.getString(rewardsCursor.getColumnIndex("userid")));
		i.putExtra("miles_expirydate", rewardsCursor.getString(rewardsCursor
				.getColumnIndex("miles_expirydate")));
		// A login URL wins over a plain mobile URL. It is sent with executescript "y" and url_type
		// "m_login", the plain URL with "n" and "m_url". When both are blank, no website extra is
		// sent.
		if (!Utils.isBlank(rewardsCursor.getString(rewardsCursor
				.getColumnIndex("mobile_loginurl")))) {
			i.putExtra("website", rewardsCursor.getString(rewardsCursor
					.getColumnIndex("mobile_loginurl")));
			i.putExtra("executescript", "y");
			i.putExtra("url_type", "m_login");
		} else if (!Utils.isBlank(rewardsCursor.getString(rewardsCursor
				.getColumnIndex("s_mobile_url")))) {
			i.putExtra("website", rewardsCursor.getString(rewardsCursor
					.getColumnIndex("s_mobile_url")));
			i.putExtra("executescript", "n");
			i.putExtra("url_type", "m_url");
		}
		i.putExtra("phone",
				rewardsCursor.getString(rewardsCursor.getColumnIndex("s_phone")));
		i.putExtra("points",
				rewardsCursor.getString(rewardsCursor.getColumnIndex("points")));
		i.putExtra("reward_field3", rewardsCursor.getString(rewardsCursor
				.getColumnIndex("reward_field3")));
		i.putExtra("reward_field3_label", rewardsCursor.getString(rewardsCursor
				.getColumnIndex("reward_field3_label")));

		rewardsCursor.close();
		myDbHelper.closeDB();

		startActivityForResult(i, 1);

	}

	
	/**
	 * The long-pressed position is resolved to the row's _id, that id is removed, and
	 * loadrewardslist fetches a fresh cursor for the list. Any exception is printed and the menu
	 * call still goes on to super.
	 */
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		switch (item.getItemId()) {
		case CONTEXT_CLICK_ME: {
			final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();

			try {
				/* Get the selected row. */
				final int cursorpos = menuInfo.position;
				rewardsCursor.moveToPosition(cursorpos);
				final int cursorid = rewardsCursor.getInt(rewardsCursor
						.getColumnIndex("_id"));

				myDbHelper.removerewards(cursorid);

				// refresh the cursor
				rewardsCursor.requery();

				/* Refresh rewards list. */
				loadrewardslist();

			} catch (Exception e) {
				System.out.println(e);
			}
		}
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * The flipper pages are 0 stores, 1 airlines, 2 hotels and 3 cars; this list is page 4.
	 */
	private void callrewardshotelstab() {
		RewardsGroup.rewardsgroup.rewardsflipper.setDisplayedChild(2);
	}

	private void callrewardsflightstab() {
		RewardsGroup.rewardsgroup.rewardsflipper.setDisplayedChild(1);
	}

	private void callrewardscarstab() {
		RewardsGroup.rewardsgroup.rewardsflipper.setDisplayedChild(3);
	}

	private void callrewardShoppingTab() {
		RewardsGroup.rewardsgroup.rewardsflipper.setDisplayedChild(0);
	}

	@Override
	protected void onResume() {
		
		super.onResume();

	}

	/**
	 * The Handler is created when the activity is constructed, so it runs on the main thread and
	 * can touch views. With no rows it shows the empty text; otherwise it rewinds the cursor and
	 * sets a new adapter over it.
	 */
	private final Handler handler = new Handler() {
		
		public void handleMessage(final Message msg) {
			if (rewardsCursor.getCount() < 1) {

				reward_empty.setVisibility(View.VISIBLE);
			} else {
				reward_empty.setVisibility(View.GONE);
				rewardsCursor.moveToFirst();

				setListAdapter(new RewardslistAdapter(RewardsGroup.rewardsgroup,
						rewardsCursor));
			}
		}
	};

	/**
	 * The message is sent even when the query or findheaders throws, because the catch swallows
	 * the exception.
	 */
	private void loadrewardslist() {
		final Thread thread = new Thread() {

			
			public void run() {

				
				try {
					rewardsCursor = null;

					rewardsCursor = myDbHelper.geAirlinerewards("agency");

					findheaders();
				} catch (Exception e) {

				}

				handler.sendEmptyMessage(0);
			}
		};
		thread.start();

	}

	/**
	 * Walks every row once and records row i whenever its first letter, ignoring case, differs
	 * from the last header letter. For example, titles "alpha", "apex", "bravo", "echo" on a first
	 * load give header rows 0, 2 and 3. That first load starts with lastHeaderChar as '\0', so row
	 * 0 is always a header.
	 */
	private void findheaders() {
		int cursorcount = rewardsCursor.getCount();
		if (cursorcount > 0) {
			rewardsCursor.moveToFirst();

			headerpositions = new int[26];
			int j = 0;
			for (int i = 0; i < cursorcount; i++) {
				final char firstchar = rewardsCursor.getString(
						rewardsCursor.getColumnIndex("s_title")).charAt(0);
				final String firststr = "" + firstchar;

				final String cachar = "" + lastHeaderChar;

				// Letters are compared case-insensitively, so "expedia" and "Egencia" share one header.
				// lastHeaderChar is a field, so it carries over from the previous load.
				if (!firststr.equalsIgnoreCase(cachar)) {
					lastHeaderChar = firstchar;
					headerpositions[j] = i;
					j++;
				}
				rewardsCursor.moveToNext();
			}
		}
	}

	/**
	 * A cursor adapter with auto-requery on. Its AlphabetIndexer over s_title uses a space plus A
	 * to Z as sections, which drives the list's fast-scroll letters.
	 */
	private class RewardslistAdapter extends CursorAdapter implements
			SectionIndexer {
		private final LayoutInflater mInflater;
		private Cursor mCursor;

		AlphabetIndexer alphaIndexer;

		public RewardslistAdapter(final Context context, final Cursor cursor) {
			super(context, cursor, true);
			mInflater = LayoutInflater.from(context);
			mCursor = cursor;
			alphaIndexer = new AlphabetIndexer(cursor,
					cursor.getColumnIndex("s_title"),
					" ABCDEFGHIJKLMNOPQRSTUVWXYZ");

		}

		
		public void bindView(final View view, final Context context,
				final Cursor cursor) {

			// mCursor is the cursor the adapter was built with, which the adapter moves to the row
			// being bound. Its position is therefore this row's index.
			final int cursorpos = mCursor.getPosition();

			final TextView textTitle = (TextView) view.findViewById(R.id.title);
			final TextView account_value = (TextView) view
					.findViewById(R.id.account_value);
			final TextView points = (TextView) view.findViewById(R.id.points);

			String name = mCursor.getString(mCursor.getColumnIndex("s_title"));
			final char firstchar = name.charAt(0);

			boolean isheader = false;
			// The row is a header when its index is any of the recorded header positions.
			for (int i = 0; i < 26; i++) {
				if (cursorpos == headerpositions[i]) {
					isheader = true;
					break;

				}

			}

			/* List header. */

			if (isheader) {
				final TextView header = (TextView) view
						.findViewById(R.id.list_headerrewards);
				header.setVisibility(View.VISIBLE);

				// The header shows the first character as stored, so a lower-case title gets a
				// lower-case header letter.
				final String headertext = " " + firstchar;
				header.setText(headertext);
			} else {
				final TextView header = (TextView) view
						.findViewById(R.id.list_headerrewards);
				header.setVisibility(View.GONE);
			}

			/* Capitalize the first letter. */
			name = name.substring(0, 1).toUpperCase() + name.substring(1);

			textTitle.setText(name);
			account_value.setText(mCursor.getString(mCursor
					.getColumnIndex("username")));
			points.setText(mCursor.getString(mCursor.getColumnIndex("points")));

		}

		
		public View newView(final Context context, final Cursor cursor,
				final ViewGroup parent) {
			return mInflater.inflate(R.layout.rewardshome_list,
					parent, false);
		}

		
		public int getPositionForSection(final int section) {

			return alphaIndexer.getPositionForSection(section);
		}

		
		public int getSectionForPosition(final int position) {

			return alphaIndexer.getSectionForPosition(position);
		}

		
		public Object[] getSections() {

			return alphaIndexer.getSections();
		}
	}

	@Override
	protected void onStop() {
		
		super.onStop();
		// The cursor and database are closed on every stop. RewardsGroup clears its built flag on
		// stop and starts this page again when it resumes.
		rewardsCursor.close();
		myDbHelper.closeDB();

	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();

	}

	
	/**
	 * Back finishes this page directly instead of taking the default back handling.
	 */
	public void onBackPressed() {
		finish();
	}

}
