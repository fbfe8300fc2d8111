/*
 * Lets the user pick one of the accounts listed in the JSON passed by intent, then saves the
 * choice and starts ConnectionService to connect to it. onCreate parses the accounts into two
 * parallel lists of names and ids and fills a picker dialog from the names. The picker records the
 * chosen index in posItemSelected, and the connect button writes that index and its id to the
 * LOGIN preferences before starting the service. The reply comes back as a broadcast, caught by a
 * receiver that exists only between onResume and onPause, and manageRedirection opens HomeActivity
 * when the reply reports success.
 */
package activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import broadcast.NetworkChangeReceiver;

import classutil.DataFormater;
import classutil.Info;
import classutil.ProgressTaskFragment;
import classutil.TemplateDialog;

import com.multiwizz.envoyersmspro.R;

import customcomponents.QustomDialogBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.ConnectionService;

public class ChoiceProfileActivity extends Activity {
	
	
	/**
	 * Intent extra key under which the caller passes the JSON text holding the "accounts" array.
	 */
	public final static String CONTACT = "remain";
	
	private JSONObject  contact;
	
	/**
	 * Account names and ids are kept as parallel lists: entry i of one matches entry i of the
	 * other, so posItemSelected indexes both.
	 */
	private List <String> _lAccount;
	private List <String> _listIDAccount;
	
	/**
	 * Starts at 0, which matches the first name put in the text field before any pick, so
	 * connecting without opening the picker uses the first account.
	 */
	private int posItemSelected;
	
	/**
	 * Static and assigned in onCreate; read by the connect handler and by manageRedirection.
	 */
	private static SharedPreferences _preferences;
	
	/**
	 * A new receiver is built on each onResume and unregistered in onPause, so broadcasts are
	 * handled only while this screen is in the foreground.
	 */
	public static  BroadcastReceiver cR ;
	public ProgressDialog dialog = null;
	
	 @Override
		protected void onResume() {
			super.onResume();
			
			 // Only broadcasts carrying this custom action reach manageRedirection.
			 IntentFilter filterC = new IntentFilter("android.intent.action.CHOICE_PROFILE");
			 cR = new BroadcastReceiver() {

		        @Override
		        public void onReceive(Context context, Intent intent) {
		        	manageRedirection(intent);
		        }
		    };
			 registerReceiver(cR, filterC);
		}
		
		 @Override
			protected void onPause() {
				super.onPause();
			
				// Pairs with the registration in onResume; unregistering a receiver that is not
				// registered throws IllegalArgumentException.
				unregisterReceiver(cR);
			
			}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Info.setIsInSteps(false);
		Info.setPositionForBroadcast(1);
		
		setContentView(R.layout.activity_choice_profile);
		
		// Closes MainActivity's progress dialog, if it is still showing, before this screen takes
		// over.
		if(MainActivity.dialog != null && MainActivity.dialog.isShowing()){
	    	MainActivity.dialog.dismiss();
	    }
		
		// The same LOGIN preferences also supply the saved "Pass" value read when connecting.
		_preferences = getSharedPreferences("LOGIN",MODE_PRIVATE);
		
		ImageButton bMail = (ImageButton) findViewById(R.id.buttonMail);
		ImageButton bFb = (ImageButton) findViewById(R.id.buttonFb);
		ImageButton bGp = (ImageButton) findViewById(R.id.buttonGplus);
		ImageButton bTwt = (ImageButton) findViewById(R.id.buttonTwt);
		
		Button bConnect = (Button) findViewById(R.id.buttonChoiceProfile);
		
		
		_lAccount = new ArrayList<String>();
		_listIDAccount = new ArrayList<String>();
		
		ImageButton button = (ImageButton) findViewById(R.id.blaunchMenu);
		button.setVisibility(View.GONE);
		
		ImageButton buttonBack = (ImageButton) findViewById(R.id.bBack);
		buttonBack.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		String contactStr = intent.getStringExtra(ChoiceProfileActivity.CONTACT);
		
		 
		// The "accounts" value is read as a string and parsed again, so it may hold either the
		// array or its text form; each entry needs account_name and account_id.
		try {

			 JSONObject obj = new JSONObject(contactStr);
			 JSONArray accounts = new JSONArray(obj.getString("accounts"));

			 for(int i = 0 ; i < accounts.length() ; i++){
				 _lAccount.add(accounts.getJSONObject(i).getString("account_name"));
				 _listIDAccount.add(accounts.getJSONObject(i).getString("account_id"));
			 }

	    	 
		} catch (JSONException e) {
			// On a parse error the lists keep any entries added before the failure.
			e.printStackTrace();
		}
		
		TextView prompt = (TextView) findViewById(R.id.promptChoiceProfile); 
		Typeface font1 = Typeface.createFromAsset(getAssets(),"fonts/MYRIADPRO-REGULAR.OTF");
		prompt.setTypeface(font1);
		
		final LinearLayout wrapperChoiceProfile = (LinearLayout) findViewById(R.id.wrapperChoiceProfile);
		final EditText editTextProfile = (EditText) findViewById(R.id.editTextProfile);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressWarnings("unused")
		View layout = inflater.inflate(R.layout.custom_title_view, null);

		// Requires at least one account: with an empty list, get(0) throws
		// IndexOutOfBoundsException.
		editTextProfile.setText(_lAccount.get(0));
		
