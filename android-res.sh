#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts each AAR's classes on the class path and links
# the app's and the AARs' resources with Debian's aapt into R classes and the resource package that
# Robolectric reads.
set -euo pipefail
T="$1"
B=$(cd "$(dirname "$0")" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
R="$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar-res" "$R"
res=(-S "$B/src/main/res")
pkgs=()
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d="$T/aar-res/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    rm -rf "$d.tmp"
    unzip -qo "$aar" -d "$d.tmp"
    if [ -f "$d.tmp/classes.jar" ]; then (cd "$T/classes" && unzip -qo "$d.tmp/classes.jar" -x 'META-INF/*'); fi
    # Kotlin finds an AAR's top-level functions (lifecycleScope) through its META-INF/*.kotlin_module.
    if [ -f "$d.tmp/classes.jar" ]; then (cd "$T/classes" && unzip -qo "$d.tmp/classes.jar" 'META-INF/*.kotlin_module' 2>/dev/null || true); fi
    # Debian's aapt reads <id name="x"/> only as <item type="id" name="x"/>.
    if [ -d "$d.tmp/res" ]; then
      { grep -rl '<id name=' "$d.tmp/res" || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g'
    fi
    mv "$d.tmp" "$d"
  fi
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
# App packages whose code imports an R of their own.
pkgs+=(com.tapsdk.tapad com.tapsdk.tapad.lib_csjadapter com.taptap.sdk.leaderboard.androidx)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -I "$FW" "${res[@]}" "${assets[@]}" \
  -J "$R" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.cocos.game
P
