#!/bin/sh
# Generates R (for the app and every AAR with resources) and the resource apk Robolectric loads.
# Arguments: project dir, unpacked AAR dir, R source dir, build dir.
set -e
base=$1; aars=$2; gen=$3; out=$4
res=""; pkgs="unnamed:com.garrolix.vcompress.android"
for d in "$aars"/*/; do
  [ -d "$d/res" ] || continue
  res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" $res -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  -F "$out/resources.ap_" --extra-packages "$pkgs"
