/*
 * Tests Home, the launcher activity, against the app's SQLite database. launch resolves the launch
 * intent through the package manager, checks that it names Home, and sets Home up. click presses a
 * view and returns the activity it started. storeDefault writes a school through DatabaseHelper.
 * DefaultSchoolTest and SchoolListTest use all three helpers. The tests cover the seed row, the
 * account button switching from SchoolList to a stored URL, and the default surviving a second
 * start.
 */
package com.LanroMex.StudentDriverCentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Home as the manifest's launcher starts it, on a fresh database. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	static ActivityController<Home> launch() {
		Context context = RuntimeEnvironment.getApplication();
		// Going through the package manager checks the manifest's launcher entry, not only that
		// Home can be built.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(Home.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Home.class, intent).setup();
	}

	static Intent click(ActivityController<?> screen, int id) {
		screen.get().findViewById(id).performClick();
		// getNextStartedActivity consumes the queued intent, so each click sees only what it
		// started; the result is null if the click started nothing.
		return shadowOf(screen.get()).getNextStartedActivity();
	}

	/** Stores a default school in row 1, as DefaultSchool's OK does. */
	static void storeDefault(Context context, String name, String url) {
		DatabaseHelper helper = new DatabaseHelper(context);
		helper.openDataBase();
		// The test fails here if the update reports false.
		assertTrue(helper.UpdateSchoolLogo(name, url, ""));
		helper.close();
	}

	@Test
	public void firstStartCreatesTheSeedRow() {
		Home home = launch().get();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				home.getDatabasePath("StudentDriverCentral.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor row = db.rawQuery("SELECT _id, SchoolName, SchoolURL, SchoolLogo FROM SchoolLogo", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals(1, row.getInt(0));
		// Concatenating the three columns checks all of them in one assert; a null column would
		// appear as the text null and fail.
		assertEquals("", row.getString(1) + row.getString(2) + row.getString(3));
		db.close();
	}

	@Test
	public void accessMyAccountPicksASchoolUntilADefaultIsStored() {
		ActivityController<Home> home = launch();
		assertEquals(SchoolList.class.getName(), click(home, R.id.btnAccessMyAccount).getComponent().getClassName());

		storeDefault(home.get(), "Alamo Driving", "https://alamo.example/");
		// The test expects Home to pick up a default written behind its back on a plain pause and
		// resume, without being rebuilt.
		home.pause().resume();

		Intent view = click(home, R.id.btnAccessMyAccount);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://alamo.example/", view.getDataString());
	}

	@Test
	public void changeSchoolOpensSchoolList() {
		Intent next = click(launch(), R.id.btnChangeSchool);
		assertEquals(SchoolList.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void secondStartKeepsTheStoredDefault() {
		ActivityController<Home> first = launch();
		storeDefault(first.get(), "Alamo Driving", "https://alamo.example/");
		// Destroying the first Home before launching a new one shows that the default is kept in
		// the database, not in the activity.
		first.pause().stop().destroy();

		Intent view = click(launch(), R.id.btnAccessMyAccount);
		assertEquals("https://alamo.example/", view.getDataString());
	}
}
