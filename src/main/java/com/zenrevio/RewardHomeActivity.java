/*
 * Shows the saved airline reward accounts as an alphabetical list with letter headers, as one page
 * of the flipper held by RewardsGroup. onCreate applies the stored language, wires the buttons and
 * calls loadCursor. loadCursor opens the database and starts a worker thread that queries the rows
 * and records where each new first letter begins. The handler then binds the adapter on the UI
 * thread. rewardsCursor, headerpositions and lastHeaderChar are shared by the worker, the handler,
 * the adapter and the click handlers. Opening the add or edit screen first closes the cursor and
 * the database, and so does onStop.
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

import com.zenrevio.utils.Utils;
import com.garvero.airport.R;

import java.io.IOException;
import java.util.Locale;

public class RewardHomeActivity extends ListActivity
{
	/**
	 * Assigned by the worker thread in loadrewardslist and read by the handler, the adapter and
	 * the click handlers; it is null until a query returns.
	 */
	private Cursor rewardsCursor;
	/**
	 * Created in loadCursor; its database is closed before the add or edit screen starts and again
	 * in onStop.
	 */
	private DataBaseHelper myDbHelper;
	private TextView reward_empty;
	private Button reward_add;

	/**
	 * The "preference" store, read for the language code and for the database_set flag.
	 */
	private SharedPreferences myPrefs;
	private Button shopbutton;
	
	private Button back,albutton, hobutton, cabutton,agbutton;
	private ImageView backi;
    
	/**
	 * Starts as the char zero and is not reset between scans, so a reload compares its first row
	 * against the last header letter of the previous scan.
	 */
	private char lastHeaderChar;
	/**
	 * Unused slots stay 0, so position 0 matches them whenever fewer than 26 letter changes were
	 * found.
	 */
	private int[] headerpositions;

	/**
	 * Built with the activity on the UI thread, so handleMessage runs there and the worker never
	 * touches views itself.
	 */
	private final Handler handler = new Handler()
	{
		
		public void handleMessage(final Message msg)
		{
			// For an empty result no adapter is set; only the empty label is shown.
			if(rewardsCursor.getCount()<1)
			{
				reward_empty.setVisibility(View.VISIBLE);   
			}
			else
			{
				reward_empty.setVisibility(View.GONE);
				// findheaders leaves the cursor past the last row, so it is moved back before the
				// adapter takes it.
				rewardsCursor.moveToFirst();
	        

				// RewardsGroup.rewardsgroup is the context, so rows are inflated through that
				// activity's inflater.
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
		        // The stored code, default "en", is lowercased first, so "FR" becomes the locale
		        // "fr".
		        conf.locale = new Locale(myPrefs.getString("default_language_code", "en").toLowerCase());
		        res.updateConfiguration(conf, dm);
		
		// The layout is inflated after the locale change, so its strings resolve in the chosen
		// language.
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


	        // Both the text button and the image leave the page by finishing the activity.
	        back.setOnClickListener(new View.OnClickListener()
			{
			    @Override
				public void onClick(final View v)
			    {
					finish();
			    }
			});
	        
	        backi.setOnClickListener(new View.OnClickListener()
			{
			    @Override
				public void onClick(final View v)
			    {
					finish();
			    }
			});
				
      
		
	        // The category buttons switch the shared flipper to another page instead of starting
	        // an activity.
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
	        
	        shopbutton.setOnClickListener(new View.OnClickListener()
			{
			    @Override
				public void onClick(final View v)
			    {
					callrewardShoppingTab();

			    }
			});
	        
	        reward_add.setOnClickListener(new View.OnClickListener()
	        {
	             @Override
				public void onClick(final View v)
	             {
	            	// Tagged "airline" and started with request code 1; the cursor and database
	            	// are closed first.
	            	final Intent i = new Intent(RewardHomeActivity.this, RewardsAdd.class);
	            	i.putExtra("type", "airline");
	            	rewardsCursor.close();
		   	         myDbHelper.closeDB();
	            	RewardHomeActivity.this.startActivityForResult(i, 1);
	             }
	        }); 
   
			loadCursor();   
	}

	private void loadCursor()
	{
		// A new helper per call; when the database_set preference is absent the database is
		// created first, and an IOException there is rethrown as an Error.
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
	            // An open failure propagates unchanged.
	            myDbHelper.openDataBase();
	        }
	        catch(final SQLException sqle)
	        {
	                throw sqle;
	        } 
	        
	        // The worker fills the cursor later, so it can still be null until the handler runs.
	        rewardsCursor = null;
			loadrewardslist();

	        
	        
	        
			// A long press offers a single item with id 1, which onMenuItemSelected treats as
			// delete.
			this.getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){

	        	@Override
			public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
				{
					menu.add(0, 1, 0, getString(R.string.delete_this_item_from_list));
					
				}});
	}
	
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id)
	{
		// point the cursor at the tapped row
		rewardsCursor.moveToPosition(position);
		String name = rewardsCursor.getString(rewardsCursor.getColumnIndex("s_title"));
		// Only the first letter is raised, so "delta air" becomes "Delta air".
		name = name.substring(0, 1).toUpperCase() + name.substring(1);
	      	
		final Intent i = new Intent(RewardHomeActivity.this, RewardEditActivity.class);
		i.putExtra("type", "airline");
		i.putExtra("rewardid", rewardsCursor.getInt(rewardsCursor.getColumnIndex("_id")));
		i.putExtra("airlinename", name);
		i.putExtra("accountnumber", rewardsCursor.getString(rewardsCursor.getColumnIndex("username")));
		i.putExtra("third_field", rewardsCursor.getString(rewardsCursor.getColumnIndex("third_field")));
		i.putExtra("password", rewardsCursor.getString(rewardsCursor.getColumnIndex("password")));
		i.putExtra("miles_expirydate", rewardsCursor.getString(rewardsCursor.getColumnIndex("miles_expirydate")));
		// A login URL wins: it is sent with executescript "y" and url_type "m_login". Otherwise a
		// plain mobile URL is sent with "n" and "m_url". When both are blank, no website extra is
		// added.
		if(!((Utils.isBlank(rewardsCursor.getString(rewardsCursor.getColumnIndex("mobile_loginurl"))))))
		{
			i.putExtra("website", rewardsCursor.getString(rewardsCursor.getColumnIndex("mobile_loginurl")));
			i.putExtra("executescript", "y");
			i.putExtra("url_type", "m_login");
		}
		else if(!((Utils.isBlank(rewardsCursor.getString(rewardsCursor.getColumnIndex("s_mobile_url"))))))
		{
			i.putExtra("website", rewardsCursor.getString(rewardsCursor.getColumnIndex("s_mobile_url")));
			i.putExtra("executescript", "n");
			i.putExtra("url_type", "m_url");
		}
		i.putExtra("phone", rewardsCursor.getString(rewardsCursor.getColumnIndex("s_phone")));
		i.putExtra("points", rewardsCursor.getString(rewardsCursor.getColumnIndex("points")));
		i.putExtra("reward_field3", rewardsCursor.getString(rewardsCursor.getColumnIndex("reward_field3")));
		i.putExtra("reward_field3_label", rewardsCursor.getString(rewardsCursor.getColumnIndex("reward_field3_label")));
		
		// The cursor and database are closed before the editor starts with request code 1.
		rewardsCursor.close();
   	     	myDbHelper.closeDB();
   	     	
   	     	
    	RewardHomeActivity.this.startActivityForResult(i, 1);
		
	}
	
	
	@Override
	public  boolean onMenuItemSelected(final int featureId, final MenuItem item)
	{
        switch (item.getItemId())
        {
        
                // Id 1 is the delete item added in loadCursor.
                case 1:
                	AdapterView.AdapterContextMenuInfo menuInfo;
                	 menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                	 // Any exception in the lookup, delete or reload is caught and ignored, and
                	 // the method still ends in the superclass call.
                	 try
                	 {
                	
                		 // A CursorAdapter maps list positions one to one onto cursor rows, so the
                		 // tapped position selects the row to delete.
                		 final int cursorpos = menuInfo.position;
                		 rewardsCursor.moveToPosition(cursorpos);
                     final int cursorid = rewardsCursor.getInt(rewardsCursor.getColumnIndex("_id"));
                     
                     // remove the entry from the db
                     myDbHelper.removerewards(cursorid);

                 
                     // The requery refreshes the cursor the current adapter holds; loadrewardslist
                     // then fetches a new cursor and new header positions and rebinds through the
                     // handler.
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
	
	/**
	 * headerpositions is read here, so it must be filled by findheaders before this adapter
	 * exists.
	 */
	private class RewardslistAdapter extends CursorAdapter implements SectionIndexer
	{
	    private final LayoutInflater mInflater;
	    private Cursor mCursor;
	    AlphabetIndexer alphaIndexer;
	    public RewardslistAdapter(final Context context, final Cursor cursor) {
	            // The third argument makes CursorAdapter requery when the cursor's content
	            // changes.
	            super(context,cursor,true);
	            mInflater = LayoutInflater.from(context);
	            mCursor= cursor;
	            // Sections are the characters of the alphabet string: section 0 is the space and 1
	            // to 26 are A to Z. AlphabetIndexer expects the cursor sorted by s_title.
	            alphaIndexer = new AlphabetIndexer(cursor,
				cursor.getColumnIndex("s_title"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");

			
	    }
	    @Override
	    public void bindView(final View view, final Context context, final Cursor cursor) {
	    
	    	
	    // mCursor is the cursor CursorAdapter has just moved to this row, so its position equals
	    // the list position.
	    final int cursorpos=mCursor.getPosition();
	    boolean isheader = false;
	  	   {
	  	    TextView textTitle = (TextView)view.findViewById(R.id.title);
	  	   
	  	
			TextView account_value = (TextView)view.findViewById(R.id.account_value);
			TextView points = (TextView)view.findViewById(R.id.points);
			
			String name = mCursor.getString(mCursor.getColumnIndex("s_title"));
			
			final char firstchar = name.charAt(0);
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
				// The header shows the row's own first character in its stored case, so "alaska"
				// gives " a".
				final String headertext = " " + firstchar;
				header.setText (headertext);
			}
			else
			{
				((TextView)view.findViewById(R.id.list_headerrewards)).setVisibility(View.GONE);
			}
			
			
			name = name.substring(0, 1).toUpperCase() + name.substring(1);
			
			textTitle.setText(name);
			// The points column fills the text beside the username.
			account_value.setText(mCursor.getString(mCursor.getColumnIndex("username")));
			points.setText(mCursor.getString(mCursor.getColumnIndex("points")));

	  	   }
	      }
	    @Override
	    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
	      // The row is not attached to the parent here; the ListView adds it itself.
	      return mInflater.inflate(R.layout.rewardshome_list, parent, false);
	    }
		@Override
		public int getPositionForSection(final int section) {
			// Fast-scroll lookups go straight to the indexer.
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
	
	
	private void callrewardshotelstab()
	{
    	// Flipper page 2; the cars, agencies and shopping buttons use 3, 4 and 0.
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
	
	private void callrewardShoppingTab()
	{
   	 	RewardsGroup.rewardsgroup.rewardsflipper.setDisplayedChild(0);
    }
    
    /**
     * Runs the query and the header scan off the UI thread. The handler message is sent only when
     * they succeed.
     */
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
    	        	 // Replaces the shared cursor from the worker thread with rows of type
    	        	 // "airline".
    	        	 rewardsCursor = myDbHelper.geAirlinerewards("airline");
    	        	 // The scan runs before the message is sent, because bindView reads its
    	        	 // result.
    	        	 findheaders();
    	        }
    	        catch (final Exception e)
    	       {
    	        	// On failure the list keeps whatever it showed before.
    	        	return;
    	        }   
    	      
    	        handler.sendEmptyMessage(0);
    	    }
    	}.start();
    }

    /**
     * Records the row index wherever the first character differs, ignoring case, from the previous
     * row. For example, "abc", "Ace", "bob" gives {0, 2, 0, ...}. lastHeaderChar keeps its value across
     * calls, and the array has room for 26 headers.
     */
    private void findheaders()
    {
    	// With zero rows the array is not rebuilt; the handler then shows the empty label and
    	// binds no adapter.
    	int cursorcount = rewardsCursor.getCount();
    	char firstchar;
    	if (cursorcount > 0)
    	{
    		rewardsCursor.moveToFirst();
    		
    		// A fresh array on each scan, so positions from an earlier load do not carry over.
    		headerpositions = new int[26];
    		int j = 0;
    		
    		for (int i = 0; i < cursorcount ; i++)
    		{
    			// A blank title has no char 0 and throws here; the worker's catch then skips the
    			// update.
    			firstchar = rewardsCursor.getString(rewardsCursor.getColumnIndex("s_title")).charAt(0);
   				String firststr = ""+firstchar;
   				final String cachar = ""+lastHeaderChar;
   				// One-character strings let case be ignored, so "Apple" after "avocado" adds no
   				// header.
   				if (!firststr.equalsIgnoreCase(cachar))
   				{
   					lastHeaderChar = firstchar;
   					// A 27th change overruns the array, and the exception is handled as a failed
   					// load.
   					headerpositions[j] = i;
   					j++;
   				}
   				
   				
    			rewardsCursor.moveToNext();
    		}
    	}
    }



@Override
protected void onStop() 
 {
    super.onStop();
    // The cursor can still be null if the worker has not assigned it yet.
    if (rewardsCursor != null)
        rewardsCursor.close();
    myDbHelper.closeDB();
 } 

public void onBackPressed()
{
	// Back finishes this page directly.
	finish();
}

}
