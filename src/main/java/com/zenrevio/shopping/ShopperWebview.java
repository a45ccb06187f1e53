/*
 * Shows a shopping page in a WebView and, once a script for this type and site has been
 * downloaded, injects it into the next finished page load together with the search text, country
 * code, category and language from the launching intent. onCreate starts two background tasks.
 * DownloadScriptTask fills script and sets gotScript. DatabaseTask loads the reward row for site
 * into rewardsCursor and either labels reward_name or hides it. Tapping the label opens a
 * four-field PIN dialog whose attempt counter and lockout time live in the "preference"
 * SharedPreferences. A correct PIN replaces it with a dialog showing the reward's title, username
 * and decrypted password.
 */
package com.zenrevio.shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevio.DataBaseHelper;
import com.zenrevio.utils.Utils;
import com.zenrevio.utils.WebkeysEncryption;
import com.google.analytics.tracking.android.EasyTracker;
import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopperWebview extends Activity {
	private ProgressBar leadProgressBar;
	private String url;
	private String script, site, type;
	private WebView webview;
	private ImageButton web_redo;
	private Button reward_name;
	private TextView show_list;
	/**
	 * gotScript turns true only when the download task finishes, even if it returned null. inject
	 * is re-armed by the reload button and by ReloadWebview, and is cleared after one injection,
	 * so each reload injects at most once.
	 */
	private boolean gotScript = false, inject = true;
	private EditText pin_edit1, pin_edit2, pin_edit3, pin_edit4;
	private AlertDialog.Builder builder;
	private TextView no_attempts;
	private SharedPreferences myPrefs;
	private String newPin, password;
	/**
	 * Dialog ids passed to showDialog and removeDialog and switched on in onCreateDialog.
	 */
	static final private int DIALOG_TEXT_ENTRY = 7;
	static final private int DIALOG_TEXT_DENIED = 1;
	static final private int DIALOG_REWARD_DATA = 8;
	/**
	 * Written by DatabaseTask off the main thread and read by the DIALOG_REWARD_DATA case. That
	 * dialog is reached only through a correct PIN, and the PIN dialog only through the
	 * reward_name listener, which DatabaseTask sets only after it found a non-blank value.
	 */
	private Cursor rewardsCursor;
	private String searchText, country_code, category, language;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		type = getIntent().getStringExtra("type");
		site = getIntent().getStringExtra("site");
		url = getIntent().getStringExtra("url");
		// The download starts before the layout is set so it overlaps the first page load. The
		// thread-pool executor keeps it from queueing behind DatabaseTask, which uses the default
		// serial execute.
		DownloadScriptTask task = new DownloadScriptTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_webresults);
		myPrefs = this.getSharedPreferences("preference", MODE_PRIVATE);
		searchText = getIntent().getStringExtra("searchText");
		country_code = getIntent().getStringExtra("country_code");
		category = getIntent().getStringExtra("category");
		language = getIntent().getStringExtra("language");
		webview = (WebView) findViewById(R.id.webview);
		web_redo = (ImageButton) findViewById(R.id.web_redo);
		reward_name = (Button) findViewById(R.id.reward_name);
		show_list = (TextView) findViewById(R.id.show_list);
		// setShoppingWebview calls loadUrl(url), so url must already be read from the intent.
		// leadProgressBar is looked up after this, but the chrome client only touches it in
		// callbacks that arrive after onCreate returns on the main thread.
		setShoppingWebview(webview);
		leadProgressBar = (ProgressBar) findViewById(R.id.leadProgressBar);
		web_redo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-arming inject before the reload makes onPageFinished inject the script again
				// into the reloaded page.
				inject = true;
				webview.reload();
			}
		});
		show_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showList(v);
			}
		});
		
		// Its result decides whether reward_name shows a shortened account label with a PIN prompt
		// or is hidden.
		new DatabaseTask().execute();
		EasyTracker.getInstance(this).activityStart(this);
	}

	private void setShoppingWebview(WebView view) {
		HelloWebViewClient wvClient = new HelloWebViewClient();
		ShoppingWebChromeClient wChClient = new ShoppingWebChromeClient();
		WebSettings ws = view.getSettings();
		String useragent;
		// API 18 and lower get one fixed user-agent string and newer versions another.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			useragent = "Mozilla/5.0 (Linux; U; Android 2.3.6; en-us; Nexus One Build/GRK39F) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
		} else {
			useragent = "Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";
		}
		ws.setUserAgentString(useragent);
		// No cache and no saved passwords or form data, so every load goes to the network and
		// nothing typed into the page is kept by the WebView.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setLoadsImagesAutomatically(true);
		ws.setSaveFormData(false);
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		view.setWebViewClient(wvClient);
		view.setWebChromeClient(wChClient);
		view.loadUrl(url);
	}

	private class HelloWebViewClient extends WebViewClient {
		/**
		 * Returning false lets the WebView load a craigslist URL itself. Every other URL is loaded
		 * explicitly into this view and reported as handled, so navigation stays in this activity
		 * either way.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.contains("craigslist"))
				return false;
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Pages that finish before the script arrives get nothing injected until the user
			// reloads.
			if (gotScript && inject) {
				String scriptToInject = script;
				// Each argument is escaped before it goes inside single quotes, so a searchText of
				// it's becomes 'it\'s'. The call is appended after the downloaded script in the
				// same javascript: URL.
				String functioncall = " z_shoppersapp('"+escapeJs(searchText)+"','"+escapeJs(country_code)+"','"+escapeJs(category)+"','"+escapeJs(language)+"');";
				scriptToInject+=functioncall;
				view.loadUrl("javascript:" + scriptToInject);
				inject = false;
			}
		}

		// Makes a value safe to place inside a single-quoted JavaScript string
		private String escapeJs(String value) {
			// String.valueOf turns a null extra into "null". Backslashes are doubled first so the
			// backslashes added for quotes are not doubled again: a\'b becomes a\\\'b.
			return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
		}
	}
	private class ShoppingWebChromeClient extends WebChromeClient{
		
		@Override
	    public void onProgressChanged(WebView view, int progress) {
	        // The bar is hidden at 100 and shown again for any lower value, so it reappears on
	        // each new load.
	        leadProgressBar.setProgress(progress);
	        if (progress==100)
	        	leadProgressBar.setVisibility(View.GONE);
	        else
	        	leadProgressBar.setVisibility(View.VISIBLE);
	        super.onProgressChanged(view, progress);
	    }
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setTitle(title);
		}
		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
			// The page's favicon becomes the window's left feature icon.
			setFeatureDrawable(Window.FEATURE_LEFT_ICON, new BitmapDrawable(getResources(),icon));
		}
	}

	private String getScript(String urlstring)
			throws ClientProtocolException, IOException, JSONException {
		// create HttpClient

		String s = urlstring.replaceAll("\\s", "%20");
		InputStream js;
		HttpParams hp = new BasicHttpParams();
		DefaultHttpClient httpclient = new DefaultHttpClient(hp);
		HttpPost httppost = new HttpPost(s);

		// Sends a POST with a JSON content type and no body. The response is read byte by byte
		// until -1, decoded with the platform default charset and parsed as JSON, and only its
		// "script" field is returned. A missing field throws JSONException.
		httppost.setHeader("Content-type", "application/json");
		HttpResponse response = httpclient.execute(httppost);
		HttpEntity entity = response.getEntity();

		js = entity.getContent();

		BufferedInputStream bis = new BufferedInputStream(js);
		ByteArrayBuffer baf = new ByteArrayBuffer(100);

		int current = 0;
		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		}

		String html = new String(baf.toByteArray());
		JSONObject json = new JSONObject(html);

		return json.getString("script");
	}
	private class DownloadScriptTask extends AsyncTask<String, Void, String> {
		private String urlstr;
		

		@Override
		protected String doInBackground(String... params) {
			try {
				// type and site are concatenated as-is into the query string. A null extra appears
				// as "null", and getScript changes only whitespace.
				urlstr=  "https://www.shopper-scripts.example/shoppersapp/rpc/script.php?type="+type+"&site="+site;
				return getScript(urlstr);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// All three caught failures end here, and onPostExecute still sets gotScript with a
			// null script.
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, the same thread onPageFinished reads these fields on.
			script = result;
			gotScript = true;
			super.onPostExecute(result);
		}
	}
	
/**
 * Public equivalent of the reload button, with the same re-arming of inject.
 */
public void ReloadWebview(){
	inject = true;
	webview.reload();
}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		View textEntryView;
		switch (id) {
		case DIALOG_TEXT_ENTRY:
			builder = new AlertDialog.Builder(ShopperWebview.this);
			builder.setIcon(R.drawable.alert_dialog_icon);
			builder.setTitle(R.string.alert_dialog_text_entry);
			// Expired lockouts are cleared before deciding what to show. If acess_denied is set
			// and disabledtime is now or past, the counter returns to 6 and the denial is lifted.
			// Locked at 08:00, disabledtime is 18:00, and opening the dialog at 18:05 gives a
			// non-positive difference and unlocks.
			if(myPrefs.contains("acess_denied")){
			if(myPrefs.getBoolean("acess_denied", true)){
				Calendar today = Calendar.getInstance(new Locale("en",
						"US"));
				long timenow = today.getTimeInMillis();
			if ((myPrefs.getLong("disabledtime", 0) - timenow) <= 0)
			{
				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				prefsEditor.putInt("no_attempt", 6);
				prefsEditor.putBoolean("acess_denied", false);
				prefsEditor.commit();
			}
			}
			}
			// While still locked, the else branch builds nothing, leaves dialog null and opens
			// DIALOG_TEXT_DENIED instead.
			if(myPrefs.getBoolean("acess_denied", false) == false){
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			textEntryView = inflater.inflate(R.layout.alert_dialog_text_entry,
					null);
			builder.setView(textEntryView);
			final InputMethodManager imm = (InputMethodManager) getBaseContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Forces the soft keyboard up for PIN entry. The cancel, success and denied paths
			// toggle it again.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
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

			pin_edit1.setText("");
			pin_edit2.setText("");
			pin_edit3.setText("");
			pin_edit4.setText("");

			pin_edit1.setSelectAllOnFocus(true);
			pin_edit1.requestFocus();
			// Each of the first three fields moves focus to the next one once it holds non-blank
			// text.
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
					String pin = pin_edit1.getText().toString();
					if (!Utils.isBlank(pin)) {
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
					String pin = pin_edit2.getText().toString();
					if (!Utils.isBlank(pin)) {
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
					String pin = pin_edit3.getText().toString();
					if (!Utils.isBlank(pin)) {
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
					// Focus goes to the first blank field among 1 to 4. Only when all four are
					// filled is newPin, their concatenation, compared with "pin_value", which
					// defaults to "invalid" when no PIN is stored.
					String pin1 = pin_edit1.getText().toString();
					if (Utils.isBlank(pin1)) {
						pin_edit1.requestFocus(View.FOCUS_RIGHT);
					} else {
						String pin2 = pin_edit2.getText().toString();
						if (Utils.isBlank(pin2)) {
							pin_edit2.requestFocus(View.FOCUS_RIGHT);
						} else {
							String pin3 = pin_edit3.getText().toString();
							if (Utils.isBlank(pin3)) {
								pin_edit3.requestFocus(View.FOCUS_RIGHT);
							} else {
								String pin4 = pin_edit4.getText().toString();
								if (Utils.isBlank(pin4)) {
									pin_edit4
											.requestFocus(View.FOCUS_RIGHT);
								} else {
									newPin = pin1 + pin2 + pin3 + pin4;
									if (Utils.isBlank(newPin)) {
										pin_edit1.setSelectAllOnFocus(true);
										pin_edit1
												.requestFocus(View.FOCUS_RIGHT);
									} else {
										String storedpin = myPrefs.getString("pin_value", "invalid");
										SharedPreferences.Editor prefsEditor = myPrefs.edit();
										if(!newPin.equals(storedpin))
										{
											// A wrong PIN decrements the counter (default 6) and
											// commits before reading it back. After six wrong PINs
											// the counter reaches 0, which is below 1 and triggers
											// the lockout. Otherwise the text shows the remaining
											// count, e.g. 5 after the first miss.
											prefsEditor.putInt("no_attempt",
													myPrefs.getInt("no_attempt", 6)-1);
											prefsEditor.commit();
											if(myPrefs.getInt("no_attempt", 6)<1)
											{
												Calendar today = Calendar
														.getInstance(new Locale("en",
																"US"));
												// The lockout lasts 10 hours from now and is stored
												// as disabledtime with acess_denied set. The entry
												// dialog is then swapped for the denied one.
												today.add(Calendar.HOUR_OF_DAY, 10);
												long timedisabled = today.getTimeInMillis();
												prefsEditor.putBoolean("acess_denied", true);
												prefsEditor.putLong("disabledtime", timedisabled);
												prefsEditor.commit();
												no_attempts.setVisibility(View.VISIBLE);
												no_attempts.setText("Access Denied");
												removeDialog(ShopperWebview.DIALOG_TEXT_ENTRY);
												showDialog(ShopperWebview.DIALOG_TEXT_DENIED);
											}
											else
											{
												pin_edit1.setSelectAllOnFocus(true);
												pin_edit1.requestFocus(View.FOCUS_RIGHT);
												prefsEditor.commit();
												no_attempts.setVisibility(View.VISIBLE);
												no_attempts.setText(getString(R.string.invalid_pin_)+ myPrefs.getInt("no_attempt", 6)
														+ " "+ getString(R.string.chances_left));
											}
										}
										else
										{
										// A correct PIN sets logged_in, resets the counter to 6,
										// clears any denial and replaces the entry dialog with the
										// reward dialog.
										prefsEditor.putBoolean("logged_in",
												true);
										prefsEditor
												.putInt("no_attempt", 6);
										prefsEditor.putBoolean("acess_denied",
												false);
										prefsEditor.commit();
										InputMethodManager imm = (InputMethodManager) getBaseContext()
												.getSystemService(
														Context.INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(
												InputMethodManager.SHOW_FORCED,
												0);
										removeDialog(ShopperWebview.DIALOG_TEXT_ENTRY);  
										showDialog(ShopperWebview.DIALOG_REWARD_DATA);
										}
									}
								}
							}
						}
					}

				}
			});

			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							InputMethodManager imm = (InputMethodManager) getBaseContext()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(
									InputMethodManager.SHOW_FORCED, 0);
							// Removing rather than only dismissing makes the next open inflate
							// empty fields again.
							removeDialog(ShopperWebview.DIALOG_TEXT_ENTRY);     
						}
					});



			dialog = builder.create();
			}
			else
			{
				final InputMethodManager imm = (InputMethodManager) getBaseContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(
						InputMethodManager.SHOW_FORCED, 0);
				showDialog(DIALOG_TEXT_DENIED);
			}
			break;
		case DIALOG_TEXT_DENIED:
			
				dialog = new AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.alert_dialog_acessdenied)

						/* negative button */

						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {   
										// Both the cancel button and back remove the denied
										// dialog, so the next open re-checks the lockout.
										removeDialog(ShopperWebview.DIALOG_TEXT_DENIED);
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								InputMethodManager imm = (InputMethodManager) getBaseContext()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(
										InputMethodManager.SHOW_FORCED,
										0);
								removeDialog(ShopperWebview.DIALOG_TEXT_DENIED);
							}
						}).create();

				break;

		case DIALOG_REWARD_DATA:
			 builder = new AlertDialog.Builder(this);
				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				final View rewardView = inflater.inflate(R.layout.reward_information,
						null);
				TextView accountnumberedit_reward = (TextView) rewardView
						.findViewById(R.id.accountnumberedit_reward);
				TextView useridedit_reward = (TextView) rewardView
						.findViewById(R.id.useridedit_reward);
				TextView passwordedit_reward = (TextView) rewardView
						.findViewById(R.id.passwordedit_reward);
				TextView airlineeditname = (TextView) rewardView
						.findViewById(R.id.airlineeditname);
				RelativeLayout useridedit_layout = (RelativeLayout) rewardView
						.findViewById(R.id.useridedit_layout);
				RelativeLayout accntno_layout = (RelativeLayout) rewardView
						.findViewById(R.id.accntno_layout);
				// The account number row is always hidden here, even though its text is filled
				// below.
				accntno_layout.setVisibility(View.GONE);
				// Reads the first row of the cursor DatabaseTask stored. The title's first letter
				// is upper-cased, so "example" becomes "Example".
				rewardsCursor.moveToFirst();
				String name = rewardsCursor.getString(rewardsCursor
						.getColumnIndex("title"));
				name = name.substring(0, 1).toUpperCase() + name.substring(1);
				airlineeditname.setText(name);
				accountnumberedit_reward.setText(rewardsCursor.getString(rewardsCursor
						.getColumnIndex("account_no")));
				// The username row is made visible only when the stored username is non-blank.
				if (!Utils.isBlank(rewardsCursor.getString(rewardsCursor
						.getColumnIndex("username")))) {
					useridedit_reward.setText(rewardsCursor.getString(rewardsCursor
							.getColumnIndex("username")));

					useridedit_layout.setVisibility(View.VISIBLE);
				}
				// A decryption failure is only logged, and the password field keeps its earlier
				// value, null on first use.
				try {
					WebkeysEncryption encr = WebkeysEncryption.getInstance();
					password = encr.decrypt(rewardsCursor.getString(rewardsCursor
							.getColumnIndex("password")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				passwordedit_reward.setText(password);

				 builder.setNegativeButton(R.string.alert_dialog_ok,
						 new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog,
						     int whichButton) {
							   removeDialog(ShopperWebview.DIALOG_REWARD_DATA);

						   }
						  });
				builder.setView(rewardView);
				dialog = builder.create();
				break;
		}

		return dialog;
	}
	public void showList(View v){
		ShopperResultGroup.group.showList();
	}
	public void webBack(View v){
		if(webview.canGoBack())
		    webview.goBack();
	}
	public void webForward(View v){
		webview.goForward();
	}
	/**
	 * Creates the bundled database when the database_set preference is absent, then opens it and
	 * loads the reward row for site. Returns account_no if non-blank, otherwise username, or ""
	 * when there is no row or the query fails.
	 */
	private class DatabaseTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			DataBaseHelper myDbHelper = new DataBaseHelper(
					ShopperWebview.this);
			// The bundled database is copied only while the database_set preference is absent. An
			// IOException ends the task with an Error.
			if (!myPrefs.contains("database_set")) {
				try {

					myDbHelper.createDataBase();

				} 
				catch (IOException ioe) {

					throw new Error("Unable to create database");

				}

			}

			try {

				myDbHelper.openDataBase();

			} catch (SQLException sqle) {
				throw sqle;
			}

			try {

				// The cursor is kept in the field so the reward dialog can read the same row
				// later.
				rewardsCursor = myDbHelper
						.getShoppingRewardId(site);
				myDbHelper.closeDB();
			} catch (Exception e) {
				System.out.println("e");
				return "";
			}
			// account_no is preferred, with username as the fallback. An empty cursor or a failed
			// query gives "", which hides the button.
			if(rewardsCursor.getCount() > 0)
			{
			if (!Utils.isBlank(rewardsCursor.getString(rewardsCursor.getColumnIndex("account_no"))))
				return rewardsCursor.getString(rewardsCursor.getColumnIndex("account_no"));
			else
				return rewardsCursor.getString(rewardsCursor.getColumnIndex("username"));
			}
			else return "";
		}

		@Override
		protected void onPostExecute(String result) {

			if (!Utils.isBlank(result)) 
			{
				String s;
				// Labels longer than six characters are cut to six plus "..", so "12345678" shows
				// "123456..". Only this branch wires the PIN prompt.
				if(result.length() > 6)
					s = result.substring(0, 6)+"..";
				else
					s = result;
				reward_name.setText(s);

				reward_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(ShopperWebview.DIALOG_TEXT_ENTRY);
					}
				});
			}
			else
			{
				reward_name.setVisibility(View.GONE);
			}

		}

	}
	@Override
	protected void onDestroy() {
		// Pairs with the activityStart call in onCreate.
		EasyTracker.getInstance(this).activityStop(this);
	   super.onDestroy();
	}
}
