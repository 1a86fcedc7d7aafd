#!/usr/bin/env python3
"""Stand-in servers for TYO Reach, on this machine's loopback (Python 3 standard library only).

One HTTP server plays the parts the app calls, on its own small data (accounts.json beside this file):
  - the store API (sign-in with a password, the account's Reach key, policy, plans, rules, devices);
  - the ID service (native Google sign-in, code exchange, two-step codes: TOTP per RFC 6238 and
    email codes, and the browser sign-in page that sends the browser to the app's loopback callback);
  - Google's account service, plainly: /_google/id-token issues an ID token for an account, which
    google/native then accepts (the Credential Manager stand-in in stubs/android asks for it);
  - the mail service, plainly: each email code is written to <outbox>/<email>.txt;
  - push approval: enrolment stores each device's P-256 public key, a sign-in elsewhere
    (/_stub/sign-in-elsewhere) makes a pending approval and queues an FCM data message for the
    account's devices (fetched by the FCM stand-in from /_fcm/messages), and a response is
    accepted only with a valid ECDSA signature of "<nonce>.<decision>" and the display code;
  - the gateways ("{self}" in the data is this server's base URL): agent/list, agent/dial and the relay stream (a WebSocket whose binary messages
    carry 5-byte-header frames); each named session on an online agent is a real shell in a
    pseudo-terminal, replayed on attach, written to only in control ("rw") mode.
JWTs and ID tokens are HS256-signed with keys made at start, so a token this process did not issue
is refused. Run: python3 reach_stub.py [--port N] [--outbox DIR]; it prints "READY <port>".
"""
import argparse
import base64
import hashlib
import hmac
import json
import os
import fcntl
import pty
import secrets
import socket
import struct
import subprocess
import termios
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
TICKET_TTL = 300
REPLAY_BYTES = 64 * 1024
ATTACH, STDIN, STDOUT, RESIZE, BOUNDARY, PING, PONG, ERROR, MODE = 1, 2, 3, 4, 5, 6, 7, 8, 11
EMAIL_RESEND_AFTER = 30
lock = threading.Lock()


def b64url(data):
    return base64.urlsafe_b64encode(data).rstrip(b"=").decode()


def unb64url(text):
    return base64.urlsafe_b64decode(text + "=" * (-len(text) % 4))


class Signer:
    """HS256 tokens with a key made at start."""

    def __init__(self):
        self.key = secrets.token_bytes(32)

    def issue(self, claims):
        head = b64url(json.dumps({"alg": "HS256", "typ": "JWT"}).encode())
        body = b64url(json.dumps(claims).encode())
        sig = hmac.new(self.key, f"{head}.{body}".encode(), hashlib.sha256).digest()
        return f"{head}.{body}.{b64url(sig)}"

    def verify(self, token):
        try:
            head, body, sig = token.split(".")
            good = hmac.new(self.key, f"{head}.{body}".encode(), hashlib.sha256).digest()
            if not hmac.compare_digest(good, unb64url(sig)):
                return None
            claims = json.loads(unb64url(body))
            return claims if claims.get("exp", 0) > time.time() else None
        except (ValueError, json.JSONDecodeError):
            return None


