#!/usr/bin/env python3
"""Android resource step of the Maven build (generate-sources).

Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
(target/classes), fixes their res for Debian's aapt (its framework-res.apk is API 29), then runs
aapt to make R (for the app and each library package with resources) and target/resources.ap_,
and writes the test_config.properties through which Robolectric finds them.
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile

ROOT = os.path.dirname(os.path.abspath(__file__))
T = os.path.join(ROOT, "target")
UNPACKED = os.path.join(T, "aar-unpacked")
GEN = os.path.join(T, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "au.com.dalvetra.reach"

shutil.rmtree(UNPACKED, ignore_errors=True)
shutil.rmtree(GEN, ignore_errors=True)
os.makedirs(os.path.join(T, "classes"), exist_ok=True)
os.makedirs(GEN)


def unzip_classes(jar):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith("/") or re.match(r"META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA|EC))$", n):
                continue
            z.extract(n, os.path.join(T, "classes"))


res_dirs, packages, macros = [], [], {}
for aar in sorted(glob.glob(os.path.join(T, "aars", "*.aar"))):
    d = os.path.join(UNPACKED, os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        z.extractall(d)
    for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
        if os.path.exists(jar):
            unzip_classes(jar)
    res = os.path.join(d, "res")
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    for q in os.listdir(res):
        m = re.search(r"-v(\d+)", q)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, q))
    for f in glob.glob(os.path.join(res, "values*", "*.xml")):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[name] = value
    res_dirs.append(res)
    r_txt = os.path.join(d, "R.txt")
    if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
        packages.append(re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8").read()).group(1))

for res in res_dirs:
    for f in glob.glob(os.path.join(res, "*", "*.xml")):
        s = open(f, encoding="utf-8").read()
        o = s
        if os.path.basename(os.path.dirname(f)).startswith("values"):
            s = re.sub(r'<attr\b[^>]*name="android:[^"]+"[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), s)
            s = re.sub(r"<id name=", '<item type="id" name=', s)
            s = re.sub(r'<attr name="android:lStar"\s*/>', "", s)
            s = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", s)
            s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
        else:
            s = s.replace('"@id/', '"@+id/')
        s = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], s)
        if s != o:
            open(f, "w", encoding="utf-8").write(s)

cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-S", os.path.join(ROOT, "src/main/res")]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["-I", FRAMEWORK, "-J", GEN, "--extra-packages", ":".join(sorted(set(packages))),
        "-F", os.path.join(T, "resources.ap_")]
subprocess.run(cmd, check=True)

# core >= 1.7 reads android:lStar (0x01010647) through ColorStateListItem; API 29 lacks the attr, so
# it is put back into each generated styleable.
for r in glob.glob(os.path.join(GEN, "**", "R.java"), recursive=True):
    s = open(r, encoding="utf-8").read()
    m = re.search(r"(public static final int\[\] ColorStateListItem = \{)([^}]*)\}", s)
    if not m:
        continue
    ids = [v.strip() for v in m.group(2).split(",") if v.strip()]
    pos = sum(1 for v in ids if int(v, 16) < 0x01010647)
    ids.insert(pos, "0x01010647")
    s = s[:m.start(2)] + "\n            " + ", ".join(ids) + "\n        " + s[m.end(2):]
    s = re.sub(r"(public static final int ColorStateListItem_\w+ = )(\d+);",
               lambda k: k.group(1) + str(int(k.group(2)) + (int(k.group(2)) >= pos)) + ";", s)
    s = s.replace(m.group(1), "public static final int ColorStateListItem_android_lStar = %d;\n        %s" % (pos, m.group(1)), 1)
    open(r, "w", encoding="utf-8").write(s)

config = os.path.join(T, "test-classes", "com", "android", "tools", "test_config.properties")
os.makedirs(os.path.dirname(config), exist_ok=True)
with open(config, "w", encoding="utf-8") as out:
    out.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src/main/AndroidManifest.xml"))
    out.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
    out.write("android_custom_package=%s\n" % APP_PACKAGE)
