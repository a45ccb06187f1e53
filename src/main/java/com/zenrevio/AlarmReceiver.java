/*
 * Turns a scheduled flight broadcast into a status-bar notification. onReceive builds a key from
 * the extras with generateKey and stores a splash_screen_notif flag under that key. It then posts
 * one of three texts: arrival when isArr is set, check-in when notify_type is 24, and scheduled
 * departure otherwise. Each notification opens SplashScreen with the same extras, uses the key as
 * its PendingIntent request code and uses the _id extra as its notification id.
 */
package com.zenrevio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.garvero.airport.R;

public class AlarmReceiver extends BroadcastReceiver {
	private NotificationManager mNotificationManager;
	private SharedPreferences myPrefs;

	/**
	 * Overwritten on every broadcast, so it holds only the last key computed.
	 */
	private String key;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		myPrefs = context.getSharedPreferences("preference",
				Context.MODE_PRIVATE);

		// The relaunch intent carries every extra of the broadcast plus the launcher action and
		// category, so tapping the notification starts SplashScreen the way the launcher would,
		// with the flight data attached.
		Intent in = new Intent(context, SplashScreen.class);
		in.putExtras(bundle);
		in.setAction(Intent.ACTION_MAIN);
		in.addCategory(Intent.CATEGORY_LAUNCHER);
		// The key serves both as the preference suffix and as the PendingIntent request code. A
		// large _id gives more digits than an int holds, so the code is the key's long value
		// cut to an int.
		key = generateKey(bundle);
		// A missing isArr extra reads as false, so such broadcasts take the departure path.
		if (bundle.getBoolean("isArr")) {
			SharedPreferences.Editor prefsEditor = myPrefs.edit();

			// The flag name ends in the key, so each id and type pair gets its own flag; commit
			// writes it synchronously, before the notification is posted.
			prefsEditor.putBoolean("splash_screen_notif" + key, true);

			prefsEditor.commit();

			// The expanded big text and the collapsed content text are the same string: title,
			// flight number, an arrow, destination name and arrival time, wrapped by two string
			// resources.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(
							context.getString(R.string.app_name))
					.setStyle(
							new NotificationCompat.BigTextStyle()
									.bigText(bundle.getString("title")
											+ " "
											+ bundle.getString("flight_no")
											+ " --> "
											+ bundle.getString("to_ap_name")
											+ context
													.getString(R.string.scheduled_arrival_)
											+ bundle.getString("arr_time")
											+ context
													.getString(R.string.scheduled_arrival_2)))
					.setOngoing(false)
					.setContentText(
							bundle.getString("title")
									+ " "
									+ bundle.getString("flight_no")
									+ " --> "
									+ bundle.getString("to_ap_name")
									+ context
											.getString(R.string.scheduled_arrival_)
									+ bundle.getString("arr_time")
									+ context
											.getString(R.string.scheduled_arrival_2)).setSound(
							RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

			// Tapping the notification also dismisses it.
			mBuilder.setAutoCancel(true);

			// Example: an arrival with _id 15 and notify_type 1 has key 31501 and request code
			// 31501. FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the
			// same code rather than keeping the old ones.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					Long.valueOf(key).intValue(), in,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);

			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// The notification id is _id alone, so an arrival and a departure with the same _id
			// replace each other in the status bar even though their keys differ.
			mNotificationManager.notify(bundle.getInt("_id"),
					mBuilder.build());

		} else {
			SharedPreferences.Editor prefsEditor = myPrefs.edit();
			prefsEditor.putBoolean("splash_screen_notif" + key, true);

			prefsEditor.commit();
			
			// Only type 24 gets the check-in wording, built around the departure time; every other
			// departure type gets the scheduled-departure text.
			if (bundle.getInt("notify_type") == 24) {
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						context)
						.setSmallIcon(R.drawable.icon)
						.setContentTitle(
								context.getString(R.string.app_name))
						.setStyle(
								new NotificationCompat.BigTextStyle().bigText(bundle.getString("title")
										+ " "
										+ bundle.getString("flight_no")
										+ " --> "
										+ bundle.getString("to_ap_name")
										+ "  "
										+ bundle.getString("dep_time")
										+ " "
										+ context
												.getString(R.string.check_in)))
						.setOngoing(false)
						.setContentText(
								bundle.getString("title")
										+ " "
										+ bundle.getString("flight_no")
										+ " --> "
										+ bundle.getString("to_ap_name")
										+ " "
										+ bundle.getString("dep_time")
										+ " "
										+ context
												.getString(R.string.check_in))
						.setSound(
								RingtoneManager
										.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

				mBuilder.setAutoCancel(true);

				PendingIntent contentIntent = PendingIntent.getActivity(context,
						Long.valueOf(key).intValue(), in,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(contentIntent);

				mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				mNotificationManager.notify(bundle.getInt("_id"),
						mBuilder.build());
			} else {
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						context)
						.setSmallIcon(R.drawable.icon)
						.setContentTitle(
								context.getString(R.string.app_name))
						.setStyle(
								new NotificationCompat.BigTextStyle().bigText(bundle.getString("title")
										+ " "
										+ bundle.getString("flight_no")
										+ " --> "
										+ bundle.getString("to_ap_name")
										+ context
												.getString(R.string.scheduled_departure_)
										+ bundle.getString("dep_time")
										+ context
												.getString(R.string.scheduled_departure_2)))
						.setOngoing(false)
						.setContentText(
								bundle.getString("title")
										+ " "
										+ bundle.getString("flight_no")
										+ " --> "
										+ bundle.getString("to_ap_name")
										+ context
												.getString(R.string.scheduled_departure_)
										+ bundle.getString("dep_time")
										+ context
												.getString(R.string.scheduled_departure_2))
						.setSound(
								RingtoneManager
										.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

				mBuilder.setAutoCancel(true);

				PendingIntent contentIntent = PendingIntent.getActivity(context,
						Long.valueOf(key).intValue(), in,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(contentIntent);

				mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				mNotificationManager.notify(bundle.getInt("_id"),
						mBuilder.build());
			}
		}
	}

	// Builds a numeric key: "3" for arrivals, "2" for departures, then the id,
	// a "0" separator and the notification type.
	private String generateKey(Bundle bundle) {
		String ret;
		if (bundle.getBoolean("isArr")) {
			// Example: a departure with _id 7 and notify_type 24 gives "2" + "7" + "0" + "24", the
			// key 27024. A missing int extra reads as 0.
			ret = "3" + bundle.getInt("_id") + "0"
					+ bundle.getInt("notify_type");
		} else {
			ret = "2" + bundle.getInt("_id") + "0"
					+ bundle.getInt("notify_type");
		}
		return ret;
	}
}
