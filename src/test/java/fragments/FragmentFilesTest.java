package fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import classutil.File;

import com.multiwizz.envoyersmspro.R;

import driver.AppDriver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentFilesTest {

	@Rule
	public AppDriver app = new AppDriver();
	private Activity home;

	@Before
	public void setUp() throws Exception {
		home = app.logIn("0600000001", "secret1");
		app.drawer(5);
	}

	private ListView files() {
		return (ListView) home.findViewById(R.id.listFiles);
	}

	private String name(int row) {
		return ((File) files().getAdapter().getItem(row)).getCampaignName();
	}

	@Test
	public void listsPagesAndSearchesTheFiles() throws Exception {
		assertEquals(5, files().getAdapter().getCount());
		View row = files().getAdapter().getView(0, null, files());
		assertEquals("Clients fideles", AppDriver.text(row, R.id.textViewNameFile));
		assertEquals("40 numéros de mobile.", AppDriver.text(row, R.id.textViewNbRecip));
		assertEquals("Créé le 14 mars 2026", AppDriver.text(row, R.id.textViewDateCreate));

		app.click(R.id.buttonNextList);
		assertEquals(2, files().getAdapter().getCount());
		assertEquals("Salon du pain", name(0));
		app.click(R.id.textListPageFwd);
		assertEquals("Clients fideles", name(0));

		((EditText) home.findViewById(R.id.editTextSearchFiles)).setText("CLIENTS");
		app.click(R.id.blaunchSearchFiles);
		assertEquals(2, files().getAdapter().getCount());
		assertEquals("Clients noel", name(1));
		assertEquals(View.GONE, home.findViewById(R.id.buttonNextList).getVisibility());

		((EditText) home.findViewById(R.id.editTextSearchFiles)).setText("boulangerie");
		app.click(R.id.blaunchSearchFiles);
		assertEquals(0, files().getAdapter().getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.noRowsF).getVisibility());
	}

	@Test
	public void tappingAFileOpensStepOneWithIt() throws Exception {
		files().performItemClick(null, 3, 0);
		app.run();
		assertEquals("Commandes pro", AppDriver.text(home, R.id.editTextFile));
		assertEquals("MARTIN", AppDriver.text(home, R.id.editTextFEmetteur));
	}
}
