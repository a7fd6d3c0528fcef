package app.background;

import android.widget.Toast;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.elvalio.itelmobiledialer.util.ByteArray;

public final class RateInfoTask implements Runnable {
    public final int kind;
    public final DialerService service;
    public final String number;

    public RateInfoTask(DialerService dialerService, String str, int i) {
        this.kind = i;
        this.service = dialerService;
        this.number = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                DialerService dialerService = this.service;
                Toast.makeText(dialerService, this.number, 1).show();
                return;
            default:
                SIPProvider sIPProvider = this.service.sipProvider;
                String phoneNo = this.number;
                if (SIPProvider.rateServerAddress != null && DialerService.status != 103 && DialerService.status != 106 && StunConnector.getStunInfo().RATE) {
                    ByteArray byteArray = new ByteArray(phoneNo.length() + 100);
                    ByteArray byteArray2 = new ByteArray(phoneNo.length() + 1400);
                    byteArray2.append("INFO sip:");
                    byteArray2.append(sIPProvider.username);
                    byteArray2.append("@");
                    byteArray2.append(StunConnector.getStunInfo().SWITCH_IP);
                    byteArray2.append(":");
                    byteArray2.append(StunConnector.getStunInfo().SWITCH_PORT);
                    byteArray2.append(" SIP/2.0\r\n");
                    byteArray2.append("Via: SIP/2.0/UDP ");
                    byteArray2.append(SIPProvider.localIp);
                    byteArray2.append(":");
                    byteArray2.append(sIPProvider.localPort);
                    byteArray2.append(";rport;branch=z9hG4bKPj");
                    SIPProvider.appendRandomId(byteArray2);
                    byteArray2.append("\r\n");
                    byteArray2.append("Max-Forwards: 70\r\n");
                    byteArray2.append("From: ");
                    byteArray2.append("<sip:");
                    byteArray2.append(sIPProvider.username);
                    byteArray2.append("@");
                    SIPProvider.appendDomain(byteArray2);
                    byteArray2.append(">;tag=");
                    byteArray2.append("111");
                    SIPProvider.appendRandomId(byteArray2);
                    byteArray2.append("\r\nTo: <sip:");
                    byteArray2.append(sIPProvider.username);
                    byteArray2.append("@");
                    SIPProvider.appendDomain(byteArray2);
                    byteArray2.append(">\r\nCall-ID: ");
                    byteArray2.append(sIPProvider.callId);
                    SIPProvider.appendRandomId(byteArray2);
                    byteArray2.append("@");
                    byteArray2.append(SIPProvider.localIp);
                    byteArray2.append("\r\nCSeq: ");
                    byteArray2.append(sIPProvider.cseq);
                    sIPProvider.cseq++;
                    byteArray2.append(" INFO\r\n");
                    byteArray2.append("Content-Type: text/plain\r\n");
                    byteArray2.append("Content-Length:");
                    byteArray.append("iTelSwitchPlus:DialedNumber: ");
                    byteArray.append(phoneNo);
                    byteArray2.append(byteArray.length);
                    byteArray2.append("\r\n\r\n");
                    byteArray2.append(byteArray);
                    byteArray2.append("\r\n");
                    // A rate server on the switch's IP within its port range is reached through the switch address
                    if (StunConnector.getStunInfo().rateServerIP == StunConnector.getStunInfo().switchIPInt && StunConnector.getStunInfo().rateServerPort >= StunConnector.getStunInfo().SWITCH_PORT && StunConnector.getStunInfo().rateServerPort <= StunConnector.getStunInfo().SWITCH_PORT + 22) {
                        sIPProvider.sendPacket(sIPProvider.socket, byteArray2, SIPProvider.switchAddress);
                        return;
                    } else {
                        sIPProvider.sendPacket(sIPProvider.socket, byteArray2, SIPProvider.rateServerAddress);
                        return;
                    }
                }
                return;
        }
    }
}
