#!/bin/sh
# Run by Maven before compiling: unpacks the AARs that Maven fetched into target/aar (their classes go
# to target/classes, on javac's and the tests' class path), then aapt builds R.java for the app and
# each library package and the resource apk, and Robolectric's test_config points at them.
set -e
cd "$(dirname "$0")"
T=$PWD/target
RES="-S src/main/res"
PKGS=""
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r"
for aar in "$T"/aar/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
  [ -d "$dir/res" ] && RES="$RES -S $dir/res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dalbevex.bluetooth
PROPS
