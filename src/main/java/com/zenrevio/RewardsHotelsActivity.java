/*
 * Lists the user's saved hotel reward accounts from the local database under first-letter headers,
 * and lets the user open, add or delete them. onCreate applies the stored language and wires the
 * tab buttons, which flip the parent group's view flipper. It then opens the database and calls
 * loadrewardslist, which queries and runs findheaders on a worker thread before messaging handler
 * to attach RewardslistAdapter on the UI thread. That thread, the adapter and the click handlers
 * share rewardsCursor, headerpositions and lastHeaderChar. The cursor and database are closed
 * before the add or edit screen starts, and again in onStop.
 */
package com.zenrevio;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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
import java.util.Locale;

/*
 * HOTEL REWARDS LIST ACTIVITY
 */

public class RewardsHotelsActivity extends ListActivity {
	/**
	 * Menu item id used both when building the long-press context menu and when matching the
	 * chosen item in onMenuItemSelected.
	 */
	protected static final int CONTEXT_CLICK_ME = 1;
	private Button shopbutton;

	private Cursor rewardsCursor;
	private TextView reward_empty;
	private Button reward_add;
	private DataBaseHelper myDbHelper;
	/**
	 * First character of the most recent header row; findheaders keeps it across calls rather than
	 * resetting it.
	 */
	private char lastHeaderChar;
	/**
	 * Row indexes where a new first letter starts, filled by findheaders; there are 26 slots, and
	 * unfilled slots stay 0, so bindView always treats row 0 as a header.
	 */
	private int headerpositions[];
	private Button back;
	private SharedPreferences myPrefs;

	private Button albutton;
	private Button hobutton;
	private Button cabutton;
	private Button agbutton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = this.getSharedPreferences("preference", MODE_PRIVATE); 
		setContentView(R.layout.rewards_home);

		Resources res = getResources(); 
		DisplayMetrics dm = res.getDisplayMetrics(); 
		Configuration conf = res.getConfiguration(); 
		// Resources looked up after this point, such as the context menu's delete label, resolve
		// in the language stored under default_language_code, which defaults to en.
		conf.locale = new Locale(myPrefs.getString("default_language_code","en").toLowerCase());      
		res.updateConfiguration(conf, dm);  

