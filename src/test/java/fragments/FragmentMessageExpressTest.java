package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.multiwizz.envoyersmspro.R;

import customcomponents.DatePicker;
import customcomponents.TimePicker;

import driver.AppDriver;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tasks.TaskMessageExpress;

@RunWith(RobolectricTestRunner.class)
public class FragmentMessageExpressTest {

	@Rule
	public AppDriver app = new AppDriver();
	private Activity home;

	private void open(String number, String pass) throws Exception {
		home = app.logIn(number, pass);
		app.click(R.id.buttonMsgExp);
	}

	private void type(int id, String text) {
		((EditText) home.findViewById(id)).setText(text);
	}

	private String counter() {
		return AppDriver.text(home, R.id.textNbChar).replace('\n', ' ');
	}

	private String repeat(String s, int times) {
		return new String(new char[times]).replace("\0", s);
	}

	@Test
	public void sendsToTypedNumbersOpensHistoryAndChargesTheAccount() throws Exception {
		open("0600000001", "secret1");
		assertEquals("MARTIN", AppDriver.text(home, R.id.editTextEmetteurExp));
		type(R.id.editTextSNumeros, "06 12 34 56 78, 0033 7 11 22 33 44");
		type(R.id.editTextMessageExpress, "Bonjour");
		app.click(R.id.buttonSendMessageExpress);

		JSONObject sent = app.server.messages().get(0);
		assertEquals("[\"33612345678\",\"33711223344\"]", sent.getJSONArray("recipients").toString());
		assertEquals("MARTIN", sent.getString("message_sender_name"));
		ExpandableListView history = (ExpandableListView) home.findViewById(R.id.listMessages);
		assertTrue(((String) history.getExpandableListAdapter().getGroup(0)).contains("Message : «Bonjour»"));
		app.back();
		assertEquals("498", AppDriver.text(home, R.id.editTextSMSAv));
		assertEquals("122", AppDriver.text(home, R.id.editTextSMSSend));
	}

	@Test
	public void templateAndCounterFollowTheParts() throws Exception {
		open("0600000001", "secret1");
		assertFalse(((CheckBox) home.findViewById(R.id.chkStopSms)).isChecked());
		app.click(R.id.wrapperMod);
		AppDriver.dialogList().performItemClick(null, 1, 0);
		assertEquals("Croissants a -20% ce week-end !", AppDriver.text(home, R.id.editTextMessageExpress));
		assertEquals("Promo", AppDriver.text(home, R.id.editTextModeleExp));

		type(R.id.editTextMessageExpress, repeat("a", 160));
		assertEquals("Caractères restants : 0 SMS : 1", counter());
		type(R.id.editTextMessageExpress, repeat("a", 159) + "[");
		assertEquals("Caractères restants : 145 SMS : 2", counter());
		assertTrue(AppDriver.dialogText().contains("il sera envoyé en plusieurs SMS"));
		type(R.id.editTextMessageExpress, repeat("a", 307));
		assertEquals("Caractères restants : 152 SMS : 3", counter());
		type(R.id.editTextMessageExpress, repeat("a", 500));
		assertEquals(459, AppDriver.text(home, R.id.editTextMessageExpress).length());
		assertEquals("Caractères restants : 0 SMS : 3", counter());

		((CheckBox) home.findViewById(R.id.chkStopSms)).performClick();
		assertEquals(440, AppDriver.text(home, R.id.editTextMessageExpress).length());
	}

	@Test
	public void stopSmsStartsAsTheAccountSays() throws Exception {
		home = app.logInSaved("0600000002", "secret2", "22");
		app.click(R.id.buttonMsgExp);
		CheckBox stop = (CheckBox) home.findViewById(R.id.chkStopSms);
		assertTrue(stop.isChecked());
		stop.performClick();
		assertTrue(stop.isChecked());
		assertTrue(AppDriver.dialogText().contains("La mention STOP SMS est obligatoire sur ce compte."));
		assertEquals("Caractères restants : 141 SMS : 1", counter());

		type(R.id.editTextSNumeros, "0612345678,0698765432");
		type(R.id.editTextMessageExpress, repeat("b", 350));
		app.click(R.id.buttonSendMessageExpress);
		assertTrue(AppDriver.dialogText().contains("Vous n'avez pas assez de SMS."));
		assertEquals(0, app.server.messages().size());
	}

