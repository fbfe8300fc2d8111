/*
 * Shows a contact form next to fixed contact details and sends the form through TaskContact. The
 * user picks a message category from a dialog listing three string resources, and its index
 * becomes _typeId, sent along with the email and message text. Views, the category and the
 * activity itself are held in static fields set in onCreate, so receive can show its result alerts
 * through _activityContext. receive parses a JSON reply and shows the success alert only when its
 * status is "success".
 */
package activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import broadcast.NetworkChangeReceiver;

import classutil.DataFormater;
import classutil.TemplateDialog;

import com.multiwizz.envoyersmspro.R;

import customcomponents.QustomDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.TaskContact;

public class ContactActivityHC extends Activity {

	
	/**
	 * All of these are static and overwritten by each onCreate, so they refer to the most recently
	 * created instance of this screen.
	 */
	private static String _contentMessage;
	private static String _email;
	private static String _typeId;
	private static EditText editTextLCContact ;
	private static EditText editTextLContact ;
	private static EditText textMessageContact;
	private static EditText textEmailContact;
	private static LinearLayout wrapperContact;
	
	 private static TextView textContactAdrLibel;
	 private static TextView textContactGnbLibel;
	 private static TextView textContactMaiLibel;
	 private static TextView textContactWebLibel;
	 
	 private static TextView textContactAdrValue;
	 private static TextView textContactAdrValue2;
	 private static TextView textContactGnbValue;
	 private static TextView textContactMaiValue;
	 private static TextView textContactWebValue;
	 private static Button btnSendMessage;
	 
