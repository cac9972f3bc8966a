#!/usr/bin/env bash
# Build step (run by maven-antrun-plugin): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes into target/classes, and runs Debian's aapt over the app's and the AARs'
# resources to make R (for the app and every AAR package) and the resource APK that Robolectric loads.
# Usage: android-resources.sh BASEDIR TARGETDIR FRAMEWORK_APK
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aar
mkdir -p "$aars/unpacked" "$target/classes" "$target/generated-sources/r"

res_args=() packages=()
for f in "$aars"/files/*.aar; do
  name=$(basename "$f" .aar)
  dir=$aars/unpacked/$name
  if [ ! -d "$dir" ] || [ "$f" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$f" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF'
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$target/classes" -x 'META-INF/MANIFEST.MF'; done
    touch "$dir"
  fi
  # The support library is here for LeakCanary's classes only; its resources clash with AndroidX's.
  case "$name" in support-compat-*) continue;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  --extra-packages "$extra"
