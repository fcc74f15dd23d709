#!/usr/bin/env bash
# Android resources for the Maven + Robolectric build (no Gradle, no Android SDK).
# Args: <project basedir> <build directory>. Needs: apt-get install aapt android-framework-res
# Unzips each AAR listed in <build>/aar-main.txt and aar-test.txt (by maven-dependency-plugin:
# build-classpath), copies its classes into <build>/classes (test AARs: test-classes), runs aapt
# for R.java (app + every library package) and <build>/resources.ap_, and writes the
# test_config.properties that Robolectric reads.
set -euo pipefail
base=$1
target=$2
fw=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r

command -v aapt >/dev/null || { echo "android-res.sh: no aapt: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "android-res.sh: no $fw: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$gen" "$target/aar"
mkdir -p "$gen" "$target/aar" "$target/classes" "$target/test-classes/com/android/tools"

# aapt 10 knows no res/navigation folder: the navigation graph stays in res/xml.
res=(-S "$base/src/main/res")   # the first -S folder that has a resource wins, so the app comes first
pkgs=()
# unpack <aar file> <folder> <classes destination>
unpack() {
  unzip -qqo "$1" -d "$2"
  for jar in "$2"/classes.jar "$2"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -x 'META-INF/*' -d "$3" 2>/dev/null || true; fi
  done
}
for aar in $(tr ':' '\n' < "$target/aar-test.txt" | grep '\.aar$' || true); do
  unpack "$aar" "$target/aar/test-$(basename "$aar" .aar)" "$target/test-classes"
done
for aar in $(tr ':' '\n' < "$target/aar-main.txt" | grep '\.aar$'); do
  dir=$target/aar/$(basename "$aar" .aar)
  unpack "$aar" "$dir" "$target/classes"
  if [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; then   # a library with resources: its classes use its own R
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done

# aapt 10 (aapt1) rejects things that newer AARs carry: in res/values, <id name="x"/> (it wants
# <item type="id" name="x"/>) and a format given to an android: attribute in a declare-styleable;
# in layouts, an @id/x used before the line that declares @+id/x.
find "$target/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
find "$target/aar" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$gen" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.cyvirel.mrt_map_korea
PROPS
