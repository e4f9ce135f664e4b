#!/bin/bash
# Stand-in for an installed Titanium SDK home (what the SDK installer lays out): makes
#   DIR/mobilesdk/linux/<version>/  for the SDK versions given (3.1.3.GA and 3.2.0.GA when none are), each with version.txt, manifest.json,
#   api.jsca, a project.py generator stub and the platform folders iphone, android (with the builder
#   scripts of android/ here), mobileweb, tizen;
#   DIR/modules/  (global modules) and DIR/config.json (the stand-in CLI's settings) if missing.
# Usage: make-sdk-home.sh DIR [VERSION...]   (then export TITANIUM_SDK_HOME=DIR)
set -e
home="${1:?usage: make-sdk-home.sh DIR [VERSION...]}"
shift
versions="${*:-3.1.3.GA 3.2.0.GA}"
mkdir -p "$home/modules"
[ -f "$home/config.json" ] || echo '{}' > "$home/config.json"
for version in $versions; do
	sdk="$home/mobilesdk/linux/$version"
	mkdir -p "$sdk/iphone" "$sdk/android" "$sdk/mobileweb" "$sdk/tizen" "$sdk/modules/commonjs"
	cat > "$sdk/version.txt" <<TXT
version=${version%.GA}
module_apiversion=2
timestamp=11/01/13 12:00
githash=0000000
TXT
	cat > "$sdk/manifest.json" <<JSON
{
  "name": "$version",
  "version": "${version%.GA}",
  "moduleAPIVersion": { "iphone": "2", "android": "2", "mobileweb": "2" },
  "androidAPILevel": "10",
  "timestamp": "11/01/13 12:00",
  "githash": "0000000",
  "platforms": [ "iphone", "android", "mobileweb", "tizen" ]
}
JSON
	echo '{"types":[],"aliases":[]}' > "$sdk/api.jsca"
	cp "$(dirname "$0")/android/builder.py" "$(dirname "$0")/android/wait_for_device.py" "$sdk/android/"
	cat > "$sdk/project.py" <<'PY'
#!/usr/bin/env python3
# Stand-in for the legacy SDK project generator: the stand-in SDK has none; use the titanium CLI.
import sys
sys.stderr.write('The stand-in SDK has no legacy project generator\n')
sys.exit(1)
PY
done
echo "$home"
