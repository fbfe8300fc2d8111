/*
 * A started service that logs in. It reads the number, password, account id and mode from the
 * intent, then runs a ThreadConnection on an AsyncTask thread and waits for it. On a "success"
 * status it stores the number and password in Info and in the LOGIN preferences. It then
 * broadcasts the raw response under an action chosen by the mode, and stops itself. A body that is
 * not JSON is broadcast as "error". The static editor is shared by all instances.
 */
package services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import classutil.Info;

import org.json.JSONException;
import org.json.JSONObject;

import threads.ThreadConnection;

public class ConnectionService extends Service
{
    private static SharedPreferences.Editor _editor;
    private ThreadConnection _tC;
    private String _numberId, _pass, _contentResponse, _mode, _idAccount;
    private SharedPreferences _preferences;

    @Override
    public void onCreate()
    {
        _contentResponse = "";
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) 
    {
        return null;
    }

    @SuppressLint("NewApi") 
    @Override
    public int onStartCommand(final Intent intent,int flags,int startId)
    {
            // Private preferences file "LOGIN". The editor is created before the task, so the
            // background code can write to it.
            _preferences = getSharedPreferences("LOGIN", MODE_PRIVATE);
            _editor = _preferences.edit();
            // The connection is waited for on a background thread: the main thread must not block
            new AsyncTask<Void, Void, Void>()
            {
            @Override
            protected Void doInBackground(Void... params)
            {
            try
            {
	            _numberId = intent.getStringExtra("numberId");
	            _pass = intent.getStringExtra("pass");
	            _idAccount = intent.getStringExtra("idAccount");
	            _mode = intent.getStringExtra("mode");
	            // start followed by join blocks this worker thread until the connection thread
	            // ends, so getContentResponse is read only after it has finished.
	            _tC = new ThreadConnection(_numberId, _pass, _idAccount);
	                    _tC.start();
	                    _tC.join();
	                    _contentResponse = _tC.getContentResponse();
	                    JSONObject contact = null;
	                    // The literal "error" is the connection thread's failure marker. It leaves
	                    // contact null, which the NullPointerException handler below reports.
	                    if(!_contentResponse.equals("error"))
	                    	contact = new JSONObject(_contentResponse);
	                    if(contact.getString("status").equals("success"))
	                    {
	                        Info.setNumber(_numberId);
	                        Info.setPass(_pass);
	                        // Stored under the keys "Number" and "Pass". apply writes to disk
	                        // asynchronously.
	                        _editor.putString("Number", _numberId);
	                        _editor.putString("Pass", _pass);
	                        _editor.apply();
	                    }
	                    Intent i = null;
	                    // Only the modes "main" and "choice" map to a broadcast action. Both carry
	                    // the raw response under the "response" extra.
	                    if(_mode.equals("main"))
	                    	i = new Intent("android.intent.action.MAINA").putExtra("response", _contentResponse);
	                    else if(_mode.equals("choice"))
	                    	i = new Intent("android.intent.action.CHOICE_PROFILE").putExtra("response", _contentResponse);
	                    sendBroadcast(i);
	                    // Ends the service once the result has been broadcast. Nothing further
	                    // depends on this instance.
	                    stopSelf();
            }
            catch (InterruptedException e)
            {
	                    // An interrupted join is only logged. No broadcast is sent and the service
	                    // is not stopped on this path.
	                    e.printStackTrace();
            }
            catch (JSONException e)
            {
	                    e.printStackTrace();
	                    // A body that is not the expected JSON is reported as a failed connection
	                    Intent i = null;
	                    if(_mode.equals("main"))
	                    	i = new Intent("android.intent.action.MAINA").putExtra("response", "error");
	                    else if(_mode.equals("choice"))
	                    	i = new Intent("android.intent.action.CHOICE_PROFILE").putExtra("response", "error");
	                    sendBroadcast(i);
	                    stopSelf();
            } catch (NullPointerException e)
            {
            	// An "error" response leaves contact null; still report it to the caller
            	if(_contentResponse.equals("error"))
                {
	            	Intent i = null;
	                if(_mode.equals("main"))
	                	i = new Intent("android.intent.action.MAINA").putExtra("response", _contentResponse);
	                else if(_mode.equals("choice"))
	                	i = new Intent("android.intent.action.CHOICE_PROFILE").putExtra("response", _contentResponse);
	                sendBroadcast(i);
	                stopSelf();
                }
	                e.printStackTrace();
			}
            return null;
            }
            }.execute();
            // Returns at once while the AsyncTask runs, using Service's default start mode.
            return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
            super.onDestroy();
    }
}
