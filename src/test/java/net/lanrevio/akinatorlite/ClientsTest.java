/*
 * Runs each game server client against an HttpServer on a free localhost port that answers every
 * request with the next queued reply, or an empty body once the queue is empty, and records each
 * raw query. The app's web service points at it with a fixed signature and game number, so the
 * tests check both how status="..." replies are parsed into GameApp and which queries are sent,
 * retries included.
 */
package net.lanrevio.akinatorlite;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.apps.GameWS;
import net.lanrevio.akinatorlite.apps.PropositionWS;
import net.lanrevio.akinatorlite.apps.ShowListPropositionWS;
import net.lanrevio.akinatorlite.apps.ShowListSimilariteWS;
import net.lanrevio.akinatorlite.apps.UrlFactory;
import net.lanrevio.akinatorlite.apps.UuidGenerator;
import net.lanrevio.akinatorlite.apps.WinsWS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The game server's clients on short and malformed replies, served one by one by a tiny local server. */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

	private HttpServer http;
	private final ArrayDeque<String> replies = new ArrayDeque<>();
	/**
	 * One raw query per request, in arrival order; its size shows how many retries a client made.
	 */
	private final List<String> asked = new ArrayList<>();
	private final GameApp app = (GameApp) RuntimeEnvironment.getApplication();

	@Before
	public void up() throws Exception {
		// Port 0 lets the system pick a free port, read back from getAddress for the web service
		// URL.
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/", ex -> {
			asked.add(ex.getRequestURI().getRawQuery());
			byte[] body = (replies.isEmpty() ? "" : replies.poll()).getBytes(StandardCharsets.UTF_8);
			// For HttpServer a length of 0 means a chunked body of any length, so an empty reply
			// is sent with -1, meaning no body.
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		app.setWebService("http://localhost:" + http.getAddress().getPort() + "/");
		app.setSignature("77");
		app.setNumGame("1");
	}

	@After
	public void down() {
		http.stop(0);
	}

	private void serve(String... r) {
		replies.addAll(Arrays.asList(r));
	}

	@Test
	public void gameRepliesQuestionsSecurityAndErrors() {
		GameWS ws = new GameWS(app);
		app.setDetails("win.php?reponses=[");
		app.setCaptcha("lamp");
		// In turn: a security challenge, a question at progression 100, an OK without a question,
		// and an empty body.
		serve("status=\"SECURITY\" image=\"captcha/1.png\"", "status=\"OK\" step=\"4\" question=\"Is it blue?\" progression=\"100\"",
				"status=\"OK\" step=\"5\"", "");
		ws.get_data_new_question(3);
		assertTrue(app.isError() && app.isSecurityIssue());
		assertEquals("captcha/1.png", app.getQuestion());
		// The captcha goes with the next request only; the second request carries none.
		assertTrue(asked.get(0).endsWith("&reponse=3&captcha=lamp"));
		ws.get_data_new_question(1);
		assertFalse(app.isError() || app.isSecurityIssue());
		assertFalse(asked.get(1).contains("captcha"));
		assertEquals(4, app.getNumQuestion());
		assertEquals("Is it blue?", app.getQuestion());
		assertTrue(ws.canPropose());
		assertEquals(R.drawable.akinator_8, app.get_aki_face_id());
		// Progression 100 lets the game propose and shows face akinator_8; the successful answer
		// is appended to the details URL, "[" becoming "[1", while the two failing replies below
		// leave it unchanged.
		assertEquals("win.php?reponses=[1", app.getDetails());
		for (int k = 0; k < 2; k++) {
			ws.get_data_new_question(0);
			assertTrue(app.isError() && !app.isSecurityIssue());
			assertEquals(app.getString(R.string.ErrorKey), app.getQuestion());
		}
		assertEquals("win.php?reponses=[1", app.getDetails());
	}

	@Test
	public void propositionRepliesFromFullToEmpty() {
		PropositionWS ws = new PropositionWS(app);
		// Fields drop out one reply at a time: a missing desc reads as "", a missing image_id
		// makes the picture name use id (en_7 from id 7), and an empty reply gives ErrorKey with
		// picture name "error".
		serve("name=\"Alice\" desc=\"Wonderland\" image=\"chars/26.png\" id=\"26\" image_id=\"27\"",
				"name=\"Bob\" image=\"b.png\" id=\"5\" image_id=\"6\"", "name=\"Carl\" image=\"c.png\" id=\"7\"", "");
		ws.get_data(app);
		assertEquals(Arrays.asList("Alice", "Wonderland", "chars/26.png", "26", "en_27"), guess());
		assertEquals("27", app.getPropositionImageId());
		ws.get_data(app);
		assertEquals(Arrays.asList("Bob", "", "b.png", "5", "en_6"), guess());
		ws.get_data(app);
		assertEquals(Arrays.asList("Carl", "", "c.png", "7", "en_7"), guess());
		ws.get_data(app);
		assertEquals(Arrays.asList(app.getString(R.string.ErrorKey), "", "", "", "error"), guess());
		assertEquals(app.getProposition(), app.getNom_a_afficher());
	}

	private List<String> guess() {
		return Arrays.asList(app.getProposition(), app.getDescription(), app.getUrl_image(), app.getId_proposition(),
				app.getNom_donne_a_l_image_personnalisee());
	}

	@Test
	public void listRepliesShortRetriedAndWithoutSimilar() {
		ShowListPropositionWS list = new ShowListPropositionWS(app);
		// The empty first reply makes the client ask again with &prop=1; entries past the last
		// parsed are null, and findInPropList gives "" for an unknown name or the id of a known
		// one, making it the current proposition.
		serve("", " rank=\"1\" name=\"Ann\" desc=\"\" id=\"11\" rank=\"2\" name=\"Ben\" desc=\"x\" id=\"12\"");
		list.get_data();
		assertEquals(2, asked.size());
		assertTrue(asked.get(1).endsWith("&prop=1"));
		assertEquals(Arrays.asList("Ann", "Ben", null), Arrays.asList(list.getPropLabels()).subList(0, 3));
		assertEquals("", list.findInPropList("Zed"));
		assertEquals("12", list.findInPropList("Ben"));
		assertEquals("Ben", app.getProposition());

		ShowListSimilariteWS similar = new ShowListSimilariteWS(app);
		// A result reply comes back split on quotes, so index 1 holds the value; the new name is
		// sent percent-encoded with one byte per character, and traite_tableau keeps only the
		// complete entries, dropping the trailing rank without a name.
		serve("result=\"retsemblable\"", " rank=\"0\" name=\"None\" desc=\"\" id=\"0\" rank=\"1\" name=\"Zoë Smith\" desc=\"\" id=\"9\" rank=\"2\"");
		assertEquals("retsemblable", similar.get_data("Zoë")[1]);
		assertTrue(asked.get(2).endsWith("&new_item=Zo%EB"));
		similar.traite_tableau(similar.get_data("Zoë"));
		assertEquals(Arrays.asList("None", "Zoë Smith"), Arrays.asList(similar.getPerso()));
		assertEquals(9, similar.getId()[1]);
		try {
			similar.traite_tableau(" rank=\"0\" name=\"A\" desc=\"\" id=\"x\"".split("\""));
			fail("a non-numeric id must throw: the screen then asks again");
		} catch (NumberFormatException expected) {
		}
		serve(" rank=\"1\" name=\"Ann\" desc=\"");
		list.get_data();
		assertEquals("a cut entry is not offered", "", list.findInPropList("Ann"));
	}

	@Test
	public void winsRepliesRetriedOnceThenDefaulted() {
		WinsWS ws = new WinsWS(app);
		app.setId_proposition("26");
		// A reply without a date is retried once: the first call uses the second reply; the second
		// call gets an empty reply, then one without a date, and falls back to the fixed defaults,
		// four requests in all.
		serve("times=\"3\"", "times=\"4\" date=\"1/2/2026 - 10h00\"", "", "times=\"5\"");
		ws.get_data();
		assertEquals("4 1/2/2026 - 10h00", app.getTime() + " " + app.getDate());
		assertTrue(asked.get(0).endsWith("&id=26"));
		ws.get_data();
		assertEquals("x 5/2/2010 - 11h12", app.getTime() + " " + app.getDate());
		assertEquals(4, asked.size());
	}

	@Test
	public void pushUrlOnTheCampaignServerWithThisDevicesValues() {
		Context ctx = app;
		// A known ANDROID_ID fixes the device identifier in the URL; refine appends bundle id,
		// platform, model with its space encoded as "+", system version and locale, writing
		// "error" for each null value.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		String url = UrlFactory.getPushUserInfoURL("me@example.org", new UuidGenerator().getUUID(ctx), "cap-1");
		assertEquals("http://localhost:8642/campaign/user_info/device_unique_identifier/a1b2c3/analytics_identifier/cap-1/email/me@example.org", url);
		ShadowBuild.setModel("Pixel 8");
		assertEquals(url + "/source_app_bundle_identifier/net.lanrevio.akinatorlite/device_platform/android/device_model/Pixel+8/device_system_version/"
				+ Build.VERSION.RELEASE + "/device_locale/en_US",
				new UrlFactory().refine(url, "1.0", ctx.getPackageName(), Build.MODEL, "android", Build.VERSION.RELEASE));
		assertTrue(new UrlFactory().refine(url, "1.0", null, null, "android", null).contains("/source_app_bundle_identifier/error/device_platform/android/device_model/error/device_system_version/error/"));
	}
}
