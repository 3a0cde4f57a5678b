package com.syravan.flightcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TMobileDRMLicensing extends Activity {
	
   /**
    * Parameter key and event name sent to Flurry with the value LICENSED from allow or
    * NOT_LICENSED from dontAllow.
    */
   private static final String TMOBILE_DRM_STR = "tmobile_drm";
   private static final String GOOGLE_DRM_STR = "google_drm";
   private static final String DRM_VALIDATION_EVENT = "drm_validation";

   // local results for DRM
   private static final int TDRM_ERROR_NO_CONNECTIVITY = 0;
   /**
    * dontAllow shows the network-error string for TDRM_ERROR_NO_CONNECTIVITY and the license-error
    * string for any other value.
    */
   private static final int TDRM_ERROR_NO_LICENSE = 1;
	
   // results for drm
   private static final int TDRM_RESPONSE_NOT_LICENSED = 0;
   private static final int TDRM_RESPONSE_LICENSED = 1;

   /**
    * Created with the activity on the UI thread, so displayResult can post view updates to it from
    * the HTTP thread.
    */
   final Handler mHandler = new Handler();

   private static String MSISDN;
   /**
    * Static so the static savePrefs and loadPrefs can use it; they depend on onCreate having set
    * it first.
    */
   public static AESObfuscator obfuscator;

   /**
    * allowGraceRuns lets an offline launch through only while drmGraceRun is below this value.
    */
   private static final int MAX_GRACE_RUNS = 5;
   private static String External_Item_id = "YOUR_ITEM_ID";
   /**
    * This test ID is the one buildUrl appends to the check URL.
    */
   private static String External_Item_id_test = "YOUR_TEST_ITEM_ID";
   private static final String SERVER_URL = "http://projps.t-mobile.com/DS/server/123";
	
   // Salt for obfuscating the stored grace-run count.
   private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	
   private TextView textview;
   private ProgressBar progress;
   private String strResponseBody;
   private Button okButton;
   /**
    * Starts at MAX_GRACE_RUNS, so unless loadPrefs restores a lower stored value no offline launch
    * is allowed. A licensed reply sets it to 0 and a refused reply to MAX_GRACE_RUNS. For example,
    * a stored 3 becomes 4 on an offline launch, is saved and the run is allowed.
    */
   private static int drmGraceRun = 5;
   private DefaultHttpClient drmHttpClient;
	
   /**
    * Network work runs on this handler's thread rather than the UI thread; both are set up in
    * onCreate.
    */
   private Handler drmHTTPHandler = null;
   private HandlerThread drmHTTPThread = null;

   @Override
   public void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      setContentView(R.layout.drmmenu);
        
      String serverUrl;
      progress = findViewById(R.id.progress_bar);
      textview = findViewById(R.id.drm_menu_text);
        
      obfuscator = new AESObfuscator(SALT, this.getPackageName(), getAndroidID());
      // Restores drmGraceRun before the posted check can read or change it.
      loadPrefs(getApplication());
        
      // The system property flightcontrol.server_url points the check at another server (a stand-in on this machine).
      serverUrl = buildUrl(System.getProperty("flightcontrol.server_url", SERVER_URL));
      System.out.println("Network available is "+IsNetworkAvailable());
        
      {
         // Set timeout-time for transmission protocol
         HttpParams conParams = new BasicHttpParams();
         // 20 second connect and read timeouts; a timeout surfaces as an IOException and is
         // reported as a license error.
         HttpConnectionParams.setConnectionTimeout(conParams, 20 * 1000);
         HttpConnectionParams.setSoTimeout(conParams, 20 * 1000);
	        
         drmHttpClient = new DefaultHttpClient(conParams);
	        
         drmHTTPThread = new HandlerThread("http_thread");
         // The thread has to be started before getLooper can return its looper for the handler.
         drmHTTPThread.start();
         drmHTTPHandler = new Handler(drmHTTPThread.getLooper());
          	    
         // Exactly one task is posted; allow and dontAllow are called from http_thread, and screen
         // changes go through displayResult.
         drmHTTPHandler.post(new Runnable()
         {
	    		
            public void run()
            {
               if ( !IsNetworkAvailable() )
               {
                  try {
	                        // Waits two seconds before the grace-run decision; an interrupt is
	                        // only printed and the decision still goes ahead.
	                        Thread.sleep(2000);
	                    }
                  catch (InterruptedException e) {
                     e.printStackTrace();
                  }
                  if ( allowGraceRuns() )
                  {
                     allow();
                  }
                  else
                  {
                     dontAllow(TDRM_ERROR_NO_CONNECTIVITY);
                  }
               }
               else
               {
                  final HttpGet tmGet = new HttpGet(serverUrl);

                  // Initiate connection by server 
                  HttpResponse res;
                  try {
	                        res = drmHttpClient.execute(tmGet);
	                        // Only buffer[0] is examined: status 200 with a body "1" allows the
	                        // run, while a body "0" or a status of 404 refuses it.
	                        byte[] buffer = new byte[32];
	                        res.getEntity().getContent().read(buffer,0,32);

	                        if ( (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) && 
	                           buffer[0] == (byte)'1' ) 
	                        {
	                           // all is good
	                           drmGraceRun = 0;
	                           allow();
	                        }
	                        else
	                        {
	                           drmGraceRun = MAX_GRACE_RUNS;
	                           dontAllow(TDRM_ERROR_NO_LICENSE);
	                        }
                        }
                  catch (ClientProtocolException e)
                  {
                     e.printStackTrace();
                     // Protocol and I/O failures are shown as a license error, not as a
                     // connectivity error.
                     dontAllow(TDRM_ERROR_NO_LICENSE);
                  } 
                  catch (IOException e) 
                  {
                     e.printStackTrace();
                     dontAllow(TDRM_ERROR_NO_LICENSE);
                  }
               }
            }
         });
      }
	    
      progress.setVisibility(View.VISIBLE);
      textview.setText(getResources().getString(R.string.tdrm_validating));
   }

   public String getAndroidID()
   {
      // Stays null when the setting is absent or the lookup throws; the error is only logged.
      String ret = null;
      try
      {
         if( Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID) != null)     
            ret = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
      }
      catch (Exception e) 
      {
         DPRINT("Error Retrieveing Android ID" + e.toString());
      }
      return ret;
   }
    
   /**
    * Counts an offline launch and saves the new count before allowing it; for example 4 becomes 5
    * and returns true, and the next offline launch at 5 returns false.
    */
   public boolean allowGraceRuns()
   {
      if ( drmGraceRun < MAX_GRACE_RUNS )
      {
         drmGraceRun++;
         savePrefs(getApplication());
         return true;
      }
      return false;
   }
	
   /**
    * Finishes this activity before starting FlightControl, so the check screen is not left in the
    * back stack.
    */
   public void allow() {
      HashMap<String,String> flurry_drm_check = new HashMap<String,String>();

      if ( FlightControl.FLURRY_ENABLED )
      {
         flurry_drm_check.put(TMOBILE_DRM_STR,"LICENSED");
         FlurryAgent.onEvent(DRM_VALIDATION_EVENT,flurry_drm_check);
      }
      DPRINT( "***************** DRM Allow()");
      finish();
      Intent intent = new Intent(this, FlightControl.class);
      startActivity(intent);
   }
   /**
    * Leaves this activity open, showing the chosen message with the progress bar hidden.
    */
   public void dontAllow(int error_type) {
      DPRINT("***************** DRM dontAllow()");
      HashMap<String,String> flurry_drm_check = new HashMap<String,String>();

      if ( FlightControl.FLURRY_ENABLED )
      {
         flurry_drm_check.put(TMOBILE_DRM_STR,"NOT_LICENSED");
         FlurryAgent.onEvent(DRM_VALIDATION_EVENT,flurry_drm_check);
      }

      if ( error_type == TDRM_ERROR_NO_CONNECTIVITY ) 
         displayResult(getResources().getString(R.string.tdrm_network_error));
      else
         displayResult(getResources().getString(R.string.tdrm_license_error));
   }
	
	
   /**
    * Save the grace-run count.
    */
   public static void savePrefs(Context context)
   {
      try
      {
	        SharedPreferences pref = context.getSharedPreferences("DRM_ONE", Activity.MODE_PRIVATE);
	        SharedPreferences.Editor editor = pref.edit();
	        String drmGraceRunObfuscated = obfuscator.obfuscate(String.valueOf(drmGraceRun));

	        editor.putString("GraceRunOne", drmGraceRunObfuscated);
	        editor.commit();
        }
      catch (Exception e)
      {
	        System.out.println(e.toString());
      }
   }
	
   /**
    * Load the grace-run count.
    */
   public static void loadPrefs(Context context)
   {
	  
      String drmGraceRunObfuscated = null;
      try
      {
	        SharedPreferences pref = context.getSharedPreferences("DRM_ONE", Activity.MODE_PRIVATE);

	        drmGraceRunObfuscated = pref.getString("GraceRunOne", "");
	        drmGraceRun = Integer.valueOf(obfuscator.unobfuscate(drmGraceRunObfuscated));
        }
      catch (Exception e) 
      {
         System.out.println("loadprefs() " + e.toString());
      }
   }
   @Override
   public void onResume()  {
      super.onResume();

   }
	
   /**
    * The Flurry session opened here and closed in onStop brackets the events sent while the
    * activity is visible.
    */
   public void onStart(){
      super.onStart();
      if ( FlightControl.FLURRY_ENABLED )
         FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
   }
	
   public void onStop(){
      super.onStop();
      if ( FlightControl.FLURRY_ENABLED )
         FlurryAgent.onEndSession(this);
   }

   /**
    * Callers run on http_thread, so the view changes are posted to mHandler to run on the UI
    * thread.
    */
   public void displayResult(final String result) {
      mHandler.post(new Runnable() {
	      public void run() {
	         textview.setText(result);
	         progress.setVisibility(View.GONE);
         }
      }); 
   }
    
   // Build up the subscription check URL for the test item
   private static String buildUrl(String url)
   {
      // For a base URL "base" the result is "base/extCheckSubscriptionForItem?item_id=" followed
      // by External_Item_id_test.
      String strAppend = "item_id=" + External_Item_id_test;

      return url + "/extCheckSubscriptionForItem?" + strAppend;
   }

   /**
    * Returns true only when telephony reports DATA_CONNECTED and no connected network is Wi-Fi;
    * any exception returns false.
    */
   public boolean IsNetworkAvailable() {
      boolean bRetVal = false;
      try 
      {
         ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

         TelephonyManager tMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
         String IMEI = tMgr.getDeviceId();
         String MSISDN_NR = tMgr.getLine1Number();
         System.out.println("msisdn is "+MSISDN_NR+" "+IMEI);
    	  
         if (tMgr == null || tMgr.getDataState() != TelephonyManager.DATA_CONNECTED) {
            return bRetVal;
         }
    	    
         // Only a mobile data connection counts; a connected Wi-Fi network fails the check
         NetworkInfo[] info = connManager.getAllNetworkInfo();
         for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
               if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {
                  return bRetVal;
               }
            }
         }
         bRetVal = true;
      }
      catch (Exception ex) {
         DPRINT("IsNetworkAvailable EX: " + ex.toString());
      }
      return bRetVal;
   }

   /**
    * Writes at debug level under the "DEBUG" tag.
    */
   public static void DPRINT(String str) {
      Log.d("DEBUG", str);
   }

}
