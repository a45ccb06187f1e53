/*
 * Builds the "more" tab: each row of the moretab layout opens another screen, a share chooser, a
 * rating dialog, or a PIN-guarded email export of the stored reward accounts. onCreate applies the
 * saved language before inflating the layout, reads the package name to decide shopping mode, and
 * hides rows that do not apply. The export runs in a fixed order: the email row calls showDialog,
 * a correct four-field PIN in onCreateDialog calls fetchrewards, and that task reads the database
 * off the UI thread and then opens a mail chooser. The attempt count, the denial flag and the
 * unlock time live in SharedPreferences, so a lockout survives restarts. Barcode scans come back
 * through onActivityResult and are handed to the application object before the tab is switched.
 */
package com.zenrevio;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrevio.utils.Utils;
import com.zenrevio.utils.WebkeysEncryption;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.zxing.client.android.CaptureActivity;
import com.garvero.airport.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Extends ActivityGroup, the platform class for a tab host's child screens; the handlers below
 * start each target as its own activity.
 */
public class More extends ActivityGroup {

	/**
	 * Label inside the PIN dialog that shows the chances left or the denial text; it is reassigned
	 * each time the PIN dialog is built.
	 */
	private TextView no_attempts;
	/**
	 * The four PIN fields; their watchers move focus forward, and the fourth field's watcher joins
	 * and checks the value.
	 */
	private EditText pin_edit1, pin_edit2, pin_edit3, pin_edit4;
	private RelativeLayout settings, layout_tellafriend, layout_writereview,
			sendmail;

	/**
	 * Managed-dialog id for PIN entry; showDialog and removeDialog with this id route through
	 * onCreateDialog.
	 */
	private static final int DIALOG_TEXT_ENTRY = 7;
	private AlertDialog.Builder builder;
	/**
	 * Set to false by most row handlers just before they leave this screen.
	 */
	private boolean tabchange = true;
	/**
	 * Static, so every instance shares it; it is assigned in onCreate, so the handlers and
	 * onResume depend on onCreate having run first.
	 */
	private static SharedPreferences myPrefs;
	/**
	 * Joined value of the four PIN fields, compared with the "pin_value" preference.
	 */
	private String newPin;
	/**
	 * Managed-dialog id for the access-denied alert shown during a lockout.
	 */
	private static final int DIALOG_TEXT_DENIED = 1;
	private EasyTracker tracker;

	/**
	 * The helper and the cursor are fields so that fetchrewards' background step can open them and
	 * its UI-thread step can close them.
	 */
	private DataBaseHelper myDbHelper;
	private Cursor cur;

	private RelativeLayout layout_packinlist, layout_cars, layout_hotel,
			layout_airline, layout_about, layout_phonedir, layout_discount,
			layout_rewards, layout_local, layout_traveltool, layout_money,
			layout_faq, layout_tutorial, layout_get_localinfo, layout_barcode;

	/**
	 * True only when the third dot-separated segment of the package name is "shopping"; it selects
	 * texts, hidden rows and the tab used for scan results.
	 */
	private boolean shopping_app = false;

