/*
 * Builds the contact screen: it inflates the layout, keeps its views in static fields, pre-fills
 * the sender address from the "LOGIN" preferences and lets the user pick a message category from a
 * list dialog. The send button hides the keyboard and calls sendMessageContact, which checks
 * connectivity and empty fields before starting a TaskContact with the category index, email and
 * text. The reply comes back as JSON through receive, which shows a success or failure alert with
 * the stored activity context. The static fields and _typeId are shared by onCreateView, the
 * listeners and these two methods, so onCreateView must run first.
 */
package fragments;

import activities.HomeActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import broadcast.NetworkChangeReceiver;

import classutil.DataFormater;
import classutil.Info;
import classutil.TemplateDialog;

import com.multiwizz.envoyersmspro.R;

import customcomponents.QustomDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.TaskContact;

public class FragmentContact extends Fragment{

	/**
	 * Static, so the context set in onCreateView is still reachable from receive, which needs it
	 * for its alerts.
	 */
	private static Context _activityContext;
	private static Button btnSendMessage;
	private static EditText textMessageContact, textEmailContact;
	private static TextView textContactAdrLibel,textContactGnbLibel,textContactMaiLibel,textContactWebLibel;
	private static TextView textContactAdrValue,textContactAdrValue2,textContactGnbValue,textContactMaiValue,textContactWebValue;
	private static LinearLayout wrapperContact;
	private static EditText editTextLContact,editTextLCContact;
	/**
	 * _typeId holds the chosen category index as a string.
	 */
	private static String _email, _contentMessage,_typeId;

	public static Fragment newInstance(Context context) {
		FragmentContact f = new FragmentContact();

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		System.out.println("Contact");
		Info.setIsInSteps(false);
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.fragment_contact, null);
		HomeActivity._l.setVisibility(View.VISIBLE);
		// Position 6 stands for this screen here and again in oldPos and currentPos below.
		HomeActivity._navList.setItemChecked(6, true);
		_activityContext = getActivity(); 

		btnSendMessage = (Button) root.findViewById(R.id.buttonMsgContact);
		textMessageContact = (EditText) root.findViewById(R.id.editTextMessageContact);
		textEmailContact = (EditText) root.findViewById(R.id.editTextEmailContact);
		wrapperContact = (LinearLayout) root.findViewById(R.id.wrapperContact);
		editTextLContact = (EditText) root.findViewById(R.id.editTextLContact);
		editTextLCContact = (EditText) root.findViewById(R.id.editTextLContentContact);
		
		
                textContactAdrLibel = (TextView) root.findViewById(R.id.TextViewInfosContactAdresseLibel);
                textContactGnbLibel = (TextView) root.findViewById(R.id.TextViewInfosContactNumVertLibel);
                textContactMaiLibel = (TextView) root.findViewById(R.id.TextViewInfosContactEmailLibel);
                textContactWebLibel = (TextView) root.findViewById(R.id.TextViewInfosContactWebLibel);
                
                textContactAdrValue = (TextView) root.findViewById(R.id.TextViewInfosContactAdresseValue);
                textContactAdrValue2 = (TextView) root.findViewById(R.id.TextViewInfosContactAdresseValue2);
                textContactGnbValue = (TextView) root.findViewById(R.id.TextViewInfosContactNumVertValue);
                textContactMaiValue = (TextView) root.findViewById(R.id.TextViewInfosContactEmailValue);
                textContactWebValue = (TextView) root.findViewById(R.id.TextViewInfosContactWebValue);
		
		// Reset to index 0 each time the view is built, matching the text later set from
		// infos.get(0).
		_typeId = "0"; 

