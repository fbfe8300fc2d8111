/*
 * Builds the home screen: on view creation it inflates the layout, resets the shared navigation
 * state in HomeActivity, wires the contact, social and message buttons, and starts TaskConnect
 * with the login values saved in the "LOGIN" preferences. A JSON reply handed to saveJSON is kept
 * in a static field and parsed by populate, which fills the remaining-SMS, sent-SMS and account
 * fields and saves the contact email. The views, preferences and editor are static, so every
 * instance shares them and they point at the last inflated layout; onCreateView must run before
 * populate can show anything.
 */
package fragments;

import activities.HomeActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import broadcast.NetworkChangeReceiver;

import classutil.CustomListener;
import classutil.Info;
import classutil.TemplateDialog;

import com.multiwizz.envoyersmspro.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.TaskConnect;

/**
 * Fragment accueil
 */
public class FragmentHome extends Fragment
{	
	// fragment
	public static Fragment newInstance(Context context) {		
	     FragmentHome f = new FragmentHome();
		 return f;	     
	}
	
	private CustomListener listener;
	private boolean hasData;
	/**
	 * Static view references set in onCreateView and written by populate, so a populate call on
	 * any instance updates the most recently inflated layout.
	 */
	private static EditText smsRemain;
	private Context ctx = this.getActivity();
	private static EditText smsSent;
	private static EditText accountIndicator;
	private static SharedPreferences preferences;
	/**
	 * Raw reply text, cleared in onCreateView and replaced by saveJSON before each populate.
	 */
	private static String _dataJSON;
	/**
	 * Editor on the "LOGIN" preferences, created in onCreateView; populate commits the contact
	 * email through it.
	 */
	private static SharedPreferences.Editor editor;
	/**
	 * Returns the static field, so it is null until some instance has run onCreateView.
	 */
	public EditText getSmsRemain() {
		return smsRemain;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		
		
		 ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_home, null);
	     // Marks index 1 of the activity's shared navigation list as checked each time the home
	     // view is built.
	     HomeActivity._navList.setItemChecked(1, true);
	     smsRemain = (EditText) root.findViewById(R.id.editTextSMSAv);
	     smsSent = (EditText) root.findViewById(R.id.editTextSMSSend);
	     accountIndicator = (EditText) root.findViewById(R.id.editTextAccountIndicator);
         Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeue.ttf");
		    TextView textViewFootCprt = (TextView) root.findViewById(R.id.textViewfootcopyright);
	        // The footer ends with the current year, read from Calendar when the view is created.
	        textViewFootCprt.setText("Corpyright  \u00a9 2009-" +  Calendar.getInstance().get(Calendar.YEAR));
		    textViewFootCprt.setTypeface(font);
		// Drops any reply kept from an earlier view, since the field is static and outlives the
		// instance.
		_dataJSON = "";
		Info.setIsInSteps(false);
		textViewFootCprt.setVisibility(TextView.VISIBLE);
		preferences = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// Records position 1 as both the old and the current position in the activity's shared
		// state.
		HomeActivity.oldPos = 1;
		HomeActivity.currentPos = 1;
		
