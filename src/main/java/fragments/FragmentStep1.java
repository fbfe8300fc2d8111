/*
 * Runs the first screen of preparing an SMS sending: the user picks a campaign, a sender, a
 * template and a send mode, types the text and sets the stop SMS and responses options.
 * onCreateView resets the shared static state, starts a TaskPrepare, wires the pick dialogs and
 * attaches a text watcher that weighs the text into one to three SMS, cutting it at 459 weighted
 * characters. populate fills the pick lists and default fields from server data and, depending on
 * HomeActivity._stateAppelFragmentStep1, from the arguments of a campaign or an earlier message.
 * sendMessageStep1 hands the collected values to a TaskStep1, and receive reads the server's JSON
 * reply, passing everything to FragmentStep2 on success or showing an alert. Nearly all state is
 * static, so it is shared between instances, and populate and receive act on the views of the
 * latest onCreateView.
 */
package fragments;

import activities.HomeActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;

import broadcast.NetworkChangeReceiver;

import classutil.DataFormater;
import classutil.Info;
import classutil.TemplateDialog;

import com.multiwizz.envoyersmspro.R;

import customcomponents.DatePicker;
import customcomponents.QustomDialogBuilder;
import customcomponents.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.TaskPrepare;
import tasks.TaskStep1;

/** First step of sending a message: choice of the file, the sender, the template, the sending date and the message text. */

public class FragmentStep1 extends Fragment
{
	/**
	 * Views from the layout, held in static fields so that populate and receive reach the ones set
	 * by the latest onCreateView; editCountChar shows the remaining characters and the SMS count.
	 */
	private static EditText editTextCam, editTextEme, editTextMod, editTextModEnvoi, editCountChar, libelleDateEnvoi, textStopSms;
	private SharedPreferences preferences;

	/**
	 * Values of the message being prepared: the campaign, sender, text, response and stop flags,
	 * send date and time, and recipient count are sent by sendMessageStep1 and copied into the
	 * Bundle that receive gives FragmentStep2; _memoSender keeps the sender while the responses
	 * option hides it.
	 */
	private static String	 _contentMessage, _senderName, _dtEnvoi, _sendDate, _sendTime, _responseId, _stopSms, _campaign_id_to_Bundle,
							_campaign_name_to_Bundle, _nb_recipients, _memoSender, _campaign_id, _campaign_name;

	/**
	 * Date as year, two-digit month and two-digit day, and time as two-digit hour and minute,
	 * built by the date picker; both are reset to empty in onCreateView and before each pick.
	 */
	private static String 	date, time;

	/**
	 * Kept from onCreateView so receive can replace this step with FragmentStep2 and populate can
	 * read resources without a live activity reference.
	 */
	private static FragmentManager _fManager;
	private static Bundle args;
	private static Context _activityContext;

	private static EditText libelleEmetteur, libelleModeles, libelleFiles;

	/**
	 * _cptChar is the weighted length of the message: its characters, plus one per special
	 * character, plus the stop SMS size while that option is checked; numberSms, maxCharSms and
	 * remainingChars are derived from it on each count.
	 */
	private static int _cptChar, _cptCharTotal, maxCharSms, numberSms, remainingChars, numberSpec, cptSpec = 0;

	private static boolean _isCheckStopSms, _isCheckedGetResponses;

	/**
	 * Lists shown in the pick dialogs; templatesNames and templatesValues are kept index-aligned,
	 * so a picked name gives its text at the same position.
	 */
	private static List<String> templatesNames, templatesValues, campaignsNames, emetteurs;

	/** The EditText where the message is edited. */
	private static EditText textMessage;

	/**
	 * Sizes read from Info once when the class loads; _STOP_SMS_SIZE_ is the count added to the
	 * message weight while the stop SMS option is checked.
	 */
	private final static int 	_cptMaxCharSms 		= Info.getMaxCharSms(),
								_STOP_SMS_SIZE_ 	= Info.getStopSmsLength(),
								_cptMaxCharTotal 	= Info.getMaxCharMessage(),
								_cptMaxSms 			= Info.getMaxSms();

	/** The boolean which decides if the alert about long messages is thrown to the user. The alert only appears once. */
	private boolean alertLongSmsDidAppeared, stopSmsBefore, comeFromResponse;

	/**
	 * The account's stop SMS status, read in onCreateView; the listeners treat "1" as an option
	 * that must stay checked and "2" and "3" as freely toggled, and "2" starts unchecked while "1"
	 * and "3" start checked.
	 */
	private String id;

	/** The checkbox to check/uncheck the "Stop SMS" option. */
	private static CheckBox checkStopSms;

	/** The checkbox to check/uncheck the "Responses" option. */
	private static	CheckBox checkGetResponses;

	/**
	 * Kept so updateContent and truncContent can detach it while they rewrite the text, which
	 * stops their own setText from running the counter again.
	 */
	private TextWatcher tW;

	/**
	 * Set by controlWidth; true puts the remaining characters and the SMS count on one line
	 * separated by spaces, false puts them on two lines.
	 */
	private boolean hasWidthToCpt;

	/** The max characters per SMS. */
	private int maxCharFirstSms = 160, maxCharSecondSms = 146, maxCharThirdSms = 153;

	/** The number of special characters (counted twice) in the message. */
	private int nbSpec = 0;

	private static String copyTextMessage;
	private Button b;

	/**
	 * Campaign objects from populate, read by position; each is expected to hold campaign_name,
	 * campaign_id and campaign_recipient_number. It is null until populate runs.
	 */
	private static JSONArray campaigns;

	/** The root layouts that are full clickable (represents their children fields). */
	private LinearLayout wrapperMod, wrapperSenderF, wrapperDate, wrapperCampaign, wrapperStopSms;

