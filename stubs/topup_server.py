#!/usr/bin/env python3
"""Stand-in for the mobile top-up server that app/topup/TopUpClient talks to.

Plain TCP on 127.0.0.1. Packets: u16 opcode, u16 body length, then fields (u16 tag, u16 length,
value). On connect it sends a challenge (271); requests 266 countries, 267 operators, 268 quote,
269 top-up, 270 status, 272 logout; answers are the request opcode + 0x100; 514 = login failed.
Hashes are lower-case hex MD5 of token + user + key, checked against its own accounts.
Usage: topup_server.py [--port N] [--account user:key]...  (prints "PORT <n>" when listening)
"""
import argparse, hashlib, itertools, socket, struct, threading, time

ACCOUNTS = {"demo": "demo-key"}
RATES = {"BDT": 110.0, "NGN": 1500.0, "INR": 83.0}
COUNTRIES = {  # code: (name, currency, {operator code: (name, prefix, {product code: (name, face value USD)})})
    880: ("Bangladesh", "BDT", {1: ("GrameenLink", "017", {11: ("5 USD", 5), 12: ("10 USD", 10)}),
                                2: ("RobiTel", "018", {21: ("3 USD", 3), 22: ("20 USD", 20)})}),
    234: ("Nigeria", "NGN", {3: ("NaijaCell", "080", {31: ("2 USD", 2), 32: ("15 USD", 15)})}),
    91: ("India", "INR", {4: ("BharatMobile", "98", {41: ("1 USD", 1), 42: ("12 USD", 12)})}),
}
FEE = 0.05
TOPUPS = {}  # id: dict(number, amount, status, created)
IDS = itertools.count(5001)
LOCK = threading.Lock()
SETTLE_SECONDS = 0.0


def md5(text):
    return hashlib.md5(text.encode()).hexdigest()


def field(tag, value):
    if isinstance(value, str):
        value = value.encode()
    return struct.pack(">HH", tag, len(value)) + value


def named(tag, code, name):
    return field(tag, struct.pack(">H", code) + name.encode())


def packet(opcode, body):
    return struct.pack(">HH", opcode, len(body)) + body


def parse(body):
    fields, i = [], 0
    while i + 4 <= len(body):
        tag, n = struct.unpack(">HH", body[i:i + 4])
        fields.append((tag, body[i + 4:i + 4 + n]))
        i += 4 + n
    return fields


def read_exact(conn, n):
    data = b""
    while len(data) < n:
        chunk = conn.recv(n - len(data))
        if not chunk:
            raise EOFError
        data += chunk
    return data


def number(value):
    return int.from_bytes(value, "big")


def find_operator(code):
    for country in COUNTRIES.values():
        if code in country[2]:
            return country, country[2][code]
    return None, None


def serve(conn):
    token = md5(str(time.time()) + str(id(conn)))[:16]
    challenge_answer = None
    conn.sendall(packet(271, field(770, token)))
    while True:
        opcode, length = struct.unpack(">HH", read_exact(conn, 4))
        f = parse(read_exact(conn, length))
        get = lambda tag, default=b"": next((v for t, v in f if t == tag), default)
        if opcode == 527:
            challenge_answer = get(770).decode()
            continue
        if opcode == 272:
            return
        user = get(769).decode()
        key = ACCOUNTS.get(user)
        if key is None or (challenge_answer is not None and challenge_answer != md5(token + user + key)) \
                or (opcode in (267, 268, 269) and get(770).decode() != md5(token + user + key)):
            conn.sendall(packet(514, b""))
            return
        if opcode == 266:
            body = field(770, token) + b"".join(named(775, c, v[0]) for c, v in COUNTRIES.items())
        elif opcode == 267:
            country = COUNTRIES.get(number(get(799)))
            body = field(776, country[0] if country else "")
            for code, (name, _, products) in (country[2] if country else {}).items():
                body += named(772, code, name) + b"".join(named(787, p, v[0]) for p, v in products.items())
        elif opcode == 268:
            country, operator = find_operator(number(get(802)))
            product = operator[2].get(number(get(803))) if operator else None
            if product is None:
                body = field(800, "") + field(804, "Unknown product")
            else:
                cost = round(product[1] * RATES[country[1]] * (1 + FEE), 2)
                body = (field(800, "%.2f" % cost) + field(795, country[1]) + field(778, "%.2f" % (product[1] * RATES[country[1]]))
                        + field(774, get(774)) + field(804, "%s %s top-up, fee %d%%" % (operator[0], product[0], FEE * 100)))
        elif opcode == 269:
            country, operator = find_operator(number(get(802)))
            mobile = get(774).decode()
            valid = operator is not None and mobile.isdigit() and mobile.startswith(operator[1]) and 8 <= len(mobile) <= 13
            with LOCK:
                ref = next(IDS)
                TOPUPS[ref] = dict(number=mobile, amount=get(773).decode(), status=2 if valid else 0, created=time.time())
            message = "Top-up accepted, processing" if valid else "Invalid mobile number"
            body = field(784, str(ref)) + field(791, str(TOPUPS[ref]["status"])) + field(798, operator[0] if operator else "") + field(795, message)
        elif opcode == 270:
            body = b""
            for tag, value in f:
                if tag != 784:
                    continue
                with LOCK:
                    entry = TOPUPS.get(int(value or b"0"))
                    if entry and entry["status"] == 2 and time.time() - entry["created"] >= SETTLE_SECONDS:
                        entry["status"] = 1
                status = entry["status"] if entry else 0
                text = {1: "Delivered", 2: "Processing"}.get(status, "Failed")
                body += field(784, value) + field(791, str(status)) + field(798, "") + field(795, text)
        else:
            return
        conn.sendall(packet(opcode + 0x100, body))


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
    parser.add_argument("--settle", type=float, default=0.0, help="seconds before a pending top-up is delivered")
    args = parser.parse_args()
    SETTLE_SECONDS = args.settle
    for account in args.account:
        user, key = account.split(":", 1)
        ACCOUNTS[user] = key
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
