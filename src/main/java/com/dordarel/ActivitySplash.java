/*
 * Shows a splash screen while a LoadingTask runs, then either opens the levels screen or offers a
 * retry. onCreate and recreate put the views into the same loading state: the status message is
 * shown, the refresh button is hidden and the indeterminate spinner is visible. Each then starts a
 * new LoadingTask with the determinate progress bar, and the task reports back through
 * onTaskFinished. completeSplash counts the run as a success only when the bar reaches 100. Any
 * lower value is treated as a connection failure, which shows an error text and a refresh button
 * whose click calls recreate.
 */
package com.dordarel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ActivitySplash extends Activity implements LoadingTask.LoadingTaskFinishedListener {
	 public ProgressBar progressBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

         // This bar is handed to the task, and its progress is read back by id in completeSplash
         // to judge success, so both places must use the same view id.
         ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.activity_splash_progress_bar);
        TextView errortext=(TextView)findViewById(R.id.tvStatus); 
        errortext.setText(getString(R.string.LoadingDatabaseMessage));
        Button bRefresh=(Button)findViewById(R.id.bRefresh);
        bRefresh.setVisibility(View.GONE);
        ProgressBar progressBarInfinite = (ProgressBar)findViewById(R.id.progressBarInfinite);
        progressBarInfinite.setVisibility(View.VISIBLE);
        new LoadingTask(this, progressBar, this).execute();
    }
   
    /**
     * Called when the LoadingTask is finished.
     */
    @Override
    public void onTaskFinished() {
        completeSplash();
    }

    /**
     * Move on from the splash screen
     */
    private void completeSplash() {
        ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.activity_splash_progress_bar);
        // Success is judged only from the bar's final value. For example, a task that stops at 60
        // leads to the error branch instead of the levels screen.
        if (progressBar.getProgress() == 100){
        startApp();
        finish(); // Don't forget to finish this SplashActivity so the user can't return to it!	
        }
        else{
        	TextView errortext=(TextView)findViewById(R.id.tvStatus); 
        	errortext.setText(getString(R.string.ConnectioErrorMsgListActivity));
        	final Button bRefresh=(Button)findViewById(R.id.bRefresh);
        	bRefresh.setVisibility(View.VISIBLE);
        	ProgressBar progressBarInfinite = (ProgressBar)findViewById(R.id.progressBarInfinite);
            progressBarInfinite.setVisibility(View.GONE);
        	bRefresh.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Re-runs the loading sequence in this same activity instance through the
					// overridden recreate below.
					recreate();
					
				}});
        }
        
    }
    @Override
    public void recreate(){
    	ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.activity_splash_progress_bar);
        TextView errortext=(TextView)findViewById(R.id.tvStatus); 
        errortext.setText(getString(R.string.LoadingDatabaseMessage));
        Button bRefresh=(Button)findViewById(R.id.bRefresh);
        bRefresh.setVisibility(View.GONE);
        ProgressBar progressBarInfinite = (ProgressBar)findViewById(R.id.progressBarInfinite);
        progressBarInfinite.setVisibility(View.VISIBLE);
    	new LoadingTask(this, progressBar, this).execute();	
    }
    
    /**
     * Launch the levels screen
     */
    private void startApp() {
        Intent intent = new Intent(this, ActivityLevels.class);
        startActivity(intent);
    }
}
