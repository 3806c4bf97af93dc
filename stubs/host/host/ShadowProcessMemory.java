// Stands in for the device's per-process memory query (ActivityManager.getProcessMemoryInfo), which Robolectric lacks.
package host;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
// Extends Robolectric's own shadow, so setProcesses, setMemoryInfo and shadowOf(am) keep working.
public class ShadowProcessMemory extends ShadowActivityManager {
	private static final Map<Integer, Integer> dalvikPrivateDirty = new HashMap<>();

	/** The private dirty memory, in kB, that the device reports for the process pid. */
	public static void setDalvikPrivateDirty(int pid, int kB) {
		dalvikPrivateDirty.put(pid, kB);
	}

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			infos[i].dalvikPrivateDirty = dalvikPrivateDirty.getOrDefault(pids[i], 0);
		}
		return infos;
	}

	@Resetter
	public static void reset() {
		ShadowActivityManager.reset();
		dalvikPrivateDirty.clear();
	}
}
