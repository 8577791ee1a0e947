/*
 * Shows a school picked from the list, passed in as the SchoolName, SchoolURL and SchoolLogo
 * extras, and lets the user confirm it as the default. The logo is downloaded off the UI thread
 * and handed back with runOnUiThread. On confirmation the values are written to row 1 through
 * DatabaseHelper and the school's site opens in a VIEW intent. The activity then closes the helper
 * and finishes.
 */
package com.LanroMex.StudentDriverCentral;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DefaultSchool extends Activity {
	
	ImageView ivSchoolLogo = null;
	TextView tvSchool = null;
	Button btnSetasdefault = null;
	DatabaseHelper mDbHelper = null;
	String SchoolName, SchoolURL, SchoolLogo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setdefault);
		
		mDbHelper = new DatabaseHelper(this);
		// Opens the existing file directly, so it relies on Home having already run
		// createDataBase; openDataBase never creates the table.
		mDbHelper.openDataBase();

		Bundle extras = getIntent().getExtras();
		
		ivSchoolLogo = (ImageView) findViewById(R.id.ivSchoolLogo);
		tvSchool = (TextView) findViewById(R.id.tvSchool);
		btnSetasdefault = (Button) findViewById(R.id.btnSetasdefault);
		
		// When there are no extras, all three values stay null, so the text view shows nothing and
		// the logo download receives a null URL.
		SchoolName = (extras != null? extras.getString("SchoolName") : null);
		SchoolURL = (extras != null? extras.getString("SchoolURL") : null);
		SchoolLogo = (extras != null? extras.getString("SchoolLogo") : null);
		
		tvSchool.setText(SchoolName);
		
		// Fetches the logo on a background thread, then shows it on the UI thread. A null result
		// leaves the image view empty.
		new Thread(new Runnable() {
			public void run() {
				final Drawable SchoolLogoImg = LoadImageFromWebOperations(SchoolLogo);
				runOnUiThread(new Runnable() {
					public void run() {
						ivSchoolLogo.setImageDrawable(SchoolLogoImg);
					}
				});
			}
		}).start();
		
		btnSetasdefault.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AlertDialog alertDialog = new AlertDialog.Builder(DefaultSchool.this).create();			

				alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								// The update's boolean result is not checked; the browser opens
								// and the activity finishes whether or not row 1 changed.
								mDbHelper.UpdateSchoolLogo(SchoolName, SchoolURL, SchoolLogo);
								
								Intent viewIntent = new Intent("android.intent.action.VIEW",
										Uri.parse(SchoolURL));
								startActivity(viewIntent);
								
								// The helper is closed before finish, and onDestroy calls close
								// again afterwards; close only closes mDb when it is non-null.
								mDbHelper.close();
								finish();
							} 
						}); 
				alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							} 
						}); 

				alertDialog.setIcon(R.drawable.icon);
				alertDialog.setTitle("Confirmation");
				alertDialog.setMessage("Are you sure you want to set this school as default?");
				alertDialog.show();
			}
		});
	}
	
	/**
	 * Returns null after printing the stack trace for a malformed URL or any I/O failure;
	 * Drawable.createFromStream may itself return null for data it cannot decode.
	 */
	private Drawable LoadImageFromWebOperations(String url) {
		try {
			URL aURL = new URL(url);
			InputStream is = (InputStream) aURL.getContent();
			Drawable d = Drawable.createFromStream(is, "src name");
			is.close();
			return d;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}
}
