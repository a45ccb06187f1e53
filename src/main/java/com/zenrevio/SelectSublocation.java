/*
 * Lets the user pick a pickup or drop-off sublocation from a list, writes the pick into CarList's
 * static lists and then closes CarList's selection dialog. The "type" extra chooses which set of
 * lists is written, and "arraypos" chooses the entry within them.
 */
package com.zenrevio;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

public class SelectSublocation extends ListActivity {
	
	private String type;
	private int arraypos;
	 private TextView reviewtitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sublocation_main);
		Bundle extras = getIntent().getExtras();
		arraypos=extras.getInt("arraypos");
		type=extras.getString("type");
		reviewtitle= (TextView) findViewById(R.id.reviewtitle);
		reviewtitle.setText("Select sublocation");
		// Rows come from CarList.items, so each position must match the same order in the name and
		// code lists read in onListItemClick.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(TravelGroup.group,R.layout.spinner_row, CarList.items);
		setListAdapter(adapter);
	}
	@Override
	public void onBackPressed() {
		CarList.selectDialog.dismiss();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back dismisses CarList's dialog, and any exception from that dismiss is swallowed so the
		// key still counts as handled.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			try{CarList.selectDialog.dismiss();}catch(Exception e){}
			handled = true;
		}
		else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	 // Any other type changes no selection, but the dialog is still dismissed below.
	 if(type.equals("sublocation")){
		 CarList.temptextview.setText(CarList.sublocationname.get(arraypos).get(position));
		 CarList.sublocationselected.set(arraypos, CarList.sublocation.get(arraypos).get(position));
		 CarList.sublocationnameselected.set(arraypos, CarList.sublocationname.get(arraypos).get(position));
	 }
	 else if(type.equals("dropoff_sublocation")){
		 CarList.temptextview.setText(CarList.dropoff_sublocationname.get(arraypos).get(position));
		 CarList.dropoff_sublocationselected.set(arraypos, CarList.dropoff_sublocation.get(arraypos).get(position));
		 CarList.dropoff_sublocationnameselected.set(arraypos, CarList.dropoff_sublocationname.get(arraypos).get(position));
	 }
	 CarList.selectDialog.dismiss();
	}

}
