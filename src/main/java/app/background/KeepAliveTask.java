/*
 * Sends a SIP REGISTER from the service executor for DialerCommandReceiver. Kind 0 passes 60 to
 * sendRegister, and any other kind passes 0, which the send_unregister command uses. The provider
 * is read when the task runs, and nothing is sent if it is null.
 */
package app.background;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

public final class KeepAliveTask implements Runnable {
    public final int kind;
    public final DialerCommandReceiver receiver;

    public KeepAliveTask(DialerCommandReceiver dialerCommandReceiver, int kind) {
        this.kind = kind;
        this.receiver = dialerCommandReceiver;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SIPProvider sipProvider = this.receiver.service.sipProvider;
                if (sipProvider != null) {
                    sipProvider.sendRegister(60);
                    return;
                }
                return;
            default:
                SIPProvider provider = this.receiver.service.sipProvider;
                if (provider != null) {
                    provider.sendRegister(0);
                    return;
                }
                return;
        }
    }
}
