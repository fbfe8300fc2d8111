/*
 * Shows the last step of a message-sending wizard: a recap of the campaign, built from the
 * fragment arguments, with a button to go back and edit and a button to send. onCreateView reads
 * the arguments, writes each value after the label already in its EditText, and bolds that label.
 * The send button starts TaskStep3 for the message id. receive then reads the JSON reply: on
 * success it opens FragmentHistory, and otherwise it shows a failure dialog. The context, fragment
 * manager and recap fields are static, so receive works on any instance, including one whose view
 * was never created.
 */
package fragments;

import activities.HomeActivity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import broadcast.NetworkChangeReceiver;

import classutil.Info;
import classutil.TemplateDialog;

import com.multiwizz.envoyersmspro.R;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.TaskStep3;

public class FragmentStep3 extends Fragment 
{
	/**
	 * Static and set in onCreateView, so receive and sendMessageStep3 reach the context of the
	 * last created view, even on another instance.
	 */
	private static Context _activityContext;
	private static FragmentManager _fManager;
	private String _campaign_id, _campaign_name, _responseId, _messageId, _sendDate, _sendTime, _stopSms;
	private String _senderName, _contentText;
	private String _nb_recipients;
	private int _nbSms;
	private static EditText campN, nbRec, sendName, nbToSend, message, sendDate;
	private Button b;
	private TextView textSmsCost;
	
