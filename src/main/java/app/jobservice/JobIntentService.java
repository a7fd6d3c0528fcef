package app.jobservice;

import android.app.Service;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Copy of the JobIntentService internals that JobEngine and JobTaskRunner kind 0 reach: the job
 * engine, the running processor and the queue of pre-O work. The running app uses
 * androidx.core.app.JobIntentService.
 */
public abstract class JobIntentService extends Service {
    public JobEngine jobEngine;
    public AsyncTask currentProcessor;
    public final ArrayList compatQueue = new ArrayList();

    /** Starts the processor if none runs. */
    public void ensureProcessorRunning(boolean reportStarted) {
        if (this.currentProcessor == null) {
            this.currentProcessor = new JobTaskRunner(0, this);
            this.currentProcessor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /** Handles one work item. */
    public abstract void onHandleWork();

    /** The processor has finished. */
    public void processorFinished() {
        this.currentProcessor = null;
    }
}
