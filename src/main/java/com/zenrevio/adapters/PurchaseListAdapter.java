/*
 * Lists purchasable airports from a cursor, one row per record, using the purchae_ap_listitem
 * layout. Each row's title comes from the column named by the user's language preference, and its
 * buy button carries that row's airport code as its tag.
 */
package com.zenrevio.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.garvero.airport.R;

public class PurchaseListAdapter extends CursorAdapter {
	private final LayoutInflater mInflater;
	private Cursor mCursor;
	
	private SharedPreferences myPrefs;

	public PurchaseListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		this.mInflater = LayoutInflater.from(context);
		this.mCursor = c;
		// The private "preference" file supplies default_language_code on every bind.
		this.myPrefs = context.getSharedPreferences("preference", Context.MODE_PRIVATE);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		final View view = this.mInflater.inflate(R.layout.purchae_ap_listitem, viewGroup, false);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView textTitle = (TextView) view.findViewById(R.id.names);
		TextView  phonenumber = (TextView) view.findViewById(R.id.phonenumber);
		Button buy = (Button) view.findViewById(R.id.buy);
		
		// The preference value, lowercased and defaulting to "en", serves as a column name: a
		// stored "DE" reads column "de". Every language code in use therefore needs a matching
		// column in the cursor.
		String name = this.mCursor.getString(this.mCursor.getColumnIndex(myPrefs.getString("default_language_code", "en").toLowerCase()));
		textTitle.setText(name);
		
		
		
		// The tag lets a click on this button identify which airport the row is for.
		buy.setTag(this.mCursor.getString(this.mCursor.getColumnIndex("airport_code")));
		
	}
}
