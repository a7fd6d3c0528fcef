/*
 * Connects job scheduler callbacks to the service. onStartJob() stores the parameters and runs
 * processorStarter. onStopJob() cancels processor and clears the parameters under lock, and
 * JobTaskRunner and WorkItemWrapper hold that same lock when they take and complete work.
 */
package app.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobServiceEngine;
import android.os.AsyncTask;


public final class JobEngine extends JobServiceEngine {
    public final Object lock = new Object();
    public JobParameters params;
    public final JobIntentService service;
    // The service's own processor members are package-private, so the owner passes them in here.
    public Runnable processorStarter;
    public AsyncTask processor;

    public JobEngine(JobIntentService jobIntentService) {
        super(jobIntentService);
        this.service = jobIntentService;
    }

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        this.params = jobParameters;
        if (this.processorStarter != null) {
            this.processorStarter.run();
        }
        // Returning true tells the system that the job keeps running after this method returns.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        AsyncTask asyncTask = this.processor;
        if (asyncTask != null) {
            // cancel(false) does not interrupt a running doInBackground. Clearing params below is
            // what ends its work loop.
            asyncTask.cancel(false);
        }
        synchronized (this.lock) {
            this.params = null;
        }
        return true;
    }
}
