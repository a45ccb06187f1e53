package com.zenrevio.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenrevio.TabviewApplication;
import com.garvero.airport.R;

/**
 * Lists the action names of a detail screen. Each row's icon is the drawable named at the same
 * position in TabviewApplication.getApdetailRes(); rows marked in getIsDtop() open a desktop site.
 */
public class AirportDetailAdapter extends BaseAdapter implements ListAdapter {

	private final Activity activity;
	private String[] names;
	private ViewHolder holder = null;

	public AirportDetailAdapter(Activity activity, String[] names) {
		this.activity = activity;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.airportdetail_row, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.names);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.dtop = (TextView) view.findViewById(R.id.dtop);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		TabviewApplication application = (TabviewApplication) activity.getApplication();
		holder.name.setText(names[position]);
		// the icon names are drawable names in this app's resources, e.g. "icon_email"
		int icon = activity.getResources().getIdentifier(application.getApdetailRes()[position], "drawable",
				R.class.getPackage().getName());
		holder.icon.setImageResource(icon);
		boolean[] isDtop = application.getIsDtop();
		holder.dtop.setVisibility(isDtop != null && isDtop[position] ? View.VISIBLE : View.GONE);
		return view;
	}

	private class ViewHolder {
		private TextView name;
		private ImageView icon;
		private TextView dtop;
	}
}
