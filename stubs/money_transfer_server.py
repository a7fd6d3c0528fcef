#!/usr/bin/env python3
"""Stand-in for the money-transfer server that androidx.profileinstaller.MoneyTransferConnection (the app's client)
talks to.

Plain TCP on 127.0.0.1. Packets: u16 opcode, u16 total length (header included), then fields
(u16 tag, u16 length, value). Requests: 0x0482 login, 0x0484 bank list of a country, 0x0486 quote,
0x0488 transfer, 0x010A countries, 0x010E status; answers: request + 1 (0x02xx for 0x01xx),
0x0202 = unknown user. Login: without a nonce the answer is "6" with a nonce (tag 0x481); with
the nonce and the digest (hex MD5 of nonce + user + password) it is "1" with the countries, a
wrong digest gives "0". Every later request carries the digest over that nonce; the transfer
(0x0488) carries it over the nonce of its quote answer. Amounts (limits, fee, quote, transfer) are in the
currency that the bank list of the country gives the app (0x308), as the app shows and logs them.
Usage: money_transfer_server.py [--port N] [--account user:password]...  (prints "PORT <n>")
"""
import argparse, hashlib, itertools, os, socket, struct, threading, time

ACCOUNTS = {"demo": "demo-pass"}
COUNTRIES = {50: ("Bangladesh", "BDT"), 63: ("Philippines", "PHP"), 254: ("Kenya", "KES")}
TYPES = {"Bank deposit": ["Savings", "Current"], "Mobile wallet": ["Personal", "Agent"], "Cash pickup": ["Branch"]}
MIN_AMOUNT, MAX_AMOUNT, FEE_RATE, FEE_MIN, SMS_COST = 5.0, 2000.0, 0.02, 1.5, 0.10
TRANSFERS = {}  # id: dict(status, created, ...)
IDS = itertools.count(1001)
LOCK = threading.Lock()
SETTLE_SECONDS = 0.0


def md5(text):
    return hashlib.md5(text.encode()).hexdigest()


def field(tag, value):
    value = value.encode() if isinstance(value, str) else value
    return struct.pack(">HH", tag, len(value)) + value


def packet(opcode, body):
    return struct.pack(">HH", opcode, len(body) + 4) + body


def read_exact(conn, n):
    data = b""
    while len(data) < n:
        chunk = conn.recv(n - len(data))
        if not chunk:
            raise EOFError
        data += chunk
    return data


def countries():
    return b"".join(field(0x307, struct.pack(">H", c) + v[0].encode()) for c, v in COUNTRIES.items())


def quote(f):
    try:
        amount = float(f.get(774, ""))
    except ValueError:
        return field(0x317, "-10")
    if f.get(1100) not in TYPES or f.get(611) not in TYPES[f.get(1100)] or int(f.get(799) or 0) not in COUNTRIES:
        return field(0x317, "-5")
    if amount > MAX_AMOUNT:
        return field(0x317, "-9")
    if amount < MIN_AMOUNT:
        return field(0x317, "-8")
    country = COUNTRIES[int(f[799])]
    sms = SMS_COST if f.get(810) else 0.0
    total = amount + max(amount * FEE_RATE, FEE_MIN) + sms
    text = "%.2f %s by %s (%s)" % (amount, country[1], f[1100], f[611])
    return field(0x317, "0") + field(0x31B, text) + field(0x30A, "%.2f" % total) + field(0x30C, "%.2f" % sms)


def serve(conn):
    nonce, confirm_nonce = "", ""
    while True:
        opcode, total = struct.unpack(">HH", read_exact(conn, 4))
        body, f, i = read_exact(conn, total - 4), {}, 0
        ids = []
        while i + 4 <= len(body):
            tag, n = struct.unpack(">HH", body[i:i + 4])
            value = body[i + 4:i + 4 + n].decode()
            ids += [value] if tag == 0x48D else []
            f[tag] = value
            i += 4 + n
        user = f.get(769, "")
        password = ACCOUNTS.get(user)
        if password is None:
            conn.sendall(packet(0x0202, b""))
            continue
        expected = confirm_nonce if opcode == 0x0488 else nonce
        signed = bool(expected) and f.get(1153) == expected and f.get(770) == md5(expected + user + password)
        if opcode == 0x0482:
            if not f.get(1153):
                nonce = os.urandom(6).hex()
                answer = field(0x481, nonce) + field(0x44F, "6")
            elif signed:
                answer = field(0x481, nonce) + field(0x44F, "1") + countries()
            else:
                nonce = ""
                answer = field(0x44F, "0")
        elif opcode == 0x010A:
            answer = countries()
        elif not signed:
            conn.sendall(packet(0x0202, b""))
            continue
        elif opcode == 0x0484:
            country = COUNTRIES.get(int(f.get(799) or 0))
            answer = field(0x308, country[1] if country else "")
            for name, accounts in TYPES.items():
                answer += field(0x44C, name) + b"".join(field(0x263, a) for a in accounts)
        elif opcode == 0x0486:
            answer = quote(f)
            if answer.startswith(field(0x317, "0")):
                confirm_nonce = os.urandom(6).hex()
                answer += field(0x481, confirm_nonce)
        elif opcode == 0x0488:
            ok = quote(f).startswith(field(0x317, "0")) and f.get(773, "").isdigit()
            with LOCK:
                tid = next(IDS)
                TRANSFERS[tid] = dict(status=3 if ok else 0, created=time.time(), number=f.get(773), amount=f.get(774))
            text = "Transfer %d queued for delivery" % tid if ok else "Transfer %d refused: invalid details" % tid
            answer = field(0x48D, str(tid)) + field(0x317, str(TRANSFERS[tid]["status"])) + field(0x31B, text)
        elif opcode == 0x010E:
            answer = b""
            for tid in ids:
                with LOCK:
                    entry = TRANSFERS.get(int(tid)) if tid.isdigit() else None
                    if entry and entry["status"] in (2, 3, 5) and time.time() - entry["created"] >= SETTLE_SECONDS:
                        entry["status"] = 1
                status = entry["status"] if entry else 0
                answer += field(0x48D, tid) + field(0x317, str(status)) + field(0x31B, {1: "Delivered", 0: "Failed"}.get(status, "Pending"))
        else:
            return
        conn.sendall(packet(opcode + (1 if opcode >= 0x400 else 0x100), answer))


def handle(conn):
    try:
        serve(conn)
    except (EOFError, OSError):
        pass
    finally:
        conn.close()


def main():
    global SETTLE_SECONDS
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--account", action="append", default=[])
    parser.add_argument("--settle", type=float, default=0.0, help="seconds before a queued transfer is delivered")
    args = parser.parse_args()
    SETTLE_SECONDS = args.settle
    for account in args.account:
        user, password = account.split(":", 1)
        ACCOUNTS[user] = password
    server = socket.socket()
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("127.0.0.1", args.port))
    server.listen()
    print("PORT", server.getsockname()[1], flush=True)
    while True:
        conn, _ = server.accept()
        threading.Thread(target=handle, args=(conn,), daemon=True).start()


if __name__ == "__main__":
    main()
