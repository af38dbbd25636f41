#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, and runs Debian's aapt over the app's and the libraries' resources:
# R.java for the app and for every library package, and the resource APK that Robolectric loads.
# Called by the pom in generate-sources: aapt.sh <project dir> <build dir> <framework-res.apk>
set -euo pipefail
base=$1 out=$2 framework=$3
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
# unzip exits 11 when the META-INF exclusion matches nothing
unz() { unzip -q -o "$@" || [ $? -eq 11 ]; }
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aars/unpacked"

res_args=() packages=()
assets="$out/aars/assets"  # the libraries' assets (e.g. the date picker's font), merged as an app build does
rm -rf "$assets" && mkdir -p "$assets"
for aar in "$out"/aars/main/*.aar; do
  dir="$out/aars/unpacked/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unz "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unz "$jar" -d "$out/classes" -x 'META-INF/*'; done
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$assets/"
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# Test-only AARs (androidx.test:monitor from Robolectric): their classes go to the tests.
for aar in "$out"/aars/test/*.aar; do
  [ -f "$out/aars/main/$(basename "$aar")" ] && continue
  dir="$out/aars/unpacked/test-$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unz "$dir/classes.jar" -d "$out/test-classes" -x 'META-INF/*'
done

packages+=(com.samsung.android.spen)  # the R of the pen SDK pieces (com/samsung/android/sdk/pen/settingui)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$assets" -I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/app.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
