/*
 * Runnable carrying one of three DialerService jobs, picked by taskType when run. Type 0 tidies
 * file messages in the messages table, and type 1 stops SIP and cancels the service's alarm. Any
 * other value refreshes SIP registration under a wake lock and then wakes or starts the
 * registration thread. Each branch reads the service's fields (dialerStore, sipProvider,
 * alarmManager) at run time and catches Exception, so failures are printed rather than thrown.
 */
package app.background;

import android.content.ContentValues;
import android.content.Context;
import android.os.PowerManager;

import app.db.DialerStore;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.RegistrationThread;
import com.elvalio.itelmobiledialer.signalling.StunConnector;

import logging.Logger;

public final class DialerServiceTask implements Runnable {
    
    public final DialerService service;
    public final int taskType;
    
    public DialerServiceTask(DialerService dialerService, int type) {
        taskType=type;
        service=dialerService;
    }

   public final void run() {
        switch (taskType) {
            case 0:
                // Mark unfinished file messages as failed, then delete the failed incoming ones
                DialerStore dialerStore = service.dialerStore;
                Context context = dialerStore.context;
                try {
                    ContentValues contentValues = new ContentValues();
                    // Every row whose content starts with [file]: and whose status is not 200 gets
                    // status 404. Rows already at 200 are left alone.
                    contentValues.put("deliverystatus", Short.valueOf((short) 404));
                    dialerStore.databaseHelper.getWritableDatabase().update("messages", contentValues, "messagecontent like '[file]:%' and deliverystatus != 200", null);
                    // messagesUri observers are notified only if the update did not throw.
                    dialerStore.context.getContentResolver().notifyChange(DialerStore.messagesUri, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The delete runs in its own try, so a failed update does not stop it.
                dialerStore = service.dialerStore;
                context = dialerStore.context;
                try {
                    // This removes rows that now have status 404 and messagetype 1, which includes
                    // those just marked by the update.
                    dialerStore.databaseHelper.getWritableDatabase().delete("messages", "messagecontent like '[file]:%' and deliverystatus=404 and messagetype = 1", null);
                    Logger.trace(new Object[0]);
                    context.getContentResolver().notifyChange(DialerStore.subscriberUri, null);
                    context.getContentResolver().notifyChange(DialerStore.messagesUri, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 1:
                Logger.debug(new Object[0]);
                try {
                    // stopSip and the alarm cancel share one try, so if stopSip throws, the alarm
                    // stays scheduled.
                    service.stopSip();
                    // When no alarmManager was set, the cancel is skipped.
                    if (service.alarmManager != null) {
                        service.alarmManager.cancel(service.alarmIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            default:
                PowerManager.WakeLock wakeLock = null;

                try {
                    // acquire() is called with no timeout, so the lock holds the CPU awake, with
                    // the screen dimmed, until released. That is why both the normal path and the
                    // catch release it.
                    wakeLock = ((PowerManager) service.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "GCM:");
                wakeLock.acquire();
                // The refresh with 60 happens only when a provider exists and the STUN info
                // reports a valid switch IP and port.
                if (service.sipProvider != null && !StunConnector.getStunInfo().isSwitchIpIntAndPortInvalid()) {
                    Logger.debug(new Object[0]);
                    service.sipProvider.refreshRegistration(60);
                }
                	// A waiting registration thread is woken up; otherwise one is started unless it is already running
                	if(service.sipProvider != null ? (service.sipProvider.registrationThread != null ? service.sipProvider.registrationThread.isAlive() : false) ? (service.sipProvider.registrationThread != null ? service.sipProvider.registrationThread.waiting : false) : false : false) {
                        // This branch needs a provider, a thread that is alive, and its waiting
                        // flag set.
                        Logger.debug(new Object[0]);
                        RegistrationThread registrationThread = service.sipProvider.registrationThread;
                        if (registrationThread != null) {
                            Logger.info(new Object[0]);
                            registrationThread.waiting = false;
                            // notify() must be called while holding the thread object's monitor,
                            // otherwise it throws IllegalMonitorStateException. waiting is cleared
                            // first so the woken thread sees it as false.
                            synchronized (registrationThread) {
                                registrationThread.notify();
                            }
                        }
                    } else if(service.sipProvider != null ? (service.sipProvider.registrationThread != null ? (service.sipProvider.registrationThread.isAlive() ? service.sipProvider.registrationThread.running : false) ? service.sipProvider.registrationThread.waiting : true : true) : true) {
                        // Traced case by case, this starts registration when there is no provider,
                        // no thread, a dead thread, or a live thread that is not running. A live,
                        // running, non-waiting thread is left as it is.
                        Logger.debug(new Object[0]);
                        service.startRegistration();
                    }
                    wakeLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed refresh or start must not keep the device awake.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
                return;
        }
    }
}
