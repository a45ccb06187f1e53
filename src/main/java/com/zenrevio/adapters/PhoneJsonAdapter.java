/*
 * Binds a JSON array to a list view, one row per element, using the customphone_list layout. Each
 * row shows the element's s_title plus a fixed phone_website string resource, and getItem returns
 * the same s_title. Row views are recycled through a ViewHolder stored in each view's tag.
 */
package com.zenrevio.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garvero.airport.R;

import org.json.JSONArray;
import org.json.JSONException;

public class PhoneJsonAdapter extends BaseAdapter implements ListAdapter {
	
	private ViewHolder holder = null;
	private JSONArray jsonarray;
	private Activity activity;

	@Override
    public long getItemId(int position) {
	
       return position;
    }
	
	
	public PhoneJsonAdapter(Activity activity,
			JSONArray jsonarray, int[] headerpositions) {
		this.activity = activity;
		this.jsonarray = jsonarray;

	}

	@Override
	public int getCount() {
		// Needs a non-null array; the row count is its element count.
		return jsonarray.length();
	}

	@Override
	public Object getItem(int i) {
		// Stays null when element i is not a JSON object or has no s_title.
		String value = null;
		try {
			value = jsonarray.getJSONObject(i).getString("s_title");
		} catch (JSONException e) {}
		return value;
	}


	  
	   @Override
	    public View getView(int index, View view, ViewGroup parent) {

	       // A null view forces inflation and a new holder; a reused view brings its holder back
	       // from the tag.
	       if (view == null) {
	         view = this.activity.getLayoutInflater().inflate(R.layout.customphone_list, parent, false);

	         holder = new ViewHolder();
	         //get controls
	         holder.title= (TextView) view.findViewById(R.id.names);
	         holder.phone = (TextView) view.findViewById(R.id.phonenumber);

	         view.setTag(holder);
	       } else {
	          holder = (ViewHolder) view.getTag();
	       }
	     
	       try {
	      
	        holder.title.setText(jsonarray.getJSONObject(index).getString("s_title"));
	        
	        // The second line never depends on the data: every row gets the same phone_website
	        // text.
	        holder.phone.setText(R.string.phone_website);
	        
	       
	       }

	       catch (JSONException e) {
	         e.printStackTrace();
	       }
	       return view;
	    }
	   
	   private class ViewHolder {
		   private TextView title;
		   private TextView phone;
		}

}