	/**
	 * The context is not used, and no arguments are set here. The caller must call setArguments
	 * before the view is created, because onCreateView reads getArguments without a null check.
	 */
	public static Fragment newInstance(Context context) 
	{
		FragmentStep3 f = new FragmentStep3();
	    return f;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Keeps the in-steps flag raised while the fragment is paused, as onCreateView also does.
		Info.setIsInSteps(true);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
	{	
		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_message_file_step_3, null);
		Info.setStepNumber(3);
		Info.setIsInSteps(true);
		final Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");
		HomeActivity._navList.setItemChecked(3, true);
		b	= (Button) root.findViewById(R.id.buttonheaderstep3);
		textSmsCost = (TextView) root.findViewById(R.id.textNbSmsCost);
		_activityContext = getActivity();
		_fManager = getFragmentManager();
		b.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.stepbar1selected));
		b.setTextColor(getActivity().getResources().getColor(R.color.white));
		// Every key read below must be present. nb_sms must be an Integer, and nb_recipients a
		// numeric string, because both are multiplied further down.
		final Bundle args = getArguments();
		_campaign_id = (String) args.get("campaign_id");
		_campaign_name = (String) args.get("campaign_name");
		_senderName = (String) args.get("sender_name");
		_contentText = (String) args.get("content_text");
		_responseId = (String) args.get("response_id");	
		_sendDate = (String) args.get("send_date");
		_sendTime = (String) args.get("send_time");
		_stopSms = (String) args.get("stop_sms");
		_nbSms = (Integer) args.get("nb_sms");
		_nb_recipients = (String) args.get("nb_recipients");
		_messageId = (String) args.get("message_id");
		campN = (EditText) root.findViewById(R.id.editTextRecapNomFic);
		nbRec = (EditText) root.findViewById(R.id.editTextRecapNombreDest);
		sendName = (EditText) root.findViewById(R.id.editTextRecapSenderName);
		nbToSend = (EditText) root.findViewById(R.id.editTextRecapNombreSms);
		message = (EditText) root.findViewById(R.id.editTextRecapTextMessage);
		sendDate = (EditText) root.findViewById(R.id.editTextRecapDatEnvoi);
		// Each recap line is the label the EditText already holds from the layout, followed by the
		// value.
		final SpannableString boldLabelCampaignName = new SpannableString(campN.getText().toString()+_campaign_name);
		final SpannableString boldLabelRecipCount = new SpannableString(nbRec.getText().toString()+_nb_recipients);
		final SpannableString boldLabelSenderName = new SpannableString(sendName.getText().toString()+_senderName);
		// The total is SMS per message times recipients. For example, 2 × 150 recipients shows
		// 300. A non-numeric nb_recipients throws NumberFormatException.
		final SpannableString boldLabelSmsCost = new SpannableString(nbToSend.getText().toString()+Integer.valueOf(_nbSms)*Integer.valueOf(_nb_recipients));
		SpannableString boldLabelMessageValue = new SpannableString(message.getText().toString()+_contentText);
		// The key must be present, or equals throws a NullPointerException. Only the value "1"
		// appends the stop line to the message text.
		if(args.get("status_stop_sms").equals("1"))
		{
			boldLabelMessageValue = new SpannableString(boldLabelMessageValue.toString()+"\nSTOP SMS au 36111");
		}
		final SpannableString boldLabelSendingDate = new SpannableString(sendDate.getText().toString()+formate(_sendDate, _sendTime));
		// Each span bolds a fixed number of leading characters, meant to cover the label. The end
		// index must not exceed the length of the combined string, or setSpan throws.
		boldLabelCampaignName.setSpan(new StyleSpan(Typeface.BOLD), 0, 16, 0);
		boldLabelRecipCount.setSpan(new StyleSpan(Typeface.BOLD), 0, 25, 0);
		boldLabelSenderName.setSpan(new StyleSpan(Typeface.BOLD), 0, 16, 0);
		boldLabelSmsCost.setSpan(new StyleSpan(Typeface.BOLD), 0, 25, 0);
		boldLabelMessageValue.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, 0);
		boldLabelSendingDate.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, 0);
		campN.setText(boldLabelCampaignName);
		nbRec.setText(boldLabelRecipCount);
		sendName.setText(boldLabelSenderName);
		nbToSend.setText(boldLabelSmsCost);
		message.setText(boldLabelMessageValue);
		sendDate.setText(boldLabelSendingDate);
		// Repeats the same product (SMS per message times recipients) between two resource
		// strings, below the recap fields.
		textSmsCost.setText(getActivity().getResources().getString(R.string.const_recap1)
							+" "+
							Integer.valueOf(_nbSms)*Integer.valueOf(_nb_recipients)+" "+
							getActivity().getResources().getString(R.string.const_recap2)
							);
		final Button bModifMsg = (Button) root.findViewById(R.id.buttonModifMessage);
		bModifMsg.setTypeface(font1);
		bModifMsg.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(NetworkChangeReceiver.isConnected)
				{
					// Sets the mode flag for FragmentStep1 before it is created, and passes the
					// same arguments back so the edit screen starts from the current values.
					HomeActivity._stateAppelFragmentStep1 = 2;
					FragmentStep1 fm = new FragmentStep1();
					fm.setArguments(args);
					FragmentTransaction fT = getFragmentManager().beginTransaction();
					// Adding to the back stack lets the back key return to this recap.
					fT.addToBackStack("FragmentStep1");
					fT.replace(R.id.accueil, fm);
					fT.commit();
				}
				else
				{
					TemplateDialog.showAlertConnectionLost(getActivity());
				}
			}
		});
		final Button bSendMessageFinal = (Button) root.findViewById(R.id.buttonSendMessageFfinal);
		bSendMessageFinal.setTypeface(font1);
		bSendMessageFinal.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				sendMessageStep3();
			}
		});
	    return root;
	}

	// Dates come as yyyyMMdd and times as HHmm
	private String formate(String sendDate2, String sendTime2)
	{
		// Takes the last two characters of the date as the day, the middle two as the month and
		// the first four as the year, which gives dd/MM/yyyy. The time HHmm becomes HH:mm. If
		// either value is null, the text is replaced with the send-now string instead.
		String formated = getActivity().getResources().getString(R.string.const_recap_date);
		if(sendDate2 != null && sendTime2 !=null)
			formated += " "+sendDate2.substring(sendDate2.length()-2, sendDate2.length())+"/"+sendDate2.substring(sendDate2.length()-4, sendDate2.length()-2)+"/"+sendDate2.substring(0, 4)+" " +
									getActivity().getResources().getString(R.string.const_recap_time) +
									" "+sendTime2.substring(0, 2)+":"+sendTime2.substring(2, 4);
		else
			formated = getActivity().getResources().getString(R.string.const_send_now);
		return formated;
	}
	
	public void sendMessageStep3()
	{
		// Checks the shared connectivity flag before starting the network task, and shows the
		// connection-lost dialog otherwise.
		if(NetworkChangeReceiver.isConnected)
		{
			final TaskStep3 tS = new TaskStep3(_messageId, _activityContext);
			tS.execute();
		}
		else
		{
			TemplateDialog.showAlertConnectionLost(_activityContext);
		}
	}
	
	public void receive(String dataJSON)
	{
		try
		{
			JSONObject json = new JSONObject(dataJSON);
			String statutValue = json.getString("status");
			// Only a status of exactly "success" counts. Any other value, and a missing key
			// (JSONException), both show the failure dialog.
			if(statutValue.equals("success"))
			{
				// Hides the HomeActivity view held in _l and shows the back button, then replaces
				// the content area with the history list.
				HomeActivity._l.setVisibility(View.GONE);
				HomeActivity._backButton.setVisibility(View.VISIBLE);
				FragmentHistory fm = new FragmentHistory();
				FragmentTransaction fT = _fManager.beginTransaction();
				fT.addToBackStack("FragmentHistory");
				fT.replace(R.id.accueil, fm);
				fT.commit();
			}
			else
			{
				TemplateDialog.showAlertFailMessage(_activityContext);
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			// no reply, or not the expected one: the message was not sent
			TemplateDialog.showAlertFailMessage(_activityContext);
		}
		catch(NullPointerException e)
		{
			// A null from the static state, for example before any view was created, is only
			// logged and shows no dialog.
			e.printStackTrace();
		}
	}
}
