/*
 * Column names for the SchoolLogo table, kept in a holder class that cannot be instantiated; the
 * inner class also inherits the _ID and _COUNT names from BaseColumns.
 */
package com.LanroMex.StudentDriverCentral;

import android.provider.BaseColumns;

public final class StudentDriverCentralInfo {
	private StudentDriverCentralInfo() {
	}

	public static final class StudentDriverCentral implements BaseColumns {

		private StudentDriverCentral() {
		}

		// SchoolLogo
		public static final String SchoolName = "SchoolName";
		public static final String SchoolURL = "SchoolURL";
		public static final String SchoolLogo = "SchoolLogo";
	}
}
