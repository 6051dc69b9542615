#!/usr/bin/env bash
# unpack-aars.sh AAR_DIR CLASSES_DIR
# Each AAR_DIR/*.aar (copied there by dependency:copy-dependencies with includeTypes=aar) is exploded to
# AAR_DIR/x/<name>/ (classes.jar, libs/, res/, AndroidManifest.xml, R.txt, jni/); its classes.jar and
# libs/*.jar are expanded into CLASSES_DIR (target/classes), which Maven puts on the compile and the
# test class path. Needs only the JDK's jar tool.
set -euo pipefail
aars=$(cd "$1" && pwd); mkdir -p "$2"; classes=$(cd "$2" && pwd)
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  d="$aars/x/$(basename "$aar" .aar)"
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$j" ] && (cd "$classes" && jar xf "$j")
  done
  echo "aar classes -> $classes: $(basename "$aar")"
done
rm -f "$classes/META-INF/MANIFEST.MF"
