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
import org.robolectric.util.ReflectionHelpers;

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
		assertEquals(5, files().getAdapter().getCount());
		assertEquals("Salon du pain", name(0));
		app.click(R.id.textListPageFwd);
		assertEquals("Clients fideles", name(0));
		app.click(R.id.textListPageNext);
		assertEquals("Galette des rois", name(0));
		// coming back to the list starts again from its first page
		app.drawer(1);
		app.drawer(5);
		app.click(R.id.buttonNextList);
		assertEquals("Salon du pain", name(0));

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
	public void searchBeforeTheListArrivesDoesNotCrash() throws Exception {
		app.drawer(1);
		// as on the first visit since the app started
		ReflectionHelpers.setStaticField(FragmentFiles.class, "_tempFiles", null);
		ReflectionHelpers.setStaticField(FragmentFiles.class, "_listToDisplay", null);
		app.tapDrawer(5);
		((EditText) home.findViewById(R.id.editTextSearchFiles)).setText("noel");
		home.findViewById(R.id.blaunchSearchFiles).performClick();
		app.run();
		assertEquals("Clients fideles", name(0));
	}

	@Test
	public void tappingAFileOpensStepOneWithIt() throws Exception {
		files().performItemClick(null, 3, 0);
		app.run();
		assertEquals("Commandes pro", AppDriver.text(home, R.id.editTextFile));
		assertEquals("MARTIN", AppDriver.text(home, R.id.editTextFEmetteur));
	}
}
