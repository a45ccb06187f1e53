/*
 * Collects a new rewards account from the form fields and stores it in the local database. The
 * user picks the program on a SelectAirlines screen, and onActivityResult records the program code
 * and whether the program has a third field. The save handler needs that code. It opens the
 * database, first creating it if the "database_set" preference is missing, then encrypts the
 * password, inserts the row, updates the program's reward flag, closes the database and finishes.
 */
package com.zenrevio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevio.utils.Utils;
import com.zenrevio.utils.WebkeysEncryption;
import com.garvero.airport.R;

import java.io.IOException;

/**
 * Screen for adding an airline, hotel, car or agency rewards account (extra "type"): pick the
 * program with SelectAirlines, enter the account number, user id, password and, where the program
 * has one, its third field, and save it to the local database with the password encrypted.
 */
public class RewardsAdd extends Activity {

	/**
	 * Read from the launching intent. onCreate calls equals on it, so a missing extra throws
	 * there, and any value other than airline, hotel or car gets the agencies title.
	 */
	private String type;
	/**
	 * Stays null until SelectAirlines returns a choice, and the save handler refuses to save while
	 * it is null.
	 */
	private String airline_code;
	/**
	 * Holds "y" when the chosen program has a third field.
	 */
	private String reward_field3;
	private TextView websitename;
	private TextView field3_label;
	private RelativeLayout layout_field3;
	private EditText account_no;
	private EditText user_id;
	private EditText password_reward;
	private EditText field3_reward;
	private SharedPreferences myPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rewards_add);
		myPrefs = getSharedPreferences("preference", Activity.MODE_PRIVATE);
		type = getIntent().getStringExtra("type");

		TextView title = (TextView) findViewById(R.id.title);
		if (type.equals("airline"))
			title.setText(R.string.directory_airlines);
		else if (type.equals("hotel"))
			title.setText(R.string.directory_hotels);
		else if (type.equals("car"))
			title.setText(R.string.directory_cars);
		else
			title.setText(R.string.directory_agencies);
		// airline programs log in with the account number; the others also take a user id
		if (!type.equals("airline"))
			((RelativeLayout) findViewById(R.id.layout_userid)).setVisibility(View.VISIBLE);

		websitename = (TextView) findViewById(R.id.websitename);
		field3_label = (TextView) findViewById(R.id.field3_label);
		layout_field3 = (RelativeLayout) findViewById(R.id.layout_field3);
		account_no = (EditText) findViewById(R.id.accountnumber_reward);
		user_id = (EditText) findViewById(R.id.userid_reward);
		password_reward = (EditText) findViewById(R.id.password_reward);
		field3_reward = (EditText) findViewById(R.id.field3_reward);

		((Button) findViewById(R.id.rewards_cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((RelativeLayout) findViewById(R.id.rewardsadd_selectairline)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(RewardsAdd.this, SelectAirlines.class);
				i.putExtra("type", type);
				// Request code 1 is the only code onActivityResult accepts as a picked program.
				startActivityForResult(i, 1);
			}
		});
		((Button) findViewById(R.id.rewards_save)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// nothing is saved until a program is picked
				if (airline_code == null) {
					// Moves focus to the program name instead of saving, which points the user at
					// the missing choice.
					websitename.requestFocus(View.FOCUS_RIGHT);
					return;
				}
				DataBaseHelper myDbHelper = new DataBaseHelper(RewardsAdd.this);
				if (!myPrefs.contains("database_set")) {
					try {
						myDbHelper.createDataBase();
					} catch (IOException ioe) {
						throw new Error("Unable to create database");
					}
				}
				try {
					myDbHelper.openDataBase();
				} catch (SQLException sqle) {
					throw sqle;
				}
				// If encryption throws, the stack trace is printed and the account is stored with
				// an empty password.
				String password = "";
				try {
					password = WebkeysEncryption.getInstance().encrypt(password_reward.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The third field's text is saved even when its row is hidden.
				myDbHelper.insertairline_rewards(airline_code, account_no.getText().toString(), password,
						field3_reward.getText().toString(), user_id.getText().toString());
				myDbHelper.updaterewardenabled(airline_code);
				myDbHelper.closeDB();
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves any earlier selection as it was.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			websitename.setText(data.getStringExtra("airline_name"));
			airline_code = data.getStringExtra("airline_code");
			reward_field3 = data.getStringExtra("reward_field3");
			// Any value other than exactly "y" hides the third-field row, including null and "Y".
			if ("y".equals(reward_field3)) {
				field3_label.setText(data.getStringExtra("reward_field3_label"));
				layout_field3.setVisibility(View.VISIBLE);
			} else {
				layout_field3.setVisibility(View.GONE);
			}
		}
	}
}
