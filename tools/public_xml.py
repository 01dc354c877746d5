#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml) so that aapt gives every resource that exists
the id that the committed R.java holds. Run by hand from the project's root after adding resources,
once `mvn generate-sources` has unpacked the libraries' res into target/unpacked; commit the output."""
import glob
import os
import re
import xml.etree.ElementTree as ET

APP_RES = "src/main/res"
RES_DIRS = [APP_RES, "target/unpacked/ptr/res", "target/unpacked/slh/res"]
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
              "array": "array", "string-array": "array", "integer-array": "array"}
GENERATED = ("public.xml", "ids.xml")


def r_table():
    table, kind = {}, None
    for line in open("src/main/java/cn/syveza/winnerc/R.java", encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
        if m and kind != "styleable":
            table.setdefault(kind, {})[m.group(1)] = int(m.group(2))
    return table


def defined():
    found, plus_ids = {}, set()
    for res in RES_DIRS:
        for path in glob.glob(os.path.join(res, "*", "*")):
            folder, name = os.path.basename(os.path.dirname(path)), os.path.basename(path)
            kind = folder.split("-")[0]
            if kind == "values":
                if res == APP_RES and name in GENERATED:
                    continue
                for el in ET.parse(path).getroot().iter():
                    kind_of = "id" if el.tag == "item" and el.get("type") == "id" else VALUE_TAGS.get(el.tag)
                    if kind_of and el.get("name") and not el.get("name").startswith("android:"):
                        found.setdefault(kind_of, {})[el.get("name").replace(".", "_")] = el.get("name")
            else:
                found.setdefault(kind, {})[name.split(".")[0]] = name.split(".")[0]
                if kind in ("layout", "menu"):
                    plus_ids.update(re.findall(r'"@\+id/(\w+)"', open(path, encoding="utf-8").read()))
    return found, plus_ids


def main():
    table, (found, plus_ids) = r_table(), defined()
    declared = set(found.get("id", {}))
    new_ids = sorted(i for i in plus_ids if i in table["id"] and i not in declared)
    for i in new_ids:
        found.setdefault("id", {})[i] = i
    rows = []
    for kind, names in sorted(table.items()):
        for name, rid in sorted(names.items(), key=lambda item: item[1]):
            if name in found.get(kind, {}):
                rows.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, found[kind][name], rid))
    values = os.path.join(APP_RES, "values")
    with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py from R.java. -->\n'
                  "<resources>\n" + "\n".join(rows) + "\n</resources>\n")
    with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py: the layouts\' ids, pinned. -->\n'
                  "<resources>\n" + "".join('    <item type="id" name="%s" />\n' % i for i in new_ids) + "</resources>\n")


if __name__ == "__main__":
    main()
