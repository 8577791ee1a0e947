package com.LanroMex.StudentDriverCentral;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the school feed into schoolList, read by SchoolList once parse returns:
 * <Schools><School><StateName/><SchoolName/><URL/><Logo/></School>...</Schools>
 * Each School element gives one call of each of the four setters, so the lists stay aligned; a
 * missing child gives an empty string.
 */
public class StudentDriverCentral_Handler extends DefaultHandler {

	public static clsSchoolList schoolList = null;

	private StringBuilder text = new StringBuilder();
	private String StateName, SchoolName, URL, Logo;

	@Override
	public void startDocument() {
		schoolList = new clsSchoolList();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if (qName.equals("School")) {
			StateName = SchoolName = URL = Logo = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		if (qName.equals("StateName")) {
			StateName = value;
		} else if (qName.equals("SchoolName")) {
			SchoolName = value;
		} else if (qName.equals("URL")) {
			URL = value;
		} else if (qName.equals("Logo")) {
			Logo = value;
		} else if (qName.equals("School")) {
			schoolList.setStateName(StateName);
			schoolList.setSchoolName(SchoolName);
			schoolList.setURL(URL);
			schoolList.setLogo(Logo);
		}
	}
}
