#!/bin/bash
# Prepares an old-style (support library) Android app for a plain Maven build.
# Usage: tools/android-res.sh <project.basedir> <project.build.directory>
# Input:  <build>/aars-main.txt, <build>/aars-test.txt  (':'-separated .aar paths, written by
#         maven-dependency-plugin:build-classpath, in Maven's dependency order)
# Output: classes of main aars -> <build>/classes, of test aars -> <build>/test-classes,
#         R.java for the app package and for every aar package -> <build>/generated-sources/r,
#         resource apk (resources + assets + manifest) -> <build>/android/resources.ap_,
#         <build>/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASE=$1
T=$2
R_PACKAGE=com.garrebex.s8
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$T/generated-sources/r
OUT=$T/android

rm -rf "$GEN" "$OUT"
mkdir -p "$GEN" "$OUT/aars" "$T/classes" "$T/test-classes/com/android/tools"

res_args=()
pkgs=()
n=0
explode() { # $1 = .aar file, $2 = directory to receive its classes, $3 = main|test
  n=$((n + 1))   # numbered: two aars may share a file name (e.g. runtime-1.1.1.aar)
  local dir="$OUT/aars/$n-$(basename "$1" .aar)"
  unzip -qo "$1" -d "$dir"
  local j
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
  [ "$3" = main ] || return 0   # test-only aars: classes only
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  local p
  p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -n "$p" ] && [ "$p" != "$R_PACKAGE" ] && [[ " ${pkgs[*]} " != *" $p "* ]]; then pkgs+=("$p"); fi
}

IFS=: read -ra main_aars < "$T/aars-main.txt" || true
for a in "${main_aars[@]}"; do explode "$a" "$T/classes" main; done
IFS=: read -ra test_aars < "$T/aars-test.txt" || true
for a in "${test_aars[@]}"; do explode "$a" "$T/test-classes" test; done

extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
if [ -d "$BASE/src/main/assets" ]; then assets=(-A "$BASE/src/main/assets"); fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -J "$GEN" --custom-package "$R_PACKAGE" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"

# BuildConfig.java / Manifest.java are hand-written sources of the app: never generate them
find "$GEN" \( -name Manifest.java -o -name BuildConfig.java \) -delete

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$R_PACKAGE
PROPS
