package com.zenrevio.shopping;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvero.airport.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the stores of the shop directory array by their s_title.
 */
public class SelectStoreJSONAdapter extends BaseAdapter {
	private SelectStore activity;
	private JSONArray jsonarray;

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
		// Returns null when the entry has no s_title.
		String title = null;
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
		if (view == null)
			view = activity.getLayoutInflater().inflate(R.layout.shopping_list_row, parent, false);
		((TextView) view.findViewById(R.id.names)).setText(String.valueOf(getItem(position)));
		return view;
	}
}
