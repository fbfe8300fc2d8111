/*
 * Runs the express SMS form: the user types a message, picks a sender, a template and a send time,
 * enters comma-separated numbers, and sends. A TextWatcher and refreshCount keep a live count of
 * characters left and SMS parts used, with a three-part cap of 160, 146 and 153 characters.
 * onCreateView builds the view, wires the listeners and sets the Stop SMS box from the contact's
 * account_stop_sms_status_id. populate fills the sender and template lists, and receive handles
 * the JSON reply to a send. Views, lists and the chosen sender are static fields, so every
 * instance shares the most recently created form.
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
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

import tasks.TaskMessageExpress;
import tasks.TaskPrepare;

/**
 * Form to send an express SMS.
 */
public class FragmentMessageExpress extends Fragment {

    /**
     * Context of the activity at the last onCreateView; receive shows its alert dialogs with it.
     */
    private static Context _activityContext                 = null;
    private static CheckBox _checkStopSms                   = null;
    private static CheckBox _checkGetResponses              = null;

    private static final int _cptMaxCharSms                 = Info.getMaxCharSms();
    /**
     * Number of characters added to the count whenever the Stop SMS box is checked.
     */
    private static final int _STOP_SMS_SIZE_                = Info.getStopSmsLength();
    private static final int _cptMaxCharTotal               = Info.getMaxCharMessage();
    private static final int _cptMaxSms                     = Info.getMaxSms();

    // Senders.
    private static List<String> emetteurs                   = new ArrayList<>();
    // Templates names.
    private static List<String> templatesNames              = new ArrayList<>();
    // Templates values.
    private static List<String> templatesValues             = new ArrayList<>();

    private static EditText textMessage                     = null;
    private static EditText editTextModEnvoi                = null;
    private static EditText textStopSms                     = null;
    private static EditText textMod                         = null;
    private static EditText textEmetteurExp                 = null;
    private static EditText numbers                         = null;
    private static TextView editCountChar                   = null;
    private static FragmentManager _fManager                = null;

    /**
     * Sender sent with the message. It is null until populate or the sender dialog sets it, and ""
     * while replies are requested.
     */
    private static String _senderName                       = null;
    private static String _contentMessage                   = null;
    private static String _recipients                       = null;
    private static String _dtEnvoi                          = null;
    private static int _emetteurSelectedSize                = 0;
    private static boolean _isCheckStopSms                  = false;
    private static boolean _isCheckedGetResponses           = false;

    private EditText libelleDate                            = null;
    private EditText libelleEmetteur                        = null;
    private EditText libelleMod                             = null;

    /**
     * Stop SMS status read from the contact JSON. "1" forces the box checked, "2" starts it
     * unchecked and "3" starts it checked; "" when the key is missing, and it stays null when the
     * contact is null.
     */
    private String _id                                      = null;
    /**
     * Sender kept aside while the replies box hides the sender, restored when the box is
     * unchecked.
     */
    private String _memoSender                              = null;
    /**
     * Send date as yyyyMMdd, set by the date picker; null means send now.
     */
    private String _sendDate                                = null;
    /**
     * Send time as HHmm, set with _sendDate; null means send now.
     */
    private String _sendTime                                = null;
    private String copyTextMessage                          = null;
    private LinearLayout wrapperStopSms                     = null;
    private LinearLayout wrapperDate                        = null;
    private LinearLayout wrapperMod                         = null;
    private LinearLayout wrapperSender                      = null;
    private SharedPreferences preferences                   = null;

    /**
     * While true, the wrapperStopSms click skips the Stop SMS alert; the first click clears it and
     * onPause sets it again.
     */
    private boolean firstCall                               = true;
    /**
     * State of the Stop SMS box after the user's last tap on it, restored when the replies box is
     * unchecked.
     */
    private boolean stopSmsBefore;
    /**
     * Set once the long-SMS alert has been shown or acknowledged, so it is not shown again until
     * the count drops back to one SMS.
     */
    private boolean alertLongSmsDidAppeared;
    /**
     * Chooses the separator in the counter text: three spaces on wide screens, a line break
     * otherwise.
     */
    private boolean hasWidthToCpt;
    private int maxCharSms;
    /**
     * Weighted character count: Stop SMS size, plus the text length, plus one more for each
     * special character.
     */
    private int _cptChar;
    private int _cptSms;
    private int _fieldLength;
    private int _cptCharTotal;
    /**
     * Characters left before the current part is full, shown in the counter.
     */
    private int remainingChars;
    /**
     * SMS parts the current count needs, from 1 to 3; the counter shows it.
     */
    private int numberSms;
    private int numberSpec;
    private int cptSpec                                     = 0;
    int postext;

    private TextWatcher tW;
    private boolean comeFromResponse;

