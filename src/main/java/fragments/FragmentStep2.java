/*
 * Runs step 2 of the file-message flow: onCreateView copies the campaign values from the fragment
 * arguments into static fields, shows the SMS count, pre-fills the test number from the saved
 * login and wires two buttons. The test button hides the keyboard and calls sendMessageTest, which
 * checks the connection, normalises the number through Valids and starts TaskStep2 with the stored
 * values; receive then turns the JSON reply into a success, stop-SMS or failure dialog. The
 * next-step button passes the same argument bundle on to FragmentStep3. All state is static and
 * set in onCreateView, so sendMessageTest and receive depend on it having run first.
 */
package fragments;

import activities.HomeActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import broadcast.NetworkChangeReceiver;

import classutil.Info;
import classutil.TemplateDialog;

import com.multiwizz.envoyersmspro.R;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.TaskStep2;

public class FragmentStep2 extends Fragment {
	// fragment
	public static Fragment newInstance(Context context) {
	     FragmentStep2 f = new FragmentStep2();
		 return f;
	}
	/**
	 * Campaign values copied from the arguments in onCreateView; being static, they hold the data
	 * of the last step 2 view shown.
	 */
	private static String _stopSms;
	private static String _sendDate;
	private static String _sendTime;
	private static String _contentText;
	private static String _responseId;
	private static String _senderName; 
	private static String _message_id;
	private static String _phoneNumber;
	private static String _campaign_id;
	private static int _nbSms;
	private static EditText textNum;
	private static String  _campaign_name;
	private static String _nb_recipients;
	private static Button bGoStep3;
	private static Button bSendSmsTest;
	private static Button b;
	private static EditText recapSmsCost;	
	/**
	 * Activity from the last onCreateView; receive shows its dialogs on this context rather than
	 * on getActivity().
	 */
	private static Context _activityContext;
	private static FragmentManager _fManager;
	/**
	 * Pausing keeps the in-steps flag set, unlike FragmentMessageFile's onPause.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Info.setIsInSteps(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
			ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_message_file_step_2, null);					
			Info.setStepNumber(2);
			final  SharedPreferences preferences = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);		
			HomeActivity._navList.setItemChecked(3, true);			
		    Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");			
		    Info.setIsInSteps(true);
		    _activityContext = getActivity();		    
		    _fManager   = getFragmentManager();
		    b = (Button) root.findViewById(R.id.buttonheaderstep2);
		    // Gives this step's header button the selected background and white text.
		    b.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.stepbar1selected));
		    b.setTextColor(getActivity().getResources().getColor(R.color.white));
		    textNum = (EditText) root.findViewById(R.id.editTextNumeroTest);				
			bSendSmsTest = (Button) root.findViewById(R.id.buttonSendMessageTest);
			bGoStep3 = (Button) root.findViewById(R.id.buttonStep3);
			recapSmsCost = (EditText) root.findViewById(R.id.textNbSmsCost);							
			// The arguments must be present and must hold nb_sms as an Integer: unboxing a missing
			// value throws, and an entry of another type fails the cast.
			final Bundle args = getArguments();
			_campaign_id = (String) args.get("campaign_id");
			_campaign_name = (String) args.get("campaign_name");
			_senderName = (String) args.get("sender_name");
			_contentText = (String) args.get("content_text");
			_responseId = (String) args.get("response_id");
			_sendDate = (String) args.get("send_date");
			_sendTime =(String) args.get("send_time"); 
			_stopSms =(String) args.get("stop_sms");
			_nbSms = (Integer) args.get("nb_sms");
			_nb_recipients = (String) args.get("nb_recipients");
			_message_id = (String) args.get("message_id");															
			// With nb_sms 3, the field reads part1, a space, 3, a space, then part2.
			recapSmsCost.setText(getActivity().getResources().getString(R.string.const_recap_sms_step_2_part1) + " " + _nbSms + " " +  getActivity().getResources().getString(R.string.const_recap_sms_step_2_part2));    		    		    
			String numTest = preferences.getString("Number","");		
			// The saved login number is offered as the test number only when it does not begin
			// with "+334", "334" or "04"; otherwise the field is left unset here.
			if(!numTest.startsWith("+334") && !numTest.startsWith("334") && !numTest.startsWith("04")) 
				textNum.setText(numTest);    
			bSendSmsTest.setTypeface(font1);
			bSendSmsTest.setOnClickListener(new View.OnClickListener () {
				public void onClick(View v) {					
					InputMethodManager inputManager;
					// Hides the soft keyboard when some view holds focus; with no focused view
					// there is no window token, and the step is skipped.
					View view = FragmentStep2.this.getActivity().getCurrentFocus();					   
					if (view != null) {  
						inputManager = (InputMethodManager)FragmentStep2.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
						inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}								
					sendMessageTest();					
				}
			});
			bGoStep3.setTypeface(font1);
			bGoStep3.setOnClickListener(new View.OnClickListener () {
				public void onClick(View v) {
						InputMethodManager inputManager;
										 
					    View view = FragmentStep2.this.getActivity().getCurrentFocus();
					    if (view != null) {  
					        inputManager = (InputMethodManager)FragmentStep2.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
					        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
					    } 						
				 	    // On a connection, FragmentStep3 gets the very bundle this step received,
				 	    // set before commit, and this step stays on the back stack under
				 	    // "FragmentStep2".
				 	    if (NetworkChangeReceiver.isConnected) {					 	    	
				 	    	FragmentStep3 fm = new FragmentStep3();
				 	    	final FragmentTransaction fT = getFragmentManager().beginTransaction();
				 	    	fT.replace(R.id.accueil, fm);
				 	    	fT.addToBackStack("FragmentStep2");
				 	    	fm.setArguments(args);
							fT.commit();
					    } else {						    	
					    	TemplateDialog.showAlertConnectionLost(FragmentStep2.this.getActivity());
					    }								    		    	
				}
			});
			return root;
	}
	
	/**
	 * Strips non-digits and requires at least 6 digits. On success it stores the number in
	 * _phoneNumber with a leading 0 turned into 33. For example, "06 12 34 56 78" becomes
	 * 0612345678, which is stored as 33612345678, and "0033612345678" (13 digits) loses its "00"
	 * and is stored as 33612345678; any other "00" number also loses its "00".
	 */
	private boolean Valids(String strNum) {		
		boolean isValid = false;	
		String phoneStr = strNum.replaceAll("\\D+","");      	        
		if (phoneStr.length() >=6) {
			if (phoneStr.startsWith("0")) {						
				if (phoneStr.startsWith("00")) {
					if (phoneStr.startsWith("0033")) {
						// Only a 13-digit number after 00336 or 00337 is shortened here; for
						// example, 0033612345678 becomes 33612345678.
						if ((phoneStr.startsWith("00336") || phoneStr.startsWith("00337")) && phoneStr.length() == 13) {
							phoneStr = phoneStr.substring(2, phoneStr.length());
						} 
					} else if ((phoneStr.length()) < 6) { 
							return false;
					}
				} else if ((phoneStr.startsWith("06") || phoneStr.startsWith("07")) && phoneStr.length() == 10) {
					
				} else {
					return false;
				}
			} else if ((phoneStr.startsWith("336") || phoneStr.startsWith("337")) && phoneStr.length() != 11) {
				return false;
			} 
			// A number not starting with 0 is kept as it is; for example, 123456 stays 123456.
			_phoneNumber = phoneStr.startsWith("00") ? phoneStr.substring(2) : phoneStr.startsWith("0") ?"33" + phoneStr.substring(1, phoneStr.length()) : phoneStr;
			isValid = true;
		} 	
		return isValid;
	}	
	/**
	 * envoi sms
	 * 
	 */
	public void sendMessageTest() {
		// The connection is checked before validation; an invalid number shows the no-phone
		// dialog, and a valid one starts TaskStep2 with the normalised _phoneNumber and the
		// campaign values from onCreateView.
		if (NetworkChangeReceiver.isConnected) {
			if (FragmentStep2.this.Valids(textNum.getText().toString())) {
				TaskStep2 task = new TaskStep2(_senderName,_contentText,_phoneNumber,_responseId,_sendDate,_sendTime,_stopSms,_message_id,"5",_activityContext);
				task.execute();
                } else {
                	TemplateDialog.showAlertNoPhone(FragmentStep2.this.getActivity());
                }
                } else {                    
                	TemplateDialog.showAlertConnectionLost(FragmentStep2.this.getActivity());
        }
	}	
	/**
	 * JSON result
	 * @param dataJSON
	 */
	public void receive(String dataJSON) {
		System.out.println("data JSON : " + dataJSON);
		try {
            JSONObject obj = new JSONObject(dataJSON);
    
            // réussi à envoyer le sms
            if (obj.getString("status").equals("success")) {
                 TemplateDialog.showAlertSuccesSmsTest(FragmentStep2.this._activityContext);
                 
            }  else if(obj.optJSONObject("error") != null && obj.getJSONObject("error").getString("error_id").equals("13")) { //SMS_STOP
               TemplateDialog.showAlertFailStopSmsTest(FragmentStep2.this._activityContext);
             } else {
                 TemplateDialog.showAlertFailSmsTest(FragmentStep2.this._activityContext);
             }
		} catch (JSONException e) {
			e.printStackTrace();
			// no reply, or not the expected one: the test SMS was not sent
			TemplateDialog.showAlertFailSmsTest(FragmentStep2.this._activityContext);
		} catch (NullPointerException e) {
			e.printStackTrace();	        	    	
		}
	}	
}
