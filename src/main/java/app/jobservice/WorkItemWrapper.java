/*
 * Wraps one JobWorkItem from a JobEngine so it can be handed out as a WorkRequest, exposing the
 * item's intent and completing it against the engine's current job parameters.
 */
package app.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;

public final class WorkItemWrapper implements WorkRequest {
    public final JobEngine engine;
    public final JobWorkItem workItem;

    public WorkItemWrapper(JobEngine engine, JobWorkItem jobWorkItem) {
        this.engine = engine;
        this.workItem = jobWorkItem;
    }

    @Override
    public final Intent getIntent() {
        return this.workItem.getIntent();
    }

    @Override
    public final void complete() {
        // Once onStopJob() has cleared params, completion is skipped.
        synchronized (this.engine.lock) {
            JobParameters jobParameters = this.engine.params;
            if (jobParameters != null) {
                jobParameters.completeWork(this.workItem);
            }
        }
    }
}