		// Must follow the findViewById calls, since adaptFontSize sets sizes on those text views.
		adaptFontSize();


		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);

		// With no stored "UserMail" the field is left blank.
		textEmailContact.setText(sharedPreferences.getString("UserMail", ""));
		textContactWebValue.setMovementMethod(LinkMovementMethod.getInstance());

		//Notify the view to display the actualy fragment Checked
		HomeActivity.oldPos = 6;
		HomeActivity.currentPos = 6;
		// The adapter is refreshed here only when the release string begins with 1, 2 or 3, e.g.
		// "2.3.6" triggers it while "4.4" does not.
		if (Build.VERSION.RELEASE.startsWith("1") || Build.VERSION.RELEASE.startsWith("2") || Build.VERSION.RELEASE.startsWith("3")) {
			HomeActivity.adapter.notifyDataSetChanged();
		}


		// The order of these entries defines the category index, because the picked position
		// becomes _typeId: support maps to "0", information to "1" and abuse to "2".
		final List<String> infos = new ArrayList<String>();



		infos.add(getActivity().getResources().getString(R.string.const_support));
		infos.add(getActivity().getResources().getString(R.string.const_information));
		infos.add(getActivity().getResources().getString(R.string.const_abuse));
		editTextLCContact.setText(infos.get(0));

		btnSendMessage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// With no focused view, the keyboard step is skipped and the message is still
				// sent.
				View view = getActivity().getCurrentFocus();
				if (view != null) {  
				    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				sendMessageContact();

				
			}
		}); 

		// Choosing an item copies its text into editTextLCContact, stores its position as _typeId
		// and closes the dialog.
		wrapperContact.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(final View view) {
				//Create the dialog
				final QustomDialogBuilder qustomDialogBuilder = (new QustomDialogBuilder(view.getContext())).setTitle(getActivity().getResources().getString(R.string.spinner_contact))
		        		.setTitleColor(Color.rgb(255, 156, 0))
		        		.setDividerColor(Color.rgb(255, 156, 0))
		        		.setMessage(null);
				// d is created before setItems is called, and the item listener below closes this
				// same d.
				final Dialog d = qustomDialogBuilder.create();

		        qustomDialogBuilder.setItems(DataFormater.getTabFromList(infos), 
		        		new DialogInterface.OnClickListener() {
							// Item taps are handled by the AdapterView listener below; this one
							// does nothing.
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
				        }, getActivity(),new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
													View itemView, int position, long id) {
								editTextLCContact.setText(infos.get(position));
								_typeId = String.valueOf(position);
								d.dismiss();
							}
						});
		        d.show();
			}
		});

		// Both fields forward their taps to wrapperContact so they open the same category dialog.
		editTextLCContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wrapperContact.performClick();
			}
		});

		editTextLContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wrapperContact.performClick();
			}
		});

		return root;
	}
	
	
	 /**
	  * Widths of at least 540 pixels get 15, others 12, e.g. a 480-wide display gets 12; the
	  * one-argument setTextSize takes scaled pixels.
	  */
	 private void adaptFontSize() {
		  int size;  
		  if (getActivity().getWindowManager().getDefaultDisplay().getWidth() >= 540) {
		   size = 15;
		  }
		  else {
		   size = 12;
		  }

		  textContactAdrLibel.setTextSize(size);
		  textContactGnbLibel.setTextSize(size);
		  textContactMaiLibel.setTextSize(size);
		  textContactWebLibel.setTextSize(size);
		  textContactAdrValue.setTextSize(size);
		  textContactAdrValue2.setTextSize(size);
		  textContactGnbValue.setTextSize(size);
		  textContactMaiValue.setTextSize(size);
		  textContactWebValue.setTextSize(size);
		}
	
	public void sendMessageContact() {
		
		// When not connected, only the connection-lost alert is shown and nothing is read or sent.
		if (NetworkChangeReceiver.isConnected) {
			_contentMessage = textMessageContact.getText().toString();
			_email = textEmailContact.getText().toString();
			


			// Either field empty shows an alert; whitespace-only text has a length above zero and
			// passes.
			if (_contentMessage.length() == 0 || _email.length() == 0) {
				TemplateDialog.showAlertEmptyFields(getActivity());
			}
			else {

				// The task gets the last picked category, or "0" if none was picked.
				new TaskContact(_typeId, _email, _contentMessage, 0,_activityContext).execute();
			}
		}
		else {
			TemplateDialog.showAlertConnectionLost(getActivity());
		}
	}

	/**
	 * Only the exact status "success" gives the success alert, so {"status":"error"} gives the
	 * failure alert, while a missing "status" key throws JSONException and lands in the catch
	 * below.
	 */
	public void receive(String dataJSON) {
		try {
			JSONObject obj = new JSONObject(dataJSON);
			// On vérifie le retour du JSON
			String  Status = obj.getString("status");
			if (Status.equals("success")) {
				TemplateDialog.showAlertSuccesMail(_activityContext);
			}
			else {
				TemplateDialog.showAlertFailMail(_activityContext);
			}
		}
        
        catch (JSONException e) {
           
            e.printStackTrace();
            // no reply, or not the expected one: the message was not sent
            TemplateDialog.showAlertFailMail(_activityContext);
        }
        catch (NullPointerException e) {
            // Unlike the JSON case, this only prints the stack trace and shows no alert.
            e.printStackTrace();
        }
	}
}
