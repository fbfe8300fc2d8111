/*
 * Robolectric tests of the login screen against the web service that AppDriver starts for each
 * test. They cover the launcher target, a one-account login taken step by step, a wrong password,
 * an unreachable or non-JSON server, an empty field, a two-account login with a profile choice,
 * and a saved session. Most go through AppDriver.logIn, which types the fields, taps connect and
 * runs until idle.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.multiwizz.envoyersmspro.R;

import com.sun.net.httpserver.HttpServer;

import driver.AppDriver;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import services.ConnectionService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public AppDriver app = new AppDriver();

	@Test
	public void launcherOpensTheLoginForm() throws Exception {
		Activity activity = app.launch();
		assertTrue(activity instanceof MainActivity);
		assertEquals("Se connecter", AppDriver.text(activity, R.id.buttonConnect));
		assertTrue(activity.findViewById(R.id.editTextPass).isShown());
	}

	@Test
	public void oneAccountLoginShowsItsCountersOnHome() throws Exception {
		Activity main = app.launch();
		((EditText) main.findViewById(R.id.editTextNumber)).setText("0600000001");
		((EditText) main.findViewById(R.id.editTextPass)).setText("secret1");
		// Driven by hand so the test can stop while the request is still pending: one looper idle
		// delivers the start, then the service is built directly from the recorded intent with
		// start id 1.
		main.findViewById(R.id.buttonConnect).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(ConnectionService.class, service).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// the service waits for the web service off the main thread, which goes on showing the progress
		assertTrue(MainActivity.dialog.isShowing());

		// run() completes the request and delivers the MAINA broadcast, which closes the dialog
		// and starts HomeActivity.
		Activity home = app.run();
		assertTrue(home instanceof HomeActivity);
		// The counters and account name come from the one-account reply.
		assertEquals("500", AppDriver.text(home, R.id.editTextSMSAv));
		assertEquals("120", AppDriver.text(home, R.id.editTextSMSSend));
		assertEquals("Boulangerie Martin", AppDriver.text(home, R.id.editTextAccountIndicator));
		assertFalse(MainActivity.dialog.isShowing());
	}

	@Test
	public void wrongPasswordStaysOnTheLoginForm() throws Exception {
		Activity activity = app.logIn("0600000001", "wrong");
		assertTrue(activity instanceof MainActivity);
		assertTrue(AppDriver.dialogText().contains("Numéro ou mot de passe incorrect."));
	}

	@Test
	public void unreachableServiceShowsTheConnectionFailure() throws Exception {
		// With the server stopped the request fails, which gives the error response and the
		// failure alert.
		app.server.stop();
		assertTrue(app.logIn("0600000001", "secret1") instanceof MainActivity);
		assertTrue(AppDriver.dialogText().contains("La connexion a échoué."));

		// so does a server that answers with a page in place of the service's JSON
		HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				new URL(System.getProperty("server.url")).getPort()), 0);
		// Listens on the web service's port, so the URL the app is set to now reaches this server.
		page.createContext("/", exchange -> {
			byte[] body = "<html><body>Service indisponible</body></html>".getBytes("UTF-8");
			// A 503 status with an HTML body: ThreadConnection keeps the body whatever the status,
			// it is not JSON, so manageRedirection takes its JSONException path to the same alert,
			// and the progress dialog still closes.
			exchange.sendResponseHeaders(503, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		try {
			assertTrue(app.logIn("0600000001", "secret1") instanceof MainActivity);
			assertTrue(AppDriver.dialogText().contains("La connexion a échoué."));
			assertFalse(MainActivity.dialog.isShowing());
		} finally {
			// stop(0) frees the port without waiting.
			page.stop(0);
		}
	}

	@Test
	public void emptyFieldIsRefusedBeforeConnecting() throws Exception {
		// An empty password is refused in connect() before any dialog opens or any service starts.
		Activity activity = app.logIn("0600000001", "");
		assertTrue(activity instanceof MainActivity);
		assertTrue(AppDriver.dialogText().contains("Veuillez remplir tous les champs."));
	}

	@Test
	public void twoAccountLoginChoosesTheSecondAccount() throws Exception {
		Activity choice = app.logIn("0600000002", "secret2");
		assertTrue(choice instanceof ChoiceProfileActivity);
		// Opens the account list dialog; its first row is the first account of the reply.
		app.click(R.id.wrapperChoiceProfile);
		ListView accounts = AppDriver.dialogList();
		assertEquals(2, accounts.getCount());
		assertEquals("Garage Central", accounts.getAdapter().getItem(0));
		// A click with a null view, where only position 1 matters: it picks the second account and
		// shows its name.
		accounts.performItemClick(null, 1, 0);
		assertEquals("Garage Nord", AppDriver.text(choice, R.id.editTextProfile));

		Activity home = app.click(R.id.buttonChoiceProfile);
		assertTrue(home instanceof HomeActivity);
		assertEquals("5", AppDriver.text(home, R.id.editTextSMSAv));
		assertEquals("400", AppDriver.text(home, R.id.editTextSMSSend));
		assertEquals("Garage Nord", AppDriver.text(home, R.id.editTextAccountIndicator));
	}

	@Test
	public void savedConnectionReachesHomeWithoutTheForm() throws Exception {
		// The stored Connected state with account 22 makes onCreate connect without user input,
		// and the saved id skips the chooser even though this login has two accounts.
		Activity home = app.logInSaved("0600000002", "secret2", "22");
		assertTrue(home instanceof HomeActivity);
		assertEquals("Garage Nord", AppDriver.text(home, R.id.editTextAccountIndicator));
	}
}
