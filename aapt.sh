#!/usr/bin/env bash
# Unpacks the AARs' classes into target/classes, then compiles the app's and the AARs' resources
# and links them into one resource table and the R classes, with R.id numbers from app/ui/ids/ViewIds.java.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/flat $T/generated-sources/r; mkdir -p $T/flat $T/generated-sources/r $T/classes
for a in $T/aars/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*'; done
done
pkgs=(com.fentavio.ads)
overlays=()
for d in $T/aars/*/; do
  [ -d "$d/res" ] || continue
  n=$(basename "$d")
  aapt2 compile --dir "$d/res" -o "$T/flat/$n.zip"
  overlays+=(-R "$T/flat/$n.zip")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
# Stable ids: every "name = number;" in ViewIds becomes "package:id/name = 0x...".
sed -n 's/^ *\(public static final int \)\?\([A-Za-z0-9_]*\) = \(2131[0-9]*\);.*/\2 \3/p' src/main/java/app/ui/ids/ViewIds.java |
  while read -r name num; do printf 'com.talrinor.platenumber.unofficial:id/%s = 0x%x\n' "$name" "$num"; done > $T/stable-ids.txt
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${overlays[@]}" -R $T/flat/app.zip --java $T/generated-sources/r --extra-packages "$extra" \
  --stable-ids $T/stable-ids.txt -o $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.talrinor.platenumber.unofficial
P
