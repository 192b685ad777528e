#!/usr/bin/env bash
# Puts the classes of the AAR libraries on the class path, copies the sources that compile (all but those
# listed in build/excluded-sources.txt) to target/included-sources, and builds R and the resource table with aapt.
set -euo pipefail
target=target
aars=$target/aar
res_args=(-S src/main/res)
assets_args=()
[ -d src/main/assets ] && assets_args=(-A src/main/assets)
# R packages the code imports besides the manifest's own
packages=(com.globalcom.androidsync com.gallavio.androidsdk com.gallavio.common com.gallavio.montage ly.img.android
  ly.img.android.pesdk.backend.brush ly.img.android.pesdk.backend.text_design ly.img.android.pesdk.ui.text_design
  ly.img.android.pesdk.frames.patterned)
mkdir -p $target/aar-classes $target/classes $target/generated-sources/r $target/test-classes/com/android/tools
rm -rf $target/included-sources && cp -r src/main/java $target/included-sources
sed -e 's/[[:space:]].*//' -e '/^$/d' build/excluded-sources.txt | while read -r path; do
  rm -f "$target/included-sources/${path#src/main/java/}"
done
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    # kotlinc reads them from aar-classes (it misreads nested classes in its own output folder); javac and the tests from classes
    unzip -qo "$jar" -d $target/aar-classes -x 'META-INF/*' 2>/dev/null
    # with the Kotlin module files that name the libraries' top-level functions (extensions)
    unzip -qo "$jar" 'META-INF/*.kotlin_module' -d $target/aar-classes 2>/dev/null || true
    unzip -qo "$jar" -d $target/classes -x 'META-INF/*' 2>/dev/null
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J $target/generated-sources/r -F $target/resources.ap_
cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.gallavio.androidsync
PROPS
