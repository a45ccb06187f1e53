/*
 * Opens a web page in a WebView, optionally logging the user into a rewards site. onCreate wipes
 * cookies, configures the view with no cache, no saved passwords or form data and JavaScript on,
 * then loads the "url" extra. When "fromclass" is "rewards" it also shows a header with the site
 * name and account, and after the start page first finishes loading, HelloWebViewClient runs the
 * supplied script with the credentials passed in the extras. The options menu and back key drive
 * the WebView's history.
 */
package com.zenrevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvero.airport.R;

public class web extends Activity {
	private static final int MENU_FORWARD =1;
    private static final int MENU_BACK =2;
    private static final int MENU_REFRESH =3;
    static final int PROGRESS_DIALOG = 0;
    Button web_back;
    TextView reward_title,reward_accountnumber;
    RelativeLayout websubtitle_layout;
    String fromclass, fromcode,tocode,title,fromtitle_textleft, fromtitle_textright,totitle_textright,totitle_textleft;
    int depyear, depmonth, depday, returnyear, returnmonth, returnday;
    String triptype,nonstop,location;
    int noguests,travellers,norooms;
    WebView webView;
    /**
     * Cleared once the login script runs, so later loads of the start page do not inject it again.
     */
    boolean inject;
    String carsstateid,carsstate,carscountry,carscountryid,carscity,hotelsstateid,hotelscountryid,hotelscountry,hotelsstate,hotelscity,dropofflocation;
    String functioncall, summaryconfig;
    int  pickupyear, pickupmonth, pickupday, dropoffyear, dropoffmonth, dropoffday;
    String pickuptime,dropofftime;
    String checkintime,checkouttime;
    String sitename,siteurl,script,username,password,thirdfield;
    int checkinyear, checkinmonth, checkinday, checkoutyear, checkoutmonth, checkoutday;
    public static boolean isrecentactivity=false;

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Window features must be requested before setContentView, so both calls come first;
    	// FEATURE_PROGRESS shows page progress and FEATURE_LEFT_ICON the site icon.
    	requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
    	