	/** The boolean which decides if the "Stop SMS" alert is skipped on the next call of the "Stop SMS" wrapper.
	 * It is set back to true when the Fragment is paused. */
	private boolean firstCall = true;

	/** Returns a new instance of a FragmentStep1 object. */
	public static Fragment newInstance(Context context)
	{
		FragmentStep1 f = new FragmentStep1();

		return f;
	}

	/** Is called when the Fragment is paused ;
	 * the {@code Info.isInSteps} boolean is set to false and the "Stop SMS" alert is set to be skipped on its next call. */
	public void onPause()
	{
		super.onPause();
		Info.setIsInSteps(false);
		firstCall = true;
	}

	/** Returns the view representing the Fragment.
	 * Initializes the fields references.
	 * Initializes the template and campaign names and calls to a {@link TaskPrepare} task to fill the lists with the data the server answers. */
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		// Inflated with no parent, so the root's layout parameters come only from the layout file.
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_message_file_step_1, null);
		// Marks the fourth entry of the navigation list as checked; the same position is recorded
		// below as both current and previous.
		HomeActivity._navList.setItemChecked(3, true);
		// The LOGIN preferences hold the account's Number and Pass, which together form the
		// per-account key for the long SMS alert choice.
		preferences = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		_activityContext = getActivity();
		_fManager = getFragmentManager();

		Info.setIsInSteps(false);
		
		// Collects the arguments given to this Fragment
		args = getArguments();

		// Must run before any count is shown, since every count text reads hasWidthToCpt.
		controlWidth();

		// Clears any date chosen on an earlier visit, so the default mode is send now, with a null
		// date and time.
		time = "";
		date = "";
		_sendDate = null;
		_sendTime = null;
		b = (Button) root.findViewById(R.id.buttonheaderstep1);
		b.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.stepbar1selected));
		b.setTextColor(getActivity().getApplication().getResources().getColor(R.color.white));

		editTextCam = (EditText) root.findViewById(R.id.editTextFile);
		editTextEme = (EditText) root.findViewById(R.id.editTextFEmetteur);
		editTextMod = (EditText) root.findViewById(R.id.editTextFModele);
		editTextModEnvoi = (EditText) root.findViewById(R.id.editTextModEnvoiF);
		textMessage = (EditText) root.findViewById(R.id.editTextMessageF);
		textMessage.setRawInputType(InputType.TYPE_CLASS_TEXT);
		editCountChar = (EditText) root.findViewById(R.id.textNbCharF);
		checkStopSms = (CheckBox) root.findViewById(R.id.chkStopSmsF);
		textStopSms = (EditText) root.findViewById(R.id.editTextMessageFStopSms);
		checkGetResponses = (CheckBox) root.findViewById(R.id.chkReponsesF);

		libelleEmetteur = (EditText) root.findViewById(R.id.editTextLEmetteurF);
		libelleModeles = (EditText) root.findViewById(R.id.editTextLModeleF);
		libelleFiles = (EditText) root.findViewById(R.id.editTextLFileF);
		libelleDateEnvoi = (EditText) root.findViewById(R.id.editTextLDateF);

		wrapperSenderF = (LinearLayout) root.findViewById(R.id.wrapperSenderF);
		wrapperCampaign = (LinearLayout) root.findViewById(R.id.wrapperCampaign);
		wrapperMod = (LinearLayout) root.findViewById(R.id.wrapperModF);
		wrapperDate = (LinearLayout) root.findViewById(R.id.wrapperDateF);
		wrapperStopSms = (LinearLayout) root.findViewById(R.id.wrapperStopSmsF);

		HomeActivity.oldPos = 3;
		HomeActivity.currentPos = 3;
		// On platform releases whose version string starts with 1, 2 or 3, the navigation adapter
		// is also notified, so the list redraws its checked entry.
		if(Build.VERSION.RELEASE.startsWith("1") || Build.VERSION.RELEASE.startsWith("2") || Build.VERSION.RELEASE.startsWith("3"))
		{
			HomeActivity.adapter.notifyDataSetChanged();
		}
		
		// Starting value only; refreshCount at the end of this method recomputes it from the text
		// and the checkbox.
		_cptChar = _STOP_SMS_SIZE_;

		Typeface tfLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");
		textMessage.setTypeface(tfLight);
		editCountChar.setTypeface(tfLight);
		editCountChar.setGravity(Gravity.CENTER_HORIZONTAL);

		// Fresh lists for each view; populate appends to them, so without this reset the entries
		// of an earlier visit would repeat.
		emetteurs = new ArrayList<String>();
		templatesNames = new ArrayList<String>();
		templatesValues = new ArrayList<String>();
		campaignsNames = new ArrayList<String>();

		// Entry 0 is the no-template choice with empty text, so picking it clears the message, and
		// the server's templates start at index 1.
		templatesNames.add(getResources().getString(R.string.nomodele));
		templatesValues.add("");

		// Null until populate stores the server's campaigns; the campaign pick handler catches the
		// NullPointerException if it is used first.
		campaigns = null;

		// Runs in the background, so the dialogs below show the lists as set here until populate
		// adds the server's entries.
		TaskPrepare taskPrepare = new TaskPrepare(getActivity(), 1);
		taskPrepare.execute();

		// Two choices: index 0 sends now and index 1 opens the date and time picker.
		final List<String> modes = new ArrayList<String>();

		Info.setStepNumber(1);
		_dtEnvoi = "";

		// The label and the field both forward their clicks to the wrapper, so tapping anywhere in
		// the row opens the same dialog; the same pattern repeats for the sender, template and
		// date rows.
		libelleFiles.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {wrapperCampaign.performClick();}
		});

		editTextCam.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {wrapperCampaign.performClick();}
		});

		/** Shows the campaigns list and sets the fields with the campaign selected by the user. */
		wrapperCampaign.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Each pick dialog has a title, a colored title and divider and no message, so
				// only the list of choices shows.
				QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(v.getContext())
				.setTitle(getActivity().getResources().getString(R.string.spinner_file))
				.setTitleColor(Color.rgb(255, 156, 0))
				.setDividerColor(Color.rgb(255, 156, 0))
				.setMessage(null);

				final Dialog d = qustomDialogBuilder.create();

				// Selection is handled by the item click listener; the DialogInterface listener is
				// left empty.
				qustomDialogBuilder.setItems(DataFormater.getTabFromList(campaignsNames), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which){}
				}, getActivity(), new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
					{
						try
						{
							// The tapped position is used directly as an index into campaigns, so
							// campaignsNames must list the campaigns in the same order.
							_campaign_name_to_Bundle = campaigns.getJSONObject(position).getString("campaign_name");
							_campaign_id_to_Bundle = campaigns.getJSONObject(position).getString("campaign_id");
							_nb_recipients = campaigns.getJSONObject(position).getString("campaign_recipient_number");
							editTextCam.setText(campaigns.getJSONObject(position).getString("campaign_name"));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						catch (NullPointerException e)
						{
							e.printStackTrace();
						}

						// Dismissed even when reading the campaign failed, leaving the earlier
						// choice in place.
						d.dismiss();
					}
				});

				d.show();
			}
		});

		editTextEme.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {wrapperSenderF.performClick();}
		});

		libelleEmetteur.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {wrapperSenderF.performClick();}
		});

		wrapperSenderF.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(v.getContext())
				.setTitle(getActivity().getResources().getString(R.string.spinner_sender))
				.setTitleColor(Color.rgb(255, 156, 0))
				.setDividerColor(Color.rgb(255, 156, 0))
				.setMessage(null);

				final Dialog d = qustomDialogBuilder.create();

				qustomDialogBuilder.setItems(DataFormater.getTabFromList(emetteurs), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which){}
				}, getActivity(), new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
					{
						// Only the in-memory sender changes here; sendMessageStep1 sends it later.
						_senderName = emetteurs.get(position);
						editTextEme.setText(emetteurs.get(position));
						d.dismiss();
					}
				});

				d.show();
			}
		});

		editTextMod.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {wrapperMod.performClick();}
		});

		libelleModeles.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {wrapperMod.performClick();}
		});

		wrapperMod.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(v.getContext())
				.setTitle(getActivity().getResources().getString(R.string.spinner_modele))
				.setTitleColor(Color.rgb(255, 156, 0))
				.setDividerColor(Color.rgb(255, 156, 0))
				.setMessage(null);

				final Dialog d = qustomDialogBuilder.create();

				qustomDialogBuilder.setItems(DataFormater.getTabFromList(templatesNames), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which){}
				}, getActivity(), new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
					{
						// Picking a template replaces the whole message with its text, which runs
						// the text watcher and recounts.
						editTextMod.setText(templatesNames.get(position));
						textMessage.setText(templatesValues.get(position));
						d.dismiss();
					}
				});

				d.show();
			}
		});

		modes.add(getActivity().getResources().getString(R.string.const_send_now));
		modes.add(getActivity().getResources().getString(R.string.const_send_later));

		_fieldLength = 0;

		// The text watcher to add to the textMessage, which counts the number of characters and SMS.
		tW = new TextWatcher()
		{
			// Recounts on each edit: it first reformats the text when it holds characters
			// DataFormater replaces, then weighs the characters, trims past the three-SMS limit,
			// and maps the weight to an SMS count and remaining characters.
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Per-account key built from the stored Number and Pass; a value of no under this
				// key plus choiceAlertLongSms disables the long SMS alert.
				String key = preferences.getString("Number","")+":"+preferences.getString("Pass","");

				nbSpec = 0;

				// Starts from the stop SMS size when that option is checked, since that text
				// shares the message's character budget.
				_cptChar = checkStopSms.isChecked() ? _STOP_SMS_SIZE_ : 0;

				// Test on the content of the editText.
				if (DataFormater.containsCharsToReplace(s.toString()))
				{
				    // updateContent rewrites the field with the watcher detached, so this call
				    // does not re-enter onTextChanged.
				    updateContent(s.toString());
				}

				_cptChar += s.length();

				for (int i = 0; i < s.length(); i++)
				{
					int c = s.charAt(i);

					// Each character whose code is above 122, or is 10, 91, 92, 93 or 8364, counts
					// as two: once in the length above and once more here, tallied in nbSpec for
					// truncContent. Example: 150 characters with 2 such characters and the stop
					// option off weigh 152.
					if ((c > 122) || (c == 91) || (c == 92) || (c == 93) || (c == 10) || (c == 8364)) {_cptChar++ ; nbSpec ++ ;}
				}

				// At 459 or more (160 + 146 + 153) the text is cut; refreshCount then sets the
				// counters and the display from the cut text.
				if (_cptChar >= (maxCharFirstSms + maxCharSecondSms + maxCharThirdSms))
				{
				    truncContent(s.toString());
				    refreshCount();
				}

				// Example: a weight of 152 gives 1 SMS and 160 - 152 = 8 remaining. Dropping back
				// to one SMS also rearms the long SMS alert.
				if (_cptChar <= maxCharFirstSms)
				{
					numberSms = 1;
					maxCharSms = maxCharFirstSms;
					remainingChars = maxCharFirstSms - _cptChar;
				    alertLongSmsDidAppeared = false;
				}
				else
				{
					// Reached only above 160, so this covers 161 to 306: a weight of 200 gives 2
					// SMS and 306 - 200 = 106 remaining. The alert shows once per rise past one
					// SMS unless the account disabled it.
					if (_cptChar >= maxCharFirstSms-1 && _cptChar <= (maxCharFirstSms + maxCharSecondSms))
					{
						// Once the message is longer than one SMS, the alertLongSMS popup is called if it has not appeared yet.
					    if(!alertLongSmsDidAppeared && !preferences.getString(key+"choiceAlertLongSms", "").equals("no")) {alertLongSmsDidAppeared = true; callAlertLongSms();}
						numberSms = 2;
						maxCharSms = maxCharSecondSms;
						remainingChars = maxCharFirstSms + maxCharSecondSms - _cptChar;
					}
					else if (_cptChar > (maxCharFirstSms + maxCharSecondSms-1) && _cptChar <= (maxCharFirstSms + maxCharSecondSms + maxCharThirdSms + 1))
					{
					    // Covers 307 to 460: a weight of 400 gives 3 SMS and 459 - 400 = 59
					    // remaining.
					    if(!alertLongSmsDidAppeared && !preferences.getString(key+"choiceAlertLongSms", "").equals("no")) {alertLongSmsDidAppeared = true; callAlertLongSms();}
							numberSms = 3;
							maxCharSms = maxCharThirdSms;
							remainingChars = maxCharFirstSms + maxCharSecondSms + maxCharThirdSms - _cptChar;
					}
					else {numberSms = 3; remainingChars = 0;}
				}
				// Remaining characters, then the SMS count, on one line or two depending on
				// hasWidthToCpt.
				editCountChar.setText(getActivity().getResources().getString(R.string.const_remaining_char) + String.valueOf(remainingChars) + (hasWidthToCpt ? "   " : "\n") + getActivity().getResources().getString(R.string.const_nb_sms) + String.valueOf(numberSms));
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			public void afterTextChanged(Editable s)
			{


			}
		};

		// From here on, every change to the message, typed or set in code, is recounted.
		textMessage.addTextChangedListener(tW);

		/** Hides the keyboard and calls to the send method of the step 1. */
		Button btnGoStep2 = (Button) root.findViewById(R.id.buttonStep2);
		btnGoStep2.setTypeface(tfLight);
		btnGoStep2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			    // The keyboard is hidden from whichever view holds focus; with no focused view
			    // there is nothing to hide.
			    View view = getActivity().getCurrentFocus();
			    if (view != null)
			    {
			        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			    }
				sendMessageStep1();

			}
		});

		// Predetermination of the default mode of sending (sendMode, as set into the editText).
		editTextModEnvoi.setText(modes.get(0));

		editTextModEnvoi.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {wrapperDate.performClick();}
		});

		libelleDateEnvoi.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {wrapperDate.performClick();}
		});

		wrapperDate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(v.getContext())
				.setTitle(getActivity().getResources().getString(R.string.spinner_date))
				.setTitleColor(Color.rgb(255, 156, 0))
				.setDividerColor(Color.rgb(255, 156, 0))
				.setMessage(null);

				final Dialog d = qustomDialogBuilder.create();

				qustomDialogBuilder.setItems(DataFormater.getTabFromList(modes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which){}
				}, getActivity(), new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
					{
						editTextModEnvoi.setText(modes.get(position));

						// Picking send later opens the picker, which sets the date and time; send
						// now clears them so the request carries none.
						if (position == 1) {callDateTimePicker();}
						else {_sendDate = null; _sendTime = null;}

						d.dismiss();
					}
				});

				d.show();
			}
		});

		// Reads the account's stop SMS status from the contact JSON; if the contact or the key is
		// missing, the exception is printed and id stays null.
		try {id = HomeActivity.getContact().getJSONObject("contact").getString("account_stop_sms_status_id");}
		catch (JSONException e)	{e.printStackTrace();}
		catch (NullPointerException e) {e.printStackTrace();}

		checkStopSms.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				// For status 1, every change clicks the stop SMS wrapper, which sets the box back
				// to checked, so the option cannot stay off on such accounts except while the
				// responses option is being checked.
				if(id.equals("1"))
				{
				    wrapperStopSms.performClick();
				}

				if (id.equals("2") || id.equals("3"))
				{
					// For status 2 and 3, the weight is adjusted by the stop SMS size at once;
					// refreshCount below then recomputes everything from scratch.
					if (isChecked)
					{
						_cptChar = _cptChar + _STOP_SMS_SIZE_;
						checkStopSms.setButtonDrawable(R.drawable.checkedbox);
					}
					else
					{
						_cptChar = _cptChar - _STOP_SMS_SIZE_;
						checkStopSms.setButtonDrawable(R.drawable.uncheckedbox);
					}
				}

	            editCountChar.setText(getActivity().getResources().getString(R.string.const_remaining_char) + String.valueOf(remainingChars) + (hasWidthToCpt ? "   " : "\n") + getActivity().getResources().getString(R.string.const_nb_sms) + String.valueOf(numberSms));
	            // Recounts from the current text and box state; this also replaces the count text
	            // set on the line above.
	            refreshCount();
			}
		});

		checkStopSms.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The click fires after the change, so this records the state the user left the
				// box in; it is restored when the responses option is unchecked.
				stopSmsBefore = checkStopSms.isChecked();
			}
		});

		checkGetResponses.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Raised for the whole handler so the stop SMS wrapper ignores the unchecking that
				// follows, and lowered at the end.
				comeFromResponse = true;

				if (isChecked)
				{
					_memoSender = _senderName;
					_senderName = ""; // The sender id is erased while the responses option is checked.
					editTextEme.setVisibility(View.GONE);
					libelleEmetteur.setVisibility(View.GONE);
					wrapperSenderF.setVisibility(View.GONE); // The sender fields are hidden while the responses option is checked.
					// Replies and the stop SMS option are not offered together: checking responses
					// unchecks the stop SMS box and hides it.
					checkStopSms.setChecked(false);
					checkStopSms.setVisibility(View.GONE);
					checkGetResponses.setButtonDrawable(R.drawable.checkedbox);
				}
				else
				{
					// Restores the sender saved when the option was checked.
					_senderName = _memoSender;
					editTextEme.setVisibility(View.VISIBLE);
					libelleEmetteur.setVisibility(View.VISIBLE);
					wrapperSenderF.setVisibility(View.VISIBLE);

					// The stop SMS box returns to its last user state, or to checked for status 1
					// accounts.
					if(!id.equals("1")) checkStopSms.setChecked(stopSmsBefore);
					else checkStopSms.setChecked(true);

					checkGetResponses.setButtonDrawable(R.drawable.uncheckedbox);
					checkStopSms.setVisibility(View.VISIBLE);
				}
				// For status 1, setting the text to itself runs the text watcher so the weight is
				// recomputed with the new stop SMS state; the cursor is then put back at the end.
				if(id.equals("1")) {	textMessage.setText(""+textMessage.getText().toString());  textMessage.setSelection(textMessage.length());  }

	            editCountChar.setText(getActivity().getResources().getString(R.string.const_remaining_char) + String.valueOf(remainingChars) + (hasWidthToCpt ? "   " : "\n") + getActivity().getResources().getString(R.string.const_nb_sms) + String.valueOf(numberSms));
				refreshCount();
				comeFromResponse = false;
			}
		});

		wrapperStopSms.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Acts only for status 1 accounts, and not while the responses handler is
				// unchecking the box.
				if(id.equals("1") && !comeFromResponse)
				{
					 // The alert is skipped on the first call after creation or a pause, which is
					 // the initial check set at the end of onCreateView; later calls show it.
					 if(!firstCall) TemplateDialog.showAlertStopSms(getActivity());
					 else firstCall = false;
					checkStopSms.setButtonDrawable(R.drawable.checkedbox);
					// Re-checks the box; setChecked only notifies listeners when the state
					// actually changes.
					checkStopSms.setChecked(true);
				}
			}
		});

		// Initial state: status 1 and 3 start checked and status 2 unchecked. A null id throws
		// here and is caught, leaving the box as the layout set it.
		try
		{
			// The initial state of the "Stop SMS" option depends on the account's stop SMS status.
			if (id.equals("1")) {checkStopSms.setChecked(true);}

			else if (id.equals("2")) {checkStopSms.setChecked(false); checkStopSms.setButtonDrawable(R.drawable.uncheckedbox);}

			else if (id.equals("3")) {checkStopSms.setChecked(true);}
		}
		catch (NullPointerException e) {e.printStackTrace();}

		// First count, so the counter reflects the stop SMS size from the start.
		refreshCount();
		return root;
	}

	/**
	 * Same counting as the text watcher, but from the field's current text; it runs after the stop
	 * SMS or responses options change. It always runs updateContent, which moves the cursor to the
	 * end, and it shows the long SMS alert only when the weight enters the two-SMS range.
	 */
	public void refreshCount()
	{
		nbSpec = 0;

		_cptChar = checkStopSms.isChecked() ? _STOP_SMS_SIZE_ : 0;

		// Test on the content of the editText.
		updateContent(textMessage.getText().toString());

		_cptChar += textMessage.getText().toString().length();

		for (int i = 0; i < textMessage.getText().toString().length(); i++)
		{
			int c = textMessage.getText().toString().charAt(i);

			if ((c > 122) || (c == 91) || (c == 92) || (c == 93) || (c == 10) || (c == 8364)) {_cptChar++; nbSpec ++;}
		}

		if (_cptChar >= (maxCharFirstSms + maxCharSecondSms + maxCharThirdSms))
		{
			truncContent(textMessage.getText().toString());
		}

		if (_cptChar <= maxCharFirstSms)
		{
			numberSms = 1;
			maxCharSms = maxCharFirstSms;
			remainingChars = maxCharFirstSms - _cptChar;
		    alertLongSmsDidAppeared = false;
		}
		else if (_cptChar >= maxCharFirstSms-1 && _cptChar < (maxCharFirstSms + maxCharSecondSms+1))
		{
		    // Per-account key, as in the text watcher; the alert shows once per move past one SMS
		    // unless the account disabled it.
		    String key = preferences.getString("Number","")+":"+preferences.getString("Pass","");
		    if(!alertLongSmsDidAppeared && !preferences.getString(key+"choiceAlertLongSms", "").equals("no")) {alertLongSmsDidAppeared = true; callAlertLongSms();}
			numberSms = 2;
			maxCharSms = maxCharSecondSms;
			remainingChars = maxCharFirstSms + maxCharSecondSms - _cptChar;
		}
		else if (_cptChar > (maxCharFirstSms + maxCharSecondSms-1) && _cptChar <= (maxCharFirstSms + maxCharSecondSms + maxCharThirdSms+1))
		{
			// The alert flag is left as it is here; it is only rearmed in the one-SMS branch.
			numberSms = 3;
			maxCharSms = maxCharThirdSms;
			remainingChars = maxCharFirstSms + maxCharSecondSms + maxCharThirdSms - _cptChar;
		}
		else {numberSms = 3; remainingChars = 0;}

		editCountChar.setText(getActivity().getResources().getString(R.string.const_remaining_char) + String.valueOf(remainingChars) + (hasWidthToCpt ? "   " : "\n") + getActivity().getResources().getString(R.string.const_nb_sms) + String.valueOf(numberSms));
	}


	/** Popup alert, called whenever the user's message reaches a length of 2 or more SMS.
	 * It disappears when pressing the "OK" button ; the "Do not show this message again" button disables it for the current account. */
	@SuppressLint("NewApi")
	private void callAlertLongSms()
	{
		// The dialog is shown first, then its two buttons are found in the custom layout.
		QustomDialogBuilder builder = new QustomDialogBuilder(getActivity());
        builder.setTitle(getActivity().getResources().getString(R.string.const_caution));
        builder.setTitleColor(Color.rgb(255, 156, 0));
        builder.setDividerColor(Color.rgb(255, 156, 0));
        builder.setCustomView(R.layout.alert_long_sms_layout, getActivity());
        final Dialog d = builder.create();
        d.show();

        Button submitView = (Button) d.findViewById(R.id.longsms_btn);
        Button disableView = (Button) d.findViewById(R.id.longsms_dontshow);

        submitView.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{
				// OK only closes the dialog; the flag stays set until the message falls back to
				// one SMS, which rearms the alert.
				alertLongSmsDidAppeared = true;
		        d.dismiss();
			}
		});
        disableView.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{
				// Saves no under the per-account key, which every later count checks before
				// showing the alert again.
				SharedPreferences.Editor editor = preferences.edit();
				String key = preferences.getString("Number","")+":"+preferences.getString("Pass","");
				editor.putString(key+"choiceAlertLongSms", "no");
				editor.apply();
		        d.dismiss();
			}
		});
	}

	/** Calls a DatePicker popup for the user to choose a sending date (date and time) for their SMS.
	 * Displays an alert when the chosen date is not after the current date. */
	private void callDateTimePicker()
	{
		QustomDialogBuilder builder = new QustomDialogBuilder(getActivity());
        builder.setTitle(getActivity().getResources().getString(R.string.spinner_date));
        builder.setTitleColor(Color.rgb(255, 156, 0));
        builder.setDividerColor(Color.rgb(255, 156, 0));
        builder.setCustomView(R.layout.date_time_picker_layout, getActivity());
        final Dialog d = builder.create();
        d.show();

        // Starts at the current moment; only year, month, day, hour and minute are overwritten, so
        // seconds and milliseconds stay those of now.
        final Calendar calendar = Calendar.getInstance();

        final DatePicker datePicker = (DatePicker) d.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) d.findViewById(R.id.timePicker);

        Button submitView = (Button) d.findViewById(R.id.get_time_btn);
        Button cancelView = (Button) d.findViewById(R.id.cancel_time);

        submitView.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{
				calendar.set(Calendar.YEAR, datePicker.getYear());
				calendar.set(Calendar.MONTH, datePicker.getMonth());
				calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
				calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
				calendar.set(Calendar.MINUTE, timePicker.getMinute());

				time = "";
				date = "";

		        String hours;
		        String minutes;
		        // The Date getters are used on the calendar's time: getYear counts from 1900 and
		        // getMonth from 0, hence the + 1900 and the + 1 below.
		        String year = String.valueOf(calendar.getTime().getYear()+1900);
		        String month ;
		        String day ;

		        // Each part is padded to two digits: minute 5 becomes 05, and hour 14 stays 14.
		        if(String.valueOf(calendar.getTime().getHours()).length() > 1)
				{
		        	hours = String.valueOf(calendar.getTime().getHours());
				}
				else
				{
					hours = "0"+String.valueOf(calendar.getTime().getHours());
				}

		        if(String.valueOf(calendar.getTime().getMinutes()).length() > 1)
				{
		        	minutes = String.valueOf(calendar.getTime().getMinutes());
				}
				else
				{
					minutes = "0"+String.valueOf(calendar.getTime().getMinutes());
				}

		        if(String.valueOf(calendar.getTime().getMonth()+1).length() > 1)
				{
		        	month = String.valueOf(calendar.getTime().getMonth()+1);
				}
				else
				{
					month = "0"+String.valueOf(calendar.getTime().getMonth()+1);
				}

		        if(String.valueOf(calendar.getTime().getDate()).length() > 1)
				{
		        	day = String.valueOf(calendar.getTime().getDate());
				}
				else
				{
					day = "0"+String.valueOf(calendar.getTime().getDate());
				}

		        // time becomes hour then minute, and date becomes year, month and day, the layout
		        // that populate later cuts apart with substring.
		        time = time + hours + minutes;
		        date = date + year + month + day;

		        Date newDate = new Date(System.currentTimeMillis());
				Date entryDate = new Date(calendar.getTimeInMillis());

				// Only a moment strictly after now is kept; otherwise the mode falls back to "send
				// now" and any date and time chosen before are cleared.
				if(newDate.compareTo(entryDate) < 0)
				{
					editTextModEnvoi.setText(getActivity().getResources().getString(R.string.const_at_date) + " " + day + "/" + month + "/" + year + " " + getActivity().getResources().getString(R.string.const_at_time) + " " + hours + ":"  + minutes);
					_sendTime = time;
					_sendDate = date;
				}
				else
				{
					editTextModEnvoi.setText(R.string.const_send_now);
					_sendDate = null;
					_sendTime = null;
					TemplateDialog.showAlertPreviousDate(getActivity());
				}

				d.dismiss();
			}
		});

        cancelView.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{
				// Cancelling returns to send now and clears any date chosen earlier.
				editTextModEnvoi.setText(getActivity().getResources().getString(R.string.const_send_now));
				_sendDate = null;
				_sendTime = null;
				d.dismiss();
			}
		});
	}

	private static int _fieldLength;

	/** Populates the files, callersID and templates lists with the data received from the server.
	 * After the population, the first index of each list is selected by default and filled in the corresponding editTexts if they exist.
	 * Depending on how this step was opened, the editTexts are then filled in with the information received in the arguments. */
	public void populate(List<String> em,List<String> tn,List<String> tv,List<String> cn,JSONArray j)
	{
		// Appends to the lists reset in onCreateView; templatesNames and templatesValues keep
		// their no-template entry at index 0.
		emetteurs.addAll(em);
		templatesNames.addAll(tn);
		templatesValues.addAll(tv);
		campaignsNames.addAll(cn);
		campaigns = j;
		try
		{
			try
			{
				// The first campaign is the default choice; a null or empty campaigns array throws
				// here, and the exception is caught, leaving the field unchanged.
				editTextCam.setText(campaigns.getJSONObject(0).getString("campaign_name"));
				_campaign_name_to_Bundle = campaigns.getJSONObject(0).getString("campaign_name");
				_campaign_id_to_Bundle = campaigns.getJSONObject(0).getString("campaign_id");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}

			try {_nb_recipients = campaigns.getJSONObject(0).getString("campaign_recipient_number");}
			catch (JSONException e) {e.printStackTrace();}
			catch (NullPointerException e) {e.printStackTrace();}

			// An empty sender list throws IndexOutOfBoundsException here, which also skips the
			// template default; the checks below then show placeholder texts.
			editTextEme.setText(emetteurs.get(0));
			_senderName = emetteurs.get(0);
			editTextMod.setText(templatesNames.get(0));
		}
		catch (IndexOutOfBoundsException e) {e.printStackTrace();}

		// Reads campaigns without a null check, so populate expects a non-null array.
		if (campaigns.length() == 0) {editTextCam.setText(_activityContext.getResources().getString(R.string.nofile));}

		if (templatesValues.size() == 0) {editTextMod.setText(_activityContext.getResources().getString(R.string.nomodele));}

		if (emetteurs.size() == 0) {editTextEme.setText(_activityContext.getResources().getString(R.string.nosender));}

		// Mode 1 comes with a campaign in the arguments, and the campaign with that name is
		// chosen; mode 2 refills the whole step from a message's arguments.
		if(HomeActivity._stateAppelFragmentStep1 == 1)
		{
			// From the campaigns list, gets the data that match the file name given in the arguments.
			try
			{
				_campaign_id = args.getString("campaign_id");
				_campaign_name = args.getString("campaign_name");
			}
			catch (NullPointerException e) {e.printStackTrace();}

			// Stays 0 when no name matches; with several matches, the last one wins.
			int position = 0;

			for(int i=0;i<campaigns.length();i++)
			{
				try
				{
					if(campaigns.getJSONObject(i).getString("campaign_name").equals(_campaign_name)) {position = i;}
				}
				catch (JSONException e)	{e.printStackTrace();}
				catch (NullPointerException e) {e.printStackTrace();}
			}

			try
			{
				editTextCam.setText(campaigns.getJSONObject(position).getString("campaign_name"));
				_campaign_name_to_Bundle = campaigns.getJSONObject(position).getString("campaign_name");
				_campaign_id_to_Bundle = campaigns.getJSONObject(position).getString("campaign_id");
				_nb_recipients = campaigns.getJSONObject(position).getString("campaign_recipient_number");
			}
			catch (JSONException e) {e.printStackTrace();}
			catch (NullPointerException e) {e.printStackTrace();}
		}
		else if (HomeActivity._stateAppelFragmentStep1 == 2)
		{
			try
			{
				// Fills the fields with the message data given in the arguments.
				_contentMessage = (String) args.get("content_text");
				_senderName = args.getString("sender_name");

				// A message with no sender falls back to the first sender; with no senders this
				// throws, and the rest of the refill is skipped.
				if (_senderName == null) {_senderName = emetteurs.get(0);}

				_sendDate = args.getString("send_date");
				_sendTime = args.getString("send_time");

				_campaign_id = args.getString("campaign_id");
				_campaign_id_to_Bundle = args.getString("campaign_id");
				_campaign_name = args.getString("campaign_name");
				_campaign_name_to_Bundle = args.getString("campaign_name");
				_nb_recipients = args.getString("nb_recipients");

				// Setting the text runs the text watcher, so the counts reflect the reloaded
				// message.
				textMessage.setText( (String) args.get("content_text"));
				editTextCam.setText(args.getString("campaign_name"));
				editTextEme.setText(_senderName);

				// Both flags must be present in the arguments; a missing one throws a
				// NullPointerException, which is caught below and stops the refill.
				checkGetResponses.setChecked(args.get("status_get_response").equals("1"));
				checkStopSms.setChecked(args.get("status_stop_sms").equals("1"));

				if(checkGetResponses.isChecked()) { checkGetResponses.setButtonDrawable(R.drawable.checkedbox); }
				else {checkGetResponses.setButtonDrawable(R.drawable.uncheckedbox); }

				if(checkStopSms.isChecked()) { checkStopSms.setButtonDrawable(R.drawable.checkedbox); }
				else {checkStopSms.setButtonDrawable(R.drawable.uncheckedbox); }

				// Dates are read as yyyyMMdd and times as HHmm, the layout built by
				// callDateTimePicker: characters 0 to 4 give the year, 4 to 6 the month and 6 to 8
				// the day.
				if (_sendDate != null && _sendTime != null)
				{
					String day = _sendDate.substring(6, 8);
					String month = _sendDate.substring(4, 6);
					String year = _sendDate.substring(0, 4);
					String Hours = _sendTime.substring(0, 2);
					String Minutes = _sendTime.substring(2, 4);
					editTextModEnvoi.setText(_activityContext.getResources().getString(R.string.const_at_date)+" " + day + "/" + month + "/" + year + " " + _activityContext.getResources().getString(R.string.const_at_time) + " " + Hours + ":"  +  Minutes);
				}
			}
			catch (IndexOutOfBoundsException e) {e.printStackTrace();}
			catch (NullPointerException e) {e.printStackTrace();}
		}
	}

	/*** Replaces the characters to format in the message and moves the cursor to the end of the edit text.*/
	private void updateContent(String str)
	{
	    // Removing the watcher before setText keeps this rewrite from re-entering onTextChanged;
	    // it is added back before the cursor moves to the end.
	    textMessage.removeTextChangedListener(tW);
		textMessage.setText(DataFormater.formateString(str));
		textMessage.addTextChangedListener(tW);
		textMessage.setSelection(textMessage.getText().length());
	}

	/*** Handles the maximum number of characters for the message and the cursor's position in the edit text.*/
	private void truncContent(String str)
	{
	    textMessage.removeTextChangedListener(tW);
		// Keeps 459 weighted characters, minus the stop SMS size and one per special character.
		// Example: stop off, 470 characters with 10 special ones weigh 480, and 459 - 10 = 449
		// characters are kept.
		textMessage.setText(str.substring(0,(maxCharFirstSms + maxCharSecondSms + maxCharThirdSms)-(checkStopSms.isChecked()?_STOP_SMS_SIZE_:0)-nbSpec));
		textMessage.addTextChangedListener(tW);
		textMessage.setSelection(textMessage.getText().length());
	}

	/** Checks whether the screen density is high enough to show the number of characters and SMS on one line ; otherwise they are shown on 2 lines. */
	private void controlWidth()
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Below 270 horizontal dots per inch, the counter wraps onto two lines.
		if (displaymetrics.xdpi < 270.0) hasWidthToCpt = false;
		else hasWidthToCpt = true;
	}

	/** Calls to the TaskStep1 to send a message.*/
	public void sendMessageStep1()
	{
			// Checks the connectivity flag held by NetworkChangeReceiver first; when offline, the
			// connection-lost alert is shown instead.
			if (NetworkChangeReceiver.isConnected)
			{
			    if(textMessage.getText().toString().length() > 0)
			    {
					// The text and the responses and stop flags are captured here, so receive
					// later forwards the same values that were sent.
					_contentMessage = textMessage.getText().toString();
					_responseId = checkGetResponses.isChecked() ? "1" : "0";
				    _stopSms = checkStopSms.isChecked() ? "1" : "0";

					// Sender, campaign id, and send date and time come from the shared fields set
					// by the dialogs or populate; date and time are null for send now.
					TaskStep1 taskStep1 = new TaskStep1(_senderName, _contentMessage, _campaign_id_to_Bundle, _responseId, _sendDate, _sendTime, _stopSms, "5", _activityContext);
					taskStep1.execute();
			    }
			    else {TemplateDialog.showAlertEmptyMessage(getActivity());}
			}
			else {TemplateDialog.showAlertConnectionLost(getActivity());}
	}

	/** Switch which analyses the returned message of the server and acts depending on the answer.*/
	public void receive(String dataJSON)
	{
		JSONObject r = null;
		try
		{
			r = new JSONObject(dataJSON);

			// On success, all the step's values go to FragmentStep2, which replaces this step in
			// the accueil container; adding to the back stack lets Back return here.
			if (r.getString("status").equals("success"))
			{
				// A local Bundle, separate from the static args this step received.
				Bundle args = new Bundle();

				args.putString("campaign_id", _campaign_id_to_Bundle);
				args.putString("campaign_name", _campaign_name_to_Bundle);
				args.putString("sender_name", _senderName);
				args.putString("content_text", _contentMessage);
				args.putString("response_id", _responseId);
				args.putString("send_date", _sendDate);
				args.putString("send_time", _sendTime);
				args.putString("stop_sms", _stopSms);
				// The SMS count from the last recount; it is not recomputed here.
				args.putInt("nb_sms", numberSms);
				args.putString("nb_recipients", _nb_recipients);
				// message_id is read from the server's message object; if it is missing, a
				// JSONException is thrown and the failure alert is shown.
				args.putString("message_id", r.getJSONObject("message").getString("message_id"));
				args.putString("status_stop_sms", checkStopSms.isChecked() ? "1" : "0");
				args.putString("status_get_response", checkGetResponses.isChecked() ? "1" : "0");

				FragmentStep2 nextFragment = new FragmentStep2();
				nextFragment.setArguments(args);

				FragmentTransaction ft = _fManager.beginTransaction();
				ft.replace(R.id.accueil, nextFragment);
				ft.addToBackStack("FragmentStep1");
				ft.commit();
			}
			else
			{
				// error_id 5 and 4 have their own alerts; any other error shows the generic
				// failure alert.
				if(r.getJSONObject("error").getString("error_id").equals("5")) TemplateDialog.showAlertNotEnoughSms(_activityContext);
				else if(r.getJSONObject("error").getString("error_id").equals("4")) TemplateDialog.showAlertMessageTooLong(_activityContext);
				else TemplateDialog.showAlertFailPrepare(_activityContext);
			}
		}
		// no reply, or not the expected one: the message was not prepared
		catch (JSONException e) {e.printStackTrace(); TemplateDialog.showAlertFailPrepare(_activityContext);}
		catch (NullPointerException e) {e.printStackTrace();}
	}
}
