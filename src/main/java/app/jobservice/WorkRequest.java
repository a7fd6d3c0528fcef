package app.jobservice;

import android.content.Intent;

/**
 * One queued piece of work: its intent, and the acknowledgement once it has been handled.
 */
public interface WorkRequest {
    Intent getIntent();

    void complete();
}
