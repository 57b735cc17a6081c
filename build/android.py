#!/usr/bin/env python3
"""Android build step that Maven lacks (run by maven-antrun in generate-sources).

Unzips the AARs that maven-dependency-plugin copied (BUILD/aars/<scope>/): their classes go to BUILD/classes
(compile scope) or BUILD/test-classes (test scope), their manifests are merged into the app's, and Debian's aapt
turns src/main/res plus every library's res into R.java (app and library packages) and BUILD/resources.ap_,
which Robolectric reads through com/android/tools/test_config.properties.
"""
import glob
import os
import re
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
BUILD = os.path.abspath(sys.argv[1])
ANDROID = 'http://schemas.android.com/apk/res/android'
TOOLS = 'http://schemas.android.com/tools'
NAME = '{%s}name' % ANDROID
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ET.register_namespace('android', ANDROID)
ET.register_namespace('tools', TOOLS)

app_manifest = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
app_res = os.path.join(ROOT, 'src/main/res')
aars = sorted(glob.glob(os.path.join(BUILD, 'aars/*/*.aar')))

# Skip the work when nothing that feeds it has changed.
inputs = aars + [app_manifest] + sorted(glob.glob(app_res + '/**/*', recursive=True)) + [os.path.abspath(__file__)]
signature = '\n'.join('%s %d' % (p, os.stat(p).st_mtime_ns) for p in inputs if os.path.isfile(p))
stamp = os.path.join(BUILD, 'android.stamp')
if os.path.exists(stamp) and open(stamp).read() == signature:
    sys.exit(0)


def strip_tools(element):
    """Drops tools: attributes and elements that tools:node asks to remove."""
    for child in list(element):
        if child.get('{%s}node' % TOOLS) == 'remove':
            element.remove(child)
        else:
            strip_tools(child)
    for key in [k for k in element.attrib if k.startswith('{%s}' % TOOLS)]:
        del element.attrib[key]


def merge_into(parent, child):
    """Adds child to parent; an element of the same tag and android:name gets child's children instead."""
    for existing in parent:
        if existing.tag == child.tag and child.get(NAME) and existing.get(NAME) == child.get(NAME):
            for grandchild in child:
                merge_into(existing, grandchild)
            return
    parent.append(child)


manifest = ET.parse(app_manifest)
root = manifest.getroot()
package = root.get('package')
application = root.find('application')
res_dirs, packages = [], []
for aar in aars:
    scope = os.path.basename(os.path.dirname(aar))
    classes = os.path.join(BUILD, 'classes' if scope in ('compile', 'runtime') else 'test-classes')
    unpacked = os.path.join(BUILD, 'aar-unpacked', os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        z.extractall(unpacked)
    for jar in [os.path.join(unpacked, 'classes.jar')] + glob.glob(os.path.join(unpacked, 'libs/*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as j:
                j.extractall(classes, [n for n in j.namelist() if n != 'META-INF/MANIFEST.MF'])
    lib = ET.parse(os.path.join(unpacked, 'AndroidManifest.xml')).getroot()
    strip_tools(lib)
    packages.append(lib.get('package'))
    for perm in lib.findall('uses-permission'):
        merge_into(root, perm)
    for lib_app in lib.findall('application'):
        for component in lib_app:
            merge_into(application, component)
    res = os.path.join(unpacked, 'res')
    if os.path.isdir(res):
        # aapt v1 knows neither <id name=".."/> in values nor API 31's android:lStar.
        for values in glob.glob(os.path.join(res, 'values*/*.xml')) + glob.glob(os.path.join(res, 'color*/*.xml')):
            text = open(values, encoding='utf-8').read()
            fixed = re.sub(r'<id name=', '<item type="id" name=', text).replace('android:lStar', 'android_lStar')
            fixed = fixed.replace('<attr name="android_lStar"/>', '<attr name="android_lStar" format="float"/>')
            if fixed != text:
                open(values, 'w', encoding='utf-8').write(fixed)
        res_dirs.append(res)

merged = os.path.join(BUILD, 'manifest/AndroidManifest.xml')
os.makedirs(os.path.dirname(merged), exist_ok=True)
text = ET.tostring(root, encoding='unicode').replace('${applicationId}', package)
open(merged, 'w', encoding='utf-8').write('<?xml version="1.0" encoding="utf-8"?>\n' + text)

r_dir = os.path.join(BUILD, 'generated-sources/r')
os.makedirs(r_dir, exist_ok=True)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', merged,
           '-S', app_res] + [a for d in res_dirs for a in ('-S', d)] + [
           '-I', FRAMEWORK, '-J', r_dir, '--extra-packages', ':'.join(sorted(set(packages) - {package})),
           '-F', os.path.join(BUILD, 'resources.ap_')]
subprocess.run(command, check=True)

config = os.path.join(BUILD, 'test-classes/com/android/tools/test_config.properties')
os.makedirs(os.path.dirname(config), exist_ok=True)
with open(config, 'w') as out:
    out.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
              % (merged, os.path.join(BUILD, 'resources.ap_'), package))
open(stamp, 'w').write(signature)