def totp(secret_b32, at, step=30, digits=6):
    """RFC 6238 (HMAC-SHA1, 30 s steps, 6 digits)."""
    key = base64.b32decode(secret_b32.upper() + "=" * (-len(secret_b32) % 8))
    mac = hmac.new(key, struct.pack(">Q", int(at // step)), hashlib.sha1).digest()
    off = mac[-1] & 0x0F
    value = struct.unpack(">I", mac[off:off + 4])[0] & 0x7FFFFFFF
    return str(value % 10 ** digits).zfill(digits)


class State:
    def __init__(self, data, outbox):
        self.accounts = {a["email"].lower(): a for a in data["accounts"]}
        self.plans = data["plans"]
        self.browser_account = data.get("browser_account")
        self.outbox = outbox
        self.jwt = Signer()
        self.google = Signer()
        self.codes = {}        # one-time login code -> email
        self.tickets = {}      # 2FA ticket -> {email, expires, email_code, email_sent}
        self.devices = {}      # device uuid -> {email, name, platform}
        self.agents = {a["agent_id"]: a for a in data.get("agents", [])}
        self.shells = {}       # (agent_id, session name) -> Shell
        self.dialled = {}      # relay session id -> {agent, session, mode}
        self.push_devices = {} # push device id -> {email, product, fcm_token, device_label, public_key}
        self.approvals = {}    # nonce -> {email, product, display_code, code_required, status}
        self.fcm = {}          # FCM token -> queued data messages
        now = time.time()
        for agent in self.agents.values():
            agent["last_seen"] = iso(now - 86400 * agent.pop("last_seen_days_ago", 0))
            for name in agent.pop("start_sessions", []):
                self.shells[(agent["agent_id"], name)] = Shell(name)

    def here(self, obj):
        """This server plays every gateway: "{self}" in the data is its own base URL."""
        return json.loads(json.dumps(obj).replace("{self}", self.base))

    def key_account(self, key):
        return next((a for a in self.accounts.values() if key and a.get("key") == key), None)

    def visible_agents(self, account):
        email = account["email"].lower()
        return [a for a in self.agents.values() if a["owner_email"] == email or email in a.get("shared_with", [])]

    def session_for(self, email):
        return self.jwt.issue({"sub": email, "exp": time.time() + 3600})

    def new_code(self, email):
        code = secrets.token_urlsafe(16)
        self.codes[code] = email
        return code

    def native_login(self, email):
        """A code when the account has no second factor, else a 2FA ticket with its methods."""
        factors = self.accounts[email].get("second_factors", [])
        if not factors:
            return {"code": self.new_code(email)}
        ticket = secrets.token_urlsafe(16)
        self.tickets[ticket] = {"email": email, "expires": time.time() + TICKET_TTL, "email_code": None, "email_sent": 0}
        return {"twofa_required": True, "ticket": ticket,
                "methods": {"totp": "totp" in factors, "email_otp": "email" in factors,
                            "push": {"available": False, "devices": 0}}}


# NIST P-256, for verifying the devices' ECDSA signatures.
P256_P = 0xFFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF
P256_B = 0x5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B
P256_N = 0xFFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551
P256_G = (0x6B17D1F2E12C4247F8BCE6E563A440F277037D812DEB33A0F4A13945D898C296,
          0x4FE342E2FE1A7F9B8EE7EB4A7C0F9E162BCE33576B315ECECBB6406837BF51F5)


def ec_add(p, q):
    if p is None:
        return q
    if q is None:
        return p
    if p[0] == q[0] and (p[1] + q[1]) % P256_P == 0:
        return None
    if p == q:
        lam = 3 * (p[0] * p[0] - 1) * pow(2 * p[1], -1, P256_P)
    else:
        lam = (q[1] - p[1]) * pow(q[0] - p[0], -1, P256_P)
    x = (lam * lam - p[0] - q[0]) % P256_P
    return x, (lam * (p[0] - x) - p[1]) % P256_P


def ec_mul(k, p):
    out = None
    while k:
        if k & 1:
            out = ec_add(out, p)
        p, k = ec_add(p, p), k >> 1
    return out


def public_point(spki_b64):
    """The point of an X.509 SubjectPublicKeyInfo for P-256 (uncompressed), checked on the curve."""
    der = base64.b64decode(spki_b64)
    if len(der) < 65 or der[-65] != 4:
        raise ValueError("not an uncompressed EC point")
    x, y = int.from_bytes(der[-64:-32], "big"), int.from_bytes(der[-32:], "big")
    if (y * y - x * x * x + 3 * x - P256_B) % P256_P:
        raise ValueError("point not on P-256")
    return x, y


def ecdsa_verify(spki_b64, message, sig_b64):
    """SHA256withECDSA, the DER signature that java.security.Signature makes."""
    try:
        der = base64.b64decode(sig_b64)
        if der[0] != 0x30:
            return False
        i, ints = 2, []
        for _ in range(2):
            n = der[i + 1]
            ints.append(int.from_bytes(der[i + 2:i + 2 + n], "big"))
            i += 2 + n
        r, s = ints
        if not (0 < r < P256_N and 0 < s < P256_N):
            return False
        e = int.from_bytes(hashlib.sha256(message).digest(), "big")
        w = pow(s, -1, P256_N)
        point = ec_add(ec_mul(e * w % P256_N, P256_G), ec_mul(r * w % P256_N, public_point(spki_b64)))
        return point is not None and point[0] % P256_N == r
    except (ValueError, IndexError):
        return False


def iso(t):
    return time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime(t))


class Shell:
    """One named terminal session: a shell in a pseudo-terminal, its recent output kept for replay."""

    def __init__(self, name):
        self.name, self.started, self.clients, self.replay = name, time.time(), [], bytearray()
        self.master, slave = pty.openpty()
        env = dict(os.environ, PS1="$ ", TERM="xterm")
        self.proc = subprocess.Popen(["/bin/sh", "-i"], stdin=slave, stdout=slave, stderr=slave,
                                     env=env, start_new_session=True, close_fds=True)
        os.close(slave)
        threading.Thread(target=self.pump, daemon=True).start()

    def pump(self):
        while True:
            try:
                data = os.read(self.master, 4096)
            except OSError:
                data = b""
            with lock:
                if not data:
                    for c in list(self.clients):
                        c.send_frame(ERROR, b"session ended")
                    return
                self.replay += data
                del self.replay[:-REPLAY_BYTES]
                for c in list(self.clients):
                    c.send_frame(STDOUT, data)

    def resize(self, payload):
        cols, rows = struct.unpack(">HH", payload[:4])
        fcntl.ioctl(self.master, termios.TIOCSWINSZ, struct.pack("HHHH", rows, cols, 0, 0))


class RelayClient:
    """One relay stream: WebSocket binary messages, each carrying one frame."""

    def __init__(self, handler, dialled):
        self.rfile, self.wfile, self.dialled, self.wlock = handler.rfile, handler.wfile, dialled, threading.Lock()

    def send_frame(self, kind, payload=b""):
        frame = struct.pack(">BI", kind, len(payload)) + payload
        head = bytes([0x82]) + (bytes([len(frame)]) if len(frame) < 126 else
                                bytes([126]) + struct.pack(">H", len(frame)) if len(frame) < 65536 else
                                bytes([127]) + struct.pack(">Q", len(frame)))
        try:
            with self.wlock:
                self.wfile.write(head + frame)
                self.wfile.flush()
        except OSError:
            pass

    def read_message(self):
        """The next binary message's payload; None at a close or the end of the stream."""
        while True:
            head = self.rfile.read(2)
            if len(head) < 2:
                return None
            op, n = head[0] & 0x0F, head[1] & 0x7F
            n = struct.unpack(">H", self.rfile.read(2))[0] if n == 126 else struct.unpack(">Q", self.rfile.read(8))[0] if n == 127 else n
            mask = self.rfile.read(4) if head[1] & 0x80 else b"\0\0\0\0"
            data = bytes(b ^ mask[i % 4] for i, b in enumerate(self.rfile.read(n)))
            if op == 8:
                return None
            if op == 9:
                with self.wlock:
                    self.wfile.write(bytes([0x8A, len(data)]) + data)
                    self.wfile.flush()
            elif op == 2:
                return data


class Handler(BaseHTTPRequestHandler):
    state = None

    def log_message(self, fmt, *args):
        pass

    def reply(self, status, body=None, headers=None):
        raw = b"" if body is None else json.dumps(body).encode()
        self.send_response(status)
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        if body is not None:
            self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        try:
            return json.loads(self.rfile.read(n) or b"{}")
        except json.JSONDecodeError:
            return {}

    def bearer_account(self):
        auth = self.headers.get("Authorization", "")
        claims = self.state.jwt.verify(auth[7:]) if auth.startswith("Bearer ") else None
        return self.state.accounts.get(claims["sub"]) if claims else None

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_PUT(self):
        self.route("PUT")

    def route(self, method):
        url = urllib.parse.urlsplit(self.path)
        if "/agent/" in url.path:   # a gateway's path, below whichever gateway prefix
            url = url._replace(path=url.path[url.path.index("/agent/"):])
        query = dict(urllib.parse.parse_qsl(url.query))
        handler = ROUTES.get((method, url.path.rstrip("/")))
        if method == "GET" and url.path.startswith("/agent/relay/"):
            handler = Handler.relay
        if handler is None:
            return self.reply(404, {"error": "not found"})
        with lock:
            handler(self, query)

    # ── Store API ──────────────────────────────────────────────────────────
    def local_login(self, query):
        b = self.body()
        account = self.state.accounts.get(str(b.get("identifier", "")).lower())
        if account is None or account.get("password") != b.get("password"):
            return self.reply(400, {"error": {"status": 400, "message": "Invalid identifier or password"}})
        self.reply(200, {"jwt": self.state.session_for(account["email"].lower())})

    def me(self, query):
        account = self.bearer_account()
        if account is None:
            return self.reply(401, {"error": "unauthorized"})
        if not account.get("key"):
            return self.reply(403, {"error": "no reach key for this account"})
        fields = ("key", "tier", "email", "first_name", "last_name", "bytes_used", "bytes_limit",
                  "gateways", "is_corporate", "user_rules", "access_rules")
        self.reply(200, self.state.here({f: account.get(f) for f in fields if f in account}))

    def policy(self, query):
        account = self.bearer_account()
        if account is None:
            return self.reply(401, {"error": "unauthorized"})
        self.reply(200, self.state.here(account.get("policy", {"rules": []})))

    def plans(self, query):
        active = [p for p in self.state.plans if p.get("is_active")]
        if query.get("filters[is_active][$eq]") != "true":
            active = self.state.plans
        active.sort(key=lambda p: p["sort_order"])
        self.reply(200, {"data": [{"attributes": {"name": p["name"], "sort_order": p["sort_order"]}} for p in active]})

    def put_rules(self, query):
        account = self.bearer_account()
        if account is None:
            return self.reply(401, {"error": "unauthorized"})
        rules = self.body().get("rules")
        if not isinstance(rules, list) or not all(isinstance(r, dict) and r.get("host") and r.get("action") for r in rules):
            return self.reply(400, {"error": "rules must be a list of {host, action}"})
        account["user_rules"] = [{"host": r["host"], "action": r["action"]} for r in rules]
        self.reply(200, {"ok": True})

    def register_device(self, query):
        account = self.bearer_account()
        if account is None:
            return self.reply(401, {"error": "unauthorized"})
        b = self.body()
        device = str(b.get("uuid", ""))
        if not device:
            return self.reply(400, {"error": "uuid required"})
        holder = self.state.devices.get(device)
        if holder and holder["email"] != account["email"].lower():
            return self.reply(403, {"error": "device is registered to another account"})
        self.state.devices[device] = {"email": account["email"].lower(), "name": b.get("name"), "platform": b.get("platform")}
        self.reply(200, None)

    # ── ID service ─────────────────────────────────────────────────────────
    def google_native(self, query):
        claims = self.state.google.verify(str(self.body().get("idToken", "")))
        if claims is None or claims.get("email") not in self.state.accounts:
            return self.reply(401, {"error": "invalid id token"})
        self.reply(200, self.state.native_login(claims["email"]))

    def exchange(self, query):
        email = self.state.codes.pop(str(self.body().get("code", "")), None)
        if email is None:
            return self.reply(400, {"error": "unknown or used code"})
        self.reply(200, {"jwt": self.state.session_for(email)})

    def live_ticket(self, b):
        ticket = self.state.tickets.get(str(b.get("ticket", "")))
        if ticket is None:
            self.reply(400, {"error": "unknown ticket"})
        elif ticket["expires"] < time.time():
            self.reply(440, {"error": "ticket expired"})
        else:
            return ticket
        return None

    def email_request(self, query):
        ticket = self.live_ticket(self.body())
        if ticket is None:
            return
        if time.time() - ticket["email_sent"] < EMAIL_RESEND_AFTER:
            return self.reply(429, {"error": "code requested too often"})
        ticket["email_code"] = "%06d" % secrets.randbelow(10 ** 6)
        ticket["email_sent"] = time.time()
        os.makedirs(self.state.outbox, exist_ok=True)
        with open(os.path.join(self.state.outbox, ticket["email"] + ".txt"), "w", encoding="utf-8") as mail:
            mail.write(ticket["email_code"] + "\n")
        self.reply(200, None)

    def finish_ticket(self, b, good):
        ticket = self.live_ticket(b)
        if ticket is None:
            return
        if not good(ticket, str(b.get("code", ""))):
            return self.reply(400, {"error": "wrong code"})
        self.state.tickets.pop(b["ticket"], None)
        self.reply(200, {"code": self.state.new_code(ticket["email"])})

    def email_verify(self, query):
        self.finish_ticket(self.body(), lambda t, code: t["email_code"] is not None and hmac.compare_digest(t["email_code"], code))

    def totp_verify(self, query):
        def good(t, code):
            secret = self.state.accounts[t["email"]].get("totp_secret")
            now = time.time()
            return bool(secret) and any(hmac.compare_digest(totp(secret, now + d * 30), code) for d in (-1, 0, 1))
        self.finish_ticket(self.body(), good)

    def browser_callback(self, query):
        """The browser sign-in page: the stub's account stands for the one the user picks."""
        state, port = query.get("state"), query.get("port", "")
        if not state or not port.isdigit():
            return self.reply(400, {"error": "state and port required"})
        code = self.state.new_code(self.state.browser_account)
        target = f"http://127.0.0.1:{port}/callback?" + urllib.parse.urlencode({"code": code, "state": state})
        self.reply(302, None, {"Location": target})

    # ── Gateway ────────────────────────────────────────────────────────────
    def agent_list(self, query):
        account = self.state.key_account(self.headers.get("X-Reach-Key"))
        if account is None:
            return self.reply(401, {"error": "unknown key"})
        email, out = account["email"].lower(), []
        for a in self.state.visible_agents(account):
            shells = [sh for (aid, _), sh in self.state.shells.items() if aid == a["agent_id"] and sh.proc.poll() is None]
            out.append({"agent_id": a["agent_id"], "label": a["label"], "online": a["online"], "protocol": "term",
                        "owner_email": a["owner_email"], "is_owner": a["owner_email"] == email,
                        "last_seen": iso(time.time()) if a["online"] else a["last_seen"],
                        "sessions_updated_at": iso(time.time()),
                        "sessions": [{"name": sh.name, "cmd": "sh", "attached": len(sh.clients), "started": iso(sh.started)}
                                     for sh in sorted(shells, key=lambda sh: sh.name)] if a["online"] else []})
        self.reply(200, {"agents": out})

    def agent_dial(self, query):
        account = self.state.key_account(self.headers.get("X-Reach-Key"))
        if account is None:
            return self.reply(401, {"error": "unknown key"})
        b = self.body()
        agent = next((a for a in self.state.visible_agents(account) if a["agent_id"] == b.get("agent_id")), None)
        if agent is None:
            return self.reply(404, {"error": "unknown agent"})
        if not agent["online"]:
            return self.reply(409, {"error": "agent offline"})
        owner = agent["owner_email"] == account["email"].lower()
        mode = "rw" if b.get("request_mode") == "rw" and owner else "ro"
        sid = secrets.token_urlsafe(12)
        self.state.dialled[sid] = {"agent": agent["agent_id"], "session": b.get("session"), "mode": mode}
        self.reply(200, {"session_id": sid, "mode": mode, "protocol": "relay"})

    def relay(self, query):
        sid = self.path.split("?")[0].rstrip("/").rsplit("/", 1)[-1]
        dialled = self.state.dialled.pop(sid, None)
        if dialled is None or self.state.key_account(self.headers.get("X-Reach-Key")) is None:
            return self.reply(404, {"error": "unknown stream"})
        accept = base64.b64encode(hashlib.sha1((self.headers["Sec-WebSocket-Key"] + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").encode()).digest()).decode()
        self.send_response(101)
        self.send_header("Upgrade", "websocket")
        self.send_header("Connection", "Upgrade")
        self.send_header("Sec-WebSocket-Accept", accept)
        self.end_headers()
        self.wfile.flush()
        self.close_connection = True
        client, shell = RelayClient(self, dialled), None
        lock.release()
        try:
            while True:
                data = client.read_message()
                if data is None or len(data) < 5:
                    break
                kind, payload = data[0], data[5:5 + struct.unpack(">I", data[1:5])[0]]
                with lock:
                    if kind == ATTACH and shell is None:
                        name = payload.decode("utf-8", "replace")
                        if name != dialled["session"]:
                            client.send_frame(ERROR, b"session name does not match the dial")
                            break
                        key = (dialled["agent"], name)
                        shell = self.state.shells.get(key)
                        if shell is None or shell.proc.poll() is not None:
                            shell = self.state.shells[key] = Shell(name)
                        if shell.replay:
                            client.send_frame(STDOUT, bytes(shell.replay))
                        client.send_frame(BOUNDARY)
                        if dialled["mode"] == "rw":
                            client.send_frame(MODE, b"rw")
                        shell.clients.append(client)
                    elif kind == STDIN and shell is not None and dialled["mode"] == "rw":
                        os.write(shell.master, payload)
                    elif kind == RESIZE and shell is not None:
                        shell.resize(payload)
                    elif kind == PING:
                        client.send_frame(PONG)
        finally:
            lock.acquire()
            if shell is not None and client in shell.clients:
                shell.clients.remove(client)

    def start_session(self, query):
        """A session started on the agent's side, outside the app."""
        key = (query.get("agent"), query.get("name"))
        if key[0] not in self.state.agents or not key[1]:
            return self.reply(400, {"error": "agent and name required"})
        if key not in self.state.shells:
            self.state.shells[key] = Shell(key[1])
        self.reply(200, {"ok": True})

    def drop_streams(self, query):
        """Ends every relay stream of an agent's sessions from the server side."""
        agent = query.get("agent")
        for (aid, _), shell in self.state.shells.items():
            if aid == agent:
                for c in list(shell.clients):
                    try:
                        c.wfile.write(bytes([0x88, 0]))
                        c.wfile.flush()
                    except OSError:
                        pass
                shell.clients.clear()
        self.reply(200, {"ok": True})

    # ── Push approval ──────────────────────────────────────────────────────
    def push_enroll(self, query):
        account = self.bearer_account()
        if account is None:
            return self.reply(401, {"error": "unauthorized"})
        b = self.body()
        try:
            public_point(str(b.get("public_key", "")))
        except (ValueError, TypeError):
            return self.reply(400, {"error": "public_key must be a P-256 key"})
        if not b.get("fcm_token"):
            return self.reply(400, {"error": "fcm_token required"})
        # A device enrolling again (the same FCM token) keeps its id.
        device_id = next((i for i, d in self.state.push_devices.items() if d["fcm_token"] == b["fcm_token"]),
                         len(self.state.push_devices) + 1)
        self.state.push_devices[device_id] = {"email": account["email"].lower(), "product": b.get("product"),
                                              "fcm_token": b["fcm_token"], "device_label": b.get("device_label"),
                                              "public_key": b["public_key"], "platform": b.get("platform")}
        self.reply(200, {"device_id": device_id})

    def push_respond(self, query):
        b = self.body()
        approval = self.state.approvals.get(str(b.get("nonce", "")))
        device = self.state.push_devices.get(b.get("device_id"))
        decision = b.get("decision")
        if approval is None or approval["status"] != "pending":
            return self.reply(404, {"error": "no pending approval"})
        if device is None or device["email"] != approval["email"] or decision not in ("approve", "deny"):
            return self.reply(400, {"error": "bad device or decision"})
        if not ecdsa_verify(device["public_key"], f"{b['nonce']}.{decision}".encode(), str(b.get("signature", ""))):
            return self.reply(401, {"error": "bad signature"})
        if decision == "approve" and approval["code_required"] and b.get("display_code") != approval["display_code"]:
            return self.reply(400, {"error": "wrong display code"})
        approval["status"] = "approved" if decision == "approve" else "denied"
        self.reply(200, None)

    def sign_in_elsewhere(self, query):
        """A sign-in of the account on another machine, waiting for this device's approval."""
        b = self.body()
        email = str(b.get("email", "")).lower()
        if email not in self.state.accounts:
            return self.reply(404, {"error": "no such account"})
        nonce, code = secrets.token_urlsafe(12), "%02d" % secrets.randbelow(100)
        product = b.get("product", "TYO Reach")
        self.state.approvals[nonce] = {"email": email, "product": product, "display_code": code,
                                       "code_required": bool(b.get("code_required")), "status": "pending"}
        for device in self.state.push_devices.values():
            if device["email"] == email:
                self.state.fcm.setdefault(device["fcm_token"], []).append(
                    {"type": b.get("type", "login_approval"), "nonce": nonce, "product": product,
                     "code_required": "1" if b.get("code_required") else "0"})
        self.reply(200, {"nonce": nonce, "display_code": code})

    def approvals(self, query):
        self.reply(200, self.state.approvals)

    def fcm_messages(self, query):
        self.reply(200, self.state.fcm.pop(query.get("token"), []))

    def push_devices(self, query):
        self.reply(200, self.state.push_devices)

    # ── Plain stand-ins for Google's account service and the run ──────────
    def google_id_token(self, query):
        email = str(self.body().get("email", "")).lower()
        if email not in self.state.accounts:
            return self.reply(404, {"error": "no such account"})
        self.reply(200, {"idToken": self.state.google.issue({"email": email, "exp": time.time() + 600})})

    def expire_tickets(self, query):
        for ticket in self.state.tickets.values():
            ticket["expires"] = 0
        self.reply(200, {"expired": len(self.state.tickets)})

    def devices(self, query):
        self.reply(200, self.state.devices)


ROUTES = {
    ("POST", "/api/auth/local"): Handler.local_login,
    ("GET", "/api/reach-keys/me"): Handler.me,
    ("GET", "/api/reach-policy/me"): Handler.policy,
    ("GET", "/api/reach-plans"): Handler.plans,
    ("PUT", "/api/reach-keys/rules"): Handler.put_rules,
    ("POST", "/api/reach-devices/register"): Handler.register_device,
    ("POST", "/api/auth/google/native"): Handler.google_native,
    ("POST", "/api/auth/exchange"): Handler.exchange,
    ("POST", "/api/auth/native-login/email-request"): Handler.email_request,
    ("POST", "/api/auth/native-login/email-verify"): Handler.email_verify,
    ("POST", "/api/auth/native-login/totp"): Handler.totp_verify,
    ("GET", "/api/auth/callback/google"): Handler.browser_callback,
    ("POST", "/_google/id-token"): Handler.google_id_token,
    ("POST", "/_stub/expire-tickets"): Handler.expire_tickets,
    ("GET", "/_stub/devices"): Handler.devices,
    ("GET", "/agent/list"): Handler.agent_list,
    ("POST", "/agent/dial"): Handler.agent_dial,
    ("POST", "/_stub/drop-streams"): Handler.drop_streams,
    ("POST", "/_stub/start-session"): Handler.start_session,
    ("POST", "/api/auth/push/enroll"): Handler.push_enroll,
    ("POST", "/api/auth/push/respond"): Handler.push_respond,
    ("POST", "/_stub/sign-in-elsewhere"): Handler.sign_in_elsewhere,
    ("GET", "/_stub/approvals"): Handler.approvals,
    ("GET", "/_stub/push-devices"): Handler.push_devices,
    ("GET", "/_fcm/messages"): Handler.fcm_messages,
}


def main():
    p = argparse.ArgumentParser()
    p.add_argument("--port", type=int, default=8790)
    p.add_argument("--data", default=os.path.join(HERE, "accounts.json"))
    p.add_argument("--outbox", default=os.path.join(HERE, "..", "..", "target", "stub-outbox"))
    args = p.parse_args()
    with open(args.data, encoding="utf-8") as f:
        Handler.state = State(json.load(f), os.path.abspath(args.outbox))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    Handler.state.base = "http://127.0.0.1:%d" % server.server_address[1]
    print("READY", server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
