package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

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

import tasks.TaskStep1;

@RunWith(RobolectricTestRunner.class)
public class FragmentStepsTest {

	@Rule
	public AppDriver app = new AppDriver();
	private Activity home;

	private void type(int id, String text) {
		((EditText) home.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return AppDriver.text(home, id);
	}

	private void pick(int wrapper, int item) throws Exception {
		app.click(wrapper);
		AppDriver.dialogList().performItemClick(null, item, 0);
		app.run();
	}

	/** Opens the picker of a later send, set on 24/12 of that year at 18:05. */
	private Dialog sendLaterOn(int year) throws Exception {
		pick(R.id.wrapperDateF, 1);
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, 11, 24);
		((TimePicker) picker.findViewById(R.id.timePicker)).setHour(18);
		((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(5);
		return picker;
	}

	@Test
	public void sendsToAFileInThreeStepsWithATestAndAChange() throws Exception {
		home = app.logIn("0600000001", "secret1");
		app.click(R.id.buttonMsgFic);
		pick(R.id.wrapperCampaign, 6);
		pick(R.id.wrapperSenderF, 1);
		type(R.id.editTextMessageF, "Bonnes fetes");
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		sendLaterOn(year).findViewById(R.id.get_time_btn).performClick();
		app.click(R.id.buttonStep2);

		assertEquals("Un SMS de test coûte 1 SMS.", text(R.id.textNbSmsCost));
		assertEquals("0600000001", text(R.id.editTextNumeroTest));
		app.click(R.id.buttonSendMessageTest);
		assertTrue(AppDriver.dialogText().contains("Le SMS de test a bien été envoyé."));
		type(R.id.editTextNumeroTest, "06 12 34 56 78");
		app.click(R.id.buttonSendMessageTest);
		assertTrue(AppDriver.dialogText().contains("Ce numéro a demandé à ne plus recevoir de SMS (STOP)."));
		app.click(R.id.buttonStep3);

		String date = "Le 24/12/" + year + " à 18:05";
		assertEquals("Nom du fichier : Clients noel", text(R.id.editTextRecapNomFic));
		assertEquals("Nombre de destinataires : 3", text(R.id.editTextRecapNombreDest));
		assertEquals("Nom d'émetteur : BOULANGER", text(R.id.editTextRecapSenderName));
		assertEquals("Nombre de SMS à envoyer : 3", text(R.id.editTextRecapNombreSms));
		assertEquals("Message : Bonnes fetes", text(R.id.editTextRecapTextMessage));
		assertEquals("Date d'envoi : " + date, text(R.id.editTextRecapDatEnvoi));
		assertEquals("Ce message coûtera 3 SMS.", text(R.id.textNbSmsCost));

		app.click(R.id.buttonModifMessage);
		assertEquals("Bonnes fetes", text(R.id.editTextMessageF));
		assertEquals("Clients noel", text(R.id.editTextFile));
		assertEquals("BOULANGER", text(R.id.editTextFEmetteur));
		assertEquals(date, text(R.id.editTextModEnvoiF));
		app.click(R.id.buttonStep2);
		app.back();
		assertEquals("Bonnes fetes", text(R.id.editTextMessageF));
		app.click(R.id.buttonStep2);
		app.click(R.id.buttonStep3);
		assertEquals("Nombre de SMS à envoyer : 3", text(R.id.editTextRecapNombreSms));
		app.click(R.id.buttonSendMessageFfinal);

		JSONObject sent = app.server.messages().get(0);
		assertEquals("1", sent.getString("message_status_id"));
		assertEquals("3", sent.getString("message_sms_cost"));
		assertTrue(home.findViewById(R.id.listMessages).isShown());
		app.back();
		assertEquals("496", text(R.id.editTextSMSAv));
	}

	@Test
	public void recapsStopSmsAndSendingNow() throws Exception {
		home = app.logInSaved("0600000002", "secret2", "22");
		app.drawer(3);
		pick(R.id.wrapperCampaign, 1);
		type(R.id.editTextMessageF, "Revision offerte");
		// a later date chosen first, then cancelled, is not kept
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		sendLaterOn(year).findViewById(R.id.get_time_btn).performClick();
		sendLaterOn(year).findViewById(R.id.cancel_time).performClick();
		app.click(R.id.buttonStep2);
		app.click(R.id.buttonStep3);
		assertEquals("Nombre de SMS à envoyer : 3", text(R.id.editTextRecapNombreSms));
		assertEquals("Message : Revision offerte\nSTOP SMS au 36111", text(R.id.editTextRecapTextMessage));
		assertEquals("Date d'envoi : Envoi immédiat", text(R.id.editTextRecapDatEnvoi));

		// nor is one followed by a past moment
		app.click(R.id.buttonModifMessage);
		sendLaterOn(year).findViewById(R.id.get_time_btn).performClick();
		sendLaterOn(2020).findViewById(R.id.get_time_btn).performClick();
		app.click(R.id.buttonStep2);
		app.click(R.id.buttonStep3);
		assertEquals("Date d'envoi : Envoi immédiat", text(R.id.editTextRecapDatEnvoi));

		app.server.stop();
		app.click(R.id.buttonSendMessageFfinal);
		assertTrue(AppDriver.dialogText().contains("L'envoi du SMS a échoué."));
	}

	@Test
	public void stepOneAndTwoRefuseWhatTheyMust() throws Exception {
		home = app.logInSaved("0600000002", "secret2", "22");
		app.drawer(3);
		type(R.id.editTextMessageF, "");
		app.click(R.id.buttonStep2);
		assertTrue(AppDriver.dialogText().contains("Le message est vide."));
		type(R.id.editTextMessageF, "Pneus hiver");
		app.click(R.id.buttonStep2);
		assertTrue(AppDriver.dialogText().contains("Vous n'avez pas assez de SMS."));

		new TaskStep1("NORD", new String(new char[470]).replace('\0', 'x'), "222", "0", null, null, "0", "5", home).execute();
		app.run();
		assertTrue(AppDriver.dialogText().contains("Le message est trop long."));

		pick(R.id.wrapperCampaign, 1);
		app.click(R.id.buttonStep2);
		for (String wrong : new String[] {"3371234567", "0512345678", "12345"}) {
			type(R.id.editTextNumeroTest, wrong);
			app.click(R.id.buttonSendMessageTest);
			assertTrue(wrong, AppDriver.dialogText().contains("Veuillez saisir un numéro de mobile valide."));
		}
	}
}
