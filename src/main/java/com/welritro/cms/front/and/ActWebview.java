/*
 * Hosts a subscription web page in a WebView and works out whether the user ended up subscribed.
 * onCreate reads the URL and title extras, tags the page URL with user and install data plus a
 * per-instance transaction id, and starts a timer that polls a status endpoint with that same id.
 * The page reports its outcome through the "Android" JavaScript bridge, which shows a dialog.
 * Back, the hardware back key and Home all end by re-checking the user status and finishing with a
 * result code. The AtomicBoolean isEventTriggered is shared by the timer, the exit threads and the
 * bridge, so the success analytics event fires at most once per activity.
 */
package com.welritro.cms.front.and;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.sa.store.R;
import com.welritro.analytics.VAnalyser;
import com.welritro.cms.front.alertdialog.SweetAlertDialog;
import com.welritro.cms.front.and.core.VCMSUser;
import com.welritro.cms.front.and.core.VCmsConstants;
import com.welritro.cms.front.and.core.VCmsSDK;
import com.welritro.cms.front.and.core.VCmsUtils;
import com.welritro.cms.front.and.ui.LicenseType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ActWebview extends ActionBarActivity {
	private Context mContext = null; 
	private ProgressBar prog_loading = null;
	/**
	 * Stays "" unless both the URL and title extras are present, and loadweviewUrl loads nothing
	 * while it is empty.
	 */
	private String sURL = "";
	private String sTitle = "";
	private String sSource = "";
	public static final String EXTRA_CONTENT_URL = "CONTENT_URL";
	public static final String EXTRA_CONTENT_TITLE = "CONTENT_TITLE";
	
	private WebView myWebView = null;
	private VCmsSDK msdk = null;
	private RelativeLayout loading_layout = null;
	public FrameLayout subscribe_store = null;
	public TextView subscribe_store_txt = null;
	private ProgressDialog dialog = null;
	/**
	 * Set once in onCreate and sent both in the page URL and in every status poll, so the server
	 * can match the poll to this page session.
	 */
	private String transactionId = "";
	/**
	 * Flipped with compareAndSet on every path that records SUBSCRIPTION_SUCCESS, so a poll, an
	 * exit check and the page callback racing each other still send a single event.
	 */
	private final AtomicBoolean isEventTriggered = new AtomicBoolean(false);
	private boolean isSubResponseProcessing = true;
	/**
	 * Touched only by the timer thread, so it needs no locking.
	 */
	int timerCount = 0;
	Timer sub_check_timer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Both extras must be non-null before any are read. Otherwise the fields keep their ""
			// defaults.
			if( (getIntent() != null) && ( getIntent().getStringExtra(EXTRA_CONTENT_URL) != null) &&
					(getIntent().getStringExtra(EXTRA_CONTENT_TITLE) != null) ){
				sURL =  getIntent().getStringExtra(EXTRA_CONTENT_URL);
				sTitle = getIntent().getStringExtra(EXTRA_CONTENT_TITLE);
				sSource = getIntent().getStringExtra("SRC_TYPE");
				// A "" default lets later equalsIgnoreCase checks on sSource run without a null
				// test.
				if(sSource == null){
					sSource ="";
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		setContentView(R.layout.act_webview);
		dialog = new ProgressDialog(ActWebview.this, AlertDialog.THEME_HOLO_DARK);
        dialog.setMessage("Please wait...");
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		subscribe_store = (FrameLayout) findViewById(R.id.subscribe_store);
		subscribe_store_txt = (TextView) findViewById(R.id.subscribe_store_txt);
		mContext = getApplicationContext();
		msdk = VCmsSDK.getInstance(getApplicationContext());
		prog_loading = (ProgressBar) findViewById(R.id.prog_loading);
		setupActionBar();
		myWebView = (WebView) findViewById(R.id.webView1);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.setWebViewClient(new MyWebViewClient());
		
		// Opens a nested ActWebview on the subscription URL with SRC_TYPE "SUBSCRIBE". That
		// instance hides this banner in its own onResume and later finishes with result 300 or
		// 100.
		subscribe_store.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        		Intent i = new Intent(ActWebview.this, ActWebview.class);
					i.putExtra(ActWebview.EXTRA_CONTENT_URL, VCMSUser.sSubscriptionUrl);
					i.putExtra(ActWebview.EXTRA_CONTENT_TITLE, VCmsSDK.sSubscriptionText);
					i.putExtra("SRC_TYPE", "SUBSCRIBE");
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivityForResult(i, 100);
	        }
	    });
		
		// The id is the creation time in milliseconds followed by "ab", for example "1234ab". It
		// must be set before loadweviewUrl and the timer use it.
		transactionId = System.currentTimeMillis() + "ab";
		loadweviewUrl();
		startStatucCheckTimer();
	}
	
	/**
	 * Stops future runs and drops queued tasks. It is called from the timer's own task, the exit
	 * paths and onDestroy, and a second call just cancels an already-cancelled timer.
	 */
	private void cancelTimer(){
		try{
			if(sub_check_timer != null){
				sub_check_timer.cancel();
				sub_check_timer.purge();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void startStatucCheckTimer(){
		try{
			sub_check_timer = new Timer();
			// First poll after 10 s, then every 30 s. Runs with timerCount 0..5 each poll (six
			// polls, the last at 160 s), and the seventh run at 190 s only cancels.
			sub_check_timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					try{
						if(timerCount <= 5){
							timerCount++;
							String status = getSubscriptionStatus(ActmtnSplash.appsflyerurl, null);
							// An empty string means the request failed or returned a non-200 code,
							// so nothing is parsed.
							if(status != null && !status.equalsIgnoreCase("")){
								JSONObject jsonObj = new JSONObject(status);
								if( (jsonObj != null) && jsonObj.has("status") && jsonObj.has("substatus")) {
									String sStatus = jsonObj.optString("status", "");
									int iStatus = jsonObj.optInt("substatus", -1);
									// Only {"status":"success","substatus":1} counts as
									// subscribed. A missing substatus reads as -1 and never
									// matches.
									if(sStatus.equalsIgnoreCase("success") && (iStatus == 1)){
										//sub  successful
										cancelTimer();
										if(isEventTriggered.compareAndSet(false, true)){
											sendSubSuccessEvent();
										}
									}
								}
							}
						}else{
							cancelTimer();
						}
					}catch(Exception e){
						cancelTimer();
						e.printStackTrace();
					}
				}
		    }, 10000, 30000);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * POSTs to the splash screen's URL with this transaction id as a query parameter and returns
	 * the body as one string. Lines are joined without separators. The result is "" on a non-200
	 * code or any exception. The body is empty when postParams is null or empty.
	 */
	public String getSubscriptionStatus(String reqUrl, HashMap<String, String> postParams){
		 String results = "";
		 HttpURLConnection conn = null;
		try{
			String appsflyerurl = ActmtnSplash.appsflyerurl + "?transactionid=" + transactionId;
			URL url = new URL(appsflyerurl);
	            conn = (HttpURLConnection) url.openConnection();
	            conn.setReadTimeout(15000);
	            conn.setConnectTimeout(15000);
	            conn.setRequestMethod("POST");
	            conn.setDoInput(true);
	            conn.setDoOutput(true);
	            
	            
	            BufferedReader in = null;
	            
	            OutputStream os = conn.getOutputStream();
	            BufferedWriter writer = new BufferedWriter(
	                    new OutputStreamWriter(os, "UTF-8"));
	            // Only a non-empty map is encoded. The stream is still opened and closed, so an
	            // empty POST is sent.
	            if((postParams != null) && (postParams.size() >0)){
	            	writer.write(getPostDataString(postParams));
	            }
	            
	            writer.flush();
	            writer.close();
	            os.close();
	            int responseCode=conn.getResponseCode();
	             
	            if (responseCode== HttpURLConnection.HTTP_OK) {
		            in = new BufferedReader(
		            new InputStreamReader(conn.getInputStream())); 
		            String line; 
		            while ((line = in.readLine()) != null) {
		            	results += line; 
		            } 
	            }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// closes the request's and the answer's streams with the connection
			if(conn != null){
				conn.disconnect();
			}
		}
        return results;
	}
	
	  
	  /**
	   * Builds an application/x-www-form-urlencoded body, with pairs in HashMap iteration order,
	   * not insertion order. For example {"lang":"en us"} gives "lang=en+us", since URLEncoder
	   * turns a space into '+'.
	   */
	  private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException{
	      StringBuilder result = new StringBuilder();
	      boolean first = true;
	      for(Map.Entry<String, String> entry : params.entrySet()){
	          // The first pair gets no leading '&'. Each later pair is prefixed with one.
	          if (first)
	              first = false;
	          else
	              result.append("&");
	           
	          result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
	          result.append("=");
	          result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
	      }
	      return result.toString();
	  }
	
	/**
	 * Records SUBSCRIPTION_SUCCESS with both the internal analyser and AppsFlyer on a new thread,
	 * keeping the network work off the caller. Callers must have won isEventTriggered first.
	 */
	private void sendSubSuccessEvent(){
		try{
			 new Thread(new Runnable() {
		            @Override
		            public void run() {
		            	// Each tracker has its own try, so a failure in the first still lets the
		            	// second send.
		            	try {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("msisdn", VCMSUser.mobileNumber); 
							params.put("lang", VCMSUser.userLanguage); 
							VAnalyser.getInstance().recordEvent("SUBSCRIPTION_SUCCESS", params, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					 	//Appsflyer track subcription success event
		            	try{
							Map<String, Object> eventValue = new HashMap<String, Object>();
							eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "subscription success"); 
							eventValue.put(AFInAppEventParameterName.PARAM_1, VCMSUser.mobileNumber); 
						    AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "SUBSCRIPTION_SUCCESS", eventValue);
						}catch(Exception ee){
							ee.printStackTrace();
						}
		            }
			 }).start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void loadweviewUrl(){
		if(! sURL.equalsIgnoreCase("")){
			// Chooses the joiner by whether a query already exists. A URL without '?' gets
			// "?phno=…", and one with a query gets "&phno=…". The six parameters are then the same
			// on both paths.
			if(sURL.contains("?"))
				sURL = sURL + "&phno=" + VCMSUser.mobileNumber + "&locale=" + VCMSUser.userLanguage +
				"&transactionid=" + transactionId + "&ver=" + VCmsConstants.GLO_APP_VERSION +"&referrer="+VCmsConstants.INSTALL_REFERRER + 
						"&referrerdt="+VCmsConstants.INSTALL_REFERRER_DATE;
			else
			sURL = sURL + "?phno=" + VCMSUser.mobileNumber + "&locale=" + VCMSUser.userLanguage +
					"&transactionid=" + transactionId + "&ver=" + VCmsConstants.GLO_APP_VERSION +"&referrer="+VCmsConstants.INSTALL_REFERRER + 
					"&referrerdt="+VCmsConstants.INSTALL_REFERRER_DATE;
			
			// The bridge is registered before loadUrl so the page can call
			// window.Android.moveToNextScreen as soon as it runs.
			myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
			myWebView.loadUrl(sURL);
			prog_loading.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Maps the page's result to the dialog's OK action. "success" goes through openMainActivity,
	 * which rechecks the status and finishes with a result code. Every other status simply
	 * finishes.
	 */
	private void showResultDialog(final String status, final String content) {
		// The page calls in on the WebView's thread; the dialog belongs to the main thread.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// The dialog cannot be dismissed by back or an outside touch, so the only way
					// out is OK, which forces one of the exit paths.
					final SweetAlertDialog alert = new SweetAlertDialog(ActWebview.this, 3);
					alert.setCancelable(false);
					alert.setCanceledOnTouchOutside(false);
					alert.setTitleText(VCmsConstants.APP_NAME);
					alert.setContentText(content);
					alert.setConfirmText("OK");
					alert.showCancelButton(false);
					alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							alert.cancel();
							try {
								if(status.equalsIgnoreCase("close") || status.equalsIgnoreCase("failed")){
									finish();
								}else if(status.equalsIgnoreCase("success")){
									openMainActivity();
								}else{
									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					alert.show();
					alert.setCancelable(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Starts LongOperationSub, which shows the progress dialog, queries the user status and
	 * finishes the activity with 300 or 100.
	 */
	private void openMainActivity(){
		try{
			new LongOperationSub().execute("");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try{
			VAnalyser.getInstance().onPause();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try{
			AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
		}catch(Exception e){
			e.printStackTrace();
		}
		// A page opened as the subscription flow never shows the subscribe banner.
		if(sSource.equalsIgnoreCase("SUBSCRIBE")){
			subscribe_store.setVisibility(View.GONE);
			subscribe_store_txt.setVisibility(View.GONE);
		}else{
			// The banner appears only when activeSubList is non-null and empty and at least one
			// license exists. Each license whose slicPromote is "true" sets the text, so the last
			// such entry in map order wins. If none is promoted, the banner keeps its current
			// visibility.
			if(VCMSUser.activeSubList != null && VCMSUser.activeSubList.equalsIgnoreCase("") && (VCmsSDK.mLicenseList.size() > 0)){
				for (Map.Entry<String, LicenseType> entry : VCmsSDK.mLicenseList.entrySet()) {
					LicenseType type = entry.getValue();
					if(type.slicPromote.equalsIgnoreCase("true")){
						subscribe_store.setVisibility(View.VISIBLE);
						subscribe_store_txt.setVisibility(View.VISIBLE);
						subscribe_store_txt.setText(type.sText);
					}
				}
			}else{
				subscribe_store.setVisibility(View.GONE);
				subscribe_store_txt.setVisibility(View.GONE);
			}
		}
		try{
			VAnalyser.getInstance().onResume();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes straight to the status check and finish, skipping the timer cancel and
        // the poll that onBackPressed performs. Returning true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            	new LongOperationSub().execute("");
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onBackPressed() {
		try{
			cancelTimer();
			// A final poll runs off the main thread because getSubscriptionStatus does blocking
			// network I/O. openMainActivity follows whether or not the poll succeeded.
			new Thread(new Runnable() {
	            @Override
	            public void run() {
					try{
						String status = getSubscriptionStatus("", null);
						if(status != null && !status.equalsIgnoreCase("")){
							JSONObject jsonObj = new JSONObject(status);
							if( (jsonObj != null) && jsonObj.has("status") && jsonObj.has("substatus")) {
								String sStatus = jsonObj.optString("status", "");
								int iStatus = jsonObj.optInt("substatus", -1);
								if(sStatus.equalsIgnoreCase("success") && (iStatus == 1)){
									//sub  successful
									if(isEventTriggered.compareAndSet(false, true)){
										sendSubSuccessEvent();
									}
								}
							}
						}
						// The timer is cancelled again here in case it fired between the earlier
						// cancel and this point.
						cancelTimer();
						openMainActivity();
					}catch(Exception e){
						cancelTimer();
						openMainActivity();
						e.printStackTrace();
					}
	            }
			}).start();
		}catch(Exception e){
			cancelTimer();
			openMainActivity();
			e.printStackTrace();
		}
		// Called right after the thread starts, so the default back handling begins before the
		// poll and openMainActivity have finished.
		super.onBackPressed();
	}
	
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
	// Result codes from the nested subscription page (300 or 100) are not acted on here.
	super.onActivityResult(requestCode, resultCode, data);
}


	private void setupActionBar() {
		Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
		mToolBar.setTitle(sTitle);
		VCmsUtils.setCommonActionBar(this, mToolBar);
	}
	/**
	 * Exposed to page scripts as "Android". The status and errorMessage fields are shared across
	 * calls, so the failure-event thread reads errorMessage as it stands when that thread runs.
	 */
	public class WebAppInterface {
	    Context mContext;
	    String status = "";
	    String errorMessage = "";

	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }

	    /** Called from the web page with the JSON result of the subscription flow */
	    @JavascriptInterface
	    public void moveToNextScreen(String resultJson) {
	    		// Any callback from the page ends polling, since the page now reports the outcome
	    		// itself.
	    		try{
	    			cancelTimer();
	    			// A null or empty payload is treated as a failure with the default message.
	    			if((resultJson == null) || (resultJson.equalsIgnoreCase("")))
			    	{
			    		errorMessage  = "Subscription failed!";
			    		showResultDialog("failed", errorMessage);
			    	}else{
	    			JSONObject jsonObj =	new JSONObject(resultJson);
	    			if(jsonObj != null){
	    				status = VCmsUtils.getJSONValue(jsonObj, "status");
	    				errorMessage = VCmsUtils.getJSONValue(jsonObj, "msg");
	    				// "close" with no msg gets "Subscription failed!" so the dialog is never
	    				// blank.
	    				if(status.equalsIgnoreCase("close")){
	    					if((errorMessage == null) || (errorMessage.equals(""))){
	    						errorMessage  = "Subscription failed!";
	    					}
	    					
	    					showResultDialog("close", errorMessage);
			    		}else if(status.equalsIgnoreCase("success")){
			    			//sub success
			    			if( (sSource != null) && sSource.equalsIgnoreCase("SUBSCRIBE") && 
	    							isEventTriggered.compareAndSet(false, true)){
	    						try{
	    							 new Thread(new Runnable() {
	    								    @Override
	    								    public void run() {
	    								    		try {
	    											HashMap<String, String> params = new HashMap<String, String>();
	    											params.put("msisdn", VCMSUser.mobileNumber); 
	    											params.put("lang", VCMSUser.userLanguage); 
	    											//Analylitics track event subscription success
	    											VAnalyser.getInstance().recordEvent("SUBSCRIPTION_SUCCESS", params, 1);
	    										} catch (Exception e) {
	    											e.printStackTrace();
	    										}
	    								    		
	    								    	 	//Appsflyer track subcription success event
	    								    		try{
	    											Map<String, Object> eventValue = new HashMap<String, Object>();
	    											eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "subscription success"); 
	    											eventValue.put(AFInAppEventParameterName.PARAM_1, VCMSUser.mobileNumber); 
	    										    AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "SUBSCRIPTION_SUCCESS", eventValue);
	    										}catch(Exception ee){
	    											ee.printStackTrace();
	    										}
	    								    }
	    							 }).start();
	    						}catch(Exception e){
	    							e.printStackTrace();
	    						}
	    					}
			    			showResultDialog("success", errorMessage);
			    		}else if(status.equalsIgnoreCase("failed")){
			    			//sub failed
			    			if( (sSource != null) && sSource.equalsIgnoreCase("SUBSCRIBE")){
	    						try{
	    							 new Thread(new Runnable() {
	    								    @Override
	    								    public void run() {
	    								    		try {
	    											HashMap<String, String> params = new HashMap<String, String>();
	    											params.put("msisdn", VCMSUser.mobileNumber); 
	    											params.put("msg", errorMessage); 
	    											params.put("lang", VCMSUser.userLanguage); 
	    											//Analytics track event subscription failed
	    											VAnalyser.getInstance().recordEvent("SUBSCRIPTION_FAILED", params, 1);
	    										} catch (Exception e) {
	    											e.printStackTrace();
	    										}
	    								    		
	    								    	//Appsflyer track subcription failed event
	    								    		try{
	    											Map<String, Object> eventValue = new HashMap<String, Object>();
	    											eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "subscription failed"); 
	    											eventValue.put(AFInAppEventParameterName.PARAM_1, VCMSUser.mobileNumber); 
	    										    AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "SUBSCRIPTION_FAILED", eventValue);
	    										}catch(Exception ee){
	    											ee.printStackTrace();
	    										}
	    								    }
	    							 }).start();
	    						}catch(Exception e){
	    							e.printStackTrace();
	    						}
	    					}
			    			showResultDialog("failed", errorMessage);
			    		}else{
			    			errorMessage  = "Subscription failed!";
			    			showResultDialog("failed", errorMessage);
			    		}
	    			}else{
	    				errorMessage  = "Subscription failed!";
		    			showResultDialog("failed", errorMessage);
	    			}
	    		}
		    }catch(Exception e){
		    	e.printStackTrace();
			}
	    }
	}

	/**
	 * Shows the spinner while navigation starts and hides it when a page finishes. Returning false
	 * from shouldOverrideUrlLoading lets the WebView load the link itself.
	 */
	private class MyWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	prog_loading.setVisibility(View.VISIBLE);
	        return false;
	    }
	    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	prog_loading.setVisibility(View.VISIBLE);
	    	super.onPageStarted(view, url, favicon);
	    }
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	prog_loading.setVisibility(View.GONE);
	    	super.onPageFinished(view, url);
	    }
	    
	    /**
	     * Load errors are ignored, so the spinner stays until a later page finishes.
	     */
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    }
	}
		
	private void showFinishDialog(String msg) {
		try{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(ActWebview.this);
	        builder.setMessage(msg);
	        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	finish();
	            }
	        });
	        AlertDialog dialog = builder.create();
	        dialog.setCancelable(false);
	        dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	/**
	 * Decides the exit result code. doInBackground calls getUserStatus off the main thread.
	 * onPostExecute, on the main thread, finishes with 300 when it returns true and 100 otherwise.
	 */
	private class LongOperationSub extends AsyncTask<String, Void, String> {
		/**
		 * Kept as a field because the String passed to onPostExecute is always "" and carries
		 * nothing.
		 */
		boolean result = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			result = msdk.getUserStatus(ActWebview.this);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (this.result) {
				// onPostExecute already runs on the main thread, so this runnable executes right
				// away. It dismisses the dialog before finish.
				ActWebview.this.runOnUiThread(new Runnable() {
					public void run() {
						if(dialog != null){
							if (dialog.isShowing()) {
								dialog.dismiss();
								dialog.cancel();
							}
						}
					}
				});
				setResult(300);
				finish();
			} else {
				dismissProgressDialog();
				setResult(100);
				finish();
			}
		}
	}
	
	private void showProgressDialog() {
		ActWebview.this.runOnUiThread(new Runnable() {
			public void run() {
				// onCreate already builds the dialog, and this branch builds one only if none
				// exists. Only this branch sets it non-cancelable.
				if(dialog == null){
					dialog = new ProgressDialog(ActWebview.this, AlertDialog.THEME_HOLO_DARK);
			        dialog.setMessage("Please wait...");
			        dialog.setIndeterminate(false);
			        dialog.setCancelable(false);
				}
				dialog.show();
			}
		});
	}
	
	private void dismissProgressDialog() {
		if(dialog != null){
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling so the timer thread does not keep firing after the activity is gone.
		cancelTimer();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.menu_item_share:
			break;
		// Home follows the same path as onBackPressed: cancel the timer, do one last poll on a new
		// thread, send the event if it is still unsent, then openMainActivity.
		case android.R.id.home:
			try{
				loading_layout.setVisibility(View.GONE);
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				cancelTimer();
				new Thread(new Runnable() {
		            @Override
		            public void run() {
						try{
							String status = getSubscriptionStatus("", null);
							if(status != null && !status.equalsIgnoreCase("")){
								JSONObject jsonObj = new JSONObject(status);
								if( (jsonObj != null) && jsonObj.has("status") && jsonObj.has("substatus")) {
									String sStatus = jsonObj.optString("status", "");
									int iStatus = jsonObj.optInt("substatus", -1);
									if(sStatus.equalsIgnoreCase("success") && (iStatus == 1)){
										//sub  successful
										if(isEventTriggered.compareAndSet(false, true)){
											sendSubSuccessEvent();
										}
									}
								}
							}
							cancelTimer();
							openMainActivity();
						}catch(Exception e){
							cancelTimer();
							openMainActivity();
							e.printStackTrace();
						}
		            }
				}).start();
			}catch(Exception e){
				cancelTimer();
				e.printStackTrace();
			}
			break;
		case R.id.menu_video_folder:
			// The remaining menu items each open a screen as a new task with SINGLE_TOP, so an
			// instance already at the top of its task is reused.
			Intent playListIntent = new Intent(this, ActPlayList.class);
			playListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(playListIntent);
			break;
		case R.id.menu_mypage:
			Intent myPageIntent = new Intent(this, ActMyPage.class);
			myPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(myPageIntent);
			break;
		case R.id.menu_aboutus:
			Intent aboutUsIntent = new Intent(this, ActAboutus.class);
			aboutUsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(aboutUsIntent);
			break;
		case R.id.menu_search_home:
			Intent searchIntent = new Intent(this, ActSearch.class);
			searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(searchIntent);
			break;
		case R.id.menu_down_manager:
			Intent downloadsIntent = new Intent(this, ActDownloads.class);
			downloadsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(downloadsIntent);
			break;
		case R.id.menu_mydwnlds:
			Intent myDownloadsIntent = new Intent(this, ActMyDownloads.class);
			myDownloadsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(myDownloadsIntent);
			break;
		default:
			break;
		}

		// Every item is reported as handled, including share and unknown IDs.
		return true;
	}
		
}
