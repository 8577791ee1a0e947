/*
 * Collects the parsed feed as four parallel lists, one per school field. Each setter appends
 * instead of replacing, so a school's values share an index only when its four setters are each
 * called once, in step with the others.
 */
package com.LanroMex.StudentDriverCentral;

import java.util.ArrayList;

public class clsSchoolList {
	
	private ArrayList<String> StateName;
	private ArrayList<String> SchoolName;
	private ArrayList<String> URL;
	private ArrayList<String> Logo;
	
	public clsSchoolList() {
		StateName = new ArrayList<String>();
		SchoolName = new ArrayList<String>();
		URL = new ArrayList<String>();
		Logo = new ArrayList<String>();
	}

	/**
	 * The getters return the live lists, so callers see any later appends.
	 */
	public ArrayList<String> getStateName() {
		return StateName;
	}

	public void setStateName(String StateName) {
		this.StateName.add(StateName);
	}

	public ArrayList<String> getSchoolName() {
		return SchoolName;
	}

	public void setSchoolName(String SchoolName) {
		this.SchoolName.add(SchoolName);
	}

	public ArrayList<String> getURL() {
		return URL;
	}

	public void setURL(String strURL) {
		this.URL.add(strURL);
	}

	public ArrayList<String> getLogo() {
		return Logo;
	}

	public void setLogo(String Logo) {
		this.Logo.add(Logo);
	}
}
