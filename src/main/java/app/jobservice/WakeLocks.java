package app.jobservice;

import android.content.ComponentName;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;

public final class WakeLocks {
    public final PowerManager.WakeLock launchLock;
    public boolean held;
    public final PowerManager.WakeLock runLock;

    public WakeLocks(JobIntentService service, ComponentName component) {
        service.getApplicationContext();
        PowerManager powerManager = (PowerManager) service.getSystemService("power");
        // Both locks are partial wake locks tagged with the component's class name. They are not
        // reference-counted, so one release() frees a lock however many times it was acquired.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(1, component.getClassName() + ":launch");
        this.launchLock = wakeLock;
        wakeLock.setReferenceCounted(false);
        PowerManager.WakeLock wakeLock2 = powerManager.newWakeLock(1, component.getClassName() + ":run");
        this.runLock = wakeLock2;
        wakeLock2.setReferenceCounted(false);
    }

    public final void releaseRunLock() {
        synchronized (this) {
            // The held flag makes repeated calls release the run lock at most once.
            if (this.held) {
                this.held = false;
                this.runLock.release();
            }
        }
    }
}
