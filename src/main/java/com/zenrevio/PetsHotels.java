/*
 * Shows the pet-friendly hotel list from the bundled database: onCreate copies the database on
 * first run, opens it, queries hotels and hands the cursor to an inner CursorAdapter that fills
 * name and pet-friendly columns per row. Tapping a row moves that shared cursor to the row, and
 * the confirmation dialog reads its phone column for both the title and the dialed number. Back
 * handling and the flights button drive ToolsGroup.toolsgroup.toolsflipper, so this screen relies
 * on that host being live. The cursor and helper stay open until onDestroy closes them.
 */
package com.zenrevio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevio.utils.Utils;
import com.garvero.airport.R;

import java.io.IOException;

public class PetsHotels extends ListActivity{
	
	 /**
	  * Dialog id passed to showDialog and removeDialog; onCreateDialog builds the call prompt only
	  * for this value.
	  */
	 private static final int DIALOG_YES_NO_MESSAGE = 1;
	 
	 public DataBaseHelper myDbHelper;
	 /**
	  * Shared between the adapter and the call dialog, so its current position decides which hotel
	  * is dialed.
	  */
	 Cursor hotelscur;
     public SharedPreferences myPrefs;
     
     Button flights,hotels;
     TextView reviewtitle,header1,header2,header3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets);
		
		myPrefs= getSharedPreferences("preference",
				android.content.Context.MODE_PRIVATE);
		flights=(Button)findViewById(R.id.flights);
		hotels=(Button)findViewById(R.id.hotels);
		 flights.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				callflightstab();
			}
			 
		 });
		 
		 // Marks the hotels tab as selected: white background with black text, while flights is
		 // transparent with white text.
		 hotels.setBackgroundResource(R.drawable.white_button_right);
		 flights.setBackgroundResource(android.R.color.transparent);
		 hotels.setTextColor(getResources().getColor(android.R.color.black));
		 flights.setTextColor(getResources().getColor(android.R.color.white));
		
	  reviewtitle=(TextView)findViewById(R.id.reviewtitle);
	  reviewtitle.setText("Pets");
	  header1=(TextView)findViewById(R.id.header1);
	  header1.setText("Hotels");
	  header2=(TextView)findViewById(R.id.header2);
	  header2.setText("Pet Friendly");
	  
	  // The notes area of the shared pets layout has no use on this list, so it is hidden.
	  RelativeLayout rl_notes=(RelativeLayout)findViewById(R.id.noteslayout);
	  rl_notes.setVisibility(View.GONE);
	  
	  myDbHelper = new DataBaseHelper(PetsHotels.this);
	  // The database copy runs only while the "database_set" preference is absent; a failed copy
	  // aborts with an Error, since the query below cannot work without it.
	  if(!myPrefs.contains("database_set")){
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
		// moveToFirst leaves the cursor on row 0 before the adapter takes it; an empty result
		// leaves an empty list.
		hotelscur=myDbHelper.getpetsHotels();
		hotelscur.moveToFirst();
		setListAdapter(new BaggagelistAdapter(PetsHotels.this,hotelscur));
    
	}
	
	/**
	 * Binds each hotel row to the tablerowpet_list layout with two text fields.
	 */
	private class BaggagelistAdapter extends CursorAdapter {

		private final LayoutInflater mInflater;
		private Cursor mCursor;

		public BaggagelistAdapter(Context context, Cursor cursor) {
			super(PetsHotels.this, cursor);
			mInflater = LayoutInflater.from(context);
			mCursor= cursor;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			TextView value1=(TextView)view.findViewById(R.id.value1);
			// mCursor is the same object the adapter positions before each bind, so reading it
			// returns the row being drawn.
			String name=mCursor.getString(mCursor.getColumnIndex("hotel_name"));
			value1.setText(name);


			TextView value2=(TextView)view.findViewById(R.id.value2);
			String petfriendly=mCursor.getString(mCursor.getColumnIndex("pet_friendly"));
			value2.setText(petfriendly);
			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.tablerowpet_list, parent, false);
		}

	}

	 @Override
		protected Dialog onCreateDialog(int id) {

	        switch (id) {
	        case DIALOG_YES_NO_MESSAGE:
	        	// The title shows the phone column of the cursor's current row, formatted and
	        	// passed through Utils.removedash. Every button and cancel path calls
	        	// removeDialog, so the next showDialog rebuilds the prompt for the newly tapped
	        	// hotel instead of reusing the old title.
	        	AlertDialog diaBox = new AlertDialog.Builder(ToolsGroup.toolsgroup)
	        	 		.setIcon(R.drawable.alert_dialog_icon )
	        	 		.setTitle("Call "+Utils.removedash(PhoneNumberUtils.formatNumber(hotelscur.getLong(hotelscur.getColumnIndex("phone"))+"")))
	        	 		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	        	 		    public void onClick(DialogInterface dialog, int whichButton) {
	        	 		       removeDialog(DIALOG_YES_NO_MESSAGE);
	        	 		       // Reads the phone again at confirm time, from the row chosen in
	        	 		       // onListItemClick.
	        	 		       call(hotelscur.getLong(hotelscur.getColumnIndex("phone")));
	        	 		    }
	        	 		})
	        	 		.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	        	 		    public void onClick(DialogInterface dialog, int whichButton) {
	        	 		      removeDialog(DIALOG_YES_NO_MESSAGE);
	        	 		    }
	        	 		}).setOnCancelListener(new DialogInterface.OnCancelListener(){

							@Override
							public void onCancel(DialogInterface dialog) {
								removeDialog(DIALOG_YES_NO_MESSAGE);
								
							}
        	 				
        	 			})
	        	 		.create();
	            return diaBox;
	        default:
	            return null;
	        }
	    }

		@Override
		public void onBackPressed() {
			// Removes every flipper child after the first and shows child 0; with three children,
			// removeViews(1, 2) leaves only child 0.
			ToolsGroup.toolsgroup.toolsflipper.removeViews(1, ToolsGroup.toolsgroup.toolsflipper.getChildCount()-1);
			ToolsGroup.toolsgroup.toolsflipper.setDisplayedChild(0);
		}

		public void callflightstab() {
			// Flights lives at flipper index 1, so switching tabs only changes the displayed
			// child.
			ToolsGroup.toolsgroup.toolsflipper.setDisplayedChild(1);

			
		}
		 @Override
		    protected void onListItemClick(ListView l, View v, int position, long id) {
		        super.onListItemClick(l, v, position, id);
		        // the dialog reads the phone number from the cursor's current row
		        hotelscur.moveToPosition(position);
		        showDialog(DIALOG_YES_NO_MESSAGE);
		        
		    }
		 private void call(Long number) {
		        try {
		            Intent callIntent = new Intent(Intent.ACTION_CALL);
		            // The number becomes its decimal digits in a tel: URI; if no activity handles
		            // the intent the call silently does nothing.
		            callIntent.setData(Uri.parse("tel:"+number));
		            startActivity(callIntent);
		        } catch (ActivityNotFoundException e) {
		        	
		        }
		    }
			 
			 @Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					boolean result = false;
					
					if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
						
						// Back pops the flipper to its first child while it holds more than one;
						// only with a single child does the default back behaviour run.
						if(ToolsGroup.toolsgroup.toolsflipper.getChildCount()>1){
							ToolsGroup.toolsgroup.toolsflipper.removeViews(1, ToolsGroup.toolsgroup.toolsflipper.getChildCount()-1);
							ToolsGroup.toolsgroup.toolsflipper.setDisplayedChild(0);
						}
						else{
							result = super.onKeyDown(keyCode, event);
						}
					}
					else
						result = super.onKeyDown(keyCode, event);
					
					return result;
				}
			 
			 
			 
				@Override
				protected void onDestroy() {
					super.onDestroy();
					// Closes the cursor before the helper that owns the database it reads.
					hotelscur.close();
					myDbHelper.closeDB();
				}
}