		// The shared adapter is told its data changed only on platform releases whose version
		// string begins with 1, 2 or 3.
		if(Build.VERSION.RELEASE.startsWith("1") || Build.VERSION.RELEASE.startsWith("2") || Build.VERSION.RELEASE.startsWith("3"))
			HomeActivity.adapter.notifyDataSetChanged();
		HomeActivity.setButtonBackVisibility(TextView.GONE);
		HomeActivity.setHeaderLayoutVisibility(TextView.VISIBLE);				
		ImageButton bMail = (ImageButton) root.findViewById(R.id.buttonMail); 
		ImageButton bFb = (ImageButton) root.findViewById(R.id.buttonFb);
		ImageButton bGp = (ImageButton) root.findViewById(R.id.buttonGplus);
		ImageButton bTwt = (ImageButton) root.findViewById(R.id.buttonTwt);
		// The mail button works without a connection: it shows the back button, swaps
		// FragmentContact into the main container, checks item 6 and adds the change to the back
		// stack so Back returns here.
		bMail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				HomeActivity._l.setVisibility(TextView.VISIBLE);
				HomeActivity._backButton.setVisibility(View.VISIBLE);
				final FragmentContact fme = new FragmentContact();
				FragmentTransaction fT = getFragmentManager().beginTransaction();
				fT.replace(R.id.accueil, fme);
				fT.addToBackStack("FragmentContact");
				HomeActivity._navList.setItemChecked(6, true);
				fT.commit();						
			}
		});	        
		// Each social button opens its page through an ACTION_VIEW intent only while
		// NetworkChangeReceiver reports a connection; otherwise it shows the connection-lost
		// dialog.
		bFb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkChangeReceiver.isConnected) {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://fb.example/pages/sample-app"));
					startActivity(intent);
				} else {					
					TemplateDialog.showAlertConnectionLost(FragmentHome.this.getActivity());
				}
			}
		});
		bGp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkChangeReceiver.isConnected) {					
	                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://gplus.example/+sampleapp/"));
	                startActivity(intent);
				} else {					
					TemplateDialog.showAlertConnectionLost(FragmentHome.this.getActivity());
				}
			}
		});
		bTwt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkChangeReceiver.isConnected) {					
	                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://twitter.example/sampleapp"));
	                startActivity(intent);	                
				} else {					
					 TemplateDialog.showAlertConnectionLost(FragmentHome.this.getActivity());
				}
			}
		});				
        // Starts TaskConnect with the saved number, password and account id; any missing key is
        // read as an empty string.
        TaskConnect tC = new TaskConnect( preferences.getString("Number",""),preferences.getString("Pass",""),preferences.getString("IdAccount",""),this.getActivity(),1);
		tC.execute();
		// This local shadows the static preferences field for the rest of the method.
		final SharedPreferences preferences = super.getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");
		Button bMsgExpress = (Button) root.findViewById(R.id.buttonMsgExp);
		bMsgExpress.setTypeface(font1);
		// Needs a connection: puts FragmentMessageExpress in the main container, checks item 2 and
		// keeps the home screen on the back stack.
		bMsgExpress.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				if (NetworkChangeReceiver.isConnected) {
					final FragmentMessageExpress fme = new FragmentMessageExpress();
					FragmentTransaction fT = getFragmentManager().beginTransaction();
					fT.replace(R.id.accueil, fme);
					fT.addToBackStack("FragmentMessageExpress");
					HomeActivity._navList.setItemChecked(2, true);
	                fT.commit();
				} else {
					TemplateDialog.showAlertConnectionLost(FragmentHome.this.getActivity());
				}
			}
		});
	     // FragmentMessageFile
		Button bMsgFile = (Button) root.findViewById(R.id.buttonMsgFic);
		bMsgFile.setTypeface(font1);
		// Resets HomeActivity's step-1 call state to 0, then in one transaction puts FragmentStep1
		// in the main container and FragmentMessageFile in the navbar, so a single Back undoes
		// both; the entry is pushed under the name "FragmentMessageExpress".
		bMsgFile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				if (NetworkChangeReceiver.isConnected) {
					HomeActivity._stateAppelFragmentStep1 = 0;
					final FragmentStep1 fm = new FragmentStep1();
					FragmentMessageFile fmf = new FragmentMessageFile();
					FragmentTransaction fT = getFragmentManager().beginTransaction();
					fT.replace(R.id.accueil, fm);
					fT.replace(R.id.navbar, fmf);
					HomeActivity._navList.setItemChecked(3, true);
					fT.addToBackStack("FragmentMessageExpress");
					fT.commit();
				} else {					
					TemplateDialog.showAlertConnectionLost(FragmentHome.this.getActivity());
				}
			}
		});								
		// A further TaskConnect, built from the same preference keys, runs only when a connection
		// is reported.
		if(NetworkChangeReceiver.isConnected) {
			// FragmentHome			
			TaskConnect tAConnect = new TaskConnect(preferences.getString("Number",""),preferences.getString("Pass",""),preferences.getString("IdAccount",""),this.getActivity(),1);
			tAConnect.execute();			
		}			
		return root;	     
	}
	/**
	 * Parses _dataJSON and passes the whole object to HomeActivity.setContact before looking at
	 * status. Only when status is "success" does it read account_sms_pack, account_sms_sent and
	 * account_name from the contact object into the three fields, and commit contact_email as
	 * "UserMail". A reply that isn't a JSON object, or lacks one of these keys, is logged and
	 * leaves the fields as they were; a NullPointerException, such as when the static views or
	 * editor are not yet set, is logged too.
	 */
	public void populate() {
    	try {
    		JSONObject response  = new JSONObject(_dataJSON);			    
			HomeActivity.setContact(response);
				if (response.getString("status").equals("success")) {
					String remain = response.getJSONObject("contact").getString("account_sms_pack");
					String sent = response.getJSONObject("contact").getString("account_sms_sent");
					String accountName = response.getJSONObject("contact").getString("account_name");
					System.out.println(remain +" "+sent+" "+accountName);		
					editor.putString("UserMail", response.getJSONObject("contact").getString("contact_email"));
					editor.commit();
					smsRemain.setText(remain);
					smsSent.setText(sent);
					accountIndicator.setText(accountName);					 				
				} 			
		} catch (JSONException c) {
				c.printStackTrace();
				System.out.println("here");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores the reply in the static field and parses it at once, so a later populate call
	 * re-reads the same text.
	 */
	public void saveJSON(String dataJSON) {		
		_dataJSON = dataJSON;
		populate();		
	}	
}
