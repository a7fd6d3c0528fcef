package app.background;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

public final class KeepAliveTask implements Runnable {
    public final int kind;
    public final DialerCommandReceiver receiver;

    public KeepAliveTask(DialerCommandReceiver dialerCommandReceiver, int i) {
        this.kind = i;
        this.receiver = dialerCommandReceiver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                SIPProvider sIPProvider = this.receiver.service.sipProvider;
                if (sIPProvider != null) {
                    sIPProvider.sendRegister(60);
                    return;
                }
                return;
            default:
                SIPProvider sIPProvider2 = this.receiver.service.sipProvider;
                if (sIPProvider2 != null) {
                    sIPProvider2.sendRegister(0);
                    return;
                }
                return;
        }
    }
}
