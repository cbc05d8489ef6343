#!/bin/bash
# Compile Android resources with Debian's aapt (v1) and generate R.java for the app
# and for every AAR that was unpacked into target/aars/<artifactId>/.
# usage: aapt.sh <basedir> <target-dir>
set -euo pipefail
base=$1; target=$2
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install -y android-framework-res" >&2; exit 1; }

# unpack target/aar-files/{main,test}/*.aar -> target/aars/<groupId.artifactId>/ , target/test-aars/...
for kind in main test; do
  out="$target/aars"; [ "$kind" = test ] && out="$target/test-aars"
  rm -rf "$out"; mkdir -p "$out"
  for f in "$target/aar-files/$kind"/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar)
    unzip -q -o "$f" -d "$out/$n"
  done
done

res_args=(-S "$base/src/main/res" -S "$base/stubs/res")   # first -S wins on conflicts: app first
pkgs=()
for d in "$target"/aars/*/; do
  m="$d/AndroidManifest.xml"
  [ -f "$m" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "${d%/}/res")
  fi
  # every AAR whose R.txt is non-empty gets an R class (what AGP does); its package is the
  # package attribute of the AAR's AndroidManifest.xml
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$m" | head -1)
    [ -n "$p" ] && [[ " ${pkgs[*]} " != *" $p "* ]] && pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
echo "$extra" > "$target/aapt-extra-packages.txt"

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$fw" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"
