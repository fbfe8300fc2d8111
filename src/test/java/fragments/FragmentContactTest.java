package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import activities.ContactActivityHC;

import com.multiwizz.envoyersmspro.R;

import driver.AppDriver;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentContactTest {

	@Rule
	public AppDriver app = new AppDriver();

	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void loggedInContactSendsTheCategoryWithTheAccount() throws Exception {
		Activity home = app.logIn("0600000001", "secret1");
		app.drawer(6);
		assertEquals("contact@boulangerie-martin.test", AppDriver.text(home, R.id.editTextEmailContact));
		app.click(R.id.wrapperContact);
		assertEquals(3, AppDriver.dialogList().getCount());
		AppDriver.dialogList().performItemClick(null, 2, 0);
		assertEquals("Abus", AppDriver.text(home, R.id.editTextLContentContact));

		app.click(R.id.buttonMsgContact);
		assertTrue(AppDriver.dialogText().contains("Veuillez remplir tous les champs."));
		type(home, R.id.editTextMessageContact, "Un message douteux recu ce matin");
		app.click(R.id.buttonMsgContact);
		assertTrue(AppDriver.dialogText().contains("Votre message a bien été envoyé."));
		JSONObject kept = app.server.contactMessages().get(0);
		assertEquals("2", kept.getString("typeid"));
		assertEquals("contact@boulangerie-martin.test", kept.getString("email"));
		assertEquals("Un message douteux recu ce matin", kept.getString("message"));
		assertEquals("11", kept.getString("account_id"));

		app.back();
		app.click(R.id.buttonMail);
		assertTrue(home.findViewById(R.id.buttonMsgContact).isShown());
	}

	@Test
	public void contactBeforeLoginSendsWithoutCredentials() throws Exception {
		app.logIn("0600000002", "secret2");
		Activity contact = app.click(R.id.buttonMail);
		assertTrue(contact instanceof ContactActivityHC);
		assertEquals("Support", AppDriver.text(contact, R.id.editTextLContentContactHC));
		type(contact, R.id.editTextEmailContactHC, "prospect@exemple.test");
		type(contact, R.id.editTextMessageContactHC, "Quels sont vos tarifs ?");
		app.click(R.id.buttonMsgContactHC);
		assertTrue(AppDriver.dialogText().contains("Votre message a bien été envoyé."));
		JSONObject kept = app.server.contactMessages().get(0);
		assertEquals("0", kept.getString("typeid"));
		assertTrue(kept.isNull("account_id"));

		app.click(R.id.bBack);
		assertTrue(contact.isFinishing());
	}
}
