/*
 * Holds app-wide constants: the address of the school XML feed, which the
 * StudentDriverCentral.SchoolURL system property can override, and preference keys.
 */
package com.LanroMex.StudentDriverCentral;

public class Param {
	
	/*** XML URL ***/
	public static final String SchoolURL = System.getProperty("StudentDriverCentral.SchoolURL", "https://www.schoolsites.example/Demo/MobileSites.xml");
	/*** End XML URL ***/
	
	public static final String PREF_Name = "SchoolLink";
	public static final String APP_SchoolName = "NAME";
	public static final String APP_SchoolURL = "URL";
	public static final String APP_SchoolLOGO = "LOGO";
}
