#!/usr/bin/env python3
"""Stand-in for the Node.ACS cloud that the acs command line (stubs/bin/acs) talks to, on 127.0.0.1.

The product points acs at it with the system property titanium.nodeACSHostUrl (acs login --host URL).
  POST   /login                {username, password} -> {sid}   checked against the account service (--accounts)
  POST   /logout
  POST   /apps                 {name, force}                   registers a service of the user
  GET    /apps/NAME            -> {name, cname, version, url}
  POST   /apps/NAME/publish    {dir, version, force} -> {url}  copies the service and runs it with node
  POST   /apps/NAME/unpublish  stops it
  POST   /apps/NAME/cname      {cname}
  DELETE /apps/NAME            stops and forgets it
  GET    /apps/NAME/log        the published service's output
  GET    /NAME.com/...         the published service itself (the request is handed to its node process)
Requests but login carry the session in the header X-ACS-Session; without a valid one they answer 401.
Services and sessions are kept in <state>/nodeacs.json, published copies and logs in <state>/nodeacs/.
"""
import argparse
import json
import os
import secrets
import shutil
import signal
import socket
import subprocess
import sys
import threading
import time
import urllib.error
import urllib.request
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse

LOCK = threading.Lock()
PROCESSES = {}


class Cloud:
    def __init__(self, state, accounts, port):
        self.path = os.path.join(state, "nodeacs.json")
        self.folder = os.path.join(state, "nodeacs")
        self.accounts = accounts
        self.port = port
        self.data = {"sessions": {}, "apps": {}}
        if os.path.exists(self.path):
            with open(self.path) as f:
                self.data = json.load(f)
        for name, app in self.data["apps"].items():
            if app.get("url"):
                self.run(name)

    def save(self):
        with open(self.path + ".tmp", "w") as f:
            json.dump(self.data, f, indent=1)
        os.replace(self.path + ".tmp", self.path)

    def run(self, name):
        """Starts the published copy of the service with node on a free port, its output going to its log."""
        self.stop(name)
        copy = os.path.join(self.folder, name)
        with open(os.path.join(copy, "package.json")) as f:
            main = json.load(f).get("main", "app.js")
        with socket.socket() as s:
            s.bind(("127.0.0.1", 0))
            port = s.getsockname()[1]
        log = open(os.path.join(self.folder, name + ".log"), "a")
        PROCESSES[name] = (port, subprocess.Popen(["node", main], cwd=copy, stdout=log, stderr=log,
                                                  env=dict(os.environ, PORT=str(port))))
        for _ in range(100):  # published once it answers
            try:
                socket.create_connection(("127.0.0.1", port), 0.1).close()
                break
            except OSError:
                time.sleep(0.1)

    def stop(self, name):
        if name in PROCESSES:
            PROCESSES.pop(name)[1].kill()


