"""Stand-in for the vendor's release servers, served by standin.py on 127.0.0.1.

Titanium SDK releases (TitaniumSDKUpdater, system property titanium.releaseListUrl):
  GET /p/v2/release-list?name=mobilesdk&os=...&build_type=...  -> {"releases": [{name, version, url, build_type}]}
  GET /sdk/mobilesdk-<version>-<os>.zip   an SDK zip (mobilesdk/<os>/<version>/...) made by stubs/sdk/make-sdk-home.sh,
                                          for released and custom versions alike (x.y.z.NAME); other paths answer 404
Modules (ModuleReleaseProvider, system property titanium.moduleListUrl):
  GET /modules.json                       -> {"modules": [{name, description, id, platforms, os, version, url,
                                              releaseNotes, minSDKVersion, required}]}
  GET /modules/<id>-<version>.zip         the module for each of its platforms (modules/<platform>/<id>/<version>/manifest)
SDK requirements (MobileSDKConfigurationHelper, system property titanium.sdkRequirementsUrl):
  GET /sdk_info.json                      -> {<sdk>: {<os>: {requiredPlatforms, requiredAddOns, requiredPlatformTools,
                                              requiredSDKTools, sdkURL}}}
  GET /android-sdk.zip                    the Android SDK of stubs/android-sdk, which the requirements' sdkURL names
Release notes (the release lists' releaseNotes, GitHubReleaseNotesProvider with titanium.githubUrl):
  GET /notes/<name>                       an HTML page whose .apidoc element holds the notes
"""
import io
import os
import re
import subprocess
import tempfile
import zipfile
from urllib.parse import parse_qs

SDK_VERSIONS = ["3.3.0.GA", "3.2.0.GA"]
MODULES = [{"name": "Example Maps", "description": "Maps for Android and iOS", "id": "ti.example.maps",
            "platforms": ["android", "iphone"], "os": ["linux", "osx", "win32"], "version": "1.2.0",
            "minSDKVersion": "3.1.0", "required": False}]
ANDROID_SDK = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "android-sdk")
ANDROID_REQUIREMENTS = {"requiredPlatforms": ["2.3.3"], "requiredAddOns": ["Google APIs"],
                        "requiredPlatformTools": "16.0.1", "requiredSDKTools": "21.1"}
MAKE_SDK_HOME = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "sdk", "make-sdk-home.sh")


def base(handler):
    return "http://%s:%d" % handler.server.server_address[:2]


def sdk_zip(version, os_name):
    with tempfile.TemporaryDirectory() as home:
        subprocess.run(["bash", MAKE_SDK_HOME, home, version], check=True, stdout=subprocess.DEVNULL)
        data = io.BytesIO()
        with zipfile.ZipFile(data, "w") as archive:
            root = os.path.join(home, "mobilesdk", "linux", version)
            for folder, _, files in os.walk(root):
                archive.write(folder, "mobilesdk/%s/%s/%s/" % (os_name, version, os.path.relpath(folder, root)))
                for name in files:
                    path = os.path.join(folder, name)
                    archive.write(path, "mobilesdk/%s/%s/%s" % (os_name, version, os.path.relpath(path, root)))
        return data.getvalue()


def module_zip(module):
    data = io.BytesIO()
    with zipfile.ZipFile(data, "w") as archive:
        for platform in module["platforms"]:
            folder = "modules/%s/%s/%s/" % (platform, module["id"], module["version"])
            archive.writestr(folder + "manifest", "version: %s\napiversion: 2\nname: %s\nmoduleid: %s\nplatform: %s\n"
                             "minsdk: %s\n" % (module["version"], module["name"], module["id"], platform,
                                               module["minSDKVersion"]))
            archive.writestr(folder + "timodule.xml", "<ti:module xmlns:ti=\"http://ti.example/\"/>\n")
    return data.getvalue()


def answer_get(handler, url):
    """Answers the release servers' requests; False when the path is none of theirs."""
    if url.path == "/p/v2/release-list":
        query = parse_qs(url.query)
        os_name = query.get("os", ["linux"])[0]
        releases = [{"name": "mobilesdk", "version": v, "build_type": query.get("build_type", [""])[0],
                     "url": "%s/sdk/mobilesdk-%s-%s.zip" % (base(handler), v, os_name)} for v in SDK_VERSIONS]
        return handler.answer(200, {"releases": releases}) or True
    if url.path.startswith("/sdk/mobilesdk-") and url.path.endswith(".zip"):
        version, _, os_name = url.path[len("/sdk/mobilesdk-"):-len(".zip")].rpartition("-")
        if not re.fullmatch(r"\d+\.\d+\.\d+\.\w+", version):
            return handler.answer(404, {"message": "no such SDK"}) or True
        return send(handler, "application/zip", sdk_zip(version, os_name))
    if url.path == "/sdk_info.json":
        android = dict(ANDROID_REQUIREMENTS, sdkURL="%s/android-sdk.zip" % base(handler))
        return handler.answer(200, {"android": {os_name: android for os_name in ("linux", "macosx", "win32")}}) or True
    if url.path == "/android-sdk.zip":
        data = io.BytesIO()
        with zipfile.ZipFile(data, "w") as archive:
            for folder, _, files in os.walk(ANDROID_SDK):
                for name in files:
                    path = os.path.join(folder, name)
                    archive.write(path, os.path.relpath(path, ANDROID_SDK))
        return send(handler, "application/zip", data.getvalue())
    if url.path == "/modules.json":
        modules = [dict(m, url="%s/modules/%s-%s.zip" % (base(handler), m["id"], m["version"]),
                        releaseNotes="%s/notes/%s-%s" % (base(handler), m["id"], m["version"])) for m in MODULES]
        return handler.answer(200, {"modules": modules}) or True
    for module in MODULES:
        if url.path == "/modules/%s-%s.zip" % (module["id"], module["version"]):
            return send(handler, "application/zip", module_zip(module))
    if url.path.startswith("/notes/") or "/CHANGELOG.md" in url.path:
        name = url.path.rsplit("/", 1)[-1] if url.path.startswith("/notes/") else url.path.strip("/")
        page = "<html><body><div class=\"apidoc\"><h2>Release notes</h2><p>%s</p></div></body></html>" % name
        return send(handler, "text/html", page.encode("utf-8"))
    return False


def send(handler, content_type, body):
    handler.send_response(200)
    handler.send_header("Content-Type", content_type)
    handler.send_header("Content-Length", str(len(body)))
    handler.end_headers()
    handler.wfile.write(body)
    return True
