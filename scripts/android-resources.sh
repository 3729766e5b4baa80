#!/usr/bin/env bash
# Unpacks the support AARs that Maven copied, puts their classes on the class paths and runs Debian's aapt,
# which makes R (the app's and each AAR's) and the resource apk that Robolectric loads.
# Called by the pom in generate-sources: android-resources.sh <build dir> <project dir>
set -euo pipefail
out="$1"; base="$2"
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  echo "aapt or $framework is missing: install Debian's packages 'aapt' and 'android-framework-res'" >&2
  exit 1
fi
rm -rf "$out/aar" "$out/generated-sources/r" "$out/test-aar-classes"
mkdir -p "$out/aar" "$out/generated-sources/r" "$out/classes" "$out/test-aar-classes"
res_args=(); packages=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$out/aar/$name"
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  case "$name" in androidx.test*) dest="$out/test-aar-classes" ;; *) dest="$out/classes" ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*' >/dev/null
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
config="$out/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.ixreren.zcfoul
PROPS
