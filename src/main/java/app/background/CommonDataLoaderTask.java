/*
 * Runnable that performs one service step picked by taskType. Type 0 submits a fresh task of type
 * 3 through AppUtil.execute, type 2 broadcasts a local contact-loaded signal, and type 1 or any
 * other value calls service.loadData().
 */
package app.background;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.service.CommonDataLoaderService;
import com.elvalio.itelmobiledialer.util.AppUtil;

public final class CommonDataLoaderTask implements Runnable {
    public final int taskType;
    public final CommonDataLoaderService service;

    public CommonDataLoaderTask( CommonDataLoaderService commonDataLoaderService, int taskType) {
        this.taskType = taskType;
        service = commonDataLoaderService;
    }

    public final void run() {
        switch (taskType) {
            case 0:
                // Type 0 loads nothing itself. The resubmitted type 3 matches no case, so it falls
                // to the default branch, and the loading happens in that second task.
                AppUtil.execute(new CommonDataLoaderTask(service, 3));
                return;
            case 1:
                service.loadData();
                return;
            case 2:
                // LocalBroadcastManager delivers only inside this app, so only receivers
                // registered locally for CONTACT_LOADED_INTENT_FILTER get the signal.
                Intent intent = new Intent("CONTACT_LOADED_INTENT_FILTER");
                intent.putExtra("TYPE_CONTACT_INFO_LOADED_SIGNAL", true);
                LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
                return;
            default:
                service.loadData();
                return;
        }
    }
}
