package android.support.v4.media;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.loader.app.LoaderManager;

/** Restarts a list screen's loader so that it loads the next page: getInstance(owner).restartLoader(id, callbacks). */
public final class LoaderRestarter {
    public final LoaderManager manager;

    public LoaderRestarter(LoaderManager manager) {
        this.manager = manager;
    }

    public static <T extends LifecycleOwner & ViewModelStoreOwner> LoaderRestarter getInstance(T owner) {
        return new LoaderRestarter(LoaderManager.getInstance(owner));
    }

    public void restartLoader(int id, LoaderManager.LoaderCallbacks<?> callbacks) {
        manager.restartLoader(id, null, callbacks);
    }
}
