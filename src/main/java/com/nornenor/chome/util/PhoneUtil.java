/*
 * Reads this app's version name and compares dotted version strings. compareVersions1 drops the
 * dots and compares the remaining digits as one integer. compareVersions instead compares segment
 * by segment and treats extra trailing zero segments as equal. Both return true only when version1
 * is strictly newer, and false for equal, older or empty input. A non-numeric segment throws
 * NumberFormatException.
 */
package com.nornenor.chome.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nornenor.chome.MyApp;

public class PhoneUtil {

	public static String getVersion() {
		try {
			PackageManager manager = MyApp.context.getPackageManager();
			// Reads this app's own package through the application-wide context; on any failure a
			// fixed text is returned in place of a version.
			PackageInfo info = manager.getPackageInfo(MyApp.context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "无法获取到版本号";
		}
	}


	public static boolean compareVersions1(String version1, String version2) {

		if (TextUtils.equals(version1, "") || TextUtils.equals(version2, "")) {
			return false;
		}

		// For example, "1.2.3" becomes 123 and "1.2.10" becomes 1210, so the width of each segment
		// changes the result.
		int number1 = Integer.parseInt(version1.replace(".", ""));
		int number2 = Integer.parseInt(version2.replace(".", ""));

		if (number1 > number2) {
			return true;
		}

		return false;

	}


	public static boolean compareVersions(String version1, String version2) {
		if (TextUtils.equals(version1, "") || TextUtils.equals(version2, "")) {
			return false;
		}
		String[] versionArr1 = version1.split("\\.");
		String[] versionArr2 = version2.split("\\.");
		// With equal lengths the first differing segment decides; if every segment is equal the
		// loop ends and false is returned.
		if (versionArr1.length == versionArr2.length) {
			for (int i = 0; i < versionArr1.length; i++) {
				if (Integer.parseInt(versionArr1[i]) > Integer.parseInt(versionArr2[i])) {
					return true;
				} else if (Integer.parseInt(versionArr1[i]) < Integer.parseInt(versionArr2[i])) {
					return false;
				}
			}
		} else if (versionArr1.length > versionArr2.length) {
			for (int i = 0; i < versionArr2.length; i++) {
				if (Integer.parseInt(versionArr1[i]) > Integer.parseInt(versionArr2[i])) {
					return true;
				} else if (Integer.parseInt(versionArr1[i]) < Integer.parseInt(versionArr2[i])) {
					return false;
				} else {
					// Once the shorter array runs out with all segments equal, any non-zero extra
					// segment makes version1 newer. So 1.2.1 vs 1.2 gives true, and 1.2.0 vs 1.2
					// gives false.
					if (Integer.parseInt(versionArr1[i]) == Integer.parseInt(versionArr2[i])) {
						if (i == versionArr2.length - 1) {
							for (int j = i + 1; j < versionArr1.length; j++) {
								if (Integer.parseInt(versionArr1[j]) != 0) {
									return true;
								} else {
									if (j == versionArr1.length - 1) {
										return false;
									}
								}
							}
						}
					}
				}
			}
		} else {
			// When version1 is shorter it wins only on a larger segment within its own length. So
			// 1.3 vs 1.2.5 gives true, and 1.2 vs 1.2.5 gives false.
			for (int i = 0; i < versionArr1.length; i++) {
				if (Integer.parseInt(versionArr1[i]) > Integer.parseInt(versionArr2[i])) {
					return true;
				} else if (Integer.parseInt(versionArr1[i]) < Integer.parseInt(versionArr2[i])) {
					return false;
				} else {
					if (Integer.parseInt(versionArr1[i]) == Integer.parseInt(versionArr2[i])) {
						if (versionArr1.length != 1 && i == versionArr1.length - 1) {
							return false;
						}
					}
				}
			}
		}
		return false;
	}


}
