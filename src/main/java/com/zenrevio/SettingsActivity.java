/*
 * Builds the settings screen from the "preference" SharedPreferences file and applies the saved
 * language before inflating the layout. Each row is wired either to a stored preference (region,
 * email, country, default airport) or to another activity. The rewards row opens a four-box PIN
 * dialog built in onCreateDialog: each wrong PIN lowers "no_attempt" from 6, and at 0 it sets
 * "acess_denied" with a lock that lasts 10 hours, while a match resets both and calls
 * fetchrewards. fetchrewards reads two database cursors on a worker thread, decrypts each password
 * into one text body grouped by type, and hands it to a mail chooser on the UI thread.
 */
package com.zenrevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.zenrevio.utils.Utils;
import com.zenrevio.utils.WebkeysEncryption;
import com.garvero.airport.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsActivity extends Activity {
	private RelativeLayout layout_flight_alert,
			layout_tutorial, layout_faq, layout_about, sendmail,
			layoutdefault_airport, layout_changepin, layoutdefault_country;
	SettingsActivity obj;
	/**
	 * Shared by fetchrewards' worker and its onPostExecute: it holds the rewards cursor, is
	 * swapped for the shopping cursor, and is closed only in onPostExecute.
	 */
	Cursor cur;
	/**
	 * Public static, so code outside this class can reach these views directly; they are
	 * reassigned each time onCreate runs.
	 */
	public static TextView defaultairport, country_residence;
	public SharedPreferences myPrefs;
	/**
	 * Dialog ids for showDialog; onCreateDialog switches on them, and removeDialog with the same
	 * id drops the cached dialog so the next showDialog rebuilds it from current preferences.
	 */
	private static final int DIALOG_TEXT_ENTRY = 7;
	private static final int DIALOG_TEXT_DENIED = 1;
	DataBaseHelper myDbHelper;
	/**
	 * Filled each time the PIN dialog is built and pointing into that dialog's inflated view;
	 * newPin keeps the last four-box concatenation.
	 */
	public Integer totalattempts_left;
	public String attempts_text, newPin;
	public EditText pin_edit1, pin_edit2, pin_edit3, pin_edit4;
	public TextView no_attempts;
	AlertDialog.Builder builder;
	public EditText settings_email;
	public static Spinner spinner_region;
	/**
	 * Position i pairs with position i of the region labels built in onCreate (north_america,
	 * europe, world); the code, not the label, is what goes into the "region" preference.
	 */
	String[] region_codes = { "na", "eu", "wo" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = this.getSharedPreferences("preference", MODE_PRIVATE);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// The locale is replaced and pushed into the resources before setContentView, so the
		// inflated layout and every later getString call use the saved language code, lowercased,
		// with "en" when none is stored.
		conf.locale = new Locale(myPrefs.getString("default_language_code",
				"en").toLowerCase());
		res.updateConfiguration(conf, dm);

		setContentView(R.layout.settingstab);
		Password.pgroup = this;
		// Read after the locale update, so the spinner labels appear in the chosen language.
		final String[] region = { getString(R.string.north_america),
				getString(R.string.europe), getString(R.string.world) };
		sendmail = (RelativeLayout) findViewById(R.id.layout_emailreward);
		layout_flight_alert = (RelativeLayout) findViewById(R.id.layout_flight_alert);
		layout_changepin = (RelativeLayout) findViewById(R.id.layout_changepin);
		// "show_reward" defaults to true, so both the rewards-mail row and the change-PIN row show
		// until the preference is explicitly false.
		if (myPrefs.getBoolean("show_reward", true)) {
			sendmail.setVisibility(View.VISIBLE);
			layout_changepin.setVisibility(View.VISIBLE);
		} else {
			sendmail.setVisibility(View.GONE);
			layout_changepin.setVisibility(View.GONE);
		}
		// spinner region start
		spinner_region = (Spinner) findViewById(R.id.spinner_region);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, region);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_region.setAdapter(adapter);
		back = (Button) findViewById(R.id.back);
		// For these four language codes the flight-alert row is hidden; any other code, including
		// the "en" default, keeps it.
		if(myPrefs.getString("default_language_code", "en").equalsIgnoreCase("ru") ||
		   myPrefs.getString("default_language_code", "en").equalsIgnoreCase("ko") ||
		   myPrefs.getString("default_language_code", "en").equalsIgnoreCase("ja") ||
		   myPrefs.getString("default_language_code", "en").equalsIgnoreCase("zh"))
		{
			layout_flight_alert.setVisibility(View.GONE);
		}
		// Only for "it" is the back button hidden; finish() in its listener is then unreachable
		// from the screen.
		if(myPrefs.getString("default_language_code", "en").toLowerCase().equalsIgnoreCase("it")){
			back.setVisibility(View.GONE);
		}
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SettingsActivity.this.finish();
			}
		});
		
		
		// Restores the stored region: "eu" selects position 1. When nothing matches, including an
		// empty or missing preference, the spinner keeps its first entry.
		for (int i=0; i<3; i++) {
			if (region_codes[i].equals(myPrefs.getString("region", ""))) {
				spinner_region.setSelection(i);
				break;
			}
		}
		spinner_region.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent,
					View arg1, int arg2, long arg3) {
				// For an ArrayAdapter the selected item id equals its position, so it indexes
				// region_codes directly. The equality test keeps the callback that fires for an
				// unchanged selection, such as the restored one, from rewriting the preference or
				// raising the refresh flag.
				if (!region_codes[(int) parent.getSelectedItemId()].equals(myPrefs.getString("region", ""))) {
					
					try {
						SharedPreferences.Editor prefsEditor = myPrefs.edit();
						prefsEditor.putString("region", 
								region_codes[(int) parent.getSelectedItemId()]);
						prefsEditor.commit();
						((TabviewApplication)getApplication()).setphonerefresh(true);
					} catch (Exception e) {
						Log.i(toString()+ "Exception", e.toString());
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// spinner region ends
		settings_email = (EditText) findViewById(R.id.settings_email);
		settings_email.requestFocus();
		defaultairport = (TextView) findViewById(R.id.defaultairport);
		// Both fields are filled only when their key exists, so a first run leaves the layout's
		// own text in place.
		if (myPrefs.contains("defaultairport")) {
			defaultairport.setText(myPrefs.getString("defaultairport", ""));
		}
		layoutdefault_airport = (RelativeLayout) findViewById(R.id.layoutdefault_airport);
		if (myPrefs.contains("emailid")) {
			settings_email.setText(myPrefs.getString("emailid", ""));
		}
		settings_email
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean flag = false;
						// Returns true, consuming the action, only when the address passes
						// isValidEmail and is saved. An invalid address shows a toast, returns
						// false and leaves the keyboard open.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_MASK_ACTION) {
							if (isValidEmail(settings_email.getText().toString())) {
								SharedPreferences.Editor prefsEditor = myPrefs
										.edit();
								prefsEditor.putString("emailid", settings_email
										.getText().toString());
								prefsEditor.commit();
								// The keyboard is hidden only after a valid address has been
								// committed.
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
								imm.hideSoftInputFromWindow(settings_email.getWindowToken(), 0);
							flag = true;
							} else {
								Toast.makeText(SettingsActivity.this, "Invalid Email Address",Toast.LENGTH_SHORT).show();
							}
						}
						return flag;
					}
				});

		sendmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Opens the PIN dialog rather than the mail: fetchrewards runs only after a
					// matching PIN in that dialog.
					showDialog(DIALOG_TEXT_ENTRY);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		layoutdefault_airport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Password.pgroup was set to this activity in onCreate, so the dialog is built
					// on this activity's context; the chosen location is written into the
					// defaultairport TextView.
					CustomizeDialog customizeDialog = new CustomizeDialog(
							Password.pgroup);
					Password passobject = new Password();
					passobject.callcustomdialog(customizeDialog,
							defaultairport, "Enter Default Location",
							"airports");
				} catch (Exception e) {
					Log.i(toString() + "Exception", e.toString());
					e.printStackTrace();
				}

			}
		});
		layoutdefault_country = (RelativeLayout) findViewById(R.id.layoutdefault_country);
		country_residence = (TextView) findViewById(R.id.defaultcountry);
		// On first run the country defaults to "United States" with code "US", and both values are
		// committed at once so later reads find them.
		if (myPrefs.contains("country_residence"))
			country_residence.setText(myPrefs.getString("country_residence", ""));
		else{
			country_residence.setText("United States");
			SharedPreferences.Editor prefsEditor = myPrefs
					.edit();
			prefsEditor.putString("country_residence", "United States");
			prefsEditor.putString("country_residence_code", "US");
			prefsEditor.commit();
		}
		layoutdefault_country.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent i = new Intent(SettingsActivity.this,
						SelectCountry.class);
				// "fromclass" tells SelectCountry which screen opened it.
				i.putExtra("fromclass", "settings");
				startActivity(i);
			}
		});

		layout_changepin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					Intent i = new Intent(SettingsActivity.this,
							Changepin.class);
					// Change PIN, tutorial, FAQ and about all use request code 1.
					startActivityForResult(i, 1);

				} catch (Exception e) {
					Log.i(toString() + "Exception", e.toString());
					e.printStackTrace();
				}

			}
		});

		layout_tutorial = (RelativeLayout) findViewById(R.id.layout_tutorial);
		layout_tutorial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					// Webview receives a title for its header and a local asset URL; only the
					// title and file differ between the three help rows.
					Intent i = new Intent().setClass(SettingsActivity.this,
							Webview.class);
					i.putExtra("title", "Back");
					i.putExtra("url",
							"file:///android_asset/wptut1_android.html");
					startActivityForResult(i, 1);

				} catch (Exception e) {
					Log.i(toString() + "Exception", e.toString());
					e.printStackTrace();

				}

			}
		});

		layout_faq = (RelativeLayout) findViewById(R.id.layout_faq);
		layout_faq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					Intent i = new Intent().setClass(SettingsActivity.this,
							Webview.class);
					i.putExtra("title", "Settings");
					i.putExtra("url",
							"file:///android_asset/anfaq_android.html");
					startActivityForResult(i, 1);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		layout_about = (RelativeLayout) findViewById(R.id.layout_about);
		layout_about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					Intent i = new Intent().setClass(SettingsActivity.this,
							Webview.class);
					i.putExtra("title", "Back");
					i.putExtra("url",
							"file:///android_asset/about_webport.html");
					startActivityForResult(i, 1);

				} catch (Exception e) {
					Log.i(toString() + "Exception", e.toString());
					e.printStackTrace();
				}
			}
		});

	}

	Button back;

	private Boolean isValidEmail(String inputEmail) {
		String emailStr = "^([0-9a-zA-Z]([-\\.\\w]*[0-9a-zA-Z])*@([0-9a-zA-Z][-\\w]*[0-9a-zA-Z]\\.)+[a-zA-Z]{2,9})$";
		Pattern patternObj = Pattern.compile(emailStr);
		Matcher matcherObj = patternObj.matcher(inputEmail);
		if (matcherObj.matches()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Stays null when the lock is still active: the method then opens DIALOG_TEXT_DENIED and
		// returns no dialog for DIALOG_TEXT_ENTRY.
		Dialog dialog = null;

		switch (id) {

		case DIALOG_TEXT_ENTRY:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.alert_dialog_icon);
			builder.setTitle(R.string.alert_dialog_text_entry);

			if (myPrefs.contains("acess_denied")) {
				if (myPrefs.getBoolean("acess_denied", true)) {
					// lift the lock once the disabled period has passed
					Calendar today = Calendar.getInstance(new Locale("en",
							"US"));
					long timenow = today.getTimeInMillis();
					long disabletime = myPrefs.getLong("disabledtime", 0);

					// disabledtime is the lock's end in epoch milliseconds. With it 1,000 ms ahead
					// the difference is positive and the lock stays; at or past it the attempts
					// return to 6 and the flag is cleared before the check below.
					if ((disabletime - timenow) <= 0) {
						SharedPreferences.Editor prefsEditor = myPrefs.edit();
						prefsEditor.putInt("no_attempt", 6);
						prefsEditor.putBoolean("acess_denied", false);
						prefsEditor.commit();
					}

				}
			}

			// Read again because the block above may just have cleared the flag; a missing key
			// counts as not denied.
			if (!myPrefs.getBoolean("acess_denied", false)) {

				// Password/Pin number entry
				LayoutInflater factory = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View textEntryView = factory.inflate(
						R.layout.alert_dialog_text_entry, null);

				builder.setView(textEntryView);

				InputMethodManager imm = (InputMethodManager) getBaseContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Forces the keyboard open for the PIN boxes; the match, cancel and denied paths
				// toggle it again on exit.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

				// Taken from "no_attempt", 6 when absent.
				totalattempts_left = myPrefs.getInt("no_attempt", 6);

				no_attempts = (TextView) textEntryView
						.findViewById(R.id.no_attempts);

				pin_edit1 = (EditText) textEntryView
						.findViewById(R.id.password_edit1);
				pin_edit2 = (EditText) textEntryView
						.findViewById(R.id.password_edit2);
				pin_edit3 = (EditText) textEntryView
						.findViewById(R.id.password_edit3);
				pin_edit4 = (EditText) textEntryView
						.findViewById(R.id.password_edit4);

				// Clears the boxes, because the dialog is rebuilt after every removeDialog.
				pin_edit1.setText("");
				pin_edit2.setText("");
				pin_edit3.setText("");
				pin_edit4.setText("");

				pin_edit1.setSelectAllOnFocus(true);
				pin_edit1.requestFocus();

				// When Utils.isBlank reports a box as filled, its watcher moves focus to the next
				// box, so typing one character per box walks from box 1 to box 4.
				pin_edit1.addTextChangedListener(new TextWatcher() {

					public void afterTextChanged(Editable edittext) {
						String _text = pin_edit1.getText().toString();
						if (!(Utils.isBlank(_text))) {
							pin_edit2.requestFocus();
						}
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

				});

				pin_edit2.setSelectAllOnFocus(true);
				pin_edit2.addTextChangedListener(new TextWatcher() {

					public void afterTextChanged(Editable edittext) {
						String _text = pin_edit2.getText().toString();
						if (!(Utils.isBlank(_text))) {
							pin_edit3.requestFocus(KeyEvent.KEYCODE_ENTER);
						}
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

				});

				pin_edit3.setSelectAllOnFocus(true);
				pin_edit3.addTextChangedListener(new TextWatcher() {

					public void afterTextChanged(Editable edittext) {
						String _text = pin_edit3.getText().toString();
						if (!(Utils.isBlank(_text))) {
							pin_edit4.requestFocus(KeyEvent.KEYCODE_ENTER);
						}
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

				});

				pin_edit4.setSelectAllOnFocus(true);
				pin_edit4.addTextChangedListener(new TextWatcher() {

					// A change in box 4 checks the boxes in order and refocuses the first one
					// Utils.isBlank reports as blank, so the PIN is compared only once all four
					// are filled.
					public void afterTextChanged(Editable edittext) {

						String _pin1 = pin_edit1.getText().toString();
						if (Utils.isBlank(_pin1)) {
							pin_edit1.requestFocus(KeyEvent.KEYCODE_ENTER);
							return;
						}

						String _pin2 = pin_edit2.getText().toString();
						if (Utils.isBlank(_pin2)) {
							pin_edit2.requestFocus(KeyEvent.KEYCODE_ENTER);
							return;
						}

						String _pin3 = pin_edit3.getText().toString();
						if (Utils.isBlank(_pin3)) {
							pin_edit3.requestFocus(KeyEvent.KEYCODE_ENTER);
							return;
						}

						String _pin4 = pin_edit4.getText().toString();
						if (Utils.isBlank(_pin4)) {
							pin_edit4.requestFocus(KeyEvent.KEYCODE_ENTER);
							return;
						}

						// Boxes holding "1", "2", "3", "4" give "1234", which is compared with
						// "pin_value"; with no stored PIN the comparison is against the word
						// "invalid".
						newPin = _pin1 + _pin2 + _pin3 + _pin4;

						if (Utils.isBlank(newPin)) {
							pin_edit1.setSelectAllOnFocus(true);
							pin_edit1.requestFocus(KeyEvent.KEYCODE_ENTER);
						} else {

							String storedpin = myPrefs.getString("pin_value",
									"invalid");
							SharedPreferences.Editor prefsEditor = myPrefs
									.edit();

							if (!newPin.equals(storedpin)) {

								// Decrements from the stored count and commits before reading
								// back, so the check below sees the new value: the first miss goes
								// 6 to 5.
								prefsEditor.putInt("no_attempt",
										myPrefs.getInt("no_attempt", 6) - 1);
								prefsEditor.commit();

								// Lock after the sixth miss: the count reaches 0, and the end time
								// is set to now plus 10 hours.
								if (myPrefs.getInt("no_attempt", 6) < 1) {

									Calendar today = Calendar.getInstance(new Locale("en", "US"));
									today.add(Calendar.HOUR_OF_DAY, 10);
									long timedisabled = today.getTimeInMillis();
									prefsEditor.putBoolean("acess_denied", true);
									prefsEditor.putLong("disabledtime",	timedisabled);
									prefsEditor.commit();

									no_attempts.setVisibility(View.VISIBLE);
									no_attempts.setText("Access Denied");
									// The entry dialog is removed before showing the denied one,
									// so a later showDialog(DIALOG_TEXT_ENTRY) runs the expiry
									// check again.
									removeDialog(DIALOG_TEXT_ENTRY);
									showDialog(DIALOG_TEXT_DENIED);

								} else {

									// invalid pin code
									pin_edit1.setSelectAllOnFocus(true);
									pin_edit1.requestFocus(KeyEvent.KEYCODE_ENTER);

									prefsEditor.commit();
									no_attempts.setVisibility(View.VISIBLE);
									// After the first miss this reads the invalid-PIN text, then
									// 5, then the chances-left text.
									no_attempts.setText(getString(R.string.invalid_pin_)
													+ myPrefs.getInt("no_attempt", 6) + " "	+ getString(R.string.chances_left));

								}

							} else {
								/* match password */

								prefsEditor.putBoolean("logged_in", true);
								prefsEditor.putInt("no_attempt", 6);
								prefsEditor.putBoolean("acess_denied", false);
								prefsEditor.commit();
								InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
								// Removing rather than dismissing lets the next tap rebuild a
								// blank dialog with a fresh attempt count.
								removeDialog(DIALOG_TEXT_ENTRY);
								fetchrewards();
							}
						}
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

				});

				// event for the dialog buttons.
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								InputMethodManager imm = (InputMethodManager) getBaseContext()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(
										InputMethodManager.SHOW_FORCED,
										0);
								SettingsActivity.this
										.removeDialog(DIALOG_TEXT_ENTRY);

							}
						});
				dialog = builder.create();
				break;
			} else {

				// Locked branch: no entry view is built; the keyboard toggle and the denied dialog
				// take its place.
				InputMethodManager imm = (InputMethodManager) getBaseContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				showDialog(DIALOG_TEXT_DENIED);
				break;

			}

		case DIALOG_TEXT_DENIED:
			// Returned straight away instead of breaking; its cancel button and back-key cancel
			// both remove it, so it is rebuilt on each showing.
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_acessdenied)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked Cancel. */

									SettingsActivity.this
											.removeDialog(DIALOG_TEXT_DENIED);

								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						public void onCancel(DialogInterface dialog) {
							InputMethodManager imm = (InputMethodManager) getBaseContext()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(
									InputMethodManager.SHOW_FORCED, 0);
							SettingsActivity.this
									.removeDialog(DIALOG_TEXT_DENIED);
						}
					}).create();
		}
		return dialog;

	}

	/**
	 * Runs after a PIN match: the database work and text building happen on the AsyncTask worker
	 * thread, and the intent or empty-list dialog in onPostExecute on the UI thread.
	 */
	protected void fetchrewards() {

		new AsyncTask<Void, Void, Boolean>() {

			int initialcursorcount;
			int shoppingCurCount;
			String mailtext = "Rewards List";
			WebkeysEncryption encr;
			String type, title, username, password, userid;
			int count;
			// Starts as "$", so the first row opens a heading unless its type is itself "$".
			String lastType = "$";

			@Override
			protected Boolean doInBackground(Void... params) {

				// Copies the bundled database only while "database_set" is absent; a copy failure
				// becomes an Error that ends the task.
				myDbHelper = new DataBaseHelper(SettingsActivity.this);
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
				try {
					cur = null;
					cur = myDbHelper.getRewardsmail();

				} catch (Exception e) {

				}

				// Counts down from the row total instead of testing moveToNext, so every row is
				// visited once.
				initialcursorcount = cur.getCount(); // initialize counter
				// to total nos of
				// records
				count = initialcursorcount;
				cur.moveToFirst();
				while ((count) > 0) {

					type = cur.getString(cur.getColumnIndex("type"));

					// Headings are written each time the type differs from the previous row's, so
					// one type gets a single heading only when its rows are adjacent.
					if (type.equalsIgnoreCase(lastType)) {
						// Airline entries list name, account number and password; every other type
						// also adds the "userid" column.
						if (type.equalsIgnoreCase("airline")) {
							mailtext = mailtext + "\nName:";
							title = cur.getString(cur
									.getColumnIndex("s_title"));
							mailtext = mailtext + title + "\n";
							username = cur.getString(cur
									.getColumnIndex("username"));
							mailtext = mailtext + "Account Number:" + username
									+ "\n";

							try {
								encr = WebkeysEncryption.getInstance();
								password = encr.decrypt(cur.getString(cur
										.getColumnIndex("password")));
							} catch (Exception e) {
								e.printStackTrace();
							}
							mailtext = mailtext + "Password:" + password + "\n";

						} else {

							mailtext = mailtext + "\nName:";
							title = cur.getString(cur
									.getColumnIndex("s_title"));
							mailtext = mailtext + title + "\n";
							username = cur.getString(cur
									.getColumnIndex("username"));
							mailtext = mailtext + "Account Number:" + username
									+ "\n";

							try {
								encr = WebkeysEncryption.getInstance();
								password = encr.decrypt(cur.getString(cur
										.getColumnIndex("password")));
							} catch (Exception e) {
								e.printStackTrace();
							}
							mailtext = mailtext + "Password:" + password + "\n";
							userid = cur.getString(cur.getColumnIndex("userid"));
							mailtext = mailtext + "User ID:" + userid + "\n";

						}

					} else {

						// Capitalises only the first letter: "airline" becomes "Airline" under a
						// dashed rule. The equalsIgnoreCase test below still matches it.
						lastType = type;
						type = type.substring(0, 1).toUpperCase()
								+ type.substring(1);

						mailtext = mailtext + "\n\n\n" + type + "\n---------"
								+ "\n";

						if (type.equalsIgnoreCase("airline")) {
							mailtext = mailtext + "\nName:";
							title = cur.getString(cur
									.getColumnIndex("s_title"));
							mailtext = mailtext + title + "\n";
							username = cur.getString(cur
									.getColumnIndex("username"));
							mailtext = mailtext + "Account Number:" + username
									+ "\n";

							try {
								encr = WebkeysEncryption.getInstance();
								password = encr.decrypt(cur.getString(cur
										.getColumnIndex("password")));
							} catch (Exception e) {
								e.printStackTrace();
							}
							mailtext = mailtext + "Password:" + password + "\n";

						} else {

							mailtext = mailtext + "\nName:";
							title = cur.getString(cur
									.getColumnIndex("s_title"));
							mailtext = mailtext + title + "\n";
							username = cur.getString(cur
									.getColumnIndex("username"));
							mailtext = mailtext + "Account Number:" + username
									+ "\n";

							try {
								encr = WebkeysEncryption.getInstance();
								password = encr.decrypt(cur.getString(cur
										.getColumnIndex("password")));
							} catch (Exception e) {
								e.printStackTrace();
							}
							mailtext = mailtext + "Password:" + password + "\n";
							userid = cur.getString(cur.getColumnIndex("userid"));
							mailtext = mailtext + "User ID:" + userid + "\n";

						}

					}

					cur.moveToNext();
					count--;

				}

				try {
					cur.close();
					cur = null;
					// Closes the rewards cursor before loading the shopping one into the same
					// field.
					cur = myDbHelper.getShoppingRewardsmail();

				} catch (Exception e) {

				}

				shoppingCurCount = cur.getCount();
				// initialcursorcount becomes the total of both cursors: 0 rewards and 2 shopping
				// rows gives 2, which still sends mail.
				initialcursorcount += shoppingCurCount;
				cur.moveToFirst();

				while (shoppingCurCount > 0) {

					type = getString(R.string.shopping);

					// The localized shopping heading is written only on the cursor's first row, so
					// it appears once above all shopping entries.
					if (cur.isFirst())
						mailtext = mailtext + "\n\n\n" + type + "\n---------"
								+ "\n";

					mailtext = mailtext + "\nName : ";
					// Shopping rows read "title", not "s_title", and their labels are "Name : ",
					// "User Name : " and "Password : ".
					title = cur.getString(cur.getColumnIndex("title"));
					mailtext = mailtext + title + "\n";
					username = cur.getString(cur.getColumnIndex("username"));
					mailtext = mailtext + "User Name : " + username + "\n";

					try {
						encr = WebkeysEncryption.getInstance();
						password = encr.decrypt(cur.getString(cur
								.getColumnIndex("password")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					mailtext = mailtext + "Password : " + password + "\n";
					cur.moveToNext();
					shoppingCurCount--;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				Intent emailIntent;
				// With any row in either cursor the text goes into a send intent; with none, a
				// "Rewards empty" alert is shown. Both paths close the cursor and the database
				// first.
				if (initialcursorcount > 0) {
					emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					// The subject is the app name plus " Rewards List - Android", and the chooser
					// lets the user pick the mail app.
					emailIntent.setType("plain/text");
					emailIntent.putExtra(
							android.content.Intent.EXTRA_SUBJECT,
							getString(R.string.app_name)
									+ " Rewards List - Android");
					emailIntent.putExtra(
							android.content.Intent.EXTRA_TEXT, mailtext);

					cur.close();
					myDbHelper.closeDB();
					startActivity(Intent.createChooser(emailIntent,
							"Send mail..."));

				} else {
					cur.close();
					myDbHelper.closeDB();
					AlertDialog.Builder empty = new AlertDialog.Builder(
							SettingsActivity.this);
					empty.setTitle("Rewards empty");
					empty.setMessage("There is no account in rewards.");
					empty.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
					empty.show();
				}
			}
		}.execute();

	}

	/**
	 * Both take a View to fit the onClick handler signature that layouts can name; this one opens
	 * the flight-alert settings.
	 */
	public void FlightAlerts(View v) {
		Intent i = new Intent(SettingsActivity.this, SettingsFlightAlerts.class);
		this.startActivity(i);
	}

	public void ChangeLang(View v) {
		// "from" = "settings" tells SelectLanguage which screen opened it.
		Intent i = new Intent(SettingsActivity.this, SelectLanguage.class).putExtra("from", "settings");
		this.startActivity(i);
	}

}
