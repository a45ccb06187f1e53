/*
 * Shows phone-list rows from a database cursor, with fast-scroll sections and a letter header
 * above chosen rows. An AlphabetIndexer over the s_title column answers the three SectionIndexer
 * calls, mapping sections to positions and back. bindView reads the title at the cursor's current
 * position, capitalises its first letter, and shows the header when that position appears among
 * the first 26 entries of headerpositions. The list id picks which website string fills the second
 * line.
 */
package com.zenrevio.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PhonelistAdapter extends CursorAdapter implements ListAdapter,SectionIndexer {
    private final LayoutInflater mInflater;
    private Cursor mCursor;
    private AlphabetIndexer alphaIndexer;
    /**
     * True only when the list id given to the constructor equals "fl", ignoring case.
     */
    private boolean isFl = true;
    /**
     * Row positions that start a letter group; bindView reads indexes 0 to 25, so the array needs
     * at least 26 entries.
     */
    private int[] headerpositions;
   
    
    public PhonelistAdapter(Context context, Cursor c,int[] headerpositions,String listid) {
        super(context, c);
            
        mInflater = LayoutInflater.from(context);
        mCursor = c;
        // The indexer is built only over an open cursor; a cursor already closed here leaves it
        // null for the three section methods.
        if(!c.isClosed()){
        	// Section 0 is a space, then the digits, then A to Z, so titles are grouped by their
        	// first character in that order.
        	alphaIndexer = new AlphabetIndexer(c, c.getColumnIndex("s_title"), " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
        this.headerpositions = headerpositions;
        if(listid.equalsIgnoreCase("fl")){
        	isFl = true;
        }else{
        	isFl = false;
        }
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
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	  // Position of the cursor given to the constructor, compared below against the header
    	  // positions.
    	  int cursorpos = mCursor.getPosition();
    	  TextView textTitle = (TextView) view.findViewById(R.id.names);
	   	  
          TextView  phonenumber = (TextView) view.findViewById(R.id.phonenumber);
           
        	   String name = mCursor.getString(mCursor.getColumnIndex("s_title"));
        	   // The title must be non-empty, since charAt(0) throws on an empty string.
        	   char firstchar=name.charAt(0);
    		   firstchar = Character.toUpperCase(firstchar);
    		   
    		boolean isheader=false;
    		// Linear search: with headerpositions[3] == 57, the row at position 57 gets a header.
    		for(int i=0;i<26;i++){
    		if(cursorpos==headerpositions[i]){
    			isheader = true;
    			break;
    		}
    		}
    		   
    		   if(isheader){
    		   View separater = view.findViewById(R.id.list_header);
    		   separater.setVisibility(View.VISIBLE);
    		   // For a title "delta" this gives " D", a space followed by the upper-cased letter.
    		   String headertext = " "+firstchar;
    		   ((TextView) separater).setText(headertext);
    		 }else{
    			 View separater = view.findViewById(R.id.list_header);
    			 // Hiding matters because row views are reused and may still show a header from an
    			 // earlier bind.
    			 separater.setVisibility(View.GONE);
    			 
    		 }
             
    		   
    	   
    	  // Only the first character changes: "delta air" becomes "Delta air".
    	  name = name.substring(0,1).toUpperCase()+name.substring(1);
		try {
			URLEncoder.encode(name, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        textTitle.setText(name);
        
        if(isFl)
        	phonenumber.setText(R.string.flight_phone_website);
       else
       	phonenumber.setText(R.string.phone_website); 
        
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.customphone_list, parent, false);
    }
}