	/**
	 * Wires every row of the moretab layout; it must run before onResume, which reads myPrefs and
	 * the local-info rows assigned here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaded first because the locale and several row visibilities below read it.
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		// change locale
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Uses the saved language code, lowercased and defaulting to "en"; updateConfiguration has
		// to run before setContentView, or the layout would inflate with the old locale's strings.
		conf.locale = new Locale(myPrefs.getString("default_language_code",
			"en").toLowerCase());
		res.updateConfiguration(conf, dm);

		setContentView(R.layout.moretab);

		// split takes a regex, so the dot is bracketed; a bare "." would match every character.
		// For example, "a.b.shopping" gives ["a","b","shopping"], and index 2 turns shopping mode
		// on. A package with fewer than three segments would make index 2 throw.
		final String[] pkgName = getPackageName().split("[.]");

		if (pkgName[2].equalsIgnoreCase("shopping")) {
			shopping_app = true;
		}

		layout_rewards = ((RelativeLayout) findViewById(R.id.layout_rewards));
		layout_traveltool = ((RelativeLayout) findViewById(R.id.layout_traveltool));
		layout_discount = ((RelativeLayout) findViewById(R.id.layout_discount));
		layout_faq = ((RelativeLayout) findViewById(R.id.layout_faq));
		layout_money = ((RelativeLayout) findViewById(R.id.layout_money));
		layout_airline = ((RelativeLayout) findViewById(R.id.layout_airline));
		layout_hotel = ((RelativeLayout) findViewById(R.id.layout_hotel));
		layout_cars = ((RelativeLayout) findViewById(R.id.layout_car));
		layout_phonedir = ((RelativeLayout) findViewById(R.id.layout_phonedir));
		layout_tutorial = ((RelativeLayout) findViewById(R.id.layout_tutorial));
		layout_packinlist = ((RelativeLayout) findViewById(R.id.layout_packinlist));
		layout_barcode = ((RelativeLayout) findViewById(R.id.layout_barcode));
		layout_get_localinfo = ((RelativeLayout) findViewById(R.id.layout_get_localinfo));

		// The barcode row stays only if a back camera exists and either shopping mode or
		// "shopper_app_enabled" is on; with no back camera it is hidden whatever the prefs say.
		if (!ifBackCamExist()
			|| !(shopping_app || myPrefs.getBoolean("shopper_app_enabled", false))) {
			layout_barcode.setVisibility(View.GONE);
		}

		// Travel tools show only for the English language in the non-shopping app; any other
		// language code, or shopping mode, hides the row.
		if (myPrefs.getString("default_language_code", "en")
			.equalsIgnoreCase("en")
			&& (!shopping_app)) {
			layout_traveltool.setVisibility(View.VISIBLE);
		} else {
			layout_traveltool.setVisibility(View.GONE);
		}
		layout_rewards.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabchange = false;
				Intent intent = new Intent(More.this, RewardsGroup.class);
				startActivity(intent);
			}
		});

		settings = ((RelativeLayout) findViewById(R.id.layout_settings));
		settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabchange = false;
				Intent intent = new Intent(More.this, SettingsActivity.class);
				startActivity(intent);
			}
		});

		layout_packinlist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabchange = false;
				Intent intent = new Intent(More.this, PackingListTrips.class);
				startActivity(intent);
			}
		});

		layout_traveltool.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabchange = false;
				// A missing country defaults to "wo", which is not "US", so it falls through to
				// ToolsList.
				if (myPrefs.getString("country_of_res", "wo")
					.equalsIgnoreCase("US")) {
					Intent intent = new Intent(More.this, ToolsGroup.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(More.this, ToolsList.class);
					startActivity(intent);
				}
			}
		});

		// The airline, hotel and car rows share MoreTravel; each passes a localized label as
		// "type" and a fixed code as "typecode": "fl", "ho" or "ca".
		layout_airline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tabchange = false;
				Intent intent = new Intent(More.this, MoreTravel.class);
				intent.putExtra("type", getString(R.string.airlines));
				intent.putExtra("typecode", "fl");
				startActivity(intent);
			}
		});

		layout_hotel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tabchange = false;
				Intent intent = new Intent(More.this, MoreTravel.class);
				intent.putExtra("type", getString(R.string.hotels));
				intent.putExtra("typecode", "ho");
				startActivity(intent);
			}
		});

		layout_cars.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tabchange = false;
				Intent intent = new Intent(More.this, MoreTravel.class);
				intent.putExtra("type", getString(R.string.cars));
				intent.putExtra("typecode", "ca");
				startActivity(intent);
			}
		});

		layout_discount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tabchange = false;
				Intent intent = new Intent(More.this, DiscountsDeals.class);
				startActivity(intent);
			}
		});

		layout_phonedir.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tabchange = false;
				Intent intent = new Intent(More.this, PhoneDirectory.class);
				startActivity(intent);
			}
		});

		layout_money.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tabchange = false;
				Intent intent = new Intent(More.this, BestfareActivity.class);
				startActivity(intent);
			}
		});

		layout_local = ((RelativeLayout) findViewById(R.id.layout_local));
		layout_local.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tabchange = false;
				Intent intent = new Intent(More.this, LocalInfoGroup.class);
				startActivity(intent);
			}
		});

		layout_tutorial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tutorial loads a remote page, so connectivity is checked first; the FAQ row
				// below loads a bundled asset and skips the check.
				if (!isOnline()) {
					noNetwork();
				} else {
					try {
						tabchange = false;
						Intent i = new Intent().setClass(More.this,
							Webview.class);
						i.putExtra("title", "More");
						i.putExtra("url",
							"http://vendor.example/misc/airport_android.html");
						// Request code 1; onActivityResult looks only at resultCode, not at this
						// code.
						startActivityForResult(i, 1);
					} catch (Exception e) {
						Log.i(toString() + "Exception", e.toString());
						e.printStackTrace();
					}
				}
			}
		});

		layout_faq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				try {
					Intent i = new Intent().setClass(More.this, Webview.class);
					i.putExtra("title", "More");
					// Points Webview at an HTML page bundled in the app's assets, so it works
					// offline.
					i.putExtra("url", "file:///android_asset/anfaq_android.html");

					tabchange = false;
					startActivityForResult(i, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		layout_about = ((RelativeLayout) findViewById(R.id.layout_about));
		layout_about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent().setClass(More.this, About.class);
				tabchange = false;
				startActivityForResult(i, 1);
			}
		});

		sendmail = ((RelativeLayout) findViewById(R.id.layout_emailreward));
		sendmail.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				try {
					// Managed dialog: the platform calls onCreateDialog with this id and caches
					// what it returns until removeDialog is called. The deprecation warning is
					// suppressed because this API is deprecated.
					showDialog(DIALOG_TEXT_ENTRY);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		layout_writereview = ((RelativeLayout) findViewById(R.id.layout_writereview));
		layout_writereview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Builds and shows the rating dialog in code each time; nothing is cached.
					showRateDialog(More.this);
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		});

		layout_tellafriend = ((RelativeLayout) findViewById(R.id.layout_tellafriend));
		layout_tellafriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plain-text share whose subject is the app name and whose body carries store
				// pages built from this package name; the chooser lets the user pick the sending
				// app.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT,
					"Google PLay store Link \n http://play.google.com/store/apps/details?id="
						+ getPackageName()
						+ "\n\n\niTunes Link \n https://itunes.apple.com/us/app/airport-pro-all-airports-flight/id584620730");

				Intent chooser = Intent.createChooser(intent,
					getString(R.string.tell_a_friend));
				tabchange = false;
				startActivity(chooser);
			}
		});

	}

	/**
	 * Walks the camera indices in order and stops at the first back-facing one, reusing a single
	 * CameraInfo. With zero cameras the loop never runs and the result is false.
	 */
	private boolean ifBackCamExist() {

		int numberOfCameras = Camera.getNumberOfCameras();
		int i = 0;
		CameraInfo cameraInfo = new CameraInfo();
		boolean isBackcam = false;
		for (i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				isBackcam = true;
				break;
			}
		}
		return isBackcam;
	}

	/**
	 * The message is set only for English; other languages get an empty TextView above the three
	 * buttons. The accept and "has issues" buttons set show_rate_popup to false, while "not now"
	 * only dismisses, leaving the preference unchanged.
	 */
	private void showRateDialog(final Context mContext) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(R.string.please_rate_shoppers);

		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(mContext);

		if (myPrefs.getString("default_language_code", "en")
			.equalsIgnoreCase("en")) {
			if (shopping_app) {
				tv.setText("Pease help us keep "
					+ mContext.getString(R.string.app_name)
					+ " the best free shopping app."
					+ "Your 5 star rating and one sentence review helps us maintain and improve "
					+ mContext.getString(R.string.app_name));
			} else {
				tv.setText("Pease help us keep "
					+ mContext.getString(R.string.app_name)
					+ " the best free travel app."
					+ "Your 5 star rating and one sentence review helps us maintain and improve "
					+ mContext.getString(R.string.app_name));
			}

		}
		// Fixed width in pixels, not in density-independent units.
		tv.setWidth(480);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);

		Button b1 = new Button(mContext);
		b1.setText(R.string.sure_review);
		b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Editor prefsEditor = myPrefs.edit();
				prefsEditor.putBoolean("show_rate_popup", false);
				prefsEditor.commit();

				// Opens the store listing through a market URI built from this app's package name;
				// the preference is committed before leaving.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + getPackageName())));

				dialog.dismiss();
			}
		});
		ll.addView(b1);

		Button b2 = new Button(mContext);
		b2.setText(R.string.no_it_has_issues);
		b2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The "has issues" path drafts a support email with the app name and version
				// prefilled, then records that the prompt was answered.
				Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[]{"support@vendor.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getString(R.string.app_name) + " Android");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "Application: "
					+ getString(R.string.app_name) + "\n Platform: Android "
					+ "\nApp Version: " + getString(R.string.app_version)
					+ "\n\n\n");
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));

				Editor prefsEditor = myPrefs.edit();
				prefsEditor.putBoolean("show_rate_popup", false);
				prefsEditor.commit();
				dialog.dismiss();
			}
		});
		ll.addView(b2);

		Button b3 = new Button(mContext);
		b3.setText(R.string.not_now);
		b3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);

		dialog.show();
	}

	/**
	 * Builds the two managed dialogs. For DIALOG_TEXT_ENTRY it first lifts an expired lockout,
	 * then returns either the PIN dialog or null after requesting DIALOG_TEXT_DENIED. Any other id
	 * returns null.
	 */
	protected Dialog onCreateDialog(final int id, Bundle args) {
		Dialog dialog = null;

		switch (id) {
			case DIALOG_TEXT_DENIED :
				dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.alert_dialog_acessdenied)
					.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
								int whichButton) {
								// removeDialog drops the cached instance, so the next showDialog
								// rebuilds the dialog and re-reads the lockout state.
								removeDialog(DIALOG_TEXT_DENIED);
							}
						})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							// Toggles the soft keyboard to undo the forced show done when the PIN
							// dialog opened.
							InputMethodManager mgr = (InputMethodManager) getBaseContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
							removeDialog(DIALOG_TEXT_DENIED);
						}
					}).create();
				break;

			case DIALOG_TEXT_ENTRY :
				builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.alert_dialog_icon);
				builder.setTitle(R.string.alert_dialog_text_entry);

				// Both checks are needed: contains guards against the default of true standing in
				// for a missing key. A lockout saved with no "disabledtime" reads as 0, which is
				// already past, so it is lifted at once.
				if (myPrefs.contains("acess_denied")
					&& myPrefs.getBoolean("acess_denied", true)) {
					Calendar today = Calendar.getInstance(new Locale("en", "US"));
					long timenow = today.getTimeInMillis();
					long disabletime = myPrefs.getLong("disabledtime", 0);
					// once the lockout time has passed, the chances are reset
					// to 6 and access denied is lifted
					if (disabletime - timenow <= 0) {
						Editor prefsEditor = myPrefs.edit();
						prefsEditor.putInt("no_attempt", 6);
						prefsEditor.putBoolean("acess_denied", false);
						prefsEditor.commit();
					}
				}

				// Re-read after the possible reset above, so an expired lockout goes straight to
				// PIN entry in the same call.
				if (!myPrefs.getBoolean("acess_denied", false)) {
					// Get the custom alert dialog view
					LayoutInflater factory = LayoutInflater
						.from(getApplicationContext());
					// Inflated with a null parent because the AlertDialog supplies the container
					// when setView is applied.
					final View pinEntryView = factory.inflate(
						R.layout.alert_dialog_text_entry, null);

					// Use the pin entry layout as the dialog content
					builder.setView(pinEntryView);

					InputMethodManager mgr = (InputMethodManager) getBaseContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Forces the keyboard up so the first PIN field can be typed into immediately.
					mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
					no_attempts = (TextView) pinEntryView
						.findViewById(R.id.no_attempts);
					pin_edit1 = (EditText) pinEntryView
						.findViewById(R.id.password_edit1);
					pin_edit2 = (EditText) pinEntryView
						.findViewById(R.id.password_edit2);
					pin_edit3 = (EditText) pinEntryView
						.findViewById(R.id.password_edit3);
					pin_edit4 = (EditText) pinEntryView
						.findViewById(R.id.password_edit4);

					// Cleared because these fields belong to a freshly built dialog; a retry after
					// a failure reuses the same fields and relies on select-all-on-focus instead.
					pin_edit1.setText("");
					pin_edit2.setText("");
					pin_edit3.setText("");
					pin_edit4.setText("");

					pin_edit1.setSelectAllOnFocus(true);
					pin_edit1.requestFocus();
					// The first three watchers only move focus to the next field once their own
					// field is non-blank per Utils.isBlank; they never check the PIN.
					pin_edit1.addTextChangedListener(new TextWatcher() {

						@Override
						public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							if (!Utils.isBlank(pin_edit1.getText().toString())) {
								pin_edit2.requestFocus();
							}
						}
					});
					pin_edit2.setSelectAllOnFocus(true);
					pin_edit2.addTextChangedListener(new TextWatcher() {

						@Override
						public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							if (!Utils.isBlank(pin_edit2.getText().toString())) {
								pin_edit3.requestFocus(View.FOCUS_RIGHT);
							}
						}
					});
					pin_edit3.setSelectAllOnFocus(true);
					pin_edit3.addTextChangedListener(new TextWatcher() {

						@Override
						public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							if (!Utils.isBlank(pin_edit3.getText().toString())) {
								pin_edit4.requestFocus(View.FOCUS_RIGHT);
							}
						}
					});

					pin_edit4.setSelectAllOnFocus(true);
					pin_edit4.addTextChangedListener(new TextWatcher() {

						@Override
						public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// Runs on every change to the fourth field. It walks the fields in
							// order and sends focus to the first blank one, so the PIN is checked
							// only when all four are filled.
							String _pin1 = pin_edit1.getText().toString();
							if (Utils.isBlank(_pin1)) {
								pin_edit1.requestFocus(View.FOCUS_RIGHT);
							} else {

								String _pin2 = pin_edit2.getText().toString();
								if (Utils.isBlank(_pin2)) {
									pin_edit2.requestFocus(View.FOCUS_RIGHT);
								} else {
									String _pin3 = pin_edit3.getText().toString();
									if (Utils.isBlank(_pin3)) {
										pin_edit3.requestFocus(View.FOCUS_RIGHT);
									} else {
										String _pin4 = pin_edit4.getText()
											.toString();
										if (Utils.isBlank(_pin4)) {
											pin_edit4
												.requestFocus(View.FOCUS_RIGHT);
										} else {
											// Fields holding "1", "2", "3" and "4" give "1234".
											// The stored value defaults to "invalid" when no PIN
											// was saved.
											newPin = _pin1 + _pin2 + _pin3
												+ _pin4;
											if (Utils.isBlank(newPin)) {
												pin_edit1
													.setSelectAllOnFocus(true);
												pin_edit1
													.requestFocus(View.FOCUS_RIGHT);
											} else {
												String storedpin = myPrefs
													.getString("pin_value",
														"invalid");
												Editor prefsEditor = myPrefs
													.edit();
												if (!newPin.equals(storedpin)) {
													// The count defaults to 6, so the first failure with
													// no saved count stores 5. The commit comes before
													// the re-read so the comparison sees the new value.
													prefsEditor
														.putInt("no_attempt",
															(myPrefs.getInt(
																"no_attempt",
																6) - 1));
													prefsEditor.commit();
													// From a fresh count of 6, the sixth straight
													// failure stores 0, which is below 1 and starts the
													// lockout.
													if (myPrefs.getInt(
														"no_attempt", 6) < 1) {

														// Logic for when
														// chances become zero
														Calendar today = Calendar
															.getInstance(new Locale(
																"en", "US"));
														// The lockout ends 10 hours from now; the value is
														// stored in milliseconds so onCreateDialog can
														// subtract the current time from it.
														today.add(
															Calendar.HOUR_OF_DAY, 10);
														long timedisabled = today
															.getTimeInMillis();
														// deny access until
														// the disabled time
														prefsEditor
															.putBoolean(
																"acess_denied",
																true);
														prefsEditor
															.putLong(
																"disabledtime",
																timedisabled);
														prefsEditor.commit();
														no_attempts
															.setVisibility(TextView.VISIBLE);
														no_attempts
															.setText("Access Denied");
														// The PIN dialog is dropped before the denied alert
														// is shown, so the next email tap rebuilds it and
														// sees the lockout.
														removeDialog(DIALOG_TEXT_ENTRY);
														showDialog(DIALOG_TEXT_DENIED);

													} else {
														pin_edit1
															.setSelectAllOnFocus(true);
														pin_edit1
															.requestFocus(View.FOCUS_RIGHT);
														prefsEditor.commit();
														no_attempts
															.setVisibility(TextView.VISIBLE);
														// Shows the count just committed; for example, after
														// the first miss from 6 it reads 5 chances left.
														no_attempts
															.setText("Invalid pin!\n You "
																+ "have "
																+ myPrefs
																.getInt(
																	"no_attempt",
																	6)
																+ " chances left");
													}
												} else {
													// Success marks the user logged in and restores 6
													// chances with no denial, then hides the keyboard,
													// discards the dialog and starts the export.
													prefsEditor.putBoolean(
														"logged_in", true);
													prefsEditor.putInt(
														"no_attempt", 6);
													prefsEditor.putBoolean(
														"acess_denied", false);
													prefsEditor.commit();
													InputMethodManager mgr = (InputMethodManager) getBaseContext()
														.getSystemService(Context.INPUT_METHOD_SERVICE);
													mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
													removeDialog(DIALOG_TEXT_ENTRY);
													fetchrewards();
												}
											}
										}
									}
								}
							}
						}
					});

					builder.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
								int whichButton) {
								InputMethodManager mgr = (InputMethodManager) getBaseContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
								mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

								removeDialog(DIALOG_TEXT_ENTRY);
							}
						});

					dialog = builder.create();
				} else {
					InputMethodManager mgr = (InputMethodManager) getBaseContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					showDialog(DIALOG_TEXT_DENIED);
				}

				break;

		}

		return dialog;
	}

	/**
	 * doInBackground opens the database and builds the mail body from each row of getRewardsmail;
	 * onPostExecute runs on the UI thread, closes the cursor and helper on both paths, and either
	 * opens a mail chooser or shows an empty-list alert.
	 */
	protected void fetchrewards() {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			int count;

			int initialcursorcount;
			String title;
			String username;
			String type;
			String mailtext = "Rewards List";
			String lastType = "$";
			String password;
			String userid;

			@Override
			protected Boolean doInBackground(Void... params) {

				// The database is created only while the "database_set" preference is absent; a
				// failed copy becomes an Error, which ends the background work.
				myDbHelper = new DataBaseHelper(More.this);
				// check if first run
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
				// The loop is driven by this count rather than by moveToNext's result; the count
				// is kept so onPostExecute can tell whether any row existed.
				initialcursorcount = cur.getCount();
				count = initialcursorcount;
				cur.moveToFirst();

				// A new heading is written whenever a row's type differs, ignoring case, from the
				// previous row's type. lastType starts as "$", so the first row opens one. Rows of
				// one type end up together only if the query returns them in that order.
				while (count > 0) {
					type = cur.getString(cur.getColumnIndex("type"));
					if (type.equalsIgnoreCase(lastType)) {
						// Airline entries list the name, account number and password; every other
						// type also adds the "userid" column.
						if (type.equalsIgnoreCase("airline")) {
							mailtext += "\nName:";
							title = cur.getString(cur.getColumnIndex("s_title"));
							mailtext += title + "\n";
							username = cur.getString(cur
								.getColumnIndex("username"));
							mailtext += "Account Number:" + username + "\n";
							password = plainPassword(cur.getString(cur
								.getColumnIndex("password")));
							mailtext += "Password:" + password + "\n";

						} else {
							mailtext += "\nName:";
							title = cur.getString(cur.getColumnIndex("s_title"));
							mailtext += title + "\n";
							username = cur.getString(cur
								.getColumnIndex("username"));
							mailtext += "Account Number:" + username + "\n";
							password = plainPassword(cur.getString(cur
								.getColumnIndex("password")));
							mailtext += "Password:" + password + "\n";
							userid = cur.getString(cur.getColumnIndex("userid"));
							mailtext += "User ID:" + userid + "\n";
						}
					} else {
						lastType = type;
						// Capitalizes the first letter for the heading, so "hotel" becomes
						// "Hotel"; the airline check after it ignores case, so it still matches.
						type = type.substring(0, 1).toUpperCase()
							+ type.substring(1);
						mailtext += "\n\n\n" + type + "\n" + "---------" + "\n";
						if (type.equalsIgnoreCase("airline")) {
							mailtext += "\nName:";
							title = cur.getString(cur.getColumnIndex("s_title"));
							mailtext += title + "\n";
							username = cur.getString(cur
								.getColumnIndex("username"));
							mailtext += "Account Number:" + username + "\n";
							password = plainPassword(cur.getString(cur
								.getColumnIndex("password")));
							mailtext += "Password:" + password + "\n";
						} else {
							mailtext += "\nName:";
							title = cur.getString(cur.getColumnIndex("s_title"));
							mailtext += title + "\n";
							username = cur.getString(cur
								.getColumnIndex("username"));
							mailtext += "Account Number:" + username + "\n";
							password = plainPassword(cur.getString(cur
								.getColumnIndex("password")));
							mailtext += "Password:" + password + "\n";
							userid = cur.getString(cur.getColumnIndex("userid"));
							mailtext += "User ID:" + userid + "\n";
						}

					}

					cur.moveToNext();
					count--;
				}
				return true;

			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A count of zero means no account was read, so an alert is shown instead of an
				// empty email.
				if (initialcursorcount > 0) {
					Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					emailIntent.putExtra(
						android.content.Intent.EXTRA_SUBJECT,
						"FrugalFlyer Rewards List - Android");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						mailtext);
					cur.close();
					myDbHelper.closeDB();
					startActivity(Intent.createChooser(emailIntent,
						"Send mail..."));
				} else {
					cur.close();
					myDbHelper.closeDB();
					Builder empty = new AlertDialog.Builder(More.this);
					empty.setTitle("Rewards empty");
					empty.setMessage("There is no account in rewards.");
					empty.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
					empty.show();
				}
			}

		};
		task.execute();

	}

	// The add screens store passwords encrypted; the mail gives them plain
	private String plainPassword(String stored) {
		// Uses the shared WebkeysEncryption instance; if decryption throws for any reason, the
		// stored text goes into the mail unchanged.
		try {
			return WebkeysEncryption.getInstance().decrypt(stored);
		} catch (Exception e) {
			e.printStackTrace();
			return stored;
		}
	}

	/**
	 * True when an active network exists and is connected or connecting; with no active network
	 * getActiveNetworkInfo returns null and the result is false.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	private void noNetwork() {
		// Informational alert whose OK button only dismisses it; the tutorial is not opened.
		Builder noNet = new AlertDialog.Builder(More.this);
		noNet.setTitle(R.string.network_not_available);
		noNet.setIcon(R.drawable.alert_dialog_icon);
		noNet.setPositiveButton(R.string.alert_dialog_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
		noNet.show();

	}

	// Analytics
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics session for this activity; onResume starts it again, so the two stay
		// paired through the lifecycle.
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EasyTracker.getInstance(this).activityStart(this);

		// checks if localinfo was purchased and performs operations
		if (myPrefs.getBoolean("local_info_ap_purchased", false)) {
			layout_get_localinfo.setVisibility(View.GONE);
			layout_local.setVisibility(View.VISIBLE);

			// on the first visit after the in-app purchase, open local info
			// once
			if (myPrefs.getBoolean("in_ap_firstRun", false)) {
				Editor prefsEditor = myPrefs.edit();
				prefsEditor.putBoolean("in_ap_firstRun", false);
				prefsEditor.commit();

				startActivity(new Intent(this, LocalInfoGroup.class));
			}
		}
	}

	// This method is used to navigate to upgrade application
	public void Upgrade(View view) {
		// Public with a View argument, the signature the platform needs for click handlers named
		// in a layout; opens the store page of a fixed package.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
			.parse("market://details?id=com.webport1.airport.pro")));
	}

	// This method is used to navigate to the store locator
	public void storeLocator(View view) {
		// storeLocator and giftCard share GiftCards and differ only in the "type" extra: "storeLC"
		// or "gift".
		Intent intent = new Intent(this, GiftCards.class).putExtra("type",
			"storeLC");
		startActivity(intent);
	}

	// This method is used to navigate to gift cards
	public void giftCard(View view) {
		Intent intent = new Intent(this, GiftCards.class).putExtra("type",
			"gift");
		startActivity(intent);
	}

	// This method is used to navigate to track package
	public void trackPackage(View view) {
		// Same layout-handler signature; opens the package-tracking screen with no extras.
		startActivity(new Intent(this, TrackPackage.class));
	}

	// This method is used to navigate to the shopping app
	public void getShopping(View view) {
		// Opens the store page of a fixed shopping package rather than this app's own package.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
			.parse("market://details?id=com.garvero.shopping")));
	}

	// This method is used to navigate to the local info purchase
	public void getLocalInfo(View view) {
		// Starts the purchase flow; onResume swaps the rows once "local_info_ap_purchased" is set.
		startActivity(new Intent(this, PurchaseLocalInfo.class));
	}

	// This method is used to open the barcode reader
	public void barCode(View v) {
		// Sends an analytics event for the button press before starting the scanner.
		EasyTracker tracker = EasyTracker.getInstance(this);

		// MapBuilder.createEvent().build() returns a Map of event fields and
		// values
		// that are set and sent with the hit.
		tracker.send(MapBuilder.createEvent("ui_action", // Event category (required)
			"button_press", // Event action (required)
			"Barcode Reader", // Event label
			null) // Event value
			.build());

		try {
			Intent intent = new Intent(this, CaptureActivity.class);
			// Asks the capture screen to accept both QR codes and product barcodes; request code 0
			// is not checked when the result comes back.
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE");
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "ERROR:" + e, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and the scanned text is read from the "SCAN_RESULT" extra;
		// cancelled scans are ignored.
		if (resultCode == RESULT_OK) {
			String contents = data.getStringExtra("SCAN_RESULT");
			showBarCodeResult(contents);
		}
	}

	/**
	 * Hands the result to the application object and sets its show flag, then switches the static
	 * tab host to tab 0 in shopping mode and tab 3 otherwise, where the result is read.
	 */
	private void showBarCodeResult(String data) {

		TabviewApplication ta = (TabviewApplication) getApplication();
		ta.setBarCode(data);
		ta.setShowBarCode(true);

		Tabviewapp.tabHost.setCurrentTab(shopping_app ? 0 : 3);
	}

}
