/*
 * Drives DefaultSchool end to end under Robolectric. Each test launches Home, serves the feed,
 * picks a school in SchoolList, opens DefaultSchool with the resulting intent, and answers its
 * confirmation dialog. With OK, the test expects a browser intent for the school's URL, the screen
 * finishing, and Home's account button then opening that URL. With Cancel, it expects no started
 * activity and Home still sending the user to SchoolList. The feed server and the logo latch are
 * static fields of SchoolListTest, shared with these tests.
 */
package com.LanroMex.StudentDriverCentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** DefaultSchool opened from SchoolList, and Home after it. */
@RunWith(RobolectricTestRunner.class)
public class DefaultSchoolTest {

	@After
	public void stopFeed() {
		// Reuses SchoolListTest's teardown because the server lives in a static field there; a
		// server left running would keep the port bound for the next test.
		new SchoolListTest().stopFeed();
	}

	/** Home, SchoolList, the first school of the first state, and "Set as default" answered with button. */
	private static DefaultSchool setAsDefault(ActivityController<Home> home, int button) throws Exception {
		SchoolListTest.serveFeed(SchoolListTest.FEED);
		// Position 0 is the first school of the alphabetically first state, which with FEED is
		// CA's Golden Gate Driving; the asserts below rely on that.
		Intent picked = SchoolListTest.pickSchool(SchoolListTest.openSchoolList(), 0);
		// Home is paused and stopped as a device would do when another screen covers it, so later
		// restart and resume give it a normal return.
		home.pause().stop();
		// The logo is served only once the screen is up, so it must load off the main thread.
		SchoolListTest.logosHeld = new CountDownLatch(1);
		DefaultSchool screen = Robolectric.buildActivity(DefaultSchool.class, picked).setup().get();
		assertEquals("Golden Gate Driving", ((TextView) screen.findViewById(R.id.tvSchool)).getText().toString());
		// A null here means the held logo never reached the view within about 2 s of being
		// released.
		assertNotNull(SchoolListTest.releaseLogos((ImageView) screen.findViewById(R.id.ivSchoolLogo)));

		screen.findViewById(R.id.btnSetasdefault).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Draining the main looper lets the click's handler work, such as starting the browser and
		// finishing, run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void okStoresTheSchoolOpensItsSiteAndHomeOpensItNext() throws Exception {
		ActivityController<Home> home = HomeTest.launch();
		DefaultSchool screen = setAsDefault(home, DialogInterface.BUTTON_POSITIVE);
		Intent site = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("https://goldengate.example/", site.getDataString());
		assertTrue(screen.isFinishing());

		// Returning to Home after DefaultSchool; the account button must then use the URL that OK
		// stored.
		home.restart().resume();
		assertEquals("https://goldengate.example/", HomeTest.click(home, R.id.btnAccessMyAccount).getDataString());
	}

	@Test
	public void cancelStoresNothing() throws Exception {
		ActivityController<Home> home = HomeTest.launch();
		DefaultSchool screen = setAsDefault(home, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());

		home.restart().resume();
		// With nothing stored, the account button still falls back to SchoolList.
		assertEquals(SchoolList.class.getName(), HomeTest.click(home, R.id.btnAccessMyAccount).getComponent().getClassName());
	}
}
