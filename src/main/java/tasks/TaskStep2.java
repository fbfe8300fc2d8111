/*
 * Sends the second step of a message: the text for one phone number, tied to a message id, in an
 * authenticated HTTPS POST run in the background. Fields flow from the constructor into the query
 * string built in doInBackground. The reply collected there is read in onPostExecute on the UI
 * thread and handed to FragmentStep2 after the spinner is dismissed.
 */
package tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import classutil.Encoding;
import classutil.Info;
import classutil.MySSLSocketFactory;

import com.multiwizz.envoyersmspro.R;

import fragments.FragmentStep2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaskStep2 extends AsyncTask<Void,String,Void> {


    private ProgressDialog _progress;
    private Context _ctx;
    private String _senderName;
    private String _contentText;
    private String _phonenumber;
    private String _responseStatusId;
    private String _sendDate;
    private String _sendTime;
    private String _stopSms;
    /**
     * Ties this request to its message; sent as messageid in every request.
     */
    private String _messageId;
    private String _originId;
    private String _contentResponse;
    public TaskStep2(String senderName,String contentText,String phonenumber,String responseStatusId,String sendDate,String sendTime,String stopSms,String messageId,String originId,Context context) {

        _ctx = context;
        _progress = new ProgressDialog(_ctx);
        _contentResponse = "";

        // A null sender falls back to "36XXX"; every other field is stored as given.
        if(senderName == null)
        {
            _senderName = "36XXX";
        }
        else
        {
            _senderName = senderName;
        }

        _contentText = contentText;
        _phonenumber = phonenumber;
        _responseStatusId = responseStatusId;
        _sendDate = sendDate;
        _sendTime = sendTime;
        _stopSms = stopSms;
        _messageId = messageId;
        _originId = originId;

        _contentResponse = "";
    }

    @Override
    protected void onPreExecute()
    {
        _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Shows the sending-message text rather than the loading text used by the prepare and
        // step-one tasks.
        _progress.setMessage(_ctx.getResources().getString(R.string.sending_message));
        _progress.show();
    }

    @Override
    protected Void doInBackground(Void... args)
    {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient = MySSLSocketFactory.sslClient(httpclient);
        String fullLink;

        // phonenumber and messageid are always part of the query, each sent as the text null when
        // unset. Example: phonenumber "a b+c" is encoded as a+b%2Bc.
        fullLink = Info.getStep2MsgFileUrl() + "?sendername=" + URLEncoder.encode(_senderName) + "&text=" + URLEncoder.encode(_contentText) + "&phonenumber=" + URLEncoder.encode(String.valueOf(_phonenumber)) + "&messageid="+ URLEncoder.encode(String.valueOf(_messageId));
        // Optional fields are appended only when non-null, so an unset one is left out of the URL.
        if(_responseStatusId != null)
        {
            fullLink += "&responsestatusid=" + URLEncoder.encode(_responseStatusId);
        }
        if(_sendDate != null)
        {
            fullLink += "&senddate=" + URLEncoder.encode(_sendDate);
        }
        if(_sendTime != null)
        {
            fullLink += "&sendtime=" + URLEncoder.encode(_sendTime);
        }
        if(_stopSms != null)
        {
            fullLink += "&stopsms=" + URLEncoder.encode(_stopSms);
        }

        // originid is always appended, as the text null when _originId is null.
        fullLink += "&originid=" + URLEncoder.encode(String.valueOf(_originId));

        HttpPost httppost = new HttpPost(fullLink);
        // Credentials from Info are encoded by Encoding.encodeKeys and sent after "Basic " in the
        // Authorization header.
        String nbAndPass = Encoding.encodeKeys(Info.getNumber(),Info.getPass());

        httppost.addHeader("Authorization","Basic " + nbAndPass);
        try {
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader read = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String line = "";
            // Lines are concatenated without separators into _contentResponse.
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
        FragmentStep2 fs2 = new FragmentStep2();
        // The raw reply, which may be empty after a failure, is passed on unparsed.
        fs2.receive(_contentResponse);
    }
}