	 /**
	  * Kept so that receive can show alerts using the latest instance of this screen.
	  */
	 private static Context _activityContext;
	 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_contact_hc);
		
		_activityContext = this;
		
		btnSendMessage = (Button) findViewById(R.id.buttonMsgContactHC);
		
		textMessageContact = (EditText) findViewById(R.id.editTextMessageContactHC);
	    textEmailContact = (EditText) findViewById(R.id.editTextEmailContactHC);
	    
	    wrapperContact = (LinearLayout) findViewById(R.id.wrapperContactHC);
	    editTextLContact = (EditText) findViewById(R.id.editTextLContactHC);
	    editTextLCContact = (EditText) findViewById(R.id.editTextLContentContactHC);
	    
	    textContactAdrLibel = (TextView)findViewById(R.id.TextViewInfosContactHCAdresseLibel);
	    textContactGnbLibel = (TextView)findViewById(R.id.TextViewInfosContactHCNumVertLibel) ;
	    textContactMaiLibel = (TextView)findViewById(R.id.TextViewInfosContactHCEmailLibel) ;
	    textContactWebLibel = (TextView)findViewById(R.id.TextViewInfosContactHCWebLibel) ;
	    
	    textContactAdrValue = (TextView)findViewById(R.id.TextViewInfosContactHCAdresseValue) ;
	    textContactAdrValue2 = (TextView)findViewById(R.id.TextViewInfosContactHCAdresseValue2) ;
	    textContactGnbValue = (TextView)findViewById(R.id.TextViewInfosContactHCNumVertValue) ;
	    textContactMaiValue = (TextView)findViewById(R.id.TextViewInfosContactHCEmailValue) ;
	    textContactWebValue = (TextView)findViewById(R.id.TextViewInfosContactHCWebValue) ;
	    
	    // The default category "0" matches the first entry shown in the category field below.
	    _typeId = "0";
	    
		// If the layout lacks the menu button, findViewById returns null and the resulting
		// NullPointerException is caught.
		try{
			ImageButton button = (ImageButton) findViewById(R.id.blaunchMenu);
	        button.setVisibility(View.GONE);
		}catch(NullPointerException e){
			e.printStackTrace();
		}
        
        ImageButton btnBack = (ImageButton) findViewById(R.id.bBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
        
		// Must run after the views are looked up above, since it sets sizes on those static
		// fields.
		adaptFontSize();	
		
		// Makes links in the website text tappable.
		textContactWebValue.setMovementMethod(LinkMovementMethod.getInstance());
        
        // The order of this list defines the category ids sent: support 0, information 1, abuse 2.
        final List<String> infos = new ArrayList<String>();
        infos.add(getResources().getString(R.string.const_support)); 
        infos.add(getResources().getString(R.string.const_information));
        infos.add(getResources().getString(R.string.const_abuse)); 
		
        editTextLCContact.setText(infos.get(0));
        
        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Hides the keyboard before sending; getCurrentFocus returns null when no view has
                // focus.
                View view = ContactActivityHC.this.getCurrentFocus();
                if (view != null) {  
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                sendMessageContact();
            }
        }); 
        
        wrapperContact.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(v.getContext())
                .setTitle(getResources().getString(R.string.spinner_contact))
                .setTitleColor(Color.rgb(255, 156, 0)).setDividerColor(Color.rgb(255, 156, 0)).setMessage(null);
               
               final Dialog d = qustomDialogBuilder.create();
               
               // Only the AdapterView listener acts: picking the third entry shows its label and
               // sets _typeId to "2".
               qustomDialogBuilder.setItems(DataFormater.getTabFromList(infos), new DialogInterface.OnClickListener() {
                   
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                   }
               }, ContactActivityHC.this, new AdapterView.OnItemClickListener() {
                   
                   @Override
                   public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                  	 editTextLCContact.setText(infos.get(position));
                  	 _typeId =  String.valueOf(position);
                       d.dismiss();
                   }
               });
               d.show();
            }
         }); 
        
        editTextLCContact.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
               wrapperContact.performClick();
           }
        }); 
        
        
        // Both category fields forward taps to the wrapper, so they open the same dialog.
        editTextLContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               wrapperContact.performClick();
            }
         });
        
        
	}
	
	/**
	 * Uses 15 on displays at least 540 pixels wide and 12 otherwise; for example, a width of 480
	 * gives 12 and 720 gives 15. setTextSize(float) takes scaled pixels.
	 */
	private void adaptFontSize(){
		
		int POLICE_SIZE = 12;
		
  	   if(this.getWindowManager().getDefaultDisplay().getWidth() >= 540){
  		   
  		  POLICE_SIZE = 15; 
  	   }
  	   
  	 textContactAdrLibel.setTextSize(POLICE_SIZE);
  	 textContactGnbLibel.setTextSize(POLICE_SIZE);
  	 textContactMaiLibel.setTextSize(POLICE_SIZE);
  	 textContactWebLibel.setTextSize(POLICE_SIZE);
  	 
  	 textContactAdrValue.setTextSize(POLICE_SIZE);
  	 textContactAdrValue2.setTextSize(POLICE_SIZE);
	 textContactGnbValue.setTextSize(POLICE_SIZE);
	 textContactMaiValue.setTextSize(POLICE_SIZE);
	 textContactWebValue.setTextSize(POLICE_SIZE);
	
	}
	
	/**
	 * Checks the connectivity flag first, then requires both the email and the message to be
	 * non-empty (whitespace counts as content). Only then does it start TaskContact with the
	 * category, email, message, the constant 1 and this activity.
	 */
	public void sendMessageContact(){
        
		if(NetworkChangeReceiver.isConnected){
	        
			_contentMessage = textMessageContact.getText().toString();
			_email = textEmailContact.getText().toString();
			
			
			// Debug output goes to standard out.
			System.out.println("TYPE ID : " + _typeId);
			System.out.println("EMAIL : " + _email);
			System.out.println("CONTENT MESSAGE : " + _contentMessage);
	        
			// check editText Email/ContentMessage
	        if((_contentMessage.length() == 0) || (_email.length() == 0)){

	        	TemplateDialog.showAlertEmptyFields(this);
	        	
			} else {
				
				TaskContact contact= new TaskContact(_typeId,_email,_contentMessage,1,this);
				contact.execute();
				
			}
	        
		} else {
			TemplateDialog.showAlertConnectionLost(ContactActivityHC.this);
		}
	}  
	
    /**
     * Expects a JSON reply with a "status" field. "success" shows the success alert and any other
     * status shows the failure alert, while a null reply raises NullPointerException, which is
     * only logged, so no alert appears.
     */
    public void receive(String dataJSON){
         
    	
    	System.out.println("receive activity");
        
        try {
            
            JSONObject contentJSON = new JSONObject(dataJSON);
            
            if(contentJSON.getString("status").equals("success")) {
            	
            	TemplateDialog.showAlertSuccesMail(_activityContext);
            } else {
            	
            	TemplateDialog.showAlertFailMail(_activityContext);
            }
            
        } catch (JSONException e) {
            
            e.printStackTrace();
            // no reply, or not the expected one: the message was not sent
            TemplateDialog.showAlertFailMail(_activityContext);
        } catch (NullPointerException e) {

        	e.printStackTrace();
        }    
    }
    
    /**
     * Delegates to onBackPressed, whose default behaviour finishes this activity.
     */
    public  void goBack(){ 
    	
    	System.out.println("back");
    	onBackPressed();
    }
}
