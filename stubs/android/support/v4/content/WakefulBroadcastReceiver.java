// Stand-in for the support library's android.support.v4.content.WakefulBroadcastReceiver (not in
// the served support jar): startWakefulService starts the service with a partial wake lock that is
// held until the service calls completeWakefulIntent with the same Intent.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

	private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";

	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int nextId = 1;

	/**
	 * Starts the service of the Intent and takes a partial wake lock for it; returns the service's
	 * ComponentName, or null (and no lock) when no service was started.
	 */
	public static ComponentName startWakefulService(Context context, Intent intent) {
		synchronized (wakeLocks) {
			int id = nextId++;
			if (nextId <= 0) {
				nextId = 1;
			}
			intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
			ComponentName component = context.startService(intent);
			if (component == null) {
				return null;
			}
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"wake:" + component.flattenToShortString());
			wakeLock.setReferenceCounted(false);
			// Acquired with no timeout, so the lock lasts until completeWakefulIntent releases it;
			// the support library's version acquires it with a one-minute timeout.
			wakeLock.acquire();
			wakeLocks.put(id, wakeLock);
			return component;
		}
	}

	/**
	 * Releases the wake lock startWakefulService took for this Intent; false when the Intent
	 * carries none.
	 */
	public static boolean completeWakefulIntent(Intent intent) {
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		if (id == 0) {
			return false;
		}
		synchronized (wakeLocks) {
			PowerManager.WakeLock wakeLock = wakeLocks.get(id);
			if (wakeLock != null) {
				wakeLock.release();
				wakeLocks.remove(id);
			}
			return true;
		}
	}
}
