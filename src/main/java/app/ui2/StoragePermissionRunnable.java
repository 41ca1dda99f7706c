/*
 * Runnable that, when run, asks for external storage write permission through its activity under
 * request code 0.
 */
package app.ui2;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public final class StoragePermissionRunnable implements Runnable {
	public final Activity activity;

	@Override
	public final void run() {
		ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
	}

	public StoragePermissionRunnable(Activity activity) {
		this.activity = activity;
	}
}
