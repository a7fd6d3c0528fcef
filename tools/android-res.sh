#!/bin/bash
# Build step (run by Maven): links the Kotlin sources that are not excluded, unpacks each AAR, puts the classes of every unpacked AAR into target/classes, runs
# Debian's aapt over the app's resources and the AARs' resources to make the R classes and the
# resource apk, and writes Robolectric's test_config.properties.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r"
args=() pkgs=()
for file in "$target"/aar/*.aar; do
  aar="${file%.aar}"
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  if [ -f "$aar/classes.jar" ] && [ ! -f "$aar/.classes-done" ]; then
    (cd "$target/classes" && unzip -qo "$aar/classes.jar")
    touch "$aar/.classes-done"
  fi
  [ -d "$aar/res" ] && args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "com.karumi.dexter:${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.apk"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.mxtone.m87282
PROPS
# Kotlin sources: every .kt file that the exclusion list in pom.xml does not name.
rm -rf "$target/kotlin-src"; mkdir -p "$target/kotlin-src"
(cd "$base/src/main/java" && find . -name '*.kt') | sed 's|^\./||' | while read -r kt; do
  grep -q "<exclude>$kt</exclude>" "$base/pom.xml" && continue
  mkdir -p "$target/kotlin-src/$(dirname "$kt")"
  ln -s "$base/src/main/java/$kt" "$target/kotlin-src/$kt"
done
