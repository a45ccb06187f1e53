/*
 * Feeds a list view from a JSON array of objects, one row per element, using the
 * airportserved_list layout. Each row shows "s_code: s_title" above s_city, while getItem hands
 * back only the s_title string. A ViewHolder kept in each row view's tag caches its two text
 * views, so recycled rows skip the lookups; the holder field only tracks the row most recently
 * bound.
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

public class ApServedJSONAdapter extends BaseAdapter implements ListAdapter {

	private final Activity activity;
	private JSONArray jsonarray;
	private ViewHolder holder = null;

    public ApServedJSONAdapter(Activity activity, JSONArray jsonarray) {
        this.activity = activity;
        this.jsonarray = jsonarray;
    }

   @Override
    public int getCount() {
       // Any exception from the length call, such as one from a null array, is dropped and the
       // list reports zero rows.
       int length = 0;
       try {
        	length = jsonarray.length();
        } catch (Exception e) {
           
        }
       return length;
    }

   @Override
    public Object getItem(int i) {
       // Stays null when element i is not a JSON object or lacks s_title.
       String value = null;
       try {
				value = jsonarray.getJSONObject(i).getString("s_title");
			} catch (JSONException e) {
			}
       return value;
    }

   @Override
    public long getItemId(int position) {
       return position;
    }

   @Override
    public View getView(int index, View view, ViewGroup parent) {

       // A null view means no row is available for reuse, so one is inflated and its holder built;
       // otherwise the holder stored in the tag is reused.
       if (view == null) {
         view = this.activity.getLayoutInflater().inflate(R.layout.airportserved_list, parent, false);

         holder = new ViewHolder();
         //get controls
         holder.name = (TextView) view.findViewById(R.id.names);
         holder.city = (TextView) view.findViewById(R.id.city);

         view.setTag(holder);
       }else{
          holder = (ViewHolder) view.getTag();
       }

       try {
        // For an element {"s_code":"JFK","s_title":"Kennedy"} the first line reads "JFK: Kennedy".
        // A missing key throws before either text is set, so a reused row keeps the texts it
        // already showed.
        holder.name.setText(jsonarray.getJSONObject(index).getString("s_code")+": "+jsonarray.getJSONObject(index).getString("s_title"));
        holder.city.setText(jsonarray.getJSONObject(index).getString("s_city"));
       }

       catch (JSONException e) {
         e.printStackTrace();
       }
       return view;
    }
   
   public class ViewHolder {
	   public TextView name;
	   public TextView city;}
}
