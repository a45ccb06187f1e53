/*
 * Shows each element of a JSON array as one row with its "s_title". Rows read their text through
 * getItem, so the list and the item a caller picks give the same string. Views are recycled with a
 * ViewHolder kept as the tag.
 */
package com.zenrevio.shopping;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garvero.airport.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the stores of shop_directory.php by their "s_title"; getItem is the title SelectStore
 * returns.
 */
class SelectStoreJSONAdapter extends BaseAdapter implements ListAdapter {

	private final SelectStore activity;
	private JSONArray jsonarray;
	private ViewHolder holder = null;

	SelectStoreJSONAdapter(SelectStore activity, JSONArray jsonarray) {
		this.activity = activity;
		this.jsonarray = jsonarray;
	}

	@Override
	public int getCount() {
		return jsonarray.length();
	}

	@Override
	public Object getItem(int position) {
		// "" rather than null, as the caller calls toString() on it
		String title = "";
		// A missing or non-object element leaves title as "", so its row shows empty text instead
		// of failing.
		try {
			title = jsonarray.getJSONObject(position).getString("s_title");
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
		// Inflates with the SelectStore activity's inflater, passing false so the ListView
		// attaches the row itself.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.customphone_list, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.names);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Going through getItem gives bad elements the "" fallback instead of throwing inside
		// getView.
		holder.name.setText(getItem(position).toString());
		return view;
	}

	private class ViewHolder {
		private TextView name;
	}
}
