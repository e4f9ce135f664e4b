#!/usr/bin/env python3
"""Stand-in for the OpenShift broker (the REST service that the OpenShift client talks to), on 127.0.0.1.

The product finds it through the system property titanium.openshiftBrokerUrl. Every call but the API list
and the sign-up takes HTTP basic credentials.
  POST /broker/rest/user          login, password       signs a new user up
  GET  /broker/rest/api                                 the links below
  GET  /broker/rest/user                                the signed-in user
  GET  /broker/rest/cartridges                          the application types
  GET  /broker/rest/domains                             the user's domains
  POST /broker/rest/domains       id                    creates a domain
  GET  /broker/rest/domains/D/applications              the domain's applications
  POST /broker/rest/domains/D/applications name, cartridge
       creates an application; its git URL is a bare repository <state>/openshift/git/D/NAME.git
Users (salted password hashes), domains and applications are kept in <state>/openshift/broker.json.
"""
import argparse
import base64
import hashlib
import json
import os
import re
import secrets
import subprocess
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

LOCK = threading.Lock()
CARTRIDGES = ["php-5.3", "ruby-1.8", "python-2.6"]
NAME = re.compile(r"^[a-zA-Z0-9]{1,16}$")
REST = "/broker/rest"


def link(rel, href, method="GET", *required):
    params = [{"name": n, "type": "string", "description": n, "valid_options": [], "default_value": None}
              for n in required]
    return {"rel": rel, "href": href, "method": method, "required_params": params, "optional_params": []}


