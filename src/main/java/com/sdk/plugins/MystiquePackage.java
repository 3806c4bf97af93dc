/*
 * Reads the running app's package name, version name and version code once, at construction, and
 * exposes them through getters.
 */
package com.sdk.plugins;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class MystiquePackage {
	private int versionCode;
	private String versionText;
	private String packageName;

	public MystiquePackage(Application app) {
		packageName = app.getPackageName();
		PackageManager pm = app.getPackageManager();
		PackageInfo pInfo;
		try {
			pInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_CONFIGURATIONS);
			versionText = pInfo.versionName;
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the package name is still set, but versionText stays null and
			// versionCode stays 0.
			e.printStackTrace();
		}
	}

	public String getPackageName() {
		return packageName;
	}

	public String getVersionText() {
		return versionText;
	}

	public int getVersionCode() {
		return versionCode;
	}
}
