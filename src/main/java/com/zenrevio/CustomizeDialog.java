package com.zenrevio;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvero.airport.R;

/**
 * The airport and city search dialog. Each typed change goes to its host's updateAdapter, and the
 * "current location" button to its gpsupdateAdapter; the host fills the list, handles the pick and
 * dismisses the dialog. The host is the activity the dialog was built with (DefaultAirport,
 * MyTripsAddHotels, MyTripsAddFlighs), the NextFlightSearch given to showdialog, or else
 * TravelGroup.group (the travel forms and the default location in Settings).
 */
public class CustomizeDialog extends Dialog {
	public static ProgressBar titleProgressBar;
	public static TextView footer_auto;
	public static EditText textViewfrom;
	private Context host;
	private NextFlightSearch nextflight;
	private ListView list;
	private ArrayAdapter<String> adapter;

	public CustomizeDialog(Context context) {
		super(context);
		host = context;
	}

	/*Search dialog for type "airports" or "cities"; the pick is written into txttemp by the host*/
	public void showdialog(final TextView txttemp, String txttitle, final String type) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customize_dialog);
		TextView title = (TextView) findViewById(R.id.customize_title);
		title.setText(txttitle);
		titleProgressBar = (ProgressBar) findViewById(R.id.customize_progress);
		footer_auto = (TextView) findViewById(R.id.customize_footer);
		textViewfrom = (EditText) findViewById(R.id.customize_input);
		list = (ListView) findViewById(R.id.customize_list);
		adapter = new ArrayAdapter<String>(getContext(), R.layout.list_item, new String[] {});
		list.setAdapter(adapter);
		textViewfrom.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (nextflight != null) {
					nextflight.updateAdapter(s, adapter, list, txttemp, type);
				} else if (host instanceof DefaultAirport) {
					((DefaultAirport) host).updateAdapter(s, adapter, list, txttemp, type);
				} else if (host instanceof MyTripsAddHotels) {
					((MyTripsAddHotels) host).updateAdapter(s, adapter, list, txttemp, type);
				} else if (host instanceof MyTripsAddFlighs) {
					((MyTripsAddFlighs) host).updateAdapter(s, adapter, list, txttemp, type);
				} else {
					TravelGroup.group.updateAdapter(s, adapter, list, txttemp, type);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		Button location = (Button) findViewById(R.id.customize_location);
		location.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (host instanceof DefaultAirport) {
					((DefaultAirport) host).gpsupdateAdapter(adapter, list, txttemp, type);
				} else if (host instanceof MyTripsAddHotels) {
					((MyTripsAddHotels) host).gpsupdateAdapter(adapter, list, txttemp, type);
				} else if (host instanceof MyTripsAddFlighs) {
					((MyTripsAddFlighs) host).gpsupdateAdapter(adapter, list, txttemp, type);
				} else {
					TravelGroup.group.gpsupdateAdapter(adapter, list, txttemp, type);
				}
			}
		});
		Button cancel = (Button) findViewById(R.id.customize_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/*NextFlightSearch searches airports only and has no location search*/
	public void showdialog(TextView txttemp, String txttitle, NextFlightSearch nfs) {
		nextflight = nfs;
		showdialog(txttemp, txttitle, "airports");
		findViewById(R.id.customize_location).setVisibility(View.GONE);
	}
}
