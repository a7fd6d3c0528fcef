package app.jobservice;

import android.app.Service;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Copy of the JobIntentService internals that JobEngine and JobTaskRunner kind 0 reach: b the job
 * engine, d the running processor, f the queue of pre-O work. The running app uses
 * androidx.core.app.JobIntentService.
 */
public abstract class JobIntentService extends Service {
    public JobEngine b;
    public AsyncTask d;
    public final ArrayList f = new ArrayList();

    /** Starts the processor if none runs. */
    public void a(boolean reportStarted) {
        if (this.d == null) {
            this.d = new JobTaskRunner(0, this);
            this.d.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /** Handles one work item. */
    public abstract void b();

    /** The processor has finished. */
    public void c() {
        this.d = null;
    }
}
