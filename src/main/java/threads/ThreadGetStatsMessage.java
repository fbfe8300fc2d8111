/*
 * Fetches one message's statistics. It GETs the stats URL with the message id URL-encoded as
 * messageid, authenticates with the number and password held in Info, and appends the body to the
 * response. An IOException is only logged, so the caller gets whatever text was read before the
 * failure, often an empty string, and never the error string that the login thread gives.
 */
package threads;

import classutil.Encoding;
import classutil.Info;
import classutil.MySSLSocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Récupère les statistiques d'envoi d'un message.
 */
public class ThreadGetStatsMessage extends Thread
{
    private String _messageId;
    private String _contentResponse = "";

    public ThreadGetStatsMessage(String messageId)
    {
        _messageId = messageId;
    }

    @Override
    public void run()
    {
        HttpClient client = MySSLSocketFactory.sslClient(new DefaultHttpClient());
        // URLEncoder.encode(String) uses the platform default charset; ids made only of ASCII
        // characters come out the same under any charset.
        HttpGet request = new HttpGet(Info.getStatsUrl() + "?messageid=" + URLEncoder.encode(_messageId));
        request.addHeader("Authorization", "Basic " + Encoding.encodeKeys(Info.getNumber(), Info.getPass()));
        try
        {
            HttpResponse response = client.execute(request);
            BufferedReader read = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line;
            while((line = read.readLine()) != null)
            {
                _contentResponse += line;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            client.getConnectionManager().shutdown();
        }
    }

    public String getContentResponse()
    {
        return _contentResponse;
    }
}
