package com.elvalio.itelmobiledialer.protocol.builder;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunConnector;
import com.elvalio.itelmobiledialer.util.ByteArray;

/** The REGISTER request, in the same text form as the rate INFO (RateInfoTask). */
public final class RegisterRequestBuilder {
    public ByteArray build(SIPProvider p, int expiry) {
        String host = StunConnector.getStunInfo().SWITCH_IP + ":" + StunConnector.getStunInfo().SWITCH_PORT;
        String uri = "sip:" + host;
        if (p.callId.length == 0) {
            p.callId.append("" + p.sessionId);
            p.fromTag.append(p.sessionId.hashCode() & 0xffffff);
        }
        p.cseq++;
        ByteArray b = new ByteArray(1400);
        b.append("REGISTER ").append(uri).append(" SIP/2.0\r\n");
        b.append("Via: SIP/2.0/UDP ").append(SIPProvider.localIp).append(":").append(p.localPort)
                .append(";rport;branch=z9hG4bKPj");
        SIPProvider.appendRandomId(b);
        b.append("\r\nMax-Forwards: 70\r\n");
        b.append("From: <sip:").append(p.username).append("@");
        SIPProvider.appendDomain(b);
        b.append(">;tag=").append(p.fromTag);
        b.append("\r\nTo: <sip:").append(p.username).append("@");
        SIPProvider.appendDomain(b);
        b.append(">\r\nCall-ID: ").append(p.callId).append("@").append(SIPProvider.localIp);
        b.append("\r\nCSeq: ").append(p.cseq).append(" REGISTER\r\n");
        b.append("Contact: <sip:").append(p.username).append("@").append(SIPProvider.localIp).append(":")
                .append(p.localPort).append(">\r\n");
        b.append("Expires: ").append(expiry).append("\r\n");
        b.append("User-Agent: ").append(p.userAgent).append("\r\n");
        if (p.authNonce.length > 0) {
            String ha1 = SIPProvider.md5(p.username + ":" + p.realm + ":" + p.password);
            String ha2 = SIPProvider.md5("REGISTER:" + uri);
            String response = SIPProvider.md5(ha1 + ":" + p.authNonce + ":" + ha2);
            b.append("Authorization: Digest username=\"").append(p.username).append("\",realm=\"").append(p.realm)
                    .append("\",nonce=\"").append(p.authNonce).append("\",uri=\"").append(uri)
                    .append("\",response=\"").append(response).append("\",algorithm=MD5\r\n");
        }
        b.append("Content-Length: 0\r\n\r\n");
        return b;
    }
}
