/*
 * Tests of DataManager, ConnectionManager, the XML parsers and PersistanceMgs against the stub
 * backend, without bringing up any screen. Requests run on the test thread and return their result
 * directly; a failure shows as false, as null, or as a timeout broadcast that Robolectric records.
 */
package com.obtenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.obtenex.data.NewsData;
import com.obtenex.mgr.ConnectionManager;
import com.obtenex.mgr.DataManager;
import com.obtenex.mgr.NetworkReceiver;
import com.obtenex.mgr.PersistanceMgs;
import com.obtenex.xml.AddRecord_Parser;
import com.obtenex.xml.Login_Parser;
import com.obtenex.xml.Login_XML;
import com.obtenex.xml.News_parser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataTest extends AppTestBase {

	/**
	 * Opens a raw reply from the stub backend so a parser can be fed it directly.
	 */
	private InputStream reply(String path) throws Exception {
		return new URL(backend.url() + path).openStream();
	}

	/**
	 * Searches every broadcast sent during the test for the server timeout action.
	 */
	private static boolean timeoutSent() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.stream().anyMatch(i -> i.getAction().equals("com.obtenex.server.timeout"));
	}

	@Test
	public void purchaseRecordIsStoredAndTheSectionThenReadsAsPaid() {
		DataManager data = DataManager.getInstance();
		// A request that reaches the server returns true even when the server refuses: package 99
		// comes back with code "0" and a message.
		assertTrue(data.addPurchaseRecord("1", "99", "paypal"));
		assertEquals("0", data.getaddrecordresult());
		assertEquals("Unknown user or package.", data.getaddrecordmessage());
		assertTrue(data.addPurchaseRecord("1", "3", "paypal"));
		assertEquals("1", data.getaddrecordresult());
		assertEquals("Purchase recorded (paypal).", data.getaddrecordmessage());
		// After package 3 is recorded, user 1's section data marks section 4 as paid.
		assertTrue(data.getSectionData("1"));
		assertEquals("1", data.getSectionData().getSectionData().get("4").getUserPaid());
	}

	@Test
	public void noRequestGoesOutWhileTheNetworkIsDown() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// EXTRA_NO_CONNECTIVITY set to true reports the network as lost; waitUntil idles the
		// looper so NetworkReceiver sees it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		waitUntil(NetworkReceiver::isNetworkDown);
		ConnectionManager down = new ConnectionManager(backend.url() + "getlist.php?type=systemnews", app);
		// While the network is down execute sends nothing, so there is no stream and no request
		// URL, yet the timeout broadcast still goes out.
		assertNull(down.execute(ConnectionManager.Method.POST));
		assertNull(down.getRequestURL());
		assertTrue(timeoutSent());
		// Nothing read is a failure, and nothing loaded reads as no posts.
		DataManager data = DataManager.getInstance();
		// Each call reports false when nothing was read; || stops at the first true, so the assert
		// holds only if all three are false.
		assertFalse(data.getTNCString() || data.getNewsData("1", null) || data.getPostData("1", "1"));
		assertNull(data.getPostData("1"));

		// A connectivity broadcast without the extra reads as connected again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> !NetworkReceiver.isNetworkDown());
		ConnectionManager up = new ConnectionManager(backend.url() + "getlist.php?type=systemnews", app);
		up.addParam("page", "2");
		String body = up.convertStreamToString(up.execute(ConnectionManager.Method.GET));
		// With GET, added params are appended after the URL's existing query, joined by &.
		assertEquals(backend.url() + "getlist.php?type=systemnews&page=2", up.getRequestURL());
		assertTrue(body.contains("<next></next>"));
	}

	@Test
	public void aFailedReplyGivesNoStreamAndATimeoutBroadcast() throws Exception {
		ConnectionManager missing = new ConnectionManager(backend.url() + "missing.php", RuntimeEnvironment.getApplication());
		assertNull(missing.execute(ConnectionManager.Method.POST));
		// The status code is still available after execute returned null.
		assertEquals(404, missing.getResponseCode());
		assertTrue(timeoutSent());
	}

	@Test
	public void parsersFillTheirRecordsFromServerReplies() throws Exception {
		NewsData news = new News_parser().parse(reply("getlist.php?type=systemnews&page=2"));
		assertEquals("", news.getnext());
		// The news map is keyed by news id; this page holds ids 2 and 1, in that order.
		assertEquals("[2, 1]", news.getNewsData().keySet().toString());
		assertEquals("2026-12-02 08:00:00", news.getNewsData().get("2").getCreatedDate());

		// Login and add-record replies both fill a Login_XML; an unknown email gives code "0" with
		// the server's message.
		Login_XML login = new Login_Parser().parse(reply("login.php?email=reader@example.com&action=login"));
		assertEquals("1", login.getsuccessCode());
		assertEquals("1", login.getUserid());
		assertEquals("reader@example.com", login.getEmail());
		Login_XML unknown = new Login_Parser().parse(reply("login.php?email=x@example.com&action=login"));
		assertEquals("0", unknown.getsuccessCode());
		assertEquals("This email is not registered.", unknown.getMessage());

		Login_XML record = new AddRecord_Parser().parse(reply("addsectionpurchaserecord.php?userid=1&packageid=1&paymentmethod=card"));
		assertEquals("1", record.getsuccessCode());
		assertEquals("Purchase recorded (card).", record.getMessage());
	}

	@Test
	public void parsersGiveNullForABrokenOrMissingReply() {
		// The closing tag does not match, so the XML is malformed; the parser returns null rather
		// than throwing, as it also does for a null stream.
		byte[] broken = "<items><successCode>1</item>".getBytes(StandardCharsets.UTF_8);
		assertNull(new News_parser().parse(new ByteArrayInputStream(broken)));
		assertNull(new Login_Parser().parse(null));
	}

	@Test
	public void settingsAreKeptOnlyWithAContextAndReadBackOnLoad() {
		PersistanceMgs settings = PersistanceMgs.getInstance();
		// Without a context nothing is saved, and the save reports false.
		assertFalse(settings.saveUserEmail("reader@example.com"));
		settings.setContext(RuntimeEnvironment.getApplication());
		settings.loadSettings();
		// Empty preferences read as a first run with an empty email.
		assertTrue(settings.isFirstRun());
		assertEquals("", settings.getUserEmail());
		assertTrue(settings.saveFirstRun() && settings.saveUserEmail("reader@example.com")
				&& settings.saveLatestPostOfSection("2026-12-09 09:26:00", "1"));
		settings.loadSettings();
		assertFalse(settings.isFirstRun());
		assertEquals("reader@example.com", settings.getUserEmail());
		assertEquals("2026-12-09 09:26:00", settings.getLatestPostOfSection("1"));
		// A section that was never saved reads as an empty string, not null.
		assertEquals("", settings.getLatestPostOfSection("2"));
	}

	@Test
	public void savedListPositionIsUsedOnlyWhileTheListIsLongEnough() {
		DataManager data = DataManager.getInstance();
		// A saved position is returned only when it is below the row count: 16 with 17 rows is
		// kept, 16 with 16 rows gives 0, and no saved position gives 0.
		assertEquals(0, data.getSectionMap("1", 30));
		data.setSectionMap("1", 16);
		assertEquals(16, data.getSectionMap("1", 17));
		assertEquals(0, data.getSectionMap("1", 16));
		// Clears the saved positions of every section.
		data.removeAllSectionMap();
		assertEquals(0, data.getSectionMap("1", 17));
	}
}
