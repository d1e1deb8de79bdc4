#!/usr/bin/env python3
"""Android resource step of the Maven build (generate-sources).

Maven puts no AAR on a class path, so this step:
  1. unpacks each main AAR's classes.jar (and libs/*.jar) into target/classes, and each test-only AAR's
     into target/test-classes;
  2. copies each AAR's res/ under target/aar-res/, with the fixups Debian's aapt 10 needs for these
     libraries (aapt 10 knows framework-res of API 29 only);
  3. runs aapt over the app's res and the libraries' res: R.java with final fields for the app and for
     every library package (--extra-packages), and the resource package Robolectric loads, with the app's
     assets (src/main/assets).
Usage: aapt.py PROJECT_DIR FRAMEWORK_RES_APK
"""
import os, re, shutil, subprocess, sys, zipfile

root, framework = sys.argv[1], sys.argv[2]
target = os.path.join(root, "target")
aars = os.path.join(target, "aar")
res_out = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "r")
apk = os.path.join(target, "resources.ap_")
manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
app_res = os.path.join(root, "src", "main", "res")
app_assets = os.path.join(root, "src", "main", "assets")


def newest(*paths):
    t = 0
    for p in paths:
        for d, _, files in os.walk(p):
            for f in files:
                t = max(t, os.path.getmtime(os.path.join(d, f)))
        if os.path.isfile(p):
            t = max(t, os.path.getmtime(p))
    return t


def stand_ins():
    """Class paths of stubs/ (stand-ins that take the place of a library class keep their place in target/classes)."""
    found = set()
    for d, _, files in os.walk(os.path.join(root, "stubs")):
        for f in files:
            if f.endswith(".java"):
                found.add(os.path.relpath(os.path.join(d, f[:-5]), os.path.join(root, "stubs")).replace(os.sep, "/"))
    return found


STAND_INS = stand_ins()


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with z.open(name) as jar, zipfile.ZipFile(jar) as j:
                    for entry in j.namelist():
                        if entry.endswith(".class") and not entry.startswith("META-INF/") \
                                and entry[:-6].split("$")[0] not in STAND_INS:
                            j.extract(entry, dest)


ID_TAG = re.compile(r'<id name="([^"]+)"\s*/>|<id name="([^"]+)"\s*>\s*</id>')
ANDROID_ATTR_FORMAT = re.compile(r'<attr (?:format="[^"]*" )?(name="android:[^"]+")(?: format="[^"]*")?')
FRACTION_DIMEN = re.compile(r'<dimen name="([^"]+)">([0-9.]+%p?)</dimen>')
MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')


def fix_res(src, dest):
    """Copies one AAR's res/ with aapt 10's fixups."""
    macros = {}
    for d, _, files in os.walk(src):
        for f in files:
            if f.endswith(".xml") and os.path.basename(d).startswith("values"):
                for m in MACRO.finditer(open(os.path.join(d, f), encoding="utf-8").read()):
                    macros[m.group(1)] = m.group(2).strip()
    for d, _, files in os.walk(src):
        folder = os.path.basename(d)
        v = re.search(r"-v(\d+)", folder)
        if v and int(v.group(1)) >= 30:
            continue
        for f in files:
            path = os.path.join(d, f)
            out = os.path.join(dest, os.path.relpath(path, src))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not f.endswith(".xml"):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            text = ID_TAG.sub(lambda m: '<item type="id" name="%s"/>' % (m.group(1) or m.group(2)), text)
            text = MACRO.sub("", text)
            for _ in range(3):
                text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
            if folder.startswith("values"):
                text = ANDROID_ATTR_FORMAT.sub(r"<attr \1", text)
                text = FRACTION_DIMEN.sub(r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
                text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            else:
                text = text.replace('"@id/', '"@+id/')
                text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
            open(out, "w", encoding="utf-8").write(text)


def package_of(aar):
    with zipfile.ZipFile(aar) as z:
        text = z.read("AndroidManifest.xml").decode("utf-8")
    return re.search(r'package="([^"]+)"', text).group(1)


RES_ITEM = re.compile(r'<(string|color|dimen|style|array|string-array|integer-array|item)\s+(?:type="(\w+)"\s+)?name="([^"]+)"')


def write_public():
    """res/values/public.xml: each resource the app defines gets the id AppResources gives it, so that R and
    AppResources name the same resource with the same number. anim stays out: aapt 10 wants attr as 0x7f01."""
    ids = {}
    cls = None
    for line in open(os.path.join(root, "src/main/java/com/zendaza/argo/AppResources.java"), encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            cls = m.group(1)
        m = re.match(r"\s*public static int (\w+) = (\d+);", line)
        if m and cls != "anim":
            ids[(cls, m.group(1))] = int(m.group(2))
    defined = {}
    for folder in os.listdir(app_res):
        kind = folder.split("-")[0]
        for f in os.listdir(os.path.join(app_res, folder)):
            if kind != "values":
                defined[(kind, f.split(".")[0])] = f.split(".")[0]
            elif f != "public.xml":
                for m in RES_ITEM.finditer(open(os.path.join(app_res, folder, f), encoding="utf-8").read()):
                    tag, typ, name = m.groups()
                    typ = typ or {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                    defined[(typ, name.replace(".", "_"))] = name
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- Written by build/aapt.py from AppResources: do not edit. -->", "<resources>"]
    for (typ, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
        if (typ, name) in defined:
            lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (typ, defined[(typ, name)], value))
    text = "\n".join(lines + ["</resources>", ""])
    path = os.path.join(app_res, "values", "public.xml")
    if not os.path.exists(path) or open(path, encoding="utf-8").read() != text:
        open(path, "w", encoding="utf-8").write(text)


main_aars = sorted(os.listdir(os.path.join(aars, "main"))) if os.path.isdir(os.path.join(aars, "main")) else []
test_aars = sorted(set(os.listdir(os.path.join(aars, "test"))) - set(main_aars)) if os.path.isdir(os.path.join(aars, "test")) else []
stamp = os.path.join(target, "aapt.stamp")
listing = "\n".join(main_aars + test_aars)
if os.path.exists(stamp) and os.path.exists(apk) and os.path.getmtime(stamp) >= newest(aars, app_res, app_assets, manifest, __file__) \
        and open(stamp).read() == listing:
    sys.exit(0)

for a in main_aars:
    unpack_classes(os.path.join(aars, "main", a), os.path.join(target, "classes"))
for a in test_aars:
    unpack_classes(os.path.join(aars, "test", a), os.path.join(target, "test-classes"))

write_public()
shutil.rmtree(res_out, ignore_errors=True)
packages, res_dirs = [], []
for a in main_aars:
    path = os.path.join(aars, "main", a)
    if package_of(path).startswith(("android.support", "android.arch")):
        continue  # pre-AndroidX support library: its classes only, for Glide 3 and uCrop
    packages.append(package_of(path))
    with zipfile.ZipFile(path) as z:
        names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        if not names:
            continue
        raw = os.path.join(res_out, "raw", a)
        z.extractall(raw, names)
    fixed = os.path.join(res_out, a[:-4])
    fix_res(os.path.join(raw, "res"), fixed)
    res_dirs.append(fixed)
shutil.rmtree(os.path.join(res_out, "raw"), ignore_errors=True)

shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", framework,
       "-J", gen, "-F", apk, "-S", app_res, "-A", app_assets]
for d in res_dirs:
    cmd += ["-S", d]
extra = sorted(set(p for p in packages if p != "com.zendaza.argo"))
if extra:
    cmd += ["--extra-packages", ":".join(extra)]
subprocess.run(cmd, check=True)
open(stamp, "w").write(listing)
