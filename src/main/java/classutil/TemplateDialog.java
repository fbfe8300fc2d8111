/*
 * Builds and shows alerts for the app's error and success cases, one new QustomDialogBuilder per
 * call. Every method runs the same steps in order. It sets the title, the title and divider
 * colours and the message from string resources. It then calls create() and wires the builder's
 * dismiss button to close the returned Dialog. Finally it calls show(). No state is kept between
 * calls, so each call gives a separate dialog. Only showAlertNotEnoughSms swaps the plain message
 * for a TextView carrying a tappable web link.
 */
package classutil;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.multiwizz.envoyersmspro.R;

import customcomponents.QustomDialogBuilder;

/**
 * Holds only static methods and no fields, so dialogs share nothing. The Context passed in is
 * handed to the builder and used for every string lookup.
 */
public class TemplateDialog {

	/**
	 * Shows the const_fail_message text under the const_error title. Title and divider both use
	 * the RGB triple 255,156,0. The setters are chained, so the builder's setters return the
	 * builder itself.
	 */
	public static void showAlertFailMessage(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_error)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.const_fail_message));                 
     // create() must run before the listener is built, because the anonymous listener captures the
     // final local d and so closes exactly this Dialog.
     final Dialog d = qustomDialogBuilder.create();

     // Only dismissal is wired here; a click on the builder's dismiss button runs no other action.
     qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                 d.dismiss();
         }
     });
     
     // show() comes last, so the click listener is already attached by the time the button is
     // visible.
     d.show();
	}
	
	/**
	 * Same flow as showAlertFailMessage, with the wrong_numbers message.
	 */
	public static void showAlertWrongNumbers(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_error)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.wrong_numbers));                 
     final Dialog d = qustomDialogBuilder.create();

     qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                 d.dismiss();
         }
     });
     
     d.show();
	}
	
	/**
	 * Same flow, with the alert_previous_date message.
	 */
	public static void showAlertPreviousDate(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_error)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.alert_previous_date));                 
     final Dialog d = qustomDialogBuilder.create();

     qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                 d.dismiss();
         }
     });
     
     d.show();
	}
	
	/**
	 * Same flow, with the const_fail_prepare message.
	 */
	public static void showAlertFailPrepare(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_error)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.const_fail_prepare));                 
     final Dialog d = qustomDialogBuilder.create();

     qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                 d.dismiss();
         }
     });
     
     d.show();
	}
	
	/**
	 * Same flow, with the const_empty_message message.
	 */
	public static void showAlertEmptyMessage(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_error)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.const_empty_message));                 
     final Dialog d = qustomDialogBuilder.create();

     qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                 d.dismiss();
         }
     });
     
     d.show();
	}
	
	/**
	 * Same flow, with the alert_not_connected message. The title is const_error, as in all the
	 * failure alerts here.
	 */
	public static void showAlertConnectionLost(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_error)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.alert_not_connected));                 
     final Dialog d = qustomDialogBuilder.create();

     qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                 d.dismiss();
         }
     });
     
     d.show();
	}
	
	
	/**
	 * Same flow, with the alert_empty_fields message.
	 */
	public static void showAlertEmptyFields(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_error)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.alert_empty_fields));                 
     final Dialog d = qustomDialogBuilder.create();

     qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                 d.dismiss();
         }
     });
     
     d.show();
	}
	
	
	/**
	 * Same flow, with the alert_message_too_long message.
	 */
	public static void showAlertMessageTooLong(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_error)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.alert_message_too_long));                 
     final Dialog d = qustomDialogBuilder.create();

     qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                 d.dismiss();
         }
     });
     
     d.show();
	}
	
	/**
	 * Same flow, with the alert_no_phone_number message.
	 */
	public static void showAlertNoPhone(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_error)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.alert_no_phone_number));                 
     final Dialog d = qustomDialogBuilder.create();

     qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                 d.dismiss();
         }
     });
     
     d.show();
	}
	
	
	/**
	 * The builder is set up step by step rather than chained, because the body is a custom view
	 * instead of a message string.
	 */
	public static void showAlertNotEnoughSms(Context context) {
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context);                
		qustomDialogBuilder.setTitle(context.getResources().getString(R.string.const_error));     
		qustomDialogBuilder.setTitleColor(Color.rgb(255,156,0));        
		qustomDialogBuilder.setDividerColor(Color.rgb(255,156,0));
		
		// A TextView is created here in code, so its colour, size and click handling are all set
		// by hand below.
		TextView message = new TextView(context);
		// The two resource strings are joined with no separator. The newline puts the web address
		// on its own line. A SpannableString is used so that Linkify can attach spans to the text.
		SpannableString s = new SpannableString(context.getResources().getString(R.string.alert_not_enough_sms1)+context.getResources().getString(R.string.alert_not_enough_sms2)+"\nhttp://www.bulk-texts.example");
		// With WEB_URLS only web addresses become URLSpans; phone numbers or email addresses in
		// the strings stay plain text.
		Linkify.addLinks(s, Linkify.WEB_URLS);
		message.setText(s);
		message.setTextColor(Color.BLACK);
		// The single-argument setTextSize reads 15 as scaled pixels.
		message.setTextSize(15);
		// Without LinkMovementMethod the link spans would be drawn, but tapping them would do
		// nothing.
		message.setMovementMethod(LinkMovementMethod.getInstance());
		// The view is set before create(), in the same place where the other methods call
		// setMessage.
		qustomDialogBuilder.setCustomView(message,context);
		
		// As in the other methods, d must exist before the listener that captures it is built.
		final Dialog d = qustomDialogBuilder.create();

		qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		d.dismiss();
		} });

		// The dialog holds the linked text and the same dismiss button as every other alert.
		d.show();
	}
	
	/**
	 * Success variant: the title comes from const_succes and the message from const_succes_mail,
	 * but the colours are the same as in the error alerts.
	 */
	public static void showAlertSuccesMail(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_succes)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.const_succes_mail));                 
		// The indentation changes here, but the steps and their order are the same as in the
		// methods above.
		final Dialog d = qustomDialogBuilder.create();
	
		qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			d.dismiss();
			}
		});
	    
		  d.show();
	}
	
	/**
	 * Failure counterpart of showAlertSuccesMail, with the const_error title and the
	 * const_fail_mail message.
	 */
	public static void showAlertFailMail(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_error)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.const_fail_mail));                 
		final Dialog d = qustomDialogBuilder.create();
	
		qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			d.dismiss();
			}
		});
	    
		  d.show();
	}
	
	/**
	 * Same flow, with the const_fail_test message.
	 */
	public static void showAlertFailSmsTest(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_error)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.const_fail_test));                 
		final Dialog d = qustomDialogBuilder.create();

		qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			d.dismiss();
			}
		});

		d.show();
	}
	
	/**
	 * Same flow, with the const_fail_test_stop message.
	 */
	public static void showAlertFailStopSmsTest(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_error)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.const_fail_test_stop));                 
		final Dialog d = qustomDialogBuilder.create();

		qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			d.dismiss();
			}
		});

		d.show();
	}
	
	/**
	 * Success alert, with the const_succes title and the const_succes_test message.
	 */
	public static void showAlertSuccesSmsTest(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_succes)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.const_succes_test));                 
		final Dialog d = qustomDialogBuilder.create();

		qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			d.dismiss();
			}
		});

		d.show();
	}
	
	/**
	 * Shown under the const_error title with the alert_stop_sms message, so it looks like the
	 * failure alerts.
	 */
	public static void showAlertStopSms(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_error)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.alert_stop_sms));                 
		final Dialog d = qustomDialogBuilder.create();

		qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			d.dismiss();
			}
		});

		d.show();
	}
	
	/**
	 * Same flow, with the const_invalid_log message.
	 */
	public static void showAlertWrongLog(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_error)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.const_invalid_log));                 
		final Dialog d = qustomDialogBuilder.create();

		qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			d.dismiss();
			}
		});

		d.show();
	}
	
	/**
	 * Uses const_connection_failed, a different resource from alert_not_connected in
	 * showAlertConnectionLost. Each method is bound to its own message key.
	 */
	public static void showAlertConnectionFailed(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_error)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.const_connection_failed));                 
		final Dialog d = qustomDialogBuilder.create();

		qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			d.dismiss();
			}
		});

		d.show();
	}
	
	/**
	 * Same flow, with the alert_invalid_sender_name message. Callers choose the method; none of
	 * these methods checks any input itself.
	 */
	public static void showAlertInvalidSenderName(Context context){
		final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(context).setTitle(context.getResources().getString(R.string.const_error)).setTitleColor(Color.rgb(255,156,0)).
				setDividerColor(Color.rgb(255,156,0)).setMessage(context.getResources().getString(R.string.alert_invalid_sender_name));                 
		final Dialog d = qustomDialogBuilder.create();

		qustomDialogBuilder.getDismissButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			d.dismiss();
			}
		});

		d.show();
	}
}
