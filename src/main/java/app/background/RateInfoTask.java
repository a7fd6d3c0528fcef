/*
 * Posted as a Runnable in one of two modes: kind 0 shows the stored text as a long toast, and any
 * other kind builds a SIP INFO request carrying the dialled number and sends it over the
 * provider's socket. The request is built up in a ByteArray as header lines ending in CRLF,
 * followed by a plain-text body whose length goes into Content-Length. Building it reads shared
 * provider state (local IP, port, username, callId and cseq), and each request sent advances cseq
 * by one.
 */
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

    public RateInfoTask(DialerService dialerService, String number, int kind) {
        this.kind = kind;
        this.service = dialerService;
        this.number = number;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Toast.makeText(this.service, this.number, Toast.LENGTH_LONG).show();
                return;
            default:
                SIPProvider sipProvider = this.service.sipProvider;
                String phoneNo = this.number;
                // Nothing is sent unless a rate server address exists, the STUN info enables RATE,
                // and DialerService.status is neither 103 nor 106.
                if (SIPProvider.rateServerAddress != null && DialerService.status != 103 && DialerService.status != 106 && StunConnector.getStunInfo().RATE) {
                    // Both buffers are sized from the number's length plus fixed room: 100 extra
                    // bytes for the body and 1400 for the request with its headers.
                    ByteArray body = new ByteArray(phoneNo.length() + 100);
                    ByteArray request = new ByteArray(phoneNo.length() + 1400);
                    request.append("INFO sip:");
                    request.append(sipProvider.username);
                    request.append("@");
                    request.append(StunConnector.getStunInfo().SWITCH_IP);
                    request.append(":");
                    request.append(StunConnector.getStunInfo().SWITCH_PORT);
                    request.append(" SIP/2.0\r\n");
                    request.append("Via: SIP/2.0/UDP ");
                    request.append(SIPProvider.localIp);
                    request.append(":");
                    request.append(sipProvider.localPort);
                    request.append(";rport;branch=z9hG4bKPj");
                    // The branch, the tag and the Call-ID each get SIPProvider.appendRandomId
                    // appended, so they change from one request to the next. The tag is prefixed
                    // with "111".
                    SIPProvider.appendRandomId(request);
                    request.append("\r\n");
                    request.append("Max-Forwards: 70\r\n");
                    request.append("From: ");
                    request.append("<sip:");
                    request.append(sipProvider.username);
                    request.append("@");
                    SIPProvider.appendDomain(request);
                    request.append(">;tag=");
                    request.append("111");
                    SIPProvider.appendRandomId(request);
                    request.append("\r\nTo: <sip:");
                    request.append(sipProvider.username);
                    request.append("@");
                    SIPProvider.appendDomain(request);
                    request.append(">\r\nCall-ID: ");
                    request.append(sipProvider.callId);
                    SIPProvider.appendRandomId(request);
                    request.append("@");
                    request.append(SIPProvider.localIp);
                    request.append("\r\nCSeq: ");
                    request.append(sipProvider.cseq);
                    // cseq is written and then incremented, so this request carries the current
                    // value and the next one is one higher; for example, 7 is sent and the field
                    // becomes 8.
                    sipProvider.cseq++;
                    request.append(" INFO\r\n");
                    request.append("Content-Type: text/plain\r\n");
                    request.append("Content-Length:");
                    body.append("iTelSwitchPlus:DialedNumber: ");
                    body.append(phoneNo);
                    // Content-Length is taken from body.length after the body is filled, so a
                    // 10-digit number gives the fixed prefix's length plus 10.
                    request.append(body.length);
                    request.append("\r\n\r\n");
                    request.append(body);
                    // The closing CRLF follows the body but is not counted in Content-Length.
                    request.append("\r\n");
                    // A rate server on the switch's IP within its port range is reached through the switch address
                    if (StunConnector.getStunInfo().rateServerIP == StunConnector.getStunInfo().switchIPInt && StunConnector.getStunInfo().rateServerPort >= StunConnector.getStunInfo().SWITCH_PORT && StunConnector.getStunInfo().rateServerPort <= StunConnector.getStunInfo().SWITCH_PORT + 22) {
                        // For example, with switch port 5060, rate ports 5060 through 5082 on the
                        // switch IP go to switchAddress, while port 5083 goes to
                        // rateServerAddress.
                        sipProvider.sendPacket(sipProvider.socket, request, SIPProvider.switchAddress);
                        return;
                    } else {
                        // Both paths send over the same provider socket, and only the destination
                        // address differs.
                        sipProvider.sendPacket(sipProvider.socket, request, SIPProvider.rateServerAddress);
                        return;
                    }
                }
                return;
        }
    }
}
