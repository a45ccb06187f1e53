/*
 * Shows one saved loyalty-program record handed in through intent extras, lets the user unlock its
 * fields, and writes the changed values back through DataBaseHelper. onCreate copies the extras
 * into fields, shows or hides rows according to the type value, and wires listeners that all read
 * the shared edit flag. The first press of the edit button unlocks the fields; the second press
 * saves and finishes. In view mode, tapping the phone row offers a call, and the login button
 * opens either the web activity with the bundled login script or Webview, after an isOnline check.
 * onSaveInstanceState stores the current tab and clears the logged-in flag when another package's
 * activity is on top.
 */
package com.zenrevio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevio.utils.Utils;
import com.zenrevio.utils.WebkeysEncryption;
import com.garvero.airport.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RewardEditActivity extends Activity {
	/**
	 * Asset file name that getLoginscript opens; its text is sent to the web activity as the
	 * "script" extra.
	 */
	private static final String LOGIN_SCRIPT = "login.js";
	private WebkeysEncryption encr;
	private String expirydate;
	private EditText accountnumberedit_reward;
	private Context myContext;
	private TextView airlineeditname;
	private TextView airlineedit_label;
	private String airlinename;
	private String thirdfield;
	private String reward_field3_label;
	private RelativeLayout rewardedit_field3_layout;
	private String website;
	private String url_type;
	private Button login_account;
	private Button reward_back;
	private Button rewards_edit;
	private EditText website_reward;
	private EditText passwordedit_reward;
	private DataBaseHelper myDbHelper;
	private String accountnumber;
	private String type;
	private String userid;
	private EditText useridedit_reward;
	private RelativeLayout useridedit_layout;
	private String password;
	private String executescript;
	private String third_field;
	private EditText points_reward;
	private RelativeLayout layout_points;
	private String points;
	private TextView phone_reward;
	private RelativeLayout phone_layout;
	private String phone;
	private int mYear;
	public SharedPreferences myPrefs;
	/**
	 * Starts false and is flipped at the end of each edit-button click; the expiry picker opens
	 * only while true, and the call dialog only while false.
	 */
	private  boolean edit = false;
	private String reward_field3;
	private RelativeLayout layout_expire;
	private EditText rewardedit_field3;
	private int mDay;
	private int mMonth;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_YES_NO_MESSAGE = 1;
	private static final int DIALOG_NO_NETWORK = 3;
	private int rewardid;
	/**
	 * Static fields, so every instance of this class shares the same calendar dialog and expiry
	 * text view.
	 */
	public static Dialog mDateTimeDialog;
	public static TextView miles_expire;
	private TextView rewardedit_field3_label;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// Base context used later by getLoginscript to reach the assets.
			myContext = this.getBaseContext();
			Bundle extras = getIntent().getExtras(); 
			mDateTimeDialog = new Dialog(this);
			mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myPrefs = this.getSharedPreferences("preference", MODE_PRIVATE);
			setContentView(R.layout.editrewards);
				// If getInstance throws, encr stays null. The decrypt and encrypt calls below are
				// inside catch-all blocks, so password then stays null and the saved password
				// stays the empty string.
				try {
					encr = WebkeysEncryption.getInstance();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				reward_back = (Button) findViewById(R.id.reward_back);
				reward_back.setOnClickListener(new Button.OnClickListener()
				{
					@Override
					public void onClick(View arg0) 
					{
						finish();
					}
				});
			myDbHelper = new DataBaseHelper(this);
			 // Today's date in an en-US calendar becomes the earliest date the expiry picker
			 // allows.
			 final Calendar c = Calendar.getInstance(new Locale("en","US"));
			 mYear = c.get(Calendar.YEAR);
			 mMonth = c.get(Calendar.MONTH);
			 mDay = c.get(Calendar.DAY_OF_MONTH);	
			airlineeditname = (TextView) findViewById(R.id.airlineeditname);
			accountnumberedit_reward = (EditText) findViewById(R.id.accountnumberedit_reward);
			passwordedit_reward = (EditText) findViewById(R.id.passwordedit_reward);
			rewardedit_field3 = (EditText) findViewById(R.id.rewardedit_field3);
			rewardedit_field3_layout = (RelativeLayout) findViewById(R.id.rewardedit_field3_layout);
			rewardedit_field3_label = (TextView) findViewById(R.id.rewardedit_field3_label);
			layout_expire = (RelativeLayout) findViewById(R.id.layout_expire);
			layout_points = (RelativeLayout) findViewById(R.id.layout_points);
			miles_expire = (TextView) findViewById(R.id.miles_expire);	
			phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);
			miles_expire.setOnClickListener(new TextView.OnClickListener ()
			{
				@Override
				public void onClick(View v) {
					if (edit) {
						// Builds day-month-year with no zero padding. For example, mDay 5 and
						// mMonth 2 (Calendar months count from 0) give "5-3-" followed by the
						// year.
						String dateStr = mDay + "-" + (mMonth + 1) + "-" + mYear;
						Intent i = new Intent(RewardEditActivity.this, SimpleCalendarViewActivity.class);
						i.putExtra("mindate", dateStr);
						i.putExtra("field", "miles");
						i.putExtra("calendar_title", getString(R.string.expiry_date));
						String maxdate;
						try {
							// Upper bound is ten years after the minimum, computed by Utils. On a
							// ParseException the maxdate extra is omitted and the calendar
							// receives only mindate.
							maxdate = Utils.addayear(Utils.formatfromdate(dateStr),10);
							i.putExtra("maxdate", maxdate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					
						// Starts the calendar inside RewardsGroup's LocalActivityManager under the
						// id "Calendar" and shows that activity's decor view in the shared dialog,
						// instead of opening a separate screen.
						View calendarview = RewardsGroup.rewardsgroup.getLocalActivityManager().startActivity("Calendar", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	                	mDateTimeDialog.setContentView(calendarview); 
	                	mDateTimeDialog.show();
					}		
				}				
			});
			
			// Stays empty for airline records, so the username chosen at login falls back to the
			// account number.
			userid = "";
			phone_reward = (TextView) findViewById(R.id.phone_reward);
			points_reward = (EditText) findViewById(R.id.points_reward);
			rewards_edit = (Button) findViewById(R.id.rewards_edit);
			useridedit_reward = (EditText) findViewById(R.id.useridedit_reward);
			// Extras are dereferenced without a null check, so this screen needs an intent that
			// carries at least a type.
			type = extras.getString("type");
			airlineedit_label = (TextView) findViewById(R.id.airlineedit_label);
			login_account = (Button) findViewById(R.id.login_account);
			// Airline shows only the label. Hotel, car and agency also show the user id row. Any
			// other value, including store, shows the user id row and hides the points and expiry
			// rows.
			if (type.equals("airline")) {
				airlineedit_label.setText(R.string.airlines);
			}
			else {
				if (type.equals("hotel")) {
					airlineedit_label.setText(getString(R.string.hotels));
					useridedit_layout = (RelativeLayout) findViewById(R.id.useridedit_layout);
					useridedit_layout.setVisibility(View.VISIBLE);
					userid = extras.getString("userid");
					useridedit_reward.setText(userid);
				}
				else if (type.equals("car")) {
					useridedit_layout = (RelativeLayout) findViewById(R.id.useridedit_layout);
					useridedit_layout.setVisibility(View.VISIBLE);
					userid = extras.getString("userid");
					airlineedit_label.setText(getString(R.string.cars));
					useridedit_reward.setText(userid);
				}
				else if (type.equals("agency")) {
					useridedit_layout = (RelativeLayout) findViewById(R.id.useridedit_layout);
					useridedit_layout.setVisibility(View.VISIBLE);
					userid = extras.getString("userid");
					airlineedit_label.setText(getString(R.string.agencies));
					useridedit_reward.setText(userid);
				}
				else {
					airlineedit_label.setText(getString(R.string.stores));
					useridedit_layout = (RelativeLayout) findViewById(R.id.useridedit_layout);
					useridedit_layout.setVisibility(View.VISIBLE);
					layout_points.setVisibility(View.GONE);
					layout_expire.setVisibility(View.GONE);
					userid = extras.getString("userid");
					useridedit_reward.setText(userid);
				}
			}
			airlinename = extras.getString("airlinename");
			accountnumber = extras.getString("accountnumber");
			third_field = extras.getString("third_field");
			try {
				// The password extra arrives encrypted and is decrypted once here for both display
				// and login.
				password = encr.decrypt(extras.getString("password"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			website = extras.getString("website");
			url_type = extras.getString("url_type");
			phone = extras.getString("phone");
			points = extras.getString("points");
			reward_field3 = extras.getString("reward_field3");
			rewardid = extras.getInt("rewardid");
			executescript = extras.getString("executescript");
			reward_field3_label = extras.getString("reward_field3_label");
			airlineeditname.setText(airlinename);
			accountnumberedit_reward.setText(accountnumber);
			passwordedit_reward.setText(password);
			// This local variable shadows the expirydate field, which therefore stays null.
			String expirydate = extras.getString("miles_expirydate");
			miles_expire.setText(expirydate);
			phone_layout.setOnClickListener(new RelativeLayout.OnClickListener ()
			{
				@Override
				public void onClick(View v) {
					// Offers a call only in view mode and only when the number is not blank.
					if (!edit) {
						if (!Utils.isBlank(phone)) {
							showDialog(DIALOG_YES_NO_MESSAGE);
						}
					}	
				}				
			});
			
			// The third field is shown only when reward_field3 is exactly "y"; any other value
			// hides the row.
			if (reward_field3.equals("y")) {
				rewardedit_field3_layout.setVisibility(View.VISIBLE);
				rewardedit_field3_label.setText(reward_field3_label);
				rewardedit_field3.setText(third_field);
			}
			else {
				rewardedit_field3_layout.setVisibility(View.GONE);
			}
			// Any exception thrown while formatting is ignored, and the phone text is left as it
			// was.
			try {
				phone_reward.setText(Utils.removedash(PhoneNumberUtils.formatNumber(phone)));
			}
			catch (Exception e) {
			}
			points_reward.setText(points);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// url_type decides the button's label and visibility; a value outside these three
			// leaves whatever the layout set.
			if (url_type.equals("m_login")) {
				login_account.setVisibility(View.VISIBLE);
				login_account.setText("Login to My Account");
			}
			else if (url_type.equals("m_url")) {
				login_account.setVisibility(View.VISIBLE);
				login_account.setText(R.string.launch_site);
			}
			else if (url_type.equals("d_url")) {
				login_account.setVisibility(View.GONE);
			}
			login_account.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if (!isOnline()) {
						showDialog(DIALOG_NO_NETWORK);
					}
					else {
						// When executescript is "y", the web activity receives the asset script
						// and the credentials. Otherwise Webview receives the URL, the credentials
						// and, when present, the third-field label.
						if (executescript.equals("y")) {
							try {
								String loginscript = getLoginscript();
								Intent intent = new Intent().setClass(RewardEditActivity.this, web.class);
								intent.putExtra("url", website);
								intent.putExtra("script", loginscript);
								intent.putExtra("fromclass", "rewards");
								// Hotel, agency, car and store send userid unless it is blank,
								// then the account number. For example, a hotel record with an
								// empty user id logs in with its account number. All other types
								// send the account number.
								if (type.equals("hotel") || type.equals("agency") || type.equals("car") || type.equals("store")) {
									if (Utils.isBlank(userid)) {
										intent.putExtra("username", accountnumber);
									}
									else {
										intent.putExtra("username", userid);
									}
								}
								else {
									intent.putExtra("username", accountnumber);
								}
								// The script path always sends a thirdfield extra, empty when the
								// record has no third field.
								if (reward_field3.equals("y")) {
									intent.putExtra("thirdfield", third_field);
								}
								else {
									intent.putExtra("thirdfield","");
								}
								intent.putExtra("password", password);
								intent.putExtra("sitename", airlinename);
								startActivityForResult(intent,1);
							} catch (IOException e) {
								e.printStackTrace();
							}	
						}
						else {
							Intent i = new Intent().setClass(RewardEditActivity.this, Webview.class);
							i.putExtra("title", getString(R.string.back));
							i.putExtra("url", website);
							i.putExtra("t_name", airlinename);
							if (type.equals("hotel") || type.equals("agency") || type.equals("car") || type.equals("store")) {
								if (Utils.isBlank(userid)) {
									i.putExtra("username", accountnumber);
								}
								else {
									i.putExtra("username", userid);
								}
							}
							else {
								i.putExtra("username", accountnumber);
							}
							i.putExtra("password", password);
							if (reward_field3.equals("y")) {
								i.putExtra("thirdfield", third_field);
								i.putExtra("field3_label", reward_field3_label);
							}
							startActivityForResult(i,1);
						}
					}
				}				
			});
			
			rewards_edit.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Second press: reads the user id from its field, creates the database when
					// the "database_set" preference is missing, opens it, encrypts the typed
					// password, writes the record, closes the database and finishes.
					if (edit) {
						if (type.equals("hotel") || type.equals("agency") || type.equals("car") || type.equals("store")) {
							userid = useridedit_reward.getText().toString();  
						}
						if (!myPrefs.contains("database_set")){
						 	try {
					 			myDbHelper.createDataBase();
					 		} catch (IOException e) {
						 		// A failed creation is rethrown as an Error, which stops the save.
						 		throw new Error("Unable to create database");
					 		}
						}
						try {
					 		   myDbHelper.openDataBase();
					 	} 
						catch (SQLException sqle){
						 	throw sqle;
						}
						String pass = "";
						try {
							pass = encr.encrypt(passwordedit_reward.getText().toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Store records go to editShoppingReward with only the account, password
						// and user id, matching the rows a store keeps visible. Every other type
						// also saves the third field, points and expiry text.
						if (!type.equals("store")) {
							myDbHelper.editreward(rewardid, accountnumberedit_reward.getText().toString(),
									pass, rewardedit_field3.getText().toString(), points_reward.getText().toString(), userid,
									miles_expire.getText().toString());
						}
						else {
							myDbHelper.editShoppingReward(rewardid, accountnumberedit_reward.getText().toString(),
									pass, userid);
						}
					 	myDbHelper.closeDB();
					 	finish();
				    }
					else {
						// First press: the button turns into a save icon, the fields accept focus,
						// and the login button is disabled while editing.
						rewards_edit.setBackgroundResource(R.drawable.icon_save);
						rewards_edit.setText("");
						accountnumberedit_reward.setFocusable(true);
						accountnumberedit_reward.setFocusableInTouchMode(true);
						passwordedit_reward.setFocusable(true);
						passwordedit_reward.setFocusableInTouchMode(true);
						points_reward.setFocusable(true);
						points_reward.setFocusableInTouchMode(true);
						login_account.setEnabled(false);
						// The third field and the user id field become editable only when their
						// rows are shown.
						if (reward_field3.equals("y")) {
							rewardedit_field3.setFocusable(true);
							rewardedit_field3.setFocusableInTouchMode(true);
						}
						if (type.equals("hotel") || type.equals("agency") || type.equals("car") || type.equals("store")) {
							useridedit_reward.setFocusable(true);
							useridedit_reward.setFocusableInTouchMode(true);
						}
					}
					// Flipped after either branch, so presses alternate between unlocking and
					// saving.
					edit = !edit;
				}
			});
	}
	
	/**
	 * Reads the whole login-script asset into one string, 3 KB at a time, using the platform
	 * default charset. An IOException reaches the caller, which catches it and opens no web
	 * activity.
	 */
	public String getLoginscript() throws IOException {
		StringBuffer stringBuffer = new StringBuffer("");
		InputStream myInput = myContext.getAssets().open(LOGIN_SCRIPT);
		InputStreamReader inp = new InputStreamReader(myInput); ;
		BufferedReader reader = new BufferedReader(inp); 
		final int l=3*1024;
		char []b=new char[l];
		int len=0;
			while((len=reader.read(b))!=-1){
			       stringBuffer.append(new String(b,0,len));
			}
			String script=new String(stringBuffer);
			myInput.close();
			return script;
	}
	
	/**
	 * Closes the database every time the activity stops, including after a save that already
	 * closed it.
	 */
	protected void onStop() {
		super.onStop();
		myDbHelper.closeDB();
	}
	
	/**
	 * Builds the two dialogs on first request; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_YES_NO_MESSAGE:
				dialog = new AlertDialog.Builder(RewardEditActivity.this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("Call " + Utils.removedash(PhoneNumberUtils.formatNumber(""+phone)))
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
	                 	call(phone);
	                }
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					/* User clicked Cancel */
					}
				})
				.create();
				break;
		    case DIALOG_NO_NETWORK:
	        	// The no-network dialog has a title but no buttons.
	        	dialog = new AlertDialog.Builder(RewardEditActivity.this)
	    			.setIcon(R.drawable.alert_dialog_icon)
	    			.setTitle("No Network Available")
	    			.create();
	    		break;
		}
		return dialog;
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // getRunningTasks(1) returns the foreground task, and its top activity decides whether
        // this app is still in front.
        ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);

        ComponentName componentInfo = taskList.get(0).topActivity;
        // Another app is in front: remember the tab and log out
        if (!componentInfo.getPackageName().equalsIgnoreCase(getPackageName())) {
        	int currenttab = Tabviewapp.tabHost.getCurrentTab();
        	SharedPreferences.Editor prefsEditor = myPrefs.edit();
		    prefsEditor.putInt("lastclosedtab", currenttab);
		    prefsEditor.putBoolean("logged_in", false);
		    // commit writes synchronously, so the tab and the logged-out state are stored before
		    // finish runs.
		    prefsEditor.commit();
        	finish();
        }
    }

	/**
	 * ACTION_CALL dials the number directly using a tel: URI. When no activity handles it, the
	 * ActivityNotFoundException is ignored and nothing happens.
	 */
	private void call(String number) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + number));
			startActivity(callIntent);
		} 
		catch (ActivityNotFoundException e) {
		}
	}
	
	/**
	 * Returns true only when there is an active network that is connected or connecting; a null
	 * active network gives false.
	 */
	public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;        
        return false;
    }
}
