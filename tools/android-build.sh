#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $1/aars and links the app's resources with aapt:
# classes go into $1/classes (test AARs into $1/test-classes), R.java into $1/generated-sources/r,
# the resource table into $1/resources.ap_ (Robolectric reads it).
set -euo pipefail
B=$1; ROOT=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$B/aar"; mkdir -p "$B/aar" "$B/classes" "$B/test-classes" "$B/generated-sources/r"
res=(-S "$ROOT/src/main/res"); pkgs=()
for scope in main test; do
  for a in "$B/aars/$scope"/*.aar; do
    [ -e "$a" ] || continue
    d="$B/aar/$(basename "$a" .aar)"; out="$B/classes"; [ $scope = test ] && out="$B/test-classes"
    unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$out"; done
    [ $scope = test ] && continue
    if [ -d "$d/res" ]; then
      # aapt 1 reads <id name="x"/> in no AAR's values: give it the long form
      { grep -rl "<id name=" "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g'
      res+=(-S "$d/res")
    fi
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  done
done
extra=$(IFS=:; echo "com.taldevio.v.pro:${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J "$B/generated-sources/r" --custom-package com.taldevio.lib --extra-packages "$extra" -F "$B/resources.ap_"
