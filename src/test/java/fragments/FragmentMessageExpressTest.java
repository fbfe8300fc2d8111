package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.multiwizz.envoyersmspro.R;

import driver.AppDriver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentMessageExpressTest {

	private AppDriver app;
	private Activity home;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		home = app.logIn("0600000001", "secret1");
		app.click(R.id.buttonMsgExp);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void sendsToTypedNumbersAndChargesTheAccount() throws Exception {
		assertEquals("MARTIN", AppDriver.text(home, R.id.editTextEmetteurExp));
		((EditText) home.findViewById(R.id.editTextSNumeros)).setText("06 12 34 56 78, 0033 7 11 22 33 44");
		((EditText) home.findViewById(R.id.editTextMessageExpress)).setText("Bonjour");
		app.click(R.id.buttonSendMessageExpress);

		JSONObject sent = app.server.messages().get(0);
		assertEquals("33612345678,33711223344", String.join(",", sent.getJSONArray("recipients").join(",").replace("\"", "")));
		assertTrue(home.findViewById(R.id.listMessages).isShown());
		app.back();
		assertEquals("498", AppDriver.text(home, R.id.editTextSMSAv));
	}
}