    /**
     * Create new instance of FragmentMessageExpress.
     *
     * @param context Unused.
     * @return A new fragment.
     */
    public static Fragment newInstance(final Context context) {
        // The context argument is not used; views and context are taken from getActivity() once
        // the view is created.
        Fragment f = new FragmentMessageExpress();

        return f;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Re-arms the silent first click so the next onCreateView does not show the Stop SMS alert
        // again.
        firstCall = true;
        Info.setIsInSteps(false);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.fragment_message_express,
                null
        );

        // Preferences file holding the login Number and Pass, which make up the per-account key
        // for the long-SMS choice.
        preferences = getActivity().getSharedPreferences("LOGIN",
                Context.MODE_PRIVATE);
        _activityContext = getActivity();
        _fManager = getFragmentManager();

        Info.setIsInSteps(false);

        controlWidth();

        // Shows one SMS before the first real count; _cptChar is still its earlier value here, and
        // refreshCount at the end of onCreateView recomputes everything.
        numberSms = 1;
        maxCharSms = maxCharFirstSms;
        remainingChars = maxCharFirstSms - _cptChar;
        alertLongSmsDidAppeared = false;

        numbers                 = (EditText)root.findViewById(
                R.id.editTextSNumeros
        );
        _checkStopSms           = (CheckBox)root.findViewById(R.id.chkStopSms);
        _checkGetResponses      = (CheckBox)root.findViewById(
                R.id.chkReponses
        );
        textStopSms             = (EditText)root.findViewById(
                R.id.editTextMessageExpressStopSms
        );
        textMessage             = (EditText)root.findViewById(
                R.id.editTextMessageExpress
        );
        wrapperStopSms          = (LinearLayout)root.findViewById(
                R.id.wrapperStopSms
        );

        // Marks entry 2 of the navigation list as the current screen.
        HomeActivity._navList.setItemChecked(2, true);

        HomeActivity.oldPos = HomeActivity.currentPos = 2;

        // Matches release strings that begin with 1, 2 or 3, which includes two-digit releases
        // such as 10 to 13.
        if (Build.VERSION.RELEASE.startsWith("1") ||
                Build.VERSION.RELEASE.startsWith("2") ||
                Build.VERSION.RELEASE.startsWith("3")) {
            HomeActivity.adapter.notifyDataSetChanged();
        }

        Typeface font1 = Typeface.createFromAsset(
                getActivity().getAssets(),
                "fonts/MYRIADPRO-REGULAR.OTF"
        );
        textMessage.setTypeface(font1);

        _cptCharTotal = 0;
        // Starts the count as if Stop SMS were on; refreshCount later resets it to the box's real
        // state.
        _cptChar = _STOP_SMS_SIZE_;

        // Must run before the counter text is set, because it binds editCountChar.
        initElements(root);

        editCountChar.setText(
                getActivity().getResources().getString(
                        R.string.const_remaining_char
                ) + String.valueOf(remainingChars) +
                        (hasWidthToCpt ? "   " : "\n") +
                        getActivity().getResources().getString(
                                R.string.const_nb_sms
                        ) +
                        String.valueOf(numberSms)
        );

        _dtEnvoi = "";

        HomeActivity.setButtonBackVisibility(View.VISIBLE);
        HomeActivity.setHeaderLayoutVisibility(View.VISIBLE);

        _fieldLength = 0;

