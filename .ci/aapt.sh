#!/usr/bin/env bash
# Packages src/main (manifest, res, assets) with Debian's aapt into the resource apk Robolectric loads,
# generates com.bririlin.appstudio.core.R from the same res, and fails when an id differs from R.java's.
set -euo pipefail
out=${1:-target}
gen=$out/generated-sources/aapt
python3 .ci/public.py
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -J "$gen" --custom-package com.bririlin.appstudio.core \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
python3 - "$gen/com/bririlin/appstudio/core/R.java" src/main/java/com/dorrovel/bestpractice/R.java <<'PY'
import re, sys
def ids(path):
    found, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
        if m and kind != "styleable":
            found[(kind, m.group(1))] = int(m.group(2), 16)
    return found
made, given = ids(sys.argv[1]), ids(sys.argv[2])
bad = [f"{k}.{n}: aapt 0x{v:08x}, R.java 0x{given[(k, n)]:08x}" for (k, n), v in made.items() if (k, n) in given and given[(k, n)] != v]
if bad:
    sys.exit("resource ids differ from R.java:\n" + "\n".join(bad))
PY