		reward_empty = (TextView) findViewById(R.id.reward_empty);
		reward_add = (Button) findViewById(R.id.reward_add);
		albutton = (Button) findViewById(R.id.albutton);
		hobutton = (Button) findViewById(R.id.hobutton);
		cabutton = (Button) findViewById(R.id.cabutton);
		agbutton = (Button) findViewById(R.id.agbutton);
		shopbutton = (Button) findViewById(R.id.shopbutton);
		back = (Button) findViewById(R.id.back);
		// Marks the hotel button as selected and the other four as unselected.
		initRewardsButtons();

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		albutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callrewardsflightstab();
			}
		});
		cabutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callrewardscarstab();
			}
		});
		agbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callrewardsagenciesetab();
			}
		});
		shopbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callrewardShoppingTab();
			}
		});
		reward_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(RewardsHotelsActivity.this,
						RewardsAdd.class);
				i.putExtra("type", "hotel");
				// Closes the list's cursor and the database before starting RewardsAdd with type
				// hotel and request code 1.
				rewardsCursor.close();
				myDbHelper.closeDB();
				startActivityForResult(i, 1);
			}
		});
		// Open DB
		myDbHelper = new DataBaseHelper(RewardsGroup.rewardsgroup);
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
			// An open failure is rethrown unchanged, so onCreate fails with it.
			throw sqle;
		}
		rewardsCursor = null;
		// The list appears asynchronously: loadrewardslist returns at once, and handler sets the
		// adapter later.
		loadrewardslist();

		getListView().setOnCreateContextMenuListener(
				new View.OnCreateContextMenuListener() {
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						// Every long-pressed row gets the same single delete entry;
						// onMenuItemSelected finds the row later from the menu info's position.
						menu.add(0, CONTEXT_CLICK_ME, 0,
								getString(R.string.delete_this_item_from_list));
					}
				});
	}

	private void initRewardsButtons() {
		albutton.setBackgroundResource(R.drawable.airline_unselected);
		hobutton.setBackgroundResource(R.drawable.hotel_selected);
		cabutton.setBackgroundResource(R.drawable.car_unselected);
		agbutton.setBackgroundResource(R.drawable.agency_unselected);
		shopbutton.setBackgroundResource(R.drawable.cart_unselected);
	}

	/**
	 * Copies the columns the edit screen needs from the clicked row into extras, then closes the
	 * cursor and database and starts RewardEditActivity with request code 1.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// the adapter moves the cursor while binding rows, so point it at the clicked row
		rewardsCursor.moveToPosition(position);
		String name = rewardsCursor.getString(rewardsCursor
				.getColumnIndex("s_title"));
		// Upper-cases only the first character, so hyatt becomes Hyatt; an empty title would throw
		// here.
		name = name.substring(0, 1).toUpperCase() + name.substring(1);
		Intent i = new Intent(RewardsHotelsActivity.this, RewardEditActivity.class);
		i.putExtra("type", "hotel");
		i.putExtra("rewardid", rewardsCursor.getInt(rewardsCursor.getColumnIndex("_id")));
		i.putExtra("airlinename", name);
		i.putExtra("accountnumber", rewardsCursor.getString(rewardsCursor
				.getColumnIndex("username")));
		i.putExtra("third_field", rewardsCursor.getString(rewardsCursor
				.getColumnIndex("third_field")));
		i.putExtra("password", rewardsCursor.getString(rewardsCursor
				.getColumnIndex("password")));
		i.putExtra("userid", rewardsCursor.getString(rewardsCursor
				.getColumnIndex("userid")));
		i.putExtra("miles_expirydate", rewardsCursor.getString(rewardsCursor
				.getColumnIndex("miles_expirydate")));
		// A non-blank mobile_loginurl wins and is sent with executescript y and url_type m_login;
		// otherwise a non-blank s_mobile_url is sent with n and m_url; if both are blank, no
		// website extras are added.
		if (!Utils.isBlank(rewardsCursor.getString(rewardsCursor.
				getColumnIndex("mobile_loginurl")))) {
			i.putExtra("website", rewardsCursor.getString(rewardsCursor
					.getColumnIndex("mobile_loginurl")));
			i.putExtra("executescript", "y");
			i.putExtra("url_type", "m_login");
		} else if (!Utils.isBlank(rewardsCursor.getString(rewardsCursor.
				getColumnIndex("s_mobile_url")))) {
			i.putExtra("website", rewardsCursor.getString(rewardsCursor
					.getColumnIndex("s_mobile_url")));
			i.putExtra("executescript", "n");
			i.putExtra("url_type", "m_url");
		}
		i.putExtra("phone", rewardsCursor.getString(rewardsCursor
				.getColumnIndex("s_phone")));
		i.putExtra("points", rewardsCursor.getString(rewardsCursor
				.getColumnIndex("points")));

		i.putExtra("reward_field3", rewardsCursor.getString(rewardsCursor
				.getColumnIndex("reward_field3")));
		i.putExtra("reward_field3_label", rewardsCursor.getString(rewardsCursor
				.getColumnIndex("reward_field3_label")));
		rewardsCursor.close();
		myDbHelper.closeDB();
		startActivityForResult(i, 1);
	}

	/**
	 * Binds rows from the shared rewards cursor and supplies fast-scroll sections through an
	 * AlphabetIndexer over s_title, with a space followed by A to Z as the section labels.
	 */
	private class RewardslistAdapter extends CursorAdapter implements
			SectionIndexer {

		private final LayoutInflater mInflater;
		AlphabetIndexer alphaIndexer;
		private Cursor mCursor;

		public RewardslistAdapter(Context ctx, Cursor cur) {
			// The true flag turns on auto-requery, so the adapter refreshes when the cursor's
			// content changes.
			super(ctx, cur, true);
			mInflater = LayoutInflater.from(ctx);
			mCursor = cur;
			alphaIndexer = new AlphabetIndexer(cur,
					cur.getColumnIndex("s_title"),
					" ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}

		public void bindView(View view, Context context, Cursor cursor) {
			// CursorAdapter has already moved the cursor to the row being bound, and mCursor is
			// that same cursor, so its position is the row index to compare against
			// headerpositions.
			int cursorpos = mCursor.getPosition();
			TextView textTitle = (TextView) view.findViewById(R.id.title);
			TextView account_value = (TextView) view
					.findViewById(R.id.account_value);
			TextView points = (TextView) view.findViewById(R.id.points);
			String name = mCursor.getString(mCursor.getColumnIndex("s_title"));
			char firstchar = name.charAt(0);
			boolean isheader = false;
			// A row is a header when its index appears in any of the 26 slots.
			for (int i = 0; i < 26; i++) {
				if (cursorpos == headerpositions[i]) {
					isheader = true;
					break;
				}
			}

			if (isheader) {
				TextView header = (TextView) view
						.findViewById(R.id.list_headerrewards);
				header.setVisibility(View.VISIBLE);
				// The header shows the title's first character as stored, after a space; unlike
				// the title below, it is not upper-cased.
				String headertext = " " + firstchar;
				header.setText(headertext);
			} else {
				TextView header = (TextView) view
						.findViewById(R.id.list_headerrewards);
				header.setVisibility(View.GONE);
			}
			name = name.substring(0, 1).toUpperCase() + name.substring(1);
			textTitle.setText(name);
			account_value.setText(mCursor.getString(mCursor
					.getColumnIndex("username")));
			points.setText(mCursor.getString(mCursor.getColumnIndex("points")));

		}

		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.rewardshome_list,
					parent, false);
		}

		@Override
		public int getPositionForSection(int section) {
			return alphaIndexer.getPositionForSection(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			return alphaIndexer.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections() {
			return alphaIndexer.getSections();
		}

	}

	/**
	 * Deletes the long-pressed reward: the menu info's position locates the row, and that row's
	 * _id goes to removerewards before the list is reloaded. Any failure is only printed, and the
	 * call always passes on to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {

		case CONTEXT_CLICK_ME:

			AdapterView.AdapterContextMenuInfo menuInfo;
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			try {
				int cursorpos = menuInfo.position;
				rewardsCursor.moveToPosition(cursorpos);
				int cursorid = rewardsCursor.getInt(rewardsCursor
						.getColumnIndex("_id"));
				myDbHelper.removerewards(cursorid);
				// requery refreshes the current cursor, then loadrewardslist replaces it with a
				// new query and rebuilds the headers and adapter.
				rewardsCursor.requery();
				loadrewardslist();
			} catch (Exception ex) {
				System.out.println(ex);
			}
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Each tab method shows one child of the parent group's flipper: 1 here, and 3, 4 and 0 for
	 * the car, agency and shopping buttons.
	 */
	private void callrewardsflightstab() {
		RewardsGroup.rewardsgroup.rewardsflipper.setDisplayedChild(1);
	}

	private void callrewardscarstab() {
		RewardsGroup.rewardsgroup.rewardsflipper.setDisplayedChild(3);
	}

	private void callrewardsagenciesetab() {
		RewardsGroup.rewardsgroup.rewardsflipper.setDisplayedChild(4);
	}

	private void callrewardShoppingTab() {
		RewardsGroup.rewardsgroup.rewardsflipper.setDisplayedChild(0);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Runs the hotel query and the header scan off the UI thread; on any exception it returns
	 * without messaging, so no adapter is attached for that attempt.
	 */
	private void loadrewardslist() {
		new Thread() {
			public void run() {
				try {
					rewardsCursor = null;

					rewardsCursor = myDbHelper.geAirlinerewards("hotel");
					findheaders();
				} catch (Exception e) {
					return;
				}
				// Sent only when the query and header scan succeeded, as handleMessage reads their
				// cursor.
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	// Records the rows where the first letter of the title changes
	private void findheaders() {
		int cursorcount = rewardsCursor.getCount();
		if (cursorcount > 0) {
			rewardsCursor.moveToFirst();
			headerpositions = new int[26];
			int j = 0;
			for (int i = 0; i < cursorcount; i++) {

				char firstchar = rewardsCursor.getString(
						rewardsCursor.getColumnIndex("s_title")).charAt(0);
				String firststr = "" + firstchar;
				String cachar = "" + lastHeaderChar;
				// Case is ignored, so the titles Hilton, hyatt and Marriott put headers at rows 0
				// and 2, leaving headerpositions as {0, 2, 0, ...}.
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
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch views. It shows the empty message when there are no rows; otherwise it rewinds the
	 * cursor that findheaders left past its end and attaches a new adapter.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (rewardsCursor.getCount() < 1) {
				reward_empty.setVisibility(View.VISIBLE);
			} else {
				reward_empty.setVisibility(View.GONE);
				rewardsCursor.moveToFirst();
				setListAdapter(new RewardslistAdapter(
						RewardsGroup.rewardsgroup, rewardsCursor));
			}

		}
	};

	/**
	 * Releases the cursor and database whenever the activity leaves the screen; the cursor may be
	 * null if loading had not assigned it.
	 */
	protected void onStop() {
		super.onStop();
		if (rewardsCursor != null)
			rewardsCursor.close();
		myDbHelper.closeDB();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();

	}

}
