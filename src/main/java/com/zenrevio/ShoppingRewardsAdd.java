/*
 * Lets the user pick a store and save that store's details, together with a user ID and password,
 * as a shopping reward in the app's database. Tapping the select row opens SelectStore with
 * request code 1, and onActivityResult copies the returned store fields into this activity. Save
 * only goes ahead once a store title is shown, then opens DataBaseHelper, inserts the row, closes
 * it and finishes. onSaveInstanceState finishes the activity and records preferences when another
 * app's activity is on top.
 */
package com.zenrevio;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevio.shopping.SelectStore;
import com.zenrevio.utils.Utils;
import com.zenrevio.utils.WebkeysEncryption;
import com.google.analytics.tracking.android.EasyTracker;
import com.garvero.airport.R;

import java.io.IOException;
import java.util.List;

public class ShoppingRewardsAdd  extends Activity {

	private TextView title;
	private TextView airline_label;
	private RelativeLayout layout_userid;
	private EditText user_name;
	private EditText password_reward;
	private SharedPreferences myPrefs;
	private RelativeLayout accntno_layout;
	private EditText account_no;
	private RelativeLayout rewardsadd_selectairline;
	/**
	 * These store fields are set only in onActivityResult, so they stay null until a store has
	 * been picked.
	 */
	private String s_title;
	private String dtop_url;
	private String mob_url;
	private String reward_code;
	private String phone_no;
	private String site;
	private TextView websitename;
	private WebkeysEncryption encr;
	private DataBaseHelper myDbHelper;
	private Button rewards_cancel;
	private Button rewards_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_rewards);

		myPrefs = getSharedPreferences("preference", Activity.MODE_PRIVATE);
		try {
			// If getInstance throws, the exception is only printed and encr stays null.
			encr = WebkeysEncryption.getInstance ( );
		} catch (Exception e) {
			e.printStackTrace();
		}

		rewards_cancel = (Button) findViewById(R.id.rewards_cancel);
		rewards_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		airline_label = (TextView) findViewById(R.id.airline_label);
		title = (TextView) findViewById(R.id.title);
		layout_userid = (RelativeLayout) findViewById(R.id.layout_userid);
		layout_userid.setVisibility(RelativeLayout.VISIBLE);
		airline_label.setText(R.string.stores);

		title.setText(R.string.stores);
		rewardsadd_selectairline = (RelativeLayout) findViewById(R.id.rewardsadd_selectairline);
		accntno_layout = (RelativeLayout) findViewById(R.id.accntno_layout);
		// The account-number row is hidden for stores, but account_no's text is still passed to
		// the insert on save.
		accntno_layout.setVisibility(RelativeLayout.GONE);
		account_no = (EditText) findViewById(R.id.accountnumber_reward);
		websitename = (TextView) findViewById(R.id.websitename);
		password_reward = (EditText) findViewById(R.id.password_reward);
		rewardsadd_selectairline.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(ShoppingRewardsAdd.this,
						SelectStore.class);
				i.putExtra("type", "Stores");
				// Request code 1 must match the case handled in onActivityResult.
				startActivityForResult(i, 1);

			}
		});
		rewards_save = (Button) findViewById(R.id.rewards_save);
		rewards_save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// websitename gets text only from a store pick, so this check stops a save before
				// any store is chosen and moves focus instead.
				if (Utils.isBlank(websitename.getText().toString())) {
					websitename.requestFocus(View.FOCUS_RIGHT);
				} else {
					user_name = (EditText) findViewById(R.id.userid_reward);
					String password="";

					myDbHelper = new DataBaseHelper(ShoppingRewardsAdd.this);

					// createDataBase runs only while the "database_set" key is absent from the
					// preferences. An IOException becomes an Error that the click handler does not
					// catch.
					if (!myPrefs.contains("database_set")) {

						try {
							myDbHelper.createDataBase();
						} catch (IOException ioe) {
							throw new Error("Unable to create database");

						}

					}



					try
					{

						myDbHelper.openDataBase();

					}
					catch(SQLException sqle)
					{
						throw sqle;

					}

					try {
						// If encrypt throws, password keeps its empty-string value and the row is
						// still inserted.
						password= encr.encrypt(password_reward.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

					 // The argument order must match the parameter order of insert_shoppingReward.
					 myDbHelper.insert_shoppingReward(s_title,dtop_url,mob_url,site,reward_code,phone_no,account_no.getText().toString(),user_name.getText().toString(),password);

					 	myDbHelper.closeDB();

					finish();
				}

			}
		});
		// Create or obtain a new tracker.
		EasyTracker tracker = EasyTracker.getInstance(this);
		tracker.activityStart(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1 is handled. A cancelled pick leaves any earlier selection and
		// websitename unchanged.
		switch (requestCode) {
		case 1: {
			if (resultCode == RESULT_OK) {
			 s_title = data.getStringExtra("title");
			 dtop_url = data.getStringExtra("dtop_url");
			 mob_url = data.getStringExtra("mob_url");
			 reward_code = data.getStringExtra("reward_code");
			 phone_no = data.getStringExtra("phone_no");
			 site = data.getStringExtra("site");
				websitename.setText(s_title);
			}
			break;
		}
		}
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) asks for just the top task, and its topActivity's package is compared
		// with this app's package, ignoring case.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        if (!componentInfo.getPackageName().equalsIgnoreCase(getPackageName())) {
		    // For example, when the user has switched to another app, the current tab index is
		    // stored as "lastclosedtab" and "logged_in" is set to false before finishing.
		    int currenttab = Tabviewapp.tabHost.getCurrentTab();
		    SharedPreferences.Editor prefsEditor = myPrefs.edit();
			prefsEditor.putInt("lastclosedtab", currenttab);
			prefsEditor.putBoolean("logged_in", false);
			prefsEditor.commit();
			finish();
        }
	}

	@Override
	protected void onStop() {
		// Pairs with the activityStart call at the end of onCreate.
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
}
