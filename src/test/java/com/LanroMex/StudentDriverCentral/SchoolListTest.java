/*
 * Tests SchoolList against a feed served over HTTP on the loopback address, at the port and path
 * of Param.SchoolURL. serveFeed starts the server and rewrites each LOGO marker in the feed to the
 * server's /logo address. Logo requests block on the static logosHeld latch, so a test can check
 * that images arrive after the screen is bound. openSchoolList, releaseLogos and pickSchool pump
 * Robolectric's main looper in bounded loops while real server threads run. DefaultSchoolTest
 * reuses these helpers along with server and logosHeld.
 */
package com.LanroMex.StudentDriverCentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** SchoolList over a feed that an HTTP server on this machine serves at Param.SchoolURL. */
@RunWith(RobolectricTestRunner.class)
public class SchoolListTest {

	// The NV school has no Logo: the schools after it must keep their own logos and URLs.
	static final String FEED = "<Schools>"
			+ "<School><StateName>TX</StateName><SchoolName>Lone Star Driving</SchoolName><URL>https://lonestar.example/</URL><Logo>LOGO</Logo></School>"
			+ "<School><StateName>NV</StateName><SchoolName>Desert Wheels</SchoolName><URL>https://desert.example/</URL></School>"
			+ "<School><StateName>CA</StateName><SchoolName>Golden Gate Driving</SchoolName><URL>https://goldengate.example/</URL><Logo>LOGO</Logo></School>"
			+ "<School><StateName>TX</StateName><SchoolName>alamo driving</SchoolName><URL>https://alamo.example/</URL><Logo>LOGO</Logo></School>"
			+ "</Schools>";

	/**
	 * Static so that DefaultSchoolTest's teardown can stop the same server; null while none is
	 * running.
	 */
	static HttpServer server;

	/** Logos are served once this is released; one still held after 2 s is not found. */
	static CountDownLatch logosHeld = new CountDownLatch(0);

