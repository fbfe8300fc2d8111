/*
 * Fetches, with an authenticated HTTPS GET, the sender names, message templates and campaigns that
 * fill the send screens, then hands them to either the express fragment or the step-one fragment.
 * doInBackground stores the raw JSON reply in _contentResponse. Back on the UI thread,
 * onPostExecute calls the getters, and each getter parses that same text again to pull out one
 * field. _mode picks the target: 0 means express, and any other value means step one, which also
 * receives campaign data. A reply that cannot be parsed, including the empty text left by a failed
 * request, raises the prepare-failure alert.
 */
package tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import classutil.DataFormater;
import classutil.Encoding;
import classutil.Info;
import classutil.MySSLSocketFactory;
import classutil.TemplateDialog;

import com.multiwizz.envoyersmspro.R;

import fragments.FragmentMessageExpress;
import fragments.FragmentStep1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskPrepare extends AsyncTask<Void,String,Void>{

    private ProgressDialog _progress;
    private Context _ctx;
    /**
     * Raw reply text; the getters read it only after doInBackground has filled it.
     */
    private String _contentResponse;
    /**
     * 0 selects FragmentMessageExpress; any other value selects FragmentStep1.
     */
    private int _mode;

    //mode use to define if it's an Express process or a step process
    public TaskPrepare(Context context, int mode) {

        _ctx = context;
        _progress = new ProgressDialog(_ctx);
        _contentResponse = "";
        _mode = mode;
    }

    @Override
    protected void onPreExecute()
    {
        _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progress.setMessage(_ctx.getResources().getString(R.string.dialog_loading));
        _progress.show();
    }

    @Override
    protected Void doInBackground(Void... args)
    {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient = MySSLSocketFactory.sslClient(httpclient);
        String fullLink;

        // The request carries no parameters of its own; only the Authorization header below is
        // added to it.
        fullLink = Info.getPrepareUrl();
        HttpGet httpget = new HttpGet(fullLink);
        String nbAndPass = Encoding.encodeKeys(Info.getNumber(),Info.getPass());
        httpget.addHeader("Authorization","Basic " + nbAndPass);
        try {
            HttpResponse response = httpclient.execute(httpget);
            BufferedReader read = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));


            String line = "";
            // Lines are joined with no separator, and the joined text is what every getter parses.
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

        try
        {
            // Mode 0 gets three lists; any other mode also gets the campaign names and the full
            // campaign array.
            if(_mode == 0)
            {
                FragmentMessageExpress fme = new FragmentMessageExpress();
                // Arguments are evaluated before populate runs, so a JSONException from the first
                // getter means populate is never called. Example: an empty _contentResponse fails
                // in new JSONObject("") and goes straight to the alert.
                fme.populate(getSenderNames(),getTemplatesNames(),getTemplatesValues());
            }
            else
            {
                FragmentStep1 fs1 = new FragmentStep1();
                fs1.populate(getSenderNames(),getTemplatesNames(),getTemplatesValues(),getCampaignsNames(),getCampaigns());
            }
        }
        // no reply, or not the expected one: the sender names and templates are missing
        catch (JSONException e){e.printStackTrace(); TemplateDialog.showAlertFailPrepare(_ctx);}
        catch (NullPointerException e){e.printStackTrace();}
    }

    /**
     * Returns the sendername_value of each sendernames entry when status is success, and an empty
     * list for any other status. Throws JSONException if the reply is not JSON or lacks status,
     * sendernames or a sendername_value. Example:
     * {"status":"success","sendernames":[{"sendername_value":"A"}]} gives [A].
     */
    public List<String> getSenderNames() throws JSONException, NullPointerException{
        List<String> sendernames = new ArrayList<String>();
        JSONObject obj = new JSONObject(_contentResponse);

        // sendernames is read with getString and then reparsed, so the call works whether the
        // field arrives as a JSON array or as text holding one.
        if (obj.getString("status").equals("success")) {
                /* Returns an array of JSONObjects from the response */
            JSONArray arrayJson = new JSONArray(obj.getString("sendernames"));
            for(int i=0;i<arrayJson.length(); i++){
                JSONObject object = arrayJson.getJSONObject(i);
                sendernames.add(object.getString("sendername_value"));
            }
        }
        return sendernames;
    }
    /**
     * Same walk as getSenderNames, but over messagetemplates and taking message_templates_name; an
     * empty list for a non-success status.
     */
    public List<String> getTemplatesNames() throws JSONException, NullPointerException{
        List<String> templatesNames = new ArrayList<String>();
        JSONObject obj = new JSONObject(_contentResponse);

        if (obj.getString("status").equals("success")) {
                /* Returns an array of JSONObjects from the response */
            JSONArray arrayJson = new JSONArray(obj.getString("messagetemplates"));
            for(int i=0;i<arrayJson.length(); i++){
                JSONObject object = arrayJson.getJSONObject(i);
                templatesNames.add(object.getString("message_templates_name"));
            }
        }
        return templatesNames;
    }
    /**
     * Reads the same messagetemplates field as getTemplatesNames, with both lists built in array
     * order. Here the text first goes through DataFormater.delCarriageReturn before being parsed.
     */
    public List<String> getTemplatesValues() throws JSONException, NullPointerException{
        List<String> templatesValues = new ArrayList<String>();
        JSONObject obj = new JSONObject(_contentResponse);

        if (obj.getString("status").equals("success")) {
                /* Returns an array of JSONObjects from the response */

            JSONArray arrayJson = new JSONArray(DataFormater.delCarriageReturn(obj.getString("messagetemplates")));

            for(int i=0;i<arrayJson.length(); i++){
                JSONObject object = arrayJson.getJSONObject(i);
                templatesValues.add(object.getString("message_templates_value"));
            }
        }
        return templatesValues;
    }
    /**
     * Collects the campaign_name of each campaigns entry; only called in step mode.
     */
    public List<String> getCampaignsNames() throws JSONException, NullPointerException{
        List<String> campaigns = new ArrayList<String>();
        JSONObject obj = new JSONObject(_contentResponse);

        if (obj.getString("status").equals("success")) {
                /* Returns an array of JSONObjects from the response */
            JSONArray arrayJson = new JSONArray(obj.getString("campaigns"));
            for(int i=0;i<arrayJson.length(); i++){
                JSONObject object = arrayJson.getJSONObject(i);
                campaigns.add(object.getString("campaign_name"));
            }
        }
        return campaigns;
    }
    /**
     * Returns the whole campaigns array for step one, or null when status is not success, unlike
     * the list getters, which return empty lists.
     */
    public JSONArray getCampaigns() throws JSONException, NullPointerException{
        JSONArray arrayJson = null;
        JSONObject obj = new JSONObject(_contentResponse);

        if (obj.getString("status").equals("success")) {
                /* Returns an array of JSONObjects from the response */
            arrayJson = new JSONArray(obj.getString("campaigns"));
        }
        return arrayJson;
    }
}
