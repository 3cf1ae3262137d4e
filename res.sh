#!/bin/bash
# Unpacks the AAR dependencies onto the class path and links all resources with Debian's aapt.
set -e
cd target
mkdir -p classes generated-sources/r
S=""; P=""
for f in aar/*.aar; do
  d=${f%.aar}
  mkdir -p "$d"
  (cd "$d" && jar xf "../$(basename "$f")")
  [ -f "$d/classes.jar" ] && (cd classes && jar xf "../$d/classes.jar")
  if [ -d "$d/res" ]; then
    sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values/*.xml 2>/dev/null || true
    S="$S -S target/$d/res"
  fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
cd ..
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ \
  -J target/generated-sources/r --custom-package androidx.appcompat --extra-packages "${P#:}"
