package com.zenrevio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TextView;

import com.zenrevio.utils.Utils;
import com.garvero.airport.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker run in an ActivityGroup's LocalActivityManager (id "Calendar"), its window shown in the
 * caller's static Dialog. Extras: mindate and maxdate ("d-M-yyyy"), calendar_title, and field, which
 * names the caller's static TextView the day picked with OK is written to before that Dialog is
 * dismissed. Back cancels the Dialog.
 */
public class SimpleCalendarViewActivity extends Activity {
	private String field;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_calendar_view);
		Bundle extras = getIntent().getExtras();
		field = extras.getString("field");
		TextView title = (TextView) findViewById(R.id.calendar_title);
		title.setText(extras.getString("calendar_title"));
		final CalendarView calendar = (CalendarView) findViewById(R.id.calendar);
		// The picker form is parsed leniently, so a mindate with day 0 means the last day of the month before.
		SimpleDateFormat picker = new SimpleDateFormat("d-M-yyyy", Locale.US);
		try {
			if (extras.getString("maxdate") != null)
				calendar.setMaxDate(picker.parse(extras.getString("maxdate")).getTime());
			if (extras.getString("mindate") != null)
				calendar.setMinDate(picker.parse(extras.getString("mindate")).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Button done = (Button) findViewById(R.id.calendar_done);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(calendar.getDate());
				setdate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			}
		});
	}

	/*Writes the picked date (month 0-based) into the caller's field and closes its dialog*/
	void setdate(int year, int month, int day) {
		String datestr = day + "-" + (month + 1) + "-" + year;
		if (field.equals("miles")) {
			RewardEditActivity.miles_expire.setText(Utils.formatfromdate(datestr));
			RewardEditActivity.mDateTimeDialog.dismiss();
		} else if (field.equals("trips_ho")) {
			MyTripsAddHotels.chk_in_date.setText(Utils.formatfromdate(datestr));
			MyTripsAddHotels.mDateTimeDialog.dismiss();
		} else if (field.equals("trips_ho_co")) {
			MyTripsAddHotels.chk_out_date.setText(Utils.formatfromdate(datestr));
			MyTripsAddHotels.mDateTimeDialog.dismiss();
		} else if (field.equals("trips_fl")) {
			MyTripsAddFlighs.date.setText(Utils.formatfromdateAddTrips(datestr));
			// the same zero-padded "yyyy-MM-dd" form as MyTripsAddFlighs.updateDisplay
			MyTripsAddFlighs.Dbdate = year + ((month + 1 < 10) ? "-0" : "-") + (month + 1) + (day < 10 ? "-0" : "-") + day;
			MyTripsAddFlighs.mDateTimeDialog.dismiss();
		}
	}
}
