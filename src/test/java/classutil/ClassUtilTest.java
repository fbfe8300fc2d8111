/*
 * Unit tests of the utility classes: DataFormater's character replacement, date wording and
 * line-break handling, the visible and hidden text of a Message by status, and Encoding's Basic
 * credentials.
 */
package classutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClassUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void dataFormaterReplacesSpecialCharacters() {
		// Accented capitals, the oe ligature, the ellipsis and the no-break space are replaced,
		// while plain accented lowercase letters such as é stay and do not count as characters to
		// replace.
		assertEquals("Ecole oeuvre... A demain", DataFormater.formateString("\u00C8cole \u0153uvre\u2026\u00A0\u00C0 demain"));
		assertTrue(DataFormater.containsCharsToReplace("c\u0153ur"));
		assertFalse(DataFormater.containsCharsToReplace("été"));
	}

	@Test
	public void dataFormaterWritesDatesAndDropsCarriageReturns() {
		// A date read as yyyy-MM-dd comes out as the day, the French month name and the year.
		assertEquals("03 décembre 2015", DataFormater.getFormatedDate("2015-12-03", context));
		// An escaped \r\n inside the JSON text becomes \n.
		assertEquals("[{\"v\":\"a\\nb\"}]", DataFormater.delCarriageReturn("[{\"v\":\"a\\r\\nb\"}]"));
		// Only the newline inside the quoted message becomes a space; the one after the title
		// stays.
		assertEquals("Titre\nMessage : « a b »", DataFormater.replaceRCBySPaces("Titre\nMessage : « a\nb »"));
	}

	/**
	 * message_value holds an escaped \n and repeated spaces, and the visible part turns each of
	 * them into a single space.
	 */
	private Message message(String status) throws Exception {
		return new Message(new JSONObject().put("message_id", "7").put("message_date", "2026-01-01 10:00:00")
				.put("message_value", "Ligne 1\\nLigne   2").put("message_status_id", status)
				.put("message_sender_name", "MARTIN").put("message_recipient_count", "3")
				.put("message_sms_cost", "6").put("message_from", "Application mobile")
				.put("message_title", "SMS express"), null);
	}

	@Test
	public void messageShowsItsPartsByStatus() throws Exception {
		assertEquals("SMS express\nMessage : «Ligne 1 Ligne 2»", message("2").getVisiblePart(context));
		String details = "Origine : Application mobile\nÉmetteur : MARTIN\nDestinataires : 3\nSMS utilisés : 6\n\n";
		// Status 3 shows only the details; with status 2 and five counters set, four counter lines
		// follow the details.
		assertEquals(details, message("3").getHidenPart(context));
		Message sent = message("2");
		sent.setNumber1("3");
		sent.setNumber2("0");
		sent.setNumber3("0");
		sent.setNumber4("0");
		sent.setNumber5("0");
		assertEquals(details + "3 envoyé(s)\n0 en attente\n0 en cours de traitement\n0 non envoyé(s)", sent.getHidenPart(context));
	}

	@Test
	public void encodingBuildsBasicCredentials() {
		assertEquals("YTpi", Encoding.encodeKeys("a", "b"));
		// A password carrying the account suffix, as ThreadConnection sends it; a null number
		// gives an empty string rather than an exception.
		assertEquals("MDYwMDAwMDAwMTpzZWNyZXQxOjEx", Encoding.encodeKeys("0600000001", "secret1:11"));
		assertEquals("", Encoding.encodeKeys(null, "b"));
	}
}
