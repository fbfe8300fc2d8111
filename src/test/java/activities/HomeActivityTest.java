/*
 * Robolectric tests of the home screen, each starting from a one-account login done through
 * AppDriver. They open every drawer entry and check the screen it shows, its highlighted row and
 * the header button. They log out and check the saved state, check the social buttons' intents
 * before and after switching to a two-account login, and switch the shadow network off and on to
 * check the offline alerts.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.multiwizz.envoyersmspro.R;

import driver.AppDriver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Rule
	public AppDriver app = new AppDriver();
	private Activity home;

	@Before
	public void setUp() throws Exception {
		// AppDriver starts the web service for each test, so each test begins logged in on
		// HomeActivity.
		home = app.logIn("0600000001", "secret1");
	}

	/**
	 * A row counts as selected when its text colour equals the white colour resource; the adapter
	 * builds the row fresh for that position.
	 */
	private boolean highlighted(int position) {
		TextView row = (TextView) HomeActivity.adapter.getView(position, null, HomeActivity._navList);
		return row.getCurrentTextColor() == home.getResources().getColor(R.color.white);
	}

	@Test
	public void drawerOpensEachScreenAndBackReturnsHome() throws Exception {
		// Each pair is a drawer position and a view only that screen shows; position 1 comes last
		// to go back home.
		int[][] entries = {{2, R.id.buttonSendMessageExpress}, {3, R.id.buttonStep2}, {4, R.id.listMessages},
				{5, R.id.listFiles}, {6, R.id.buttonMsgContact}, {1, R.id.buttonMsgExp}};
		for (int[] entry : entries) {
			app.drawer(entry[0]);
			assertTrue("entry " + entry[0], home.findViewById(entry[1]).isShown());
			assertTrue("entry " + entry[0], highlighted(entry[0]));
			// History and Files bring their own header row, so the home one hides.
			assertEquals("entry " + entry[0], entry[0] != 4 && entry[0] != 5, home.findViewById(R.id.blaunchMenu).isShown());
		}
		// Entry 3 shows the step pager; Back from there returns to home.
		app.drawer(3);
		assertTrue(home.findViewById(R.id.contentStepMsgFic) != null);
		app.click(R.id.bBack);
		assertTrue(home.findViewById(R.id.buttonMsgExp).isShown());
	}

	@Test
	public void logoutAsksForTheLoginAtTheNextStart() throws Exception {
		// Entry 7 logs out: it opens MainActivity, finishes home and stores NConnected, so the
		// next launch stops at the form.
		Activity main = app.drawer(7);
		assertTrue(main instanceof MainActivity);
		assertTrue(home.isFinishing());
		assertEquals("NConnected", RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", 0)
				.getString("ConnectState", ""));
		assertTrue(app.launch() instanceof MainActivity);
	}

	@Test
	public void socialButtonsOpenTheirPages() throws Exception {
		assertEquals("http://fb.example/pages/sample-app", app.clickForIntent(R.id.buttonFb).getDataString());
		assertEquals("http://gplus.example/+sampleapp/", app.clickForIntent(R.id.buttonGplus).getDataString());
		Intent twitter = app.clickForIntent(R.id.buttonTwt);
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("http://twitter.example/sampleapp", twitter.getDataString());

		app.drawer(7);
		// The two-account login stops at the profile chooser, whose Twitter button gives a
		// different page from home's.
		assertTrue(app.logIn("0600000002", "secret2") instanceof ChoiceProfileActivity);
		assertEquals("http://twitter.com/examplesender", app.clickForIntent(R.id.buttonTwt).getDataString());
	}

	/**
	 * Sets the shadow's active network to connected Wi-Fi or to none, then sends the connectivity
	 * broadcast so NetworkChangeReceiver updates its flag.
	 */
	private void network(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void offlineActionsAlertUntilTheConnectionIsBack() throws Exception {
		// While offline, the express button shows the connection-lost alert and opens nothing, and
		// the Facebook button starts no activity.
		network(false);
		app.run();
		app.click(R.id.buttonMsgExp);
		assertTrue(AppDriver.dialogText().contains("Vous n'êtes pas connecté à internet."));
		assertFalse(home.findViewById(R.id.buttonSendMessageExpress) != null);
		assertEquals(null, app.clickForIntent(R.id.buttonFb));

		// app.run() lets the broadcast be delivered before the next tap.
		network(true);
		app.run();
		app.click(R.id.buttonMsgExp);
		assertTrue(home.findViewById(R.id.buttonSendMessageExpress).isShown());
	}
}
