package com.zenrevio;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garvero.airport.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Hosts the five reward lists in one flipper: 0 stores, 1 airlines, 2 hotels, 3 cars, 4 agencies.
 * The lists switch between each other through rewardsflipper. While a PIN is set and "logged_in"
 * is false (Tabviewapp and the reward screens clear it when the app is left), the lists are shown
 * only after the PIN is entered.
 */
public class RewardsGroup extends ActivityGroup {

	// Set in onCreate, before any child starts: the children use it as their Context.
	public static RewardsGroup rewardsgroup;
	public ViewFlipper rewardsflipper;

	private SharedPreferences myPrefs;
	private Dialog pindialog;
	private boolean built;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rewardsgroup = this;
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		rewardsflipper = new ViewFlipper(this);
		setContentView(rewardsflipper);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myPrefs.getBoolean("pin_set", false)
				&& !myPrefs.getBoolean("logged_in", false)) {
			getLocalActivityManager().removeAllActivities();
			rewardsflipper.removeAllViews();
			built = false;
			askpin();
		} else if (!built) {
			showrewards();
		}
	}

	// The children close their cursor and database when stopped, and none reloads on return from
	// an add or edit screen, so after a stop they are built again when the group comes back.
	@Override
	protected void onStop() {
		super.onStop();
		built = false;
	}

	private void showrewards() {
		int shown = rewardsflipper.getDisplayedChild();
		getLocalActivityManager().removeAllActivities();
		rewardsflipper.removeAllViews();
		addchild("RewardShoppingActivity", RewardShoppingActivity.class);
		addchild("RewardHomeActivity", RewardHomeActivity.class);
		addchild("RewardsHotelsActivity", RewardsHotelsActivity.class);
		addchild("RewardsCarsActivity", RewardsCarsActivity.class);
		addchild("RewardsAgenciesActivity", RewardsAgenciesActivity.class);
		rewardsflipper.setDisplayedChild(shown);
		built = true;
	}

	private void addchild(String id, Class<?> cls) {
		View view = getLocalActivityManager().startActivity(id,
				new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		rewardsflipper.addView(view);
	}

	// The PIN rules of More's dialog: 6 chances, then access is denied for 10 hours.
	private void askpin() {
		if (pindialog != null && pindialog.isShowing())
			return;
		if (myPrefs.getBoolean("acess_denied", false)
				&& myPrefs.getLong("disabledtime", 0) - Calendar.getInstance(new Locale("en", "US")).getTimeInMillis() <= 0) {
			myPrefs.edit().putInt("no_attempt", 6).putBoolean("acess_denied", false).commit();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setCancelable(false)
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						});
		if (myPrefs.getBoolean("acess_denied", false)) {
			pindialog = builder.setTitle(R.string.alert_dialog_acessdenied).create();
			pindialog.show();
			return;
		}
		final View entry = LayoutInflater.from(this).inflate(R.layout.alert_dialog_text_entry, null);
		final TextView no_attempts = (TextView) entry.findViewById(R.id.no_attempts);
		final EditText[] pin_edit = { (EditText) entry.findViewById(R.id.password_edit1),
				(EditText) entry.findViewById(R.id.password_edit2),
				(EditText) entry.findViewById(R.id.password_edit3),
				(EditText) entry.findViewById(R.id.password_edit4) };
		pindialog = builder.setTitle(R.string.alert_dialog_text_entry).setView(entry).create();
		for (int n = 0; n < 4; n++) {
			final int next = n + 1;
			pin_edit[n].addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					if (s.length() == 0)
						return;
					if (next < 4) {
						pin_edit[next].requestFocus();
						return;
					}
					String newPin = "";
					for (EditText e : pin_edit)
						newPin += e.getText().toString();
					if (newPin.length() < 4)
						return;
					SharedPreferences.Editor prefsEditor = myPrefs.edit();
					if (newPin.equals(myPrefs.getString("pin_value", "invalid"))) {
						prefsEditor.putBoolean("logged_in", true);
						prefsEditor.putInt("no_attempt", 6);
						prefsEditor.putBoolean("acess_denied", false);
						prefsEditor.commit();
						pindialog.dismiss();
						showrewards();
						return;
					}
					int left = myPrefs.getInt("no_attempt", 6) - 1;
					prefsEditor.putInt("no_attempt", left);
					if (left < 1) {
						Calendar today = Calendar.getInstance(new Locale("en", "US"));
						today.add(Calendar.HOUR_OF_DAY, 10);
						prefsEditor.putBoolean("acess_denied", true);
						prefsEditor.putLong("disabledtime", today.getTimeInMillis());
						prefsEditor.commit();
						pindialog.dismiss();
						askpin();
						return;
					}
					prefsEditor.commit();
					no_attempts.setVisibility(View.VISIBLE);
					no_attempts.setText("Invalid pin!\n You have " + left + " chances left");
					for (EditText e : pin_edit)
						e.setText("");
					pin_edit[0].requestFocus();
				}
			});
		}
		pindialog.show();
	}
}
