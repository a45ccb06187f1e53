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
import java.util.Locale;

/**
 * Date picker run in an ActivityGroup's LocalActivityManager (id "Calendar"), its window shown in the
 * caller's static Dialog. Extras: mindate and maxdate ("d-M-yyyy"), calendar_title, and field, which
 * names the caller's static TextView the picked date is written to before that Dialog is dismissed.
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
		CalendarView calendar = (CalendarView) findViewById(R.id.calendar);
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
		calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				setdate(year, month, dayOfMonth);
			}
		});
		Button cancel = (Button) findViewById(R.id.calendar_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setdate(-1, 0, 0);
			}
		});
	}

	/*Writes the picked date (month 0-based) into the caller's field and closes its dialog; year -1 only closes*/
	void setdate(int year, int month, int day) {
		String datestr = day + "-" + (month + 1) + "-" + year;
		if (field.equals("miles")) {
			if (year != -1)
				RewardEditActivity.miles_expire.setText(Utils.formatfromdate(datestr));
			RewardEditActivity.mDateTimeDialog.dismiss();
		} else if (field.equals("trips_ho")) {
			if (year != -1)
				MyTripsAddHotels.chk_in_date.setText(Utils.formatfromdate(datestr));
			MyTripsAddHotels.mDateTimeDialog.dismiss();
		} else if (field.equals("trips_ho_co")) {
			if (year != -1)
				MyTripsAddHotels.chk_out_date.setText(Utils.formatfromdate(datestr));
			MyTripsAddHotels.mDateTimeDialog.dismiss();
		} else if (field.equals("trips_fl")) {
			if (year != -1) {
				MyTripsAddFlighs.date.setText(Utils.formatfromdateAddTrips(datestr));
				// the same "yyyy-MM-d" form as MyTripsAddFlighs.updateDisplay
				MyTripsAddFlighs.Dbdate = year + ((month + 1 < 10) ? "-0" : "-") + (month + 1) + "-" + day;
			}
			MyTripsAddFlighs.mDateTimeDialog.dismiss();
		}
	}
}