	private Dialog pickSendLater() throws Exception {
		app.click(R.id.wrapperDate);
		AppDriver.dialogList().performItemClick(null, 1, 0);
		return ShadowDialog.getLatestDialog();
	}

	private void sendLaterOn(int year) throws Exception {
		Dialog picker = pickSendLater();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, 11, 24);
		((TimePicker) picker.findViewById(R.id.timePicker)).setHour(18);
		((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(5);
		picker.findViewById(R.id.get_time_btn).performClick();
	}

	/** Sends from the form, then comes back to a new one. */
	private String sendAndReopen(String text) throws Exception {
		type(R.id.editTextSNumeros, "0612345678");
		type(R.id.editTextMessageExpress, text);
		app.click(R.id.buttonSendMessageExpress);
		app.back();
		app.click(R.id.buttonMsgExp);
		return app.server.messages().get(app.server.messages().size() - 1).getString("message_status_id");
	}

	@Test
	public void sendLaterSendsTheDateAndRefusesThePast() throws Exception {
		open("0600000001", "secret1");
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		sendLaterOn(year);
		Dialog picker = pickSendLater();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2020, 0, 1);
		picker.findViewById(R.id.get_time_btn).performClick();
		assertTrue(AppDriver.dialogText().contains("La date d'envoi doit être à venir."));
		assertEquals("Envoi immédiat", AppDriver.text(home, R.id.editTextModEnvoi));
		assertEquals("2", sendAndReopen("Bonjour"));

		// a date chosen before is dropped by cancelling the picker, or by choosing to send now
		sendLaterOn(year);
		pickSendLater().findViewById(R.id.cancel_time).performClick();
		assertEquals("2", sendAndReopen("Bonjour"));
		sendLaterOn(year);
		app.click(R.id.wrapperDate);
		AppDriver.dialogList().performItemClick(null, 0, 0);
		assertEquals("2", sendAndReopen("Bonjour"));

		sendLaterOn(year);
		assertEquals("Le 24/12/" + year + " à 18:05", AppDriver.text(home, R.id.editTextModEnvoi));
		assertEquals("1", sendAndReopen("Joyeux Noel"));
		assertEquals(year + "-12-24 18:05:00", app.server.messages().get(3).getString("message_date"));
	}

	@Test
	public void checksNumbersAndTextBeforeSending() throws Exception {
		open("0600000001", "secret1");
		type(R.id.editTextMessageExpress, "");
		type(R.id.editTextSNumeros, "0612345678");
		app.click(R.id.buttonSendMessageExpress);
		assertTrue(AppDriver.dialogText().contains("Le message est vide."));

		type(R.id.editTextMessageExpress, "Bonjour");
		for (String wrong : new String[] {"0512345678", "061234567", "3361234567", "12345", "0612345678,,0698765432"}) {
			type(R.id.editTextSNumeros, wrong);
			app.click(R.id.buttonSendMessageExpress);
			assertTrue(wrong, AppDriver.dialogText().contains("Un ou plusieurs numéros ne sont pas valides."));
		}
		assertEquals(0, app.server.messages().size());

		type(R.id.editTextSNumeros, "+33 6 12 34 56 78;, 0033 7 00 90 01 23, 33712345678, 0044 7911 123456");
		app.click(R.id.buttonSendMessageExpress);
		assertEquals("[\"33612345678\",\"33700900123\",\"33712345678\",\"447911123456\"]",
				app.server.messages().get(0).getJSONArray("recipients").toString());
	}

	@Test
	public void tooLongTextIsRefusedByTheService() throws Exception {
		open("0600000001", "secret1");
		new TaskMessageExpress("MARTIN", repeat("c", 470), "33612345678", "0", null, null, "0", "5", home).execute();
		app.run();
		assertTrue(AppDriver.dialogText().contains("Le message est trop long."));
	}
}
