package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.multiwizz.envoyersmspro.R;

import driver.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		Activity home = app.logIn("0600000001", "secret1");
		assertTrue(home instanceof HomeActivity);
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
		app.server.stop();
		assertTrue(app.logIn("0600000001", "secret1") instanceof MainActivity);
		assertTrue(AppDriver.dialogText().contains("La connexion a échoué."));
	}

	@Test
	public void emptyFieldIsRefusedBeforeConnecting() throws Exception {
		Activity activity = app.logIn("0600000001", "");
		assertTrue(activity instanceof MainActivity);
		assertTrue(AppDriver.dialogText().contains("Veuillez remplir tous les champs."));
	}

	@Test
	public void twoAccountLoginChoosesTheSecondAccount() throws Exception {
		Activity choice = app.logIn("0600000002", "secret2");
		assertTrue(choice instanceof ChoiceProfileActivity);
		app.click(R.id.wrapperChoiceProfile);
		ListView accounts = AppDriver.dialogList();
		assertEquals(2, accounts.getCount());
		assertEquals("Garage Central", accounts.getAdapter().getItem(0));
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
		Activity home = app.logInSaved("0600000002", "secret2", "22");
		assertTrue(home instanceof HomeActivity);
		assertEquals("Garage Nord", AppDriver.text(home, R.id.editTextAccountIndicator));
	}
}
