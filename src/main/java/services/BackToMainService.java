/*
 * Each intent it handles launches MainActivity in a new task. A static flag marks the service as
 * active between handling and destruction.
 */
package services;

import activities.MainActivity;

import android.app.IntentService;
import android.content.Intent;

/**
 * Brings the user back to {@link MainActivity}.
 */
@Deprecated
public class BackToMainService extends IntentService 
{
	public static boolean isRunning = false;
	
    public BackToMainService() 
    {
	        super("BackToMainService");
    }

    @Override
    protected void onHandleIntent(Intent intent) 
    {
    	isRunning = true;
        Intent dialogIntent = new Intent(this, MainActivity.class);
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, because the
        // service has no task of its own.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	isRunning = false;
    }
}
