#!/usr/bin/env bash
# Usage: android-prep.sh TARGET_DIR APP_PACKAGE EXTRA_PACKAGES(colon-separated, may be empty) FRAMEWORK_RES_APK [BUILD_TYPE]
# Runs in generate-sources, after maven-dependency-plugin copied the AARs to TARGET_DIR/aar-files (main)
# and TARGET_DIR/aar-test-files (test only). Needs python3 and Debian's aapt (apt-get install aapt android-framework-res).
#  1. tools/aar-extract.py: every AAR to TARGET_DIR/aar/<name>/, its classes.jar (+ libs/*.jar) into TARGET_DIR/classes
#     (test AARs: into TARGET_DIR/test-classes), so they are on Maven's compile and test class paths
#  2. tools/manifest-merge.py: src/main/AndroidManifest.xml (or a minimal one) + the main AARs' manifests
#     -> TARGET_DIR/AndroidManifest.xml, read by aapt and Robolectric
#     AAR assets/ + src/main/assets -> TARGET_DIR/merged-assets (aapt -A)
#     tools/app-res-fix.py: src/main/res -> TARGET_DIR/app-res/res (res/navigation becomes res/xml; R.navigation added back)
#     tools/aar-res-fix.py makes the AAR res dirs digestible for Debian's aapt (v1, framework API 29);
#     aapt over src/main/res + those -> R.java (app package + extra packages) in generated-sources/r,
#     R.txt and a resources apk TARGET_DIR/resources.ap_; tools/lib-r.py -> one R.java per AAR package
#     in generated-sources/lib-r
#  3. writes com/android/tools/test_config.properties (Robolectric) into TARGET_DIR/test-classes
set -euo pipefail
T=$(cd "$1" 2>/dev/null && pwd || { mkdir -p "$1"; cd "$1"; pwd; }); PKG=$2; EXTRA=${3:-}; FW=$4; BUILD_TYPE=${5:-debug}
BASE=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar"

# 1. AARs
TOOLS=$(cd "$(dirname "$0")" && pwd)
python3 "$TOOLS/aar-extract.py" "$T"

# 2. resources
APP_MANIFEST="$BASE/src/main/AndroidManifest.xml"
if [ ! -f "$APP_MANIFEST" ]; then
  APP_MANIFEST="$T/AndroidManifest.app.xml"
  printf '<?xml version="1.0" encoding="utf-8"?>\n<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s">\n  <application/>\n</manifest>\n' "$PKG" > "$APP_MANIFEST"
fi
[ -s "$T/framework-attrs.txt" ] || aapt dump resources "$FW" | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$T/framework-attrs.txt"
# merged manifest (app + main AARs' components, permissions, meta-data): what aapt and Robolectric read
LIB_MANIFESTS=()
for d in "$T"/aar/*/; do [ -f "$d/.test" ] || [ ! -f "$d/AndroidManifest.xml" ] || LIB_MANIFESTS+=("${d%/}/AndroidManifest.xml"); done
MANIFEST="$T/AndroidManifest.xml"
python3 "$TOOLS/manifest-merge.py" "$APP_MANIFEST" "$MANIFEST" "$T/framework-attrs.txt" "${LIB_MANIFESTS[@]}"
AAR_RES=(); LIB_R=()
for d in "$T"/aar/*/; do
  d=${d%/}
  [ -f "$d/.test" ] && continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$p" ] && [ -f "$d/R.txt" ] && [ "$p" != "$PKG" ] && LIB_R+=("$p=$d/R.txt")
  [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ] && AAR_RES+=("$d/res")
done
# assets: src/main/assets + every AAR's assets/ (libphonenumber-android keeps its metadata there),
# copied into one folder that aapt packs with -A; without it: MissingMetadataException for region US
rm -rf "$T/merged-assets"; mkdir -p "$T/merged-assets"
for a in "$T"/aar/*/assets "$BASE/src/main/assets"; do
  [ -d "$a" ] && [ ! -f "$(dirname "$a")/.test" ] && cp -r "$a/." "$T/merged-assets/"
done
RES_ARGS=(-A "$T/merged-assets")
# project res: res/navigation -> res/xml (aapt v1 has no navigation type); R.navigation is added back below
[ -d "$BASE/src/main/res" ] && RES_ARGS+=(-S "$(python3 "$TOOLS/app-res-fix.py" copy "$BASE/src/main/res" "$T/app-res")")
if [ ${#AAR_RES[@]} -gt 0 ]; then
  while read -r r; do RES_ARGS+=(-S "$r"); done < <(python3 "$TOOLS/aar-res-fix.py" "$T/framework-attrs.txt" "$T/aar-res" "${AAR_RES[@]}")
fi
EXTRA_ARGS=()
[ -n "$EXTRA" ] && EXTRA_ARGS=(--extra-packages "$EXTRA")
rm -rf "$T/generated-sources/r" "$T/generated-sources/lib-r" "$T/r-txt"; mkdir -p "$T/generated-sources/r" "$T/r-txt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$T/generated-sources/r" -M "$MANIFEST" "${RES_ARGS[@]}" -I "$FW" \
  --custom-package "$PKG" "${EXTRA_ARGS[@]}" --output-text-symbols "$T/r-txt" -F "$T/resources.ap_"
[ -f "$T/app-res/navigation-names.txt" ] && python3 "$TOOLS/app-res-fix.py" patch-r "$T/generated-sources/r" "$T/app-res/navigation-names.txt"
# BuildConfig of the SDK package, as the Android build writes it
mkdir -p "$T/generated-sources/r/com/zaltevo/engage/core"
cat > "$T/generated-sources/r/com/zaltevo/engage/core/BuildConfig.java" <<J
package com.zaltevo.engage.core;

public final class BuildConfig {
  public static final boolean DEBUG = "$BUILD_TYPE".equals("debug");
  public static final String LIBRARY_PACKAGE_NAME = "com.zaltevo.engage.core";
  public static final String BUILD_TYPE = "$BUILD_TYPE";
}
J
# R classes of the AAR packages (their bytecode refers to them; AARs ship none), compiled by javac only
python3 "$TOOLS/lib-r.py" "$T/r-txt/R.txt" "$T/generated-sources/lib-r" "${LIB_R[@]}"

# 3. Robolectric reads this from the test class path
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$PKG
P
