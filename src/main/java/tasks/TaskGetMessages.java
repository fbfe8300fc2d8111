/*
 * Fetches the message history with an authenticated GET to the messages URL, limited by a sinceid
 * query parameter. A spinner shows while it runs. The body, joined into one string, goes to
 * populate on a new FragmentHistory.
 */
package tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import classutil.Encoding;
import classutil.Info;
import classutil.MySSLSocketFactory;

import com.multiwizz.envoyersmspro.R;

import fragments.FragmentHistory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskGetMessages extends AsyncTask<Void, String, Void> 
{
    private ProgressDialog _progress;
    private String _contentResponse, _sinceId;
    private Context _ctx;

    /**
     * sinceId is stored as given and later appended to the URL as it is.
     */
    public TaskGetMessages(Context ctx, String sinceId)
    {
    	_ctx = ctx;
    	_progress = new ProgressDialog(_ctx);
    	_contentResponse = "";
    	_sinceId = sinceId;
    }
    
    @Override
    protected void onPreExecute() 
    {
        _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progress.setMessage(_ctx.getResources().getString(R.string.dialog_loading));
        _progress.show();
    }
    
    @Override
    protected Void doInBackground(Void... params) 
    {
	    HttpClient client = new DefaultHttpClient();
	    client = MySSLSocketFactory.sslClient(client);
	    // sinceId is added without URL encoding. A null value becomes the text "null" in the
	    // query.
	    final HttpGet request = new HttpGet(Info.getMessagesUrl()+"?sinceid="+_sinceId);
	    // Basic credentials come from the number and password that a successful login stored in
	    // Info.
	    final String encodedCredentials = Encoding.encodeKeys(Info.getNumber(), Info.getPass());
	    request.addHeader("Authorization", "Basic " + encodedCredentials);
	    try 
	    {
	        final HttpResponse response = client.execute(request);
	        final BufferedReader read = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        String line;
	        // The body is joined without separators. It stays empty if the request throws.
	        while((line = read.readLine()) != null) 
	        {
	        	_contentResponse += line;
	        }
	    } 
	    catch (ClientProtocolException e)
	    {
	            e.printStackTrace();
	    } 
	    catch (IOException e) 
	    {
	            e.printStackTrace();
	    }
	    // releases the connection and its stream, on success and on failure
	    finally
	    {
	            client.getConnectionManager().shutdown();
	    }
	    
	    return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
    	// The dialog may already be detached from its window
    	try
    	{
	    	// The null check and the catch below keep a failed dismiss from stopping the body from
	    	// reaching the history screen.
	    	if (_progress != null && _progress.isShowing()) 
	    	{
	    	    _progress.dismiss();
	    	}
    	}
    	catch(IllegalArgumentException e)
    	{
    		e.printStackTrace();
    	}
    	final FragmentHistory fh = new FragmentHistory();
    	// populate is called even when the body is empty after a failed request.
    	fh.populate(_contentResponse);
    }
}
