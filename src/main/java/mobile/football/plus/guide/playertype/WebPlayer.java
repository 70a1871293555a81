/*
 * Shows a media page in a full-screen WebView whose URL, optional JSON headers and user agent come
 * from the launching intent. onCreate sets theme and orientation from the "DB" preferences, turns
 * off caching, enables cookies and JavaScript, and loads the page only when the device is online.
 * PageLoadClient ends the pull-to-refresh spinner when a page finishes and closes the activity on
 * a load error. A "started" event is sent in onCreate and a "stopped" event with the visit length
 * in seconds in onDestroy, both only when the "contentReport" preference is true.
 */
package mobile.football.plus.guide.playertype;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.media.opener.AppUtils;
import com.media.opener.ServerReporter;

import java.util.HashMap;

import mobile.football.plus.guide.R;
import mobile.football.plus.guide.helpers.WebPlayerKeyListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebPlayer extends Activity implements SwipeRefreshLayout.OnRefreshListener{

	private WebView webView;
	private SwipeRefreshLayout swipeRefresh;
	private SharedPreferences preferences;
	private String mediaNo, mediaName;
	/**
	 * Start time in seconds since the epoch; it stays 0 if onCreate fails before setting it, and
	 * onDestroy then reports a visit time of 0.
	 */
	private long startTime = 0;
	
	/**
	 * Back moves through the WebView's history while it has any and consumes the key; false lets
	 * the activity handle back, which closes it.
	 */
	public boolean handleBackKey(View view, int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()){
			webView.goBack();
	        return true;
	    }//end if
	    return false;
	}//end method
	
	@Override
	public void onRefresh(){
		webView.reload();
	}//end method
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("DB", MODE_PRIVATE);
		// The theme must be set before setContentView so the layout is inflated with it.
		if(preferences.getBoolean("UseDarkTheme", false)){setTheme(R.style.BlackTheme);}
		setContentView(R.layout.activity_webplayer);
		
		AppUtils.applyWindowFlags(true, getWindow());
		AppUtils.applyWindowStyle(getWindow());
		//Orientation			
		if(preferences.getBoolean("APP_SENSOR_LANDSCAPE", false) || preferences.getBoolean("PLAYER_SENSOR_LANDSCAPE", false)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
		//Get data from intent
		Intent playerIntent = getIntent();
		mediaNo = playerIntent.getStringExtra("MediaNo");
		mediaName = playerIntent.getStringExtra("MediaName");
		String mediaUrl = playerIntent.getStringExtra("MediaUrl");
		String headersData = playerIntent.getStringExtra("Headers");
		String userAgent = playerIntent.getStringExtra("UserAgent");

		//Get web browser	
		webView = findViewById(R.id.webBrowser);
		// Caching is disabled and cleared so each load fetches the page fresh.
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Cookies, including third-party ones from Lollipop on, are accepted so sites that need
		// them can play; a failure here is only logged and loading goes on.
		try{
			CookieSyncManager.createInstance(WebPlayer.this);
			CookieManager cookieManager = CookieManager.getInstance();
			CookieManager.setAcceptFileSchemeCookies(true);
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
				cookieManager.setAcceptThirdPartyCookies(webView, true);
			}
			cookieManager.setAcceptCookie(true);
			cookieManager.removeExpiredCookie();
		}catch (Exception e){
			e.printStackTrace();
		}
		// A null or empty user agent keeps the WebView default.
		if(userAgent != null && !userAgent.equals("")){
			webView.getSettings().setUserAgentString(userAgent);
		}
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();
		webView.setScrollbarFadingEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setOnKeyListener(new WebPlayerKeyListener(WebPlayer.this));
		webView.setWebViewClient(new PageLoadClient());
		HashMap<String, String> headers = new HashMap<>();
		// Every top-level key of the JSON object becomes a header, with the value turned to text:
		// {"Referer":"a","X-Id":5} gives Referer=a and X-Id=5.
		if(headersData != null && !headersData.equals("")){			
			try{
				JSONObject data = new JSONObject(headersData);
				JSONArray names = data.names();
				for(int i = 0; i < data.length(); i++){
					if(names != null){headers.put(names.getString(i), data.get(names.getString(i)).toString());}
				}//end for
			}catch(JSONException je){
				// On a parse error the map is cleared, so the URL loads without any headers
				// instead of with a partial set.
				headers.clear();
			}//end try
		}//end if
		
		//check for internet access
		if(!AppUtils.isOnline(WebPlayer.this)){
			WebPlayer.this.finish();
		}else{
			if(headers.size() > 0){
				webView.loadUrl(mediaUrl, headers);
			}else{
				webView.loadUrl(mediaUrl);
			}//end if
		}//end if
		
		//get swipe refresh layout
		swipeRefresh = findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setOnRefreshListener(WebPlayer.this);

		try{
			startTime = System.currentTimeMillis() / 1000;
			JSONObject eventData = new JSONObject();
			eventData.put("MediaNo", mediaNo);
			eventData.put("MediaName", mediaName);
			eventData.put("Action", "started");
			eventData.put("Player", "WebPlayer");
			//Report event when content reporting is enabled
			if(preferences.getBoolean("contentReport", false)){
				ServerReporter.emitSocketEvent("event", eventData);
			}//end if
		} catch(Exception e){
			e.printStackTrace();
		}//end try
	}//end method
	
	class PageLoadClient extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Cookies are synced when each page finishes, and the spinner started by a
			// pull-to-refresh is turned off.
			CookieSyncManager.getInstance().sync();
			swipeRefresh.setRefreshing(false);
		}//end method
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any error reported through this callback closes the player.
			WebPlayer.this.finish();
		}//end method
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			// Returning true cancels navigation while offline; false lets the WebView load the
			// link itself.
			if(!AppUtils.isOnline(WebPlayer.this)){
				return true;
			}else{
				return false;
			}//end if
		}//end method
	}//end class

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Visit time is the whole seconds between onCreate and onDestroy: a start at 1000 and a
		// stop at 1090 report 90.
		long totalTime = 0;
		try {
			if (startTime > 0) {
				totalTime = (System.currentTimeMillis() / 1000) - startTime;
			} //end if
			JSONObject eventData = new JSONObject();
			eventData.put("MediaNo", mediaNo);
			eventData.put("MediaName", mediaName);
			eventData.put("Action", "stopped");
			eventData.put("Player", "WebPlayer");
			eventData.put("VisitTime", totalTime);
			//Report event when content reporting is enabled
			if (preferences.getBoolean("contentReport", false)) {
				ServerReporter.emitSocketEvent("event", eventData);
			}//end if
		} catch(Exception e){
			e.printStackTrace();
		}//end try
	}//end method
	
	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers pauses JavaScript timers for all WebViews in the process, so onResume must
		// call resumeTimers to restart them.
		webView.onPause();
		webView.pauseTimers();
	}//end method
	
	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
	}//end method
	
}//end class
