/*
 * Offers parcel tracking in two ways: a list of carrier pages built from paired string arrays, and
 * per-carrier handlers that build a tracking url from a typed number. Both paths put a url into
 * the one intent made in onCreate, whose title is fixed to the back string, and start the web view
 * screen.
 */
package com.zenrevio;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

public class TrackPackage extends ListActivity {
	
	/**
	 * Parallel arrays from resources: titles[i] labels row i and urls[i] is opened for that row.
	 * Both must share length and order, or tapping a row past the end of urls throws.
	 */
	private String[] 
	titles, 
	urls;
	
	private Intent 
	intent;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_pkg);
        
        intent= new Intent().setClass(this, Webview.class);
		// The title is set once here; only the url changes between launches.
		intent.putExtra("title",getString(R.string.back));
        
        titles=getResources().getStringArray(R.array.track_pkg_name);
        urls=getResources().getStringArray(R.array.track_pkg_urls);
        
        setListAdapter(new FlagAdapter(this, R.layout.shopping_list_row));

        
    }
    
    /**
     * The public (View) signature is the form a layout onClick attribute calls; it simply closes
     * the screen.
     */
    public void finish(View v){
    	finish();
    }
    
    public void fedEx(View v){

        // The number field is found among the tapped button's siblings, so the button and the
        // field with id no must share a parent.
        View parent= (View) v.getParent();
        
        EditText t =(EditText) parent.findViewById(R.id.no);
        
        // The typed text is appended to the url as it stands; an empty field gives the base query
        // with nothing after it.
        String trackingNum= t.getText().toString();
        
		intent.putExtra("url", "https://www.fedex.com/fedextrack/html/index.html?tracknumbers="+trackingNum);
		startActivity(intent);
    }
    
    /**
     * Each carrier handler repeats the same steps and differs only in the base url the number is
     * appended to.
     */
    public void ups(View v){
    	
    	View parent= (View) v.getParent();
        EditText t =(EditText) parent.findViewById(R.id.no);
        
        String trackingNum= t.getText().toString();
        
		intent.putExtra("url", "https://m.ups.com/mobile/track?loc=en_US#Track"+trackingNum);
		startActivity(intent);
    }
    
    public void usps(View v){

    	View parent= (View) v.getParent();
        EditText t =(EditText) parent.findViewById(R.id.no);
        
        String trackingNum= t.getText().toString();
        
		intent.putExtra("url", "https://tools.usps.com/go/TrackConfirmAction_input?origTrackNum="+trackingNum);
		startActivity(intent);
    }
    
    public void dhl(View v){
    	
    	View parent= (View) v.getParent();
        EditText t =(EditText) parent.findViewById(R.id.no);
        
        String trackingNum= t.getText().toString();
        
		intent.putExtra("url", "http://webtrack.dhlglobalmail.com/?trackingnumber="+trackingNum);
		startActivity(intent);
    }
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		intent.putExtra("url", urls[position]);
		startActivity(intent);
	}
    
    private class FlagAdapter extends ArrayAdapter<String>{

		private int 
			mViewResourceId = 0;

		private LayoutInflater 
			mInflater;
		
		public FlagAdapter(Context c, int id) {
			super(c, id);
			mInflater = (LayoutInflater)c.getSystemService( 
			   Context.LAYOUT_INFLATER_SERVICE);
			mViewResourceId = id;
		}

		@Override
		public int getCount() {
			// The count comes from titles rather than the adapter's own items, since no items are
			// ever added to it.
			return titles.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call; convertView is not used.
			final View v = mInflater.inflate(mViewResourceId, null);
			
			final TextView tv = (TextView)v.findViewById(R.id.names);
			tv.setText(titles[position]);
			
			ImageView im =(ImageView) v.findViewById(R.id.arrow);
			
			// The arrow is shown on every row to mark it as something that opens a page.
			im.setVisibility(View.VISIBLE);

			return v;
		}
		
		@Override
			public String getItem(int position) {
				return titles[position];
			}
		
		@Override
		public long getItemId(int position) {
			// The id equals the position, the same index used into urls when a row is clicked.
			return position;
		}
				
	}
    
}
