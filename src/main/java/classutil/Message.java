/*
 * Builds a view of one server message from a JSON object, keeping every field as a string, and
 * renders it as two text blocks: a title with the quoted body, and a details block with sender,
 * counts and cost followed by delivery statistics. The five statistic counts do not come from the
 * JSON; they are filled later through the setters, and until then the details block prints the
 * word null for them.
 */
package classutil;

import android.content.Context;

import com.multiwizz.envoyersmspro.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Permet la création des objets Message à partir des json messages du serveur.
 */

public class Message
{
    private String _messageId;
    private String _messageDate;
    private String _messageValue;
    private String _messageStatusId;
    private String _messageSenderName;
    private String _messageRecipientCount;
    private String _messageSmsCost;
    private String _messageFrom;
    private String _messageTitle;
    private String _number1;
    private String _number2;
    private String _number3;
    private String _number4;
    private String _number5;


    /**
     * Keys are read in the order below; if one is missing, getString throws JSONException, which
     * is caught, so that field and every later one, the five counts included, stay null. A null
     * responseMessage is caught the same way.
     */
    public Message(JSONObject responseMessage, JSONObject responseStatsMessage)
    {
        try
        {
            _messageId              = responseMessage.getString("message_id");
            _messageDate            = responseMessage.getString("message_date");
            _messageValue           = responseMessage.getString("message_value");
            _messageStatusId        = responseMessage.getString("message_status_id");
            _messageSenderName      = responseMessage.getString("message_sender_name");
            _messageRecipientCount  = responseMessage.getString("message_recipient_count");
            _messageSmsCost         = responseMessage.getString("message_sms_cost");
            _messageFrom            = responseMessage.getString("message_from");
            _messageTitle           = responseMessage.getString("message_title");
            // The literal text null, not a null reference, so concatenation and equals in
            // getHidenPart work even when no setter ran.
            _number1 = "null";
            _number2 = "null";
            _number3 = "null";
            _number4 = "null";
            _number5 = "null";
        }
        catch (JSONException e){e.printStackTrace();}
        catch (NullPointerException e){e.printStackTrace();}
    }

    public String getMessageId()
    {
        return _messageId;
    }
    public String getMessageDate()
    {
        return _messageDate;
    }
    public String getMessageValue()
    {
        return _messageValue;
    }
    public String getMessageStatusId()
    {
        return _messageStatusId;
    }
    public String getMessageSenderName()
    {
        return _messageSenderName;
    }
    public String getMessageRecipientCount()
    {
        return _messageRecipientCount;
    }
    public String getMessageSmsCost()
    {
        return _messageSmsCost;
    }
    public String getMessageFrom()
    {
        return _messageFrom;
    }
    public String getMessageTitle()
    {
        return _messageTitle;
    }
    public String getNumber1()
    {
        return _number1;
    }
    public String getNumber2()
    {
        return _number2;
    }
    public String getNumber3()
    {
        return _number3;
    }
    public String getNumber4()
    {
        return _number4;
    }
    public String getNumber5()
    {
        return _number5;
    }
    public void setNumber1(String value)
    {
        _number1 = value;
    }
    public void setNumber2(String value)
    {
        _number2 = value;
    }
    public void setNumber3(String value)
    {
        _number3 =  value;
    }
    public void setNumber4(String value)
    {
        _number4 = value;
    }
    public void setNumber5(String value)
    {
        _number5 = value;
    }
    public String getVisiblePart(Context c)
    {
        String partDate, partContent;

        partDate = _messageTitle;

        // The pattern matches a backslash followed by n as two characters, not a newline; with the
        // next step, Hi\n\nthere written with literal backslashes becomes Hi  there, then Hi
        // there.
        String nR = _messageValue.replaceAll("\\\\n", " ");
        nR = nR.replaceAll(" {2,}", " ");

        // The label resource is followed directly by the cleaned text in guillemets, with no space
        // added between them.
        partContent = c.getResources().getString(R.string.const_message) + "«" + nR + "»";

        return partDate + "\n" + partContent;
    }
    public String getHidenPart(Context c)
    {
        String part1 = "",
                part2 = "";

        // Each detail is a label resource, the raw value and a newline; the cost line adds a blank
        // line before the statistics.
        part1 += c.getResources().getString(R.string.const_from) +
                _messageFrom + "\n";
        part1 += c.getResources().getString(R.string.const_sender_name) +
                _messageSenderName + "\n";
        part1 += c.getResources().getString(R.string.const_nb_recipients) +
                _messageRecipientCount + "\n";
        part1 += c.getResources().getString(R.string.const_nb_consumed_sms) +
                _messageSmsCost + "\n\n";

        // Statistiques d'envoi, sauf pour les statuts 3, 5, 7 et 8
        if(     !_messageStatusId.equals("3") &&
                !_messageStatusId.equals("5") &&
                !_messageStatusId.equals("7") &&
                !_messageStatusId.equals("8"))
        {
            // Counts appear in the fixed order sent, waiting, processing, unsent; the unsent line
            // has no trailing newline, so nothing dangles when the stop line is skipped.
            part2 +=  _number1 + " " + c.getResources().getString(R.string.const_sent) + "\n";
            part2 +=   _number2 + " " + c.getResources().getString(R.string.const_waiting) + "\n";
            part2 +=   _number3 + " " + c.getResources().getString(R.string.const_processing) + "\n";
            part2 +=   _number4 + " " + c.getResources().getString(R.string.const_unsent);

            // Only the exact text 0 hides the stop line; the default null text is not 0, so the
            // line shows if setNumber5 was never called. With 2 it appends a newline, 2 and the
            // stop-SMS label.
            if(!_number5.equals("0"))
            {
                part2 +=  "\n" + _number5 + " " + c.getResources().getString(R.string.const_stop_sms);
            }
        }

        return part1 + part2;
    }
}
