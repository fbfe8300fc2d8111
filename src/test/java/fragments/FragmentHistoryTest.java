package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.multiwizz.envoyersmspro.R;

import driver.AppDriver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentHistoryTest {

	private static final String LOGIN = "0600000001:secret1:11";
	@Rule
	public AppDriver app = new AppDriver();
	private Activity home;

	@Before
	public void setUp() throws Exception {
		home = app.logIn("0600000001", "secret1");
	}

	private void express(String text, String extra) throws Exception {
		app.call(LOGIN, "message/express?sendername=MARTIN&recipients=33612345678,33699887766&originid=5&stopsms=0&text="
				+ java.net.URLEncoder.encode(text, "UTF-8") + extra);
	}

	private ExpandableListAdapter list() {
		return ((ExpandableListView) home.findViewById(R.id.listMessages)).getExpandableListAdapter();
	}

	@Test
	public void listsMessagesWithTheirDetailsFromTheDrawer() throws Exception {
		express("Livraison demain matin", "");
		express("Soldes", "&senddate=20991231&sendtime=0930");
		app.drawer(4);

		assertEquals(2, list().getGroupCount());
		String waiting = (String) list().getGroup(0);
		assertTrue(waiting, waiting.startsWith("SMS express du 31/12/2099 09:30\nMessage : «Soldes»"));
		assertEquals("Message en attente d'envoi.", list().getChild(0, 0));
		String sent = (String) list().getChild(1, 0);
		assertTrue(sent, sent.contains("Émetteur : MARTIN\nDestinataires : 2\nSMS utilisés : 2"));
		assertTrue(sent, sent.endsWith("1 envoyé(s)\n0 en attente\n0 en cours de traitement\n0 non envoyé(s)\n1 STOP SMS"));
	}

	@Test
	public void pagesSearchAndRefresh() throws Exception {
		for (int i = 1; i <= 11; i++) {
			express("Message numero " + i + (i == 3 ? " promo" : ""), "");
		}
		app.drawer(4);
		assertEquals(5, list().getGroupCount());
		assertTrue(home.findViewById(R.id.buttonNextList).isShown());
		app.click(R.id.buttonNextList);
		assertTrue(((String) list().getGroup(0)).contains("«Message numero 6»"));
		app.click(R.id.buttonForwardList);
		assertTrue(((String) list().getGroup(0)).contains("«Message numero 11»"));
		app.click(R.id.textListPageNext);
		assertEquals(1, list().getGroupCount());
		assertTrue(((String) list().getGroup(0)).contains("«Message numero 1»"));

		// a refresh starts again from page 1, with the pager hidden until the list is back
		home.findViewById(R.id.bRefreshH).performClick();
		assertFalse(home.findViewById(R.id.buttonNextList).isShown());
		app.run();
		assertTrue(((String) list().getGroup(0)).contains("«Message numero 11»"));
		app.click(R.id.textListPageCurr);
		assertTrue(((String) list().getGroup(0)).contains("«Message numero 6»"));

		((EditText) home.findViewById(R.id.editTextSearchMsg)).setText("promo");
		app.click(R.id.blaunchSearchMsg);
		assertEquals(1, list().getGroupCount());
		assertTrue(((String) list().getGroup(0)).contains("«Message numero 3 promo»"));

		express("Nouvelle promo", "");
		app.click(R.id.bRefreshH);
		assertEquals(2, list().getGroupCount());

		((EditText) home.findViewById(R.id.editTextSearchMsg)).setText("introuvable");
		app.click(R.id.blaunchSearchMsg);
		assertEquals(0, list().getGroupCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.noResultHistory).getVisibility());
		assertFalse(home.findViewById(R.id.buttonNextList).isShown());
	}
}
