/*
 * Static helpers that answer platform queries for the engine, using an Activity stored by init.
 * init must be called before the memory methods, because they use sActivity without a null check.
 * getPackageName instead returns an empty string until then.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;
import java.util.List;

public class PCPlatformHelper {

	private static Activity sActivity = null;
	
	public static void init(Activity activity)
	{
		sActivity = activity;
	}
	
	public static String getExternalStoragePath()
	{
		File extStore = Environment.getExternalStorageDirectory();
		// A missing or non-directory storage location yields an empty string rather than null.
		if (extStore == null || !extStore.exists() || !extStore.isDirectory())
		{
			return "";
		}
		return extStore.getAbsolutePath();
	}
	
	public static String getPackageName()
	{
		return sActivity != null ? sActivity.getApplication().getPackageName() : "";
	}
	
	public static String getSysAvailableMemory() {
		ActivityManager am = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes, and Formatter turns it into a short human-readable size in the
		// activity's locale.
		return formatFileSize(mi.availMem);
	}

	public static String getRunningAppProcessInfo() {// 获得运行的app的内存信息
		ActivityManager activityManager = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);
		int pid;
		int uid;
		String processName;
		// 遍历所有的app
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList = activityManager.getRunningAppProcesses();
		int allMemorySize = 0;
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessesList) {
			pid = runningAppProcessInfo.pid;
			uid = runningAppProcessInfo.uid;
			processName = runningAppProcessInfo.processName;
			// 获得该app的内存信息
			int[] pids = {pid};
			Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
			int memorySize = memoryInfo[0].dalvikPrivateDirty;
			allMemorySize += memorySize;
		}
		// dalvikPrivateDirty is in kilobytes, so integer division gives whole megabytes, rounded
		// down. For example, 2048 + 1024 + 512 kB = 3584 kB returns "3".
		return String.valueOf(allMemorySize / 1024);
	}
	
	private static String formatFileSize(long size) {
		return Formatter.formatFileSize(sActivity, size);
	}

}