	/** Serves feed at Param.SchoolURL and its logos typed application/octet-stream, as the stand-in does. */
	static String serveFeed(String body) throws IOException {
		URI feed = URI.create(Param.SchoolURL);
		// Resolving an absolute path keeps the feed URL's scheme, host and port and replaces its
		// path with /logo.
		String logo = feed.resolve("/logo").toString();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", feed.getPort()), 0);
		// Every LOGO marker becomes the absolute logo URL, so the app fetches images from this
		// same server; a School without a Logo element gets none.
		server.createContext(feed.getPath(), exchange -> send(exchange, body.replace("LOGO", logo).getBytes(StandardCharsets.UTF_8)));
		server.createContext("/logo", exchange -> {
			try {
				// Blocks this server thread for up to 2 s; with the default latch, whose count is
				// 0, it returns at once.
				logosHeld.await(2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// The count is checked after the wait. A latch released during the wait serves the
			// image, and a timeout answers 404, with -1 meaning no body.
			if (logosHeld.getCount() == 0) {
				send(exchange, Files.readAllBytes(Paths.get("stubs/logos/alamo")));
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.start();
		return logo;
	}

	/**
	 * The content length is set from the array before writing, so the client reads exactly these
	 * bytes; closing the exchange ends the response.
	 */
	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@After
	public void stopFeed() {
		// The null check lets this run after tests that never served a feed, such as the
		// connection error test.
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Opens SchoolList as Home does, then runs the main thread until the feed is read or has failed. */
	static SchoolList openSchoolList() throws InterruptedException {
		SchoolList list = Robolectric.buildActivity(SchoolList.class).setup().get();
		// Polls for up to 200 rounds of 50 ms, about 10 s, while a progress dialog is showing;
		// each sleep lets other threads progress, and each idle runs whatever they posted.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A final 100 ms of looper time also runs messages posted with a short delay after the
		// dialog closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list;
	}

	/** Releases the held logos and runs the main thread until logo shows one, for at most 2 s. */
	static Drawable releaseLogos(ImageView logo) throws InterruptedException {
		logosHeld.countDown();
		// 40 rounds of 50 ms bound the wait at about 2 s, matching how long the server holds a
		// logo.
		for (int i = 0; i < 40 && logo.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return logo.getDrawable();
	}

	/** Picks the school at position in the listed state, and returns the intent that SchoolList starts. */
	static Intent pickSchool(SchoolList list, int position) {
		((ListView) list.findViewById(R.id.lvSchools)).performItemClick(null, position, position);
		// The started intent is read from the activity's queue and consumed, so a second pick sees
		// only its own intent.
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void feedFillsTheStatesDistinctAndSorted() throws Exception {
		serveFeed(FEED);
		HomeTest.launch();
		Spinner states = openSchoolList().findViewById(R.id.ddStates);
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < states.getCount(); i++) {
			items.add(states.getItemAtPosition(i));
		}
		// Four schools give three states: the second TX is listed once, and the order is
		// alphabetical rather than feed order.
		assertEquals(Arrays.asList("CA", "NV", "TX"), items);
	}

	@Test
	public void feedWithNoSchoolsLeavesTheStatesEmpty() throws Exception {
		serveFeed("<Schools></Schools>");
		HomeTest.launch();
		// An empty Schools element still parses, leaving the spinner with no items.
		assertEquals(0, ((Spinner) openSchoolList().findViewById(R.id.ddStates)).getCount());
	}

	@Test
	public void choosingAStateListsItsSchoolsInUpperCaseWithLogos() throws Exception {
		serveFeed(FEED);
		HomeTest.launch();
		SchoolList list = openSchoolList();
		// Logos are served only after the rows are bound, so they must load off the main thread.
		logosHeld = new CountDownLatch(1);
		((Spinner) list.findViewById(R.id.ddStates)).setSelection(2);
		// Position 2 is TX in the sorted spinner; the 100 ms of looper time lets the selection
		// fill the school list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		ListView schools = list.findViewById(R.id.lvSchools);
		List<String> names = new ArrayList<>();
		List<ImageView> logos = new ArrayList<>();
		for (int i = 0; i < schools.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter; binding it starts a logo request that the
			// latch holds until releaseLogos.
			View row = schools.getAdapter().getView(i, null, schools);
			names.add(((TextView) row.findViewById(R.id.tvSchoolName)).getText().toString());
			logos.add(row.findViewById(R.id.ivSchoolLogo));
		}
		// Feed order is kept within a state, and names are upper-cased, so alamo driving shows as
		// ALAMO DRIVING.
		assertEquals(Arrays.asList("LONE STAR DRIVING", "ALAMO DRIVING"), names);
		for (ImageView logo : logos) {
			// The first call counts the latch down; later calls only wait for their own images.
			assertNotNull(releaseLogos(logo));
		}
		// Position 1 in TX is alamo, whose URL must stay its own even though the NV school before
		// it has no Logo.
		assertEquals("https://alamo.example/", pickSchool(list, 1).getStringExtra("SchoolURL"));
	}

	@Test
	public void defaultSchoolRowShowsOnlyWithAStoredDefault() throws Exception {
		HomeTest.launch();
		// No feed is served here, so only the stored default matters; a fresh database shows no
		// default row.
		assertEquals(View.GONE, openSchoolList().findViewById(R.id.llDefaultSchool).getVisibility());

		// A second Home launch stores the default, and a new SchoolList opened after it must show
		// it.
		HomeTest.storeDefault(HomeTest.launch().get(), "Alamo Driving", "https://alamo.example/");
		SchoolList list = openSchoolList();
		assertEquals(View.VISIBLE, list.findViewById(R.id.llDefaultSchool).getVisibility());
		assertEquals("Alamo Driving", ((TextView) list.findViewById(R.id.tvDefaultSchool)).getText().toString());
	}

	@Test
	public void pickingASchoolOpensDefaultSchoolWithItsExtras() throws Exception {
		// serveFeed returns the URL that replaced LOGO, which the extra must carry unchanged.
		String logo = serveFeed(FEED);
		HomeTest.launch();
		// With no state chosen by the test, position 0 falls in the first sorted state, CA.
		Intent next = pickSchool(openSchoolList(), 0);
		assertEquals(DefaultSchool.class.getName(), next.getComponent().getClassName());
		assertEquals("Golden Gate Driving", next.getStringExtra("SchoolName"));
		assertEquals("https://goldengate.example/", next.getStringExtra("SchoolURL"));
		assertEquals(logo, next.getStringExtra("SchoolLogo"));
	}

	@Test
	public void unreadableFeedShowsConnectionError() throws Exception {
		// No server runs in this test, so the feed request fails; openSchoolList returns once the
		// progress dialog is gone.
		HomeTest.launch();
		openSchoolList();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Connection Error", shadowOf(dialog).getTitle().toString());
	}
}
