/*
 * Adapts a list of strings to shopping_list_row views, each row showing its string and an arrow.
 * The list_header view is shown only on the row whose position equals the header position given to
 * the constructor. Row views are reused through a ViewHolder stored as the view's tag.
 */
package com.zenrevio.shopping;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvero.airport.R;

import java.util.ArrayList;

public class ShoppingGroupAdapter extends ArrayAdapter<String> {
	private final Activity activity;
	private ArrayList<String> array;
    private int header_pos;
	private class ViewHolder {
		private TextView name;
		private TextView list_header;
		private ImageView arrow;

	}

	private ViewHolder holder = null;

	/**
	 * A pos outside 0 to size-1 means no row shows the header.
	 */
	ShoppingGroupAdapter(Activity activity,
			ArrayList<String> array, int pos) {
		super(activity, R.layout.shopping_list_row, array);
		assert activity != null;
		this.activity = activity;
		this.array = array;
		this.header_pos = pos;
	}

	@Override
	public String getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Ids are the positions themselves. The getItem call throws for a position outside the
		// list.
		getItem(position);
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(final int position, final View view,
			final ViewGroup parent) {
		View rowView = view;
		if (view == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.shopping_list_row, parent,
					false);
			holder = new ViewHolder();
			holder.name = (TextView) rowView.findViewById(R.id.names);
			holder.list_header = (TextView) rowView.findViewById(R.id.list_header);
			holder.arrow = (ImageView) rowView.findViewById(R.id.arrow);
			rowView.setTag(holder);
		} else {
			// Recycled rows carry their holder in the tag. Header visibility is set both ways
			// because a reused row may have shown it before.
			holder = (ViewHolder) rowView.getTag();
		}
		holder.name.setText(array.get(position));
		holder.arrow.setVisibility(View.VISIBLE);
		if(header_pos == position){
		holder.list_header.setVisibility(View.VISIBLE);
		}
		else{
		holder.list_header.setVisibility(View.GONE);}
		return rowView;
	}
}
