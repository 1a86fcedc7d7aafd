#!/usr/bin/env python3
"""Stand-in servers for TYO Reach, on this machine's loopback (Python 3 standard library only).

One HTTP server plays the parts the app calls, on its own small data (accounts.json beside this file):
  - the store API (sign-in with a password, the account's Reach key, policy, plans, rules, devices);
  - the ID service (native Google sign-in, code exchange, two-step codes: TOTP per RFC 6238 and
    email codes, and the browser sign-in page that sends the browser to the app's loopback callback);
  - Google's account service, plainly: /_google/id-token issues an ID token for an account, which
    google/native then accepts (the Credential Manager stand-in in stubs/android asks for it);
  - the mail service, plainly: each email code is written to <outbox>/<email>.txt.
JWTs and ID tokens are HS256-signed with keys made at start, so a token this process did not issue
is refused. Run: python3 reach_stub.py [--port N] [--outbox DIR]; it prints "READY <port>".
"""
import argparse
import base64
import hashlib
import hmac
import json
import os
import secrets
import struct
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
TICKET_TTL = 300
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
        query = dict(urllib.parse.parse_qsl(url.query))
        handler = ROUTES.get((method, url.path.rstrip("/")))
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
        self.reply(200, {f: account.get(f) for f in fields if f in account})

    def policy(self, query):
        account = self.bearer_account()
        if account is None:
            return self.reply(401, {"error": "unauthorized"})
        self.reply(200, account.get("policy", {"rules": []}))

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
    print("READY", server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
