package com.dordarel;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.startapp.android.publish.SDKAdPreferences;
import com.startapp.android.publish.StartAppSDK;

/**
 * Runs the startup work off the UI thread, sets the progress bar to 100 on success or 0 on
 * connection error, then notifies the listener.
 */
public class LoadingTask extends AsyncTask<String, Integer, Integer>
{
	private final ProgressBar progressBar;
    private final LoadingTaskFinishedListener finishedListener;
    private final Context context;
    
    
    public interface LoadingTaskFinishedListener {
        void onTaskFinished(); // If you want to pass something back to the listener add a param to this method
    }
    
    public LoadingTask(Context context, ProgressBar progressBar,
                       LoadingTaskFinishedListener finishedListener) {
        this.progressBar = progressBar;
        this.finishedListener = finishedListener;
        this.context = context;
    }
    
    /**
     * Same as the other constructor with the arguments in a different order.
     */
    public LoadingTask(ProgressBar progressBar,
            LoadingTaskFinishedListener finishedListener,
            Context context) {
		this.progressBar = progressBar;
		this.finishedListener = finishedListener;
		this.context = context;
	}

    
    @Override
    protected Integer doInBackground(String... args) 
    {
    	// Pre-load the ad units and initialise the ad SDKs they need
    	if (!resourcesAlreadyExist()) {
    	        // resourcesAlreadyExist always returns false, so this download runs on every
    	        // launch.
    	        downloadResources();
    	    }

    	    // The result value is not read by onPostExecute; only completion matters.
    	    return 1234;
    }
    
    private boolean resourcesAlreadyExist() {
        return false;
    }
    
    private void downloadResources() {
    	
    	// Create connections required to make
    	// requests to the webservice
    	DrtMain drtMain = new DrtMain(this.context);
    	
    	// When DrtMain reports an error, no ad setup is attempted and progress is set to 0.
    	if( !drtMain.hasError )
    	{
    		// Connection Works We Can Continue
    		drtMain.GetAdUnits();
    		
    		if( drtMain.adUnits != null )
    		{
    			
	   			 // Get the vendors selected for each ad type
	   			String BANNER_AD_VENDOR = drtMain.adUnits
	   					.GetUnitValue("drt4x4_addMobBannerVendor", "ADMOB");
	   			// Each vendor defaults to "ADMOB" when its unit is missing, so StartApp is only
	   			// set up when a unit explicitly names "STARTUP".
	   			String INTERSTITIAL_FREE_TUNE_AD_VENDOR =
	   					drtMain.adUnits.GetUnitValue(
	   							"drt4x4_adMobFreeUnitsVendor", "ADMOB");
	   			String INTERSTITIAL_APP_EXIT_AD_VENDOR = 
	   					drtMain.adUnits.GetUnitValue(
	   							"drt4x4_adMobOnExitVendor", "ADMOB");
	   			String NATIVE_AD_VENDOR =
	  					drtMain.adUnits.GetUnitValue(
	  							"drt4x4_adMobNativeVendor", "ADMOB");
  			


  				// The StartApp SDK is initialised once if any single ad slot uses it.
  				if (BANNER_AD_VENDOR.equals("STARTUP") ||
  						INTERSTITIAL_FREE_TUNE_AD_VENDOR.equals("STARTUP") ||
  						INTERSTITIAL_APP_EXIT_AD_VENDOR.equals("STARTUP")  ||
  						NATIVE_AD_VENDOR.equals("STARTUP"))
  				{
  					// StartApp API information (set as default values)
  					String StartAppAd_Developer_ID = drtMain.adUnits.GetUnitValue( "drt4x4_startUpDeveloperCode" , "YOUR_STARTAPP_DEVELOPER_ID" );
  					String StartAppAd_APP_ID = drtMain.adUnits.GetUnitValue( "drt4x4_startUpAppIdCode" , "YOUR_STARTAPP_APP_ID" );
  					// Initializes the StartApp SDK
  					StartAppSDK.init(this.context, StartAppAd_Developer_ID, StartAppAd_APP_ID, new SDKAdPreferences().setGender(SDKAdPreferences.Gender.MALE));
  				}
  				
    		}
    		// Published even when adUnits is null, so the bar still reaches 100 without any ad
    		// configuration.
    		publishProgress( 100 );
    	} 
    	else
    	{
    		publishProgress( 0 );

    	}
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread, which is why the bar is only touched here and not in
        // doInBackground.
        progressBar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Called on the UI thread after doInBackground returns, whatever progress value was
        // published.
        finishedListener.onTaskFinished(); // Tell whoever was listening we have finished
    }

}
