#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks the support AARs onto the class path, then makes
# R for ninja.wpapp.actusoins and the resources apk with Debian's aapt, and tells Robolectric where
# they are.
set -euo pipefail
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/assets
res_args=()
packages=()
for kind in aar-files test-aar-files; do
  [ -d $T/$kind ] || continue
  for f in $T/$kind/*.aar; do
    name=$(basename "$f" .aar)
    [ $kind = test-aar-files ] && [ -f $T/aar-files/$name.aar ] && continue
    dir=$T/aar/$name
    rm -rf "$dir"; unzip -q -o "$f" -d "$dir"
    out=$T/classes; [ $kind = test-aar-files ] && out=$T/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $out
    done
    if [ $kind = aar-files ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
  -A $T/assets --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ninja.wpapp.actusoins
EOF
