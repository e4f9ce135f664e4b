#!/usr/bin/env python3
# Stand-in for a Titanium SDK's Android builder script (android/builder.py), which the IDE runs for
# the Android emulator:
#   builder.py emulator NAME ANDROID_SDK PROJECT_DIR APP_ID AVD_ID SCREEN [ABI] [ARGS...]
# starts the Android SDK's emulator (tools/emulator) for that target and screen, passes its output
# on and ends with it;
#   builder.py logcat ANDROID_SDK [ARGS...]
# passes on the device log (the Android SDK's adb logcat).
import os
import signal
import subprocess
import sys


def main(argv):
    if len(argv) >= 2 and argv[0] == 'logcat':
        return subprocess.call([os.path.join(argv[1], 'platform-tools', 'adb'), 'logcat'] + argv[2:])
    if len(argv) < 7 or argv[0] != 'emulator':
        sys.stderr.write('[ERROR] Unsupported command: %s\n' % ' '.join(argv))
        return 1
    name, android_sdk, project_dir, app_id, avd_id, screen = argv[1:7]
    emulator = os.path.join(android_sdk, 'tools', 'emulator')
    if not os.path.isfile(emulator):
        sys.stderr.write('[ERROR] No emulator in the Android SDK %s\n' % android_sdk)
        return 1
    avd = 'titanium_%s_%s' % (avd_id.replace(':', '_').replace(' ', '_'), screen)
    print('[INFO] Launching the Android emulator %s for %s (%s)' % (avd, name, app_id), flush=True)
    process = subprocess.Popen([emulator, '-avd', avd, '-skin', screen] + [a for a in argv[7:] if a])
    # ending this script ends the emulator it started
    signal.signal(signal.SIGTERM, lambda signum, frame: process.terminate())
    return process.wait()


if __name__ == '__main__':
    sys.exit(main(sys.argv[1:]))
