/*
 * Sends the background login request: it GETs the connection URL with HTTP Basic credentials built
 * from the number and the password, and keeps the whole body for the caller to read once the
 * thread ends. An account id is appended to the password as :id before encoding. An IOException
 * leaves the literal error string as the response.
 */
package threads;

import classutil.Encoding;
import classutil.Info;
import classutil.MySSLSocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Récupère le contact du compte ; la réponse vaut "error" quand l'appel échoue.
 */
public class ThreadConnection extends Thread
{
    private String _numberId, _pass;
    private String _contentResponse;

    public ThreadConnection(String numberId, String pass, String idAccount)
    {
        _numberId = numberId;
        _pass = pass;
        // A null or empty id leaves the password as given; for example, password p with id 22
        // gives p:22.
        if(idAccount != null && !idAccount.equals(""))
        {
            _pass += ":" + idAccount;
        }
    }

    @Override
    public void run()
    {
        // A new client for each run, released in finally.
        HttpClient client = MySSLSocketFactory.sslClient(new DefaultHttpClient());
        HttpGet request = new HttpGet(Info.getConnectionUrl());
        request.addHeader("Authorization", "Basic " + Encoding.encodeKeys(_numberId, _pass));
        try
        {
            HttpResponse response = client.execute(request);
            BufferedReader read = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String content = "";
            String line;
            // readLine drops the line breaks, so a multi-line body is joined into one line; JSON
            // parsing does not depend on them.
            while((line = read.readLine()) != null)
            {
                content += line;
            }
            _contentResponse = content;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            _contentResponse = "error";
        }
        finally
        {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Null until run() has finished, and still null if run() ends on an exception other than
     * IOException; read it only after join().
     */
    public String getContentResponse()
    {
        return _contentResponse;
    }
}
