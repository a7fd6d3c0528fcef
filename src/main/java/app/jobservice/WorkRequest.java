package app.jobservice;

import android.content.Intent;

/** One queued work item. */
public interface WorkRequest {
    Intent getIntent();

    void complete();
}
