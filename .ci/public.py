#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that res defines, pinned to its id in R.java
(with an <item type="id"> for each @+id, which aapt needs for a public id)."""
import os, re, sys
import xml.etree.ElementTree as ET

RES = "src/main/res"
R_JAVA = "src/main/java/com/dorrovel/bestpractice/R.java"
OUT = os.path.join(RES, "values", "public.xml")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool", "integer": "integer",
              "array": "array", "string-array": "array", "integer-array": "array", "plurals": "plurals",
              "style": "style", "attr": "attr", "drawable": "drawable"}


def given_ids():
    found, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
        if m and kind != "styleable":
            found[(kind, m.group(1))] = m.group(2)
    return found


def defined():
    names = set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, name)
            if kind != "values":
                names.add((kind, name.split(".")[0]))
            if not name.endswith(".xml") or path.startswith(OUT):
                continue
            text = open(path, encoding="utf-8").read()
            names.update(("id", n) for n in re.findall(r"@\+id/(\w+)", text))
            if kind == "values":
                for el in ET.fromstring(text).iter():
                    n = el.get("name")
                    if el.tag == "item" and el.get("type"):
                        names.add((el.get("type"), n))
                    elif el.tag in VALUE_TAGS and n and not n.startswith("android:"):
                        names.add((VALUE_TAGS[el.tag], n))
    return names


def main():
    ids = given_ids()
    rows = [(ids[(k, n.replace(".", "_"))], (k, n)) for k, n in defined() if (k, n.replace(".", "_")) in ids]
    with open(OUT + ".tmp", "w", encoding="utf-8") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by .ci/public.py from R.java -->\n<resources>\n')
        for value, (kind, name) in sorted(rows):
            if kind == "id":
                out.write(f'    <item type="id" name="{name}" />\n')
            out.write(f'    <public type="{kind}" name="{name}" id="{value}" />\n')
        out.write("</resources>\n")
    os.replace(OUT + ".tmp", OUT)


if __name__ == "__main__":
    sys.exit(main())
