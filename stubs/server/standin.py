#!/usr/bin/env python3
"""Stand-in for the vendor's online services the product talks to, on 127.0.0.1.

Account service (TitaniumUserManager, system property titanium.accountServiceUrl):
  POST /user/signup   {username, password, firstname, lastname, purpose} -> {username, sessionId, <profile>}
  POST /user/login    {username, password}                               -> {username, sessionId, <profile>}
  GET  /user/session?sid=...                                             -> {username, <profile>}
  (profile: uid, guid, firstname, lastname of the account)
Errors answer 4xx with {"message": ...}. Accounts and sessions are kept in <state>/accounts.json,
passwords only as salted hashes.
The release lists, SDK and module zips and release notes: see releases.py.
Upload service of the stand-in publish provider (system property titanium.publishUrl = <this>/publish):
  PUT /publish/<store>/<file>  keeps the body as <state>/publish/<store>/<file>  -> {store, file, size}
"""
import argparse
import hashlib
import json
import os
import secrets
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

import releases

LOCK = threading.Lock()


class Store:
    def __init__(self, path):
        self.path = path
        self.data = {"users": {}, "sessions": {}}
        if os.path.exists(path):
            with open(path) as f:
                self.data = json.load(f)

    def save(self):
        tmp = self.path + ".tmp"
        with open(tmp, "w") as f:
            json.dump(self.data, f, indent=1)
        os.replace(tmp, self.path)

    @staticmethod
    def digest(salt, password):
        return hashlib.sha256((salt + password).encode("utf-8")).hexdigest()

    def profile(self, username):
        user = self.data["users"][username]
        if "uid" not in user:
            user["uid"], user["guid"] = secrets.token_hex(12), str(uuid.uuid4())
            self.save()
        return {"uid": user["uid"], "guid": user["guid"], "firstname": user.get("firstname"),
                "lastname": user.get("lastname")}

    def new_session(self, username):
        sid = secrets.token_hex(16)
        self.data["sessions"][sid] = username
        self.save()
        return sid


class Handler(BaseHTTPRequestHandler):
    store = None
    state = None

    def answer(self, code, body):
        raw = json.dumps(body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def read_json(self):
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"{}")
        except ValueError:
            return None
        return body if isinstance(body, dict) else None

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/user/session":
            sid = parse_qs(url.query).get("sid", [""])[0]
            with LOCK:
                username = self.store.data["sessions"].get(sid)
            if username is None:
                return self.answer(401, {"message": "Your session has expired, please log in again"})
            return self.answer(200, dict(self.store.profile(username), username=username))
        if releases.answer_get(self, url):
            return
        self.answer(404, {"message": "not found"})

    def do_POST(self):
        path = urlparse(self.path).path
        body = self.read_json()
        if body is None:
            return self.answer(400, {"message": "malformed request"})
        username = (body.get("username") or "").strip().lower()
        password = body.get("password") or ""
        with LOCK:
            users = self.store.data["users"]
            if path == "/user/signup":
                if "@" not in username:
                    return self.answer(400, {"message": "Please enter a valid email address"})
                if len(password.strip()) < 4:
                    return self.answer(400, {"message": "The password must have at least 4 characters"})
                if username in users:
                    return self.answer(409, {"message": "An account already exists for " + username})
                salt = secrets.token_hex(8)
                users[username] = {"salt": salt, "hash": Store.digest(salt, password),
                                   "firstname": body.get("firstname"), "lastname": body.get("lastname"),
                                   "purpose": body.get("purpose")}
                return self.answer(200, dict(self.store.profile(username), username=username,
                                             sessionId=self.store.new_session(username)))
            if path == "/user/login":
                user = users.get(username)
                if user is None or user["hash"] != Store.digest(user["salt"], password):
                    return self.answer(401, {"message": "invalid email or password"})
                return self.answer(200, dict(self.store.profile(username), username=username,
                                             sessionId=self.store.new_session(username)))
        self.answer(404, {"message": "not found"})

    def do_PUT(self):
        parts = [unquote(part) for part in urlparse(self.path).path.split("/")[1:]]
        if len(parts) != 3 or parts[0] != "publish":
            return self.answer(404, {"message": "not found"})
        folder = os.path.join(self.state, "publish", parts[1])
        os.makedirs(folder, exist_ok=True)
        data = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        with open(os.path.join(folder, parts[2]), "wb") as f:
            f.write(data)
        self.answer(201, {"store": parts[1], "file": parts[2], "size": len(data)})

    def log_message(self, fmt, *args):
        pass


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=18080)
    parser.add_argument("--state", default=".")
    args = parser.parse_args()
    os.makedirs(args.state, exist_ok=True)
    Handler.store = Store(os.path.join(args.state, "accounts.json"))
    Handler.state = args.state
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("stand-in services on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
