#!/bin/bash
# Unpacks each AAR (classes into target/classes), makes R.java for the app and every library
# with resources, and the resource apk that Robolectric loads.
set -e
t=$1; res=(-S src/main/res); pk=()
for a in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    # exit 11: the jar holds nothing but META-INF (support-v4 is such an umbrella)
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*' || [ $? = 11 ]; fi
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pk+=("$p")
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" --extra-packages "$extra" \
  -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
echo "android_resource_apk=$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" >> "$t/test-classes/com/android/tools/test_config.properties"