		// Tapping the text field forwards to the wrapper, so both open the same picker.
		editTextProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wrapperChoiceProfile.performClick();
			}
			
		});
		
		wrapperChoiceProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(v
		                .getContext())
		                .setTitle(getResources().getString(R.string.spinner_profile))
		                .setTitleColor(Color.rgb(255, 156, 0))
		                .setDividerColor(Color.rgb(255, 156, 0))
		                .setMessage(null);
				
				// d is created before the items are set, and the item listener below closes d by
				// reference.
				final Dialog d = qustomDialogBuilder.create();
				
				// The DialogInterface listener is empty; the AdapterView listener handles a pick
				// by showing the name, closing d and storing the position.
				qustomDialogBuilder.setItems(DataFormater.getTabFromList(_lAccount), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
			    }, ChoiceProfileActivity.this, new AdapterView.OnItemClickListener() {
				
										@Override
										public void onItemClick(AdapterView<?> parent, View itemView,
																int position, long id) {
											editTextProfile.setText(_lAccount.get(position));
											d.dismiss();
											posItemSelected = position;									
										}
					
					 
			            });
				d.show();
			}
		});
		
		bConnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Relies on the static connectivity flag kept by NetworkChangeReceiver.
				if(NetworkChangeReceiver.isConnected){
					 
					  //connexion sur le compte
				      // si c'est ok redirige vers la menu puis rafraichi les donnees l'objet contact etant deja downloade
					   
					   SharedPreferences.Editor editor = ChoiceProfileActivity._preferences.edit();
					   // Choices are saved before the service starts; picking the second account
					   // stores Profile 1 and IdAccount from _listIDAccount.get(1). apply() writes
					   // in the background.
					   editor.putString("ConnectState", "Connected");
					   editor.putInt("Profile", posItemSelected);
					   editor.putString("IdAccount", _listIDAccount.get(posItemSelected));
					   editor.apply();
					   
					   // A new progress dialog is made on each tap and kept in the public field.
					   dialog = new ProgressDialog(ChoiceProfileActivity.this);   
					   dialog.setMessage(getResources().getString(R.string.connect_profile));
					   ProgressTaskFragment p = new ProgressTaskFragment(dialog);
				       p.execute();
					   

					   //demarrage du service de connection dans le background
					   Intent intentC = new Intent(ChoiceProfileActivity.this,ConnectionService.class);
			    	   // The service gets the number, the saved password (an empty string if none
			    	   // is stored), the chosen account id and mode "choice".
			    	   intentC.putExtra("numberId", Info.getNumber());
			    	   intentC.putExtra("pass", _preferences.getString("Pass", ""));
			    	   intentC.putExtra("idAccount", _listIDAccount.get(posItemSelected));
			           intentC.putExtra("mode","choice");
			    	   startService(intentC);
		       
					
				} else {
					TemplateDialog.showAlertConnectionLost(ChoiceProfileActivity.this);
				}
			}
		});
		
		// The mail button opens the contact screen without checking the network.
		bMail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
						
				Intent iContact = new Intent(ChoiceProfileActivity.this,ContactActivityHC.class);
				startActivity(iContact);
			}
		});
		
		
		
		// Each of the three social buttons opens its page in a browser only when connected, and
		// otherwise shows the connection-lost alert.
		bFb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
               
				
				if(NetworkChangeReceiver.isConnected){
			    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://fr-fr.facebook.com/pages/Example-Sender/100000000000000?fref=nf"));
			    	startActivity(intent);
				} else {
					TemplateDialog.showAlertConnectionLost(ChoiceProfileActivity.this);
				}
				
			}
		});
		
		bGp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                
				if(NetworkChangeReceiver.isConnected){
			    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://plus.google.com/+Examplesender/"));
			    	startActivity(intent);
				} else {
					TemplateDialog.showAlertConnectionLost(ChoiceProfileActivity.this);
				}
			}
		});
		
		bTwt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(NetworkChangeReceiver.isConnected){
			    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/examplesender"));
			    	startActivity(intent);
				} else {
                    TemplateDialog.showAlertConnectionLost(ChoiceProfileActivity.this);
				}
			}
		});
	        
		Typeface font = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeue.ttf");
		TextView textViewFootCprt = (TextView)findViewById(R.id.textViewfootcopyright) ;
		// The footer's year range ends at the device's current year.
		textViewFootCprt.setText("Corpyright  "+'\u00A9'+" 2009-"+Calendar.getInstance().get(Calendar.YEAR));
		textViewFootCprt.setTypeface(font);

	}
	
	
/**
 * Handles the service reply carried in the "response" extra. On status "success" it stores the
 * password and account id joined by a colon through Info.setPass; for example, password abc and id
 * 42 give abc:42. It then opens HomeActivity with the raw reply as the "contact" extra. Any other
 * status, a reply with no status field, non-JSON text or a null extra (parsing null throws
 * NullPointerException) shows the connection-failed alert.
 */
public void manageRedirection(Intent intent){
		
		String response = "";
		try {
		    response = intent.getStringExtra("response");
		    
		    JSONObject rep = new JSONObject(response);
		    
		    if(rep.getString("status").equals("success")){
		    	
		    	// posItemSelected still holds the index sent to the service unless the user picked
		    	// again meanwhile.
		    	Info.setPass(_preferences.getString("Pass", "")+":"+_listIDAccount.get(posItemSelected));

				Intent iAccueil = new Intent(ChoiceProfileActivity.this,HomeActivity.class);
				iAccueil.putExtra("contact",response);
				startActivityForResult(iAccueil,0); 
		    }
		    else{
		    	TemplateDialog.showAlertConnectionFailed(this);
		    	
		    }
		    
		}catch(NullPointerException e){
			e.printStackTrace();
			TemplateDialog.showAlertConnectionFailed(this);
			
		} catch (JSONException e) {
			e.printStackTrace();
			TemplateDialog.showAlertConnectionFailed(this);
		}
		
		
	}
}