        // Counts characters and SMS parts while the message is typed.
        tW = new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {
                // Per-account preference key prefix, "Number:Pass"; the suffix choiceAlertLongSms
                // holds "no" once the user turns the long-SMS alert off.
                String key = preferences.getString("Number", "") + ":" +
                        preferences.getString("Pass", "");

                nbSpec = 0;
                _cptChar = (_checkStopSms.isChecked() ? _STOP_SMS_SIZE_ : 0);

                // Only rewrites the text when it holds characters DataFormater replaces, so plain
                // typing does not reset the cursor.
                if (DataFormater.containsCharsToReplace(
                        s.toString())) {
                    updateContent(s.toString());
                }
                _cptChar += s.length();

                // Characters above 'z' (code 122), the brackets, the backslash, the line break and
                // the euro sign each count twice. Example: 158 letters plus one '[' with Stop SMS
                // off gives 158 + 1 + 1 = 160, so one SMS with 0 left.
                for (int i = 0; i < s.length(); i++) {
                    int c = s.charAt(i);
                    if (c > 122 ||
                            c == '[' ||
                            c == '\\' ||
                            c == ']' ||
                            c == '\n' ||
                            c == 8364) {
                        _cptChar++;
                        nbSpec++;
                    }
                }

                // At 160 + 146 + 153 = 459 weighted characters the text is cut, and refreshCount
                // recounts the shorter text.
                if (_cptChar >=
                        maxCharFirstSms +
                                maxCharSecondSms +
                                maxCharThirdSms) {
                    truncContent(s.toString());
                    refreshCount();
                }

                // Up to 160 is one SMS. The first branch takes 160 and below, so the second covers
                // 161 to 306 and the third 307 to 460. Example: 200 weighted characters gives 2
                // SMS and 306 - 200 = 106 left.
                if (_cptChar <= maxCharFirstSms) {
                    numberSms = 1;
                    maxCharSms = maxCharFirstSms;
                    remainingChars = maxCharFirstSms - _cptChar;
                    alertLongSmsDidAppeared = false;
                } else if (_cptChar >= maxCharFirstSms - 1 &&
                        _cptChar <= maxCharFirstSms + maxCharSecondSms) {
                    numberSms = 2;
                    maxCharSms = maxCharSecondSms;
                    remainingChars = maxCharFirstSms + maxCharSecondSms - _cptChar;

                    // The alert is skipped once shown in this stretch above 160 or after the user
                    // chose "no" for this account.
                    if (!alertLongSmsDidAppeared &&
                            !preferences.getString(
                                    key + "choiceAlertLongSms", "").equals("no")) {
                        alertLongSmsDidAppeared = true;
                        callAlertLongSms();
                    }
                } else if (_cptChar > maxCharFirstSms + maxCharSecondSms - 1 &&
                        _cptChar <= maxCharFirstSms + maxCharSecondSms +
                                maxCharThirdSms + 1) {
                    numberSms = 3;
                    maxCharSms = maxCharThirdSms;
                    remainingChars = maxCharFirstSms + maxCharSecondSms +
                            maxCharThirdSms - _cptChar;

                    if (!alertLongSmsDidAppeared &&
                            !preferences.getString(
                                    key + "choiceAlertLongSms", ""
                            ).equals("no")) {
                        alertLongSmsDidAppeared = true;
                        callAlertLongSms();
                    }
                } else {
                    numberSms = 3;
                    remainingChars = 0;
                }

                editCountChar.setText(
                        getActivity().getResources().getString(
                                R.string.const_remaining_char) +
                                String.valueOf(remainingChars) +
                                (hasWidthToCpt ? "   " : "\n") +
                                getActivity().getResources().getString(
                                        R.string.const_nb_sms
                                ) +
                                String.valueOf(numberSms)
                );
            }

            @Override
            public void beforeTextChanged(final CharSequence s,
                                          final int start,
                                          final int count,
                                          final int after) { }