class Handler(BaseHTTPRequestHandler):
    cloud = None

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
            body = None
        return body if isinstance(body, dict) else {}

    def user(self):
        return self.cloud.data["sessions"].get(self.headers.get("X-ACS-Session", ""))

    def app(self, name, user):
        app = self.cloud.data["apps"].get(name)
        return app if app is not None and app["owner"] == user else None

    def do_GET(self):
        path = urlparse(self.path).path
        parts = path.strip("/").split("/")
        if parts[0].endswith(".com") and parts[0][:-4] in PROCESSES:
            return self.forward(PROCESSES[parts[0][:-4]][0])
        self.handle_api("GET", parts, {})

    def do_POST(self):
        self.handle_api("POST", urlparse(self.path).path.strip("/").split("/"), self.read_json())

    def do_DELETE(self):
        self.handle_api("DELETE", urlparse(self.path).path.strip("/").split("/"), {})

    def forward(self, port):
        try:
            with urllib.request.urlopen("http://127.0.0.1:%d%s" % (port, self.path), timeout=30) as reply:
                code, raw, kind = reply.status, reply.read(), reply.headers.get("Content-Type", "text/plain")
        except urllib.error.HTTPError as e:
            code, raw, kind = e.code, e.read(), "text/plain"
        except OSError as e:
            code, raw, kind = 502, str(e).encode("utf-8"), "text/plain"
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def handle_api(self, method, parts, body):
        cloud = self.cloud
        with LOCK:
            if parts == ["login"] and method == "POST":
                return self.login(body)
            user = self.user()
            if user is None:
                return self.answer(401, {"message": "Not logged in"})
            if parts == ["logout"]:
                cloud.data["sessions"].pop(self.headers.get("X-ACS-Session"), None)
                cloud.save()
                return self.answer(200, {})
            if parts == ["apps"] and method == "POST":
                name = body.get("name", "")
                if name in cloud.data["apps"] and not body.get("force"):
                    return self.answer(409, {"message": "App %s already exists" % name})
                cloud.data["apps"][name] = {"owner": user, "cname": "", "version": "", "url": ""}
                cloud.save()
                return self.answer(200, {"name": name})
            if len(parts) < 2 or parts[0] != "apps":
                return self.answer(404, {"message": "not found"})
            name = parts[1]
            app = self.app(name, user)
            if app is None:
                return self.answer(404, {"message": "App %s not found" % name})
            action = parts[2] if len(parts) > 2 else ""
            if method == "GET" and action == "":
                return self.answer(200, dict(app, name=name))
            if method == "GET" and action == "log":
                log = os.path.join(cloud.folder, name + ".log")
                return self.answer(200, {"log": open(log).read() if os.path.exists(log) else ""})
            if method == "POST" and action == "publish":
                if app["url"] and app["version"] == body.get("version") and not body.get("force"):
                    return self.answer(409, {"message": "Version %s of %s is already published; use --force to "
                                                        "publish it again" % (app["version"], name)})
                copy = os.path.join(cloud.folder, name)
                shutil.rmtree(copy, ignore_errors=True)
                shutil.copytree(body["dir"], copy)
                cloud.run(name)
                app.update(version=body.get("version"), url="http://127.0.0.1:%d/%s.com" % (cloud.port, name))
                cloud.save()
                return self.answer(200, {"url": app["url"]})
            if method == "POST" and action == "unpublish":
                cloud.stop(name)
                app["url"] = ""
                cloud.save()
                return self.answer(200, {})
            if method == "POST" and action == "cname":
                app["cname"] = body.get("cname", "")
                cloud.save()
                return self.answer(200, {"cname": app["cname"]})
            if method == "DELETE" and action == "":
                cloud.stop(name)
                del cloud.data["apps"][name]
                cloud.save()
                return self.answer(200, {})
        self.answer(404, {"message": "not found"})

    def login(self, body):
        request = urllib.request.Request(self.cloud.accounts + "/user/login", method="POST",
                                         data=json.dumps(body).encode("utf-8"),
                                         headers={"Content-Type": "application/json"})
        try:
            urllib.request.urlopen(request, timeout=15).close()
        except urllib.error.HTTPError:
            return self.answer(401, {"message": "Invalid user name or password"})
        sid = secrets.token_hex(16)
        self.cloud.data["sessions"][sid] = body.get("username", "").strip().lower()
        self.cloud.save()
        self.answer(200, {"sid": sid})

    def log_message(self, fmt, *args):
        pass


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=18082)
    parser.add_argument("--state", default=".")
    parser.add_argument("--accounts", default="http://127.0.0.1:18080")
    args = parser.parse_args()
    os.makedirs(os.path.join(args.state, "nodeacs"), exist_ok=True)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    Handler.cloud = Cloud(args.state, args.accounts, server.server_port)
    signal.signal(signal.SIGTERM, lambda *args: sys.exit(0))
    print("Node.ACS stand-in on http://127.0.0.1:%d" % server.server_port, flush=True)
    try:
        server.serve_forever()
    finally:
        for name in list(PROCESSES):
            Handler.cloud.stop(name)


if __name__ == "__main__":
    main()
