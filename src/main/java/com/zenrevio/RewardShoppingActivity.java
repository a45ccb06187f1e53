/*
 * Lists saved store reward accounts with letter headers as the shopping page of the RewardsGroup
 * flipper. It follows the airline page's load path. onCreate sets the language and the tab
 * buttons, loadCursor opens the database, a worker thread runs getShoppingRewards and finds the
 * header rows, and the handler binds the adapter on the UI thread. Rows are keyed by the "title"
 * column and show no points. Tapping a row opens RewardEditActivity with the store fields filled
 * and the airline-only ones blank; a long press deletes the row by _id and reloads the list.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.IOException;
import java.util.Locale;

public class RewardShoppingActivity extends ListActivity

{
	/**
	 * Written by the worker thread and read by the handler, the adapter and the click handlers;
	 * null until a query completes.
	 */
	private Cursor rewardsCursor;
	private DataBaseHelper myDbHelper;
	private TextView reward_empty;
	private Button reward_add;
	private SharedPreferences myPrefs;
	
	private Button albutton, hobutton, cabutton,agbutton, shopbutton;
	
	private Button back;
	private ImageView backi;
    /**
     * Keeps the last header letter across scans, starting from the char zero.
     */
    private char lastHeaderChar;
	/**
	 * Row indexes where a new first letter starts; unfilled slots hold 0.
	 */
	private int[] headerpositions;

	/**
	 * Constructed on the UI thread, so list updates posted by the worker are applied there.
	 */
	private final Handler handler = new Handler()
	{
		
		 public void handleMessage(final Message msg)
		 {
			// No adapter is set for an empty result; only the empty label appears.
			if(rewardsCursor.getCount()<1)
			{
				reward_empty.setVisibility(View.VISIBLE);     
			}
			else
			{
				reward_empty.setVisibility(View.GONE);
				// Rewinds the cursor that findheaders left past its last row.
				rewardsCursor.moveToFirst();
				setListAdapter(new RewardslistAdapter(RewardsGroup.rewardsgroup, rewardsCursor));
			}  
		 } 
	 };
	
	@Override
	protected  void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		
		// Change locale settings in the app.		        
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Lowercases the saved code, default "en", before building the locale.
		conf.locale = new Locale(myPrefs.getString("default_language_code", "en").toLowerCase());
		res.updateConfiguration(conf, dm);
		
		// Reuses the airline page's layout, so the same buttons and list ids are present.
		setContentView(R.layout.rewards_home);
			rewardsCursor = null;
			
			reward_empty = (TextView)findViewById(R.id.reward_empty);
			
			reward_add = (Button)findViewById(R.id.reward_add);
			
			
			albutton = (Button)findViewById(R.id.albutton);
			hobutton = (Button)findViewById(R.id.hobutton);
			cabutton = (Button)findViewById(R.id.cabutton);
			agbutton = (Button)findViewById(R.id.agbutton);
			shopbutton = (Button)findViewById(R.id.shopbutton);
			
			back = (Button)findViewById(R.id.back);
			backi = (ImageView)findViewById(R.id.backi);
			
			back.setOnClickListener(new View.OnClickListener()
			{
			    @Override
				public void onClick(final View v)
			    {
					finish();
			    }
			});
			
			// Marks the cart tab as selected and the four other tabs as unselected.
			initRewardsButtons();
			backi.setOnClickListener(new View.OnClickListener()
			{
			    @Override
				public void onClick(final View v)
			    {
					finish();
			    }
			});			
			
			albutton.setOnClickListener(new View.OnClickListener()
			{
			    @Override
				public void onClick(final View v)
			    {
					// Each tab button moves the shared flipper to another page.
					callrewardsflightstab();
			    }
			});
			hobutton.setOnClickListener(new View.OnClickListener()
			{
			    @Override
				public void onClick(final View v)
			    {
					callrewardshotelstab();
					
			    }
			});
			cabutton.setOnClickListener(new View.OnClickListener()
			{
			    @Override
				public void onClick(final View v)
			    {
					callrewardscarstab();
					
			    }
			});
			agbutton.setOnClickListener(new View.OnClickListener()
			{
			    @Override
				public void onClick(final View v)
			    {
			    	
			    	callrewardsagenciesetab();
			    	
			    	
			    }
			});	  
			
			reward_add.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// Opens the store add screen, tagged "shopping", with request code 1, after
					// closing the cursor and database.
					final Intent i = new Intent(RewardShoppingActivity.this, ShoppingRewardsAdd.class);
					i.putExtra("type", "shopping");
					rewardsCursor.close();
					myDbHelper.closeDB();
					RewardShoppingActivity.this.startActivityForResult(i, 1);
				}
			});
			
			
			loadCursor();   
	}
	
	private void loadCursor()
	{
		// The database is created only while the database_set preference is missing; an
		// IOException there is rethrown as an Error.
		myDbHelper = new DataBaseHelper(getBaseContext());
		if(!myPrefs.contains("database_set"))
		{
			try
			{
				myDbHelper.createDataBase();
			}
			catch (final IOException ioe)
			{
				throw new Error("Unable to create database");
			}
		}
		
		try
		{
			myDbHelper.openDataBase();
		}
		catch(final SQLException sqle)
		{
			// Open failures propagate unchanged.
			throw sqle;
		}
		
		rewardsCursor = null;
		// The cursor stays null until the worker assigns it.
		loadrewardslist();
		
		
		
		
		// A long press adds one item, id 1, which is handled as delete.
		this.getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			
			@Override
			public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
			{
				menu.add(0, 1, 0, getString(R.string.delete_this_item_from_list));
				
			}});
	}
	
	@Override
	public  boolean onMenuItemSelected(final int featureId, final MenuItem item)
	{
		switch (item.getItemId())
		{
		
			// The delete item from the context menu.
			case 1:
				AdapterView.AdapterContextMenuInfo menuInfo;
				menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				try
				{
					
					final int cursorpos = menuInfo.position;
					// List positions equal cursor rows, so the tapped position locates the _id.
					rewardsCursor.moveToPosition(cursorpos);
					final int cursorid = rewardsCursor.getInt(rewardsCursor.getColumnIndex("_id"));
					
					// remove the entry from the db
					myDbHelper.removeShoppingRewards(cursorid);
					
					
					// Refreshes the adapter's cursor, then reloads the list and headers on a
					// worker thread; any exception here is swallowed.
					rewardsCursor.requery();
					loadrewardslist();
				}
				catch(final Exception e)
				{
				}
				
				
				break;
				
		}
		
		return super.onMenuItemSelected(featureId, item);
	}
	
	
	private class RewardslistAdapter extends CursorAdapter implements SectionIndexer {
		private final LayoutInflater mInflater;
		private Cursor mCursor;
		AlphabetIndexer alphaIndexer;
		
		public RewardslistAdapter(final Context context, final Cursor cursor) {
			// The third argument lets CursorAdapter requery on content changes.
			super(context,cursor,true);
			mInflater = LayoutInflater.from(context);
			mCursor= cursor;
			// Indexes the "title" column; section 0 is the space and 1 to 26 are A to Z, with the
			// cursor expected sorted by title.
			alphaIndexer = new AlphabetIndexer(cursor,
					cursor.getColumnIndex("title"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			
		}
		
		@Override
		public void bindView(final View view, final Context context, final Cursor cursor) {
			
			
			// mCursor is the row CursorAdapter just moved to, so its position is the list
			// position.
			final int cursorpos=mCursor.getPosition();
			boolean isheader = false;
			{
				final TextView textTitle = (TextView)view.findViewById(R.id.title);
				
				
				final TextView account_value = (TextView)view.findViewById(R.id.account_value);
				final TextView points = (TextView)view.findViewById(R.id.points);
				final TextView points_label = (TextView)view.findViewById(R.id.points_label);
				// The shared row layout has a points label; store rows hide it and leave the
				// points text unset.
				points_label.setVisibility(View.GONE);
				
				String name = mCursor.getString(mCursor.getColumnIndex("title"));
				
				final char firstchar = name.charAt(0);
				// All 26 slots are checked, so row 0 matches unused zero slots whenever fewer than
				// 26 changes were found.
				for (int i = 0; i < 26; i ++)
				{
					if (cursorpos == headerpositions[i])
					{
						isheader = true;
						break;
					}
				}
				
				if(isheader)
				{
					final TextView header =	 (TextView)view.findViewById(R.id.list_headerrewards);
					header.setVisibility (View.VISIBLE);
					// Shows the first character as stored, so "target" gives " t".
					final String headertext = " " + firstchar;
					header.setText (headertext);
				}
				else
				{
					((TextView)view.findViewById(R.id.list_headerrewards)).setVisibility(View.GONE);
				}
				
				
				// Capitalizes only the first letter, so "best buy" becomes "Best buy".
				name = name.substring(0, 1).toUpperCase() + name.substring(1);
				
				textTitle.setText(name);
				account_value.setText(mCursor.getString(mCursor.getColumnIndex("username")));
				
			}
		}
		@Override
		public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
			// ListView attaches the row itself.
			return mInflater.inflate(R.layout.rewardshome_list, parent, false);
		}
		@Override
		public int getPositionForSection(final int section) {
			// Section lookups are delegated to the indexer.
			return alphaIndexer.getPositionForSection(section);
		}
		@Override
		public int getSectionForPosition(final int position) {
			return alphaIndexer.getSectionForPosition(position);
		}
		@Override
		public Object[] getSections() {
			return alphaIndexer.getSections();
		}
	}
	
	private void callrewardsflightstab()
	{
		// Page 1 is airline; hotels, cars and agencies use 2, 3 and 4.
		RewardsGroup.rewardsgroup.rewardsflipper.setDisplayedChild(1);
	}
	
	private void callrewardshotelstab()
	{
		RewardsGroup.rewardsgroup.rewardsflipper.setDisplayedChild(2);
	}
	
	private void callrewardscarstab()
	{
		RewardsGroup.rewardsgroup.rewardsflipper.setDisplayedChild(3);
	}
	
	private void callrewardsagenciesetab()
	{
		RewardsGroup.rewardsgroup.rewardsflipper.setDisplayedChild(4);
	}
	
	private void loadrewardslist()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					rewardsCursor = null;
					// Replaces the shared cursor with the store rows from the worker thread.
					rewardsCursor = myDbHelper.getShoppingRewards();
					
					
					// Must finish before the message, since bindView reads headerpositions.
					findheaders();
				}
				catch (final Exception e)
				{
					// No message is sent, so the visible list is left unchanged.
					return;
				}
				
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	private void findheaders()
	{
		// Zero rows leave the array as it was; the handler then binds nothing.
		final int cursorcount = rewardsCursor.getCount();
		char firstchar;
		if (cursorcount > 0)
		{
			rewardsCursor.moveToFirst();
			
			// Rebuilt on each scan so that old positions are dropped.
			headerpositions = new int[26];
			int j = 0;
			
			for (int i = 0; i < cursorcount ; i++)
			{
				
				
				// A blank title throws here, which the worker's catch treats as a failed load.
				firstchar = rewardsCursor.getString(rewardsCursor.getColumnIndex("title")).charAt(0);
				
				final String firststr = ""+ firstchar;
				final String cachar = "" + lastHeaderChar;
				// The comparison ignores case, so "Gap" after "guess" adds no header.
				if (!firststr.equalsIgnoreCase(cachar))
				{
					lastHeaderChar = firstchar;
					// A 27th letter change overruns the array and ends the load through the
					// worker's catch.
					headerpositions[j] = i;
					j++;
				}
				
				
				// Ends past the last row; the handler rewinds it.
				rewardsCursor.moveToNext();
			}
			
		}
		
	}
	
	
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Null when the worker has not assigned a cursor yet.
		if (rewardsCursor != null)
			rewardsCursor.close();
		myDbHelper.closeDB();
	}
	
	
	public void onBackPressed()
	{
		// Back finishes this page directly.
		finish();
	}
	
	private void initRewardsButtons()
	{
		albutton.setBackgroundResource(R.drawable.airline_unselected);
	    hobutton.setBackgroundResource(R.drawable.hotel_unselected);
	    cabutton.setBackgroundResource(R.drawable.car_unselected);
	    agbutton.setBackgroundResource(R.drawable.agency_unselected);
	    shopbutton.setBackgroundResource(R.drawable.cart_selected);
	}
	
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id)
	{
			// point the cursor at the tapped row
			rewardsCursor.moveToPosition(position);
			// The title is capitalized the same way as in the list.
			String name = rewardsCursor.getString(rewardsCursor.getColumnIndex("title"));
			name = name.substring(0, 1).toUpperCase() + name.substring(1);
			
			final Intent i = new Intent(RewardShoppingActivity.this, RewardEditActivity.class);
			// Reuses the airline editor with type "store" and fills its airline-named keys with
			// store values.
			i.putExtra("type", "store");
			i.putExtra("rewardid", rewardsCursor.getInt(rewardsCursor.getColumnIndex("_id")));
			i.putExtra("airlinename", name);
			// The account number comes from account_no, and the login name from username is sent
			// separately as userid.
			i.putExtra("accountnumber", rewardsCursor.getString(rewardsCursor.getColumnIndex("account_no")));
			// The third field, expiry date, points and field-3 label are sent empty, and
			// reward_field3 is "no".
			i.putExtra("third_field", "");
			i.putExtra("password", rewardsCursor.getString(rewardsCursor.getColumnIndex("password")));
			
			i.putExtra("userid", rewardsCursor.getString(rewardsCursor.getColumnIndex("username")));
			
			i.putExtra("miles_expirydate", "");
			
			// Always sends the plain mobile URL with executescript "n"; store rows have no login
			// URL branch.
			i.putExtra("website", rewardsCursor.getString(rewardsCursor.getColumnIndex("mobile_url")));
			i.putExtra("executescript", "n");
			i.putExtra("url_type", "m_url");
			
			i.putExtra("phone", rewardsCursor.getString(rewardsCursor.getColumnIndex("phone")));
			i.putExtra("points", "");
			i.putExtra("reward_field3", "no");
			i.putExtra("reward_field3_label", "");
			
			// The cursor and database are closed before the editor starts.
			rewardsCursor.close();
			myDbHelper.closeDB();
			
			// Started with startActivity rather than for a result.
			RewardShoppingActivity.this.startActivity(i);
		
		
	}
	
	
	
	
	
}
