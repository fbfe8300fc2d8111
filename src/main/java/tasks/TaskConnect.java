/*
 * Performs the login request as an AsyncTask. It sends a GET to the connection URL with Basic
 * credentials built from the number and password, and shows a spinner while it waits. It collects
 * the body as one string and hands it to saveJSON on a new FragmentHome. The dialog is created in
 * the constructor, so the task must be built with a context that can show one.
 */
package tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import classutil.Encoding;
import classutil.Info;
import classutil.MySSLSocketFactory;

import com.multiwizz.envoyersmspro.R;

import fragments.FragmentHome;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskConnect extends AsyncTask<Void, String, Void> 
{
    private ProgressDialog _progress;
    private String _contentResponse;
    private String _numberId, _pass;
    private Context _ctx;
    private int _mode;

    public TaskConnect(String numberId, String pass, String idAccount, Context ctx, int mode)
    {
    	_contentResponse = "";
    	_numberId = numberId;
    	_pass = pass;
    	_ctx = ctx;
        _mode = mode;
        _progress = new ProgressDialog(ctx);
        // A non-empty account id is appended to the password. For example, password p with account
        // 7 is sent as "p:7" in the password part of the credentials.
        if(idAccount != null && !idAccount.equals(""))
        {
        	_pass += ":"+idAccount;
        }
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
        // The client is replaced by the one MySSLSocketFactory.sslClient returns, and all requests
        // go through it.
        client = MySSLSocketFactory.sslClient(client);
        HttpGet request = new HttpGet(Info.getConnectionUrl());
        String encodedCredentials = Encoding.encodeKeys(_numberId, _pass);
        request.addHeader("Authorization", "Basic " + encodedCredentials);
        try 
        {

            HttpResponse response = client.execute(request);
            BufferedReader read = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line;
            // Lines are joined with no separator. If the request fails, the body stays the empty
            // string set in the constructor.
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
    	// Dismisses only a dialog that is still showing. The body is passed on whether or not the
    	// request succeeded.
    	if (_progress.isShowing()) 
    	{
    	    _progress.dismiss();
    	}
    	final FragmentHome fg = new FragmentHome();
    	fg.saveJSON(_contentResponse);
    }    
}
