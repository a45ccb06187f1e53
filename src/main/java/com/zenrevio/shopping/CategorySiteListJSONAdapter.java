/*
 * Shows a list of entries from a JSONArray, using each object's "title" string as the row text.
 * Rows whose positions appear in selected_items show a check mark, and each newly inflated row
 * receives the touch listener passed in.
 */
package com.zenrevio.shopping;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garvero.airport.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CategorySiteListJSONAdapter extends BaseAdapter implements ListAdapter{
	private final Activity activity;
	private JSONArray jsonarray;
	/**
	 * Positions to mark as checked; only the reference is kept, so changes the caller makes show
	 * on the next redraw.
	 */
	private ArrayList<Integer> selected_items;
	private ViewHolder holder = null;
	private OnTouchListener mTouchListener;
	
    CategorySiteListJSONAdapter(Activity activity, JSONArray jsonarray,ArrayList<Integer> selected_items,OnTouchListener listener) {
        assert activity != null;
		this.activity = activity;
		this.selected_items = selected_items;
	    this.mTouchListener = listener;
        this.jsonarray = jsonarray;
    }

	@Override
	public int getCount() {
		return jsonarray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the object or its "title" is missing, because the JSONException is
		// swallowed.
		String title = null;
		try {
			title = jsonarray.getJSONObject(position).getString("title");
		} catch (JSONException e) {
		}
		return title;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change if the array is reordered.
		return position;
	}
	
	@Override
	public View getView(int position,View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.shopping_list_row, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.names);
			holder.chkbox = (ImageView) convertView.findViewById(R.id.chkbox);
			convertView.setTag(holder);
			// Set only on newly inflated views; recycled views keep the same listener.
			convertView.setOnTouchListener(mTouchListener);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		try {
			// If this throws, the check mark update below is skipped and the recycled view keeps
			// its previous text and check state.
			holder.name.setText(jsonarray.getJSONObject(position).getString("title"));
			boolean exist = false;
			for(int i = 0;i < selected_items.size();i++){
				// The Integer is unboxed, so this compares values.
				if(selected_items.get(i) == position){
					exist = true;
					break;
				}
			}
			if(exist)
				holder.chkbox.setVisibility(ImageView.VISIBLE);
			else
				holder.chkbox.setVisibility(ImageView.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private class ViewHolder {
		private TextView name;
		private ImageView chkbox;
	}
}
