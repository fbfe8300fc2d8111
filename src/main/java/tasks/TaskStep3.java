/*
 * Sends the final step for a message identified only by its id, as an authenticated HTTPS POST in
 * the background, and passes the raw reply to FragmentStep3. The spinner shown in onPreExecute is
 * dismissed in onPostExecute before the reply is handed over.
 */
package tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import classutil.Encoding;
import classutil.Info;
import classutil.MySSLSocketFactory;

import com.multiwizz.envoyersmspro.R;

import fragments.FragmentStep3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskStep3 extends AsyncTask<Void,String,Void> {

    /**
     * The only request parameter, sent as messageid.
     */
    private String _messageId;
    private Context _ctx;
    private ProgressDialog _progress;
    private String _contentResponse;

    public TaskStep3(String messageId, Context context)
    {
        _messageId = messageId;
        _ctx = context;
        _progress = new ProgressDialog(_ctx);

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
    protected Void doInBackground(Void... args)
    {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient = MySSLSocketFactory.sslClient(httpclient);
        String fullLink;

        // The query carries just messageid; a null id is sent as the text null, because
        // String.valueOf converts it before encoding.
        fullLink = Info.getStep3MsgFileUrl() + "?messageid=" + URLEncoder.encode(String.valueOf(_messageId));

        HttpPost httppost = new HttpPost(fullLink);
        // Credentials from Info are encoded by Encoding.encodeKeys and sent after "Basic " in the
        // Authorization header.
        String nbAndPass = Encoding.encodeKeys(Info.getNumber(),Info.getPass());

        httppost.addHeader("Authorization","Basic " + nbAndPass);
        try {
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader read = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String line = "";
            // Lines are concatenated without separators, so line breaks in the reply are dropped.
            while ((line = read.readLine()) != null) {
                _contentResponse += line;
            }
        }
        catch (ClientProtocolException e) {e.printStackTrace();}
        catch (IOException e) {e.printStackTrace();}
        // releases the connection and its stream, on success and on failure
        finally {httpclient.getConnectionManager().shutdown();}
        return null;
    }

    @Override
    protected void onPostExecute(final Void result)
    {
        //if a loading bar is still present, we hide it
        if(_progress.isShowing())
        {
            _progress.dismiss();
        }

        FragmentStep3 fs3 = new FragmentStep3();
        // Forwarded as is, empty if the request failed, with no status check made here.
        fs3.receive(_contentResponse);
    }
}
