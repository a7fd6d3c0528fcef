/*
 * Runs the periodic SIP registration and keep-alive loop for a SIPProvider. Each pass picks a
 * pacing interval of 200 or 500 ms from the signalling extension, DialerService.status and the
 * call state. If a username, password and valid switch address are stored, it then re-registers,
 * sends a keep-alive or sends nothing. Building a new instance raises the shared instanceCount,
 * and any older instance returns at its next pass. shutdown stops the loop and joins the thread.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.CallState;

import logging.Logger;

import logging.LoggerHolder;

public final class RegistrationThread extends Thread {
    /**
     * Expiry handed to sendRegister; shared by all instances and set to 60 whenever any instance
     * starts running.
     */
    public static int expiry = 0;
    /**
     * Instances created so far; each instance keeps its own number, and a lower number means a
     * newer thread exists.
     */
    public static int instanceCount = 0;
    public volatile boolean running = false;
    public volatile boolean started = false;
    public volatile boolean waiting = true;
    /**
     * End time in ms of the previous pass, used to space passes at least one interval apart.
     */
    public long lastSent = 0;
    public final SIPProvider provider;
    public SharedPreferences prefs = null;
    /**
     * Passes since the last full registration; starting at -1 makes the first pass tick 0, which
     * meets every modulo test below.
     */
    public int tick = -1;
    public final int instanceNumber;

    public RegistrationThread(final SIPProvider provider, final String name) {
        super("SIPRegistration_" + name + "_" + (1 + instanceCount));
        this.provider = provider;
        instanceCount = 1 + instanceCount;
        instanceNumber = instanceCount;
        prefs = provider.dialerService.getSharedPreferences("MobileDialer", 0);
    }

    /**
     * Does nothing unless the loop is running. Both flags are cleared before notify and interrupt,
     * so a thread blocked in wait or sleep wakes and sees running false. The caller then blocks
     * until the thread ends, so this must be called from another thread.
     */
    public void shutdown() {
        if (running) {
            running = false;
            waiting = false;
            synchronized (this) {
                notify();
            }
            interrupt();
            try {
                join();
                getName();
                LoggerHolder.logger.debug(new Object[0]);
                getName();
                Logger.info();
            } catch (final InterruptedException e) {
                e.printStackTrace();
                getName();
                LoggerHolder.logger.error(new Object[0]);
            }
        }
    }

    @Override
    public void run() {
        started = true;
        running = true;
        waiting = false;
        expiry = 60;

	/* Do the registration */
        while (running) {
            if (waiting) {
                LoggerHolder.logger.debug();
                synchronized (this) {
                    try {
                        // An interrupt here is printed and swallowed; the running and instance
                        // checks below then decide whether to go on.
                        this.wait();
                    } catch (final InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (!running)
                return;

            // a newer registration thread has taken over
            if (instanceNumber < instanceCount)
                return;

            try {
                // Pacing is 500 ms by default. It is 200 ms for extension 116 or 110 or status
                // 106, back to 500 ms while the call is in 183 progress.
                long interval = 500L;
                if (StunConnector.getStunInfo().getCurrentSignalingExtension().equalsIgnoreCase("116")
                        || StunConnector.getStunInfo().getCurrentSignalingExtension().equalsIgnoreCase("110")
                        || DialerService.status == 106) {
                    interval = 200L;
                    if (SIPProvider.callState == CallState._183_PROGRESS) {
                        interval = 500L;
                    }
                }

                // The periods are counted in ticks. At 500 ms: re-register every 60 ticks (30 s),
                // retry every 4 (2 s), bypass keep-alive every 6 (3 s). At 200 ms: 150, 10 and 15.
                final int registration_expiration = (int) (30000L / interval);
                int xmppRegistration_expiration = (int) (2000L / interval);
                int socialBypass_expiration = (int) (3000L / interval);
                tick = (1 + tick);

                // Sleeps out what remains of the interval since lastSent; because each pass
                // already sleeps a full interval, this rarely loops.
                while (System.currentTimeMillis() - lastSent < interval) {
                    final long remaining = interval - (System.currentTimeMillis() - lastSent);
                    Thread.sleep(remaining);
                }

                if (prefs.getString("username", "").length() > 0 && prefs.getString("password", "").length() > 0 && (!StunConnector.getStunInfo().invalidSwitchIpAndPort())) {
                    // Registers when tick has reached the 30-second count while registered. It
                    // also registers on each retry-period tick while retries are pending,
                    // registration is missing, or presence is unpublished with IM on. tick returns
                    // to 0 only once it reaches the 30-second count.
                    if ((tick >= registration_expiration && SIPProvider.registered)
                            || ((provider.registrationRetries > 0 || !SIPProvider.registered
                                    || (StunConnector.getStunInfo().IM && !SIPProvider.presencePublished))
                                    && tick % xmppRegistration_expiration == 0)) {
                        provider.sendRegister(expiry);

                        if (StunConnector.getStunInfo().IM)
                            provider.publishPresence(prefs.getString("presence_status", ""),
                                    prefs.getString("presence_note", ""));

                        if (tick >= registration_expiration)
                            tick = 0;
                    } else if ((StunConnector.getStunInfo().getCurrentSignalingExtension().equalsIgnoreCase("0") || StunConnector
                            .getStunInfo().getCurrentSignalingExtension().startsWith("1")) && tick % socialBypass_expiration == 0 && SIPProvider.registered
                            && StunConnector.getStunInfo().enableSocialBypass == 1) {
                        provider.sendKeepAlive();
                    } else {
                        // On remaining ticks, status 103 with media state 0 to 3 sends a
                        // keep-alive. Status 106 or extension 110 or 116 also sends one, and
                        // keepAliveSent keeps it to one per tick.
                        boolean keepAliveSent = false;
                        if (DialerService.status == 103) {
                            int mediaState = android.support.v4.media.session.SignallingState.mediaState;
                            if (mediaState == 2 || mediaState == 3 || mediaState == 1 || mediaState == 0) {
                                provider.sendKeepAlive();
                                keepAliveSent = true;
                            }
                        }
                        if (!keepAliveSent && (DialerService.status == 106 || StunConnector
                                .getStunInfo().getCurrentSignalingExtension()
                                .equalsIgnoreCase("110") ||
                                StunConnector.getStunInfo()
                                        .getCurrentSignalingExtension()
                                        .equalsIgnoreCase("116"))) {

                            provider.sendKeepAlive();
                        }
                    }
                }
                // Stamped even when nothing was sent, so pacing counts passes, not packets.
                lastSent = System.currentTimeMillis();
                Thread.sleep(interval);

            } catch (final Exception ex) {
                // Any failure, including an interrupted sleep, is printed and the loop retries;
                // after shutdown, running is false and the loop ends.
                ex.printStackTrace();
            }
        }
    }

}
