/*
 * Sends a contact message as a POST, with the type id, email and message in the query string. In
 * mode 0 the request carries the logged-in user's Basic credentials. A spinner shows while it
 * runs. The body then goes to a new FragmentContact in mode 0, or to a new ContactActivityHC
 * otherwise.
 */
package tasks;

import activities.ContactActivityHC;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import classutil.Encoding;
import classutil.Info;
import classutil.MySSLSocketFactory;

import com.multiwizz.envoyersmspro.R;

import fragments.FragmentContact;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskContact extends AsyncTask<Void, String, Void> 
{
    private String _contentResponse;
    private String _typeId, _email;
    private String _contentMessage;
    private ProgressDialog _progress;
    private Context _ctx;
    private int _mode;

    public TaskContact(String typeId, String email, String contentMessage, int mode, Context ctx)
    {
    	_ctx = ctx;
    	_progress = new ProgressDialog(_ctx);
    	_mode = mode;
    	_typeId = typeId;
    	_email = email;
    	_contentMessage = contentMessage;
    	_contentResponse = "";
    }
    
    @Override
    protected void onPreExecute() 
    {
        _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progress.setMessage(_ctx.getResources().getString(R.string.sending_message));
        _progress.show();
    }
    
    @Override
    protected Void doInBackground(Void... params) 
    {
        HttpClient client = new DefaultHttpClient();
        client = MySSLSocketFactory.sslClient(client);
        String fullLink = Info.getContactUrl();
        // The email and message are URL-encoded. A null email is not encoded, and string
        // concatenation turns it into the text "null" in the query.
        fullLink += "?typeid="+_typeId+"&email="+(_email != null ? URLEncoder.encode(_email) : _email)+"&message="+URLEncoder.encode(_contentMessage);
        HttpPost request = new HttpPost(fullLink);
        // Mode 0: the user is logged in, so the request is authenticated
        if(_mode == 0)
        {
        	// Uses the number and password kept in Info, which a successful login sets.
        	String encodedCredentials = Encoding.encodeKeys(Info.getNumber(), Info.getPass());
            request.addHeader("Authorization", "Basic " + encodedCredentials);
        }
        try 
        {
            HttpResponse response = client.execute(request);
            BufferedReader read = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line;
            // Joins the lines of the body without separators. The body stays empty if the request
            // throws.
            while((line = read.readLine()) != null) 
            	_contentResponse += line;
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
    	if (_progress.isShowing()) 
    			_progress.dismiss();
    	// Prints the raw body to standard output before dispatching it.
    	System.out.println(_contentResponse);
    	// The receiver matches the mode used to build the request: mode 0, the authenticated path,
    	// goes to the fragment, and any other value goes to the activity.
    	if(_mode == 0)
    	{
    		FragmentContact fc = new FragmentContact();
            fc.receive(_contentResponse);
    	}
    	else
    	{
    		ContactActivityHC cAHC = new ContactActivityHC();
    		cAHC.receive(_contentResponse);
    	}
    }
}
