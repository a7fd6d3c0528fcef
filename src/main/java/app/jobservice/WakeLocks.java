/*
 * Holds two partial wake locks for a component, tagged with its class name plus :launch or :run.
 * It releases the run lock only while it is marked held.
 */
package app.jobservice;

import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;

public final class WakeLocks {
    public final PowerManager.WakeLock launchLock;
    public boolean held;
    public final PowerManager.WakeLock runLock;

    public WakeLocks(JobIntentService service, ComponentName component) {
        service.getApplicationContext();
        PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        this.launchLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, component.getClassName() + ":launch");
        // These locks are not reference-counted, so one release() undoes any number of acquire()
        // calls.
        this.launchLock.setReferenceCounted(false);
        this.runLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, component.getClassName() + ":run");
        this.runLock.setReferenceCounted(false);
    }

    public final void releaseRunLock() {
        synchronized (this) {
            // held is cleared under the object's monitor, so a second call does nothing.
            if (this.held) {
                this.held = false;
                this.runLock.release();
            }
        }
    }
}