class Handler(BaseHTTPRequestHandler):
    root = None
    state = None

    def base(self):
        return "http://%s:%d%s" % (self.server.server_address[0], self.server.server_address[1], REST)

    def save(self):
        tmp = os.path.join(self.root, "broker.json.tmp")
        with open(tmp, "w") as f:
            json.dump(self.state, f, indent=1)
        os.replace(tmp, os.path.join(self.root, "broker.json"))

    def answer(self, code, kind, data, text=None):
        status = {200: "ok", 201: "created"}.get(code, "error")
        messages = [{"text": text, "severity": "info" if code < 400 else "error", "exit_code": 0,
                     "field": None}] if text else []
        raw = json.dumps({"type": kind, "status": status, "data": data, "messages": messages,
                          "version": "1.0"}).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def form(self):
        length = int(self.headers.get("Content-Length") or 0)
        fields = parse_qs(self.rfile.read(length).decode("utf-8"))
        return {k: v[0] for k, v in fields.items()}

    def user(self):
        """The login of valid basic credentials, or None."""
        auth = self.headers.get("Authorization") or ""
        if not auth.startswith("Basic "):
            return None
        login, _, password = base64.b64decode(auth[6:]).decode("utf-8").partition(":")
        account = self.state["users"].get(login)
        if account and account["hash"] == hashlib.sha256((account["salt"] + password).encode()).hexdigest():
            return login
        return None

    def domain(self, domain_id):
        base = "%s/domains/%s" % (self.base(), domain_id)
        return {"id": domain_id, "suffix": "rhcloud.com",
                "links": {"ADD_APPLICATION": link("Create application", base + "/applications", "POST", "name",
                                                  "cartridge"),
                          "LIST_APPLICATIONS": link("List applications", base + "/applications")}}

    def application(self, domain_id, app):
        repo = os.path.join(self.root, "git", domain_id, app["name"] + ".git")
        return {"name": app["name"], "framework": app["framework"], "uuid": app["uuid"],
                "creation_time": app["created"], "scalable": False, "gear_profile": "small",
                "domain_id": domain_id, "health_check_path": "health", "aliases": [], "embedded": {},
                "app_url": "http://%s-%s.rhcloud.com/" % (app["name"], domain_id),
                "git_url": "file://" + repo, "links": {}}

    def route(self, method):
        path = urlparse(self.path).path.rstrip("/")
        if path == REST + "/api" and method == "GET":
            base = self.base()
            return self.answer(200, "links", {"GET_USER": link("Get user", base + "/user"),
                                              "LIST_DOMAINS": link("List domains", base + "/domains"),
                                              "ADD_DOMAIN": link("Create domain", base + "/domains", "POST", "id"),
                                              "LIST_CARTRIDGES": link("List cartridges", base + "/cartridges")})
        if path == REST + "/cartridges" and method == "GET":
            return self.answer(200, "cartridges", [{"name": c, "type": "standalone"} for c in CARTRIDGES])
        if path == REST + "/user" and method == "POST":
            fields = self.form()
            login, password = fields.get("login", ""), fields.get("password", "")
            if not login or len(password) < 6:
                return self.answer(422, None, None, "A login and a password of 6 characters or more are needed")
            if login in self.state["users"]:
                return self.answer(409, None, None, "The login %s is already taken" % login)
            salt = secrets.token_hex(8)
            self.state["users"][login] = {"salt": salt,
                                          "hash": hashlib.sha256((salt + password).encode()).hexdigest()}
            self.save()
            return self.answer(201, "user", {"login": login}, "The account %s was created" % login)
        login = self.user()
        if login is None:
            return self.answer(401, None, None, "The login or password is not valid")
        domains = [d for d, owner in self.state["domains"].items() if owner == login]
        if path == REST + "/user" and method == "GET":
            return self.answer(200, "user", {"login": login, "max_gears": 3, "consumed_gears": sum(
                len(self.state["apps"].get(d, [])) for d in domains), "links": {}})
        if path == REST + "/domains" and method == "GET":
            return self.answer(200, "domains", [self.domain(d) for d in domains])
        if path == REST + "/domains" and method == "POST":
            domain_id = self.form().get("id", "")
            if not NAME.match(domain_id):
                return self.answer(422, None, None, "A domain name is 1 to 16 letters or digits")
            if domain_id in self.state["domains"]:
                return self.answer(409, None, None, "The domain %s is already taken" % domain_id)
            self.state["domains"][domain_id] = login
            self.save()
            return self.answer(201, "domain", self.domain(domain_id))
        match = re.match(REST + r"/domains/([^/]+)/applications$", path)
        if match and match.group(1) in domains:
            domain_id = match.group(1)
            apps = self.state["apps"].setdefault(domain_id, [])
            if method == "GET":
                return self.answer(200, "applications", [self.application(domain_id, a) for a in apps])
            fields = self.form()
            name, cartridge = fields.get("name", ""), fields.get("cartridge", "")
            if not NAME.match(name):
                return self.answer(422, None, None, "An application name is 1 to 16 letters or digits")
            if cartridge not in CARTRIDGES:
                return self.answer(422, None, None, "Unknown cartridge %s" % cartridge)
            if any(a["name"] == name for a in apps):
                return self.answer(409, None, None, "The application %s already exists" % name)
            app = {"name": name, "framework": cartridge, "uuid": secrets.token_hex(16),
                   "created": time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())}
            repo = os.path.join(self.root, "git", domain_id, name + ".git")
            subprocess.run(["git", "init", "-q", "--bare", repo], check=True)
            apps.append(app)
            self.save()
            return self.answer(201, "application", self.application(domain_id, app),
                               "Application %s was created" % name)
        return self.answer(404, None, None, "Not found: " + path)

    def do_GET(self):
        with LOCK:
            self.route("GET")

    def do_POST(self):
        with LOCK:
            self.route("POST")

    def log_message(self, fmt, *args):
        pass


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=18081)
    parser.add_argument("--state", default="state")
    args = parser.parse_args()
    Handler.root = os.path.join(os.path.abspath(args.state), "openshift")
    os.makedirs(Handler.root, exist_ok=True)
    path = os.path.join(Handler.root, "broker.json")
    Handler.state = {"users": {}, "domains": {}, "apps": {}}
    if os.path.exists(path):
        with open(path) as f:
            Handler.state = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("OpenShift broker stand-in on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
