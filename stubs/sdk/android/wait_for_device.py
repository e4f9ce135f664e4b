#!/usr/bin/env python3
# Stand-in for a Titanium SDK's Android wait-for-device script (android/wait_for_device.py), which the IDE
# runs before it opens a page in the emulator: wait_for_device.py ANDROID_SDK waits until the SDK's adb
# sees the emulator (adb -e wait-for-device).
import os
import subprocess
import sys

sys.exit(subprocess.call([os.path.join(sys.argv[1], 'platform-tools', 'adb'), '-e', 'wait-for-device']))
