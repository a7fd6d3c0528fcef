package app.task;

import org.apache.http.concurrent.Cancellable;

/**
 * Cancel handler a request holds while it waits for or uses a connection; code 13 is the one
 * AbstractRequest sets.
 */
public final class CancelAction implements Cancellable {
    public final int code;

    public CancelAction(int code) {
        this.code = code;
    }

    @Override
    public final boolean cancel() {
        return true;
    }
}
