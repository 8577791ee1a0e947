/*
 * Entry screen: creates the database if needed, opens it, and reads the stored default school into
 * SchoolName and SchoolURL. fillData runs again in onResume, so a default chosen in DefaultSchool
 * shows up on return. The account button goes to SchoolList while no school is stored and
 * otherwise opens the stored URL; the change-school link always goes to SchoolList.
 */
package com.LanroMex.StudentDriverCentral;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

public class Home extends Activity {
	
	DatabaseHelper mDbHelper = null;
	Cursor curSchoolLogo = null;
	String SchoolName = null;
	String SchoolURL = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		mDbHelper = new DatabaseHelper(this);
		try {
			mDbHelper.createDataBase();
		} catch (IOException e) {
			// Wraps the checked exception in an Error, so a failure here is not caught by the
			// activity.
			throw new Error("Unable to create database");
		}
		mDbHelper.openDataBase();

		fillData();
		
		Button btnAccessMyAccount = (Button) findViewById(R.id.btnAccessMyAccount);
		
		btnAccessMyAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The seeded row holds an empty name, so an empty string means no default has been
				// chosen yet. A null name falls to the else branch and opens SchoolURL.
				if (SchoolName != null && SchoolName.equals("")) {
					startActivity(new Intent(Home.this, SchoolList.class));
				} else {
					Intent viewIntent = new Intent("android.intent.action.VIEW",
							Uri.parse(SchoolURL));
					startActivity(viewIntent);
				}
			}
		});
		
		TextView btnChangeSchool = (TextView) findViewById(R.id.btnChangeSchool);
		
		btnChangeSchool.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(Home.this, SchoolList.class));				
			}
		});
	}
	
	@Override
	protected void onResume() {
		fillData();
		super.onResume();
	}

	private void fillData() {
		// Read the stored default school from the database
		curSchoolLogo = mDbHelper.SchoolLogo();
		SchoolName = curSchoolLogo.getString(curSchoolLogo
				.getColumnIndex("SchoolName"));
		SchoolURL = curSchoolLogo.getString(curSchoolLogo
				.getColumnIndex("SchoolURL"));
		curSchoolLogo.close();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}
}
