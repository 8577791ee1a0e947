/*
 * Downloads the XML school feed on a worker thread, builds a sorted list of distinct state names,
 * and fills a spinner with them on the UI thread. Picking a state filters the parallel school
 * lists into arrSchoolName, arrSchoolURL and arrSchoolLogo, which the list adapter reads. Tapping
 * a school passes its three values to DefaultSchool. A progress dialog covers the download and is
 * dismissed by returnRes or by the connection-error dialog. The stored default school name is read
 * from row 1 at start and shown in a header when it is not empty.
 */
package com.LanroMex.StudentDriverCentral;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SchoolList extends Activity {
	
	private ListView lv = null;
	Spinner ddStates = null;	
	private EfficientAdapter m_adapter = null;
	private Runnable viewSchools;	
	clsSchoolList schoolList = null;

	ArrayList<String> arrStateName = new ArrayList<String>();	
	ArrayList<String> arrSchoolName = null;
	ArrayList<String> arrSchoolURL = null;
	ArrayList<String> arrSchoolLogo = null;
	
	private ProgressDialog pDialog = null;
	Handler handler = new Handler();
	
	DatabaseHelper mDbHelper = null;
	Cursor curSchoolLogo = null;
	
	String SchoolName = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.school_list);			

			LinearLayout llDefaultSchool = (LinearLayout)findViewById(R.id.llDefaultSchool);
			TextView tvDefaultSchool = (TextView) findViewById(R.id.tvDefaultSchool);
			
			mDbHelper = new DatabaseHelper(this);
			mDbHelper.openDataBase();

			fillData();
			
			// fillData must run before this check, which relies on the seeded row returning an
			// empty string rather than null.
			if (SchoolName.equals("")) {
				llDefaultSchool.setVisibility(View.GONE);
			} else {
				tvDefaultSchool.setText(SchoolName);
				llDefaultSchool.setVisibility(View.VISIBLE);
			}
			
			
			ddStates = (Spinner) findViewById(R.id.ddStates);
			
			lv = (ListView) findViewById(R.id.lvSchools);

			// Runs on the worker thread. Any exception from getSchoolList, including its wrapped
			// RuntimeException, becomes a connection-error dialog posted to the UI thread through
			// the Handler created with this activity.
			viewSchools = new Runnable() {
				public void run() {
					try {
						getSchoolList();
						
					} catch (Exception e) {
						Runnable updater = new Runnable() {
							public void run() {
								pDialog.dismiss();
								String msg = "You are not connected to the internet. Student Driver Central must have access to the internet.Please close Student Driver Central, connect to the cellular data network, or a Wi-Fi connection and then restart Student Driver Central.";
								AlertDialog alertDialog = new AlertDialog.Builder(SchoolList.this).create();
								alertDialog.setTitle("Connection Error");
								alertDialog.setMessage(msg);
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
									public void onClick(DialogInterface dialog, int which) {} }); 
								
								alertDialog.show();
							}
						};

						handler.post(updater);
					}
				}
			};

			// The worker starts before pDialog is assigned. Both returnRes and the error path
			// reach the UI thread as posted messages, so they run only after onCreate has returned
			// and the dialog exists.
			Thread thread = new Thread(null, viewSchools,
					"StudentDriverCentral");
			thread.start();

			
			pDialog = ProgressDialog.show(this, "Please wait...", "Loading...",
					true);
			pDialog.setCancelable(true);			

		} catch (Exception e) {
			// Any exception during setup is shown as a toast with its message instead of
			// propagating.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}// onCreate
	
	/**
	 * Same read as in Home, but only the name is needed here; SchoolLogo() has already moved the
	 * cursor to its first row.
	 */
	private void fillData() {
		// Read the stored default school from the database
		curSchoolLogo = mDbHelper.SchoolLogo();
		SchoolName = curSchoolLogo.getString(curSchoolLogo
				.getColumnIndex("SchoolName"));
		curSchoolLogo.close();
	}
	
	private void getSchoolList() {
		try {
			// Parses the feed synchronously with SAX. The content handler fills its static
			// schoolList, which is read once parsing ends.
			String strSchoolURl = Param.SchoolURL;
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Refuse external entities where the parser supports it
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// feature not supported by this parser
			}
			
			URL sourceUrl = new URL(strSchoolURl);
			StudentDriverCentral_Handler myXMLHandler = new StudentDriverCentral_Handler();
			xr.setContentHandler(myXMLHandler);
			InputStream feed = sourceUrl.openStream();
			try {
				xr.parse(new InputSource(feed));
			} finally {
				// Closes the network stream whether parsing succeeds or throws.
				feed.close();
			}
		
			schoolList = StudentDriverCentral_Handler.schoolList;			
			
			// If any State Found
			if (schoolList != null) {
				if (schoolList.getSchoolName().size() > 0) {					
					// The HashSet drops repeated state names before sorting, so feed states [TX,
					// CA, TX] give the spinner [CA, TX].
					HashSet<String> hashSet = new HashSet<String>(schoolList.getStateName());
			        arrStateName = new ArrayList<String>(hashSet);					
					Collections.sort(arrStateName);					
				}
			}
		
			// Adapters must be set on the UI thread. arrStateName stays empty when the feed has no
			// schools.
			runOnUiThread(returnRes);
		} catch (Exception e) {
			// Let the caller show the connection error
			throw new RuntimeException(e);
		}
	}//getSchoolList
	
	private Runnable returnRes = new Runnable() {

		// Runs on the UI thread after parsing. The selected state is looked up by position in the
		// same arrStateName list the adapter shows.
		public void run() {
			pDialog.dismiss();

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(SchoolList.this, R.layout.state_list_item, arrStateName);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.state_list_item);
			ddStates.setAdapter(spinnerArrayAdapter);
			
			ddStates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View v, int position,	long id) {
					String state = arrStateName.get(position);
					System.out.println("State: " + state);
					BindData(state);
				}

				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
	};
	
	/**
	 * Filters by index, reading the clsSchoolList lists as parallel: state i belongs to school i,
	 * and the match ignores case. For states [TX, CA, tx] and state TX, schools 0 and 2 are kept.
	 * The state list must be at least as long as the school-name list.
	 */
	private void BindData(String strState) {
		// Each selection gets fresh lists and a new adapter, so the rows reflect the last state
		// chosen.
		arrSchoolName = new ArrayList<String>();
		arrSchoolURL = new ArrayList<String>();
		arrSchoolLogo = new ArrayList<String>();

		// If any State Found
		if (schoolList != null) {
			if (schoolList.getSchoolName().size() > 0) {
				for (int i=0; i<schoolList.getSchoolName().size(); i++) {
					if (schoolList.getStateName().get(i).equalsIgnoreCase(strState)){					
						arrSchoolName.add(schoolList.getSchoolName().get(i));
						arrSchoolURL.add(schoolList.getURL().get(i));
						arrSchoolLogo.add(schoolList.getLogo().get(i));
					}
				}
				
			}
		}
		
		m_adapter = new EfficientAdapter(this);
		lv.setAdapter(m_adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The helper is closed before moving to DefaultSchool, which opens its own;
				// SchoolList does not read the database again after fillData.
				mDbHelper.close();

				Intent mIntent = new Intent(SchoolList.this, DefaultSchool.class);
				mIntent.putExtra("SchoolName", arrSchoolName.get(position));
				mIntent.putExtra("SchoolURL",  arrSchoolURL.get(position));
				mIntent.putExtra("SchoolLogo",  arrSchoolLogo.get(position));
				startActivity(mIntent);
			}
		});
	}
	
	/**
	 * Reads the activity's arrSchoolName and arrSchoolLogo directly, so it must be created after
	 * BindData has filled them. getItem returns null and rows are identified only by position.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return arrSchoolName.size();
		}

		public Object getItem(int position) {		
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Reuses recycled row views and keeps their child views in a ViewHolder tag, so
			// findViewById runs only when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.school_item_list,	null);

				holder = new ViewHolder();
				holder.tvSchoolName = (TextView) convertView.findViewById(R.id.tvSchoolName);
				holder.ivSchoolLogo = (ImageView) convertView.findViewById(R.id.ivSchoolLogo);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();				
			}			
			
			holder.tvSchoolName.setText(arrSchoolName.get(position).toUpperCase());
			
			// Downloads the logo on a background thread each time a row is bound. A null result
			// leaves the image blank, and a row bound again meanwhile keeps its new school's logo.
			final ImageView ivSchoolLogo = holder.ivSchoolLogo;
			final String logoURL = arrSchoolLogo.get(position);
			// Clearing the image and tagging the view with this row's URL lets the callback below
			// skip a logo that arrives after the view was rebound to another school.
			ivSchoolLogo.setImageDrawable(null);
			ivSchoolLogo.setTag(logoURL);
			new Thread(new Runnable() {
				public void run() {
					final Drawable SchoolLogo = LoadImageFromWebOperations(logoURL);
					runOnUiThread(new Runnable() {
						public void run() {
							if (logoURL.equals(ivSchoolLogo.getTag())) {
								ivSchoolLogo.setImageDrawable(SchoolLogo);
							}
						}
					});
				}
			}).start();
			
			return convertView;
		}

		class ViewHolder {
			TextView tvSchoolName;
			ImageView ivSchoolLogo;			
		}
	}
	
	/**
	 * Returns null after printing the stack trace for a malformed URL or an I/O error, as the
	 * DefaultSchool version does.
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