        final Bundle extras = getIntent().getExtras();
        setContentView(R.layout.web);
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        // Every visit starts without earlier cookies, so a rewards site sees a fresh session and
        // goes through its login page.
        cookieManager.removeAllCookie();
        inject = true;
        
        
        webView = (WebView) findViewById(R.id.helloWebView);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings ws = webView.getSettings();
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE); 
        ws.setSavePassword(false);
        ws.setSaveFormData(false);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        
        ws.setLoadsImagesAutomatically(true);
        ws.setBuiltInZoomControls(true); 
        
        // The extras and this key must be present, since equals is called on the value just below.
        fromclass = extras.getString( "fromclass");
        // Every path loads the site passed under "url" (the travel searches' site too); only the
        // "rewards" path reads the login fields.
        siteurl=extras.getString("url");
        if(fromclass.equals("rewards")){
      	  websubtitle_layout=(RelativeLayout) findViewById(R.id.websubtitle_layout);
           websubtitle_layout.setVisibility(View.VISIBLE);
           reward_title=(TextView) findViewById(R.id.reward_title);
           reward_accountnumber=(TextView)findViewById(R.id.reward_accountnumber);
           web_back=(Button) findViewById(R.id.web_back);
           web_back.setText("Back");
           web_back.setOnClickListener(new Button.OnClickListener() {
               
               public void onClick(View v) {

            	   
            	   finish();
               
               }
           });
           
           // Read only on this path; script, username, password and thirdfield are used later,
           // when the start page finishes loading.
           sitename=extras.getString("sitename");
           siteurl=extras.getString("url");
           script=extras.getString("script");
           username=extras.getString("username");
           password=extras.getString("password");
           thirdfield=extras.getString("thirdfield");
           reward_title.setText(sitename);
        	reward_accountnumber.setText(username);
      	  
        }
      
      
        
        
        webView.setWebViewClient(new HelloWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
               // WebView reports 0 to 100 while the window progress bar spans 0 to 10000, so 50
               // percent becomes 5000.
               setProgress(progress * 100);
          }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }
            @SuppressWarnings("deprecation")
			@Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
               super.onReceivedIcon(view, icon);
               	 // Shows the page's favicon in the left icon slot requested in onCreate.
               	 web.this .setFeatureDrawable (Window.FEATURE_LEFT_ICON ,    new BitmapDrawable(getResources(), icon));
            }
       });
        
     
        	// For rewards, onPageFinished compares each finished URL with this same siteurl to
        	// decide whether to inject.
        	webView.loadUrl(siteurl);
   
        
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_BACK, 0, "Previous").setIcon(R.drawable.ic_btn_find_prev);
        menu.add(0, MENU_FORWARD, 1, "Forward").setIcon(R.drawable.ic_btn_find_next);
        menu.add(0, MENU_REFRESH, 1, "Refresh").setIcon(R.drawable.refresh);
        return true;
    }
	 
	  @Override
	    public boolean onMenuItemSelected(int featureId, MenuItem item) {
	        boolean result = true;
	        // Back and forward act only when the history allows; any other item falls through to
	        // the default handling.
	        switch (item.getItemId()) {
	            case MENU_FORWARD:
	                if(webView.canGoForward())
	                	webView.goForward();
	                break;

	            case MENU_BACK:
	                if(webView.canGoBack())
	                	webView.goBack();
	                break;

	            case MENU_REFRESH:
	            	webView.reload();
	                break;

	            default:
	                result = super.onMenuItemSelected(featureId, item);
	        }

	        return result;
	    }

	Bundle currentstate;
    @SuppressLint("NewApi")
	@Override  

   	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        // Back walks the WebView history first; on the first page it calls finish and still
	        // passes the key on to the default handling.
	        if ((keyCode == KeyEvent.KEYCODE_BACK)) {   
	        		if(webView.canGoBack()) {
	                	webView.goBack();
	                	return true;
	        		}
            		finish();
	        }   
	        return super.onKeyDown(keyCode, event);   
	} 
    
    // Escapes a value for use inside a single-quoted JavaScript string
    private static String jsEscape(String value) {
    	if(value == null)
    		return null;
    	// Backslashes are doubled first, because doing it later would also double the backslashes
    	// just added before quotes. "it's" becomes "it\'s", and a newline becomes the two
    	// characters \n, so a value cannot close the string or split the line.
    	return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
    
    private class HelloWebViewClient extends WebViewClient {
        
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
      
     
            // Every link, including ones leaving the site, loads in this same WebView rather than
            // another app.
            view.loadUrl(url);
           
            return true;
       }

       @Override
       public void onFormResubmission(WebView view, final Message dontResend, final Message resend) {
       // Reposting form data is always accepted, without asking the user.
       resend.sendToTarget();
       }
    	

        @Override
        public void onPageFinished(WebView view, String url) {
        	  // Inject the login script once, when the reward site's start page has loaded
        	  if(url.equals(siteurl) && (inject) && fromclass.equals("rewards"))
          		{
          		// Cleared before loading, so the script is injected at most once per activity,
          		// even if the start page loads again.
          		inject=false;
          		String scriptToInject=script;
          		// With username "ann" and password "p'w" the call begins startScript('ann','p\'w',
          		// followed by the site name and third field.
          		String functioncall="startScript('"+jsEscape(username)+"','"+jsEscape(password)+"','"+jsEscape(sitename)+"','"+jsEscape(thirdfield)+"');";
          		scriptToInject+=functioncall;
      			// A javascript: URL runs in the loaded page, so script must define startScript for
      			// this call to work. The URL is percent-decoded first, so each % goes in as %25.
      			view.loadUrl("javascript:"+scriptToInject.replace("%", "%25"));
          		
          		}
    
    	}
    }
   
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	         super.onActivityResult(requestCode, resultCode, data);
	        // A result for request code 1 closes this activity as well; every other code is
	        // ignored.
	        switch (requestCode) {
	 

			case 1:
				finish();
				break;
		 
			
			default:
			break;
			}
     }

}
