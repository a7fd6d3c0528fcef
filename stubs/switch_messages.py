#!/usr/bin/env python3
"""Stand-in for the message part of the operator's VoIP switch (SMS and in-app messages).

Written so the switch stand-in can join it: Messages.handle(data, addr) takes one datagram and
returns the datagrams to send as [(bytes, addr)], and Messages.register(user, addr) is what the
switch's REGISTER handling calls. Run alone, it listens on loopback UDP and also takes a bare
REGISTER (From user) so that accounts can be reached.

- SMS packet `01 01 | len | TLV*` (u16 tag, u16 length; 0x0104 registration key, 0x0105 user,
  0x0107 password, 0x0106 sender, 0x0102 recipient, 0x0103 text): answered with `01 02 | len |
  0x0102 recipient`; the text is handed on to the recipient as a SIP MESSAGE from the sender.
- SIP MESSAGE from an account: answered 200 OK and handed on to the recipient.
- A message for an account that is not registered is stored and handed on when it registers.
"""
import re
import socket
import struct
import sys


def tlvs(data):
    fields, p = {}, 4
    while p + 4 <= len(data):
        tag, length = struct.unpack(">HH", data[p:p + 4])
        fields[tag] = data[p + 4:p + 4 + length]
        p += 4 + length
    return fields


def header(text, name):
    m = re.search(r"^" + name + r":\s*(.*?)\r?$", text, re.M | re.I)
    return m.group(1) if m else None


class Messages:
    def __init__(self):
        self.accounts = {}   # user -> (host, port)
        self.stored = {}     # user -> [sip MESSAGE text]
        self.count = 0

    def register(self, user, addr):
        self.accounts[user] = addr
        return [(m.encode(), addr) for m in self.stored.pop(user, [])]

    def forward(self, sender, to, text, call_id=None):
        self.count += 1
        call_id = call_id or "sw-%d" % self.count
        body = text.encode()
        msg = ("MESSAGE sip:%s@switch SIP/2.0\r\nFrom: <sip:%s@switch>;tag=sw%d\r\nTo: <sip:%s@switch>\r\n"
               "Call-ID: %s\r\nCSeq: %d MESSAGE\r\nContent-Type: text/plain\r\nContent-Length: %d\r\n\r\n"
               % (to, sender, self.count, to, call_id, self.count, len(body))) + text
        if to in self.accounts:
            return [(msg.encode(), self.accounts[to])]
        self.stored.setdefault(to, []).append(msg)
        return []

    def handle(self, data, addr):
        if data[:2] == b"\x01\x01":
            f = tlvs(data)
            to = f.get(0x0102, b"").decode()
            sender = (f.get(0x0106) or f.get(0x0105) or b"").decode()
            rec = to.encode()
            answer = b"\x01\x02" + struct.pack(">H", 4 + len(rec)) + struct.pack(">HH", 0x0102, len(rec)) + rec
            return [(answer, addr)] + self.forward(sender, to, f.get(0x0103, b"").decode())
        text = data.decode(errors="replace")
        head, _, body = text.partition("\r\n\r\n")
        sender = re.search(r"sip:([^@>;]+)", header(head, "From") or "")
        if head.startswith("REGISTER ") and sender:
            ok = "SIP/2.0 200 OK\r\nCall-ID: %s\r\nCSeq: %s\r\n\r\n" % (header(head, "Call-ID"), header(head, "CSeq"))
            return [(ok.encode(), addr)] + self.register(sender.group(1), addr)
        if head.startswith("MESSAGE ") and sender:
            to = re.match(r"MESSAGE sip:([^@ ]+)", head).group(1)
            ok = "SIP/2.0 200 OK\r\nCall-ID: %s\r\nCSeq: %s\r\n\r\n" % (header(head, "Call-ID"), header(head, "CSeq"))
            return [(ok.encode(), addr)] + self.forward(sender.group(1), to, body, header(head, "Call-ID"))
        return []


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    sock.bind(("127.0.0.1", port))
    print(sock.getsockname()[1], flush=True)
    messages = Messages()
    while True:
        data, addr = sock.recvfrom(4096)
        for out, to in messages.handle(data, addr):
            sock.sendto(out, to)


if __name__ == "__main__":
    main()