            @Override
            public void afterTextChanged(final Editable s) { }
        };

        // Attached after initElements so that setting texts during setup does not run the counter
        // before editCountChar exists.
        textMessage.addTextChangedListener(tW);

        Button bMsgExpress = (Button)root.findViewById(
                R.id.buttonSendMessageExpress
        );
        bMsgExpress.setTypeface(font1);

        bMsgExpress.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Send message.
                        sendMessageExpress();
                    }
                }
        );

        try {
            // A missing key sets _id to "", so no status branch applies. A null contact leaves _id
            // null, and each later _id.equals then throws a NullPointerException that is caught.
            _id = HomeActivity.getContact().getJSONObject(
                    "contact"
            ).getString("account_stop_sms_status_id");
        } catch (JSONException e) {
            _id = "";
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        _checkStopSms.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView,
                                                 final boolean isChecked) {
                        try {
                            // With status "1", any change to the box goes through the wrapper
                            // click, which checks the box again, so it cannot stay unchecked.
                            if (_id.equals("1"))
                                wrapperStopSms.performClick();
                            if (_id.equals("2") || _id.equals("3")) {
                                if (isChecked) {
                                    // These adjustments are overwritten by the refreshCount call
                                    // below, which recounts from the box's state.
                                    _cptChar += _STOP_SMS_SIZE_;
                                    _checkStopSms.setButtonDrawable(
                                            R.drawable.checkedbox
                                    );
                                }
                                else {
                                    _cptChar -= _STOP_SMS_SIZE_;
                                    _checkStopSms.setButtonDrawable(
                                            R.drawable.uncheckedbox
                                    );
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        editCountChar.setText(
                                getActivity().getResources().getString(
                                        R.string.const_remaining_char
                                ) + String.valueOf(remainingChars) +
                                        (hasWidthToCpt ? "   " : "\n") +
                                        getActivity().getResources().getString(
                                                R.string.const_nb_sms
                                        ) +
                                        String.valueOf(numberSms)
                        );
                        refreshCount();
                    }
                }
        );

        _checkStopSms.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Runs after the tap has toggled the box, so it records the new state.
                        stopSmsBefore = _checkStopSms.isChecked();
                    }
                }
        );

        _checkGetResponses.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView,
                                                 final boolean isChecked) {
                        // Tells the wrapperStopSms click to ignore the setChecked(false) below, so
                        // status "1" neither shows its alert nor re-checks the box.
                        comeFromResponse = true;
                        if (isChecked) {
                            _memoSender = _senderName;
                            // Empty rather than null, so sendMessageExpress accepts a send without
                            // a sender while replies are requested.
                            _senderName = "";
                            wrapperSender.setVisibility(View.GONE);
                            textEmetteurExp.setVisibility(View.GONE);
                            libelleEmetteur.setVisibility(View.GONE);
                            _checkStopSms.setChecked(false);
                            _checkStopSms.setVisibility(View.GONE);
                            _checkGetResponses.setButtonDrawable(
                                    R.drawable.checkedbox
                            );
                        } else {
                            _senderName = _memoSender;
                            wrapperSender.setVisibility(View.VISIBLE);
                            textEmetteurExp.setVisibility(View.VISIBLE);
                            libelleEmetteur.setVisibility(View.VISIBLE);
                            try {
                                // With status "1" the box is always checked again; otherwise the
                                // user's last choice comes back.
                                if (!_id.equals("1"))
                                    _checkStopSms.setChecked(stopSmsBefore);
                                else
                                    _checkStopSms.setChecked(true);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            _checkGetResponses.setButtonDrawable(
                                    R.drawable.uncheckedbox
                            );
                            _checkStopSms.setVisibility(View.VISIBLE);
                        }
                        try {
                            if (_id.equals("1")) {
                                // Setting the same text fires the TextWatcher again, so the count
                                // reflects the new Stop SMS state; the cursor then moves to the
                                // end.
                                textMessage.setText(
                                        "" +
                                                textMessage.getText().toString()
                                );
                                textMessage.setSelection(
                                        textMessage.length()
                                );
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        editCountChar.setText(
                                getActivity().getResources().getString(
                                        R.string.const_remaining_char) +
                                        String.valueOf(
                                                remainingChars
                                        ) + (hasWidthToCpt ? "   " : "\n") +
                                        getActivity().getResources().getString(
                                                R.string.const_nb_sms
                                        ) +
                                        String.valueOf(numberSms)
                        );
                        refreshCount();
                        comeFromResponse = false;
                    }
                }
        );

        wrapperStopSms.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        try {
                            // Only status "1" reacts. The alert appears on every click except the
                            // first, then the box is forced checked.
                            if (_id.equals("1") && !comeFromResponse) {
                                if (!firstCall)
                                    TemplateDialog.showAlertStopSms(
                                            getActivity()
                                    );
                                firstCall = false;
                                _checkStopSms.setButtonDrawable(
                                        R.drawable.checkedbox
                                );
                                _checkStopSms.setChecked(true);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        // Silent first click: with status "1" it checks the box without the alert because
        // firstCall is still true.
        wrapperStopSms.performClick();

        // Sets the initial box state for each status; any other value leaves the box as the layout
        // defines it.
        try {
            if (_id.equals("1"))
                _checkStopSms.setChecked(true);
            else if (_id.equals("2"))
                _checkStopSms.setChecked(false);
            else if (_id.equals("3"))
                _checkStopSms.setChecked(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // First full count of the loaded text with the Stop SMS state just chosen.
        refreshCount();

        return root;
    }

    /**
     * Special characters counted twice in the last count; truncContent subtracts it to keep the
     * cut inside the weighted limit.
     */
    int nbSpec = 0;
    /**
     * Per-part limits. The cumulative limits are 160 for one SMS, 306 for two and 459 for three.
     */
    int maxCharFirstSms = 160;
    int maxCharSecondSms = 146;
    int maxCharThirdSms = 153;

    /**
     * Recounts from the current text and Stop SMS state, the same way the TextWatcher does. Unlike
     * the watcher, it always rewrites the text through updateContent, and in the second band it
     * shows the alert without setting the flag itself.
     */
    @SuppressLint("NewApi")
    public void refreshCount() {
        nbSpec = 0;
        // Resetting from scratch makes repeated calls give the same result, whatever earlier
        // listeners added to _cptChar.
        _cptChar = (_checkStopSms.isChecked() ? _STOP_SMS_SIZE_ : 0);
        updateContent(textMessage.getText().toString());
        _cptChar += textMessage.getText().toString().length();

        for (int i = 0; i < textMessage.getText().toString().length(); i++) {
            int c = textMessage.getText().toString().charAt(i);
            if (c > 122 ||
                    c == '[' ||
                    c == '\\' ||
                    c == ']' ||
                    c == '\n' ||
                    c == 8364) {
                _cptChar++;
                nbSpec++;
            }
        }

        // The count equals the Stop SMS size, plus the length, plus nbSpec. Reaching 459 therefore
        // makes the cut index in truncContent no larger than the text length.
        if (_cptChar >=
                maxCharFirstSms +
                        maxCharSecondSms +
                        maxCharThirdSms)
            truncContent(textMessage.getText().toString());

        if (_cptChar <= maxCharFirstSms) {
            numberSms = 1;
            maxCharSms = maxCharFirstSms;
            remainingChars = maxCharFirstSms - _cptChar;
            alertLongSmsDidAppeared = false;
        } else if (_cptChar >= maxCharFirstSms - 1 &&
                _cptChar < maxCharFirstSms + maxCharSecondSms + 1) {
            String key = preferences.getString("Number", "") +
                    ":" + preferences.getString("Pass", "");

            numberSms = 2;
            maxCharSms = maxCharSecondSms;
            remainingChars = maxCharFirstSms + maxCharSecondSms - _cptChar;

            if (!alertLongSmsDidAppeared &&
                    !preferences.getString(
                            key + "choiceAlertLongSms", ""
                    ).equals("no"))
                callAlertLongSms();
        } else if (_cptChar > maxCharFirstSms + maxCharSecondSms - 1 &&
                _cptChar <=
                        maxCharFirstSms + maxCharSecondSms + maxCharThirdSms +
                                1) {
            numberSms = 3;
            maxCharSms = maxCharThirdSms;
            remainingChars = maxCharFirstSms + maxCharSecondSms +
                    maxCharThirdSms - _cptChar;
        } else {
            numberSms = 3;
            remainingChars = 0;
        }

        editCountChar.setText(
                getActivity().getResources().getString(
                        R.string.const_remaining_char
                ) +
                        String.valueOf(remainingChars) +
                        (hasWidthToCpt ? "   ":"\n") +
                        getActivity().getResources().getString(
                                R.string.const_nb_sms
                        ) +
                        String.valueOf(numberSms)
        );
    }

    /**
     * Binds the sender, template and send-mode fields. It resets the shared lists with the "no
     * template" entry first and starts TaskPrepare. Each field and its label open the same dialog
     * by clicking its wrapper.
     */
    private void initElements(final ViewGroup root) {
        textEmetteurExp = (EditText)root.findViewById(
                R.id.editTextEmetteurExp
        );
        textMod = (EditText)root.findViewById(
                R.id.editTextModeleExp
        );
        editTextModEnvoi = (EditText)root.findViewById(
                R.id.editTextModEnvoi
        );
        editCountChar = (EditText)root.findViewById(
                R.id.textNbChar
        );
        wrapperSender = (LinearLayout)root.findViewById(
                R.id.wrapperSender
        );
        wrapperMod = (LinearLayout)root.findViewById(
                R.id.wrapperMod
        );
        wrapperDate = (LinearLayout)root.findViewById(
                R.id.wrapperDate
        );

        libelleEmetteur = (EditText)root.findViewById(
                R.id.editTextLEmetteurExpress
        );
        libelleMod = (EditText)root.findViewById(
                R.id.editTextLModeleExpress
        );
        libelleDate = (EditText)root.findViewById(
                R.id.editTextLDateEnvoiExpress
        );

        Typeface font1 = Typeface.createFromAsset(
                getActivity().getAssets(),
                "fonts/MYRIADPRO-REGULAR.OTF"
        );
        editCountChar.setTypeface(font1);

        // New list objects each time, so entries added for an earlier view are dropped.
        emetteurs = new ArrayList<>();
        templatesNames = new ArrayList<>();
        templatesValues = new ArrayList<>();

        // Keeps the name and value lists aligned: position 0 selects no template and an empty
        // message.
        templatesNames.add(getResources().getString(R.string.nomodele));
        templatesValues.add("");

        new TaskPrepare(getActivity(), 0).execute();

        textEmetteurExp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                wrapperSender.performClick();
            }
        });

        wrapperSender.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The dialog is built on each click, so it lists whatever populate has
                        // added by then.
                        QustomDialogBuilder qustomDialogBuilder =
                                new QustomDialogBuilder(view.getContext())
                                        .setTitle(
                                                getActivity().getResources().getString(
                                                        R.string.spinner_sender
                                                )
                                        )
                                        .setTitleColor(
                                                Color.rgb(255, 156, 0)
                                        )
                                        .setDividerColor(
                                                Color.rgb(255, 156, 0)
                                        )
                                        .setMessage(null);

                        final Dialog d = qustomDialogBuilder.create();

                        // The empty DialogInterface listener does nothing; choices are handled by
                        // the item-click listener, whose position indexes emetteurs directly.
                        qustomDialogBuilder.setItems(
                                DataFormater.getTabFromList(emetteurs),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                    }
                                },
                                getActivity(),
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(
                                            final AdapterView<?> parent,
                                            final View itemView,
                                            final int position,
                                            final long id) {
                                        // Sets the shown name and the name that will be sent, then
                                        // closes the dialog.
                                        textEmetteurExp.setText(emetteurs.get(position));
                                        _senderName = emetteurs.get(position);
                                        d.dismiss();
                                    }
                                }
                        );

                        d.show();
                    }
                }
        );

        libelleEmetteur.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        wrapperSender.performClick();
                    }
                }
        );

        textMod.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        wrapperMod.performClick();
                    }
                }
        );

        wrapperMod.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(
                        view.getContext())
                        .setTitle(getActivity().getResources().getString(
                                R.string.spinner_modele))
                        .setTitleColor(Color.rgb(255, 156, 0))
                        .setDividerColor(Color.rgb(255, 156, 0))
                        .setMessage(null);

                final Dialog d = qustomDialogBuilder.create();

                qustomDialogBuilder.setItems(
                        DataFormater.getTabFromList(templatesNames),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                            }
                        },
                        getActivity(),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(final AdapterView<?> parent,
                                                    final View itemView,
                                                    final int position,
                                                    final long id) {
                                // Setting the body fires the TextWatcher, so the counter follows
                                // the chosen template.
                                textMod.setText(templatesNames.get(position));
                                textMessage.setText(
                                        templatesValues.get(
                                                position
                                        )
                                );
                                d.dismiss();
                            }
                        }
                );

                d.show();
            }
        });

        libelleMod.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        wrapperMod.performClick();
                    }
                }
        );

        // Index 0 is send now and index 1 is send later; the date dialog relies on this order.
        final List<String> modes = new ArrayList<>();

        modes.add(
                getActivity().getResources().getString(
                        R.string.const_send_now
                )
        );
        modes.add(
                getActivity().getResources().getString(
                        R.string.const_send_later
                )
        );

        _cptSms = 1;
        editTextModEnvoi.setText(modes.get(0));

        editTextModEnvoi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                wrapperDate.performClick();
            }
        });

        wrapperDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(view.getContext())
                        .setTitle(getActivity().getResources().getString(R.string.spinner_date))
                        .setTitleColor(Color.rgb(255, 156, 0))
                        .setDividerColor(Color.rgb(255, 156, 0))
                        .setMessage(null);

                final Dialog d = qustomDialogBuilder.create();

                final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };

                qustomDialogBuilder.setItems(
                        DataFormater.getTabFromList(modes),
                        okListener,
                        getActivity(),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(final AdapterView<?> parent,
                                                    final View itemView,
                                                    final int position,
                                                    final long id) {
                                editTextModEnvoi.setText(
                                        modes.get(position)
                                );
                                // Position 1 is "send later", which opens the date and time
                                // picker; "send now" clears any date and time chosen before.
                                if (position == 1) callDateTimePicker();
                                else {_sendDate = null; _sendTime = null;}
                                d.dismiss();
                            }
                        }
                );
                d.show();
            }
        });

        libelleDate.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        wrapperDate.performClick();
                    }
                }
        );
    }

    /**
     * Checks each comma-separated number, normalizes it to an international form without a leading
     * "00", and appends it to _recipients with commas. Returns false at the first bad number,
     * leaving _recipients partly filled, so the caller must reset it to "" before each call.
     */
    private boolean Valids(final String strNum) {
        boolean valid = false;

        // This local array hides the static EditText of the same name inside this method.
        String[] numbers = getNumbers(strNum);
        for (int i = 0; i < numbers.length; i++) {
            // Spaces, '+', dots and dashes are all removed. Example: "+33 6 12 34 56 78" becomes
            // "33612345678".
            numbers[i] = numbers[i].replaceAll("\\D+", ""); // keep digits only

            // An empty entry, such as the one from "1,,2", has 0 digits and fails here; so does an
            // empty field.
            if (numbers[i].length() < 6) {
                return valid;
            }
            // Numbers starting with "0" must be "00" international or a ten-digit "06"/"07"
            // number; any other leading 0 fails.
            if (numbers[i].startsWith("0")) {
                if (numbers[i].startsWith("00")) {
                    // A "0033" number starting with 6 or 7 and exactly 13 digits loses its "00".
                    // Example: "0033612345678" becomes "33612345678". Other "00" numbers of six or
                    // more digits lose their "00" below.
                    if (numbers[i].startsWith("0033")) {
                        if ((numbers[i].startsWith("00336")
                                || numbers[i].startsWith("00337"))
                                && numbers[i].length() == 13) {
                            numbers[i] = numbers[i].substring(2, numbers[i].length());
                        }
                    }
                    else if (numbers[i].length() < 6) {
                        return valid;
                    }
                } else if ((numbers[i].startsWith("06")
                        || numbers[i].startsWith("07"))
                        && numbers[i].length() == 10) {
                } else {
                    return valid;
                }
            }
            else  if((numbers[i].startsWith("336") || numbers[i].startsWith("337")) &&
                    numbers[i].length() != 11){
                return valid;
            }

            // A domestic number has its leading 0 replaced by "33". Example: "0612345678" becomes
            // "33612345678". An international "00" number keeps its country code:
            // "00447911123456" becomes "447911123456".
            if (numbers[i].startsWith("00")) {
                numbers[i] = numbers[i].substring(2);
            } else if (numbers[i].startsWith("0")) {
                numbers[i] = "33" + numbers[i].substring(1, numbers[i].length());
            }

            // Example: "0612345678,0798765432" gives "33612345678,33798765432", with no trailing
            // comma after the last number.
            _recipients += numbers[i];
            if (i != numbers.length - 1)
                _recipients += ",";
        }
        valid = true;
        return valid;
    }

    private String[] getNumbers(final String numbers) {
        // String.split drops trailing empty strings, so "a,b," yields two entries, while an empty
        // middle entry is kept and then rejected.
        return numbers.split(",");
    }

    @SuppressLint("NewApi")
    private void callAlertLongSms() {
        final QustomDialogBuilder builder = new QustomDialogBuilder(getActivity());

        builder.setTitle(getActivity().getResources().getString(
                R.string.const_caution));
        builder.setTitleColor(Color.rgb(255, 156, 0));
        builder.setDividerColor(Color.rgb(255, 156, 0));

        builder.setCustomView(R.layout.alert_long_sms_layout, getActivity());

        final Dialog d = builder.create();
        d.show();

        Button submitView = (Button) d.findViewById(R.id.longsms_btn);
        Button disableView = (Button) d.findViewById(R.id.longsms_dontshow);

        submitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the alert from reopening on each keystroke while the count stays above one
                // SMS.
                alertLongSmsDidAppeared = true;
                d.dismiss();
            }
        });

        disableView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                String key = preferences.getString("Number", "") + ":" +
                        preferences.getString("Pass", "");
                editor.putString(key + "choiceAlertLongSms", "no");
                editor.apply();
                d.dismiss();
            }
        });
    }

    /**
     * Opens the date and time picker. On submit it stores a future moment as _sendDate (yyyyMMdd)
     * and _sendTime (HHmm) and shows it in the send-mode field. A past moment or a cancel clears
     * both, which means send now.
     */
    private void callDateTimePicker() {
        final QustomDialogBuilder builder = new QustomDialogBuilder(getActivity());

        builder.setTitle(getActivity().getResources().getString(R.string.spinner_date));
        builder.setTitleColor(Color.rgb(255, 156, 0));
        builder.setDividerColor(Color.rgb(255, 156, 0));

        builder.setCustomView(R.layout.date_time_picker_layout, getActivity());

        final Dialog d = builder.create();
        d.show();

        // Starts at the current time; only the year, month, day, hour and minute are overwritten,
        // so the current seconds carry into the comparison.
        final Calendar calendar = Calendar.getInstance();

        final DatePicker datePicker = (DatePicker) d.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) d.findViewById(R.id.timePicker);

        Button submitView = (Button) d.findViewById(R.id.get_time_btn);
        Button cancelView = (Button) d.findViewById(R.id.cancel_time);

        submitView.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                calendar.set(Calendar.YEAR,
                        datePicker.getYear());
                calendar.set(Calendar.MONTH,
                        datePicker.getMonth());
                calendar.set(Calendar.DATE,
                        datePicker.getDay());
                calendar.set(Calendar.HOUR_OF_DAY,
                        timePicker.getHourOfDay());
                calendar.set(Calendar.MINUTE,
                        timePicker.getMinute());

                String time = "";
                String date = "";

                String hour = "";
                String minute = "";
                String year = "";
                String month = "";
                String day = "";
                // Pads each part to two digits. Example: hour 9 and minute 7 give "09" and "07",
                // so the time is "0907".
                if (String.valueOf(calendar.getTime().getHours()).length() > 1)
                    hour = String.valueOf(calendar.getTime().getHours());
                else
                    hour = "0" + String.valueOf(calendar.getTime().getHours());
                if (String.valueOf(calendar.getTime().getMinutes()).length() > 1)
                    minute = String.valueOf(calendar.getTime().getMinutes());
                else
                    minute = "0" + String.valueOf(calendar.getTime().getMinutes());
                // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1.
                // Example: month index 2 becomes "03".
                year = String.valueOf(calendar.getTime().getYear() + 1900);
                if (String.valueOf(calendar.getTime().getMonth() + 1).length() > 1)
                    month = String.valueOf(calendar.getTime().getMonth() + 1);
                else
                    month = "0" + String.valueOf(calendar.getTime().getMonth() + 1);
                if (String.valueOf(calendar.getTime().getDate()).length() > 1)
                    day = String.valueOf(calendar.getTime().getDate());
                else
                    day = "0" + String.valueOf(calendar.getTime().getDate());

                time += hour +
                        minute;
                date += year +
                        month +
                        day;

                Date current = new Date(System.currentTimeMillis());
                Date chosen = new Date(calendar.getTimeInMillis());

                // Cancelling, or choosing a past moment, falls back to sending now.
                if (current.compareTo(chosen) < 0) {
                    editTextModEnvoi.setText(
                            getActivity().getResources().getString(
                                    R.string.const_at_date
                            ) +
                                    " " + day + "/" + month + "/" + year +
                                    " " + getActivity().getResources().getString(R.string.const_at_time) + " " + hour + ":" + minute
                    );
                    _sendTime = time;
                    _sendDate = date;
                } else {
                    editTextModEnvoi.setText(R.string.const_send_now);
                    _sendDate = null;
                    _sendTime = null;
                    TemplateDialog.showAlertPreviousDate(getActivity());
                }

                d.dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editTextModEnvoi.setText(
                        getActivity().getResources().getString(
                                R.string.const_send_now
                        )
                );
                _sendDate = null;
                _sendTime = null;

                d.dismiss();
            }
        });
    }

    /**
     * Replaces the text with DataFormater's version. The watcher is detached so setText does not
     * start a nested count, and the cursor goes to the end because setText resets it.
     */
    private void updateContent(final String text) {
        textMessage.removeTextChangedListener(tW);
        textMessage.setText(DataFormater.formateString(text));
        textMessage.addTextChangedListener(tW);
        textMessage.setSelection(textMessage.getText().length());
    }

    /**
     * Keeps the weighted count at 459. Example: Stop SMS off and 2 special characters keep the
     * first 457 characters.
     */
    private void truncContent(final String text) {
        textMessage.removeTextChangedListener(tW);
        textMessage.setText(text.substring(
                0, maxCharFirstSms + maxCharSecondSms + maxCharThirdSms -
                        (_checkStopSms.isChecked() ? _STOP_SMS_SIZE_ : 0) - nbSpec)
        );
        textMessage.addTextChangedListener(tW);
        textMessage.setSelection(textMessage.getText().length());
    }

    /**
     * Uses the horizontal density below 270 dpi to choose a two-line counter instead of one line.
     */
    private void controlWidth(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        if(displaymetrics.xdpi < 270)
            hasWidthToCpt = false;
        else
            hasWidthToCpt = true;

    }

    /**
     * Appends the loaded senders and templates, then selects the first of each. Index 0 of the
     * template lists is the "no template" entry, so the message starts empty. With no senders,
     * get(0) throws before anything is set, and _senderName stays null.
     */
    public void populate(final List<String> em,
                         final List<String> tn,
                         final List<String> tv) {
        emetteurs.addAll(em);
        templatesNames.addAll(tn);
        templatesValues.addAll(tv);

        try {
            textEmetteurExp.setText(emetteurs.get(0));
            _senderName = emetteurs.get(0);
            textMessage.setText(templatesValues.get(0));
            textMod.setText(templatesNames.get(0));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks in this order: a sender is set, the network is up, the message is not empty, and
     * every number is valid. Only then does it start TaskMessageExpress with the normalized
     * recipients. The replies and Stop SMS flags go as "1" or "0", and a null date and time mean
     * send now.
     */
    public void sendMessageExpress() {
        if (_senderName == null) {
            TemplateDialog.showAlertInvalidSenderName(getActivity());
        }
        else if (NetworkChangeReceiver.isConnected) {
            if (textMessage.getText().toString().length() > 0) {
                // Valids appends to _recipients, so it is emptied before each validation.
                _recipients = "";
                String strNum = numbers.getText().toString();
                if (Valids(strNum)) {
                    new TaskMessageExpress(
                            _senderName,
                            textMessage.getText().toString(),
                            _recipients,
                            (_checkGetResponses.isChecked() ? "1" : "0"),
                            _sendDate,
                            _sendTime,
                            (_checkStopSms.isChecked() ? "1" : "0"),
                            "5",
                            _activityContext
                    ).execute();
                } else {
                    TemplateDialog.showAlertWrongNumbers(getActivity());
                }
            } else {
                TemplateDialog.showAlertEmptyMessage(getActivity());
            }
        }
        else
            TemplateDialog.showAlertConnectionLost(getActivity());
    }

    /**
     * Parses the reply to a send. Success replaces the view in R.id.accueil with FragmentHistory
     * on the back stack. An error_id of "5" or "4" shows the matching alert, and any other error
     * shows the generic failure alert. A NullPointerException is logged with no dialog.
     */
    public void receive(final String dataJSON) {
        try {
            JSONObject obj = new JSONObject(dataJSON);

            if (obj.getString("status").equals("success")) {
                HomeActivity._l.setVisibility(View.GONE);
                HomeActivity._backButton.setVisibility(View.VISIBLE);
                FragmentHistory fm = new FragmentHistory();
                FragmentTransaction fT = _fManager.beginTransaction();
                fT.addToBackStack("FragmentHistory");
                fT.replace(R.id.accueil, fm);
                fT.commit();
            } else {
                // The error object is read only on failure, so a failure reply without "error"
                // goes to the JSONException branch.
                if (obj.getJSONObject("error").getString(
                        "error_id").equals("5")) {
                    TemplateDialog.showAlertNotEnoughSms(_activityContext);
                } else if (obj.getJSONObject(
                        "error").getString("error_id").equals("4")) {
                    TemplateDialog.showAlertMessageTooLong(_activityContext);
                } else {
                    TemplateDialog.showAlertFailMessage(_activityContext);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // no reply, or not the expected one: the SMS was not sent
            TemplateDialog.showAlertFailMessage(_activityContext);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
