#!/usr/bin/env python3
# Stand-in for an iOS module's build script: zips the module as
# modules/iphone/<moduleid>/<version>/ into <moduleid>-iphone-<version>.zip beside this script.
import os
import zipfile

here = os.path.dirname(os.path.abspath(__file__))
manifest = {}
with open(os.path.join(here, 'manifest')) as f:
    for line in f:
        if ':' in line and not line.startswith('#'):
            key, value = line.split(':', 1)
            manifest[key.strip()] = value.strip()
module_id, version = manifest['moduleid'], manifest['version']
root = 'modules/iphone/%s/%s/' % (module_id, version)
name = os.path.join(here, '%s-iphone-%s.zip' % (module_id, version))
with zipfile.ZipFile(name, 'w') as zf:
    for file in ('manifest', 'timodule.xml', 'module.xcconfig'):
        zf.write(os.path.join(here, file), root + file)
print('Packaged %s' % name)
