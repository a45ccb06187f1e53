/*
 * Adapts a JSON array of objects to a list, one row per element, showing its "title" in the
 * customphone_list row layout. The row count follows the array's length, and recycled rows are
 * reused through a ViewHolder stored as the view's tag.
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

/**
 * Lists gift-card or store-locator entries from a JSON array by their "title".
 */
public class GiftCardsJSONAdapter extends BaseAdapter implements ListAdapter {

	private final Activity activity;
	private JSONArray jsonarray;
	private ViewHolder holder = null;

	public GiftCardsJSONAdapter(Activity activity, JSONArray jsonarray) {
		this.activity = activity;
		this.jsonarray = jsonarray;
	}

	@Override
	public int getCount() {
		return jsonarray.length();
	}

	@Override
	public Object getItem(int position) {
		// An element that is not an object, or that lacks "title", makes this return null, because
		// the JSONException is swallowed.
		String title = null;
		try {
			title = jsonarray.getJSONObject(position).getString("title");
		} catch (JSONException e) {
		}
		return title;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.customphone_list, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.names);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// For a bad element only the stack trace is printed, so a reused row keeps its previous
		// text.
		try {
			holder.name.setText(jsonarray.getJSONObject(position).getString("title"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	private class ViewHolder {
		private TextView name;
	}
}
