#!/usr/bin/env bash
# Build step, run by Maven (antrun, generate-sources): opens the AndroidX AARs that Maven copied to
# target/aars, puts their classes on the class paths, and links the resources with Debian's aapt
# into R sources (target/generated-sources/r) and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target; a=$t/aars; x=$a/x
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  mkdir -p "$out"
  for f in "$a/$scope"/*.aar; do
    n=$(basename "$f" .aar); d=$x/$scope/$n
    [ $scope = test ] && [ -e "$a/main/$n.aar" ] && continue
    [ -d "$d" ] && continue
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
    if [ -d "$d/res" ]; then
      # Resources newer than this aapt (framework API 29)
      rm -rf "$d"/res/*-v3[0-6] "$d"/res/*-v3[0-6]-*
      find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>##g' -e 's#[[:space:]]android:lStar="[^"]*"##g' {} +
    fi
  done
done
res=(); pkgs=()
for d in "$x"/main/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 26 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
# The app keeps its own R.java (its ids are held by res/values/public.xml).
rm "$t/generated-sources/r/com/evrerix/pos/R.java"
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.evrerix.pos\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
